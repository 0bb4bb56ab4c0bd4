/*
 * Holds the display settings of the INTLITH panel: panel width, qualifier and Dunham flags, a
 * grain-size column width and an interval-scaling flag. The values are read from and written to a
 * pipe-separated string, and are also exposed by index to a property editor through getProperty,
 * setProperty, getPropertyClass and the name table. setProperty is the guarded write path: it
 * ignores unchanged values and range-checks width and the grain-size column, and copy replays
 * every index through it. isSimilarTo lets nearly equal settings count as alike.
 */
package ixtenix.panel;

import java.util.Objects;

public class PanelIntLithProperties extends PanelProperties {
  float width = 40;
  boolean drawQualifiers = true;
  
  boolean dunham=true;
  
  /**
   * Replaced by the constructor when the properties string has a second field.
   */
  PanelProperties.ColumnWidth grainSizeColumn = new PanelProperties.ColumnWidth(DEFAULT_COLUMN_WIDTH, false);  
  final static float DEFAULT_COLUMN_WIDTH = 40.0f;  
   
  
  boolean scaleIntervals = false;
  
  /**
   * Indexes used by getProperty, setProperty and the editor; they match positions in propNames but
   * not every position in the serialized string, where field 1 is the grain-size width and field 2
   * the qualifiers flag.
   */
  private static final int PROP_WIDTH = 0;
  private static final int PROP_QUALIFIERS = 1;
  private static final int PROP_GRAIN_SIZE = 2;
  private static final int PROP_DUNHAM = 3;
  private static final int PROP_SCALE_INTERVALS = 4;
  
  private static final String[] propNames = new String[]
          {
            "Panel width", 
            "Qualifiers",
            "Grain size",  
            "Dunham scale",
            "Filter intervals to scale"
          };
  
  /**
   * Parses fields by position; a null string keeps all defaults, and a shorter string leaves
   * missing trailing fields at their defaults. A non-numeric field throws NumberFormatException.
   * Flags are true when their integer is above 0, e.g. "40|30|1|0|1" gives width 40, grain column
   * 30, qualifiers on, Dunham off, scaling on.
   */
  PanelIntLithProperties(String props) {
    super(PanelType.INTLITH);
    if (props == null) {
      return;
    }
    String[] s = props.split("\\|");
    for (int i = 0; i < s.length; i++) {
      switch(i) { 
        case PROP_WIDTH:
          width = Float.parseFloat(s[i]); 
          break;
        case PROP_QUALIFIERS:
          // Field 1 holds the grain-size column width, the order getPrefs writes.
          grainSizeColumn = new PanelProperties.ColumnWidth(Float.parseFloat(s[i]), DEFAULT_COLUMN_WIDTH, true);        
          break;
         case PROP_GRAIN_SIZE:
          // Field 2 holds the qualifiers flag.
          drawQualifiers = Integer.parseInt(s[i])>0; 
          break;
         case PROP_DUNHAM:
          dunham = Integer.parseInt(s[i])>0; 
          break;
        case PROP_SCALE_INTERVALS:
          scaleIntervals = Integer.parseInt(s[i])>0;
          break;
      }
    }
  }
  
