/*
 * Holds how a correlation line is drawn and labelled: boundary symbol, pen weight, colour, label
 * flag, label position, abbreviation flag, font size and alignment. The settings travel as a
 * pipe-delimited string, written by getProperties and read back by the String constructor in the
 * same field order. Package-level and public setters report whether a value actually changed.
 * equals and hashCode cover every field, so two styles with identical settings compare equal.
 */
package ixtenix.correlation;

import com.stratadata.model3.scheme.Boundary;

import java.awt.Color;

import ixtenix.core.ChartProperties.FontSize;
import ixtenix.graphics.text.HorizontalAlignment;

import ixtenix.util.colour.ColourUtils;
import util.SB;
import util.SBEnumUtils;

public class CorrLineStyle 
{
  private Color colour=Color.BLACK;
  private float weight=0.2f;
  private Boundary bnd=null;
  private boolean label=true, labelAbr=false;
  /**
   * Null means no position is chosen; getProperties writes it as an empty field.
   */
  private LabelPosition position=null;
  private FontSize fontSize=FontSize.SMALL;
  private HorizontalAlignment alignment=HorizontalAlignment.Centre;
  
  public static enum LabelPosition
  {
    ABOVE("Above"),
    BELOW("Below"),
    THROUGH("Through");
    private final String descr;
    private LabelPosition(String descr)
    {
      this.descr=descr;
    }
    public String toString() { return descr; }
  }
  
  /**
   * Keeps the field defaults: black, weight 0.2, label shown, not abbreviated, small font,
   * centred, with no boundary and no position.
   */
  CorrLineStyle()
  {
  }
 
  public CorrLineStyle(Color colour, float weight, Boundary bnd, boolean label, LabelPosition position, boolean abr, FontSize fontSize, HorizontalAlignment alignment) 
  {
    this.colour=colour;
    this.weight=weight;
    this.bnd=bnd;
    this.label=label;
    this.position=position;
    this.labelAbr=abr;
    this.fontSize=fontSize;
    this.alignment=alignment;
  }
  
  public CorrLineStyle(String props)
  {
    if (props==null) return;
    // By index, the fields are boundary, weight, colour, label flag, position, abbreviation flag,
    // font size and alignment. String.split drops trailing empty fields, so a short string leaves
    // the later fields at their defaults.
    String s[]=props.split("\\|");
    for (int i=0; i<s.length; i++) {
      // Empty fields keep their default, except the colour field, where empty means no colour. For
      // example "|0.3|" leaves the boundary null, sets weight 0.3 and keeps black, because index 2
      // is never reached.
      if (i==2 || !s[i].isEmpty()) {
        switch (i) {
          case 0: bnd=Boundary.valueOf(s[i]); break;
          case 1: weight=Float.parseFloat(s[i]); break;
          case 2: colour=s[i].isEmpty() ? null : ColourUtils.getColour(s[i]); break;
          // Flags are stored as 1 or 0; any other integer reads as false.
          case 3: label=Integer.parseInt(s[i])==1; break;
          case 4: position=!s[i].isEmpty() ? LabelPosition.valueOf(s[i]) : null; break;
          case 5: labelAbr=Integer.parseInt(s[i])==1; break;
          case 6: fontSize=FontSize.valueOf(s[i]); break;
          case 7: alignment=SBEnumUtils.searchEnum(HorizontalAlignment.class, s[i]); break;
        }
      }
    }
  }
  
  public Color getColour() { return colour; }
  public Boundary getBnd() { return bnd; }
  public LabelPosition getLabelPosition() { return position; }
  /**
   * A zero or negative stored weight is reported as 0.1, so callers always get a positive stroke
   * width.
   */
  public float getWeight() { return weight<=0 ? 0.1f : weight; }
  public boolean getLabel() { return label; }
  public boolean getLabelAbr() { return labelAbr; }
  public FontSize getFontSize() { return fontSize; }
  public HorizontalAlignment getAlignment() { return alignment; }
  
