package util;

import java.awt.geom.Rectangle2D;

/** A rectangle on a chart that the user can move (its position is kept in the inherited x, y fields). */
public class MoveableRect extends Rectangle2D.Float {

    public MoveableRect(Rectangle2D.Float area) {
        // The fields are copied, so moving this rectangle leaves the given area unchanged.
        super(area.x, area.y, area.width, area.height);
    }
}
