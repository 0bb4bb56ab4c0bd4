/*
 * Describes the vertical axis of a block: a scale type, units, an optional label scale type and an
 * ordered list of scale sections, each drawing a value range at its own scale. Values become
 * positions by adding up section heights in list order (scaleDepth, scaleAge), and positions
 * become values by walking the same list (getDepthFromScales, getAge). Alternate properties, one
 * per scale type, sit in an EnumMap and are written out recursively by getProperties; the String
 * constructor reads that text back. The age left-to-right default is static and shared by all
 * instances: loadDefaults reads it, and setAgeLeftToRight stores it when given a value that
 * differs from it.
 */
package ixtenix.block;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;
import java.util.Set;

import model3.Lastval;
import model3.SBdb;

public class BlockProperties implements IBlockProperties {

    public enum ScaleType {
        MD, TVD, AGE, SUBSIDENCE, TWT
    };

    /**
     * Decides which conversions are allowed: AGE permits only scaleAge and getAge, and every other
     * type permits only the depth conversions.
     */
    ScaleType scaleType;
    /**
     * Null means labels follow scaleType, as resolved by getWorkingLabelScaleType.
     */
    ScaleType labelScaleType = null;
    boolean ageLeftToRight = Default_Age_LTR;
    char units = 'M';

    /**
     * One section covering min..max. For depth types, scale is value units per 1000 position
     * units, so height = range * 1000 / scale. For AGE, scale is position units per age unit.
     * equals and hashCode compare the float bit patterns, so NaN equals NaN and 0.0 differs from
     * -0.0.
     */
    private static class ScaleProperties {

        private float min, max, scale = 2000;

        @Override
        public int hashCode() {
            int hash = 3;
            hash = 37 * hash + Float.floatToIntBits(this.min);
            hash = 37 * hash + Float.floatToIntBits(this.max);
            hash = 37 * hash + Float.floatToIntBits(this.scale);
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final ScaleProperties other = (ScaleProperties) obj;
            if (Float.floatToIntBits(this.min) != Float.floatToIntBits(other.min)) {
                return false;
            }
            if (Float.floatToIntBits(this.max) != Float.floatToIntBits(other.max)) {
                return false;
            }
            if (Float.floatToIntBits(this.scale) != Float.floatToIntBits(other.scale)) {
                return false;
            }
            return true;
        }

    }

    /**
     * Every constructor adds one section, and no method here removes the last one, so the list is
     * never empty and get(0) is always valid. Sections are kept in ascending order, with each max
     * normally equal to the next min.
     */
    private final List<ScaleProperties> scales = new ArrayList<>();
    private float height;

    /**
     * Alternates keyed by their own scale type; getAltProp fills missing keys lazily.
     */
    private EnumMap<ScaleType, BlockProperties> altProp;

    public int getnScaleSections() {
        return scales.size();
    }

    /**
     * Splits the section containing value at that value, and the new section copies the longest
     * section's scale. For [0,100],[100,300] and value 150, the loop stops at index 1, shrinks
     * that section to [100,150] and inserts [150,300] after it.
     */
    public void addScaleSection(float value) {
        ScaleProperties newSection = new ScaleProperties();
        newSection.min = value;
        newSection.max = value;
        newSection.scale = scales.get(getLongestSection()).scale; //duplicate scale from largest section
        // A value below the first min prepends a section that spans from value up to the old first
        // min.
        if (value < scales.get(0).min) {
            newSection.max = scales.get(0).min;
            scales.add(0, newSection);
            return;
        }
        int index = 0;
        for (; index < scales.size(); index++) {
            if (value < scales.get(index).max) {
                newSection.max = scales.get(index).max;
                scales.get(index).max = value;
                index++;
                break;
            }
        }
        // A value at or beyond the last max appends a section from the old last max to value, e.g.
        // last max 300 and value 400 give [300,400].
        if (index == scales.size()) {
            newSection.min = scales.get(scales.size() - 1).max;
            scales.add(newSection);
        } else {
            scales.add(index, newSection);
        }
    }

