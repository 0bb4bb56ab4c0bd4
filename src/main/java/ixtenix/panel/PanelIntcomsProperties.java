/*
 * Holds the settings of the INTCOM panel: width, depth display, font size, text shrinking and text
 * alignment. They are parsed from and written to a pipe-separated string whose field order matches
 * the property indexes, and are exposed by index to a property editor. setProperty is the guarded
 * write path and copy replays every index through it, so width validation also applies to copies.
 * isSimilarTo treats widths within 3 units as alike.
 */
package ixtenix.panel;

import java.util.Objects;

import ixtenix.core.ChartProperties;

public class PanelIntcomsProperties extends PanelProperties {

  /**
   * toString gives the label shown to users while name() is what gets serialized, so renaming a
   * constant breaks stored strings.
   */
  public enum TextAligmnet {

    LEFT("Left"), CENTRE("Centre"), RIGHT("Right");
    String stringName;

    private TextAligmnet(String stringName) {
      this.stringName = stringName;
    }

    @Override
    public String toString() {
      return stringName;
    }
  }
  private static final int PROP_WIDTH = 0;
  private static final int PROP_DEPTHS = 1;
  private static final int PROP_FONT_SIZE = 2;
  private static final int PROP_TEXT_SHRINK = 3;
  private static final int PROP_ALIGNMENT = 4;
  private static final String[] PROP_NAMES = new String[]{
    "Panel width",
    "Show depths",
    "Font size",
    "Shrink text to fit",
    "Text Alignment"
  };
  float panelWidth = 70f;
  boolean showDepths = true;
  boolean shrinkText = false;
  ChartProperties.FontSize fontSize = ChartProperties.FontSize.TINY;
  TextAligmnet alignment = TextAligmnet.CENTRE;

  /**
   * Reads fields by position; null keeps defaults and missing trailing fields keep theirs. Flags
   * are true only for exactly 1, and font size and alignment are enum constant names, so an
   * unknown name throws IllegalArgumentException, e.g. "70.0|1|TINY|0|CENTRE".
   */
  PanelIntcomsProperties(String prop) {
    super(PanelType.INTCOM);
    if (prop == null) {
      return;
    }
    String[] s = prop.split("\\|");
    for (int i = 0; i < s.length; i++) {
      switch (i) {
        case PROP_WIDTH:
          panelWidth = Float.parseFloat(s[i]);
          break;
        case PROP_DEPTHS:
          showDepths = Integer.parseInt(s[i]) == 1;
          break;
        case PROP_FONT_SIZE:
          fontSize = ChartProperties.FontSize.valueOf(s[i]);
          break;
        case PROP_TEXT_SHRINK:
          shrinkText = Integer.parseInt(s[i]) == 1;
          break;
        case PROP_ALIGNMENT:
          alignment = TextAligmnet.valueOf(s[i]);
          break;
      }
    }
  }

  @Override
  public int getnProps() {
    return PROP_NAMES.length;
  }

  @Override
  public String getPropertyName(int nProp) {
    return PROP_NAMES[nProp];
  }

  /**
   * An index outside 0 to 4 trips the assertion when assertions are on, otherwise returns null.
   */
  @Override
  public Object getProperty(int nProp) {
    switch (nProp) {
      case PROP_WIDTH:
        return panelWidth;
      case PROP_DEPTHS:
        return showDepths;
      case PROP_FONT_SIZE:
        return fontSize;
      case PROP_TEXT_SHRINK:
        return shrinkText;
      case PROP_ALIGNMENT:
        return alignment;
    }
    assert false;
    return null;
  }

  /**
   * Returns false when the argument equals the current value; otherwise width goes through
   * setPanelWidth and other fields are cast and stored, throwing ClassCastException on a wrong
   * type. Width compares a Float, so an Integer 70 differs from the Float 70 and reaches
   * setPanelWidth, which refuses it because the whole part is unchanged.
   */
  @Override
  public boolean setProperty(int nProp, Object prop) {
    //Check if setting to same thing..
    if ((getProperty(nProp) == null ^ prop == null)
            || (getProperty(nProp) != null && !getProperty(nProp).equals(prop))) {
      switch (nProp) {
        case PROP_WIDTH:
          return setPanelWidth(prop);
        case PROP_DEPTHS:
          showDepths = (Boolean) prop;
          return true;
        case PROP_FONT_SIZE:
          fontSize = (ChartProperties.FontSize) prop;
          return true;
        case PROP_TEXT_SHRINK:
          shrinkText = (Boolean) prop;
          return true;
        case PROP_ALIGNMENT:
          alignment = (TextAligmnet) prop;
          return true;
      }
      return true;
    } else {
      return false; //i.e. no change
    }
  }

