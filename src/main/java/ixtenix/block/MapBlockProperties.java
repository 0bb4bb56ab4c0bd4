/*
 * Holds the settings of a map block and converts them to and from a single pipe-separated string.
 * The settings cover the CRS code, the block width and height, the longitude and latitude extent
 * in degrees, legend placement, symbol size, the data range (either scale limits or a pair of
 * lithostratigraphic units) and several on/off flags. getProperties writes twenty fields in a
 * fixed order and the String constructor reads them back by position, so the two must change
 * together. The extent also feeds the envelope methods, which build a WGS84 envelope, pick a CRS
 * code from it and transform the envelope into that CRS.
 */
package ixtenix.block;

import java.util.logging.Level;
import java.util.logging.Logger;

import ixtenix.graphics.map.CrsCode;
import ixtenix.util.GeotoolsUtils;
import ixtenix.util.ReferenceEnvelopeTransformHelper;

import model3.IGDScheme;
import model3.LithostratUnit;

import org.apache.commons.lang3.StringUtils;
import org.geotools.api.referencing.FactoryException;
import org.geotools.api.referencing.crs.CoordinateReferenceSystem;
import org.geotools.api.referencing.operation.TransformException;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.referencing.crs.DefaultGeographicCRS;

import util.SB;

public class MapBlockProperties implements IBlockProperties
{
    private static final Logger LOGGER = Logger.getLogger(MapBlockProperties.class.getName());
    /**
     * Default CRS code; it is stored as the first serialized field.
     */
    private CrsCode crsCode = CrsCode.WGS84;

    /**
     * toString gives the display text, while name() is what getProperties stores and valueOf reads
     * back, so renaming a constant stops stored strings with the old name from parsing.
     */
    public enum LegendOrientation
    {
        TOPLEFT("Top-left"), 
        TOPRIGHT("Top-right"), 
        BOTTOMLEFT("Bottom-left"), 
        BOTTOMRIGHT("Bottom-right"),
        NONE("None"),
        ;

        private final String descr;
        
        private LegendOrientation(String descr)
        {
            this.descr = descr;
        }
        @Override
        public String toString()
        {
            return this.descr;
        }
    }
    
    public CrsCode getCrsCode()
    {
        return crsCode;
    }

    public void setCrsCode(CrsCode crsCode)
    {
        this.crsCode = crsCode;
    }

    private float symbolSize = 8f;
    private LegendOrientation legendOrientation = LegendOrientation.BOTTOMLEFT;
    private boolean fillLegend = false;

    private float width = 150; 
    private float height = 150;
    public static final float DIMENSION_MIN = 20;
    /** Bounds of the map area, in degrees */
    public static final double LAT_MIN = -90;
    public static final double LAT_MAX = 90;
    public static final double LONG_MIN = -180;
    public static final double LONG_MAX = 180;
    
    public static final double MAX_LONGITUDE_RANGE = 540; 
    public static final double MIN_LONGITUDE_RANGE = 0.01;
    public static final double MAX_LATITUDE_RANGE = 270;
    public static final double MIN_LATITUDE_RANGE = 0.01;
    public static final double MIN_LATITUDE_VALUE = -80;
    public static final double MAX_LATITUDE_VALUE = 80;
    public static final double MIN_LONGITUDE_VALUE = -160;
    public static final double MAX_LONGITUDE_VALUE = 160;
    
    public static final float SYMBOL_SIZE_MIN = 3;
    public static final float SYMBOL_SIZE_MAX = 500;
    
    /**
     * The extent starts as the whole globe, taken from the LAT and LONG bounds above.
     */
    private double longMin = LONG_MIN;
    private double longMax = LONG_MAX;
    private double latMin = LAT_MIN;
    private double latMax = LAT_MAX;

    /**
     * Enum identifying how the scale limits of the data range should be formulated.
     */
    public static enum DataRangeStyle
    {
        BOUNDARIES("Scale limits"),
        LITHOSTRAT("Lithostratigraphy unit");

        private final String descr;

        private DataRangeStyle(String descr)
        {
            this.descr = descr;
        }