    /**
     * Prepends the section only when it lies wholly below the first min; otherwise it is appended
     * without sorting. trimScales then drops near-empty sections and merges neighbours with
     * near-equal scales, and the result replaces the list.
     */
    public void addScaleSection(float min, float max, float scale) {
        ScaleProperties sp = new ScaleProperties();
        sp.min = min;
        sp.max = max;
        sp.scale = scale;
        if (scales.get(0).min > max) {
            scales.add(0, sp);
        } else {
            scales.add(sp);
        }

        ArrayList<ScaleProperties> trimScales = trimScales();
        scales.clear();
        scales.addAll(trimScales);

    }

    /**
     * Ties keep the earliest section because the comparison is strict.
     */
    public int getLongestSection() {
        if (scales.size() == 1) {
            return 0;
        }
        float largestSectionSize = -1;
        int index = -1;
        for (int i = 0; i < scales.size(); i++) {
            ScaleProperties sp = scales.get(i);
            float sectionSize = sp.max - sp.min;
            if (sectionSize > largestSectionSize) {
                largestSectionSize = sectionSize;
                index = i;
            }
        }
        return index;
    }

    /**
     * Adds the full heights of the sections before the one holding depth, then the partial height
     * inside it. With [0,100] at 2000 and [100,300] at 1000, depth 150 gives 100*1000/2000 = 50
     * plus 50*1000/1000 = 50, so 100. With a single section the formula applies even outside its
     * range.
     */
    public float scaleDepth(float depth) {
        if (scaleType == ScaleType.AGE) {
            throw new IllegalStateException("Illegal scale of depth value");
        }
        float total = 0;
        for (ScaleProperties scale : scales) {
            if (scales.size() == 1 || depth <= scale.max) {
                total += (depth - scale.min) * 1000f / scale.scale;
                break;
            }
            total += (scale.max - scale.min) * 1000f / scale.scale;
        }
        if (scaleType == ScaleType.SUBSIDENCE) {
            // Flips the result so that SUBSIDENCE is measured from the other end; calcHeight also
            // refreshes the cached height as a side effect.
            total = calcHeight() - total - scales.get(0).min * 1000f / scales.get(0).scale;
        }
        return total;
    }

    float getDepth(float yPos) {
        if (scaleType == ScaleType.AGE) {
            throw new IllegalStateException("Illegal scale of depth value");
        }
        float depth = getDepthFromScales(yPos);
        // Mirrors the SUBSIDENCE flip only for a single section, returning max minus the depth;
        // NaN (a position past the end) is passed through unchanged.
        if (scaleType == ScaleType.SUBSIDENCE && scales.size() == 1 && !Float.isNaN(depth)) {
            float maxMD = scales.get(0).max;
            float diff = maxMD - depth;
            depth = diff;
        }
        return depth;
    }

    /**
     * Inverse of scaleDepth. Using the sections above, yPos 75 skips the first section (height 50)
     * and lands in the second: (75-50)*1000/1000 + 100 = 125. A position past the total height
     * gives NaN.
     */
    float getDepthFromScales(float yPos) {
        float total = 0;
        float scaleHeight;
        for (ScaleProperties scale : scales) {
            scaleHeight = (scale.max - scale.min) * 1000f / scale.scale;
            if (yPos < scaleHeight + total) {
                return (yPos - total) * scale.scale / 1000f + scale.min;
            }
            total += scaleHeight;
        }
        return Float.NaN;
    }

    public float scaleAge(float age) {
        return scaleAge(age, true);
    }

    /**
     * Same summation as scaleDepth, but the range is multiplied by scale. When clip is true, an
     * age below the matched section's min adds nothing, so ages before the first section map to 0
     * rather than to a negative position.
     */
    public float scaleAge(float age, boolean clip) {
        if (scaleType != ScaleType.AGE) {
            throw new IllegalStateException("Illegal scale of age value");
        }
        float total = 0;
        for (ScaleProperties scale : scales) {
            if (scales.size() == 1 || age <= scale.max) {
                if (!(clip && age < scale.min)) {
                    total += (age - scale.min) * scale.scale;
                }
                break;
            }
            total += (scale.max - scale.min) * scale.scale;
        }
        return total;
    }

