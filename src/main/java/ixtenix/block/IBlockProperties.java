package ixtenix.block;

public interface IBlockProperties
{
    /**
     * Returns this block's settings as one string; MapBlockProperties writes its fields joined by
     * "|" and reads them back in its String constructor.
     */
    public String getProperties();

    /** Get the main scale type (e.g. chronostratigraphic, depth, etc) for this block */
    public BlockProperties.ScaleType getScaleType();  
    
    /** Get the type of scale to display (TVDSS or MD) for this block's labels. Most block's
     * base their label scale on their main scale type. LocationBlock may differ however */
    public BlockProperties.ScaleType getLabelScaleType();
    
    /** Selects the lower or upper scale limit */
    public static enum ScaleLimitType
    {
        MIN,
        MAX;
    }
    
    /** Get the user-defined lower or upper scale limit */
    public float getScaleLimit(ScaleLimitType type);

}
