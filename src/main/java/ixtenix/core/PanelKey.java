/*
 * Holds the display settings of a chart key legend (placement, border, height and an on/off flag
 * per section) and turns the chart's collected key data into an ordered list of text items that
 * the inherited legend drawing code renders. Settings round-trip through a pipe-separated string:
 * the String constructor reads tokens by position and getProperties writes them in the same order,
 * so the two must stay aligned. draw rebuilds the item list from ChartProperties on every call and
 * passes it, with the border flag, to the base class. equals and hashCode cover all thirteen
 * settings.
 */
package ixtenix.core;

import com.stratadata.model3.scheme.Boundary;
import com.stratadata.model3.taxon.Category;
import com.stratadata.model3.well.analysis.hdr.AbundanceScheme;
import com.stratadata.model3.well.sample.SampleType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import ixtenix.correlation.CorrLineStyle;
import ixtenix.correlation.Correlation;
import ixtenix.correlation.CorrelationLine;
import ixtenix.graphics.SBGraphics;
import ixtenix.util.ChartKeyData;

import model3.EnvScheme;
import model3.Lithology;
import model3.TxGroup;

/**
 * Chart key legend listing the symbols, colours and styles used in a chart, with settings for which sections to show.
 */
public class PanelKey extends AbstractLegend {

    /**
     * Describes where the key should be placed.
     */
    public enum Orientation {

        TOP, BOTTOM, LEFT, RIGHT
    }

    public Orientation orientation;
    public boolean border;
    /**
     * Returned by getHeight; neither draw nor generateItemList reads it.
     */
    public float height;
    /**
     * Shows the custom text labels.
     */
    public boolean text;
    /**
     * Each flag from here to categories turns one section of generated items on or off; the
     * default constructor sets every one true.
     */
    public boolean bndKey;
    public boolean lithBase;
    public boolean lithQual;
    public boolean sampling;
    public boolean abnSchemes;
    public boolean correlationLines;
    public boolean txGroups;
    public boolean envSchemes;
    public boolean categories;

    /**
     * Default Key constructor
     *
     * Sets all key sections to visible.
     */
    public PanelKey() {
        this.orientation = Orientation.RIGHT;
        this.border = true;
        this.height = 50;
        this.text = true;
        this.bndKey = true;
        this.lithBase = true;
        this.lithQual = true;
        this.sampling = true;
        this.abnSchemes = true;
        this.correlationLines = true;
        this.txGroups = true;
        this.envSchemes = true;
        this.categories = true;
    }

    /**
     * Create a Panel Key from properties
     *
     * @param prop properties from which to read legend settings.
     */
    public PanelKey(String prop) {

        // Set defaults.
        this();
        // Null or blank input keeps every default from this(), so "" gives orientation RIGHT with
        // all sections shown.
        if ((prop == null) || prop.trim().isEmpty()) {
            return;
        }
        // Tokens are positional: 0 orientation, 1 text, 2 bndKey, 3 height, 4 border, then
        // lithBase, lithQual, abnSchemes, correlationLines, sampling, txGroups, envSchemes,
        // categories, matching getProperties. With fewer tokens the remaining fields keep their
        // defaults, and tokens past index 12 fall to the default case. split drops trailing empty
        // strings, so the trailing "|" written by getProperties adds no token.
        String[] s = prop.split("\\|");

        for (int i = 0; i < s.length; ++i) {
            switch (i) {
                case 0:
                    // valueOf throws IllegalArgumentException for an unknown name, and the parse
                    // calls throw NumberFormatException on bad numbers, aborting construction. A
                    // flag is true only for exactly 1; "0" or "2" both give false.
                    orientation = Orientation.valueOf(s[i]);
                    break;
                case 1:
                    text = Integer.parseInt(s[i]) == 1;
                    break;
                case 2:
                    bndKey = Integer.parseInt(s[i]) == 1;
                    break;
                case 3:
                    height = Float.parseFloat(s[i]);
                    break;
                case 4:
                    border = Integer.parseInt(s[i]) == 1;
                    break;
                case 5:
                    lithBase = Integer.parseInt(s[i]) == 1;
                    break;
                case 6:
                    lithQual = Integer.parseInt(s[i]) == 1;
                    break;
                case 7:
                    abnSchemes = Integer.parseInt(s[i]) == 1;
                    break;
                case 8:
                    correlationLines = Integer.parseInt(s[i]) == 1;
                    break;
                case 9:
                    sampling = Integer.parseInt(s[i]) == 1;
                    break;
                case 10:
                    txGroups = Integer.parseInt(s[i]) == 1;
                    break;
                case 11:
                    envSchemes = Integer.parseInt(s[i]) == 1;
                    break;
                case 12:
                    categories = Integer.parseInt(s[i]) == 1;
                    break;
                default:
                    break;
            }
        }
    }

    public float draw(SBGraphics g, float x, float y, float w, float h, ChartProperties cp) {
        List<TextItem> items = generateItemList(cp);
        super.draw(g, x, y, w, h, cp, items, border);
        // Returns the bottom of the given area whatever the number of items, so a caller can place
        // the next element there.
        return y + h;
    }