    /**
     * Inverse of scaleAge: the offset inside the section is divided by scale and added to its min;
     * NaN past the end.
     */
    public float getAge(float yPos) {
        if (scaleType != ScaleType.AGE) {
            throw new IllegalStateException("Illegal scale of age value");
        }
        float total = 0;
        float scaleHeight;
        for (ScaleProperties scale : scales) {
            scaleHeight = (scale.max - scale.min) * scale.scale;
            if (yPos < scaleHeight + total) {
                return (yPos - total) / scale.scale + scale.min;
            }
            total += scaleHeight;
        }
        return Float.NaN;
    }

    /**
     * Recomputes and caches the total height. Depth types use the absolute range, while AGE uses
     * the signed range.
     */
    public float calcHeight() {
        height = 0;
        scales.forEach((scale) -> {
            if (scaleType == ScaleType.AGE) {
                height += (scale.max - scale.min) * scale.scale;
            } else {
                height += (Math.abs(scale.max - scale.min)) * 1000f / scale.scale;
            }
        });
        return getHeight();
    }

    public float getHeight() {
        return height;
    }

    void setHeight(float height) {
        this.height = height;
    }

    public int nAltProp() {
        return altProp.size();
    }

    public boolean hasAltProp(ScaleType key) {
        return altProp.get(key) != null;
    }

    /**
     * A missing key creates and stores a default alternate, so the getAlt accessors below always
     * return a value. The new entry also changes nAltProp, equals and the serialised text.
     */
    public BlockProperties getAltProp(ScaleType key) {
        if (altProp.get(key) == null) {
            altProp.put(key, new BlockProperties(key));
        }
        return altProp.get(key);
    }

    /**
     * Returns the first entry in enum declaration order; an empty map throws
     * NoSuchElementException.
     */
    public BlockProperties getAltProp() {
        return altProp.values().iterator().next();
    }

    void retainAltProp(Set<ScaleType> required) {
        altProp.keySet().retainAll(required);
    }

    public float getAltMin(ScaleType key) {
        return (getAltProp(key).getMin());
    }

    public float getAltMax(ScaleType key) {
        return (getAltProp(key).getMax());
    }

    public float getAltScale(ScaleType key) {
        return (getAltProp(key).getScale(0));
    }

    public boolean getAltAgeLeftToRight(ScaleType key) {
        return (getAltProp(key).ageLeftToRight);
    }

    /**
     * Defaults: MD, a single section 0..0 at scale 2000.
     */
    public BlockProperties() {
        scales.add(new ScaleProperties());
        altProp = new EnumMap<>(ScaleType.class);
        scaleType = ScaleType.MD;
    }

    public BlockProperties(ScaleType scaleType) {
        scales.add(new ScaleProperties());
        altProp = new EnumMap<>(ScaleType.class);
        this.scaleType = scaleType;
        if (scaleType == ScaleType.AGE) {
            // AGE alternates start at 5 position units per age unit instead of the depth default.
            setScale(5);
        }
    }

    /**
     * This and the other setters return true only when the stored value actually differs.
     */
    public boolean setScaleType(ScaleType scaleType) {
        boolean change = this.scaleType != scaleType;
        this.scaleType = scaleType;
        return change;
    }

    public boolean setLabelScaleType(ScaleType scaleType) {
        boolean change = labelScaleType != scaleType;
        labelScaleType = scaleType;
        return change;
    }

    public boolean getNormal() {
        return true;
    }

    private ArrayList<ScaleProperties> trimScales() {
        ArrayList<ScaleProperties> newScales = new ArrayList<>();
        for (ScaleProperties p : scales) {
            if (scales.size() > 1 && Math.abs(p.max - p.min) < 0.0029) {
                continue;
            }
            if (!newScales.isEmpty() && Math.abs(newScales.get(newScales.size() - 1).scale - p.scale) < 0.1) {
                newScales.get(newScales.size() - 1).max = p.max;
            } else {
                ScaleProperties newsp = new ScaleProperties();
                newsp.min = p.min;
                newsp.max = p.max;
                newsp.scale = p.scale;
                newScales.add(newsp);
            }
        }
        return newScales;
    }

