package ixtenix.block;

/**
 * Block properties for sub blocks.
 *
 * The scale type is always MD and the normal flag is set by the block.
 */
public class SubBlockProperties extends BlockProperties
{

    boolean normal;

    SubBlockProperties(float min, float max, boolean normal)
    {
        setMin(min);
        setMax(max);
        // The scale type is always set to MD after the limits are applied.
        scaleType = ScaleType.MD;
        this.normal = normal;
    }

    /**
     * @return True if the block this is attached to has the normal flag.
     */
    @Override
    public boolean getNormal()
    {
        // The flag is fixed at construction by the owning block.
        return normal;
    }

}
