/*
 * Holds every setting of a taxon panel plot and exposes each one as a numbered row of a properties
 * table, where the PROP_ constants, propNames, getProperty, setProperty, getPropertyClass and
 * showRow all share the same row index. setProperty turns table edits into field values, clamping
 * numbers and adjusting dependent settings, while verify checks a finished combination against a
 * Well and either throws InvalidTaxonFieldException or corrects it. Settings are saved by
 * getPropertiesString as 51 '|'-separated positional fields, which the String constructor parses
 * back; getPrefs writes a separate, shorter preferences string. horzScale is always derived as
 * maxWidth / cutoff and must be recomputed through setScale whenever either of those changes.
 * equals, hashCode and isSimilarTo compare two settings objects field by field, with isSimilarTo
 * allowing small size differences.
 */
package ixtenix.panel;

import java.awt.Color;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.swing.JSlider;

import model3.AnalystHeader;
import model3.CompositeStandard;
import model3.IGDScheme;
import model3.TxGroup;
import model3.Well;

import org.apache.commons.lang3.StringUtils;

import ixtenix.util.colour.ColourUtils;
import util.SB;
import util.SBException;

/**
 * Properties of a taxon panel plot, as edited in the properties table.
 */
public class PanelTaxonProperties extends PanelTaxonPropertiesBase {

  /**
   * Builds the copy with the private copy constructor, so the result has this class's fields
   * copied one by one and its horzScale recomputed rather than copied.
   */
  @Override
  public PanelTaxonPropertiesBase createCopy() {
    return new PanelTaxonProperties(this);
  }

  /**
   * These are used for row numbers. They *must* be kept in sync with propNames.
   */
  public static final int PROP_TR = 0,
          PROP_RW = 1,
          PROP_CV = 2,
          PROP_CN = 3,
          PROP_Q = 4,
          PROP_EXCL_GRP = 5,
          PROP_SUBTYPES = 6,
          PROP_MIN_COUNT = 7,
          PROP_ABN = 8,
          PROP_SPLITS = 9,
          PROP_NORMAL = 10,
          PROP_NORMAL_WEIGHT = 11,
          PROP_GROUP = 12,
          PROP_SUBGROUP = 13,
          PROP_TRACKSTYLE = 14,
          PROP_CALCSTYLE = 15,
          PROP_CURVESTYLE = 16,
          PROP_HIST_HEIGHT = 17,
          PROP_HIST_SAMPLE_RANGE = 18,
          PROP_SAW_ENHANCED = 19,
          PROP_SAW_ENHANCEMENT = 20,
          PROP_SAWTOOTH_CUTOFF = 21,
          PROP_STRATRANGE = 22,
          PROP_JUSTIFY = 23,
          PROP_CUTOFF = 24,
          PROP_MAX_WIDTH = 25,
          PROP_MIN_WIDTH = 26,
          PROP_SORT = 27,
          PROP_COLOUR = 28,
          PROP_COLOUR_INHERIT = 29,
          PROP_COLOUR_SUITES = 30,
          PROP_LABELS = 31,
          PROP_FLAGS = 32,
          PROP_OCC_COMMENTS = 33,
          PROP_OCC_COMMENTS_MAX = 34,
          PROP_COLOUR_LABELS = 35,
          PROP_EMPTYTRACKS = 36,
          PROP_GRID = 37,
          PROP_HIGHLIGHT_MARKERS = 38,
          PROP_IMAGES = 39,
          PROP_IMAGE_MKRS = 40,
          PROP_IMAGE_WIDTH = 41,
          PROP_HDR_CAT = 42,
          PROP_HDR_ALPHACODE = 43,
          PROP_HDR_AUTHOR = 44,
          PROP_HDR_ITALICS = 45,
          PROP_HDR_GROUP = 46,
          PROP_HDR_GROUPCOLOUR = 47,
          PROP_HDR_STD = 48,
          PROP_HDR_SCHEME = 49,
          PROP_HDR_SCHABRS = 50,
          PROP_HDR_KEY = 51,
          PROP_EVENTS = 52,
          PROP_ONLY_SHOW_EVENT_LINKED_TAXA = 53;

  /**
   * List of property names. Used for table.
   */
  private static final String[] propNames = {"Transported",
    "Reworked", "Caved", "Contamination", "Questionable", "Exclude group",
    "Include sub-types",
    "Minimum count", "Abundance", "Split factors", "Normalise weights",
    "Normal weight (g)",
    "Group data by", "Sub-group data by", "Plot type", "Calculation style",
    "Curve style",
    "Histogram height", "Histogram height is sample top-base depth range",
    "Sawtooth enhanced",
    "by", "Max. Sawtooth vertical span", "Stratigraphic range",
    "Justify", "Scale limit",
    "Default column width (mm)", "Min column width (mm)", "Sorting",
    "Default colour", "Inherit colours", "Use analyst suite colours",
    "Abundance labels", "Flags for Rw, Cv, ? etc", "Occurrence comments",
    "..with length less than", "Colour labels and flags",
    "Hide empty columns", "Grid", "Highlight marker occurrences",
    "Images column", "Markers only", "Column width",
    "Category", "Use codes", "Author", "Use Italics", "Highlight group",
    "Highlight group colour",
    "Age from composite", "Unit from scheme",
    "Scheme abbreviations",
    "Explanatory text", "Events", "Show only taxa linked to events"
  };

  /**
   * Rows at which the section titles appear.
   */
  private static final int[] titleRows = {0, 9, 14, 17, 28, 32, 45, 48, 58};

  /**
   * Names of sections. Must be consistent with above list.
   */
  private static final String[] titleNames = {
    "Data",
    "Abundance",
    "Grouping",
    "Style",
    "Horizontal scale",
    "Options",
    "Images column",
    "Header",
    "Interpretations"};

  /**
   * Enum of analysis grouping options
   */
  public enum Group {

    /**
     * Each constant carries its display adjective, whether the grouping has colours of its own,
     * and a fixed list of curve names where the set is known in advance. SPEC is the field
     * default, and showRow, verify and setProperty each test for it.
     */
    SPEC("species", false, null),
    CAT("categories", true, null),
    GROUP("groups", true, null),
    GENUS("genera", false, null),
    /**
     * SITU and CONF list their curves in a fixed order, four names and two names. TOTAL has a
     * single curve for the panel total and no colours of its own.
     */
    SITU("situation", true, new String[]{"In-situ", "Tr", "Rw", "Cv"}),
    SUBTYPE("sub-type", false, null),
    CONF("confidence", true, new String[]{"Confident", "Questionable"}),
    TOTAL("panel total", false, new String[]{"Total count"});

    /**
     * The name of this grouping that corresponds to a track.
     */
    private final String trackAdj;

    /**
     * True if this grouping has colours of its own.
     */
    private final boolean hasColours;

    /**
     * Names of the curves for this grouping, or null.
     */
    private final String[] curveNames;

    /**
     * The curve names array is stored as given, so getCurveNames returns that same array on every
     * call.
     */
    Group(String trackAdj, boolean hasColours, String[] curveNames) {
      this.trackAdj = trackAdj;
      this.hasColours = hasColours;
      this.curveNames = curveNames;
    }

    String getTrackAdj() {
      return trackAdj;
    }

    boolean hasColours() {
      return hasColours;
    }

    /**
     * Returns the short adjective rather than the constant name. getPropertiesString stores name()
     * instead, because the String constructor reads it back with valueOf.
     */
    @Override
    public String toString() {
      return trackAdj;
    }

    String[] getCurveNames() {
      return curveNames;
    }
  }
  /**
   * Grouping currently chosen. It is written by constant name at position 8 of the properties
   * string.
   */
  Group group = Group.SPEC;

  /**
   * Enum of sub-grouping options.
   */
  public enum SubGroup {
    /**
     * NONE has one placeholder name, and SUBTYPE has null names, so a caller of getGroupNames must
     * handle null for SUBTYPE.
     */
    NONE("none", new String[]{"No subgroups"}),
    SITU("situation", new String[]{"In-Situ", "Transported", "Reworked", "Caved", "Contamination"}),
    CONF("confidence", new String[]{"Confident", "Questionable"}),
    /**
     * When CMF is chosen, verify turns split factors off. If it is correcting, verify also
     * replaces RICHNESS or SHANNON calculations with ABS.
     */
    CMF("size fraction", new String[]{"Coarse", "Medium", "Fine"}),
    SUBTYPE("sub-type", null);

    /**
     * Subgroup names.
     */
    final String[] groupNames;

    /**
     * Descriptive title of the sub-grouping.
     */
    final String descr;

    SubGroup(String descr, String[] groupNames) {
      this.descr = descr;
      this.groupNames = groupNames;
    }

    String[] getGroupNames() {
      return groupNames;
    }

    @Override
    public String toString() {
      return descr;
    }

  }
  /**
   * Sub-grouping starts as NONE. verify and setProperty put it back to NONE for semi-quantitative
   * or presence/absence abundance and for diversity calculations, and setProperty also does so for
   * RICHNESS.
   */
  SubGroup subgroup = SubGroup.NONE;

  /**
   * Display style options for grouped data.
   */
  public enum Track {
    SINGLE("individual columns"),
    MULTI("stacked curves");
    final String name;

    Track(String name) {
      this.name = name;
    }

    @Override
    public String toString() {
      return name;
    }
  }
  /**
   * Track style starts as SINGLE. verify drops MULTI back to SINGLE when justification is CENTRE,
   * the plot style is NUMBERS or the calculation is SHANNON.
   */
  Track track_style = Track.SINGLE;