    /**
     * Serialises as "type|units|min|max|scale|ltr|label|", followed by "^"
     * and each alternate's properties, then ",min|max|scale" for every
     * further scale section.
     */
    @Override
    public String getProperties() {
        String string = new String();
        String[] props;
        props = new String[7];
        props[0] = scaleType.name();
        props[1] = "" + units;
        // Only the trimmed sections are written, so the text can hold fewer sections than the live
        // list.
        ArrayList<ScaleProperties> trimmedScales = trimScales();
        props[2] = "" + trimmedScales.get(0).min;
        props[3] = "" + trimmedScales.get(0).max;
        props[4] = "" + trimmedScales.get(0).scale;
        props[5] = "" + (ageLeftToRight ? 1 : 0);
        props[6] = "" + ((labelScaleType != null) ? labelScaleType.name() : "");
        for (String prop : props) {
            string += prop + "|";
        }
        // Each alternate is written by a recursive call and placed before the extra sections.
        for (BlockProperties alt : altProp.values()) {
            string += "^" + alt.getProperties();
        }
        if (trimmedScales.size() > 1) {
            for (int i = 1; i < trimmedScales.size(); i++) {
                string += "," + trimmedScales.get(i).min + "|" + trimmedScales.get(i).max + "|" + trimmedScales.get(i).scale;
            }
        }
        return string;
    }

    /**
     * Parses the text from getProperties. Null or empty text gives the MD defaults. Sections after
     * the first comma are appended after section 0, and the rest is split on '^': the first piece
     * fills this object, each later piece fills a new alternate. Fields missing from a piece keep
     * their defaults; an unknown type name or a bad number throws from valueOf or parseFloat.
     */
    public BlockProperties(String props) {
        scales.add(new ScaleProperties());

        altProp = new EnumMap<>(ScaleType.class);
        if (props == null || props.isEmpty()) {
            scaleType = ScaleType.MD;
            return; //default properties
        }

        if (props.indexOf(',') > 0) {
            String scaleString = props.substring(props.indexOf(',') + 1);
            String[] scaleSplits = scaleString.split(",");
            for (String scaleToken : scaleSplits) {
                ScaleProperties sp = new ScaleProperties();
                String[] scalePropertiesElements = scaleToken.split("\\|");
                for (int i = 0; i < scalePropertiesElements.length; i++) {
                    switch (i) {
                        case 0:
                            sp.min = Float.parseFloat(scalePropertiesElements[i]);
                            break;
                        case 1:
                            sp.max = Float.parseFloat(scalePropertiesElements[i]);
                            break;
                        case 2:
                            sp.scale = Float.parseFloat(scalePropertiesElements[i]);
                            break;
                    }
                }
                scales.add(sp);
            }
            // Cuts the section text off, so the '^' split below sees only the header fields.
            props = props.substring(0, props.indexOf(','));
        }
        String[] altSplit = props.split("\\^");
        for (int j = 0; j < altSplit.length; j++) {
            String p = altSplit[j];
            String[] split = p.split("\\|");
            BlockProperties bp;
            bp = (j == 0) ? this : new BlockProperties();
            for (int i = 0; i < split.length; i++) {
                switch (i) {
                    case 0:
                        bp.scaleType = ScaleType.valueOf(split[i]);
                        break;
                    case 1:
                        bp.units = split[i].charAt(0);
                        break;
                    case 2:
                        // Alternates are filled through section 0 alone and keep a single section.
                        bp.scales.get(0).min = Float.parseFloat(split[i]);
                        break;
                    case 3:
                        bp.scales.get(0).max = Float.parseFloat(split[i]);
                        break;
                    case 4:
                        bp.scales.get(0).scale = Float.parseFloat(split[i]);
                        break;
                    case 5:
                        bp.ageLeftToRight = Integer.parseInt(split[i]) == 1;
                        break;
                    case 6:
                        bp.labelScaleType = split[i].length() > 0 ? ScaleType.valueOf(split[i]) : null;
                        break;
                }
            }
            // Each alternate is stored under the scale type it parsed, so a later piece with the
            // same type replaces an earlier one.
            if (j > 0) {
                altProp.put(bp.scaleType, bp);
            }
        }
    }