        @Override
        public String toString()
        {
            return descr;
        }
    }

    /**
     * BOUNDARIES goes with scaleMin and scaleMax, and LITHOSTRAT with the upper and lower units
     * set through setLithostratScheme.
     */
    private DataRangeStyle dataRangeStyle = DataRangeStyle.BOUNDARIES;
    private BlockProperties.ScaleType scaleType = BlockProperties.ScaleType.AGE;
    /**
     * Both limits stay 0 until they are set or parsed.
     */
    private float scaleMin;
    private float scaleMax;
    
    private IGDScheme lithostratScheme;
    private LithostratUnit upperLithostratUnit;
    private LithostratUnit lowerLithostratUnit;
    /**
     * The String constructor fills only these IDs and never the unit objects; getProperties writes
     * an object's ID when one is set and falls back to these otherwise.
     */
    private int upperLithostratUnitID;
    private int lowerLithostratUnitID;
    private boolean excludeWellsOutsideDataRange = false;
    private boolean deriveChronoAge = false;
    private boolean scaleSymbolWithIntervalThickness = false;
    private boolean showScale = false;

    /**
     * Return the map block width.
     * @return the width
     */
    public float getWidth()
    {
        return width;
    }

    /**
     * Set the map block width.
     * @param width the width
     */
    public void setWidth(float width)
    {
        this.width = width;
    }

    public float getHeight()
    {
        return height;
    }

    public float getSymbolSize()
    {
        return symbolSize;
    }

    public void setSymbolSize(float symbolSize)
    {
        this.symbolSize = symbolSize;
    }

    public LegendOrientation getLegendOrientation()
    {
        return legendOrientation;
    }

    public boolean isFillLegend()
    {
        return fillLegend;
    }

    public void setHeight(float height)
    {
        this.height = height;
    }

    /**
     * true selects the width and false the height; setDimension uses the same convention.
     */
    public float getDimension(boolean isWidth)
    {
        return isWidth?width:height;
    }
    
    public void setDimension(boolean isWidth, float dimension)
    {
        if (isWidth)
            setWidth(dimension);
        else
            setHeight(dimension);
    }
    
    public double getLongMin()
    {
        return longMin;
    }

    public void setLongMin(double longMin)
    {
        this.longMin = longMin;
    }

    public double getLongMax()
    {
        return longMax;
    }

    public void setLongMax(double longMax)
    {
        this.longMax = longMax;
    }

    public double getLatMin()
    {
        return latMin;
    }

    public void setLatMin(double latMin)
    {
        this.latMin = latMin;
    }

    public double getLatMax()
    {
        return latMax;
    }

    public void setLatMax(double latMax)
    {
        this.latMax = latMax;
    }

    /**
     * Shared by getMapExtent, setMapExtent and the serialized string, where extent i is stored at
     * field 3 + i.
     */
    public static final int BOUNDS_INDEX_LONG_MIN = 0,
            BOUNDS_INDEX_LONG_MAX = 1,
            BOUNDS_INDEX_LAT_MIN = 2,
            BOUNDS_INDEX_LAT_MAX = 3;

    /**
     * Get one of the four extents of the map, in degrees. Use the BOUNDS_INDEX
     * static references to request different min and max longitude and latitude
     * extents.
     * @param i The map extent
     */
    public double getMapExtent(int i)
    {
        // Any index outside 0 to 3 throws IllegalArgumentException; the String constructor catches
        // it like any other bad field.
        switch (i)
        {
            case BOUNDS_INDEX_LONG_MIN:
                return getLongMin();
            case BOUNDS_INDEX_LONG_MAX:
                return getLongMax();
            case BOUNDS_INDEX_LAT_MIN:
                return getLatMin();
            case BOUNDS_INDEX_LAT_MAX:
                return getLatMax();
            default:
                throw new IllegalArgumentException ("Illegal bounds index: " + i);
        }
    }

