/*
 * Names the two orientations text can take: horizontal and vertical.
 */
package ixtenix.graphics.text;

public enum TextDirection {
    Horizontal, Vertical
}
