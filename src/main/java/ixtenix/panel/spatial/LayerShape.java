/*
 * Builds a GeoTools map layer from the vector data store named in the panel's LayerShapeProperties
 * and styles it either per category or with a single rule. createLayer reads every feature of one
 * feature type into memory and clips them through FeatureProcessor to the maximum bounds of the
 * block's CRS code. It then wraps the result in a spatial index and pairs it with a Style from
 * createStyle. The kept features and the CRS code they were built for are cached for
 * getFeatureSource, and both are reset at the start of each createLayer call. A CategoryFillList
 * set through setCategoryFillList before createLayer switches styling to one filtered rule per
 * category plus an else rule.
 */
package ixtenix.panel.spatial;

import java.awt.Color;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

import ixtenix.SVGFillArtist;
import ixtenix.block.MapBlock;
import ixtenix.block.MapBlockProperties;
import ixtenix.core.ChartProperties;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.graphics.map.CrsCode;
import ixtenix.graphics.map.GeotoolsSymbolizerHelper;
import ixtenix.graphics.text.MapFill;
import ixtenix.listener.ChartEvent;
import ixtenix.listener.ChartUpdate;
import ixtenix.panel.PanelProperties;

import org.geotools.api.data.DataStore;
import org.geotools.api.data.FeatureSource;
import org.geotools.api.data.SimpleFeatureSource;
import org.geotools.api.feature.simple.SimpleFeature;
import org.geotools.api.feature.simple.SimpleFeatureType;
import org.geotools.api.feature.type.GeometryDescriptor;
import org.geotools.api.filter.Filter;
import org.geotools.api.filter.FilterFactory;
import org.geotools.api.filter.expression.Literal;
import org.geotools.api.style.FeatureTypeStyle;
import org.geotools.api.style.Fill;
import org.geotools.api.style.Graphic;
import org.geotools.api.style.Mark;
import org.geotools.api.style.Rule;
import org.geotools.api.style.Stroke;
import org.geotools.api.style.Style;
import org.geotools.api.style.StyleFactory;
import org.geotools.api.style.Symbolizer;
import org.geotools.data.DataUtilities;
import org.geotools.data.collection.SpatialIndexFeatureCollection;
import org.geotools.data.collection.SpatialIndexFeatureSource;
import org.geotools.data.simple.SimpleFeatureCollection;
import org.geotools.data.simple.SimpleFeatureIterator;
import org.geotools.factory.CommonFactoryFinder;
import org.geotools.map.FeatureLayer;
import org.geotools.map.Layer;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.MultiLineString;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Polygon;

import util.SBException;

// Displays a vector capable layer.
public class LayerShape extends SBLayerFactory
{
  private final static Logger LOGGER = Logger.getLogger(LayerShape.class.getName());

  /**
   * Reused across createLayer calls to filter and clip features to an envelope.
   */
  private final FeatureProcessor fp = new FeatureProcessor();
  private LayerShapeProperties p;
  /**
   * CRS code of the block when cachedFeatureSource was built; null until a layer has been built
   * far enough to cache its features.
   */
  private CrsCode crsForCachedLayer = null;
  /**
   * Features behind the last built layer: the clipped ones, or all features re-read from the store
   * when clipping left none.
   */
  private SimpleFeatureSource cachedFeatureSource;
  /**
   * When non-null, createStyle builds one rule per category instead of the single rule from the
   * properties.
   */
  private CategoryFillList categoryFillList = null;

  public LayerShape(PanelTemplate template, PanelOcc panelOcc, MapBlock block)
  {
    // A null panelOcc is replaced by a fresh PanelOcc built from the template's ID.
    super(template, panelOcc != null ? panelOcc : new PanelOcc(template.getID()), block);
    // Without a template the default properties have no shape store, so getDataStore returns null
    // and createLayer logs a warning and returns null.
    if (template != null)
      p = (LayerShapeProperties) template.getProperties();
    else
      p = new LayerShapeProperties();
  }

  public void setCategoryFillList(CategoryFillList list)
  {
    categoryFillList = list;
  }

