/*
 * Holds the fixed settings for placing one correlation template on a chart: template ID, well
 * interpretation ID, visibility, style string, datum string, confidence threshold, and the
 * ranged-interval and block-interpretation flags. Correlation.createCorrelation reads these fields
 * directly to build a live templated Correlation. The same values are written out in two forms.
 * writeXML emits a Correlation element and looks up the interpretation description through the
 * database handle. getDbInsertString builds a CHTCORROCC INSERT statement that packs the flags
 * into a pipe-separated prop string. copy rebinds the template or interpretation ID and keeps
 * every other setting.
 */
package ixtenix.correlation;

import com.stratadata.model3.scheme.Confidence;

import java.io.BufferedWriter;
import java.io.IOException;
import java.sql.SQLException;

import model3.SBdb;

import util.SB;

public class CorrTemplateOcc {
    final int corrschID;
    final int interpID;
    final boolean visible;
    final boolean useBlockInterp;
    final String style;
    final String datumString;
    final int maxUnconfidence;
    final boolean correlateRangedIntervals;

    public CorrTemplateOcc(int ID, int interpID, boolean visible,
		           String style, String datumString, int maxUnconfidence,
                           boolean correlateRangedIntervals,
		           boolean useBlockInterp) {
	// The ID parameter becomes corrschID, the template ID written as CorrelationID in XML and
	// corrsch_id in SQL.
	this.corrschID = ID;
	this.interpID = interpID;
	this.visible = visible;
	this.useBlockInterp = useBlockInterp;
	this.style = style;
	this.datumString = datumString;
	this.maxUnconfidence = maxUnconfidence;
	this.correlateRangedIntervals = correlateRangedIntervals;
    }

    /** Create a copy with an optional new template ID and optional new interp ID */
    public CorrTemplateOcc copy(Integer corrschID, Integer interpID) {
	// A null argument keeps the current value, so copy(12, null) gives template 12 on the same
	// interpretation.
	return new CorrTemplateOcc(corrschID != null ? corrschID : this.corrschID,
				   interpID != null ? interpID : this.interpID,
				   visible, style,
                                   datumString, maxUnconfidence,
                                   correlateRangedIntervals,
				   useBlockInterp);
    }

    /** Create a straight copy */
    public CorrTemplateOcc copy() {
	return copy(null, null);		
    }

    /**
     * The fields are mixed with multiplier 79, but datumString is not included, so occurrences
     * that differ only by datum share a hash while equal objects still hash alike.
     */
    public int hashCode() {
	int hash = 7;
	hash = 79 * hash + this.corrschID;
	hash = 79 * hash + this.interpID;
	hash = 79 * hash + (this.visible ? 1 : 0);
	hash = 79 * hash + (this.style != null ? this.style.hashCode() : 0);
	hash = 79 * hash + this.maxUnconfidence;
        hash = 79 * hash + (this.correlateRangedIntervals ? 1 : 0);
	hash = 79 * hash + (this.useBlockInterp ? 1 : 0);
	return hash;
    }

    public boolean equals(Object obj) {
	if (obj == null) 
	    return false;

	// An exact class match is required, so an instance of a subclass never equals a plain
	// CorrTemplateOcc.
	if (getClass() != obj.getClass())
	    return false;

	final CorrTemplateOcc other = (CorrTemplateOcc)obj;

	if (this.corrschID != other.corrschID)
	    return false;

	if (this.interpID != other.interpID)
	    return false;

	if (this.visible != other.visible)
	    return false;

	if (this.useBlockInterp != other.useBlockInterp)
	    return false;

	if ((this.style == null) ? (other.style != null)
                                 : !this.style.equals(other.style))
	    return false;

	if (this.maxUnconfidence != other.maxUnconfidence)
	    return false;
	
	if (this.correlateRangedIntervals != other.correlateRangedIntervals)
            return false;

        return (this.datumString == null) ? (other.datumString == null) 
                                          : this.datumString.equals(other.datumString);
    }

    /**
     * The char and String operands concatenate into text, for example "Y|100|N|Y" when visible is
     * true, maxUnconfidence is 100, correlateRangedIntervals is false and useBlockInterp is true.
     * When correlateRangedIntervals is true the block flag is dropped, giving "N|0|Y".
     */
    String getPropString() {
	 return (visible ? 'Y' : 'N') + "|" + maxUnconfidence + "|" +
                (correlateRangedIntervals ? "Y" : ("N|" + (useBlockInterp ? 'Y' : 'N')));
    }

    public int getCorrschID() {
	return corrschID;
    }

    public int getInterpID() {
	return interpID;
    }

    public boolean isVisible() {
	return visible;
    }

    public int getMaxUnconfidence() {
	return maxUnconfidence;
    }

    public String getDatumString() {
        return this.datumString;
    }

    public void writeXML(BufferedWriter out, SBdb ws, int indent,
                         CorrelationType type) throws IOException {
	String ind = SB.getXMLIndent(indent);
	// Child elements are indented three levels deeper than the enclosing Correlation element.
	String ind2 = SB.getXMLIndent(indent+3);

	out.write(ind + "<Correlation CorrelationID=\"" + corrschID + "\">\n");

        try {
	    out.write(ind2 + "<WellInterpretationID ID=\"" + interpID +
		      "\" Description=\"" + SB.getXMLstring(ws.getInterp(interpID).getDescription()) +
		      "\"/>\n");
        } catch (SQLException sql) {
            // writeXML declares only IOException, so a database failure during the description
            // lookup escapes unchecked.
            throw new RuntimeException("Unexpected SQL error", sql);
        }

	if (style != null) out.write(ind2 + "<Properties>" + style + "</Properties>\n");
	out.write(ind2 + "<VisibleOnly>" + visible + "</VisibleOnly>\n");

	// MinimumConfidence is only written for EVENT correlations and holds the name of the
	// Confidence constant mapped from maxUnconfidence.
	if (type == CorrelationType.EVENT) {
	    out.write(ind2 + "<MinimumConfidence>" + 
		      Confidence.getMaxUnconfidence(maxUnconfidence).name() +
		      "</MinimumConfidence>\n");
	}

	// A null or empty datum string produces no Datum element.
	if (datumString != null && !datumString.isEmpty()) {
	    out.write(ind2 + "<Datum>" + datumString + "</Datum>\n");
	}

	out.write(ind + "</Correlation>\n");
    }

    public String getDbInsertString(SBdb sbdb, int chartID) {
	// The values are concatenated into SQL text, with strings passed through SB.DBString and a
	// null datum written as the literal NULL.
	return "INSERT INTO " + sbdb.DBTableName("CHTCORROCC") +
	       " (chart_id,corrsch_id,interp_id,prop,style,datum) VALUES (" +
               chartID + "," + getCorrschID() + "," + getInterpID() + "," +
               SB.DBString(getPropString()) + "," + SB.DBString(style) + "," +
               (datumString != null ? SB.DBString(datumString) : "NULL") + ")";
    }
}
