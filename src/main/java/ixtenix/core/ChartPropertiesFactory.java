package ixtenix.core;

import java.sql.SQLException;

import model3.Lastval;
import model3.SBdb;

/**
 * ChartPropertiesFactory.
 *
 */
public class ChartPropertiesFactory {

    /**
     * These are the stored preference keys. Renaming one strands existing saved values.
     */
    public static final String PREF_STRING = "CHTPROP";
    public static final String PREF_STRING_SCH = "CHTPROPSCH";
    public static final String PREF_STRING_HDR = "CHTPROPHDR";
    public static final String PREF_STRING_KEY = "CHTPROPKEY";

    private ChartPropertiesFactory() {
    }

    /**
     * Instantiate ChartProperties instance with properties encoded to sBdb.
     *
     * @param sbdb from which properties should be derived for the renderer.
     * @return
     */
    public static ChartProperties newInstance(SBdb sbdb) {
        // Gives a default-valued object when the database is null or cannot be read.
        return newInstance(sbdb, new ChartProperties());
    }

    /**
     *
     * @param sbdb
     * @return ChartProperties instance with properties encoded to sBdb, or
     * null if sBdb is null or cannot be read.
     */
    public static ChartProperties newDecodedInstance(SBdb sbdb) {
        // Same as newInstance, but returns null in those two cases.
        return newInstance(sbdb, null);
    }

    private static ChartProperties newInstance(SBdb sbdb, ChartProperties defaultObject) {
        //Pull strings from database
        if (sbdb == null) {
            return defaultObject;
        }
        String encoded;
        String schEncoded;
        String hdrEncoded;
        String keyEncoded;
        try {
            encoded = Lastval.getString(sbdb, (PREF_STRING));
            schEncoded = Lastval.getString(sbdb, (PREF_STRING_SCH));
            hdrEncoded = Lastval.getString(sbdb, (PREF_STRING_HDR));
            keyEncoded = Lastval.getString(sbdb, (PREF_STRING_KEY));
        } catch (SQLException e) {
            e.printStackTrace();
            return defaultObject;
        }
        // A missing or non-numeric scheme ID leaves 0.
        int schID = 0;
        if (schEncoded != null) {
            try {
                schID = Integer.parseInt(schEncoded);
            } catch (NumberFormatException nfe) {
            }
        }

        // A null string here yields default properties.
        ChartProperties cp = new ChartProperties(encoded, schID);

        // A blank header or key string leaves that part null.
        if (hdrEncoded != null && !hdrEncoded.trim().isEmpty()) {
            cp.header = new PanelWellHeader(hdrEncoded);
        }

        if (keyEncoded != null && !keyEncoded.trim().isEmpty()) {
            cp.key = new PanelKey(keyEncoded);
        }
        // Must follow header construction, since it blanks fields on the header just built.
        cp.clearNonPrefFields();
        return cp;
    }

}