  /**
   * Calculation options for grouped data.
   */
  public enum Calc {

    /**
     * isRelative is true only for RELATIVE and RELATIVE_OUTER, and isDiversity only for SHANNON,
     * FISHER and COSINETHETA. RICHNESS is neither, yet setProperty clears sub-groups for it just
     * as it does for the diversity styles.
     */
    ABS("absolute", false, false),
    RELATIVE("relative (inner)", true, false),
    RICHNESS("species richness", false, false),
    SHANNON("Shannon diversity", false, true),
    FISHER("Fisher's alpha diversity", false, true),
    RELATIVE_OUTER("relative (outer)", true, false),
    COSINETHETA("cosine theta similarity", false, true);

    final String name;

    /**
     * True if normalised to 100
     */
    final boolean isRelative;

    /**
     * True if numbers are diversity type
     */
    final boolean isDiversity;

    Calc(String name, boolean isRelative, boolean isDiversity) {
      this.name = name;
      this.isRelative = isRelative;
      this.isDiversity = isDiversity;
    }

    @Override
    public String toString() {
      return name;
    }
  }
  /**
   * The calculation style also picks the unit suffix of the scale-limit row name, and a relative
   * style caps the cutoff at 100 in setProperty.
   */
  Calc calc_style = Calc.ABS;

  /**
   * Starts as SORTDOWNHOLE. setProperty falls back from SORTAGE to SORTDOWNHOLE when grouping
   * leaves SPEC or a relative calculation is chosen.
   */
  Sort sortType = Sort.SORTDOWNHOLE;

  /**
   * Options for sorting taxa.
   */
  public enum Sort {
    /**
     * The two alphabetical sorts share integer equivalent 3, and event age and custom order both
     * map to -1. No constant maps to 2.
     */
    SORTDOWNHOLE("first downhole occurrence", 0),
    SORTUPHOLE("first uphole occurrence", 1),
    SORTALPHA("alphabetical", 3),
    SORTALPHASPEC("alphabetical (species)", 3),
    SORTAGE("event age", -1),
    SORTCUSTOM("custom order", -1);

    private final String name;
    private final int integerEquivalent;

    Sort(String name, int integerEquivalent) {
      this.name = name;
      this.integerEquivalent = integerEquivalent;
    }

    @Override
    public String toString() {
      return name;
    }

    public int getIntegerEquivalent() {
      return integerEquivalent;
    }
  }

  /**
   * The plotting style.
   */
  public enum Plot {
    HIST("histogram"),
    SAWTOOTH("sawtooth"),
    NUMBERS("numbers/labels only"),
    CURVE("curve"),
    STICKNDOT("sawtooth, stick and dot");

    final String name;

    Plot(String name) {
      this.name = name;
    }

    @Override
    public String toString() {
      return name;
    }
  }
  /**
   * Plot style starts as HIST. Presence/absence abundance forces HIST in verify, and getPrefs
   * saves CURVE under the sawtooth display text.
   */
  Plot plot_style = Plot.HIST;

  /**
   * Horizontal justification of the plot.
   */
  public enum Justify {
    LEFT("left"),
    RIGHT("right"),
    CENTRE("centre");

    final String name;

    Justify(String name) {
      this.name = name;
    }

    @Override
    public String toString() {
      return name;
    }
  }
  /**
   * CENTRE is set only by the semi-quantitative and presence/absence paths in setProperty and
   * verify; several other edits move it back to LEFT.
   */
  Justify justify = Justify.LEFT;

  /**
   * If true show stratigraphic ranges.
   */
  boolean stratRange = false;

  /**
   * True if sawtooth plots are enhanced.
   */
  boolean sawtoothEnhanced = false;

  /**
   * Sawtooth enhancement, stored in tenths (2 to 10).
   */
  int sawtoothEnhancement = 5;

  /**
   * Default histogram height.
   */
  public static final float HIST_HEIGHT = 2.5f;

  /**
   * Largest histogram height.
   */
  static final float HIST_HEIGHT_MAX = 8f;

  /**
   * Smallest histogram height.
   */
  static final float HIST_HEIGHT_MIN = 0.25f;

  /**
   * Histogram height.
   */
  float hist_height = HIST_HEIGHT;

  /**
   * True if histogram heights will be estimated based on sample top-base depth.
   */
  boolean histHeightSampleRange = false;

  /**
   * Show only taxa that are linked to events. False means show all.
   */
  boolean onlyIncludeTaxaLinkedToEvents = false;

  /**
   * True if marker occurrences are highlighted.
   */
  boolean highlightMarkers = false;

  /**
   * Abundance style.
   */
  public enum Abundance {
    /**
     * setSemiQuant is true for SEMIQ and PA, and either one triggers the resets in setProperty and
     * the sub-grouping and plot checks in verify.
     */
    Q("quantitative", false),
    SEMIQ("semi-quantitative", true),
    MIX("quant/semi-quant", false),
    PA("presence/absence", true);

    /* Display string */
    private final String description;

    /* True if this style is plotted as semi-quantitative */
    private final boolean setSemiQuant;

    Abundance(String description, boolean setSemiQuant) {
      this.description = description;
      this.setSemiQuant = setSemiQuant;
    }

    @Override
    public String toString() {
      return description;
    }

    /**
     * Despite its name this is a getter: it returns the stored flag and changes nothing.
     */
    public boolean setSemiQuant() {
      return setSemiQuant;
    }
  };
  /**
   * Abundance style starts as MIX, which is also what verify falls back to when it corrects an
   * unusable SEMIQ setting.
   */
  Abundance abn_style = Abundance.MIX;

  public enum OccFilter {

    /**
     * Each constant stands for a non-null value of one of the include fields, with INCLUDE for
     * true and EXCLUDE for false. A null field has no OccFilter and means that kind of occurrence
     * is not filtered.
     */
    EXCLUDE("Exclude", false),
    INCLUDE("Include only", true);

    /**
     * Display name for the filter.
     */
    private final String name;

    /**
     * True to include only these occurrences, false to exclude them.
     */
    private final boolean isQualified;

    OccFilter(String name, boolean isQualified) {
      this.name = name;
      this.isQualified = isQualified;
    }

    @Override
    public String toString() {
      return name;
    }

    public boolean isQualified() {
      return isQualified;
    }
  }

  /**
   * True if the images column is displayed.
   */
  boolean showImages = true;

  /**
   * True if only images for markers rather than all are displayed.
   */
  boolean filterMkrImages = true;

  /**
   * Default image width in mm.
   */
  float imageWidth = 35f;

  /**
   * Padding around images.
   */
  float imagePadding = 6f;

  /**
   * Scale limit.
   */
  float cutoff = 100f;

  /**
   * Default column width (mm).
   */
  float maxWidth = 40f;

  /**
   * Horizontal scale, maxWidth / cutoff.
   */
  float horzScale = maxWidth / cutoff;

  /**
   * Minimum column width (mm).
   */
  float minWidth = 4f;

  /**
   * Max. sawtooth vertical span. Min is 20, max is 200.
   */
  float sawtoothCutoff = 20f;

  /**
   * Show occurrence flags under plot if true
   */
  boolean showFlags = true;

  /**
   * Show occurrence comments
   */
  boolean showOccComments = false;

  /**
   * Max number of characters to show occurrence comments for.
   */
  int occCommentsMaxLength = 10;

  /* Include labels */
  boolean showAbundance = true;

  /**
   * Default colour for data.
   */
  Color colour = Color.RED;

  /**
   * True if colours are inherited.
   */
  boolean inheritFilterColour = true;

  /**
   * Apply analyst suite colours.
   */
  boolean colourSuites = false;

  /**
   * Colour labels and flags to be same as column data.
   */
  boolean colourLabels = false;

  /**
   * True if a grid is drawn.
   */
  boolean grid = true;

  /**
   * Hide columns with no data.
   */
  boolean clearEmptyTracks = true;

  /* Column header shows category */
  boolean hdr_cat = true;

  /**
   * Header uses alpha codes for taxa names rather than full names.
   */
  boolean hdr_alphacodes = false;

  /**
   * Column header shows authors.
   */
  boolean hdr_author = false;

  /**
   * Render species names italic. True by default.
   */
  boolean hdr_italics = true;

  /**
   * Composite standard used for ages in column headers, or null.
   */
  CompositeStandard cmpStd;

  /**
   * Scheme used for units in column headers, or null.
   */
  IGDScheme hdrScheme;

  /**
   * Scheme abbreviations not full names in stratigraphic header column
   */
  boolean schAbrs = true;

  /**
   * Group to highlight.
   */
  TxGroup highlightGroup;

  /**
   * Draw group high-lighted occurrences in this colour.
   */
  Color highlightColour = Color.RED;

  /**
   * Show explanatory text.
   */
  boolean hdr_key = true;

  /**
   * Allow plotting of events.
   */
  boolean drawEvents = false;

  /* tabs in dialogs */
  static final int TAB_DATA = 0,
          TAB_ABN = 1,
          TAB_GROUP = 2,
          TAB_STYLE = 3,
          TAB_OPTIONS = 4,
          TAB_HDR = 5;

