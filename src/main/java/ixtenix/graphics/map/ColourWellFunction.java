/*
 * A GeoTools filter function that colours each feature by its integer well_id attribute, using the
 * colour map supplied at construction. Visitor handling is overridden so that copies share the
 * same map and attribute extractors learn that well_id is read.
 */
package ixtenix.graphics.map;

import java.awt.Color;
import java.util.Map;

import org.geotools.api.feature.simple.SimpleFeature;
import org.geotools.api.filter.FilterFactory;
import org.geotools.api.filter.capability.FunctionName;
import org.geotools.api.filter.expression.ExpressionVisitor;
import org.geotools.api.filter.expression.PropertyName;
import org.geotools.api.parameter.Parameter;
import org.geotools.factory.CommonFactoryFinder;
import org.geotools.filter.FilterAttributeExtractor;
import org.geotools.filter.FunctionExpressionImpl;
import org.geotools.filter.capability.FunctionNameImpl;
import org.geotools.filter.visitor.DuplicatingFilterVisitor;

public class ColourWellFunction extends FunctionExpressionImpl {
    
    private final Map<Integer, Color> colourMap;
    
    private FilterFactory ff =  CommonFactoryFinder.getFilterFactory();

    /**
     * The registered name declares one Integer parameter. getArgCount reports zero, however, and
     * evaluate reads the attribute directly from the feature.
     */
    public static FunctionName NAME = new FunctionNameImpl("ColourWellsFunction",
            Color.class,
            new Parameter[] {
                    FunctionNameImpl.parameter("well_id", Integer.class) });

    public ColourWellFunction(Map<Integer, Color> colourMap) {
        super(NAME);
        this.colourMap = colourMap;
    }

    public int getArgCount() {
        return 0;
    }

    /**
     * Looks up the colour for the feature's well_id.
     * @param feature - the SimpleFeature to evaluate
     * @return Object - the mapped colour, or black if the well_id is missing or unmapped
     */
    @Override
    public Object evaluate(Object feature) {
        // An object that is not a SimpleFeature throws ClassCastException here, and a non-Integer
        // well_id fails the next cast.
        SimpleFeature simpleFeature = (SimpleFeature) feature;
        
        Integer well_id = (Integer)simpleFeature.getAttribute("well_id");
       
        // A null id, or an id missing from the map, gives black; a key that is mapped to null
        // returns null.
        if (well_id != null && colourMap.keySet().contains(well_id)){
            return colourMap.get(well_id);
        }
        
        return Color.BLACK;

    }

    @Override
    public Object accept(ExpressionVisitor visitor, Object extraData) {
        if (visitor instanceof DuplicatingFilterVisitor) {
            return new ColourWellFunction(colourMap);
        } else if (visitor instanceof FilterAttributeExtractor) {
            FilterAttributeExtractor extractor = (FilterAttributeExtractor) visitor;
            PropertyName p = ff.property("well_id");
            return extractor.visit(p, extraData);
        } else {
            return super.accept(visitor, extraData);
        }
    }
    
}
