/*
 * Holds the display settings of an age-curve panel: the curve, panel width, automatic or fixed
 * horizontal bounds, drawing direction, fill and smoothing. The settings are exposed as numbered
 * properties, indexed by the PROP_ constants and named in PROP_NAMES, which getProperty and
 * setProperty read and write and which copy and isSimilarTo walk in index order.
 * getPropertiesString writes them as a pipe-separated string, minus the curve, and the constructor
 * parses that string back by position.
 */
package ixtenix.panel;

import java.awt.Color;
import java.util.Objects;

import model3.AgeCurve;

import util.NegativeFloat;

public class PanelAgeCurveProperties extends PanelProperties
{
   // props
   AgeCurve curve;
   float panelWidth;
   Color curveColour;
   float curveWeight;
   boolean autoHorizScale; // TO DO: make enum, similar to whether min/max range are related to depth or age
   double min, max;
   boolean rightToLeft; // Do scales/traces get drawn right-to-left or left-to-right
   boolean fill;
   Color fillColour;
   /**
    * The level is the fraction of the way toward each neighbouring point at which the panel puts
    * its curve control points; strings store the level rather than the constant, and the
    * constructor maps it back.
    */
   public enum Smoothing { NONE("None", 0.0f), LOW("Low", 0.25f), MEDIUM("Medium", 0.5f), HIGH("High", 1.0f); String name; float level; Smoothing(String name, float level) { this.name  = name; this.level = level; } public String toString() { return this.name; } }
   Smoothing smoothing;
   
   {
      // These defaults are set before the constructor body runs, so a constructor called with null
      // props keeps them, including MEDIUM smoothing.
      panelWidth = 50.0f;
      curveColour = Color.BLACK;
      curveWeight = 0.4f;
      autoHorizScale = true;
      rightToLeft = true;
      fill = true;
      fillColour = Color.LIGHT_GRAY;
      smoothing = Smoothing.MEDIUM;
   }

   /**
    * These indices match the order of PROP_NAMES and of the switches in getProperty, setProperty
    * and getPropertyClass, and copy assigns properties in this order.
    */
   public static final int PROP_CURVE = 0;
   public static final int PROP_WIDTH = 1;
   public static final int PROP_AUTOHORZSCALE = 2;
   public static final int PROP_MIN = 3;
   public static final int PROP_MAX = 4;
   public static final int PROP_RTOL = 5;
   public static final int PROP_FILL = 6;
   public static final int PROP_FILLCOLOUR = 7;
   public static final int PROP_SMOOTHING = 8;
   
   private static final String[] PROP_NAMES = {"Age Curve","Panel width","Auto horizontal scale","Min","Max","Scale R to L","Fill curve","Fill colour","Curve smoothing"};

   /**
    * The curve is passed in separately; props is the output of getPropertiesString, and each field
    * is read by its position.
    */
   PanelAgeCurveProperties(AgeCurve curve, String props)
   {
      super(PanelType.AGECURVE);
      this.curve = curve;
      this.initCurveProps();
      if (props == null) { return; } // return before initialising properties from preferences
      
      // the curve is not stored in the string, so values start with the panel width
      String[] s = props.split("\\|");
      // A string with fewer than eight fields has no smoothing field and stays at NONE instead of
      // the MEDIUM set by the initialiser.
      this.smoothing = Smoothing.NONE; // 'none' is the default for backwards compatibility
      for (int i = 0; i < s.length; i++)
      {
         switch (i)
         {
            case 0:
               this.panelWidth = Float.parseFloat(s[i]);
               break;                  
            case 1: 
               // Flags are stored as 1 or 0, and any value other than 1 reads as false.
               this.autoHorizScale = (Integer.parseInt(s[i]) == 1);
               break;                  
            case 2:          
               this.min = Double.parseDouble(s[i]); // float might not be enough precision
               break;                  
            case 3:           
               this.max = Double.parseDouble(s[i]);
               break;
            case 4:
               this.rightToLeft = (Integer.parseInt(s[i]) == 1);
               break;
            case 5:
               this.fill = (Integer.parseInt(s[i]) == 1);
               break;
            case 6:
               try
               {
                  this.fillColour = Color.decode(s[i]);
               }
               catch (Exception ex)
               {
                  System.out.println("Error decoding colour: " + s[i]);
                  ex.printStackTrace();
               }
               break;
            case 7:
               // pick the first smoothing value whose level reaches the stored level
               try
               {
                  // For example, a stored 0.3 skips NONE (0.0) and LOW (0.25) and stops at MEDIUM
                  // (0.5), while a stored 0.25 stops at LOW.
                  float level = Float.parseFloat(s[i]);
                  int j = 0;
                  do
                  {
                     this.smoothing = Smoothing.values()[j++];
                  } while (this.smoothing.level < level);
               }
               catch (NumberFormatException ex) // value is not a number, smoothing stays at the default
               {
                  ex.printStackTrace();
               }
               break;
         }
      }
   }
   