  /**
   * Creates properties from a string made by getPropertiesString.
   *
   * @param props the properties string, or null for defaults
   * @param std composite standard used if the string enables it
   */
  PanelTaxonProperties(String props, CompositeStandard std) {
    // A null string leaves every field at its default. Otherwise the string is split on '|', which
    // is escaped because split takes a regular expression, and each position is handed to the
    // field it belongs to. Positions missing from the end keep their defaults. A bad number throws
    // NumberFormatException and an unknown enum name throws IllegalArgumentException, so the
    // constructor then fails.
    if (props != null) {
      String[] splits = props.split("\\|");
      for (int i = 0; i < splits.length; i++) {
        switch (i) {
          case 0: {
            // Three-state decoding: 1 gives null (no filter), 2 gives true (include only) and any
            // other number gives false (exclude). For example, "0" sets includeRw to false.
            int rwInt = Integer.parseInt(splits[i]);
            includeRw = rwInt == 1 ? null : Boolean.valueOf(rwInt == 2);
          }
          break;
          case 1: {
            int cvInt = Integer.parseInt(splits[i]);
            includeCv = cvInt == 1 ? null : Boolean.valueOf(cvInt == 2);
          }
          break;
          case 2: {
            int qInt = Integer.parseInt(splits[i]);
            includeQ = qInt == 1 ? null : Boolean.valueOf(qInt == 2);
          }
          break;
          case 4:
            // valueOf needs the exact constant name that getPropertiesString writes, such as
            // "MIX", not the display text "quant/semi-quant".
            abn_style = Abundance.valueOf(splits[i]);
            break;
          case 5:
            useSplits = Integer.parseInt(splits[i]) == 1;
            break;
          case 6:
            normaliseWeight = Integer.parseInt(splits[i]) == 1;
            break;
          case 7:
            normalWeight = Float.parseFloat(splits[i]);
            break;
          case 8:
            group = Group.valueOf(splits[i]);
            break;
          case 9:
            subgroup = SubGroup.valueOf(splits[i]);
            break;
          case 10:
            track_style = Track.valueOf(splits[i]);
            break;
          case 11:
            calc_style = Calc.valueOf(splits[i]);
            break;
          case 12:
            plot_style = Plot.valueOf(splits[i]);
            break;
          case 13:
            sawtoothEnhanced = Integer.parseInt(splits[i]) == 1;
            break;
          case 14:
            // Read exactly as stored, in tenths, so "5" is shown in the table as 0.5.
            sawtoothEnhancement = Integer.parseInt(splits[i]);
            break;
          case 15:
            stratRange = Integer.parseInt(splits[i]) == 1;
            break;
          case 16:
            justify = Justify.valueOf(splits[i]);
            break;
          case 17:
            // cutoff and maxWidth only feed horzScale through setScale after the loop, so the
            // order in which they are parsed does not matter.
            cutoff = Float.parseFloat(splits[i]);
            break;
          case 18:
            maxWidth = Float.parseFloat(splits[i]);
            break;
          case 19:
            minWidth = Float.parseFloat(splits[i]);
            break;
          case 20:
            sortType = Sort.valueOf(splits[i]);
            break;
          case 21:
            // The colour text is in the form written by ColourUtils.DBColourString and is parsed
            // back by ColourUtils.getColour.
            colour = ColourUtils.getColour(splits[i]);
            break;
          case 22:
            inheritFilterColour = Integer.parseInt(splits[i]) == 1;
            break;
          case 23:
            colourSuites = Integer.parseInt(splits[i]) == 1;
            break;
          case 24:
            colourLabels = Integer.parseInt(splits[i]) == 1;
            break;
          case 25:
            showFlags = Integer.parseInt(splits[i]) == 1;
            break;
          case 26:
            showAbundance = Integer.parseInt(splits[i]) == 1;
            break;
          case 27:
            clearEmptyTracks = Integer.parseInt(splits[i]) == 1;
            break;
          case 28:
            grid = Integer.parseInt(splits[i]) == 1;
            break;
          case 29:
            showImages = Integer.parseInt(splits[i]) == 1;
            break;
          case 30:
            filterMkrImages = Integer.parseInt(splits[i]) == 1;
            break;
          case 31:
            imageWidth = Float.parseFloat(splits[i]);
            break;
          case 32:
            hdr_cat = Integer.parseInt(splits[i]) == 1;
            break;
          case 33:
            hdr_author = Integer.parseInt(splits[i]) == 1;
            break;
          case 34:
            highlightColour = ColourUtils.getColour(splits[i]);
            break;
          case 35:
            schAbrs = Integer.parseInt(splits[i]) == 1;
            break;
          case 36:
            drawEvents = Integer.parseInt(splits[i]) == 1;
            break;
          case 37:
            // This position holds only a flag. The standard itself comes from the std argument, so
            // 1 restores std and any other value leaves cmpStd null.
            cmpStd = Integer.parseInt(splits[i]) == 1 ? std : null;
            break;
          case 38:
            thresholdCount = Integer.parseInt(splits[i]);
            break;
          case 39:
            hdr_key = Integer.parseInt(splits[i]) == 1;
            break;
          case 40:
            hist_height = Float.parseFloat(splits[i]);
            break;
          case 41:
            sawtoothCutoff = Float.parseFloat(splits[i]);
            break;
          case 42:
            hdr_italics = Integer.parseInt(splits[i]) == 1;
            break;
          case 43:
            histHeightSampleRange = Integer.parseInt(splits[i]) == 1;
            break;
          case 44:
            hdr_alphacodes = Integer.parseInt(splits[i]) == 1;
            break;
          case 45:
            onlyIncludeTaxaLinkedToEvents = Integer.parseInt(splits[i]) == 1;
            break;
          case 46:
            showOccComments = Integer.parseInt(splits[i]) == 1;
            break;
          case 47:
            occCommentsMaxLength = Integer.parseInt(splits[i]);
            break;
          case 48:
            highlightMarkers = Integer.parseInt(splits[i]) == 1;
            break;
          // Transported and contamination filters use the same 1 / 2 / other three-state encoding
          // as positions 0 to 2.
          case 49: {
            int trInt = Integer.parseInt(splits[i]);
            includeTr = trInt == 1 ? null : Boolean.valueOf(trInt == 2);
          }
          break;
          case 50: {
            int cnInt = Integer.parseInt(splits[i]);
            includeCn = cnInt == 1 ? null : Boolean.valueOf(cnInt == 2);
          }
          break;
          // Position 3, which getPropertiesString always writes empty, and any position past 50
          // are ignored.
          default:
            break;
        }
      }
    }
    // Field initialisers computed horzScale from the default maxWidth and cutoff before this body
    // ran, so it has to be refreshed from the parsed values. For example, maxWidth 60 and cutoff
    // 50 give 1.2.
    setScale();
  }

  /**
   * Copy constructor.
   *
   * @param rhs
   */
  private PanelTaxonProperties(PanelTaxonProperties rhs) {
    // super(rhs) handles the base-class state, and each field of this class is then assigned.
    // Referenced objects such as the colours, cmpStd, hdrScheme and highlightGroup end up shared
    // by both instances.
    super(rhs);
    sortType = rhs.sortType;
    group = rhs.group;
    track_style = rhs.track_style;
    calc_style = rhs.calc_style;
    plot_style = rhs.plot_style;
    justify = rhs.justify;
    cutoff = rhs.cutoff;
    maxWidth = rhs.maxWidth;
    minWidth = rhs.minWidth;
    colour = rhs.colour;
    colourLabels = rhs.colourLabels;
    colourSuites = rhs.colourSuites;
    inheritFilterColour = rhs.inheritFilterColour;
    abn_style = rhs.abn_style;
    showFlags = rhs.showFlags;
    showOccComments = rhs.showOccComments;
    occCommentsMaxLength = rhs.occCommentsMaxLength;
    subgroup = rhs.subgroup;
    hdr_cat = rhs.hdr_cat;
    hdr_alphacodes = rhs.hdr_alphacodes;
    hdr_author = rhs.hdr_author;
    hdr_italics = rhs.hdr_italics;
    hdr_key = rhs.hdr_key;
    hdrScheme = rhs.hdrScheme;
    cmpStd = rhs.cmpStd;
    schAbrs = rhs.schAbrs;
    grid = rhs.grid;
    showImages = rhs.showImages;
    filterMkrImages = rhs.filterMkrImages;
    imageWidth = rhs.imageWidth;
    clearEmptyTracks = rhs.clearEmptyTracks;
    highlightColour = rhs.highlightColour;
    highlightGroup = rhs.highlightGroup;
    showAbundance = rhs.showAbundance;
    stratRange = rhs.stratRange;
    hist_height = rhs.hist_height;
    histHeightSampleRange = rhs.histHeightSampleRange;
    sawtoothEnhanced = rhs.sawtoothEnhanced;
    sawtoothEnhancement = rhs.sawtoothEnhancement;
    drawEvents = rhs.drawEvents;
    sawtoothCutoff = rhs.sawtoothCutoff;
    onlyIncludeTaxaLinkedToEvents = rhs.onlyIncludeTaxaLinkedToEvents;
    highlightMarkers = rhs.highlightMarkers;
    // horzScale is recomputed from the copied widths rather than assigned.
    setScale();
  }

  /* Updates the horizontal scale from maxWidth and cutoff. */
  final void setScale() {
    // Scale in millimetres per unit of data. For example, maxWidth 40 mm over cutoff 100 gives
    // 0.4. It runs after both constructors and after every setProperty change to cutoff or
    // maxWidth, and any new code that changes either of those must call it too.
    horzScale = maxWidth / cutoff;
  }

