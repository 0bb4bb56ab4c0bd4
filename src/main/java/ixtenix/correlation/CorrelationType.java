/*
 * Enumerates the correlation kinds. Each kind carries a long and a short label, a scoping flag,
 * three icons loaded from the classpath while the constants are built, and the chart data type it
 * maps to. Static helpers map a kind to the enum whose values its lines are typed by, and parse a
 * comma-separated list of those value names into a subset. Further helpers test whether a kind
 * joins chart units and translate a numeric chart type code into a kind. An icon that fails to
 * load is logged and left null, so callers of the icon getters must cope with null.
 */
package ixtenix.correlation;

import com.stratadata.model3.event.EventType;

import java.util.EnumSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import ixtenix.core.TemplateType;

import model3.DataType;
import model3.IGDIntervalZone;
import model3.Surface;

/**
 * The various possible correlation types
 */
public enum CorrelationType implements TemplateType
{
   EVENT("Event Correlation", "events", true, "corrline_event.png", "corrline_event_folder.png", "addCorrEvDict.png", DataType.EVENT),
   SURFACE("Surface Correlation", "surfaces", true, "corrline_surface.png", "corrline_surface_folder.png", "addCorrDict.png", DataType.SEQUENCE),
   CHRONO("Chronostratigraphy Correlation", "chrono intervals", true, "corrline_interval.png", "corrline_interval_folder.png", "addCorrDict.png", DataType.CHRONOSTRAT),
   LITHO("Lithostratigraphy Correlation", "lith intervals", true, "corrline_interval.png", "corrline_interval_folder.png", "addCorrDict.png", DataType.LITHOSTRAT),
   BIOZONE("Biozone Correlation", "biozones", true, "corrline_interval.png", "corrline_interval_folder.png", "addCorrDict.png", DataType.BIOZONE);
   
   /**
    * A compile-time constant, which is why the enum constructor may read it. The leading slash
    * makes Class.getResource resolve it from the classpath root.
    */
   private static final String ICON_PATH = "/icon/correlation/";
   
   private final String descr;
   private final String shortDescr;

   /**
    * Every constant above passes true.
    */
   private final boolean canScope;  // whether the correlation can be scoped
   private final ImageIcon icon;  // icon on correlation-line
   private final ImageIcon iconFolder;     // icon on folder
   private final ImageIcon iconDict;       // icon for adding from dictionary
   private final DataType dataType; // corresponding chart parent DataType

   private CorrelationType(String descr, String shortDescr, boolean canScope, String iconString, String iconFolderString, String iconDictString, DataType dataType)
   {
      this.descr = descr;
      this.shortDescr = shortDescr;
      this.canScope = canScope;
      icon = getIcon(iconString);
      iconFolder = getIcon(iconFolderString);
      iconDict = getIcon(iconDictString);
      this.dataType = dataType;
   }

   /**
    * Load an icon from a file path (i.e. path must not contain any '\')
    * @param pathSuffix icon file name
    */
   private static ImageIcon getIcon(String pathSuffix)
   {
      String path = ICON_PATH + pathSuffix;
      try
      {
         // Any exception here, including one caused by a resource that is not found, is caught
         // below, so a bad icon never stops the enum from initializing.
         return new ImageIcon(CorrelationType.class.getResource(path));
      }
      catch (Exception e)
      {
         Logger.getLogger(CorrelationType.class.getName()).log(Level.WARNING, "Failed to load icon from path: {0}", path);
      }
      return null;
   }

   @Override
   public String toString()
   {
      return descr;
   }
   
   public String toShortString()
   {
      return shortDescr;
   }

   public boolean canScope()
   {
      return canScope;
   }

   /**
    * The three interval kinds share BoundaryType, so they get identical sets.
    */
   public static EnumSet getDataTypes(CorrelationType cType)
   {
      switch (cType)
      {
         case EVENT:
            return EnumSet.allOf(EventType.class);
         case SURFACE:
            return EnumSet.allOf(Surface.SurfaceType.class);
         case CHRONO:
         case LITHO:
         case BIOZONE:
            return EnumSet.allOf(IGDIntervalZone.BoundaryType.class);
         default:
            assert false;
      }
      return null;
   }
   
   /**
    * Return subset of EventTypes,SurfaceTypes or BndryTypes
    * @param cType
    * @param str
    * @return
    */
   @SuppressWarnings({ "unchecked", "rawtypes" })
   public static EnumSet getDataTypes(CorrelationType cType, String str)
   {
      // An empty string yields null rather than an empty set, so callers must check for null.
      if (str.isEmpty()) return null;
      
      String[] s = str.split(",");
      EnumSet tSet = null;
      for (String stype : s)
      {
         Enum e = null;
         // split str into comma delineated enum names and parse each to give EnumSet
         switch (cType)
         {
            case EVENT:
               // valueOf matches names exactly and throws IllegalArgumentException otherwise, so a
               // list such as "TOP, TOP" fails on the leading space.
               e = EventType.valueOf(stype);
               break;
            case SURFACE:
               e = Surface.SurfaceType.valueOf(stype);
               break;
            case CHRONO:
            case LITHO:
            case BIOZONE:
               e = IGDIntervalZone.BoundaryType.valueOf(stype);
               break;
         }
         {
            if (e != null)
            {
               // EnumSet.of fixes the element type from the first value. Later adds use the same
               // enum because cType is constant across the loop. For example, "TOP,TOP" under
               // CHRONO gives a one-element set, since duplicates collapse.
               if (tSet == null)
               {
                  tSet = EnumSet.of(e);
               }
               else
               {  // ok since all Enums
                  tSet.add(e);
               }
            }
         }
      }
      return tSet;
   }

   public Icon getIcon()
   {
      return icon;
   }

   public Icon getIconFolder()
   {
      return iconFolder;
   }

   public Icon getIconDict()
   {
      return iconDict;
   }

   /**
    * Whether or not the CorrelationType joins chart units
    * @param type
    * @return 
    */
   public static boolean isUnitType(CorrelationType type)
   {
      // EVENT and SURFACE have no case and fall through to false.
      switch (type)
      {
         case CHRONO:
         case LITHO:
         case BIOZONE:
            return true;
      }
      return false;
   }

   /**
    * Get CorrelationType from IGDChart type code
    * @param igdType
    * @return
    */   
   public static CorrelationType getType(int igdType)
   {
      // Codes 10 and 21 both give SURFACE. Any unlisted code trips the assertion, or returns null
      // when assertions are disabled.
      switch (igdType)
      {
         case 2: return LITHO;
         case 3: return CHRONO;
         case 4: return BIOZONE;
         case 10:
         case 21: return SURFACE;
         case 20: return EVENT;
      }
      assert false;
      return null;
   }
   
   public DataType getDataType()
   {
      return dataType;
   }

   /**
    * Uses the same long description as toString.
    */
   @Override
   public String getNoun()
   {
      return descr;
   }
}
