/*
 * Holds the settings of a range-chart panel: the composite standard and the optional taxon group
 * set it draws from, plus sorting, event selection, column width, and the image, abundance and
 * grouping options. Each setting has a PROP_ row index. That index drives the property table:
 * name, value, class, tooltip, title rows and which rows are shown. The constructor parses a
 * pipe-separated string in the field order that getPropertiesString writes, which is not the row
 * index order; the standard and the group set are passed in separately. setProperty reports
 * whether the panel needs redrawing, and both copy methods go through it row by row.
 */
package ixtenix.panel;

import java.sql.SQLException;
import java.util.Objects;

import model3.CompositeStandard;
import model3.SBdb;
import model3.TxGroupSet;

/**
 * Composite Standard panel properties
 *
 */
public class PanelRangeProperties extends PanelProperties {

  /**
   * toString gives the display label, while getPropertiesString stores name() so that
   * RangeSort.valueOf can read it back.
   */
  public enum RangeSort {
    TOP("Top of range"),
    BASE("Base of range"),
    ALPHA("Alphabetical");

    String name;

    private RangeSort(String name) {
      this.name = name;
    }

    @Override
    public String toString() {
      return name;
    }
  }

  /**
   * The number, not the label or constant name, is what the properties string stores;
   * getEventSelection maps it back.
   */
  public enum EventSelection {
    CROSS("In, or crossing", 0), ALL("All", 1), INRANGE("Event in range", 2);
    String name;
    int number;

    private EventSelection(String name, int n) {
      this.name = name;
      this.number = n;
    }

    @Override
    public String toString() {
      return name;
    }

    public int getNum() {
      return number;
    }
  }
  CompositeStandard std;
  TxGroupSet set = null;
  RangeSort sort = RangeSort.TOP;
  boolean groupGroups = false;
  boolean groupTaxa = true;
  boolean showGroupOutlines = true;
  EventSelection eventSelection = EventSelection.CROSS;
  boolean setExclusive = false;
  boolean showImages = false;
  boolean imageBorder = true;
  float evWidth = 7.5f;
  boolean plotProject = false;
  boolean abundance = false;
  boolean abundanceOverlay = false;
  //
  private static final int PROP_STD = 0;
  private static final int PROP_COLWIDTH = 1;
  private static final int PROP_TAXA = 2;
  private static final int PROP_SORT = 3;
  private static final int PROP_EVENT_SELECTION = 4;
  private static final int PROP_IMAGES = 5;
  private static final int PROP_IMAGE_BORDER = 6;
  private static final int PROP_WELLDATA = 7;
  private static final int PROP_ABN = 8;
  private static final int PROP_ABN_OVERLAY = 9;
  private static final int PROP_TXSET = 10;
  private static final int PROP_FILTERSET = 11;
  private static final int PROP_CLUSTER = 12;
  private static final int PROP_GROUP_OUTLINES = 13;
  private static final String[] PROP_NAMES = {
    "Composite Standard",
    "Event column width",
    "Cluster by taxon",
    "Sorting",
    "Events to plot",
    "Images",
    "Image border",
    "Well/project events",
    "Abundance",
    "Abundance groups",
    "Group Set",
    "Exclude events not in set",
    "Cluster by group",
    "Group outlines"
  };
  /**
   * The single title, "Taxon Group Set", sits at row 10, the PROP_TXSET row.
   */
  private static final int[] TITLE_ROWS = {10};
  private static final String[] TITLE_NAMES = {"Taxon Group Set"};
  
  /**
   * Any number with no matching constant, such as 5, falls back to CROSS instead of failing.
   */
  EventSelection getEventSelection(int n) {
    for(EventSelection e : EventSelection.values())
      if(n == e.getNum())
        return e;
    return EventSelection.CROSS;
  }
  
  @Override
  public int[] getTitleRows() {
    return TITLE_ROWS;
  }

  @Override
  public String getTitleName(int titleNo) {
    // Only index 0 gives a name, since TITLE_NAMES has one entry; anything else returns null.
    if(titleNo < 0 || titleNo > TITLE_NAMES.length - 1)
      return null;
    return TITLE_NAMES[titleNo];
  }