  /**
   * Returns the preferences as a '|' separated string.
   */
  @Override
  public String getPrefs() {
    // Fills a fixed set of 20 slots in its own order, unrelated to the positions used by
    // getPropertiesString. Abundance and plot style are written as display text from toString,
    // while justification is written with name().
    String[] props = new String[20];
    // The colour is written as decimal red,green,blue components, and the alpha value is not
    // written.
    props[0] = colour.getRed() + "," + colour.getGreen() + "," + colour.getBlue();
    props[1] = "" + abn_style.toString();
    // CURVE is written as the sawtooth display text, so a stored preference never holds the curve
    // style.
    props[2] = "" + (plot_style == Plot.CURVE ? Plot.SAWTOOTH.toString() : plot_style.toString());
    props[3] = "" + (hdr_cat ? 1 : 0);
    props[4] = "" + (hdr_author ? 1 : 0);
    props[5] = "" + (grid ? 1 : 0);
    props[6] = "" + (showImages ? 1 : 0);
    props[7] = "" + (filterMkrImages ? 1 : 0);
    props[8] = "" + imageWidth;
    props[9] = "" + (clearEmptyTracks ? 1 : 0);
    props[10] = highlightColour.getRed() + "," + highlightColour.getGreen() + "," + highlightColour.getBlue();
    props[11] = "" + (colourSuites ? 1 : 0);
    props[12] = "" + (colourLabels ? 1 : 0);
    props[13] = "" + (showAbundance ? 1 : 0);
    props[14] = "" + (stratRange ? 1 : 0);
    // CENTRE is written as LEFT, so a stored preference never holds centred justification.
    props[15] = "" + (justify == Justify.CENTRE ? Justify.LEFT.name() : justify.name());
    // The slot is left empty, and join still writes its separator, so every later slot keeps its
    // position.
    props[16] = "";//cutoff not saved
    props[17] = "" + (inheritFilterColour ? 1 : 0);
    props[18] = "" + (hdr_italics ? 1 : 0);
    props[19] = "" + (hdr_alphacodes ? 1 : 0);
    // StringUtils.join places '|' only between slots, so this string has no trailing separator,
    // unlike getPropertiesString.
    return StringUtils.join(props, "|");
  }

  /**
   * Checks that the property combination is valid, correcting it if
   * doCorrections is set.
   *
   * @param well
   * @param doCorrections true to correct invalid settings instead of throwing
   * @param outerPanel
   * @throws InvalidTaxonFieldException if the properties are not valid and
   * doCorrections is false
   * @throws java.sql.SQLException
   * @throws util.SBException
   */
  final void verify(Well well, boolean doCorrections, PanelTaxonGroup outerPanel) throws
          InvalidTaxonFieldException, SQLException, SBException {
    // The checks run in order, and each one sees the corrections made before it. For example, a
    // SHANNON calculation with sub-group CMF has its sub-group cleared by the diversity rule
    // before the size-fraction rule runs, so that rule then does nothing.
    if (abn_style == Abundance.SEMIQ) {
      LinkedList<AnalystHeader> notSet = new LinkedList<>();
      Set<Integer> schemeIDs = new HashSet<>();
      for (AnalystHeader header : (List<AnalystHeader>) (List) well.getAnalystHeaders()) {
      }
      // If any suite is in notSet, verify either throws with code 1 and lists each suite, or falls
      // back to MIX abundance when correcting.
      if (notSet.size() > 0) {
        if (!doCorrections) {
          String msg = "All analysis suites must have an abundance scheme set to plot semi-quant data.\n";
          msg += "Abundance scheme not set for suite" + (notSet.size() > 1 ? "s:\n" : ":\n");
          for (AnalystHeader ah : notSet) {
            msg += ah.toString() + "\n";
          }
          msg += "\nSet abundance schemes or use quantitative abundance.\n";
          throw new InvalidTaxonFieldException(msg, 1);
        }
        abn_style = Abundance.MIX;
      }

      // A non-species grouping with more than one abundance scheme id either throws with code 2 or
      // is reverted to SPEC.
      if (group != Group.SPEC && schemeIDs.size() > 1) {
        if (!doCorrections) {
          throw new InvalidTaxonFieldException("All analysis suites must use the same abundance scheme\n"
                  + "when grouping is not by species.", 2);
        }

        group = Group.SPEC;
      }
    }
    // This block covers SEMIQ and PA, the two styles whose setSemiQuant flag is true.
    if (abn_style.setSemiQuant) {

      if (subgroup != SubGroup.NONE) {
        if (!doCorrections) {
          throw new InvalidTaxonFieldException("Sub-grouping is not supported for "
                  + abn_style.toString() + " diagrams.", 2);
        }
        subgroup = SubGroup.NONE;
      }

      // A NUMBERS plot is changed to HIST only when correcting. Without corrections there is no
      // exception here and NUMBERS is kept.
      if (plot_style == Plot.NUMBERS) {
        if (doCorrections) {
          plot_style = Plot.HIST;
        }
      }
    }
    // Presence/absence overrides these four settings in both modes and never throws.
    if (abn_style == Abundance.PA) {
      plot_style = Plot.HIST;
      calc_style = Calc.ABS;
      track_style = Track.SINGLE;
      justify = Justify.CENTRE;
    }
    // MULTI is dropped to SINGLE in both modes, without an exception.
    if ((justify == Justify.CENTRE || plot_style == Plot.NUMBERS || calc_style == Calc.SHANNON)
            && track_style == Track.MULTI) {
      track_style = Track.SINGLE;
    }

    // A numbers-only plot has nothing to draw without labels, so labels are always switched on.
    if (plot_style == Plot.NUMBERS) {

      showAbundance = true;
    }
    // For SHANNON, FISHER and COSINETHETA, sub-groups are refused with code 3. Species grouping is
    // refused with code 2, or its calculation is reset to ABS when correcting.
    if (calc_style.isDiversity) {
      if (subgroup != SubGroup.NONE) {
        if (!doCorrections) {
          throw new InvalidTaxonFieldException("You cannot use sub-groups in diversity calculation", 3);
        }
        subgroup = SubGroup.NONE;
      }
      if (group == Group.SPEC) {
        if (!doCorrections) {
          throw new InvalidTaxonFieldException("You cannot calculate diversity for species", 2);
        }
        calc_style = Calc.ABS;
      }
    }
    if (subgroup == SubGroup.CMF) {
      if (calc_style == Calc.RICHNESS || calc_style == Calc.SHANNON) {
        if (!doCorrections) {
          throw new InvalidTaxonFieldException("You cannot sub-group by size fraction and use species richness or diversity calculations.\n"
                  + "Choose absolute or relative abundance calculation.", 3);
        }
        calc_style = Calc.ABS;
      }

      // Split factors are turned off whenever the sub-grouping is by size fraction, in both modes.
      useSplits = false;
    }
    // Suite colours are turned off for all three line-type plot styles.
    if (plot_style == Plot.CURVE
            || plot_style == Plot.SAWTOOTH || plot_style == Plot.STICKNDOT) {
      colourSuites = false;
    }
    // Only SAWTOOTH and STICKNDOT keep the enhancement flag; the empty branch leaves it untouched
    // for them, and every other style clears it.
    if (plot_style == Plot.SAWTOOTH
            || plot_style == Plot.STICKNDOT) {
    } else {
      sawtoothEnhanced = false;
    }
  }

  @Override
  public String toString() {
    return "Panel Taxon Properties";
  }

  @Override
  public String getPropertiesString() {
    // Writes 51 positional fields that match the String constructor's cases 0 to 50. A '|' follows
    // every field, including the last; String.split drops trailing empty strings, so the final
    // separator adds no extra element when the string is read back.
    String[] data = new String[51];
    // Three-state encoding: null becomes 1, true becomes 2 and false becomes 0. For example,
    // includeRw set to false is written as "0".
    data[0] = "" + (includeRw == null ? 1 : (includeRw ? 2 : 0));
    data[1] = "" + (includeCv == null ? 1 : (includeCv ? 2 : 0));
    data[2] = "" + (includeQ == null ? 1 : (includeQ ? 2 : 0));
    // Position 3 is always empty, and the constructor has no case for it.
    data[3] = "";
    // name() is used rather than toString so that valueOf in the constructor can read the value
    // back.
    data[4] = "" + abn_style.name();
    data[5] = "" + (useSplits ? 1 : 0);
    data[6] = "" + (normaliseWeight ? 1 : 0);
    data[7] = "" + normalWeight;
    data[8] = group.name();
    data[9] = "" + subgroup.name();
    data[10] = "" + track_style.name();
    data[11] = "" + calc_style.name();
    data[12] = "" + plot_style.name();
    data[13] = "" + (sawtoothEnhanced ? 1 : 0);
    data[14] = "" + sawtoothEnhancement;
    data[15] = "" + (stratRange ? 1 : 0);
    data[16] = "" + justify.name();
    data[17] = "" + cutoff;
    data[18] = "" + maxWidth;
    data[19] = "" + minWidth;
    data[20] = "" + sortType.name();
    // Colours go through DBColourString, and the constructor reads them back with
    // ColourUtils.getColour.
    data[21] = ColourUtils.DBColourString(colour, false, false);
    data[22] = "" + (inheritFilterColour ? 1 : 0);
    data[23] = "" + (colourSuites ? 1 : 0);
    data[24] = "" + (colourLabels ? 1 : 0);
    data[25] = "" + (showFlags ? 1 : 0);
    data[26] = "" + (showAbundance ? 1 : 0);
    data[27] = "" + (clearEmptyTracks ? 1 : 0);
    data[28] = "" + (grid ? 1 : 0);
    data[29] = "" + (showImages ? 1 : 0);
    data[30] = "" + (filterMkrImages ? 1 : 0);
    data[31] = "" + imageWidth;
    data[32] = "" + (hdr_cat ? 1 : 0);
    data[33] = "" + (hdr_author ? 1 : 0);
    data[34] = "" + ColourUtils.DBColourString(highlightColour, false, false);
    data[35] = "" + (schAbrs ? 1 : 0);
    data[36] = "" + (drawEvents ? 1 : 0);
    // Only whether a composite standard is set is written; the constructor restores the standard
    // passed to it. hdrScheme, highlightGroup, exclGroup and subTypes have no position in this
    // string.
    data[37] = "" + (cmpStd != null ? 1 : 0);
    data[38] = "" + thresholdCount;
    data[39] = "" + (hdr_key ? 1 : 0);
    data[40] = "" + hist_height;
    data[41] = "" + sawtoothCutoff;
    data[42] = "" + (hdr_italics ? 1 : 0);
    data[43] = "" + (histHeightSampleRange ? 1 : 0);
    data[44] = "" + (hdr_alphacodes ? 1 : 0);
    data[45] = "" + (onlyIncludeTaxaLinkedToEvents ? 1 : 0);
    data[46] = "" + (showOccComments ? 1 : 0);
    data[47] = "" + occCommentsMaxLength;
    data[48] = "" + (highlightMarkers ? 1 : 0);
    data[49] = "" + (includeTr == null ? 1 : (includeTr ? 2 : 0));
    data[50] = "" + (includeCn == null ? 1 : (includeCn ? 2 : 0));
    String props = "";
    for (String string : data) {
      props += string + "|";
    }
    return props;
  }

