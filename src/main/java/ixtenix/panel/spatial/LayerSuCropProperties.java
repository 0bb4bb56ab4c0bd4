package ixtenix.panel.spatial;

import ixtenix.panel.BasicPanelProperties;
import ixtenix.panel.PanelProperties;
import ixtenix.panel.PanelPropertyItem;
import ixtenix.panel.PanelType;
import ixtenix.util.colour.ColourSpectrum;

import model3.IGDScheme;

public class LayerSuCropProperties extends BasicPanelProperties
{
    public enum CropType
    {
        SUB("sub-crop"),
        SUPRA("supra-crop"),
        COMBINED("combined")
        ;

        final String description;

        CropType(String description)
        {
            this.description = description;
        }

        @Override
        public String toString()
        {
            return description;
        }
    }

    public enum ColourOption
    {
        INHERIT("inherit from data"),
        ALTERNATIVE("always use alternative spectrum"),
        SIMILARITY("use alternative if inherited colours are similar");

        final String description;

        ColourOption(String description)
        {
            this.description = description;
        }

        @Override
        public String toString()
        {
            return description;
        }
    }

    /**
     * The order of items.add in the constructor fixes the row indices that showRow,
     * hasShowRowDependencies, copy and getPropertyClass rely on.
     */
    private final PanelPropertyItem<CropType> type = PanelPropertyItem.nonNullable("Type", CropType.SUB);
    private final PanelPropertyItem<IGDScheme> scheme = PanelPropertyItem.nullable("Scheme", IGDScheme.class);
    private final PanelPropertyItem<ColourOption> colourOption = PanelPropertyItem.nonNullable("Colours", ColourOption.INHERIT);
    private final PanelPropertyItem<ColourSpectrum> spectrum = PanelPropertyItem.nonNullable("Spectrum", new ColourSpectrum());

    public LayerSuCropProperties()
    {
        super(PanelType.S_CROP_LAYER);

        items.add(type);
        items.add(scheme);
        items.add(colourOption);
        items.add(spectrum);
    }

    /**
     * The scheme is set first, and values parsed from the string are applied afterwards.
     */
    public LayerSuCropProperties(String props, IGDScheme scheme)
    {
        this();
        this.scheme.setValue(scheme);

        setValuesFromPropertiesString(props);
    }

    @Override
    public boolean showRow(int row)
    {
        // The spectrum is unused under INHERIT, so its row is hidden there.
        if (row == items.indexOf(spectrum))
        {
            return getColourOption() != ColourOption.INHERIT;
        }

        return true;
    }

    @Override
    public boolean hasShowRowDependencies(int nProp)
    {
        // Only colourOption is reported, because only it changes what showRow returns.
        return nProp == items.indexOf(colourOption);
    }

    public CropType getCropType()
    {
        return type.getValue();
    }

    public IGDScheme getScheme()
    {
        return scheme.getValue();
    }

    public ColourOption getColourOption()
    {
        return colourOption.getValue();
    }

    public ColourSpectrum getSpectrum()
    {
        return spectrum.getValue();
    }

    @Override
    public int getIGDSchemeID()
    {
        // With no scheme set, the inherited ID is used.
        if (scheme.getValue() != null)
        {
            return scheme.getValue().getID();
        }

        return super.getIGDSchemeID();
    }

    @Override
    public LayerSuCropProperties copy()
    {
        LayerSuCropProperties p = new LayerSuCropProperties();
        p.copy(this);

        return p;
    }

    @Override
    public void copy(PanelProperties pp)
    {
        if (pp == null)
        {
            throw new NullPointerException("Cannot copy null panel properties");
        }

        if (pp instanceof LayerSuCropProperties rhs)
        {
            // Copying by index works because both objects build their items in the same order.
            for (int i = 0; i < getnProps(); i++)
            {
                setProperty(i, rhs.getProperty(i));
            }
        }
        else
        {
            throw new IllegalArgumentException(getClass().getName() + " cannot copy " + pp.getClass().getName());
        }
    }

    @Override
    public boolean isSimilarTo(PanelProperties comp)
    {
        if (comp instanceof LayerSuCropProperties l)
        {
            // The scheme is compared by reference. Colour option and spectrum do not affect
            // similarity.
            return l.type.getValue() == type.getValue() &&
                l.scheme.getValue() == scheme.getValue();
        }

        return false;
    }

    @Override
    public Class<?> getPropertyClass(int nProp)
    {
        if (items.get(nProp) == scheme)
        {
            // The scheme row reports the array type IGDScheme[] rather than IGDScheme.
            return IGDScheme[].class;
        }

        return super.getPropertyClass(nProp);
    }

}
