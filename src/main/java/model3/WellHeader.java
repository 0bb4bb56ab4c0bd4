package model3;

import com.stratadata.model3.well.SectionType;

import java.awt.Color;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.Locale;

/**
 * The header of a well (a row of table WELLS): names, operator and client, dates, location, and the depths of
 * the rotary table, sea level and sea bed measured from the well's depth datum, in metres.
 */
public class WellHeader {

    /** The level that the well's depths are measured from. */
    public enum DepthDatum {
        ROTARY_TABLE,
        SEA_LEVEL,
        SEA_BED
    }

    final String name;
    final String code;
    final char type;
    final char units;
    final boolean tvdss;
    private final String altName;
    private final String operator;
    private final String client;
    private final String description;
    private final LocalDate spudDate;
    private final LocalDate completionDate;
    private final Double latDec;
    private final Double longDec;
    private final String geoDatum;
    private final Integer epsg;
    private final Double gridX;
    private final Double gridY;
    private final DepthDatum depthDatum;
    private final float rtElevation;
    private final float waterDepth;
    private final double td;
    private final Color colour;

    WellHeader(ResultSet rs) throws SQLException {
        name = rs.getString("well_name");
        code = rs.getString("well_code");
        // Only the first character is kept. NULL type means a well ('W') and NULL units mean 'M'.
        type = rs.getString("type") == null ? 'W' : rs.getString("type").charAt(0);
        units = rs.getString("units") == null ? 'M' : rs.getString("units").charAt(0);
        // For SQL NULL, getBoolean, getFloat and getDouble return false or 0, so a missing tvdss,
        // rt_elev, water_depth or td reads as false or 0.
        tvdss = rs.getBoolean("tvdss");
        altName = rs.getString("alt_name");
        operator = rs.getString("operator") == null ? "" : rs.getString("operator");
        client = rs.getString("client");
        description = rs.getString("descr");
        spudDate = rs.getObject("spud_date", LocalDate.class);
        completionDate = rs.getObject("comp_date", LocalDate.class);
        latDec = rs.getObject("lat_dec", Double.class);
        longDec = rs.getObject("long_dec", Double.class);
        geoDatum = rs.getString("geo_datum");
        epsg = rs.getObject("epsg", Integer.class);
        gridX = rs.getObject("grid_x", Double.class);
        gridY = rs.getObject("grid_y", Double.class);
        // NULL means ROTARY_TABLE. Any other value must match a constant name exactly, or valueOf
        // throws IllegalArgumentException.
        depthDatum = rs.getString("depth_datum") == null ? DepthDatum.ROTARY_TABLE
                : DepthDatum.valueOf(rs.getString("depth_datum"));
        rtElevation = rs.getFloat("rt_elev");
        waterDepth = rs.getFloat("water_depth");
        td = rs.getDouble("td");
        // The column is checked with getObject first because getInt would return 0 for NULL. The
        // int is packed RGB, and the Color is opaque.
        colour = rs.getObject("colour") == null ? null : new Color(rs.getInt("colour"));
    }

    public String getWellAltName() {
        return altName;
    }

    /** Never null: "" when not known. */
    public String getOperator() {
        return operator;
    }

    public String getClient() {
        return client;
    }

    public String getDescription() {
        return description;
    }

    public LocalDate getSpudDate() {
        return spudDate;
    }

    public LocalDate getCompletionDate() {
        return completionDate;
    }

    public SectionType getSectionType() {
        return type == 'O' ? SectionType.OUTCROP : SectionType.WELL;
    }

    public Color getColour() {
        return colour;
    }

    // location

    public boolean hasLocation() {
        return latDec != null && longDec != null;
    }

    /** Latitude in decimal degrees, north positive; null when not known. */
    public Double getLat_dec() {
        return latDec;
    }

    /** Longitude in decimal degrees, east positive; null when not known. */
    public Double getLong_dec() {
        return longDec;
    }

    public String getGeoDatum() {
        return geoDatum;
    }

    /** The EPSG code of the latitude and longitude (WGS 84 when not given), "EPSG:4326" with prefix. */
    public String getEpsgCode(boolean prefix) {
        // WGS 84 (4326) is used when no code is stored, so getEpsgCode(true) gives "EPSG:4326".
        int code = epsg == null ? 4326 : epsg;
        return prefix ? "EPSG:" + code : String.valueOf(code);
    }

    public Double getGridX() {
        return gridX;
    }

    public Double getGridY() {
        return gridY;
    }

    /** The latitude as 57.12345°N (decimal) or 57°07'24.42"N. */
    public String getLatString(boolean decimal) {
        return coordString(latDec, decimal, 'N', 'S');
    }

    public String getLongString(boolean decimal) {
        return coordString(longDec, decimal, 'E', 'W');
    }

    public String getLatitudeCoordinate() {
        return getLatString(false);
    }

    public String getLongitudeCoordinate() {
        return getLongString(false);
    }

    private static String coordString(Double v, boolean decimal, char positive, char negative) {
        if (v == null) {
            return "";
        }
        char hemisphere = v < 0 ? negative : positive;
        double a = Math.abs(v);
        if (decimal) {
            // Locale.ROOT keeps the decimal point a dot whatever the default locale is.
            return String.format(Locale.ROOT, "%.5f°%c", a, hemisphere);
        }
        // Worked example: 57.12345 × 360000 = 20564442 hundredths, which splits into 57°, 3427 %
        // 60 = 7' and 2442 / 100 = 24.42". Formatting the seconds on their own could show 59.996
        // as 60.00".
        long hundredths = Math.round(a * 360000); // rounded to the hundredths of seconds shown, before splitting
        return String.format(Locale.ROOT, "%d°%02d'%05.2f\"%c", hundredths / 360000, hundredths / 6000 % 60,
                hundredths % 6000 / 100.0, hemisphere);
    }

    // depths

    public DepthDatum getDepthDatum() {
        return depthDatum;
    }

    /** Total depth (measured). */
    public double getTD() {
        return td;
    }

    /** The water depth rounded to metres; 0 on land. */
    public int getSBValue() {
        // Math.round on a float gives an int, with halves rounded up.
        return Math.round(waterDepth);
    }

    /**
     * All three depths are positive downwards from the depth datum.
     */
    public float getRTDepth() {
        return 0f - datumDepth();
    }

    public float getSLDepth() {
        return rtElevation - datumDepth();
    }

    public float getSBDepth() {
        return rtElevation + waterDepth - datumDepth();
    }

    /** Depth of the depth datum below the rotary table. */
    private float datumDepth() {
        // Worked example with rt_elev 25 and water_depth 100. With a SEA_LEVEL datum, datumDepth
        // is 25, so RT is -25, SL is 0 and SB is 100. With a SEA_BED datum, datumDepth is 125, so
        // RT is -125, SL is -100 and SB is 0.
        return switch (depthDatum) {
            case ROTARY_TABLE -> 0;
            case SEA_LEVEL -> rtElevation;
            case SEA_BED -> rtElevation + waterDepth;
        };
    }
}