  /**
   * Writes the five fields in the order the constructor reads them, each followed by '|' including
   * the last; split drops the trailing empty piece on reading. A width of 40 is written as "40.0".
   */
  @Override
  public String getPrefs() {
    String string =new String();
    final String strarray[] = new String[]{
    ""+width,
    ""+(grainSizeColumn.width()),  
    ""+(drawQualifiers ? 1 : 0),
    ""+(dunham ? 1 : 0),
    ""+(scaleIntervals ? 1 : 0),
    };
    for (String s: strarray) {
      string+=s+"|";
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

  /**
   * Width is returned truncated to int, matching the Integer class reported for the editor.
   */
  @Override
  public Object getProperty(int nProp) {
    switch(nProp) {
      case PROP_WIDTH: return (int)width;
      case PROP_QUALIFIERS: return drawQualifiers;
      case PROP_SCALE_INTERVALS: return scaleIntervals;
      case PROP_GRAIN_SIZE: return grainSizeColumn;
      case PROP_DUNHAM: return dunham;
      default: 
         throw new IllegalArgumentException("No property at: " + nProp);
    }
  }

  /**
   * Returns true only when the stored value changed. The argument is first compared with
   * getProperty, so an equal value returns false untouched; for width that is an Integer, so a
   * Float argument always passes this check and setPanelWidth decides. Boolean and ColumnWidth
   * arguments are cast, so a wrong type throws ClassCastException.
   */
  @Override
  public boolean setProperty(int nProp, Object prop) {
    //Check if setting to same thing..
    if ((getProperty(nProp)==null ^ prop==null) || 
        (getProperty(nProp) != null && !getProperty(nProp).equals(prop))) {
      switch(nProp) {
        case PROP_WIDTH: 
          if (prop instanceof Float) {
            return setPanelWidth((Float)prop);
          }
          else {
            return setPanelWidth(Float.parseFloat(prop.toString()));  
          }
        case PROP_QUALIFIERS: drawQualifiers = (Boolean)prop; return true;
        case PROP_GRAIN_SIZE: 
          PanelProperties.ColumnWidth w = (PanelProperties.ColumnWidth) prop;
          //If have a 0 value, then must be a default setting. Otherwise, make things sane.
          if (w.width()==0f || (w.width()>=5f && w.width()<=100f)) { 
            grainSizeColumn = (PanelProperties.ColumnWidth) prop;
            return true;
          }
          return false;
        case PROP_DUNHAM: dunham = (Boolean)prop;    return true;
        case PROP_SCALE_INTERVALS: scaleIntervals = (Boolean)prop;    return true;
        default: 
          throw new IllegalArgumentException("No property at: " + nProp);
      }
    }
    else {
      return false; //i.e. no change
    }
  }
 

  /**
   * Requires at least 5 and a change in whole units: from 40, 40.8 is refused because both
   * truncate to 40, while 41.2 is stored as 41.2.
   */
  private boolean setPanelWidth(float panelWidth) {
    if (panelWidth>=5 && Math.abs((int)width-(int)panelWidth)>=1) {
      width = panelWidth;
      return true;
    }
    else {
      return false;
    }
  }
  
 
  public boolean isScaleIntervals() {
    return scaleIntervals;
  }
  
  public String getScaleIntervalsPropertyName() {
    return getPropertyName(PROP_SCALE_INTERVALS);
  }

  @Override
  public Class<?> getPropertyClass(int nProp) {
    switch(nProp) { 
      case PROP_WIDTH:
        return Integer.class;
      case PROP_QUALIFIERS:
      case PROP_DUNHAM:
      case PROP_SCALE_INTERVALS:
          return Boolean.class;
      case PROP_GRAIN_SIZE:
        return PanelProperties.ColumnWidth.class;
      default: 
        return Integer.class; //Default value for new props, if any
    }
  }
  
  @Override
  public PanelProperties copy() {
    return createCopy(this);    
  }
  

  /**
   * Replays each index through setProperty, so source values pass the same checks; width arrives
   * via getProperty as an int, so 40.7 copies as 40, and a grain column outside the accepted range
   * is not copied.
   */
  @Override
  public void copy(PanelProperties pp) {
    if ((pp instanceof PanelIntLithProperties)==false) {
      throw new IllegalArgumentException("PanelIntLithProperties cannot copy "+pp);
    }
    PanelIntLithProperties rhs = (PanelIntLithProperties) pp;
    for (int i = 0; i < getnProps(); i++) {
      this.setProperty(i, rhs.getProperty(i));
    }
  }

  public static PanelIntLithProperties createCopy(PanelIntLithProperties rhs) {
    PanelIntLithProperties p = new PanelIntLithProperties(null);
    p.copy(rhs);
    return p;
  }
    
  /**
   * Row 3 (Dunham scale) is shown only while the grain-size column reports show(); every other row
   * is always shown.
   */
  @Override
  public boolean showRow(int row) {
    switch(row) {
      case 3:
        return grainSizeColumn.show();
      default:
        return true;
    }
  }
  
  /**
   * Property 2, the grain-size column, is the only one whose change can alter which rows showRow
   * hides.
   */
  @Override
  public boolean hasShowRowDependencies(int nProp) {
    switch(nProp) {
      case 2:
        return true;
      default:
        return false;
    }
  }
  @Override
  public int hashCode() {
    int hash = 7;
    hash = 37 * hash + Float.floatToIntBits(this.width);
    hash = 37 * hash + (this.drawQualifiers ? 1 : 0);
    hash = 37 * hash + (this.dunham ? 1 : 0);
    hash = 37 * hash + Objects.hashCode(this.grainSizeColumn);
    hash = 37 * hash + (this.scaleIntervals ? 1 : 0);
    return hash;
  }

  /**
   * True for the same class when equal, or when widths are within 3 units, the grain columns pass
   * their own similarity test and the three flags match, e.g. widths 40 and 43 still count as
   * similar.
   */
  @Override
  public boolean isSimilarTo(PanelProperties comp) {
    if ((comp instanceof PanelIntLithProperties)==false) {
      return false;
    }
    if (this.equals(comp)) {
      return true;
    }
    PanelIntLithProperties rhs = (PanelIntLithProperties) comp;
    for (int i = 0; i < getnProps(); i++) {
      switch(i) {
        case PROP_WIDTH: 
          if (Math.abs(width-rhs.width) > 3f) return false;
          break;
        case PROP_GRAIN_SIZE: 
          if (!grainSizeColumn.isSimilarTo(rhs.grainSizeColumn)) return false;
          break;
        default:
          Object iProp1 = this.getProperty(i);
          Object iProp2 = rhs.getProperty(i);
          if (!Objects.equals(iProp1, iProp2)) return false;
          break;
      }
    }
    return true;
  }
}
