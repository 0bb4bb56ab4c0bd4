package ixtenix.panel;

import java.util.Collection;
import java.util.HashMap;
import java.util.Objects;

import model3.DataType;

/**
 * Base for a panel's editable properties. Properties are addressed by index from 0 to getnProps()
 * - 1, and the name, value, class and setter methods all take that same index.
 */
public abstract class PanelProperties {
   //  Allowable similarity tolerance for column widths
   protected final static int SIMILAR_WIDTH_TOLERANCE = 3;

   // Property name constants - these are keys used to look up properties
   public final static String PROP_NAME_PANEL_WIDTH = "Panel width";
   public final static String PROP_NAME_DISCS = "Disciplines";
   public final static String PROP_NAME_COLOURS = "Use colours";
   public final static String PROP_NAME_ABRS = "Use abbrs.";
   public final static String PROP_NAME_DEPTHS = "Show depths";
   public final static String PROP_NAME_CMPSTD = "Composite Standard";
   public final static String PROP_NAME_TXSET = "Group Set";
   public final static String PROP_NAME_FONTSIZE = "Font size";
   public final static String PROP_NAME_COMMENTS = "Comments";

   private final PanelType panelType;

   public abstract String getPropertiesString();

   public abstract String getPrefs();

   public abstract int getnProps();

   public abstract String getPropertyName(int nProp);

   public abstract Object getProperty(int nProp);

   public abstract boolean setProperty(int nProp, Object value);

   public abstract Class<?> getPropertyClass(int nProp);

   public abstract PanelProperties copy();

   public abstract void copy(PanelProperties from);

   public PanelType getPanelType() {
      return this.panelType;
   }

   // For subclasses that know their panel type
   protected PanelProperties(PanelType panelType) {
      this.panelType = panelType;
   }

   // For subclasses without a panel type; getPanelType() then returns null
   protected PanelProperties() {
      this.panelType = null;
   }

   /**
    * The defaults below report no analysts, no log definitions and no data type as null, and no
    * scheme or store as ID 0. Subclasses that hold these override them.
    */
   public Collection getAnalystList() {
      return null;
   }

   public int getIGDSchemeID() {
      return 0;
   }

   public int getCmpStdID() {
      return 0;
   }

   public int getEnvSchID() {
      return 0;
   }

   public int getSynSchID() {
      return 0;
   }

   public int getGrpSetID() {
      return 0;
   }

   public int getAgeCurveID() {
      return 0;
   }

   public int getBlockMbrTemplateID() {
      return 0;
   }

   public HashMap<String, String> getLogDefs() {
      return null;
   }

   public int getShapeStoreID() {
      return 0;
   }

   public boolean allowNull(int nProp) {
      return false;
   }

   /**
    * Allow null text to be set across every panel should it be available. For example a coltype column could show as 'All' instead of blank.
    * Otherwise return null
    */
   public String getNullText(int nProp) {
      return null;
   }

   public boolean showRow(int row) {
      return true;
   }

   public boolean hasShowRowDependencies(int nProp) {
      return false;
   }

   /**
    * If panel properties that define contents have locations (ie rows in a properties property pane) that correspond to particular
    * parts of the panels contents (ie. names), returns a list of those row indices
    */
   public int[] getTitleRows() {
      return null;
   }

   /*
    * If getTitleRows is not null, getTitleName() must not be either
    */
   public String getTitleName(int titleNo) {
      return null;
   }

   /**
    * Values are compared index by index over this object's property count, reading rhs at the same
    * indices. The concrete subclass is not compared, so two types with matching values are equal.
    */
   public boolean equals(Object rhs) {
      if (!(rhs instanceof PanelProperties)) {
         return false;
      }
      int iProp;
      Object iProp1, iProp2;
      for (iProp = 0; iProp < getnProps(); iProp++) {
         iProp1 = getProperty(iProp);
         iProp2 = ((PanelProperties) rhs).getProperty(iProp);
         if ((iProp1 == null) ^ (iProp2 == null)) {
            return false;
         }
         if (!Objects.equals(iProp1, iProp2)) {
            return false;
         }
      }
      return true;
   }

   /**
    * Is this object similar to rhs? This means that display properties and content are the same, and only those things that reside in the
    * panel info table are different. Eg. SQSchemeID, PanelWidth
    */
   public abstract boolean isSimilarTo(PanelProperties rhs);

   /*
    * Equality check against older panel properties; by default the same as equals()
    */
   public boolean equalsLegacyPanelProperties(PanelProperties rhs) {
      return equals(rhs);
   }

   /**
    * Keeps the visible width and the width to restore when the column is shown again. A width of 0
    * means hidden.
    */
   public static class ColumnWidth {
      private int width;
      private int defaultWidth;

      /**
       * The default always takes the given width. Fractions are truncated, so 12.9 gives 12.
       */
      public ColumnWidth(float width, boolean show) {
         this.defaultWidth = (int) width;
         this.width = (show ? (int) width : 0);
      }

      /**
       * When shown, the two widths are kept independently of each other.
       */
      public ColumnWidth(float width, float defaultWidth, boolean show) {
         if (show) {
            this.width = (int) width;
            this.defaultWidth = (int) defaultWidth;
         } else {
            // note the following code means that a width of 0 will respect the given default width if hidden.
            this.defaultWidth = (width > 0 ? (int) width : (int) defaultWidth);
            this.width = 0;
         }
      }

      public ColumnWidth(ColumnWidth rhs) {
         this.defaultWidth = rhs.defaultWidth;
         this.width = rhs.width;
      }

      public void setWidth(int width) {
         // don't reset default if a 0 width (ie a hidden column) has been requested
         if (width > 0) {
            this.defaultWidth = width;
         }
         this.width = width;
      }

      /**
       * Hiding saves the current width as the default so that showing restores it. For example,
       * width 40 hidden gives width 0 and default 40, and showing again gives 40. Showing a column
       * that is already visible keeps its width.
       */
      public void showColumn(boolean show) {
         if (show) {
            if (width == 0) {
               this.width = this.defaultWidth;
            }
         } else {
            if (this.width > 0) {
               this.defaultWidth = this.width;
            }
            this.width = 0;
         }
      }

      public boolean show() {
         return width > 0;
      }

      public float width() {
         return width;
      }

      /**
       * The default is included, so two hidden columns with different remembered widths are not
       * equal.
       */
      public boolean equals(Object other) {
         if (other instanceof ColumnWidth) {
            ColumnWidth rhs = (ColumnWidth) other;
            return rhs.width == width && rhs.defaultWidth == defaultWidth;
         }
         return false;
      }

      /**
       * The default is ignored here. A hidden column only matches another hidden one. Visible
       * widths 50 and 52 match, but 50 and 53 do not.
       */
      public boolean isSimilarTo(ColumnWidth comp) {
         if ((width == 0 && comp.width > 0) || (comp.width == 0 && width > 0)) {
            return false;
         }
         return Math.abs(width - comp.width) < SIMILAR_WIDTH_TOLERANCE;
      }
   }

   public DataType getDataType() {
      return null;
   }

   public String getToolTipText(int nProp) {
      return null;
   }
}