  @Override
  public Layer createLayer(ChartProperties cp)
  {
    // Cleared first so that any early return below leaves getFeatureSource empty instead of
    // exposing a previous layer's data.
    cachedFeatureSource = null;
    crsForCachedLayer = null;
    DataStore store = null;
    FeatureLayer newLayer = null;
    try
    {
      store = p.getDataStore();
      if (store == null)
      {
        LOGGER.warning("Could not create layer: null data store");
        return null;
      }

      LOGGER.info("Store: " + store.toString());

      // A store with exactly one type name uses that name whatever the properties say; with zero
      // or several names the configured feature type name must be set.
      String featureTypeName;
      // Quick solution for Shapefiles
      if (store.getTypeNames().length == 1)
        featureTypeName = store.getTypeNames()[0];
      else
        featureTypeName = p.getFeatureTypeName();

      if (featureTypeName == null || featureTypeName.isEmpty())
      {
        LOGGER.warning("Could not create layer: no feature type name");
        return null;
      }

      SimpleFeatureSource featureSource = store.getFeatureSource(featureTypeName);

      if (featureSource == null)
      {
        LOGGER.log(Level.WARNING, "Could not create layer: could not create featureSource for ''{0}''",
                featureTypeName);
        return null;
      }

      // A missing CRS is only logged and the layer is still built.
      if (featureSource.getSchema().getCoordinateReferenceSystem() == null)
      {
        LOGGER.log(Level.WARNING, "No CRS found for featureSource {0} from store {1}. Possibly missing .prj file for shapefiles?",
                new Object[]
                {
                  featureSource.getName(), store
                });
      }

      ArrayList<SimpleFeature> featuresFromWFS = new ArrayList<>();
      try (SimpleFeatureIterator sfi = featureSource.getFeatures().features())
      {
        while (sfi.hasNext())
        {
          // A feature whose next() call throws is logged and skipped, so the remaining features
          // still load.
          try
          {
            SimpleFeature feature = sfi.next();
            featuresFromWFS.add(feature);
          } catch (Exception e)
          {
            LOGGER.log(Level.WARNING, "Could not create feature from featureSource: {0}", e.getMessage());
          }
        }

      } catch (RuntimeException e)
      {
        // A runtime failure during iteration keeps whatever was read so far; the method gives up
        // only when the list is still empty.
        LOGGER.log(Level.SEVERE, "Could not read data from feature source: {0}", 
                e.getCause() != null ? e.getCause().getMessage(): e.getMessage());

        //Stop here if we don't have data to work with
        if (featuresFromWFS.isEmpty())
          return null;
      }
      // The collection is built from the in-memory list, so later steps do not go back to the
      // store.
      SimpleFeatureCollection featureCollection = DataUtilities.collection(featuresFromWFS);

      MapBlockProperties prop = getBlock().getProp();

      try
      {
        SimpleFeatureSource clippedSource = DataUtilities.source(featureCollection);
        // The clip envelope is the maximum bounds of the block's CRS code, computed from the
        // block's WGS84 reference envelope.
        SimpleFeatureCollection features = fp.filterAndClipFeaturesToEnvelope(clippedSource, prop.getCrsCode().getMaxBounds(prop.getReferenceEnvelopeWGS84()));
        // When clipping removes everything, the features are read again from the store rather than
        // taken from the in-memory list.
        if (features.size() == 0 )
        {
          LOGGER.log(Level.WARNING, "No features found in filtered features - reverting to ALL features");
          features = featureSource.getFeatures();
        }
        
        if (features.getSchema() == null)
        {
          LOGGER.log(Level.WARNING, "No schema found in filtered features.");
          return null;
        }

        if (features.getSchema().getCoordinateReferenceSystem() == null)
        {
          LOGGER.log(Level.WARNING, "No CRS found!");
        }

        // Spatial index over the filtered features
        SpatialIndexFeatureSource spatialIndexFeatureSource = new SpatialIndexFeatureSource(new SpatialIndexFeatureCollection(features));

        // The indexed source's schema decides the geometry type used by the single-rule style.
        Style style = createStyle(spatialIndexFeatureSource);

        // The cache holds the filtered collection, not the indexed source, together with the CRS
        // code it was built for.
        cachedFeatureSource =  DataUtilities.source(features);
        crsForCachedLayer = prop.getCrsCode();

        newLayer = new FeatureLayer((FeatureSource) spatialIndexFeatureSource, style);
      }
      catch (Exception ex)
      {
        // Errors from clipping, indexing or styling are logged here, and newLayer stays null, so
        // the method returns null.
        LOGGER.log(Level.SEVERE, "Error creating shape layer", ex);
      }

    } catch (IOException | ShapeDataStoreException e)
    {
      // Failures opening the data store or its feature source also end with a null layer.
      LOGGER.log(Level.SEVERE,
              "Exception while creating a Layer object from LayerShape with shape store name: " + p.getShapeStoreName(), e);
      return null;
    }

    return newLayer;
  }