  @Override
  public String getToolTipText(int nProp) {
    // Only the event selection row has a tooltip; every other row returns null.
    switch(nProp) {
      case PROP_EVENT_SELECTION:
        return "Plot: all events in composite, or only those crossing age range, or only events within range.";
      default:
        return null;
    }
  }

  /**
   * Construct PanelRangeProperties object from properties string
   *
   * @param prop
   */
  PanelRangeProperties(SBdb sbdb, String prop, CompositeStandard std, TxGroupSet set) throws SQLException {
    super(PanelType.RANGE);
    //
    this.std = std;
    // Events are loaded here, before the standard is used for drawing, and an SQL failure leaves
    // the constructor as its SQLException.
    if (std != null)
      std.loadEvents();
    this.set = set;
    //
    if (prop == null)
      return;

    // A null string has already returned with every option at its field default. The trailing '|'
    // written by getPropertiesString adds no element, because split drops trailing empty strings.
    String[] s = prop.split("\\|");

    // Field order follows getPropertiesString
    for (int i = 0; i < s.length; i++) {
      // Here i is the position in the string, not a PROP_ constant: position 1 is the sort while
      // PROP_SORT is 3. A shorter string leaves later options at their defaults, and extra fields
      // are ignored. A bad number throws NumberFormatException and an unknown sort name throws
      // IllegalArgumentException.
      switch (i) {
        case 0:
          evWidth = Float.parseFloat(s[i]);
          break;
        case 1:
          sort = RangeSort.valueOf(s[i]);
          break;
        case 2:
          eventSelection = getEventSelection(Integer.parseInt(s[i]));
          break;
        case 3:
          showImages = Integer.parseInt(s[i]) == 1;
          break;
        case 4:
          plotProject = Integer.parseInt(s[i]) == 1;
          break;
        case 5:
          // The exclusion flag is kept only when a group set was supplied, so "1" with a null set
          // still gives false.
          setExclusive = Integer.parseInt(s[i]) == 1 && set != null;
          break;
        case 6:
          groupGroups = Integer.parseInt(s[i]) == 1;
          break;
        case 7:
          showGroupOutlines = Integer.parseInt(s[i]) == 1;
          break;
        case 8:
          groupTaxa = Integer.parseInt(s[i]) == 1;
          break;
        case 9:
          abundance = Integer.parseInt(s[i]) == 1;
          break;
        case 10:
          abundanceOverlay = Integer.parseInt(s[i]) == 1;
          break;
        case 11:
          imageBorder = Integer.parseInt(s[i]) == 1;
          break;
      }
    }
  }

  @Override
  public String getPrefs() {
    return null;
  }

  @Override
  public int getnProps() {
    return PROP_NAMES.length;
  }

  @Override
  public String getPropertyName(int nProp) {
    // Indexes run 0 to 13; any other index throws ArrayIndexOutOfBoundsException from the array
    // access.
    return PROP_NAMES[nProp];
  }

  @Override
  public Object getProperty(int nProp) {
    // An unknown index throws IllegalArgumentException naming the index.
    switch (nProp) {
      case PROP_COLWIDTH:
        return evWidth;
      case PROP_SORT:
        return sort;
      case PROP_EVENT_SELECTION:
        return eventSelection;
      case PROP_IMAGES:
        return showImages;
      case PROP_WELLDATA:
        return plotProject;
      case PROP_STD:
        return std;
      case PROP_TAXA:
        return groupTaxa;
      case PROP_ABN:
        return abundance;
      case PROP_ABN_OVERLAY:
        return abundanceOverlay;
      case PROP_TXSET:
        return set;
      case PROP_FILTERSET:
        return setExclusive;
      case PROP_CLUSTER:
        return groupGroups;
      case PROP_GROUP_OUTLINES:
        return showGroupOutlines;
      case PROP_IMAGE_BORDER:
        return imageBorder;
      default:
        throw new IllegalArgumentException("No property at: " + nProp);
    }
  }

