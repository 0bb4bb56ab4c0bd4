/*
 * Lists the three horizontal alignments: left, centre and right.
 */
package ixtenix.graphics.text;

public enum HorizontalAlignment {
    Left, Centre, Right
}
