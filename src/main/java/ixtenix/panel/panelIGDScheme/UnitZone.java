/*
 * Holds a unit's rectangle, label and background colour for drawing; labelArea and drawInterval
 * have no accessors here and start as null and false.
 */
package ixtenix.panel.panelIGDScheme;

import java.awt.Color;
import java.awt.geom.Rectangle2D;

public class UnitZone {
    Rectangle2D.Float rect;

    public UnitZone() {
		super();
	}

	public UnitZone(Rectangle2D.Float rect, String name, Color background) {
		super();
		this.rect = rect;
		this.name = name;
		this.background = background;
	}



	public Rectangle2D.Float getRect() {
		return rect;
	}



	public String getName() {
		return name;
	}



	public Color getBackground() {
		return background;
	}



	Rectangle2D.Float labelArea = null;
	Color background;
	String name;
	boolean drawInterval = false;
}
