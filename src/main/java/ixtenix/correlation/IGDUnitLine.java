package ixtenix.correlation;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;

import model3.IGDIntervalZone;
import model3.IGDUnitBase;
import model3.SBdb;

import util.SB;

/**
 * Chron/lith/biozone correlation line, defined by chart-unit-type, unit and
 * boundary type.
 */
public class IGDUnitLine extends CorrelationLine
{
   private final IGDUnitBase unit;
   /**
    * Only boundaryType can change after construction, through updateObjectType. The unit is fixed.
    */
   private IGDIntervalZone.BoundaryType boundaryType;

   /**
    * Construct an IGDUnitLine suitable for implementation
    * @param type
    * @param zone
    * @param bndType
    * @param props
    */
   public IGDUnitLine (CorrelationType type, IGDUnitBase zone, IGDIntervalZone.BoundaryType bndType, String props)
   {
      super(props, type);
      this.unit = zone;
      this.boundaryType = bndType;
      // Both asserts act only with assertions enabled. Without them, a null unit or boundary type
      // is not rejected here.
      assert (unit != null && boundaryType != null);
   }

   /**
    * Construct an IGDUnitLine suitable for driving on the given chart
    * @param type
    * @param zone
    * @param bndType
    * @param style
    * @param interpID 
    */
   public IGDUnitLine(CorrelationType type, IGDUnitBase zone, IGDIntervalZone.BoundaryType bndType, CorrLineStyle style, Integer interpID)
   {
      super(type, style, interpID);
      // This constructor also requires a unit correlation type, one for which
      // CorrelationType.isUnitType is true.
      assert (type == CorrelationType.CHRONO || type == CorrelationType.LITHO || type == CorrelationType.BIOZONE);
      this.unit = zone;
      this.boundaryType = bndType;
      assert (unit != null && boundaryType != null);
   }

   /**
    * Generate a copy of the rhs that is suitable for implementation.
    * @param rhs
    * @param defaultStyle
    * @param interpID 
    * @return 
    */
   static IGDUnitLine createImplementedCopy(IGDUnitLine rhs, CorrLineStyle defaultStyle, int interpID)
   {
      // use "raw" properties from existing style
      if (rhs.getStyle() != null) defaultStyle = new CorrLineStyle(rhs.getStyle().getProperties());
      // The correlation type is carried over from rhs. When rhs has a style, it is rebuilt so the
      // copy does not share it.
      IGDUnitLine l = new IGDUnitLine(rhs.getCorrelationType(), rhs.unit, rhs.boundaryType, defaultStyle, Integer.valueOf(interpID));
      return l;
   }

   @Override
   public Object getObject()
   {
      return unit;
   }

   @Override
   public Object getObjectType()
   {
      return boundaryType;
   }

   /**
    * Boundary type followed by the unit abbreviation or name
    * @return 
    */
   @Override
   public String toString()
   {
      return boundaryType.toString() + " "
         + ((this.getStyle() != null && this.getStyle().getLabelAbr()
              && !unit.getAbr().isEmpty()) ? unit.getAbr() : unit.getName());
   }

   /**
    * Return stored Colour or, if null, the intrinsic colour of the unit
    * (dark grey if that is white).
    * @return 
    */
   @Override
   public Color getColour()
   {
      // A style colour always wins. Only without one is the unit's colour used, and a white unit
      // colour is replaced by dark grey.
      Color colour = getStyle().getColour();
      if (colour == null)
      {
         if (!unit.getColour().equals(Color.WHITE))
         {
            colour = unit.getColour();
         }
         else
         {
            colour = Color.DARK_GRAY;
         }
      }
      return colour;
   }
   
   @Override
   CorrLineStyle.LabelPosition getDefaultLabelPosition()
   {
      switch (boundaryType)
      {
         // Only TOP boundaries are labelled below; all others are labelled above.
         case TOP: return CorrLineStyle.LabelPosition.BELOW;
      }
      return CorrLineStyle.LabelPosition.ABOVE;
   }

   @Override
   void store(int corrID, SBdb sbdb, Statement stmt) throws SQLException
   {
      // LITHO lines go to CHTLN_UNIT_LSTRAT, keyed by unit_id. CHRONO and BIOZONE lines go to
      // CHTLN_UNIT, keyed by igd_id. Both take unit.getUnitID().
      String sql = "INSERT INTO " + sbdb.DBTableName(this.getCorrelationType() == CorrelationType.LITHO ? "CHTLN_UNIT_LSTRAT" : "CHTLN_UNIT") + " (corrsch_id, " +
              (this.getCorrelationType() == CorrelationType.LITHO ? "unit_id" : "igd_id") + 
              ",bnd_type,style) VALUES ("
              + corrID+","+unit.getUnitID()+","+SB.DBString(boundaryType.name())+","
              + (getStyle() != null ? SB.DBString(getStyle().getProperties()) : "NULL")+")";
      stmt.executeUpdate(sbdb.modQuery(sql));
   }

