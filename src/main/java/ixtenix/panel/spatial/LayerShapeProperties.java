/*
 * Holds the editable settings of a shape layer as a list of panel property items: data source,
 * feature type name, line and fill colours, line width and point size. The order in which the
 * constructor adds them fixes the property indices used by setProperty, getProperty and copy. The
 * data store itself is opened on demand from the selected shape store. A value that bundles a
 * store with a feature type name sets both items in one call.
 */
package ixtenix.panel.spatial;

import java.awt.Color;

import ixtenix.panel.BasicPanelProperties;
import ixtenix.panel.PanelProperties;
import ixtenix.panel.PanelPropertyItem;
import ixtenix.panel.PanelType;

import org.geotools.api.data.DataStore;

// Properties of a shape layer
public class LayerShapeProperties extends BasicPanelProperties 
{
  private final PanelPropertyItem<SBShapeStore> shapeStore = PanelPropertyItem.nullable("Data source", SBShapeStore.class);
  private final PanelPropertyItem<String>       featureTypeName = PanelPropertyItem.nullable("Feature type name", String.class);
  /**
   * Colour items may be null, shown with the null text set in the constructor, and LayerShape then
   * draws no stroke or no fill.
   */
  private final PanelPropertyItem<Color>        lineColour = PanelPropertyItem.nullable("Line colour", LINE_COLOUR);
  private final PanelPropertyItem<Color>        fillColour = PanelPropertyItem.nullable("Fill colour", FILL_COLOUR);
  /**
   * Width and point size can never be null and default to 0.1 and 1.0.
   */
  private final PanelPropertyItem<Float>        lineWidth = PanelPropertyItem.nonNullable("Line width", 0.1f);
  private final PanelPropertyItem<Float>        pointSize = PanelPropertyItem.nonNullable("Point size", 1.0f);
  

  public LayerShapeProperties(String props, SBShapeStore shapeStore)
  {
    super(PanelType.SHAPE);
    
    items.add(this.shapeStore);
    items.add(featureTypeName);
    items.add(lineColour); lineColour.setNullText("No line");
    items.add(fillColour); fillColour.setNullText("No fill");
    items.add(lineWidth);
    items.add(pointSize);

    // The given store is applied first, then values are parsed from the properties string.
    this.shapeStore.setValue(shapeStore);
    setValuesFromPropertiesString(props);
  }
  
  public LayerShapeProperties() 
  {
    this(null, null);
  }
        
        
  /**
   * Null when no shape store is selected; otherwise the provider supplies the store and may throw
   * ShapeDataStoreException.
   */
  public DataStore getDataStore() throws ShapeDataStoreException
  {
    if (shapeStore.getValue() == null)
      return null;
    
    return ShapeDataStoreProvider.getDataStore(shapeStore.getValue());
  }
  
  public boolean longitudeFirst()
  {
    // Without a store, longitude-first axis order is assumed.
    if (shapeStore.getValue() != null)
      return shapeStore.getValue().isLongitudeFirst();
    
    // Set to true by default
    return true;
  }
  
  public String getFeatureTypeName()
  {
    return featureTypeName.getValue();
  }

  public Color getLineColour()
  {
    return lineColour.getValue();
  }
  
  public Color getFillColour()
  {
    return fillColour.getValue();
  }

  public Float getLineWidth()
  {
    return lineWidth.getValue();
  }
  
  public Float getPointSize()
  {
    return pointSize.getValue();
  }

  private final static Color LINE_COLOUR = Color.BLACK;
  private final static Color FILL_COLOUR = Color.CYAN;
  public final  static float  OPACITY     = 1.0f;

  @Override
  public int getShapeStoreID()
  {
    if (shapeStore.getValue() != null)
      return shapeStore.getValue().getShapeStoreID();
    else return super.getShapeStoreID();
  }
  
  public String getShapeStoreName()
  {
    if (shapeStore.getValue() != null)
      return shapeStore.getValue().getName();
    else return "no shape store";
  }

  @Override
  public boolean setProperty(int nProp, Object prop) 
  {
    // Only an exact SBShapeStoreWithFeatureTypeName given at the store's index is split into the
    // store and feature type items; the result is true if either setter reports true.
    if (items.get(nProp) == shapeStore  &&  prop != null  &&  prop.getClass() == SBShapeStore.SBShapeStoreWithFeatureTypeName.class)
    {
      SBShapeStore.SBShapeStoreWithFeatureTypeName shapeStoreWithFeatureTypeName = (SBShapeStore.SBShapeStoreWithFeatureTypeName) prop;
      boolean storeProp = setProperty(items.indexOf(shapeStore), shapeStoreWithFeatureTypeName.store);
      boolean featureTypeProp = setProperty(items.indexOf(featureTypeName), shapeStoreWithFeatureTypeName.getFeatureTypeName());
      return storeProp | featureTypeProp;
    }
    
    return super.setProperty(nProp, prop);
  }
  
  @Override
  public PanelProperties copy()
  {
    LayerShapeProperties p = new LayerShapeProperties();
    p.copy(this);
    return p;
  }

  @Override
  public void copy(PanelProperties pp)
  {
    if (pp == null)
      throw new NullPointerException("Cannot copy null panel properties");
    
    if ( !(pp instanceof LayerShapeProperties))
      throw new IllegalArgumentException(getClass().getName() + " cannot copy " + pp.getClass().getName());
    
    LayerShapeProperties rhs = (LayerShapeProperties) pp;
    // Copies value by value by index, which relies on both objects sharing the item order fixed in
    // the constructor.
    for (int i = 0; i < getnProps(); i++)
      setProperty(i, rhs.getProperty(i));
  }

  @Override
  public boolean isSimilarTo(PanelProperties comp)
  {
    // FIXME Implement this
    throw new UnsupportedOperationException("Not supported yet.");
  }
  
}