    /**
     * The change flag is computed before the range check and assumes a single section; min equal
     * to max is allowed.
     */
    public boolean setLimits(float min, float max) {
        boolean change = Math.abs(getMin() - min) > 0.001 || Math.abs(getMax() - max) > 0.001;
        if (min > max) {
            throw new IllegalArgumentException("Max depth must be less than min depth");
        }
        assert scales.size() == 1;
        scales.get(0).min = min;
        scales.get(0).max = max;
        return change;
    }

    /**
     * Final, so the call from the AGE constructor cannot reach an override.
     */
    public final boolean setScale(float scale) {
        assert scales.size() == 1;
        return setScale(scale, 0);
    }

    public final boolean setScale(float scale, int section) {
        boolean change = Math.abs(getScale(section) - scale) > 0.001;
        scales.get(section).scale = scale;
        return change;
    }

    public boolean setUnits(char units) {
        boolean change = this.units != units;
        this.units = units;
        return change;
    }

    /**
     * When the new value differs from the shared default and a database is given, it is saved
     * under AGELTR and becomes the default for later instances. A SQLException is only printed,
     * and the static default is still updated.
     */
    public boolean setAgeLeftToRight(boolean ageLTR, SBdb sbdb) {
        boolean change = ageLeftToRight != ageLTR;
        ageLeftToRight = ageLTR;
        if (ageLTR != Default_Age_LTR && sbdb != null) {
            try {
                Lastval.putString(sbdb, DEFAULT_AGE_LTR_KEY, Boolean.toString(ageLTR));
                sbdb.commit();
            } catch (SQLException sql) {
                sql.printStackTrace();
            }
            Default_Age_LTR = ageLTR;
        }
        return change;
    }

    /**
     * Overall max is the last section's max; getMin likewise uses the first section's min.
     */
    public float getMax() {
        return getMax(scales.size() - 1);
    }

    public float getMax(int section) {
        return scales.get(section).max;
    }

    public final void setMax(float max) {
        assert scales.size() == 1;
        scales.get(0).max = max;
    }

    /**
     * Moves the top of a section up and removes any following section that ends below the new max;
     * the first one that survives now starts there. For [0,100],[100,200],[200,300], setMax(250,
     * 0) removes [100,200] and gives [0,250],[250,300].
     */
    final void setMax(float max, int section) {
        if (section < 0 || section > scales.size() - 1) {
            throw new IllegalArgumentException("Attempt to set max value for scale section " + section + " of " + scales.size());
        }
        if (section < scales.size() - 1) {
            ListIterator<ScaleProperties> it = scales.listIterator(section + 1);
            while (it.hasNext()) {
                ScaleProperties sp = it.next();
                if (sp.max < max) {
                    it.remove();
                } else {
                    sp.min = max;
                    break;
                }
            }
        }
        scales.get(section).max = max;
    }

    public float getMin() {
        return getMin(0);
    }

    public float getMin(int section) {
        return scales.get(section).min;
    }

    public final void setMin(float min) {
        assert scales.size() == 1;
        scales.get(0).min = min;
    }

    /**
     * Moves the bottom of a section down. Each earlier section is capped at min, and any that
     * becomes inverted is removed while section shifts to keep pointing at the same entry. For
     * [0,100],[100,200],[200,300], setMin(50, 2) removes [100,200], caps the first at 50 and gives
     * [0,50],[50,300].
     */
    final void setMin(float min, int section) {
        if (section < 0 || section > scales.size() - 1) {
            throw new IllegalArgumentException("Attempt to set min value for scale section " + section + " of " + scales.size());
        }
        assert min <= scales.get(section).max;
        if (section > 0) {
            ListIterator<ScaleProperties> it = scales.listIterator(section);
            while (it.hasPrevious()) {
                ScaleProperties sp = it.previous();
                sp.max = min;
                if (sp.min > sp.max) {
                    it.remove();
                    section--;
                } else {
                    break;
                }
            }
        }
        scales.get(section).min = min;
    }