  /**
   * Takes a Float directly or parses the argument's text; requires above 10 and a change of at
   * least one whole unit, e.g. from 70, 70.9 is refused and 71 is stored, while 10 is refused
   * outright.
   */
  private boolean setPanelWidth(Object o) {
    float w;
    if (o instanceof Float) {
      w =  (Float) o;
    }
    else {
      w = Float.parseFloat(o.toString());
    }
    if (w > 10f && Math.abs((int) panelWidth - (int)w) >= 1) {
      panelWidth = w;
      return true;
    } else {
      return false;
    }
  }

  @Override
  public Class<?> getPropertyClass(int nProp) {
    switch (nProp) {
      case PROP_ALIGNMENT:
        return TextAligmnet.class;
      case PROP_DEPTHS:
      case PROP_TEXT_SHRINK:
        return Boolean.class;
      case PROP_FONT_SIZE:
        return ChartProperties.FontSize.class;
      case PROP_WIDTH:
        return Integer.class;
    }
    assert false;
    return null;
  }

  public static PanelIntcomsProperties createCopy(PanelIntcomsProperties rhs) {
    PanelIntcomsProperties p = new PanelIntcomsProperties(null);
    p.copy(rhs);
    return p;
  }

  @Override
  public PanelProperties copy() {
    return createCopy(this);
  }

  /**
   * Every index goes through setProperty, so a source width of 10 or less, or one in the same
   * whole unit as this width, is not copied.
   */
  @Override
  public void copy(PanelProperties pp) {
    if ((pp instanceof PanelIntcomsProperties) == false) {
      throw new IllegalArgumentException("PanelIntcomsProperties cannot copy " + pp);
    }
    PanelIntcomsProperties rhs = (PanelIntcomsProperties) pp;
    for (int i = 0; i < getnProps(); i++) {
      this.setProperty(i, rhs.getProperty(i));
    }
  }

  /**
   * Writes fields in constructor order, each followed by '|', e.g. defaults give
   * "70.0|1|TINY|0|CENTRE|"; enums use name(), not the display label.
   */
  @Override
  public String getPropertiesString() {
    String string = new String();
    final String strarray[] = new String[]{
      "" + panelWidth,
      "" + (showDepths ? 1 : 0),
      fontSize.name(),
      "" + (shrinkText ? 1 : 0),
      alignment.name()
    };
    for (String s : strarray) {
      string += s + "|";
    }
    return string;
  }

  @Override
  public String getPrefs() {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public int hashCode() {
    int hash = 7;
    hash = 67 * hash + Float.floatToIntBits(this.panelWidth);
    hash = 67 * hash + (this.showDepths ? 1 : 0);
    hash = 67 * hash + (this.shrinkText ? 1 : 0);
    hash = 67 * hash + Objects.hashCode(this.fontSize);
    hash = 67 * hash + Objects.hashCode(this.alignment);
    return hash;
  }

  /**
   * True for the same class when equal, or when widths are within 3 units and all other settings
   * are equal.
   */
  @Override
  public boolean isSimilarTo(PanelProperties comp) {
    if ((comp instanceof PanelIntcomsProperties) == false) {
      return false;
    }
    if (this.equals(comp)) {
      return true;
    }
    PanelIntcomsProperties rhs = (PanelIntcomsProperties) comp;
    for (int i = 0; i < getnProps(); i++) {
      switch (i) {
        case PROP_WIDTH:
          if (Math.abs(panelWidth - rhs.panelWidth) > 3f) {
            return false;
          }
          break;
        default:
          Object iProp1 = this.getProperty(i);
          Object iProp2 = rhs.getProperty(i);
          if (!Objects.equals(iProp1, iProp2)) {
            return false;
          }
          break;
      }
    }
    return true;
  }
}
