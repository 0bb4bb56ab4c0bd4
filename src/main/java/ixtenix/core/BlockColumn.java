package ixtenix.core;

import java.util.List;

import ixtenix.block.ChartBlockBase;

import model3.Well;

/**
 * Defines a column of blocks in a log plot
 * 
 *
 */
abstract class BlockColumn {
  
  //x, y position at top
  float ypos, xpos;

  /**
   * @param cp the chart properties
   * @return  width of the column, given chart configuration 
   */
  abstract float getWidth(ChartProperties cp);
  
  /**
   * @return the height of the column
   */
  abstract float getTotalHeight(ChartProperties cp);
  
  /**
   * @return the positions of each block in the column
   */
  abstract List<ChartLayout.Position> getBlockPositions(ChartProperties cp);
  
  /**
   * @return the Well if this is a well column, null otherwise
   */
  abstract Well getSingleWell();

  /**
   * @return the blocks in this column
   */
  abstract List<ChartBlockBase> getBlocks();
  
  /**
   * @return whether pinchouts are plotted
   */
  abstract boolean plotPinchouts();
  
  
}
