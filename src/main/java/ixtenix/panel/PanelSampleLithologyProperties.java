/*
 * Holds two sizes for the sample lithology panel, the column width and the pattern box height,
 * persisted as a pipe-separated string such as "30.0|4.0|" for the defaults. Rows are shown to the
 * property table as truncated Integer values. setProperty goes through setters that apply a
 * minimum and ignore a change within the same whole unit, returning whether a redraw is needed.
 * createCopy starts from the defaults and copies rows through setProperty, and isSimilarTo accepts
 * small size differences.
 */
package ixtenix.panel;

import java.util.Objects;

class PanelSampleLithologyProperties extends PanelProperties {

  float width = 30;
  float pattHeight = 4;
  //
  private static final int PROP_WIDTH = 0;
  private static final int PROP_PATT_HEIGHT = 1;
  private static final String[] propNames = {
    "Panel width",
    "Pattern height"
  };

  /**
   * Fields are read by position. A null string or a missing field keeps the default of 30 or 4,
   * and values are not range-checked here, unlike in the setters.
   */
  PanelSampleLithologyProperties(String props) {
    super(PanelType.SAMPLELITH);
    if (props == null) {
      return;
    }
    String[] split = props.split("\\|");
    for (int i = 0; i < split.length; i++) {
      switch (i) {
        case PROP_WIDTH:
          width = Float.parseFloat(split[i]);
          break;
        case PROP_PATT_HEIGHT:
          pattHeight = Float.parseFloat(split[i]);
          break;
      }
    }
  }

  @Override
  public String getPrefs() {
    String string = "";
    String[] props = new String[2];
    props[0] = "" + width;
    props[1] = "" + pattHeight;
    for (String prop : props) {
      string += prop + "|";
    }
    return string;
  }

  @Override
  public String getPropertiesString() {
    return getPrefs();
  }

  @Override
  public int getnProps() {
    return propNames.length;
  }

  @Override
  public String getPropertyName(int nProp) {
    return propNames[nProp];
  }

  @Override
  public Object getProperty(int nProp) {
    switch (nProp) {
      case PROP_WIDTH:
        // The fractional part is dropped, so a width of 30.7 reads as 30.
        return (int) width;
      case PROP_PATT_HEIGHT:
        return (int) pattHeight;
      default:
        throw new IllegalArgumentException("No property at: " + nProp);
    }
  }

  @Override
  public boolean setProperty(int nProp, Object prop) {

    if (prop != getProperty(nProp)) {
      switch (nProp) {
        case PROP_WIDTH:
          // Accepts a Float or any value whose toString parses as a float, such as the Integer
          // returned by getProperty.
          if (prop instanceof Float) {
            return setPanelWidth((Float) prop);
          } else {
            return setPanelWidth(Float.parseFloat(prop.toString()));
          }
        case PROP_PATT_HEIGHT:
          if (prop instanceof Float) {
            return setPattHeight((Float) prop);
          } else {
            return setPattHeight(Float.parseFloat(prop.toString()));
          }
        default:
          throw new IllegalArgumentException("No property at: " + nProp);
      }
    }
    return false;
  }

  private boolean setPanelWidth(float width) {
    // return false if difference is less than 1
    if (width < 10 || Math.abs((int) this.width - (int) width) < 1) {
      return false;
    }
    this.width = width;
    return true;
  }

  private boolean setPattHeight(float height) {
    // return false if difference is less than 1
    if (height < 2 || Math.abs((int) this.pattHeight - (int) height) < 1) {
      return false;
    }
    this.pattHeight = height;
    return true;
  }

  @Override
  public Class<?> getPropertyClass(int nProp) {
    switch (nProp) {
      default:
        return Integer.class;
    }
  }

  @Override
  public PanelProperties copy() {
    return createCopy(this);
  }

  @Override
  public void copy(PanelProperties pp) {
    if (!(pp instanceof PanelSampleLithologyProperties)) {
      throw new IllegalArgumentException("PanelSampleLithologyProperties cannot copy " + pp);
    }
    PanelSampleLithologyProperties rhs = (PanelSampleLithologyProperties) pp;
    for (int i = 0; i < this.getnProps(); i++) {
      // The source's rows arrive as truncated integers, so a source width of 30.7 copies as 30. A
      // value below the minimum, or in the same whole unit as the default, is not written.
      setProperty(i, rhs.getProperty(i));
    }
  }

  public static PanelSampleLithologyProperties createCopy(PanelSampleLithologyProperties rhs) {
    PanelSampleLithologyProperties p = new PanelSampleLithologyProperties(null);
    p.copy(rhs);
    return p;
  }

  @Override
  public int hashCode() {
    int hash = 5;
    // Uses the full float values, not the truncated integers shown in the table.
    hash = 11 * hash + Float.floatToIntBits(this.width);
    hash = 11 * hash + Float.floatToIntBits(this.pattHeight);
    return hash;
  }

  @Override
  public boolean isSimilarTo(PanelProperties comp) {
    if (!(comp instanceof PanelSampleLithologyProperties)) {
      return false;
    }
    if (this.equals(comp)) {
      return true;
    }
    PanelSampleLithologyProperties rhs = (PanelSampleLithologyProperties) comp;
    // Width may differ by up to 3 and pattern height by up to 2, so widths 30 and 33 count as
    // similar while 30 and 34 do not.
    for (int i = 0; i < getnProps(); i++) {
      switch (i) {
        case PROP_WIDTH:
          if (Math.abs(this.width - rhs.width) > 3) {
            return false;
          }
          break;
        case PROP_PATT_HEIGHT:
          if (Math.abs(this.pattHeight - rhs.pattHeight) > 2) {
            return false;
          }
          break;
        default:
          Object iProp1 = getProperty(i);
          Object iProp2 = rhs.getProperty(i);
          if (!Objects.equals(iProp1, iProp2)) {
            return false;
          }

      }
    }
    return true;
  }
}
