package ixtenix.correlation;

import com.stratadata.model3.event.EventType;

import java.io.BufferedWriter;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;

import model3.SBEvent;
import model3.SBdb;

import util.SB;

/**
 * Correlation line with associated SBEvent and event type.
 */
public class EventLine extends CorrelationLine
{
   /**
    * The event is fixed. Only ev_type can change, through updateObjectType.
    */
   private final SBEvent event;
   private EventType ev_type;

   /**
    * Construct an EventLine suitable for implementation
    * @param event
    * @param type
    * @param props 
    */
   public EventLine(SBEvent event,  EventType type, String props)
   {
      super(props, CorrelationType.EVENT);
      this.event = event;
      this.ev_type = type;
   }

   /**
    * Construct an EventLine suitable for driving on the given chart
    * @param event
    * @param evType
    * @param style
    * @param interpID 
    */
   public EventLine(SBEvent event, EventType evType, CorrLineStyle style, Integer interpID)
   {
      super(CorrelationType.EVENT, style, interpID);
      this.event = event;
      this.ev_type = evType;
   }

   /**
    * Generate a copy of the rhs that is suitable for implementation.
    * @param rhs
    * @param defaultStyle 
    * @param interpID 
    * @return 
    */
   static EventLine createImplementedCopy(EventLine rhs, CorrLineStyle defaultStyle, int interpID)
   {
      // use "raw" properties from existing style
      if (rhs.getStyle() != null) defaultStyle = new CorrLineStyle(rhs.getStyle().getProperties());
      // When rhs has a style, it is rebuilt from its properties so the copy does not share that
      // style object. defaultStyle is used only when rhs has none.
      EventLine l = new EventLine(rhs.event, rhs.ev_type, defaultStyle, Integer.valueOf(interpID));
      return l;
   }

   @Override
   public Object getObject()
   {
      return event;
   }

   @Override
   public Object getObjectType()
   {
      return ev_type;
   }

   public EventType getEventType()
   {
      return ev_type;
   }

   /**
    * @return ev_id
    */
   public int getEventID()
   {
      return event.getEvID();
   }

   @Override
   CorrLineStyle.LabelPosition getDefaultLabelPosition()
   {
      switch (ev_type)
      {
         case TOP: return CorrLineStyle.LabelPosition.BELOW;
         case SINGLE: return CorrLineStyle.LabelPosition.THROUGH;
      }
      return CorrLineStyle.LabelPosition.ABOVE;
   }

   /**
    * Note that an EventLine's ev_type DOES contribute to equality
    * @param o
    * @return 
    */
   @Override
   public boolean equals(Object o)
   {
      if (!(o instanceof EventLine))
      {
         return false;
      }
      EventLine rhs = (EventLine) o;
      if (!canEqual(rhs))
      {
         return false;
      }
      if (!this.event.equals(rhs.event))
      {
         return false;
      }
      // The same event with a different type, e.g. TOP against SINGLE, is a different line.
      if (this.ev_type != rhs.ev_type)
      {
         return false;
      }
      return super.equals(o);
   }

   @Override
   public boolean canEqual(Object o)
   {
      return o instanceof EventLine;
   }

   /**
    * Note that an EventLine's ev_type DOES contribute to hashCode
    * @return 
    */
   @Override
   public int hashCode()
   {
      // Must use only fields that equals compares, ev_type included, or equal lines could hash
      // apart.
      int hash = 7;
      hash = 29 * hash + (this.event != null ? this.event.hashCode() : 0);
      hash = 29 * hash + (this.ev_type != null ? this.ev_type.hashCode() : 0);
      hash = 29 * hash + super.hashCode();
      return hash;
   }

   @Override
   void store(int corrID, SBdb sbdb, Statement stmt) throws SQLException
   {
      // The type is stored by constant name, so renaming an EventType constant changes stored
      // values. Style is NULL when the line has none.
      String sql = "INSERT INTO " + sbdb.DBTableName("CHTLN_EV") 
         + " (corrsch_id,ev_id,ev_type,style) VALUES ("
         + corrID + "," + event.getEvID() + "," + SB.DBString(ev_type.name()) + ","
         + (getStyle() != null ? SB.DBString(getStyle().getProperties()) : "NULL") 
         + ")";
      stmt.executeUpdate(sbdb.modQuery(sql));
   }

   /**
    * Returns string representation
    * @return 
    */
   @Override
   public String toString()
   {
      return event.toString(ev_type, true, getStyle() != null && getStyle().getLabelAbr(), false); 
   }
   
   @Override
   String getDatumString()
   {
      // Example: event 42 with type TOP gives "42-TOP".
      return event.getEvID()+"-"+ev_type.name();
   }

   @Override
   boolean updateObjectType(Object newType)
   {
      if (!(newType instanceof EventType))
         throw new IllegalArgumentException("Attempt to update EventLine type to "+newType);

      EventType type = (EventType) newType;
      // ev_type feeds hashCode, so change it only while the line is outside any hash-based set or
      // map, or it can no longer be found there. Returns true only on an actual change.
      if (ev_type != type)
      {
         ev_type = type;
         return true;
      }
      return false;
   }

   @Override
   CorrelationLine copy()
   {
      // The copy gets its own style object and no interpretation ID.
      return new EventLine(event, ev_type, getStyle() != null ? new CorrLineStyle(getStyle().getProperties()) : null, null);
   }

   /**
    * Create a EventLine's "link/descendent" 
    * @return new EventLine with link/descendent event and a copy of this style
    */
   @Override
   CorrelationLine copyLink()
   {
      // Call only when hasLink is true; otherwise the new line holds a null event.
      return new EventLine(event.getLink(), ev_type, getStyle() != null ? new CorrLineStyle(getStyle().getProperties()) : null, null);
   }

   /**
    * Whether or not the event has a link
    * @return 
    */
   @Override
   public boolean hasLink()
   {
      return event.getLink() != null;
   }

   /**
    * Orders by event, then by event type.
    * @param o
    * @return 
    */
   @Override
   public int compareTo(CorrelationLine o)
   {
      if (!(o instanceof EventLine))
         return this.getCorrelationType().compareTo(o.getCorrelationType());
      EventLine l = (EventLine)o;
      // This is identity, not equals. Only the same event instance is ordered by type; distinct
      // instances follow the event's own order.
      if (this.event == l.event)
      {
         return ev_type.compareTo(l.ev_type);
      }
      else
         return event.compareTo(l.event);
   }

   @Override
   void writeXML(BufferedWriter out, int indent) throws IOException
   {
      String ind1 = SB.getXMLIndent(indent);
      out.write(ind1+"<EventCorrelationLine Name=\""+SB.getXMLstring(this.toString())+"\">\n");
      // important to refer to EvID in order to import into database table: CHTLN_EV
      String ind = SB.getXMLIndent(indent+3);
      out.write(ind+"<EventID>"+event.getEvID()+"</EventID>\n");
      out.write(ind+"<EventType>"+ev_type.name()+"</EventType>\n");
      if (this.getStyle() != null) out.write(ind+"<Properties>"+this.getStyle().getProperties()+"</Properties>\n");
      out.write(ind1+"</EventCorrelationLine>\n");
   }
}
