package ixtenix.panel;

import com.stratadata.model3.Discipline;
import com.stratadata.util.depth.DepthUnits;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import ixtenix.core.PanelKey;
import ixtenix.core.PanelWellHeader;

import model3.SBdb;

/**
 * Reads the panels of legacy charts and templates (ixtenix.legacy): '|'-separated attribute lists.
 * <p>
 * Attribute 0 is the legacy panel type. A panel showing data holds: 1 well ID, 2 discipline code (taxon and
 * biozone panels), 3 interpretation ID (interpretation panels), 4 scheme ID (biozone panels), 6-9 top and base
 * depth, scale and depth units, 11 title, and from 12 on the panel's own settings in the order of today's
 * properties string. The pseudo-panels 11 (block captions), 12 (header) and 13 (key) hold their settings
 * from attribute 1 on.
 */
public final class LegacyChartPanelConverter {

    /**
     * Attribute indexes within a panel's list; the class comment gives the full layout.
     */
    private static final int ATT_DISC = 2, ATT_INTERP = 3, ATT_SCHEME = 4, ATT_UNITS = 9, ATT_SETTINGS = 12;

    private LegacyChartPanelConverter() {
    }

    /**
     * @return the panel type of a legacy panel type, null for the pseudo-panels 11-13, unknown types and
     *  taxon or biozone panels of no known discipline
     */
    public static PanelType getPanelType(int legacyType, String[] attributes) {
        switch (legacyType) {
            case 0: return PanelType.BLANK;
            case 1: return PanelType.SCALE;
            case 2: return PanelType.SAMPLES;
            case 4: return PanelType.BIOCOMS;
            case 5: return PanelType.EVENT;
            case 6: return PanelType.LITHOZONE;
            case 7: return PanelType.CHRONOZONE;
            case 8: return PanelType.INTLITH;
            case 10: return PanelType.WLOG;
            case 3:
            case 9:
                // Legacy types 3 and 9 get their panel type from the discipline code in attribute
                // 2. If the code is unknown, there is no panel type.
                Discipline d = Discipline.getDisc(attributes[ATT_DISC]);
                if (d == null) {
                    return null;
                }
                return legacyType == 3 ? PanelType.getDiscType(d) : PanelType.getBiozoneType(d);
            default:
                return null;
        }
    }

    public static PanelWellHeader getHeaderPanel(String[] attributes) {
        return new PanelWellHeader(pseudoPanelSettings(attributes));
    }

    public static PanelKey getKeyPanel(String[] attributes) {
        return new PanelKey(pseudoPanelSettings(attributes));
    }

    /** @return the interpretation shown by an interpretation panel, null for other panels or none (0) */
    public static Integer getInterpID(int legacyType, String[] attributes) {
        PanelType type = getPanelType(legacyType, attributes);
        if (type == null || !type.isInterpPanel()) {
            return null;
        }
        // parseInt throws NumberFormatException if the attribute is not a number. A value of 0 or
        // less means no interpretation.
        int interpID = Integer.parseInt(attributes[ATT_INTERP]);
        return interpID > 0 ? interpID : null;
    }

    /** @return the scheme of a biozone panel, -1 if it has none or the scheme is not in the database */
    public static int getPanelZonesSchemeID(SBdb sbdb, String[] attributes) throws SQLException {
        int schID = Integer.parseInt(attributes[ATT_SCHEME]);
        // The database is asked about the scheme only for a positive ID.
        return schID > 0 && sbdb.getIGDScheme(schID) != null ? schID : -1;
    }

    /**
     * @param chartUnits depth units of the chart: a scale panel in other units shows the alternative units
     * @param moreAtts the trace definitions of a wireline log panel, each "abr|..." as a LogDef string
     */
    public static PanelProperties getPanelProperties(SBdb sbdb, char chartUnits, PanelType type, String[] attributes,
            List<String> moreAtts) throws SQLException {
        // The settings were split on '|' together with the fixed attributes, so they are joined
        // back: {…, "a", "b"} from index 12 gives "a|b". The settings are null when the list ends
        // before index 12.
        String settings = attributes.length > ATT_SETTINGS
                ? String.join("|", Arrays.copyOfRange(attributes, ATT_SETTINGS, attributes.length)) : null;
        PanelPropertiesBuilder b = new PanelPropertiesBuilder(type, settings);
        for (String trace : moreAtts) {
            // The key of a trace is the text before its first '|'. Each trace must contain a '|',
            // or substring throws.
            b.logDef(trace.substring(0, trace.indexOf('|')), trace);
        }
        PanelProperties p = b.build(sbdb, null);
        // The property is true when the scale's own units differ from the chart's. An empty units
        // attribute leaves the builder's value.
        if (type == PanelType.SCALE && !attributes[ATT_UNITS].isEmpty()) {
            p.setProperty(PanelScaleProperties.PROP_UNITS, DepthUnits.getUnits(attributes[ATT_UNITS].charAt(0)).getChar() != chartUnits);
        }
        return p;
    }

    private static String pseudoPanelSettings(String[] attributes) {
        // Pseudo-panels have no fixed attributes, so everything from index 1 on is their settings
        // string.
        return String.join("|", Arrays.copyOfRange(attributes, 1, attributes.length));
    }
}
