package ixtenix.core;

import com.stratadata.model3.scheme.Boundary;
import com.stratadata.model3.well.sample.SampleType;

import java.awt.Color;
import java.awt.Font;
import java.text.AttributedString;
import java.util.List;

import ixtenix.correlation.CorrLineStyle;
import ixtenix.graphics.SBGraphics;
import ixtenix.util.DrawingUtils;

import model3.Lithology;
import model3.TxGroup;

/**
 * Draws a legend
 * 
 *
 */
public abstract class AbstractLegend {
  
  /*
   * Padding between items in the legend
   */
  private final static float PAD = 3;

  /**
   * Base class for a text item of the legend
   * 
   *
   */
  public static class TextItem {
    
    //padding between item and value
    static final float PAD = 1.5f;
    
    //item (colour, lithology, string...)
    final Object item;
    
    //value text that may be drawn beside item
    final Object value;
    
    //value text width
    private Float valueWidth;
    
    /**
     * Constructor
     * @param item item
     * @param value value text
     */
    public TextItem(Object item, Object value) {
      // Item must be non-null because its toString() is used when measuring and drawing. The
      // assert only runs when assertions are enabled.
      assert(item != null);
      this.item = item;
      this.value = value;
    }
    
    /**
     * Constructs a text item consisting only of a string
     * @param title title
     * @return an item
     */
    public static TextItem newTitleItem(String title) {
      return new TextItem(title, null);
    }
    
    /**
     * Creates a text item consisting of an item and a value
     * @param item item
     * @param description  description
     * @return an item
     */
    public static TextItem newValueItem(Object item, String description) {
      return new TextItem(item, description);
    }
    
    /**
     * Returns width for the item of the text item
     * @param g graphics object
     * @param fontSize the font size
     * @return width for the item
     */
    float getItemWidth(final SBGraphics g, float fontSize) {
      final float itemWidth;
      if (item instanceof String && value == null) {
        g.setFontStyle(Font.BOLD);
        itemWidth = g.stringWidth(item.toString());
      } else if (item instanceof Boundary || item instanceof CorrLineStyle) {
        itemWidth = fontSize * 3;
      } else if (item instanceof SampleType) {
        itemWidth = fontSize * 2;
      } else {
        if (item instanceof Lithology || item instanceof FloatColor
            || item instanceof Color || item instanceof ColorPair) {
          // Swatch types return early and leave the font style unchanged; the other branches
          // change it as a side effect.
          return fontSize * 1.2f;
        } else {
          g.setFontStyle(Font.PLAIN);
          itemWidth = g.stringWidth(item.toString());
        }
      }
      return itemWidth;
    }
    
    /**
     * Gets the width of the value text of the text item
     * @param g graphics object
     * @return the width
     */
    float getValueWidth(final SBGraphics g) {
      // The width is measured once, with the font set at the first call, and cached for later
      // calls.
      if (valueWidth==null) {
        if (value != null) {
          if (value instanceof AttributedString) {
            valueWidth = g.stringWidth((AttributedString)value);            
          } else {
            valueWidth = g.stringWidth(value.toString());
          }
        } else {
          valueWidth = 0f;
        }
      }
      
      return valueWidth;
    }
    
    /**
     * Returns full width of text item
     * @param g graphics object
     * @param fontSize font size
     * @return width
     */
    float getWidth(final SBGraphics g, float fontSize) {
      return getItemWidth(g, fontSize) + getValueWidth(g) + PAD;
    }
    
    /**
     * Gets the height of the text item
     * @param fontSize the font size
     * @return the height
     */
    float getHeight(float fontSize) {
      // Lithology and TxGroup are checked first, so they keep the swatch height even when they
      // have no value.
      if (item instanceof Lithology || item instanceof TxGroup) {
        return fontSize * 1.2f;
      } else if (value== null) {
        return fontSize * 1.5f;
      } else if (item instanceof Float) {
        // A Float item with a value has a fixed height that does not depend on font size.
        return 2.5f;
      } else {
        return fontSize;
      }
      
    }    
   
  }
  