   /**
    * The curve's colour is only copied when it has one, otherwise the previous colour stays, but
    * the line width is always taken from the curve.
    */
   private void initCurveProps()
   {
      if (this.curve != null)
      {
         if (this.curve.getColour() != null) { this.curveColour = this.curve.getColour(); }
         this.curveWeight = this.curve.getLineWidth();
      }
   }
   
   @Override
   public int getnProps() { return PROP_NAMES.length; }
   
   @Override
   public String getPropertyName(int nProp) { return PROP_NAMES[nProp]; }
   
   @Override
   public Object getProperty(int nProp)
   {
      switch(nProp)
      {
         case PROP_CURVE: return this.curve;
         // The width is shown as a whole number, so 50.7 reads as 50.
         case PROP_WIDTH: return (int)this.panelWidth;
         case PROP_AUTOHORZSCALE: return this.autoHorizScale;
         case PROP_MIN: return this.min;
         case PROP_MAX: return this.max;
         case PROP_RTOL: return this.rightToLeft;
         case PROP_FILL: return this.fill;
         case PROP_FILLCOLOUR: return this.fillColour;
         case PROP_SMOOTHING: return this.smoothing;
      }
      // statement should never be reached
      assert false;
      return null;
   }

   /**
    *
    * @param nProp
    * @param prop
    * @return true if property value changed
    */
   @Override
   public boolean setProperty(int nProp, Object prop)
   {
      // A change means exactly one side is null, or the current value is non-null and not equal to
      // prop. For the width, the current Integer never equals a Float argument, so setPanelWidth
      // decides instead.
      if ((this.getProperty(nProp) == null ^ (prop == null)) || (this.getProperty(nProp) != null && !this.getProperty(nProp).equals(prop)))
      {
         // value has changed
      }
      else
      {
         return false; // no need to update listener if property value hasn't changed
      }
      
      switch(nProp)
      {
         // Replacing the curve also pulls in its colour and line width.
         case PROP_CURVE: this.curve = (AgeCurve)prop; this.initCurveProps(); break;  // this will have to refresh the custom properties
         case PROP_WIDTH: return setPanelWidth(prop);
         case PROP_AUTOHORZSCALE: this.autoHorizScale = (Boolean)prop; break;
         case PROP_MIN:
            double m;
            // Min is only accepted while the scale is fixed and the new value does not exceed max,
            // e.g. with max 10 a min of 12 is rejected and the method returns false.
            if (!this.autoHorizScale && prop != null)
            {
               m = Double.parseDouble(prop.toString());
               if (m > this.max) { return false; }
               this.min = m;
            }
            else { return false; }
            break;
         case PROP_MAX:
            if (!this.autoHorizScale && prop != null)
            {
               m = Double.parseDouble(prop.toString());
               if (m < this.min) { return false; }
               this.max = m;
            }
            else { return false; }
            break;
         case PROP_RTOL:         this.rightToLeft = (Boolean)prop; break;
         case PROP_FILL:         this.fill = (Boolean)prop; break;
         case PROP_FILLCOLOUR:   this.fillColour = (Color)prop; break;
         case PROP_SMOOTHING:    this.smoothing = (Smoothing)prop; break;
         default:
            // execution should never get here
            assert false;
      }
      return true;
   }
   