    /**
     * Set the map extents from the passed in WGS84 envelope, rounded to 4 decimals.
     * 
     * @param env   The referenced envelope
     */
    public void updateExtent(ReferencedEnvelope env)
    {
        // The assert compares the CRS by reference and runs only when assertions are enabled; X
        // values are read as longitudes and Y values as latitudes.
        assert env.getCoordinateReferenceSystem() == DefaultGeographicCRS.WGS84;
        setLatMin(SB.round(env.getMinY(), 4));
        setLatMax(SB.round(env.getMaxY(), 4));
        setLongMin(SB.round(env.getMinX(), 4));
        setLongMax(SB.round(env.getMaxX(), 4));
    }
    
    /**
     * Set one of the four extents of the map, in degrees. Use the BOUNDS_INDEX
     * static references to set different min and max longitude and latitude
     * extents.
     * @param i The map extent
     * @param d The value for that extent
     * 
     */
    public final void setMapExtent(int i, double d)
    {
        // The method is final, so the call from the String constructor cannot reach a subclass
        // override.
        switch (i)
        {
            case BOUNDS_INDEX_LONG_MIN:
                setLongMin(d);
                return;
            case BOUNDS_INDEX_LONG_MAX:
                setLongMax(d);
                return;
            case BOUNDS_INDEX_LAT_MIN:
                setLatMin(d);
                return;
            case BOUNDS_INDEX_LAT_MAX:
                setLatMax(d);
                return;
            default:
                throw new IllegalArgumentException ("Illegal bounds index: " + i);
        }
        
    }

    @Override
    public BlockProperties.ScaleType getScaleType()
    {
        return scaleType;
    }

    public void setScaleType(BlockProperties.ScaleType scaleType)
    {
        this.scaleType = scaleType;
    }

    @Override
    public BlockProperties.ScaleType getLabelScaleType()
    {
        return null;
    }

    public void setScaleLimit(ScaleLimitType type, float value)
    {
        // A null type throws NullPointerException at the switch; both enum values are handled, so
        // no default branch is needed.
        switch (type)
        {
            case MIN:
                scaleMin = value;
                break;
                
            case MAX:
                scaleMax = value;
                break;
        }
    }

    @Override
    public float getScaleLimit(ScaleLimitType type)
    {
        // A switch expression must cover every ScaleLimitType value to compile, so adding a
        // constant to the enum forces a change here.
        return switch (type)
        {
            case MIN -> scaleMin;
            case MAX -> scaleMax;
        };
    }

    public float getScaleMidpoint()
    {
        // Computed as min plus half the span, e.g. min 100 and max 250 give 100 + 150 / 2 = 175;
        // reversed limits still give the same middle.
        return scaleMin + (scaleMax - scaleMin) / 2f;
    }

    public DataRangeStyle getDataRangeStyle()
    {
        return dataRangeStyle;
    }

    public void setDataRangeStyle(DataRangeStyle dataRangeStyle)
    {
        this.dataRangeStyle = dataRangeStyle;
    }

    public IGDScheme getLithostratScheme()
    {
        return lithostratScheme;
    }

    public LithostratUnit getUpperLithostratUnit()
    {
        return upperLithostratUnit;
    }

    public LithostratUnit getLowerLithostratUnit()
    {
        return lowerLithostratUnit;
    }

    public void setLithostratScheme(IGDScheme sch)
    {
        // Compared by reference, so passing the current scheme again keeps the chosen units; only
        // the unit objects are cleared, and the stored unit IDs keep their values.
        if (this.lithostratScheme != sch)
        {
            this.lithostratScheme = sch;
            // Reset the lithostrat unit choice (it's no longer relevant)
            this.upperLithostratUnit = null;
            this.lowerLithostratUnit = null;
        }
    }

    public void setUpperLithostratUnit(LithostratUnit unit)
    {
        this.upperLithostratUnit = unit;
        // A null unit clears the object but keeps the last ID, which getProperties then writes.
        if (unit != null)
        {
            this.upperLithostratUnitID = unit.getUnitID();
        }
    }

    public void setLowerLithostratUnit(LithostratUnit unit)
    {
        this.lowerLithostratUnit = unit;
        if (unit != null)
        {
            this.lowerLithostratUnitID = unit.getUnitID();
        }
    }

