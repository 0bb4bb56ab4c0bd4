/*
 * Vertical placement of text in its box; TextRenderer treats any value except Top or Middle as
 * Bottom.
 */
package ixtenix.graphics.text;

public enum VerticalAlignment {
    Top, Middle, Bottom
}