  /**
   * @return true if panel needs updating
   */
  @Override
  public boolean setProperty(int nProp, Object prop) {

    // Precedence makes this ((old == null) ^ (new == null)) || (old != null && !old.equals(new)),
    // so the switch runs only when exactly one side is null or the values differ. An equal value
    // returns false and leaves the field alone. A String width such as "7.5" never equals the
    // Float 7.5, so it reaches setColWidth, which does its own check.
    if (getProperty(nProp) == null ^ prop == null
            || (getProperty(nProp) != null && !getProperty(nProp).equals(prop))) {
      switch (nProp) {
        case PROP_STD:
          std = (CompositeStandard) prop;
          return true;
        case PROP_COLWIDTH:
          return setColWidth(prop);
        case PROP_TAXA:
          groupTaxa = (Boolean) prop;
          return true;
        case PROP_SORT:
          sort = (RangeSort) prop;
          return true;
        case PROP_EVENT_SELECTION:
          eventSelection = (EventSelection) prop;
          return true;
        case PROP_IMAGES:
          showImages = (Boolean) prop;
          return true;
        case PROP_IMAGE_BORDER:
          imageBorder = (Boolean) prop;
          return true;
        case PROP_WELLDATA:
          plotProject = (Boolean) prop;
          return true;
        case PROP_ABN:
          abundance = (Boolean) prop;
          return true;
        case PROP_ABN_OVERLAY:
          abundanceOverlay = (Boolean) prop;
          return true;
        case PROP_TXSET:
          set = (TxGroupSet) prop;
          return true;
        case PROP_FILTERSET:
          setExclusive = (Boolean) prop;
          return true;
        case PROP_CLUSTER:
          groupGroups = (Boolean) prop;
          return true;
        case PROP_GROUP_OUTLINES:
          showGroupOutlines = (Boolean) prop;
          return true;
        default: {
          assert false;
        }
      }
    }
    return false;
  }

  /**
   * Accepts a String, parsed with Float.parseFloat, or a Float; any other type fails the cast with
   * ClassCastException. A change of 0.1 or less is ignored, and only values strictly between 1.99
   * and 20.01 are taken. From 7.5, "7.55" returns false, 12 is stored and returns true, and 25
   * returns false.
   */
  private boolean setColWidth(Object prop) {
    float value;
    if (prop instanceof String) {
      value = Float.parseFloat((String) prop);
    } else {
      value = (Float) prop;
    }
    if (Math.abs(evWidth - value) <= 0.1) {
      return false;
    } else if (value > 1.99 && value < 20.01) {
      evWidth = value;
      return true;
    }
    return false;
  }

  @Override
  public PanelProperties copy() {
    return createCopy(this);
  }

  @Override
  public String getPropertiesString() {
    // Twelve fields in constructor order, each followed by '|', the last included; the defaults
    // give "7.5|TOP|0|0|0|0|0|1|1|0|0|1|". The standard and the group set are not in the string.
    String[] props = new String[12];
    props[0] = "" + evWidth;
    props[1] = "" + sort.name();
    props[2] = "" + eventSelection.getNum();
    props[3] = "" + (showImages ? 1:0);
    props[4] = "" + (plotProject ? 1:0);
    props[5] = "" + (setExclusive ? 1:0);
    props[6] = "" + (groupGroups ? 1:0);
    props[7] = "" + (showGroupOutlines ? 1:0);
    props[8] = "" + (groupTaxa ? 1:0);
    props[9] = "" + (abundance ? 1:0);
    props[10] = "" + (abundanceOverlay ? 1:0);
    props[11] = "" + (imageBorder ? 1:0);
    String string = new String();
    for (String prop : props) {
      string += prop + "|";
    }
    return string;
  }

  @Override
  public void copy(PanelProperties pp) {
    if (!(pp instanceof PanelRangeProperties)) {
      throw new IllegalArgumentException("PanelRangeProperties cannot copy " + pp);
    }
    PanelRangeProperties rhs = (PanelRangeProperties) pp;
    // Rows are copied in PROP_ index order through setProperty, so only values that differ from
    // this object's are written. A column width is taken only when it passes the setColWidth range
    // and tolerance checks.
    for (int i = 0; i < this.getnProps(); i++) {
      switch (i) {
        default:
          setProperty(i, rhs.getProperty(i));
      }
    }
  }