  @Override
  public int getnProps() {
    // Returns 54, one row per propNames entry, and the row indexes equal the PROP_ constants.
    return propNames.length;
  }

  @Override
  public String getPropertyName(int nProp) {
    // Only the scale-limit row changes its name. It reads "Scale limit (%)" under RELATIVE or
    // RELATIVE_OUTER and "Scale limit (counts)" under any other calculation.
    switch (nProp) {
      case PROP_CUTOFF:
        switch (calc_style) {
          case RELATIVE:
          case RELATIVE_OUTER:
            return propNames[nProp] + " (%)";
          default:
            return propNames[nProp] + " (counts)";
        }

      default:
        return propNames[nProp];
    }
  }

  @Override
  public int[] getTitleRows() {
    // Returns the shared static array itself, so writing into it changes it for every instance.
    return titleRows;
  }

  /**
   * Get the title name, or null if there is no such title.
   */
  @Override
  public String getTitleName(int titleNo) {
    // Valid title numbers run from 0 to 8. Any other number, such as 9 or -1, gives null.
    if (titleNo >= 0 && titleNo <= (titleNames.length - 1)) {
      return titleNames[titleNo];
    }
    return null;
  }

  /**
   * Returns the value of a property.
   *
   * Switch must manually match propNames.
   */
  @Override
  public Object getProperty(int nProp) {
    // Values come back boxed. The include fields are turned into OccFilter, with null staying
    // null, and an index without a case falls through to the null return after the switch.
    switch (nProp) {
      case PROP_CN:
        return includeCn == null ? null : (includeCn ? OccFilter.INCLUDE : OccFilter.EXCLUDE);
      case PROP_RW:
        return includeRw == null ? null : (includeRw ? OccFilter.INCLUDE : OccFilter.EXCLUDE);
      case PROP_TR:
        return includeTr == null ? null : (includeTr ? OccFilter.INCLUDE : OccFilter.EXCLUDE);
      case PROP_Q:
        return includeQ == null ? null : (includeQ ? OccFilter.INCLUDE : OccFilter.EXCLUDE);
      case PROP_CV:
        return includeCv == null ? null : (includeCv ? OccFilter.INCLUDE : OccFilter.EXCLUDE);
      case PROP_EXCL_GRP:
        return exclGroup;
      case PROP_SUBTYPES:
        return subTypes;
      case PROP_MIN_COUNT:
        return thresholdCount;
      case PROP_SPLITS:
        return useSplits;
      case PROP_NORMAL:
        return normaliseWeight;
      case PROP_NORMAL_WEIGHT:
        return normalWeight;
      case PROP_GROUP:
        return group;
      case PROP_SUBGROUP:
        return subgroup;
      case PROP_CURVESTYLE:
        return plot_style;
      case PROP_TRACKSTYLE:
        return track_style;
      case PROP_CALCSTYLE:
        return calc_style;
      case PROP_HIST_HEIGHT:
        return hist_height;
      case PROP_HIST_SAMPLE_RANGE:
        return histHeightSampleRange;
      case PROP_SAW_ENHANCED:
        return sawtoothEnhanced;
      // Converts tenths back to a fraction, so a stored 5 returns 0.5f.
      case PROP_SAW_ENHANCEMENT: /* stored in tenths */
        return ((float) sawtoothEnhancement / 10f);
      case PROP_SAWTOOTH_CUTOFF:
        return sawtoothCutoff;
      case PROP_STRATRANGE:
        return stratRange;
      case PROP_ABN:
        return abn_style;
      case PROP_JUSTIFY:
        return justify;
      case PROP_CUTOFF:
        return cutoff;
      case PROP_MAX_WIDTH:
        return maxWidth;
      case PROP_MIN_WIDTH:
        return minWidth;
      case PROP_SORT:
        return sortType;
      case PROP_EMPTYTRACKS:
        return clearEmptyTracks;
      case PROP_COLOUR_SUITES:
        return colourSuites;
      case PROP_LABELS:
        return showAbundance;
      case PROP_FLAGS:
        return showFlags;
      case PROP_OCC_COMMENTS:
        return showOccComments;
      case PROP_OCC_COMMENTS_MAX:
        return occCommentsMaxLength;
      case PROP_COLOUR:
        return colour;
      case PROP_COLOUR_INHERIT:
        return inheritFilterColour;
      case PROP_COLOUR_LABELS:
        return colourLabels;
      case PROP_GRID:
        return grid;
      case PROP_HIGHLIGHT_MARKERS:
        return highlightMarkers;
      case PROP_IMAGES:
        return showImages;
      case PROP_IMAGE_MKRS:
        return filterMkrImages;
      case PROP_IMAGE_WIDTH:
        // The width is truncated to int to match the Integer class reported by getPropertyClass.
        // For example, 35.7 is returned as 35.
        return (int) imageWidth;
      case PROP_HDR_CAT:
        return hdr_cat;
      case PROP_HDR_ALPHACODE:
        return hdr_alphacodes;
      case PROP_HDR_AUTHOR:
        return hdr_author;
      case PROP_HDR_ITALICS:
        return hdr_italics;
      case PROP_HDR_GROUP:
        return highlightGroup;
      case PROP_HDR_GROUPCOLOUR:
        return highlightColour;
      case PROP_HDR_STD:
        return cmpStd;
      case PROP_HDR_SCHEME:
        return hdrScheme;
      case PROP_HDR_SCHABRS:
        return schAbrs;
      case PROP_HDR_KEY:
        return hdr_key;
      case PROP_EVENTS:
        return drawEvents;
      case PROP_ONLY_SHOW_EVENT_LINKED_TAXA:
        return onlyIncludeTaxaLinkedToEvents;
    }
    return null;
  }

  /**
   * Hide rows where data is not relevant.
   */
  @Override
  public boolean showRow(int row) {
    // Hides rows whose value has no effect. The normal weight row shows only when normalisation is
    // on, header detail rows only under SPEC grouping, and the scheme abbreviations row only when
    // a scheme is set. Histogram rows show only for HIST, and sawtooth rows only for SAWTOOTH or
    // STICKNDOT.
    switch (row) {
      case PROP_NORMAL_WEIGHT:
        return normaliseWeight;
      case PROP_MAX_WIDTH:
      case PROP_MIN_WIDTH:
        return true;
      case PROP_HDR_CAT:
      case PROP_HDR_ALPHACODE:
      case PROP_HDR_AUTHOR:
      case PROP_HDR_GROUP:
        return (group == Group.SPEC);

      case PROP_HDR_GROUPCOLOUR:
        // The highlight colour row needs both a chosen highlight group and species grouping.
        return highlightGroup != null && (group == Group.SPEC);
      case PROP_HDR_SCHABRS:
        return hdrScheme == null ? false : true;
      case PROP_HIST_HEIGHT:
      case PROP_HIST_SAMPLE_RANGE:
        return (plot_style == Plot.HIST);
      case PROP_SAW_ENHANCED:
      case PROP_SAWTOOTH_CUTOFF:
        return ((plot_style == Plot.SAWTOOTH) || (plot_style == Plot.STICKNDOT));
      case PROP_SAW_ENHANCEMENT:
        // The enhancement amount also needs the enhancement flag to be on.
        return ((plot_style == Plot.SAWTOOTH) || (plot_style == Plot.STICKNDOT)) && sawtoothEnhanced;
      case PROP_COLOUR_LABELS:
        return (showAbundance || showFlags);
      case PROP_FLAGS:
        return true;
      case PROP_OCC_COMMENTS:
        return group == Group.SPEC;
      case PROP_OCC_COMMENTS_MAX:
        return (group == Group.SPEC && showOccComments);
      case PROP_IMAGE_MKRS:
      case PROP_IMAGE_WIDTH:
        return showImages;
      case PROP_HIGHLIGHT_MARKERS:
        // Marker highlighting is offered only for species shown in individual columns.
        return group == Group.SPEC && track_style == Track.SINGLE;
      default:
        return true;
    }
  }

