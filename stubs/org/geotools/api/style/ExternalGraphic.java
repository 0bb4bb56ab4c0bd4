// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.api.style;

import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.Icon;

/** A graphic from outside the style: an icon, or a location and format that a graphic factory must draw. */
public interface ExternalGraphic extends GraphicalSymbol {
    void setLocation(URL location);

    URL getLocation() throws MalformedURLException;

    void setFormat(String format);

    /** @return the MIME type of the graphic, which picks the graphic factory that draws a location */
    String getFormat();

    /** @return the icon to draw, or null when the graphic is only a location */
    Icon getInlineContent();
}