  /**
   * Starts from the field defaults with no standard or group set; createCopy then fills every row
   * from the source.
   */
  private PanelRangeProperties() {
    super(PanelType.RANGE); // to create a copy
  }

  private static PanelRangeProperties createCopy(PanelRangeProperties rhs) {
    PanelRangeProperties p = new PanelRangeProperties();
    p.copy(rhs);
    return p;
  }

  @Override
  public Class<?> getPropertyClass(int nProp) {
    switch (nProp) {
      case PROP_STD:
        return CompositeStandard.class;
      case PROP_TAXA:
      case PROP_WELLDATA:
      case PROP_ABN:
      case PROP_ABN_OVERLAY:
      case PROP_FILTERSET:
      case PROP_CLUSTER:
      case PROP_GROUP_OUTLINES:
      case PROP_IMAGES:
      case PROP_IMAGE_BORDER:
        return Boolean.class;
      case PROP_COLWIDTH:
        return Float.class;
      case PROP_SORT:
        return RangeSort.class;
      case PROP_EVENT_SELECTION:
        return EventSelection.class;
      case PROP_TXSET:
        return TxGroupSet.class;
      default:
        throw new IllegalArgumentException("No property at: " + nProp);
    }
  }

  @Override
  public boolean showRow(int row) {
    // A row is hidden while the option it depends on is off. The image border needs images, the
    // abundance overlay needs abundance, and exclusion and group clustering need a group set.
    // Group outlines need both a set and group clustering.
    switch (row) {
      case PROP_IMAGE_BORDER:
        return showImages;
      case PROP_ABN_OVERLAY:
        return abundance;
      case PROP_FILTERSET:
      case PROP_CLUSTER:
        return set != null;
      case PROP_GROUP_OUTLINES:
        return set != null && groupGroups;
      default:
        return true;
    }
  }

  @Override
  public boolean hasShowRowDependencies(int nProp) {
    // These four are exactly the rows whose values showRow reads, so changing one of them can show
    // or hide another row.
    switch (nProp) {
      case PROP_IMAGES:
      case PROP_ABN:
      case PROP_TXSET:
      case PROP_CLUSTER:
        return true;
      default:
        return false;
    }
  }

  @Override
  public int getCmpStdID() {
    // Uses the standard's own ID when one is set, and otherwise the parent's value.
    if (std != null) {
      return std.getStdID();
    }
    return super.getCmpStdID();
  }

  @Override
  public int getGrpSetID() {
    // Uses the group set's own ID when one is set, and otherwise the parent's value.
    if (set != null) {
      return set.getID();
    }
    return super.getGrpSetID();
  }

  @Override
  public int hashCode() {
    // Mixes every option with multiplier 37. Event selection enters through its number and width
    // through its float bits, so eventSelection must be non-null here.
    int hash = 3;
    hash = 37 * hash + Objects.hashCode(this.std);
    hash = 37 * hash + Objects.hashCode(this.set);
    hash = 37 * hash + Objects.hashCode(this.sort);
    hash = 37 * hash + (this.groupGroups ? 1 : 0);
    hash = 37 * hash + (this.groupTaxa ? 1 : 0);
    hash = 37 * hash + (this.showGroupOutlines ? 1 : 0);
    hash = 37 * hash + this.eventSelection.getNum();
    hash = 37 * hash + (this.setExclusive ? 1 : 0);
    hash = 37 * hash + (this.showImages ? 1 : 0);
    hash = 37 * hash + Float.floatToIntBits(this.evWidth);
    hash = 37 * hash + (this.plotProject ? 1 : 0);
    hash = 37 * hash + (this.abundance ? 1 : 0);
    hash = 37 * hash + (this.abundanceOverlay ? 1 : 0);
    hash = 37 * hash + (this.imageBorder ? 1 : 0);
    return hash;
  }

  @Override
  public boolean equals(Object obj) {
    // Objects of any other type are rejected before the comparison is handed to the parent class.
    if (!(obj instanceof PanelRangeProperties)) {
      return false;
    }
    return super.equals(obj);
  }

  @Override
  public boolean isSimilarTo(PanelProperties comp) {
    // Similarity here is plain equality, with no tolerance on any value.
    return this.equals(comp);
  }
}
