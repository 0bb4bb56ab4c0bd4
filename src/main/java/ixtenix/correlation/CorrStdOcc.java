/*
 * Describes one standard correlation for a chart: its type, scope, data types, interpretation,
 * scheme and hierarchy level, plus visibility and matching settings. All fields are final, and the
 * data-type set passed in is stored as given. copy builds a new instance with its own set and
 * optionally a different interpretation or scheme. The same fields feed two outputs: writeXML
 * emits a StandardCorrelation element, and getDbInsertString builds an SQL insert whose table and
 * columns depend on whether the type is a unit type.
 */
package ixtenix.correlation;

import com.stratadata.model3.event.EventType;
import com.stratadata.model3.scheme.Confidence;

import java.io.BufferedWriter;
import java.io.IOException;
import java.sql.SQLException;
import java.util.EnumSet;

import model3.DataType;
import model3.IGDIntervalZone;
import model3.SBdb;

import util.SB;

public class CorrStdOcc 
{
  final CorrelationType type;
  final CorrelationScope scope;
  /**
   * Raw set read as enums. writeXML writes EventType and IGDIntervalZone.BoundaryType members and
   * skips members of any other kind.
   */
  final EnumSet dataTypes;
  final boolean visible, useBlockInterp;
  final int maxUnconfidence;
  final boolean correlateRangedIntervals;
  final String style;
  /**
   * schID and hier are 0 when the shorter constructor is used.
   */
  final int interpID, hier, schID;

  public CorrStdOcc(CorrelationType type, CorrelationScope scope, EnumSet dataTypes, boolean visible, String style,
          int interpID, int maxUnconfidence, boolean correlateRangedIntervals, boolean useBlockInterp)
  {
    this.type=type;
    this.scope=scope;
    this.visible=visible;
    this.useBlockInterp=useBlockInterp;
    this.style=style;
    this.dataTypes=dataTypes;
    this.interpID=interpID;
    this.maxUnconfidence=maxUnconfidence;
    this.correlateRangedIntervals=correlateRangedIntervals;
    this.hier=0;
    this.schID=0;
  }
  /**
   * Full form used by copy, setting schID and hier explicitly.
   */
  public CorrStdOcc(CorrelationType type, CorrelationScope scope, EnumSet dataTypes, boolean visible, String style,
          int interpID, int schID, int hier, int maxUnconfidence, boolean correlateRangedIntervals, boolean useBlockInterp)
  {
    this.type=type;
    this.scope=scope;
    this.visible=visible;
    this.useBlockInterp=useBlockInterp;
    this.style=style;
    this.dataTypes=dataTypes;
    this.interpID=interpID;
    this.schID=schID;
    this.hier=hier;
    this.maxUnconfidence=maxUnconfidence;
    this.correlateRangedIntervals=correlateRangedIntervals;
  }
  
  public CorrStdOcc copy()
  {
    return copy(null, null);
  }
  
  /**
   * Null arguments keep this object's IDs, so copy() duplicates it with a fresh data-type set; the
   * style string and flags are reused unchanged.
   */
  public CorrStdOcc copy(Integer interpID, Integer schID) 
  {
    return new CorrStdOcc(
            type, scope, dataTypes!=null ? EnumSet.copyOf(dataTypes) : null, visible, style, 
            interpID!=null ? interpID : this.interpID, schID!=null ? schID : this.schID, hier, maxUnconfidence, correlateRangedIntervals, useBlockInterp);
  }
  
  String getDataTypeString()
  {
    // Enum names are joined by commas in the set's iteration order, for example "A,B" for a
    // two-member set; a null or empty set gives an empty string.
    if (dataTypes!=null && !dataTypes.isEmpty()) {
      String s="";
      for (Object o : dataTypes) {
        if (!s.isEmpty()) s+=",";
        s+=((Enum)o).name();
      }
      return s;
    } return "";
  }

  @Override
  public int hashCode()
  {
    // schID is left out of the hash although equals compares it. Equal objects still get the same
    // hash, because every hashed field is also compared in equals.
    int hash=5;
    hash=97*hash+(this.type!=null ? this.type.hashCode() : 0);
    hash=97*hash+(this.scope!=null ? this.scope.hashCode() : 0);
    hash=97*hash+(this.dataTypes!=null ? this.dataTypes.hashCode() : 0);
    hash=97*hash+(this.visible ? 1 : 0);
    hash=97*hash+(this.style!=null ? this.style.hashCode() : 0);
    hash=97*hash+this.interpID;
    hash=97*hash+this.hier;
    hash=97*hash+this.maxUnconfidence;
    hash=97*hash+(this.correlateRangedIntervals ? 1 : 0);
    hash=97*hash+(this.useBlockInterp ? 1 : 0);
    return hash;
  }
  
