/*
 * Base for layers that plot one point feature per well. It declares the attribute names those
 * features share and the hooks subclasses implement: adding attributes to the feature type,
 * filling them for each well, and giving a chart parameter string and a preferred size. The
 * symbolizer hooks for all features, unset data, and selected and unselected wells default to
 * empty collections, so a subclass overrides only those it draws. It also works out which
 * interpretation the layer uses, preferring the panel occurrence's stored value over the block's.
 */
package ixtenix.panel.spatial;

import java.util.Collection;
import java.util.Collections;
import java.util.Optional;

import ixtenix.block.MapBlock;
import ixtenix.core.ChartProperties;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;

import model3.Well;

import org.geotools.api.style.Symbolizer;
import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;

public abstract class SBPointDataLayer extends SBLayer {

    /**
     * These names key the feature attributes; the_geom is also the geometry attribute name used by
     * PolygonLayer's feature type.
     */
    public static final String FEATURE_ATTRIBUTE_NAME_GEOM = "the_geom";
    public static final String FEATURE_ATTRIBUTE_NAME_LINE_GEOM = "line_geom";
    public static final String FEATURE_ATTRIBUTE_NAME_WELL_ID = "well_id";
    public static final String FEATURE_ATTRIBUTE_NAME_WELL_NAME = "well_name";
    public static final String FEATURE_ATTRIBUTE_NAME_WELL_CODE = "well_code";
    public static final String FEATURE_ATTRIBUTE_NAME_WELL_ALT_NAME = "well_alt_name";
    public static final String FEATURE_ATTRIBUTE_NAME_WELL_NAMECODE = "well_namecode";
    public static final String FEATURE_ATTRIBUTE_NAME_WELL_NAMEALT = "well_namealt";
    public static final String FEATURE_ATTRIBUTE_NAME_WELL_COLOUR = "well_c";
    public static final String FEATURE_ATTRIBUTE_NAME_HASDATA = "has_data";
    public static final String FEATURE_CHART_SIZE = "chart_size";

    public SBPointDataLayer(PanelTemplate template, PanelOcc panelOcc, MapBlock mapPanel) {
        super(template, panelOcc, mapPanel);
    }

    public abstract void addFeatureTypeAttributes(SimpleFeatureTypeBuilder builder);

    public abstract void setFeatureAttributes(Well well, SimpleFeatureBuilder featureBuilder);

    public abstract Optional<String> getChartParameterString(ChartProperties cp);

    /**
     * @return preferred size
     */
    public abstract int preferredSize();

    /**
     * Collections.emptyList is immutable, so callers must copy before adding symbolizers to this
     * default result.
     */
    public Collection<Symbolizer> getAllFeaturesSymbolizers(ChartProperties cp) {
        return Collections.emptyList();
    }

    public Collection<Symbolizer> getDataNotSetSymbolizers(ChartProperties cp) {
        return Collections.emptyList();
    }

    /**
     * Get the interpretation for the well point chart layer - firstly look if
     * there is a stored value for this well point chart, and if not use the
     * interpretation for block
     * @return the interpretation ID
     */
    public int getLayerInterpID() {
        // A missing panel occurrence and a null stored ID both fall back to the block's
        // interpretation; otherwise the stored boxed value is unboxed on return.
        if (getPanelOcc() == null || getPanelOcc().getInterpID() == null) {
            return getBlock().getInterpID();
        }
        return getPanelOcc().getInterpID();
    }

    public Collection<Symbolizer> getSelectedWellSymbolizers(ChartProperties cp) {
        return Collections.emptyList();
    }

    public Collection<Symbolizer> getNotSelectedWellSymbolizers(ChartProperties cp) {
        return Collections.emptyList();
    }
}