  /**
   * @param items the items to draw
   * @param cp the chart properties
   * @return the ideal height of the legend, given the chart properties
   */
  protected float calcIdealHeight(final List<TextItem> items, ChartProperties cp) {
    // Each item adds its height plus the gap draw() leaves after it: 2 for a title (1 between
    // items and the ypos++ after the title), 1 otherwise, plus PAD at top and bottom. With font
    // size 10, one title and two colour swatches give 17 + 13 + 13 + 6 = 49.
    return (float)items.stream().mapToDouble((item)-> item.getHeight(cp.getFontSize()) + (item.value==null ? 2 : 1)).sum() + PAD * 2;
  }
 
  /**
   * Calculates the ideal width of the legend, given the chart properties
   * @param items the items of the legend
   * @param g the graphics object
   * @param cp the chart properties
   * @return the width
   */
  protected float calcIdealWidth(final List<TextItem> items, final SBGraphics g, ChartProperties cp) {
    // The font size is set before measuring because string widths depend on it.
    g.setFontSize(cp.getFontSize());                  
    float maxItemWidth = (float)items.stream()
        .mapToDouble((item)-> item.getWidth(g, cp.getFontSize()))
        .max()
        .orElse(PAD);

    return maxItemWidth + PAD * 2;

  }

  /**
   * Draws the legend given the position/size and items
   * @param g graphics object
   * @param _x left
   * @param _y top
   * @param w width
   * @param h height
   * @param cp the chart parperties
   * @param items items
   * @param border whether border is drawn
   * @return the bottom of the legend
   */
  protected float draw(final SBGraphics g, final float _x, final float _y, final float w, final float h, 
      final ChartProperties cp, List<TextItem> items, boolean border) {
    float fontSize = cp.getFontSize();
    float ytop = _y + PAD;
    float ypos = ytop, xpos = _x + PAD;
    g.setColor(cp.foreground);
    g.setFont(cp.font, Font.PLAIN, fontSize);
    g.setStroke(0.1f);
    final float maxYpos = _y + h;
    final float maxXpos = _x + w;
    float colWidth = 0;

    for (TextItem item : items) {
      ypos += item.getHeight(fontSize);
      // colWidth is 0 only before the first item of a column, so the 1-unit gap goes between items
      // and never above the first.
      if (colWidth >0)
        ypos += 1;
      // A column wraps when this item overflows the bottom, or when it is a title whose next item
      // would not fit below it, so a title is never left alone at the foot of a column.
      if (ypos > maxYpos - PAD ||
          (item.value == null && items.indexOf(item) < items.size()-1 && 
              ypos + items.get(items.indexOf(item)+1).getHeight(fontSize)+1 > maxYpos - PAD)) {
        // The item that caused the wrap becomes the first one in the new column, at the top.
        ypos = ytop + item.getHeight(fontSize);
        // The new column starts after the widest item of the previous one plus two PADs. Once past
        // the right edge, the remaining items are not drawn.
        xpos = xpos + colWidth + PAD + PAD;
        if (xpos > maxXpos)
          break;
        colWidth = 0;
      }
      if (item.value == null) {
        g.setFontStyle(Font.BOLD);
        g.drawString(item.item.toString(), xpos, ypos);
        ypos++;
       
      } else {
        drawItem(item, g, xpos, ypos, fontSize, maxXpos, cp);
      }
      colWidth = Math.max(colWidth, item.getWidth(g, fontSize) );
    }

    g.setStroke(0.4f);
    if (border) {
      g.drawRect(_x, _y, w, h);
    }
    // The full requested height is always returned, even if the drawing stopped early.
    return _y+h;
  }
  
  public record FloatColor(float width, Color colour) {}
  
  public record ColorPair(Color line, Color fill) {}