  /**
   * True if changing the property can change which rows are shown.
   *
   * @param nProp
   * @return true if other rows' visibility depends on this property
   */
  @Override
  public boolean hasShowRowDependencies(int nProp) {
    // Returns true for the listed properties, so that row visibility from showRow can be checked
    // again after one of them changes. Any other index returns false.
    switch (nProp) {
      case PROP_NORMAL:
      case PROP_GROUP:
      case PROP_CURVESTYLE:
      case PROP_SAW_ENHANCED:
      case PROP_SAWTOOTH_CUTOFF:
      case PROP_LABELS:
      case PROP_FLAGS:
      case PROP_OCC_COMMENTS:
      case PROP_IMAGES:
      case PROP_HDR_GROUP:
      case PROP_HDR_SCHEME:
        return true;
    }
    return false;
  }

  @Override
  public boolean setProperty(int nProp, Object prop) {
    // Compares the incoming value with the current value in getProperty's form. The method returns
    // false when both are null or both are non-null and equal; it goes on when exactly one is null
    // or they differ. For example, grid true with Boolean.TRUE returns false. A value of another
    // type, such as a String typed in the editor, never equals the boxed current value, so it
    // reaches its case, where numeric cases apply their own tolerance.
    if (!(getProperty(nProp) == null ^ prop == null)
            && (getProperty(nProp) == null || getProperty(nProp).equals(prop))) {
      return false;
    }
    switch (nProp) {
      case PROP_CN: {
        // A null filter means no filtering; otherwise isQualified gives true for INCLUDE and false
        // for EXCLUDE.
        OccFilter f = (OccFilter) prop;
        includeCn = f != null ? f.isQualified() : null;
      }
      break;
      case PROP_RW: {
        OccFilter f = (OccFilter) prop;
        includeRw = f != null ? f.isQualified() : null;
      }
      break;
      case PROP_TR: {
        OccFilter f = (OccFilter) prop;
        includeTr = f != null ? f.isQualified() : null;
      }
      break;
      case PROP_CV: {
        OccFilter f = (OccFilter) prop;
        includeCv = f != null ? f.isQualified() : null;
      }
      break;
      case PROP_Q: {
        OccFilter f = (OccFilter) prop;
        includeQ = f != null ? f.isQualified() : null;
      }
      break;
      case PROP_EXCL_GRP:
        exclGroup = (TxGroup) prop;
        break;
      case PROP_SUBTYPES:
        // The set is stored as the reference given.
        subTypes = (Set<Integer>) prop;
        break;
      case PROP_MIN_COUNT:
        // An Integer is used directly; anything else is parsed from its text. A null value becomes
        // parseInt of an empty string, which throws NumberFormatException.
        thresholdCount = prop instanceof Integer ? (Integer) prop : Integer.parseInt(prop != null ? prop.toString() : "");
        break;
      case PROP_ABN:
        abn_style = (Abundance) prop;
        // Switching to semi-quantitative or presence/absence resets sub-grouping, splits, track,
        // calculation, plot, justification and histogram height in one step, so that the dependent
        // rows start from a consistent state.
        if (abn_style.setSemiQuant) {
          subgroup = SubGroup.NONE;
          useSplits = false;
          track_style = Track.SINGLE;
          calc_style = Calc.ABS;
          plot_style = Plot.HIST;
          justify = Justify.CENTRE;
          hist_height = HIST_HEIGHT;
        } else if (justify == Justify.CENTRE) {
          justify = Justify.LEFT;
        }
        break;
      case PROP_SPLITS:
        useSplits = (Boolean) prop;
        break;
      case PROP_NORMAL:
        normaliseWeight = (Boolean) prop;
        break;

      case PROP_NORMAL_WEIGHT:
        float f;
        if (prop instanceof Float) {
          f = (Float) prop;
        } else {
          f = Float.parseFloat(prop.toString());
        }
        // Weights below 0.1, or within 0.1 of the current weight, are treated as no change. For
        // example, with a current weight of 10, both 10.05 and 0.05 return false.
        if (f < 0.1 || Math.abs(f - normalWeight) < 0.1) {
          return false;/* no change */
        }
        normalWeight = f;
        break;
      case PROP_GROUP:
        group = (Group) prop;
        // Species grouping cannot use a diversity calculation, so it is reset to ABS. Event-age
        // sorting is kept only for species grouping.
        if (group == Group.SPEC && calc_style.isDiversity) {
          calc_style = Calc.ABS;
        }
        if (group != Group.SPEC && sortType == Sort.SORTAGE) {
          sortType = Sort.SORTDOWNHOLE;
        }
        break;
      case PROP_SUBGROUP:
        subgroup = (SubGroup) prop;
        break;
      case PROP_CURVESTYLE:
        plot_style = (Plot) prop;
        // A numbers-only plot forces labels on and individual columns. A curve cannot be centred,
        // so CENTRE becomes LEFT.
        if (plot_style == Plot.NUMBERS) {
          showAbundance = true;
          track_style = Track.SINGLE;
        } else if (plot_style == Plot.CURVE && justify == Justify.CENTRE) {
          justify = Justify.LEFT;
        }
        break;
      case PROP_TRACKSTYLE:
        track_style = (Track) prop;
        // Stacked curves cannot carry a diversity calculation, centred justification or a
        // numbers-only plot. For example, MULTI with SHANNON, CENTRE and NUMBERS ends as ABS, LEFT
        // and SAWTOOTH.
        if (track_style == Track.MULTI) {
          if (calc_style.isDiversity) {
            calc_style = Calc.ABS;
          }
          if (justify == Justify.CENTRE) {
            justify = Justify.LEFT;
          }
          if (plot_style == Plot.NUMBERS) {
            plot_style = Plot.SAWTOOTH;
          }
        }
        break;
      case PROP_CALCSTYLE:
        calc_style = (Calc) prop;
        // Diversity and richness clear sub-groups. Any calculation other than ABS moves
        // semi-quantitative or presence/absence abundance to Q, and relative styles give up
        // event-age sorting.
        if (calc_style.isDiversity || calc_style == Calc.RICHNESS) {
          subgroup = SubGroup.NONE;
        }
        if (calc_style != Calc.ABS) {
          if (abn_style.setSemiQuant) {
            abn_style = Abundance.Q;
          }
        }
        if (calc_style.isRelative && sortType == Sort.SORTAGE) {
          sortType = Sort.SORTDOWNHOLE;
        }
        break;
      case PROP_HIST_HEIGHT:
        // The value is rounded with SB.round and then must lie from 0.25 to 8. A value outside
        // that range, such as 9, is rejected with false rather than clamped.
        float histHeight = (float) SB.round(prop instanceof Float ? ((Float) prop) : Float.parseFloat(prop.toString()), 1);
        if (histHeight < HIST_HEIGHT_MIN || histHeight > HIST_HEIGHT_MAX) {
          return false;
        }
        hist_height = histHeight;
        break;
      case PROP_HIST_SAMPLE_RANGE:
        histHeightSampleRange = (Boolean) prop;
        break;
      case PROP_SAW_ENHANCED:
        sawtoothEnhanced = ((Boolean) prop);
        break;
      case PROP_SAW_ENHANCEMENT:
        // Returns the helper's result directly, skipping the final return true.
        return setSawtoothEnhancement(prop instanceof Float ? (Float) prop : Float.parseFloat(prop.toString()));
      case PROP_SAWTOOTH_CUTOFF:
        float sawCut = (float) SB.round(prop instanceof Float ? (Float) prop : Float.parseFloat(prop.toString()), 1);
        // Spans outside 20 to 200 are rejected rather than clamped. For example, 250 returns false
        // and leaves the current span.
        if (sawCut < 20 || sawCut > 200) {
          return false;
        }
        sawtoothCutoff = sawCut;
        break;
      case PROP_STRATRANGE:
        stratRange = (Boolean) prop;
        break;
      case PROP_JUSTIFY:
        justify = (Justify) prop;
        break;
      case PROP_CUTOFF:
        float cOff = prop instanceof Float ? (Float) prop : Float.parseFloat(prop.toString());
        // Values below 5 are raised to 5, except under COSINETHETA, where small values are kept.
        // Relative calculations cap the value at 100. For example, 150 under RELATIVE becomes 100,
        // and 3 under ABS becomes 5.
        if (cOff < 5 && calc_style != Calc.COSINETHETA) {
          cOff = 5;
        } else if (calc_style.isRelative && cOff > 100) {
          cOff = 100;
        }
        // The tolerance is checked after clamping. For example, with cutoff already 100 under
        // RELATIVE, an input of 150 clamps to 100 and returns false.
        if (Math.abs(cutoff - cOff) < 0.1) {
          return false;
        }
        cutoff = cOff;
        // The scale is refreshed immediately because horzScale depends on cutoff.
        setScale();
        break;
      case PROP_MAX_WIDTH:
        float mWidth = prop instanceof Float ? (Float) prop : Float.parseFloat(prop.toString());
        // Widths below 3 mm are raised to 3 mm. For example, 2 becomes 3, and a change of less
        // than 0.1 mm is ignored.
        if (mWidth < 3.0f) {
          mWidth = 3.0f;
        }
        if (Math.abs(mWidth - maxWidth) < 0.1) {
          return false;
        }
        maxWidth = mWidth;
        setScale();
        break;
      case PROP_MIN_WIDTH:
        // Same 3 mm floor as the default width. setScale is not needed here because horzScale
        // depends only on maxWidth and cutoff.
        float colWidth = prop instanceof Float ? (Float) prop : Float.parseFloat(prop.toString());
        if (colWidth < 3.0f) {
          colWidth = 3.0f;
        }
        if (Math.abs(colWidth - minWidth) < 0.1) {
          return false;
        }
        minWidth = colWidth;
        break;
      case PROP_SORT:
        sortType = (Sort) prop;
        break;
      case PROP_EMPTYTRACKS:
        clearEmptyTracks = (Boolean) prop;
        break;
      case PROP_COLOUR_SUITES:
        colourSuites = (Boolean) prop;
        break;
      case PROP_LABELS:
        showAbundance = (Boolean) prop;
        break;
      case PROP_FLAGS:
        showFlags = (Boolean) prop;
        break;
      case PROP_OCC_COMMENTS:
        showOccComments = (Boolean) prop;
        break;
      case PROP_OCC_COMMENTS_MAX:
        // Parsed like the minimum count, so a null value throws NumberFormatException.
        occCommentsMaxLength = prop instanceof Integer ? (Integer) prop : Integer.parseInt(prop != null ? prop.toString() : "");
        break;
      case PROP_COLOUR:
        colour = (Color) prop;
        break;
      case PROP_COLOUR_INHERIT:
        inheritFilterColour = (Boolean) prop;
        break;
      case PROP_COLOUR_LABELS:
        colourLabels = (Boolean) prop;
        break;
      case PROP_GRID:
        grid = (Boolean) prop;
        break;
      case PROP_HIGHLIGHT_MARKERS:
        highlightMarkers = (Boolean) prop;
        break;
      case PROP_IMAGES:
        showImages = (Boolean) prop;
        break;
      case PROP_IMAGE_MKRS:
        filterMkrImages = (Boolean) prop;
        break;
      case PROP_IMAGE_WIDTH:
        // The width is clamped from 20 to 150 mm, and a change of less than 1 mm counts as no
        // change. For example, 10 becomes 20, and 35.4 against a current 35 returns false.
        float imgWidth = prop instanceof Float ? (Float) prop : Float.parseFloat(prop.toString());
        if (imgWidth < 20) {
          imgWidth = 20;
        } else if (imgWidth > 150) {
          imgWidth = 150;
        }
        if (Math.abs(imgWidth - imageWidth) < 1) {
          return false;
        }
        imageWidth = imgWidth;
        break;
      case PROP_HDR_CAT:
        hdr_cat = (Boolean) prop;
        break;
      case PROP_HDR_ALPHACODE:
        hdr_alphacodes = (Boolean) prop;
        break;
      case PROP_HDR_AUTHOR:
        hdr_author = (Boolean) prop;
        break;
      case PROP_HDR_ITALICS:
        hdr_italics = (Boolean) prop;
        break;
      case PROP_HDR_GROUP:
        highlightGroup = (TxGroup) prop;
        break;
      case PROP_HDR_GROUPCOLOUR:
        highlightColour = (Color) prop;
        break;
      case PROP_HDR_STD:
        cmpStd = (CompositeStandard) prop;
        break;
      case PROP_HDR_SCHEME:
        hdrScheme = (model3.IGDScheme) prop;
        break;
      case PROP_HDR_SCHABRS:
        schAbrs = (Boolean) prop;
        break;
      case PROP_HDR_KEY:
        hdr_key = (Boolean) prop;
        break;
      case PROP_EVENTS:
        drawEvents = (Boolean) prop;
        break;
      case PROP_ONLY_SHOW_EVENT_LINKED_TAXA:
        onlyIncludeTaxaLinkedToEvents = (Boolean) prop;
        break;
    }
    // Reaching this point means the new value was accepted, and dependent settings may also have
    // been changed.
    return true;
  }