    /**
     * Set the units to use for y-scale limits when the limit style is set to
     * LITHOSTRAT.
     *
     * @param sch the lithostratigraphic scheme
     * @param uUnit the upper unit, belonging to the scheme
     * @param lUnit the lower unit, belonging to the scheme
     */
    public void setLithostratScheme(IGDScheme sch, LithostratUnit uUnit, LithostratUnit lUnit)
    {
        // Both units must carry the scheme's ID, otherwise nothing changes; a null argument throws
        // NullPointerException here. This method sets the unit objects but not the stored IDs.
        if (uUnit.getSchID() != sch.getID() || lUnit.getSchID() != sch.getID())
        {
            throw new IllegalArgumentException("Lithostrat ID mismatch");
        }

        this.lithostratScheme = sch;
        this.upperLithostratUnit = uUnit;
        this.lowerLithostratUnit = lUnit;
    }

    public int getUpperLithostratUnitID()
    {
        return upperLithostratUnitID;
    }

    public int getLowerLithostratUnitID()
    {
        return lowerLithostratUnitID;
    }

    public boolean isExcludeWellsOutsideDataRange()
    {
        return excludeWellsOutsideDataRange;
    }

    public void setExcludeWellsOutsideDataRange(boolean excludeWellsOutsideDataRange)
    {
        this.excludeWellsOutsideDataRange = excludeWellsOutsideDataRange;
    }

    public boolean isDeriveChronoAge()
    {
        return deriveChronoAge;
    }

    public void setDeriveChronoAge(boolean deriveChronoAge)
    {
        this.deriveChronoAge = deriveChronoAge;
    }

    public boolean getScaleSymbolWithIntervalThickness()
    {
        return scaleSymbolWithIntervalThickness;
    }

    public void setScaleSymbolWithIntervalThickness(boolean val)
    {
        scaleSymbolWithIntervalThickness = val;
    }

    public boolean getShowScale()
    {
        return showScale;
    }

    public void setShowScale(boolean showScale)
    {
        this.showScale = showScale;
    }

    private static final String SEPARATOR = "|";

    /**
     * The envelope is always built in WGS84 first and then transformed into the CRS chosen for it;
     * either GeoTools step can throw.
     */
    public ReferencedEnvelope getReferenceEnvelope() throws FactoryException, TransformException
    {
        CoordinateReferenceSystem crs = getCRS();
        ReferencedEnvelope re = getReferenceEnvelopeWGS84();
        return ReferenceEnvelopeTransformHelper.transformReferencedEnvelope(re, crs);
    }

    public String getESPGCode()
    {
        // The code comes from the CrsCode setting, which is given the current WGS84 extent as
        // input.
        String code = getCrsCode().getCode(getReferenceEnvelopeWGS84());
        return code;
    }
    
    public CoordinateReferenceSystem getCRS() throws FactoryException
    {
        return GeotoolsUtils.getCRS(getESPGCode());
    }

    public ReferencedEnvelope getReferenceEnvelopeWGS84()
    {
        // The constructor takes the x bounds and then the y bounds, so longitudes come first.
        return new ReferencedEnvelope(getLongMin(), getLongMax(),
                getLatMin(), getLatMax(),
                DefaultGeographicCRS.WGS84);
    }

    
    @Override
    public String getProperties()
    {
        // This index order is the storage format that the String constructor reads, so shifting a
        // field changes how existing strings parse.
        String[] props = new String[20];

        props[0] = this.crsCode.name();
        // Floats are written in Float's string form, e.g. 150.0, which Float.parseFloat reads
        // back.
        props[1] = "" + this.width;
        props[2] = "" + this.height;

        // Map extents occupy indices 3 to 6, in BOUNDS_INDEX order
        for (int i = 0; i < 4; i++)
        {
            props[3 + i] = "" + getMapExtent(i);
        }

        props[7] = scaleType.name();
        props[8] = "" + scaleMin;
        props[9] = "" + scaleMax;
        props[10] = dataRangeStyle.name();
        // The unit object's ID takes priority over the stored ID, so a unit set after parsing is
        // the one saved.
        props[11] = "" + (upperLithostratUnit != null ? upperLithostratUnit.getUnitID() : upperLithostratUnitID);
        // Flags are stored as 1 or 0; the constructor treats only 1 as true.
        props[12] = "" + (excludeWellsOutsideDataRange ? 1 : 0);
        props[13] = "" + symbolSize;
        props[14] = "" + legendOrientation.name();
        props[15] = "" + (lowerLithostratUnit != null ? lowerLithostratUnit.getUnitID() : lowerLithostratUnitID);
        props[16] = "" + (fillLegend ? 1 : 0);
        props[17] = "" + (deriveChronoAge ? 1 : 0);
        props[18] = "" + (scaleSymbolWithIntervalThickness ? 1 : 0);
        props[19] = "" + (showScale ? 1 : 0);

        // With default settings the result begins
        // WGS84|150.0|150.0|-180.0|180.0|-90.0|90.0|AGE|0.0|0.0|BOUNDARIES.
        String result = StringUtils.join(props, SEPARATOR);
        return result;
    }