    /**
     * Converts the chart properties into a set of text items using the legend display settings of this legend.
     *
     * @param cp Chart Properties
     * @return List of text items to display.
     */
    private List<TextItem> generateItemList(ChartProperties cp) {

        // Sections are appended in a fixed order: text, correlation lines, base lithology,
        // qualifiers, boundaries, sampling, abundance schemes, taxon groups, categories,
        // environment schemes. Headers are items whose second argument is null.
        List<TextItem> items = new LinkedList<>();
        List<Object> unplacedText = cp.getKeyData().getUnplacedText();
        if (text && (!unplacedText.isEmpty())) {
            items.add(new TextItem("Text Keys", null));
            for (int i = 0; i < unplacedText.size(); ++i) {
                // Labels are one-based positions in the unplaced list: *1, *2, and so on.
                items.add(new TextItem("*" + (i + 1), unplacedText.get(i)));
            }
        }

        if (correlationLines && cp.getKeyData().hasCorr()) {
            items.add(new TextItem("Correlation Lines", null));
            for (Correlation correlation : cp.getKeyData().getCorrelations()) {
                // Only correlations with a template ID of zero or less are listed, using their
                // default line style; with assertions disabled a positive ID is skipped without an
                // item.
                if (correlation.getTemplateID() > 0) {
                    assert(false); // Template correlations are not expected here.
                } else {
                    items.add(new TextItem(correlation.getDefaultLineStyle(), correlation.toString()));
                }
            }

            for (Map.Entry<CorrelationLine, CorrLineStyle> cl : cp.getKeyData().getCorrLines().entrySet()) {
                CorrLineStyle showProperty = cl.getValue();
                // A style without a colour is rebuilt from its properties and given the line's
                // colour, so the style object held in the map is not altered.
                if (showProperty.getColour() == null) {
                    showProperty = new CorrLineStyle(showProperty.getProperties());
                    showProperty.setColour(cl.getKey().getColour());
                }
                items.add(new TextItem(showProperty, cl.getKey().toString()));
            }
        }

        if (lithBase && !cp.getKeyData().getLithInt().isEmpty()) {
            List<Lithology> liths = new LinkedList<>(cp.getKeyData().getLithInt());
            // Sorting a copy leaves the key data's own collection in its order; the order comes
            // from Lithology's natural ordering.
            Collections.sort(liths);
            items.add(new TextItem("Base Lithology", null));
            for (Lithology lith : liths) {
                items.add(new TextItem(lith, lith.getDescr()));
            }
        }

        if (lithQual && !cp.getKeyData().getLithQual().isEmpty()) {
            List<Lithology> liths = new LinkedList<>(cp.getKeyData().getLithQual());
            Collections.sort(liths);
            items.add(new TextItem("Lithology Qualifiers", null));
            for (Lithology lith : liths) {
                items.add(new TextItem(lith, lith.getDescr()));
            }
        }

        Set<Boundary> bnds = cp.getKeyData().getBnds();
        if (bndKey && !bnds.isEmpty()) {
            items.add(new TextItem("Boundary Types", null));
            // Walking Boundary.values() lists boundaries in enum declaration order, whatever the
            // set's iteration order.
            for (Boundary bnd : Boundary.values()) {
                if (bnds.contains(bnd)) {
                    items.add(new TextItem(bnd, bnd.toString()));
                }
            }
        }

        // This section does not depend on the key data: with the flag set, the three sample types
        // are always listed.
        if (sampling) {
            items.add(new TextItem("Sampling", null));
            items.add(new TextItem(SampleType.CU, "Cutting"));
            items.add(new TextItem(SampleType.CO, "Core"));
            items.add(new TextItem(SampleType.SC, "Sidewall Core"));
        }

        if (abnSchemes) {
            for (ChartKeyData.AbundanceSchemeColor abnColor : cp.getKeyData().getAbnSchemes()) {
                AbundanceScheme sch = abnColor.abundanceScheme();
                items.add(new TextItem(sch, null));
                // Entry i gets width (i + 1) * iWidth, so the last entry reaches 2.5; with 4
                // entries the widths are 0.625, 1.25, 1.875 and 2.5. With zero entries the loop
                // never runs.
                float iWidth = 2.5f / sch.getEntryCount();
                for (int i = 0; i < sch.getEntryCount(); ++i) {
                    AbundanceScheme.AbundanceSchemeEntry e = sch.getEntry(i);
                    // The last entry gets "+"; any other entry gets "-n", where n is one less than
                    // the next entry's value, unless n equals its own value. With whole-number
                    // values 1, 3 and 10 the labels end "(1-2)", "(3-9)" and "(10+)"; with 1 and 2
                    // they end "(1)" and "(2+)".
                    String s = e.entryName() + " (" + e.outputVal()
                            + ((i == sch.getEntryCount() - 1)
                                    ? "+"
                                    : (java.lang.Math.abs(e.outputVal() - (sch.getEntry(i + 1).outputVal() - 1)) > 0)
                                            ? "-" + (sch.getEntry(i + 1).outputVal() - 1)
                                            : "")
                            + ")";

                    items.add(new TextItem(new FloatColor((i + 1) * iWidth, abnColor.color()), s));
                }
            }
        }

        // Taxon Groups
        if (txGroups && !cp.getKeyData().getTxGroups().isEmpty()) {
            items.add(new TextItem("Taxon Groups", null));
            ArrayList<TxGroup> groups = new ArrayList<>(cp.getKeyData().getTxGroups());
            Collections.sort(groups);
            for (TxGroup group : groups) {
                // " - " and the description are added only when the description is not null.
                items.add(new TextItem(group.getColour(), group.getName()
                        + ((group.getDescr() != null) ? " - " + group.getDescr() : "")));
            }
        }

        // Taxon Categories
        if (categories && !cp.getKeyData().getCategories().isEmpty()) {
            items.add(new TextItem("Taxon Categories", null));
            ArrayList<Category> cats = new ArrayList<>(cp.getKeyData().getCategories());
            Collections.sort(cats);
            for (Category cat : cats) {
                items.add(new TextItem(cat.getColour(), cat.getMnemonic() + " - " + cat.getName()));
            }
        }

        if (envSchemes && !cp.getKeyData().getEnvSchemes().isEmpty()) {
            for (EnvScheme envSch : cp.getKeyData().getEnvSchemes()) {
                items.add(new TextItem("Environment: " + envSch.getName(), null));
                // Class indices run from 1 to getNClasses inclusive.
                for (int i = 1; i <= envSch.getNClasses(); ++i) {
                    items.add(new TextItem(envSch.getColour(i), envSch.getTerm(i, true)));
                }
            }
        }
        return items;
    }