   /**
    * A width is accepted only above 10 and when its whole part differs from the current whole part
    * by more than 1, e.g. from 50 to 52 is accepted, but from 50 to 51.9 (whole part 51) is
    * rejected.
    */
   private boolean setPanelWidth(Object obj)
   {
      float width;
      if (obj instanceof Float) { width = (Float)obj; }
      else { width = Float.parseFloat(obj.toString()); }
      if (width > 10 && Math.abs((int)this.panelWidth - (int)width) > 1)
      {
         this.panelWidth = width;
         return true;
      }
      return false;
   }
   
   private static PanelAgeCurveProperties createCopy(PanelAgeCurveProperties rhs)
   {
      // Passing null props gives the initialiser defaults, which copy then overwrites one property
      // at a time.
      PanelAgeCurveProperties p = new PanelAgeCurveProperties(rhs.curve, null);
      p.copy(rhs);
      return p;
   }
   
   @Override
   public PanelProperties copy()
   {
      return PanelAgeCurveProperties.createCopy(this);
   }
   
   @Override
   public String getPropertiesString()
   {
      String string = "";
      // The string has eight fields, each followed by '|', e.g. "50.0|1|0.0|0.0|1|1|#rrggbb|0.5|";
      // String.split drops the trailing empty field when the constructor reads it.
      String[] props = new String[8];
      
      props[0] = "" + this.panelWidth;
      props[1] = "" + (this.autoHorizScale ? 1 : 0);
      props[2] = "" + this.min;
      props[3] = "" + this.max;
      props[4] = "" + (this.rightToLeft ? 1 : 0);
      props[5] = "" + (this.fill ? 1 : 0);
      props[6] = "" + toHexString(this.fillColour);
      props[7] = "" + this.smoothing.level; // store smoothing level,so won't break if more values are added to enum later
      
      for (String prop : props)
      {
         string += prop + "|";
      }
      return string;
   }
   
   private String toHexString(Color c)
   {
      if (c == null) { return ""; }
      // Masking off the alpha byte leaves '#' and six hex digits, which Color.decode in the
      // constructor can read back.
      return String.format("#%06x", (c.getRGB() & 0x00FFFFFF));
   }

   @Override
   public void copy(PanelProperties pp)
   {
      // check if is instance of PanelAgeCurveProperties
      PanelAgeCurveProperties rhs;
      if (pp instanceof PanelAgeCurveProperties)
      {
         rhs = (PanelAgeCurveProperties)pp;
      }
      else
      {
         throw new IllegalArgumentException("PanelAgeCurveProperties cannot copy " + pp);
      }
      
      // Each value goes through setProperty, so the same checks apply, e.g. min and max are
      // rejected while this copy's autoHorizScale is still on.
      for (int i = 0; i < this.getnProps(); i++)
      {
         this.setProperty(i, rhs.getProperty(i));
      }
      // Example: copying min 20 and max 30 into a copy whose max is 10 rejects min 20, then
      // accepts max 30, and this second call sets min to 20.
      this.setProperty(PROP_MIN, rhs.getProperty(PROP_MIN)); // min may have been rejected before max was copied
   }