  private boolean setSawtoothEnhancement(float enhancement) {
    // Converts to tenths by truncating, and accepts only 2 to 10, that is 0.2 to 1.0. For example,
    // 0.55 is stored as 5, while 0.1 gives 1 and 1.2 gives 12, and both are rejected.
    int i = (int) (enhancement * 10);
    if (i < 2 || i > 10) {
      return false;
    }
    sawtoothEnhancement = i;
    return true;
  }

  /**
   * Returns the value class of a property.
   */
  @Override
  public Class<?> getPropertyClass(int nProp) {
    // Tells the table which editor type to use for each row, and returns null for an index without
    // a case. The image width row reports Integer although the field is a float, and the sawtooth
    // enhancement row reports JSlider.class, while getProperty returns a Float for it.
    switch (nProp) {
      case PROP_CN:
      case PROP_RW:
      case PROP_Q:
      case PROP_CV:
      case PROP_TR:
        return PanelTaxonProperties.OccFilter.class;
      case PROP_EXCL_GRP:
      case PROP_HDR_GROUP:
        return TxGroup.class;
      case PROP_SUBTYPES:
        return Integer[].class;
      case PROP_MIN_COUNT:
      case PROP_OCC_COMMENTS_MAX:
      case PROP_IMAGE_WIDTH:
        return Integer.class;
      case PROP_SPLITS:
      case PROP_NORMAL:
      case PROP_HIST_SAMPLE_RANGE:
      case PROP_SAW_ENHANCED:
      case PROP_STRATRANGE:
      case PROP_COLOUR_INHERIT:
      case PROP_COLOUR_SUITES:
      case PROP_LABELS:
      case PROP_FLAGS:
      case PROP_OCC_COMMENTS:
      case PROP_COLOUR_LABELS:
      case PROP_EMPTYTRACKS:
      case PROP_GRID:
      case PROP_HIGHLIGHT_MARKERS:
      case PROP_IMAGES:
      case PROP_IMAGE_MKRS:
      case PROP_HDR_CAT:
      case PROP_HDR_ALPHACODE:
      case PROP_HDR_ITALICS:
      case PROP_HDR_AUTHOR:
      case PROP_HDR_KEY:
      case PROP_HDR_SCHABRS:
      case PROP_EVENTS:
      case PROP_ONLY_SHOW_EVENT_LINKED_TAXA:
        return Boolean.class;
      case PROP_ABN:
        return Abundance.class;
      case PROP_NORMAL_WEIGHT:
      case PROP_HIST_HEIGHT:
      case PROP_SAWTOOTH_CUTOFF:
      case PROP_CUTOFF:
      case PROP_MAX_WIDTH:
      case PROP_MIN_WIDTH:
        return Float.class;
      case PROP_GROUP:
        return Group.class;
      case PROP_SUBGROUP:
        return SubGroup.class;
      case PROP_TRACKSTYLE:
        return Track.class;
      case PROP_CALCSTYLE:
        return Calc.class;
      case PROP_CURVESTYLE:
        return Plot.class;
      case PROP_SAW_ENHANCEMENT:
        return JSlider.class;
      case PROP_JUSTIFY:
        return Justify.class;
      case PROP_SORT:
        return Sort.class;
      case PROP_COLOUR:
      case PROP_HDR_GROUPCOLOUR:
        return Color.class;
      case PROP_HDR_STD:
        return CompositeStandard.class;
      case PROP_HDR_SCHEME:
        return IGDScheme.class;
      default:
        return null;
    }
  }

  @Override
  public Integer getFilterGrpID() {
    // Returns the highlight group's id, or null when no group is chosen; getStdID and getSchID
    // below follow the same rule for the standard and the scheme.
    return highlightGroup != null ? highlightGroup.getID() : null;
  }

  @Override
  Integer getStdID() {
    return cmpStd != null ? cmpStd.getStdID() : null;
  }

  @Override
  public Integer getSchID() {
    return hdrScheme != null ? hdrScheme.getID() : null;
  }

