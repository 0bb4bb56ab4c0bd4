package ixtenix.util;

/**
 * This enum represents all possible compass directions
 *
 */
public enum CompassDirection {
	/**
	 * Clockwise from north in 45-degree steps; ordinal() and values() follow this order.
	 */
	NORTH, NORTHEAST, EAST, SOUTHEAST, SOUTH, SOUTHWEST, WEST, NORTHWEST;
}
