/*
 * Base for point data layers drawn as solid discs. A subclass names a feature attribute holding a
 * Color, and that attribute is added to the feature type. The same name is used as a placeholder
 * in the chart parameter string, so each point draws in its own colour.
 */
package ixtenix.panel.spatial;

import java.awt.Color;
import java.util.Optional;

import ixtenix.block.MapBlock;
import ixtenix.core.ChartProperties;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;

import org.geotools.feature.simple.SimpleFeatureTypeBuilder;

public abstract class SolidPointDataLayer extends SBPointDataLayer
{


    public SolidPointDataLayer(PanelTemplate template, PanelOcc panelOcc, MapBlock block)
    {
        super(template, panelOcc, block );
    }

    /**
     * The name must match the attribute the subclass fills on each feature.
     */
    abstract String getColourFeatureAttributeName();

    @Override
    public void addFeatureTypeAttributes( SimpleFeatureTypeBuilder builder )
    {
        builder.add( getColourFeatureAttributeName(), Color.class );
    }


    @Override
    public Optional<String> getChartParameterString(ChartProperties cp)
    {
        StringBuilder uriBuilder = new StringBuilder("cht=p");
        uriBuilder.append("&chs=500x500");
        // A single slice at 100 fills the whole pie, giving a solid disc in the per-feature colour
        // from the ${...} placeholder.
        uriBuilder.append("&chd=t:100");
        uriBuilder.append("&chco=").append("${"+getColourFeatureAttributeName()+"}");
        uriBuilder.append("&sb_chtprop_bg=").append(DataSeries.hexColour(cp.background));

        return Optional.of( uriBuilder.toString());
    }


    @Override
    public int preferredSize()
    {
        // A fixed preferred size that does not depend on the chart properties.
        return 300;
    }

}