  @Override
  public PanelProperties copy() {
    // Both copy methods throw UnsupportedOperationException; createCopy is the copy path
    // implemented in this class.
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public void copy(PanelProperties pp) {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public boolean equals(Object o) {
    // instanceof also rejects null. Enums and booleans are compared by identity or value, floats
    // with exact !=, colours with equals, and scheme, standard and highlight group by reference.
    // horzScale is not compared, since it is derived from cutoff and maxWidth.
    if (!(o instanceof PanelTaxonProperties)) {
      return false;
    }
    PanelTaxonProperties rhs = (PanelTaxonProperties) o;
    if (!super.equals(rhs)) {
      return false;
    }

    if (this.sortType != rhs.sortType) {
      return false;
    }
    if (this.group != rhs.group) {
      return false;
    }
    if (this.track_style != rhs.track_style) {
      return false;
    }
    if (this.calc_style != rhs.calc_style) {
      return false;
    }
    if (this.plot_style != rhs.plot_style) {
      return false;
    }
    if (this.justify != rhs.justify) {
      return false;
    }
    // Exact float comparison, so 40.0 and 40.05 count as different here, while isSimilarTo allows
    // small differences.
    if (this.cutoff != rhs.cutoff) {
      return false;
    }
    if (this.maxWidth != rhs.maxWidth) {
      return false;
    }
    if (this.minWidth != rhs.minWidth) {
      return false;
    }
    if (!this.colour.equals(rhs.colour)) {
      return false;
    }
    if (this.colourLabels != rhs.colourLabels) {
      return false;
    }
    if (this.colourSuites != rhs.colourSuites) {
      return false;
    }
    if (this.inheritFilterColour != rhs.inheritFilterColour) {
      return false;
    }
    if (this.abn_style != rhs.abn_style) {
      return false;
    }
    if (this.showFlags != rhs.showFlags) {
      return false;
    }
    if (this.subgroup != rhs.subgroup) {
      return false;
    }
    if (this.hdr_cat != rhs.hdr_cat) {
      return false;
    }
    if (this.hdr_alphacodes != rhs.hdr_alphacodes) {
      return false;
    }
    if (this.hdr_author != rhs.hdr_author) {
      return false;
    }
    if (this.hdr_italics != rhs.hdr_italics) {
      return false;
    }
    if (this.hdr_key != rhs.hdr_key) {
      return false;
    }
    // Reference comparison, so two separately loaded objects for the same scheme, standard or
    // group make the settings unequal.
    if (this.hdrScheme != rhs.hdrScheme) {
      return false;
    }
    if (this.cmpStd != rhs.cmpStd) {
      return false;
    }
    if (this.schAbrs != rhs.schAbrs) {
      return false;
    }
    if (this.grid != rhs.grid) {
      return false;
    }
    if (this.showImages != rhs.showImages) {
      return false;
    }
    if (this.filterMkrImages != rhs.filterMkrImages) {
      return false;
    }
    if (this.imageWidth != rhs.imageWidth) {
      return false;
    }
    if (this.clearEmptyTracks != rhs.clearEmptyTracks) {
      return false;
    }
    if (!this.highlightColour.equals(rhs.highlightColour)) {
      return false;
    }
    if (this.highlightGroup != rhs.highlightGroup) {
      return false;
    }
    if (this.showAbundance != rhs.showAbundance) {
      return false;
    }
    if (this.stratRange != rhs.stratRange) {
      return false;
    }
    if (this.sawtoothEnhanced != rhs.sawtoothEnhanced) {
      return false;
    }
    if (this.sawtoothEnhancement != rhs.sawtoothEnhancement) {
      return false;
    }
    if (this.sawtoothCutoff != rhs.sawtoothCutoff) {
      return false;
    }
    if (this.hist_height != rhs.hist_height) {
      return false;
    }
    if (this.histHeightSampleRange != rhs.histHeightSampleRange) {
      return false;
    }
    if (this.onlyIncludeTaxaLinkedToEvents != rhs.onlyIncludeTaxaLinkedToEvents) {
      return false;
    }
    if (this.showOccComments != rhs.showOccComments) {
      return false;
    }
    if (this.occCommentsMaxLength != rhs.occCommentsMaxLength) {
      return false;
    }
    if (this.highlightMarkers != rhs.highlightMarkers) {
      return false;
    }
    if (this.drawEvents != rhs.drawEvents) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Starts at 7, mixes in the superclass hash with multiplier 41, and then adds each field with
    // multiplier 37. Floats go through Float.floatToIntBits, and booleans count as 1 or 0.
    int hash = 7;
    hash = 41 * hash + super.hashCode();
    hash = 37 * hash + (this.group != null ? this.group.hashCode() : 0);
    hash = 37 * hash + (this.subgroup != null ? this.subgroup.hashCode() : 0);
    hash = 37 * hash + (this.track_style != null ? this.track_style.hashCode() : 0);
    hash = 37 * hash + (this.calc_style != null ? this.calc_style.hashCode() : 0);
    hash = 37 * hash + this.sortType.hashCode();
    hash = 37 * hash + (this.plot_style != null ? this.plot_style.hashCode() : 0);
    hash = 37 * hash + (this.justify != null ? this.justify.hashCode() : 0);
    hash = 37 * hash + (this.stratRange ? 1 : 0);
    hash = 37 * hash + (this.sawtoothEnhanced ? 1 : 0);
    hash = 37 * hash + sawtoothEnhancement;
    hash = 37 * hash + Float.floatToIntBits(this.sawtoothCutoff);

    hash = 37 * hash + (this.abn_style != null ? this.abn_style.hashCode() : 0);

    hash = 37 * hash + (this.showImages ? 1 : 0);
    hash = 37 * hash + (this.filterMkrImages ? 1 : 0);
    hash = 37 * hash + Float.floatToIntBits(this.imageWidth);
    hash = 37 * hash + Float.floatToIntBits(this.cutoff);
    hash = 37 * hash + Float.floatToIntBits(this.maxWidth);
    hash = 37 * hash + Float.floatToIntBits(this.minWidth);
    hash = 37 * hash + Float.floatToIntBits(this.hist_height);
    hash = 37 * hash + (this.showFlags ? 1 : 0);
    hash = 37 * hash + (this.showAbundance ? 1 : 0);
    hash = 37 * hash + (this.colour != null ? this.colour.hashCode() : 0);
    hash = 37 * hash + (this.colourSuites ? 1 : 0);
    hash = 37 * hash + (this.colourLabels ? 1 : 0);
    hash = 37 * hash + (this.inheritFilterColour ? 1 : 0);
    hash = 37 * hash + (this.grid ? 1 : 0);
    hash = 37 * hash + (this.clearEmptyTracks ? 1 : 0);
    hash = 37 * hash + (this.hdr_cat ? 1 : 0);
    hash = 37 * hash + (this.hdr_author ? 1 : 0);
    hash = 37 * hash + (this.hdr_key ? 1 : 0);
    hash = 37 * hash + (cmpStd != null ? cmpStd.hashCode() : 0);
    hash = 37 * hash + (hdrScheme != null ? hdrScheme.hashCode() : 0);
    hash = 37 * hash + (this.schAbrs ? 1 : 0);
    hash = 37 * hash + (highlightGroup != null ? highlightGroup.hashCode() : 0);
    hash = 37 * hash + (highlightColour != null ? highlightColour.hashCode() : 0);
    hash = 37 * hash + (this.drawEvents ? 1 : 0);
    hash = 37 * hash + (this.hdr_italics ? 1 : 0);
    hash = 37 * hash + (this.histHeightSampleRange ? 1 : 0);
    hash = 37 * hash + (this.hdr_alphacodes ? 1 : 0);
    hash = 37 * hash + (this.onlyIncludeTaxaLinkedToEvents ? 1 : 0);
    hash = 37 * hash + (this.showOccComments ? 1 : 0);
    hash = 37 * hash + this.occCommentsMaxLength;
    hash = 37 * hash + (this.highlightMarkers ? 1 : 0);
    return hash;
  }

  /**
   * True if comp differs from these properties only by small amounts in
   * sizes, or in colours or italics.
   *
   * @param comp
   * @return
   */
  @Override
  public boolean isSimilarTo(PanelProperties comp) {
    // Returns true when the settings are equal, or when they differ only within fixed tolerances
    // or only in colours and italics. For example, maxWidth 40 against 44 is similar, but 40
    // against 46 is not.
    if (!(comp instanceof PanelTaxonProperties)) {
      return false;
    }
    if (equals(comp)) {
      return true;
    }
    PanelTaxonProperties rhs = (PanelTaxonProperties) comp;
    // Walks every table row by index, so only values exposed through getProperty are compared; the
    // tolerant rows read the raw fields instead.
    for (int i = 0; i < this.getnProps(); i++) {
      switch (i) {
        case PanelTaxonProperties.PROP_HIST_HEIGHT:
          if (Math.abs(hist_height - rhs.hist_height) > 0.5) {
            return false;
          }
          break;
        case PanelTaxonProperties.PROP_MAX_WIDTH:
          if (Math.abs(maxWidth - rhs.maxWidth) > 5) {
            return false;
          }
          break;
        case PanelTaxonProperties.PROP_MIN_WIDTH:
          if (Math.abs(minWidth - rhs.minWidth) > 2) {
            return false;
          }
          break;
        case PanelTaxonProperties.PROP_IMAGE_WIDTH:
          // This check uses the float fields, so widths of 35 and 37.9 are similar, although
          // getProperty would report 35 and 37.
          if (Math.abs(imageWidth - rhs.imageWidth) > 3) {
            return false;
          }
          break;
        // Differences in default colour, italics and highlight colour are ignored.
        case PROP_COLOUR:
        case PROP_HDR_ITALICS:
        case PROP_HDR_GROUPCOLOUR:
          break;
        default:
          // Every other row must match exactly, including the include filters, grouping and style
          // enums, booleans, cutoff and sawtooth settings.
          if (!Objects.equals(getProperty(i), rhs.getProperty(i))) {
            return false;
          }
          break;
      }
    }
    return true;
  }

  /**
   * True if the row is one of the data, grouping, sorting and column rows
   * that allow overplotting.
   *
   * @param row
   * @return
   */
  public static boolean isOverplotRow(int row) {
    // Rows 0 to 7 (the occurrence filters, excluded group, sub-types and minimum count) qualify,
    // plus grouping, sorting, track style and empty-column hiding. For example, row 8 (abundance)
    // gives false and row 12 (grouping) gives true.
    return row <= PROP_MIN_COUNT
            || row == PROP_GROUP
            || row == PROP_SORT
            || row == PROP_TRACKSTYLE
            || row == PROP_EMPTYTRACKS;
  }

}