  public String getProperties()
  {
    String props[]=new String[8];
    // Fields follow the parsing order, and a null boundary or position becomes an empty field.
    // Every field, including the last, is followed by a pipe, for example
    // "|0.2|...|1||0|SMALL|CENTRE|" for the defaults.
    props[0]=""+(bnd!=null ? bnd.name() : "");
    props[1]=""+weight;
    props[2]=colour!=null ? ColourUtils.DBColourString(colour, true, false) : "";
    props[3]=""+(label ? 1 : 0);
    props[4]=""+(position!=null ? position.name() : "");
    props[5]=""+(labelAbr ? 1 : 0);
    props[6]=""+fontSize.name();
    props[7]=""+(alignment!=null ? alignment.name().toUpperCase() : "");
    String string="";
    for (String s : props)
      string+=s+"|";
    return string;
  }

  public int hashCode() 
  {
    int hash=3;
    hash=67*hash+(this.colour!=null ? this.colour.hashCode() : 0);
    hash=67*hash+Float.floatToIntBits(this.weight);
    hash=67*hash+(this.bnd!=null ? this.bnd.hashCode() : 0);
    hash=67*hash+(this.label ? 1 : 0);
    hash=67*hash+(this.labelAbr ? 1 : 0);
    hash=67*hash+(this.position!=null ? this.position.hashCode() : 0);
    hash=67*hash+this.fontSize.hashCode();
    hash=67*hash+(this.alignment!=null ? this.alignment.hashCode() : 0);
    return hash;
  }
  
  public boolean equals(Object obj) 
  {
    if (obj==null)
      return false;
    if (getClass()!=obj.getClass())
      return false;
    final CorrLineStyle other=(CorrLineStyle)obj;
    if (this.colour!=other.colour && (this.colour==null || !this.colour.equals(other.colour)))
      return false;
    if (Float.floatToIntBits(this.weight)!=Float.floatToIntBits(other.weight))
      return false;
    if (this.bnd!=other.bnd)
      return false;
    if (this.label!=other.label)
      return false;
    if (this.labelAbr!=other.labelAbr)
      return false;
    if (this.fontSize!=other.fontSize)
      return false;
    if (this.alignment!=other.alignment)
      return false;
    if (this.position!=other.position)
      return false;
    return true;
  }

  public boolean setColour(Color colour)
  {
    // Returns true only when the colour really changes, and two nulls count as equal.
    if (colour==null ? this.colour==null : colour.equals(this.colour)) return false;
    this.colour=colour;
    return true;
  }
  
  boolean setWeight(float weight) 
  {
    // Changes of 0.1 or less are ignored and return false. For example, going from 0.2 to 0.25
    // keeps 0.2, while 0.456 is stored as 0.46.
    if (Math.abs(weight-this.weight)>0.1) {//Round to two significant figures
      this.weight=(float)SB.roundToSignificantFigures(weight, 2);
      return true;
    }
    return false;
  }

  boolean setBnd(Boundary bnd) 
  {
    // Identity comparison is enough for enum values; the remaining setters follow the same
    // changed-or-not pattern.
    if (this.bnd!=bnd) {
      this.bnd=bnd;
      return true;
    }
    return false;
  }

  boolean setLabel(boolean label) {
    if (this.label!=label) {
      this.label=label;
      return true;
    }
    return false;
  }
  
  boolean setLabelAbr(boolean labelAbr) {
    if (this.labelAbr!=labelAbr) {
      this.labelAbr=labelAbr;
      return true;
    }
    return false;
  }

  boolean setPosition(LabelPosition position) 
  {
    if (this.position!=position) {
      this.position=position;
      return true;
    }
    return false;
  }

  public boolean setFontSize(FontSize fontSize) 
  {
    if (this.fontSize!=fontSize) {
      this.fontSize=fontSize;
      return true;
    }
    return false;
  }

  public boolean setAlignment(HorizontalAlignment alignment) 
  {
    if (this.alignment!=alignment) {
      this.alignment=alignment;
      return true;
    }
    return false;
  }

  /**
   * CHRONO and SURFACE correlations get no default boundary symbol, and every other type defaults
   * to CONF.
   */
  public static Boundary getDefaultBnd(CorrelationType type)
  {
    switch (type) {
      case CHRONO:
      case SURFACE:
        return null;
      default:
        return Boundary.CONF;
    }
  }
}
