package ixtenix.correlation;

import java.io.BufferedWriter;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;

import model3.SBdb;
import model3.Surface;

import util.SB;

/**
 * Surface correlation line.
 */
public class SurfaceLine extends CorrelationLine
{
   /**
    * A surface line has no sub-type. The surface alone, with the style, identifies it.
    */
   private final Surface surface;

   /**
    * Construct a SurfaceLine suitable for implementation
    * @param surface
    * @param props 
    */
   public SurfaceLine(Surface surface, String props)
   {
      super(props, CorrelationType.SURFACE);
      this.surface = surface;
   }

   /**
    * Construct a SurfaceLine suitable for driving on a chart.
    * @param surface
    * @param style
    * @param interpID 
    */
   public SurfaceLine(Surface surface, CorrLineStyle style, Integer interpID)
   {
      super(CorrelationType.SURFACE, style, interpID);
      this.surface = surface;
   }
   
   /**
    * Generate a copy of the rhs that is suitable for implementation.
    * @param rhs
    * @param defaultStyle 
    * @param interpID 
    * @return 
    */
   static SurfaceLine createImplementedCopy(SurfaceLine rhs, CorrLineStyle defaultStyle, int interpID)
   {
      // use "raw" properties from existing style
      if (rhs.getStyle() != null) defaultStyle = new CorrLineStyle(rhs.getStyle().getProperties());
      // When rhs has a style, it is rebuilt from its properties so the copy does not share it.
      // defaultStyle is used only when rhs has none.
      SurfaceLine l = new SurfaceLine(rhs.surface, defaultStyle, Integer.valueOf(interpID));
      return l;
   }

   @Override
   void store(int corrID, SBdb sbdb, Statement stmt) throws SQLException
   {
      // There is no type column, unlike event and unit lines, since the surface carries no line
      // sub-type.
      String sql = "INSERT INTO " + sbdb.DBTableName("CHTLN_SURFACE") + " (corrsch_id,surface_id,style) VALUES ("
         + corrID + "," + surface.getSurfaceID() + ","
         + (getStyle() != null ? SB.DBString(getStyle().getProperties()) : "NULL")
         + ")";
      stmt.executeUpdate(sbdb.modQuery(sql));
   }

   @Override
   String getDatumString()
   {
      // Concatenating with an empty string turns the ID into text, e.g. surface 15 gives "15".
      return ""+surface.getSurfaceID();
   }

   @Override
   boolean updateObjectType(Object newType)
   {
      // There is no sub-type to change, so this never reports a change.
      return false;
   }

   @Override
   CorrelationLine copy()
   {
      return new SurfaceLine(surface, getStyle() != null ? new CorrLineStyle(getStyle().getProperties()) : null, null);
   }

   /**
    * Create a SurfaceLine's "link/descendent" 
    * @return new SurfaceLine with link/descendent surface and a copy of this style
    */
   @Override
   CorrelationLine copyLink()
   {
      // The new line points to the linked surface, keeps a separate copy of the style and drops
      // the interpretation ID.
      return new SurfaceLine(surface.getLink(), getStyle() != null ? new CorrLineStyle(getStyle().getProperties()) : null, null);
   }

   @Override
   public Object getObject()
   {
      return surface;
   }

   /**
    * Surface lines are always labelled THROUGH
    * @return 
    */
   @Override
   CorrLineStyle.LabelPosition getDefaultLabelPosition()
   {
      return CorrLineStyle.LabelPosition.THROUGH;
   }

   /**
    * Surface name, with its type appended if the name does not parse as a type
    * @return 
    */
   @Override
   public String toString()
   {
      String s = surface.toString();
      // If the name already parses as a surface type, the type is not appended a second time.
      if (Surface.SurfaceType.parseType(s, null) == null)
         s = s + " " + surface.getTypeString();
      return s;
   }

   @Override
   public boolean canEqual(Object o)
   {
      return o instanceof SurfaceLine;
   }

   @Override
   public boolean equals(Object o)
   {
      if (!(o instanceof SurfaceLine))
         return false;
      SurfaceLine rhs = (SurfaceLine) o;
      if (!canEqual(rhs))
         return false;
      if (!this.surface.equals(rhs.surface))
         return false;
      return super.equals(o);
   }

   @Override
   public int hashCode()
   {
      int hash = 3;
      // Includes super.hashCode because equals includes super.equals; keep the two in step.
      hash = 73 * hash + (this.surface != null ? this.surface.hashCode() : 0);
      hash = 73 * hash + super.hashCode();
      return hash;
   }

   /**
    * Lines of other types are ordered by correlation type; surface lines by
    * scheme ID, then by surface.
    * @param o
    * @return 
    */
   @Override
   public int compareTo(CorrelationLine o)
   {
      if (!(o instanceof SurfaceLine))
         return this.getCorrelationType().compareTo(o.getCorrelationType());
      SurfaceLine l = (SurfaceLine)o;
      // Only the same instance compares as 0 here. Distinct surfaces go by scheme ID, then by
      // their own order, e.g. scheme 3 before scheme 5.
      if (this.surface == l.surface)
         return 0;
      else if (surface.getSchID() != l.surface.getSchID())
      {  // order by scheme ID first
         if (surface.getSchID() < l.surface.getSchID()) return -1;
         else return 1;
      }
      else return surface.compareTo(l.surface);
   }

   @Override
   void writeXML(BufferedWriter out, int indent) throws IOException
   {
      String ind1 = SB.getXMLIndent(indent);
      out.write(ind1+"<SurfaceCorrelationLine Name=\""+SB.getXMLstring(this.toString())+"\">\n");
      String ind = SB.getXMLIndent(indent+3);
      // Only the ID and the properties are written, as there is no type to record.
      out.write(ind+"<SurfaceID>"+surface.getSurfaceID()+"</SurfaceID>\n");
      if (this.getStyle() != null) out.write(ind+"<Properties>"+this.getStyle().getProperties()+"</Properties>\n");
      out.write(ind1+"</SurfaceCorrelationLine>\n");
   }
}