  @Override
  public void setData(ChartProperties cp)
  {
  }

  @Override
  public void setData(ChartEvent e, ChartUpdate update) throws SBException, SQLException, IOException
  {
    super.setData(e, update);
  }

  private Style createStyle(SimpleFeatureSource featureSource)
  {
    StyleFactory sf = CommonFactoryFinder.getStyleFactory();
    FeatureTypeStyle fts = sf.createFeatureTypeStyle();

    
    // The style always has one FeatureTypeStyle; only its rules depend on whether a category list
    // is set.
    if (categoryFillList != null)
    {
      List<Rule> rules = getCategoryFillRules();
      fts.rules().addAll(rules);
    }
    else
    {
      Rule rule = createRule(sf, featureSource);
      fts.rules().add(rule);
    }

    Style style = sf.createStyle();
    style.featureTypeStyles().add(fts);
    return style;
  }

  private List<Rule> getCategoryFillRules()
  {
    StyleFactory sf = CommonFactoryFinder.getStyleFactory();
    FilterFactory ff = CommonFactoryFinder.getFilterFactory();

    ArrayList<Rule> rules = new ArrayList<>();

    // Each category becomes a rule matching features whose category property equals the entry's
    // value; the false argument makes the comparison case-insensitive.
    for (CategoryFillEntry entry : categoryFillList.getList())
    {
      Rule rule = sf.createRule();
      Filter f = ff.equal(ff.property(categoryFillList.getPropertyName()), ff.literal(entry.getValue()), false);
      rule.setFilter(f);

      MapFill fill = entry.getFill();
      
      // For SVG fills an optional solid background symbolizer is added before the icon symbolizer,
      // and symbolizers are drawn in the order they are added.
      if (fill.getType().getSvgString() != null)
      {
        SVGFillArtist artist = new SVGFillArtist();
        artist.loadSVGFromString(fill.getType().getSvgString());
        // Marker size and gap are scale factors, multiplied by 100 to get pixel values
        int iconSize =(int) (fill.getMarkerSize() * 100); 
        int iconGap =  (int) (fill.getMarkerGap() * 100);        
        ImageIcon iconFill = artist.buildIcon(iconSize, iconGap, fill.getFillColour(), fill.getBackgroundColour());

        if (fill.getBackgroundColour() != null)
          rule.symbolizers().add(GeotoolsSymbolizerHelper.buildSolidColourSymbolizer(fill.getBackgroundColour(), fill.getStrokeColour(), fill.getStrokeSize()));

        rule.symbolizers().add(GeotoolsSymbolizerHelper.buildIconSymbolizer(iconFill, fill.getMarkerSize(), fill.getFillColour(), fill.getStrokeColour(), fill.getStrokeSize()));

      } 
      else
      {
        // Without an SVG pattern the category is drawn as a solid fill with the entry's stroke.
        rule.symbolizers().add(GeotoolsSymbolizerHelper.buildSolidColourSymbolizer(fill.getFillColour(), fill.getStrokeColour(), fill.getStrokeSize()));
      }

      rules.add(rule);
    }

    // Default
    Rule defaultRule = sf.createRule();
    // The else rule catches every feature that matches no category and draws it as a green polygon
    // with a 0.5-wide black outline.
    defaultRule.setName("default");

    Stroke st = sf.createStroke(ff.literal(Color.black), ff.literal(0.5f));
    Fill f = sf.createFill(ff.literal(Color.green), ff.literal(1));

    // A null geometry name makes the symbolizer use the feature's default geometry.
    Symbolizer s = sf.createPolygonSymbolizer(st, f, null);
    defaultRule.symbolizers().add(s);
    defaultRule.setElseFilter(true);

    rules.add(defaultRule);

    return rules;
  }