   @Override
   String getDatumString()
   {
      // Example: unit 17 with a TOP boundary gives "17-TOP".
      return unit.getUnitID()+"-"+boundaryType.name();
   }

   @Override
   boolean updateObjectType(Object newType)
   {
      if (!(newType instanceof IGDIntervalZone.BoundaryType))
         throw new IllegalArgumentException("Attempt to update IGDUnitLine type to "+newType);

      IGDIntervalZone.BoundaryType type = (IGDIntervalZone.BoundaryType) newType;
      // boundaryType feeds hashCode, so change it only while the line is outside hash-based
      // collections. Returns true only on an actual change.
      if (boundaryType != type)
      {
         boundaryType = type;
         return true;
      }
      return false;
   }

   @Override
   CorrelationLine copy()
   {
      return new IGDUnitLine(getCorrelationType(), unit, boundaryType, getStyle() != null ? new CorrLineStyle(getStyle().getProperties()) : null, null);
   }

   /**
    * Create a IGDUnitLine's "link/descendent" 
    * @return new IGDUnitLine with link/descendent unit and a copy of this style
    */
   @Override
   CorrelationLine copyLink()
   {
      // unit.getLink() is used as returned. The new line keeps the correlation type and gets its
      // own style and no interpretation ID.
      return new IGDUnitLine(getCorrelationType(), unit.getLink(), boundaryType, getStyle() != null ? new CorrLineStyle(getStyle().getProperties()) : null, null);
   }

   /**
    * Note hashCode does not incorporate the correlation type, only the unit
    * and boundary type
    * @return 
    */
   @Override
   public int hashCode()
   {
      // Uses a subset of the fields equals compares, so equal lines still hash alike. Lines
      // differing only in correlation type share a hash.
      int hash = 7;
      hash = 47 * hash + (this.unit != null ? this.unit.hashCode() : 0);
      hash = 47 * hash + (this.boundaryType != null ? this.boundaryType.hashCode() : 0);
      return hash;
   }

   @Override
   public boolean equals(Object obj)
   {
      if (!(obj instanceof IGDUnitLine))
      {
         return false;
      }
      final IGDUnitLine other = (IGDUnitLine) obj;
      // Covers the same instance and a null unit on either side before calling equals.
      if (this.unit != other.unit && (this.unit == null || !this.unit.equals(other.unit)))
      {
         return false;
      }
      if (this.boundaryType != other.boundaryType)
      {
         return false;
      }
      return super.equals(obj);
   }

   @Override
   public boolean canEqual(Object o)
   {
      return o instanceof IGDUnitLine;
   }

   @Override
   public int compareTo(CorrelationLine o)
   {
      if (!(o instanceof IGDUnitLine))
         return this.getCorrelationType().compareTo(o.getCorrelationType());
      IGDUnitLine l = (IGDUnitLine)o;
      // This is identity, not equals. Only the same unit instance is ordered by boundary type.
      if (this.unit == l.unit)
         return boundaryType.compareTo(l.boundaryType);
      else if (unit.getSchID() != l.unit.getSchID())
      {  // order by scheme ID first
         // Scheme IDs are compared directly, so lower schemes sort first whatever the units, e.g.
         // scheme 3 before scheme 5.
         if (unit.getSchID() < l.unit.getSchID()) return -1;
         else return 1;
      }
      else return unit.compareTo(l.unit);
   }

   @Override
   void writeXML(BufferedWriter out, int indent) throws IOException
   {
      String ind1 = SB.getXMLIndent(indent);
      out.write(ind1+"<IGDUnitCorrelationLine Name=\""+SB.getXMLstring(this.toString())+"\">\n");
      // important to refer to UnitID in order to import into database table: CHTLN_UNIT or CHTLN_UNIT_LSTRAT
      String ind = SB.getXMLIndent(indent+3);
      out.write(ind+"<UnitID>"+unit.getUnitID()+"</UnitID>\n");
      out.write(ind+"<BoundaryType>"+boundaryType.name()+"</BoundaryType>\n");
      if (this.getStyle() != null) out.write(ind+"<Properties>"+this.getStyle().getProperties()+"</Properties>\n");
      out.write(ind1+"</IGDUnitCorrelationLine>\n");
   }

}
