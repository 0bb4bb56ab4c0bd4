/*
 * Pairs a block column with the correlation points positioned within it.
 */
package ixtenix.core;

import java.util.Set;

record CorrelationColumn(BlockColumn column, Set<CorrelationPointBlock> positionedLines) {}