    public MapBlockProperties()
    {
        // Empty ctor used to create default properties
    }

    public MapBlockProperties(String props)
    {
        
        // A null or empty string keeps every field at its default, the same as the no-argument
        // constructor.
        if (props == null || props.isEmpty())
        {
            return;
        }
        // The pipe is escaped because split takes a regular expression. split drops trailing empty
        // fields, and a string with fewer than twenty fields leaves the remaining fields at their
        // defaults.
        String[] split = props.split("\\|");

        // Fields are decoded one at a time, so a bad field affects only itself; indexes past 19
        // match no case and are ignored.
        for (int i = 0; i < split.length; i++)
        {
            try
            {
                switch (i)
                 {
                    case 0:
                        this.crsCode = CrsCode.valueOf(split[i]);
                        break;
                    case 1:
                        this.width = Float.parseFloat(split[i]);
                        break;
                    case 2:
                        this.height = Float.parseFloat(split[i]);
                        break;
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        double value = Double.parseDouble(split[i]);
                        // Fields 3 to 6 map to extent indexes 0 to 3, the same layout that
                        // getProperties writes.
                        setMapExtent(i - 3, value);
                        break;
                    case 7:
                        scaleType = BlockProperties.ScaleType.valueOf(split[i]);
                        break;
                    case 8:
                        scaleMin = Float.parseFloat(split[i]);
                        break;
                    case 9:
                        scaleMax = Float.parseFloat(split[i]);
                        break;
                    case 10:
                        dataRangeStyle = DataRangeStyle.valueOf(split[i]);
                        break;
                    case 11:
                        // The lower unit defaults to the upper unit unless index 15 is present
                        upperLithostratUnitID = Integer.parseInt(split[i]);
                        lowerLithostratUnitID = upperLithostratUnitID;
                        break;
                    case 12:
                        excludeWellsOutsideDataRange = Integer.parseInt(split[i]) == 1;
                        break;
                    case 13:
                        symbolSize = Float.parseFloat(split[i]);
                        break;
                    case 14:
                        legendOrientation = LegendOrientation.valueOf(split[i]);
                        break;
                    case 15:
                        lowerLithostratUnitID = Integer.parseInt(split[i]);
                        break;
                    case 16:
                        fillLegend = Integer.parseInt(split[i]) == 1;
                        break;
                    case 17:
                        deriveChronoAge = Integer.parseInt(split[i]) == 1;
                        break;
                    case 18:
                        scaleSymbolWithIntervalThickness = Integer.parseInt(split[i]) == 1;
                        break;
                    case 19:
                        showScale = Integer.parseInt(split[i]) == 1;
                        break;
                 }
            } catch (IllegalArgumentException e)
            {
                // NumberFormatException and a failed enum valueOf are both
                // IllegalArgumentException, so each bad field is logged and left at its default
                // while later fields still load; the doubled quotes print as single quotes in the
                // formatted message.
                Logger.getLogger(MapBlockProperties.class.getName()).log(Level.WARNING,
                        "Exception decoding map block properties: ''{0}''; defaults will be used.",
                        e.getMessage());
            }
        }
    }
}