  @Override
  public boolean equals(Object obj)
  {
    if (obj==null)
      return false;
    if (getClass()!=obj.getClass())
      return false;
    final CorrStdOcc other=(CorrStdOcc)obj;
    if (this.type!=other.type)
      return false;
    if (this.scope!=other.scope)
      return false;
    if (this.dataTypes!=other.dataTypes && (this.dataTypes==null || !this.dataTypes.equals(other.dataTypes)))
      return false;
    if (this.visible!=other.visible)
      return false;
    if ((this.style==null) ? (other.style!=null) : !this.style.equals(other.style))
      return false;
    if (this.interpID!=other.interpID)
      return false;
    if (this.hier!=other.hier)
      return false;
    if (this.maxUnconfidence!=other.maxUnconfidence)
      return false;
    if (this.correlateRangedIntervals!=other.correlateRangedIntervals)
      return false;
    if (this.useBlockInterp!=other.useBlockInterp)
      return false;
    if (this.schID!=other.schID)
      return false;
    return true;
  }
  
  String getPropString()
  {
    // Four settings joined by pipes; for example visible, maxUnconfidence 2, ranged off and block
    // interpolation on give "Y|2|N|Y".
    return (visible ? 'Y' : 'N')+"|"+maxUnconfidence+"|"+(correlateRangedIntervals ? 'Y' : 'N')+"|"+(useBlockInterp ? 'Y' : 'N');
  }
  
  public int getSchID()
  {
    return schID;
  }
  
  public int getInterpID()
  {
    return interpID;
  }
  
  /**
   * Writes the element at the given indent, with child elements at indent+3.
   */
  public void writeXML(BufferedWriter out, SBdb ws, int indent) throws IOException, SQLException
  {
    String ind=SB.getXMLIndent(indent);
    String ind2=SB.getXMLIndent(indent+3);
    // The Name attribute comes from Correlation.toDisplayString, using the scheme looked up by
    // schID in the workspace.
    out.write(ind+"<StandardCorrelation Name=\""+Correlation.toDisplayString(type, scope, dataTypes, ws.getIGDScheme(schID), hier)+"\">\n");
    out.write(ind2+"<CorrelationType>"+type.name()+"</CorrelationType>\n");
    out.write(ind2+"<CorrelationScope>"+scope.name()+"</CorrelationScope>\n");
    for (Object e : dataTypes) {
      if (e instanceof EventType) {
        out.write(ind2+"<EventType>"+((EventType)e).name()+"</EventType>\n");
      } else if (e instanceof IGDIntervalZone.BoundaryType) {
        out.write(ind2+"<BoundaryType>"+((IGDIntervalZone.BoundaryType)e).name()+"</BoundaryType>\n");
      }
    }
    try {
      // The interpretation description is passed through SB.getXMLstring. A database error while
      // reading it is rethrown as an unchecked exception with the cause attached.
      out.write(ind2+"<WellInterpretationID ID=\""+interpID+"\" Description=\""+SB.getXMLstring(ws.getInterp(interpID).getDescription())+"\"/>\n");
    } catch(SQLException sql) {
      throw new RuntimeException("Unexpected SQL error", sql);
    }
    if (style!=null) out.write(ind2+"<Properties>"+style+"</Properties>\n");
    out.write(ind2+"<VisibleOnly>"+visible+"</VisibleOnly>\n");
    // EVENT correlations record a minimum confidence converted from maxUnconfidence. CHRONO, LITHO
    // and BIOZONE record the hierarchy name for their data type and the scheme ID, and other types
    // add nothing.
    switch (type) {
      case EVENT:
        out.write(ind2+"<MinimumConfidence>"+Confidence.getMaxUnconfidence(maxUnconfidence).name()+"</MinimumConfidence>\n");
        break;
      case CHRONO:
      case LITHO:
      case BIOZONE:
        int igdType=DataType.getIGDType(type.getDataType());
        out.write(ind2+"<HierarchyLevel>"+IGDIntervalZone.getDefaultHierName(igdType, hier, true)+"</HierarchyLevel>\n");
        out.write(ind2+"<StratigraphicSchemeID>"+schID+"</StratigraphicSchemeID>\n");
    }
    out.write(ind+"</StandardCorrelation>\n");
  }
  
  public String getDbInsertString(SBdb sbdb, int chartID)
  {
    // Unit types go to CHTCORROCC_STD_UNIT with extra sch_id and hier columns, so the column list
    // and the values must switch together. Text fields pass through SB.DBString, while the numeric
    // IDs are inserted as they are; chart 7, for example, starts with "VALUES (7,".
    return "INSERT INTO "+sbdb.DBTableName(CorrelationType.isUnitType(type) ? "CHTCORROCC_STD_UNIT" : "CHTCORROCC_STD")+" (chart_id,type,scope,data_types,interp_id,"+(CorrelationType.isUnitType(type) ? "sch_id,hier,":"")+"prop,style) VALUES ("
        +chartID+","+SB.DBString(type.name())+","+SB.DBString(scope.name())+","+SB.DBString(getDataTypeString())+","+interpID+","+(CorrelationType.isUnitType(type) ? (schID+","+hier+",") : "")+SB.DBString(getPropString())+","+SB.DBString(style)
        +")";
  }
}