    @Override
    public float getScaleLimit(ScaleLimitType type) {
        float min;
        switch (type) {
            case MIN:
                min = getMin();
                break;
            case MAX:
                min = getMax();
                break;
            default:
                throw new IllegalArgumentException("Unknown scale limit type: " + type);
        }
        return min;
    }

    /**
     * Clips from the bottom: sections lying wholly at or below min are removed, and the first
     * remaining one starts at min. If none remain, the last section collapses to zero width at
     * min, so the list never becomes empty. [0,100],[100,200] with min 150 becomes [150,200].
     */
    final void setOverallMin(float min) {
        for (ListIterator<ScaleProperties> it = scales.listIterator(); it.hasNext();) {
            ScaleProperties scale = it.next();
            scale.min = min;
            if (!(min >= scale.max)) {
                return;
            }
            if (it.hasNext()) {
                it.remove();
            } else {
                scale.max = min;
                return;
            }
        }
    }

    /**
     * Mirror of setOverallMin, clipping from the top down to max.
     */
    final void setOverallMax(float max) {
        for (ListIterator<ScaleProperties> it = scales.listIterator(scales.size()); it.hasPrevious();) {
            ScaleProperties scale = it.previous();
            scale.max = max;
            if (!(max <= scale.min)) {
                return;
            }
            if (it.hasPrevious()) {
                it.remove();
            } else {
                scale.min = max;
                return;
            }
        }
    }

    public float getScale() {
        assert scales.size() == 1;
        // Uses the longest section; with the single section that the assert expects, that is index
        // 0.
        return getScale(getLongestSection());
    }

    public float getScale(int section) {
        return scales.get(section).scale;
    }

    /**
     * Ranges are closed, so at a shared boundary the lower section's scale wins; a value outside
     * all sections gives null.
     */
    public Float getScale(float value) {
        for (ScaleProperties p : scales) {
            if (value >= p.min && value <= p.max) {
                return p.scale;
            }
        }
        return null;
    }

    public float getSingleScale() {
        if (scales.size() > 1) {
            throw new IllegalStateException("Attempt to get single scale when there are " + scales.size() + " scale sections");
        }
        return scales.get(0).scale;
    }

    @Override
    public ScaleType getScaleType() {
        return scaleType;
    }

    public ScaleType getWorkingLabelScaleType() {
        if (labelScaleType == null) {
            return scaleType;
        }
        return labelScaleType;
    }

    @Override
    public ScaleType getLabelScaleType() {
        return labelScaleType;
    }

    public char getUnits() {
        return units;
    }

    public boolean getAgeLeftToRight() {
        return ageLeftToRight;
    }

    /**
     * Compares sections, scale type, units, age direction and alternates; labelScaleType and the
     * cached height are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BlockProperties)) {
            return false;
        }
        BlockProperties comp = (BlockProperties) o;

        if (!Objects.equals(scales, comp.scales)) {
            return false;
        }

        if (scaleType != comp.scaleType) {
            return false;
        }

        if (units != comp.units) {
            return false;
        }

        if (ageLeftToRight != comp.ageLeftToRight) {
            return false;
        }

        return altProp.equals(comp.altProp);
    }

    /**
     * Shared by all instances and used as the initial ageLeftToRight value; false until
     * loadDefaults or setAgeLeftToRight changes it.
     */
    static private boolean Default_Age_LTR = false;
    static private final String DEFAULT_AGE_LTR_KEY = "AGELTR";

    public static void loadDefaults(SBdb sbdb) throws SQLException {
        String s;
        s = Lastval.getString(sbdb, DEFAULT_AGE_LTR_KEY);
        // An empty stored value keeps the current default; Boolean.valueOf yields true only for
        // "true" in any case.
        if (!s.isEmpty()) {
            Default_Age_LTR = Boolean.valueOf(s);
        }
    }

}
