/*
 * Builds GeoTools polygon symbolizers for map layers: one fills areas with a repeated icon over a
 * base colour, the other with a plain colour. Both get their factories on each call and use full
 * opacity with the given outline colour and width.
 */
package ixtenix.graphics.map;

import java.awt.Color;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.ImageIcon;

import org.geotools.api.filter.FilterFactory;
import org.geotools.api.style.ExternalGraphic;
import org.geotools.api.style.Fill;
import org.geotools.api.style.Graphic;
import org.geotools.api.style.Stroke;
import org.geotools.api.style.StyleFactory;
import org.geotools.api.style.Symbolizer;
import org.geotools.factory.CommonFactoryFinder;

public class GeotoolsSymbolizerHelper {
    
    public static Symbolizer buildIconSymbolizer(ImageIcon icon, 
                                                float markerSize,
                                                Color fillColour,
                                                Color strokeColour, 
                                                float strokeSize) {

        StyleFactory sf = CommonFactoryFinder.getStyleFactory();
        FilterFactory ff = CommonFactoryFinder.getFilterFactory();
        
        ExternalGraphic eg = sf.externalGraphic(icon, null);

        // Placeholder location; the graphic itself comes from the icon
        try {
            eg.setLocation(new URL("http://sbgraphic.icon"));
        } catch (MalformedURLException ex) {
            throw new RuntimeException(ex);
        }
        
        eg.setFormat("applicaiton/sbgraphic");

        Graphic graphic = sf.createDefaultGraphic();
        // Clearing the default graphic's symbols first leaves the icon as its only symbol, so no
        // default mark is drawn with it.
        graphic.graphicalSymbols().clear();
        graphic.graphicalSymbols().add(eg);
        // markerSize sets the size of the graphic, which is the size of each icon tile in the
        // fill.
        graphic.setSize(ff.literal(markerSize));

        
        float opacity = 1.0f;
        // Passing the graphic as the fill's graphic makes the fill a repeated pattern, and the
        // fill colour is supplied alongside it.
        Fill fill = sf.createFill(ff.literal(fillColour), null, 
                                    ff.literal(opacity), graphic);
        
        Stroke outline = sf.createStroke(ff.literal(strokeColour), ff.literal(strokeSize));
        // A null geometry property name makes the symbolizer use the feature's default geometry.
        Symbolizer symbolizer = sf.createPolygonSymbolizer(outline, fill, (String) null);
        
        return symbolizer;
        
    }
    
        
    public static Symbolizer buildSolidColourSymbolizer( 
                        Color colour, Color strokeColour, float strokeSize){
        
        StyleFactory sf = CommonFactoryFinder.getStyleFactory();
        FilterFactory ff = CommonFactoryFinder.getFilterFactory();
        
        Stroke outline = sf.createStroke(ff.literal(strokeColour), ff.literal(strokeSize));
        // No graphic is passed here, so the area is filled with colour only, at opacity 1.
        Fill solidFill = sf.createFill(ff.literal(colour), null, ff.literal(1), null);
        Symbolizer symbolizer = sf.createPolygonSymbolizer(outline, solidFill, (String) null);
        
        return symbolizer;
        
    }
    
}
