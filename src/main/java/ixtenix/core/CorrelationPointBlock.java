/*
 * Holds one correlation point with its left and right x coordinates.
 */
package ixtenix.core;

import ixtenix.block.CorrelationPoint;

record CorrelationPointBlock(CorrelationPoint p, float xLeft, float xRight) {}
