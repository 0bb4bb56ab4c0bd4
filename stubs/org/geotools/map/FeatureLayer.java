// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.map;

import org.geotools.api.data.FeatureSource;
import org.geotools.api.data.SimpleFeatureSource;
import org.geotools.api.feature.simple.SimpleFeatureType;
import org.geotools.api.style.Style;
import org.geotools.data.DataUtilities;
import org.geotools.data.simple.SimpleFeatureCollection;
import org.geotools.data.simple.SimpleFeatureIterator;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;

/** A layer of features drawn with a style. */
public class FeatureLayer extends Layer {

    private final SimpleFeatureSource source;
    private final Style style;

    /** @param source a source of simple features (every source of the stand-in is one) */
    public FeatureLayer(FeatureSource<?, ?> source, Style style) {
        // A source that is not a SimpleFeatureSource fails here with a ClassCastException, unlike
        // GeoTools, where FeatureLayer takes any feature source.
        this.source = (SimpleFeatureSource) source;
        this.style = style;
    }

    public FeatureLayer(SimpleFeatureCollection features, Style style) {
        this(DataUtilities.source(features), style);
    }

    public SimpleFeatureSource getFeatureSource() {
        return source;
    }

    public Style getStyle() {
        return style;
    }

    /** @return the envelope of the features' default geometries, in the type's CRS */
    @Override
    public ReferencedEnvelope getBounds() {
        SimpleFeatureType type = source.getSchema();
        if (type == null || type.getGeometryDescriptor() == null) {
            return null;
        }
        String geometryName = type.getGeometryDescriptor().getLocalName();
        Envelope bounds = new Envelope();
        try (SimpleFeatureIterator it = source.getFeatures().features()) {
            while (it.hasNext()) {
                if (it.next().getAttribute(geometryName) instanceof Geometry g) {
                    bounds.expandToInclude(g.getEnvelopeInternal());
                }
            }
        } catch (java.io.IOException e) {
            return null;
        }
        return new ReferencedEnvelope(bounds.getMinX(), bounds.getMaxX(), bounds.getMinY(), bounds.getMaxY(),
                type.getCoordinateReferenceSystem());
    }
}
