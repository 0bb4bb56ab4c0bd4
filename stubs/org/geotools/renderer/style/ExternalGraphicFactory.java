// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.renderer.style;

import javax.swing.Icon;

import org.geotools.api.feature.Feature;
import org.geotools.api.filter.expression.Expression;

/**
 * Draws external graphics of the formats it knows (found with java.util.ServiceLoader, as GeoTools' own
 * finder does through META-INF/services).
 */
public interface ExternalGraphicFactory {

    /**
     * @param feature the feature the graphic is drawn for
     * @param url the graphic's location, its ${attribute} placeholders already filled from the feature
     * @param format the graphic's MIME type
     * @param size the graphic's size in pixels, or -1 when the style gives none
     * @return the graphic, or null when this factory doesn't know the format
     */
    Icon getIcon(Feature feature, Expression url, String format, int size) throws Exception;
}
