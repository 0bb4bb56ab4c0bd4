/*
 * Records one drawn object together with the rectangle it covers in chart coordinates and the
 * offset of its panel within the chart. getDrawnAreaOfPanel subtracts that offset to give panel
 * coordinates, so an area at chart x 150 in a panel offset by 100 sits at x 50.
 */
package ixtenix.panel.panelIGDScheme;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class RenderingSummary<T> {
    private final T object;
    private final Rectangle2D.Float drawnArea;
    private final Point2D.Float panelOffset;

    public RenderingSummary(T object, Rectangle2D.Float drawnArea, Point2D.Float panelOffset) {
        this.object = object;
        this.drawnArea = drawnArea;
        this.panelOffset = panelOffset;
    }

    public T getObject() {
        return object;
    }

    public Rectangle2D.Float getDrawnAreaOfChart() {
        return drawnArea;
    }

    public Rectangle2D.Float getDrawnAreaOfPanel() {
        return new Rectangle2D.Float(drawnArea.x - panelOffset.x, drawnArea.y - panelOffset.y, drawnArea.width, drawnArea.height);
    }

    public Point2D.Float getPanelOffset() {
        return panelOffset;
    }
}