   @Override
   public Class<?> getPropertyClass(int nProp)
   {
      switch(nProp)
      {
         case PROP_CURVE: return AgeCurve.class;
         case PROP_WIDTH: return Integer.class;
         case PROP_AUTOHORZSCALE: return Boolean.class;
         case PROP_MIN: // fall through
         case PROP_MAX: return NegativeFloat.class;
         case PROP_RTOL:
         case PROP_FILL: return Boolean.class;
         case PROP_FILLCOLOUR: return Color.class;
         case PROP_SMOOTHING: return Smoothing.class;
      }
      // statement should never be reached
      assert false;
      return null;
   }
   
   @Override
   public int getAgeCurveID()
   {
      if (this.curve != null) { return this.curve.getCurveID(); }
      return super.getAgeCurveID();
   }
   
   @Override
   public String getPrefs()
   {
      String string = "";
      // Unlike getPropertiesString, this has ten fields: it adds the curve colour as "r,g,b" and
      // its line weight, and writes the direction and fill flags as true or false instead of 1 or
      // 0.
      String[] props = new String[10];
      props[0] = "" + this.panelWidth;
      props[1] = this.curveColour.getRed() + "," + this.curveColour.getGreen() + "," + this.curveColour.getBlue();
      props[2] = "" + this.curveWeight;
      props[3] = "" + (this.autoHorizScale ? 1 : 0);
      props[4] = "" + this.min;
      props[5] = "" + this.max;
      props[6] = "" + this.rightToLeft;
      props[7] = "" + this.fill;
      props[8] = "" + this.toHexString(this.fillColour);
      props[9] = "" + this.smoothing.level;
      for (String s : props) { string += s + "|"; }
      return string;
   }
   
   @Override
   public int hashCode()
   {
      int hash = 3;
      // The curve counts by its ID, and min and max are cast to float before hashing.
      hash = 73 * hash + (this.curve != null ? this.curve.getCurveID() : 0);
      hash = 73 * hash + Float.floatToIntBits(this.panelWidth);
      hash = 73 * hash + (this.autoHorizScale ? 1 : 0);
      hash = 73 * hash + Float.floatToIntBits((float)this.min);
      hash = 73 * hash + Float.floatToIntBits((float)this.max);
      hash = 73 * hash + (this.rightToLeft ? 1 : 0);
      hash = 73 * hash + (this.fill ? 1 : 0);
      hash = 73 * hash + this.fillColour.getRGB();
      hash = 73 * hash + Float.floatToIntBits(this.smoothing.level);
      return hash;
   }
   
   @Override
   public boolean isSimilarTo(PanelProperties comp)
   {
      // Unlike equals, this allows small differences: widths may differ by up to 3 and min or max
      // by up to 0.0029, while other properties such as the curve and fill colour must be equal
      // under Objects.equals.
      if (!(comp instanceof PanelAgeCurveProperties)) { return false; }
      if (this.equals(comp)) { return true; } // properties are an exact match
      PanelAgeCurveProperties rhs = (PanelAgeCurveProperties)comp;
      for (int i = 0; i < this.getnProps(); i++)
      {
         switch(i)
         {
            case PROP_WIDTH:
               if (Math.abs(this.panelWidth - rhs.panelWidth) > 3) { return false; }
               break;
            case PROP_AUTOHORZSCALE:
               if (this.autoHorizScale != rhs.autoHorizScale) { return false; }
               break;
            case PROP_MIN:
               if (Math.abs(this.min - rhs.min) > 0.0029f) { return false; }
               break;
            case PROP_MAX:
               if (Math.abs(this.max - rhs.max) > 0.0029f) { return false; }
               break;
            case PROP_RTOL:
               if (this.rightToLeft != rhs.rightToLeft) { return false; }
               break;
            case PROP_FILL:
               if (this.fill != rhs.fill) { return false; }
               break;
            case PROP_SMOOTHING:
               if (this.smoothing != rhs.smoothing) { return false; }
            default:
               if (!Objects.equals(this.getProperty(i), rhs.getProperty(i))) { return false; }
               break;
         }
      }
      
      return true;
   }
}
