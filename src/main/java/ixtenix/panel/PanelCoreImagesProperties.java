/*
 * Holds the settings of a core-image panel (width, fit mode, crop flag and background colour) and
 * converts them to and from a pipe-separated prefs string. The indexed accessors address the four
 * settings by indices 0 to 3, which must stay in step with the PROP_ constants and the PROP_NAMES
 * order. Copying goes through setProperty, so copied values pass the same checks as user edits.
 * isSimilarTo is a looser comparison than equality, tolerating small width differences and
 * ignoring colour.
 */
package ixtenix.panel;

import java.awt.Color;
import java.util.Objects;

import ixtenix.util.ImageFit;

import ixtenix.util.colour.ColourUtils;

public class PanelCoreImagesProperties extends PanelProperties {

    float width = 40;				// the panel width
    Color backColour = new Color(153, 204, 255);
    ImageFit fit = ImageFit.SPACE;
    boolean crop = false;

    /**
     * Constants associated with property types, must match the PROP_NAMES array below
     */
    private static final int PROP_WIDTH = 0,
            PROP_FIT = 1,
            PROP_CROP = 2,
            PROP_BACK_COLOUR = 3;

    /**
     * Properties names associated with each property type
     */
    private static final String[] PROP_NAMES = {
        "Panel width",
        "Fitting",
        "Crop",
        "Background"
    };

    /**
     * The padding taken off the image width when images are not cropped
     */
    static final float PADDING = 5;

    /**
     * Construct the properties from a prefs string - pass in null for default properties
     */
    PanelCoreImagesProperties(String props) {
        super(PanelType.COREIMAGES);
        if (props == null) {
            return;
        }
        // split takes a regex, so the pipe is escaped; String.split drops the trailing empty field
        // left by getPrefs, so "40.0|SPACE|0|153,204,255|" gives four fields, and fields past
        // index 3 fall through the switch unused.
        String[] split = props.split("\\|");
        for (int i = 0; i < split.length; i++) {
            try {
                switch (i) {
                    case 0:
                        width = Float.parseFloat(split[i]);
                        break;
                    case 1:
                        fit = ImageFit.valueOf(split[i]);
                        break;
                    case 2:
                        crop = Integer.parseInt(split[i]) == 1;
                        break;
                    case 3:
                        backColour = ColourUtils.getColour(split[i]);
                        break;
                }
            } catch (IllegalArgumentException ex) {
                System.out.println("Number format exception in PanelCoreImagesProperties init: "
                        + ex.getMessage() + " " + i + " " + props);
                return;
            }
        }
    }

    /**
     * Get preferences-type object describing this properties object as a String
     */
    @Override
    public String getPrefs() {
        String string = "";
	    // Field order must match the constructor's switch: width as float text, fit by enum name,
	    // crop as 1 or 0, colour as red,green,blue; every field, including the last, is followed
	    // by "|".
	    final String[] props = {width+"", fit.name(), (crop ? 1 : 0)+"", backColour.getRed() + ","
                    + backColour.getGreen() + "," + backColour.getBlue()};
	    for (String prop : props) {
            string += prop + "|";
        }
        return string;
    }

    @Override
    public String getPropertiesString() {
        return getPrefs();
    }

    /**
     * Get the number of properties we have
     */
    @Override
    public int getnProps() {
        return PROP_NAMES.length;
    }

    /**
     * Get the name of the given property from
     * the PROP_NAMES array
     */
    @Override
    public String getPropertyName(int nProp) {
        return PROP_NAMES[nProp];
    }

    /**
     * Get the given property - the actual value of the property
     */
    @Override
    public Object getProperty(int nProp) {
        switch (nProp) {
            case PROP_WIDTH:
                // Width is exposed truncated to an int, matching the Integer class that
                // getPropertyClass reports for it.
                return (int) width;
            case PROP_FIT:
                return fit;
            case PROP_CROP:
                return crop;
            case PROP_BACK_COLOUR:
                return backColour;
            default:
                throw new IllegalArgumentException("No property at: " + nProp);
        }
    }

    /**
     * Set the given property
     */
    @Override
    public boolean setProperty(int nProp, Object prop) {
        // Passing back the very object that getProperty returns is reported as no change.
        if (prop == getProperty(nProp)) {
            return false;
        }
        switch (nProp) {
            case PROP_WIDTH:
                // A value from getProperty arrives as an Integer, not a Float, so it is parsed
                // from its string form.
                return prop instanceof Float ? setPanelWidth((Float) prop)
                        : setPanelWidth(Float.parseFloat(prop.toString()));
            case PROP_FIT:
                fit = (ImageFit) prop;
                break;
            case PROP_CROP:
                crop = (Boolean) prop;
                break;
            case PROP_BACK_COLOUR:
                backColour = (Color) prop;
                break;
            default:
                throw new IllegalArgumentException("No property at: " + nProp);
        }
        return true;
    }

    private boolean setPanelWidth(float panelWidth) {
        // ignore if too small, smaller than a pixel, or no change
        if (panelWidth < PADDING || Math.abs((int) width - (int) panelWidth) < 1) {
            return false;
        }
        width = panelWidth;
        return true;
    }

    @Override
    public Class<?> getPropertyClass(int nProp) {
        switch (nProp) {
            case PROP_WIDTH:
                return Integer.class;
            case PROP_FIT:
                return ImageFit.class;
            case PROP_CROP:
                return Boolean.class;
            case PROP_BACK_COLOUR:
                return Color.class;
            default:
                return null;
        }
    }

    @Override
    public PanelProperties copy() {
        return createCopy(this);
    }

    @Override
    public void copy(PanelProperties pp) {
        // The empty branch only binds rhs through the pattern; anything else is rejected.
        if (pp instanceof PanelCoreImagesProperties rhs) {
        } else {
            throw new IllegalArgumentException("PanelCoreImagesProperties cannot copy " + pp);
        }
        // Copying by index sends width through setPanelWidth, so a width that the check refuses is
        // not copied.
        for (int i = 0; i < getnProps(); i++) {
            setProperty(i, rhs.getProperty(i));
        }
    }

    public static PanelCoreImagesProperties createCopy(PanelCoreImagesProperties rhs) {
        PanelCoreImagesProperties p = new PanelCoreImagesProperties(null);
        p.copy(rhs);
        return p;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // All four fields feed the hash, combined with multiplier 37 from seed 7.
        hash = 37 * hash + Float.floatToIntBits(width);
        hash = 37 * hash + Objects.hashCode(backColour);
        hash = 37 * hash + Objects.hashCode(fit);
        hash = 37 * hash + (crop ? 1 : 0);
        return hash;
    }

    /**
     * Check if two PanelCoreImagesProperties are similar.
     */
    @Override
    public boolean isSimilarTo(PanelProperties comp) {
        if (!(comp instanceof PanelCoreImagesProperties)) {
            return false;
        }
        if (equals(comp)) {
            return true;
        }
        final PanelCoreImagesProperties rhs = (PanelCoreImagesProperties) comp;
        for (int i = 0; i < getnProps(); i++) {
            switch (i) {
                case PROP_WIDTH:
                    // Widths within 3 of each other count as similar: 40 against 43 passes, 40
                    // against 43.5 fails.
                    if (Math.abs(width - rhs.width) > 3) {
                        return false;
                    }
                    break;
                case PROP_BACK_COLOUR:
                    // Background colour is ignored when judging similarity.
                    break;
                default:
                    // Remaining indices, fit and crop, must match exactly via their getProperty
                    // values.
                    if (!Objects.equals(getProperty(i), rhs.getProperty(i))) {
                        return false;
                    }
            }
        }
        return true;
    }
}