    float getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return "Chart Key";
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Comparing getClass means an instance of a subclass never equals a PanelKey.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final PanelKey other = (PanelKey) obj;
        // Heights are compared bit for bit, so NaN equals NaN and 0.0 differs from -0.0, matching
        // the bits hashCode mixes in.
        if (Float.floatToIntBits(this.height) != Float.floatToIntBits(other.height)) {
            return false;
        }
        if (this.orientation != other.orientation) {
            return false;
        }
        if (this.text != other.text) {
            return false;
        }
        if (this.border != other.border) {
            return false;
        }
        if (this.lithBase != other.lithBase) {
            return false;
        }
        if (this.lithQual != other.lithQual) {
            return false;
        }
        if (this.sampling != other.sampling) {
            return false;
        }
        if (this.abnSchemes != other.abnSchemes) {
            return false;
        }
        if (this.envSchemes != other.envSchemes) {
            return false;
        }
        if (this.correlationLines != other.correlationLines) {
            return false;
        }
        if (this.txGroups != other.txGroups) {
            return false;
        }
        if (this.categories != other.categories) {
            return false;
        }
        return this.bndKey == other.bndKey;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        // Mixes in the same thirteen fields that equals compares, so equal keys get equal hashes.
        hash = 37 * hash + Objects.hashCode(this.orientation);
        hash = 37 * hash + (this.border ? 1 : 0);
        hash = 37 * hash + Float.floatToIntBits(this.height);
        hash = 37 * hash + (this.text ? 1 : 0);
        hash = 37 * hash + (this.bndKey ? 1 : 0);
        hash = 37 * hash + (this.lithBase ? 1 : 0);
        hash = 37 * hash + (this.lithQual ? 1 : 0);
        hash = 37 * hash + (this.sampling ? 1 : 0);
        hash = 37 * hash + (this.abnSchemes ? 1 : 0);
        hash = 37 * hash + (this.correlationLines ? 1 : 0);
        hash = 37 * hash + (this.txGroups ? 1 : 0);
        hash = 37 * hash + (this.envSchemes ? 1 : 0);
        hash = 37 * hash + (this.categories ? 1 : 0);
        return hash;
    }

    /**
     * Get the string representation of the properties of this legend.
     *
     * @return a string representation of the current legend properties
     */
    String getProperties() {
        // Thirteen slots, filled in the order the String constructor reads them back.
        String[] props = new String[13];
        int i = 0;
        props[i++] = orientation.name() + "";
        props[i++] = (text ? 1 : 0) + "";
        props[i++] = (bndKey ? 1 : 0) + "";
        // The float is written in Java's default form, so 50 becomes "50.0", which
        // Float.parseFloat reads back.
        props[i++] = height + "";
        props[i++] = (border ? 1 : 0) + "";
        props[i++] = (lithBase ? 1 : 0) + "";
        props[i++] = (lithQual ? 1 : 0) + "";
        props[i++] = (abnSchemes ? 1 : 0) + "";
        props[i++] = (correlationLines ? 1 : 0) + "";
        props[i++] = (sampling ? 1 : 0) + "";
        props[i++] = (txGroups ? 1 : 0) + "";
        props[i++] = (envSchemes ? 1 : 0) + "";
        props[i++] = (categories ? 1 : 0) + "";

        // Every token, the last included, is followed by "|"; the defaults give
        // "RIGHT|1|1|50.0|1|1|1|1|1|1|1|1|1|".
        String string = new String();
        for (String prop : props) {
            string += prop + "|";
        }
        return string;
    }
}