  private Rule createRule(StyleFactory sf, SimpleFeatureSource featureSource)
  {
    final FilterFactory ff = CommonFactoryFinder.getFilterFactory();
    Symbolizer symbolizer = null;

    Fill fill = null;
    // A colour left null in the properties is passed on as a null fill or stroke, so that part is
    // not drawn.
    if (p.getFillColour() != null)
    {
      Literal literal = ff.literal(p.getFillColour());
      // OPACITY is 1.0, so the fill is fully opaque.
      fill = sf.createFill(literal, ff.literal(LayerShapeProperties.OPACITY));
    }

    Stroke stroke = null;
    if (p.getLineColour() != null)
      stroke = sf.createStroke(ff.literal(p.getLineColour()), ff.literal(p.getLineWidth()));

    // The symbolizer type follows the schema's default geometry descriptor, which this code
    // requires to be present.
    GeometryDescriptor geomDesc = featureSource.getSchema().getGeometryDescriptor();
    String geometryAttributeName = geomDesc.getLocalName();
    switch (findGeometryType(geomDesc))
    {
      case POLYGON:
        symbolizer = sf.createPolygonSymbolizer(stroke, fill, geometryAttributeName);
        break;

      case LINE:
        symbolizer = sf.createLineSymbolizer(stroke, geometryAttributeName);
        break;

      case POINT:
        // Points are drawn as circle marks sized by the point-size property and share the same
        // fill and stroke as polygons.
        Mark mark = sf.getCircleMark();
        mark.setFill(fill);
        mark.setStroke(stroke);

        Graphic graphic = sf.createDefaultGraphic();
        graphic.graphicalSymbols().clear();
        graphic.graphicalSymbols().add(mark);
        graphic.setSize(ff.literal(p.getPointSize()));

        symbolizer = sf.createPointSymbolizer(graphic, geometryAttributeName);
        break;
    }

    Rule rule = sf.createRule();
    rule.symbolizers().add(symbolizer);
    return rule;
  }

  private static enum GeomType
  {
    POLYGON, LINE, POINT
  }

  /**
   * Single and multi polygons or lines are recognised by their binding class; any other binding,
   * including a generic Geometry, is styled as a point.
   */
  private static GeomType findGeometryType(GeometryDescriptor geomDesc)
  {
    Class<?> clazz = geomDesc.getType().getBinding();
    if (Polygon.class.isAssignableFrom(clazz)
            || MultiPolygon.class.isAssignableFrom(clazz))
    {
      return GeomType.POLYGON;

    } else if (LineString.class.isAssignableFrom(clazz)
            || MultiLineString.class.isAssignableFrom(clazz))
    {

      return GeomType.LINE;
    }

    return GeomType.POINT;
  }

  @Override
  public LayerShapeProperties getProperties()
  {
    return p;
  }

  @Override
  protected Class<? extends PanelProperties> getPropertiesClass()
  {
    return LayerShapeProperties.class;
  }

  @Override
  public String summaryString()
  {
    // With no store and no feature type name this gives "no shape store / null".
    return p.getShapeStoreName() + " / " + p.getFeatureTypeName();
  }

  @Override
  public Optional<SimpleFeatureSource> getFeatureSource()
  {
    // Empty until a createLayer call gets past styling, and emptied again at the start of each
    // call.
    return Optional.ofNullable(cachedFeatureSource);
  }
}