  private void drawItem(TextItem item, final SBGraphics g, float xpos, float ypos,
      float fontSize, final float maxXpos, ChartProperties cp) {

    if (item.item instanceof Boundary) {
      DrawingUtils.drawBoundary(((Boundary) item.item).getBndInt(), xpos, xpos + item.getItemWidth(g, fontSize), 
          ypos - 1.5f, g, 0.15f);
    } else if (item.item instanceof CorrLineStyle) {
      CorrLineStyle style = (CorrLineStyle) item.item;
      // The current colour is saved and restored so the line colour does not affect later items.
      Color c = g.getColor();
      g.setColor(style.getColour());
      DrawingUtils.drawBoundary(3, xpos, xpos + item.getItemWidth(g, fontSize), ypos - 1.5f, 
          g, style.getWeight());
      g.setColor(c);
    } else if (item.item instanceof Lithology) {
      float xPoints[] = {xpos, xpos + item.getItemWidth(g, fontSize), 
          xpos + item.getItemWidth(g, fontSize), xpos};
      float yPoints[] = {ypos - item.getHeight(fontSize), ypos - item.getHeight(fontSize), ypos, ypos};

      // Pattern drawing is skipped off-screen, but the text baseline is still adjusted.
      if (g.isVisible(xPoints[0], yPoints[0], xPoints[1] - xPoints[0], yPoints[2] - yPoints[1])) {
        Lithology lith = (Lithology) item.item;

        if (!lith.isQual()) {
          LithologyPattern.draw((Lithology) item.item, g,
              xPoints, yPoints, 4, false, g.getColor(), false);
       } else {
         // qual: stringers
          if (lith.getCmp() == 'S') {
            LithologyPattern.drawStringer(lith, g, xpos, ypos - item.getHeight(fontSize) / 2,
                item.getItemWidth(g, fontSize), false, true, false);
          } else {
            LithologyPattern.draw(lith, g, xpos + item.getItemWidth(g, fontSize) / 2,
                ypos - item.getHeight(fontSize)/2, false, true, false);
          }
          g.setStroke(0.1f);
          g.drawRect(xpos, ypos - item.getHeight(fontSize),item.getItemWidth(g, fontSize), item.getHeight(fontSize));
        }
      }
      // The baseline moves to the middle of the swatch, so the value text is centred beside it.
      ypos = ypos - item.getHeight(fontSize) / 2 + g.stringHeightSB() / 2;
    } else if (item.item instanceof Color) {
        Color c = (Color) item.item;
        g.fillRect(xpos, ypos - item.getHeight(fontSize), item.getItemWidth(g, fontSize),
               item.getHeight(fontSize), c);
        ypos = ypos - item.getHeight(fontSize) / 2 + g.stringHeightSB() / 2;
    } else  if (item.item instanceof ColorPair) {
        Color c2 = g.getColor();
        ColorPair cp2 = (ColorPair)item.item;
        if (cp2.line == null) {
          g.setColor(cp2.fill);
        } else {
          g.setColor(cp2.line);
        }
      
        g.fillRect(xpos, ypos - item.getHeight(fontSize), item.getItemWidth(g, fontSize),
               item.getHeight(fontSize), cp2.fill);
        ypos = ypos - item.getHeight(fontSize) / 2 + g.stringHeightSB() / 2;
        g.setColor(c2);
    } else if (item.item instanceof SampleType) {
        g.setStroke(0.1f);
        g.drawLine(xpos, ypos - item.getHeight(fontSize) / 2, 
            xpos + item.getItemWidth(g, fontSize), ypos - item.getHeight(fontSize) / 2);
        DrawingUtils.drawSampleSymbol(item.item.toString(), g, 
            xpos + item.getItemWidth(g, fontSize) - 3,
            ypos - item.getHeight(fontSize) / 2);
    } else if (item.item instanceof String) {
        g.setFontStyle(Font.PLAIN);
        g.drawString("" + item.item, xpos,
            ypos);
    } else if (item.item instanceof FloatColor) {
      FloatColor floatColor = (FloatColor)item.item;
      float width = floatColor.width; 
           g.fillRect(xpos + item.getItemWidth(g, fontSize) / 2 - width / 2, 
              ypos - item.getHeight(fontSize), width,  item.getHeight(fontSize), 
              (floatColor.colour != null) ? floatColor.colour : cp.foreground);
           
    }
    // getItemWidth() may have switched the style to bold, so plain style is restored before
    // drawing the value.
    g.setFontStyle(Font.PLAIN);
    g.setFontSize(fontSize);
    
    float x = xpos + item.getItemWidth(g, fontSize) + TextItem.PAD;
    if (item.value instanceof AttributedString) {
     g.drawString((AttributedString)item.value, x, ypos, maxXpos - x - TextItem.PAD, true);     
    } else {
      // drawItem() is only reached when value is non-null.
      g.drawString(item.value.toString(), x, ypos, maxXpos - x - TextItem.PAD, 1, true);
    }
  }

}
