/*
 * Collects map blocks that share one column of a chart layout and measures them: width is the
 * widest block, and total height adds block heights, captions and gaps. Block positions are
 * stacked downward from ypos unless setBlockPositions has computed shifted positions, which then
 * take precedence. Those shifted positions centre each block on a preferred y and let
 * SBPanel.moveSamplePositions resolve overlaps between hPosition and lPosition.
 */
package ixtenix.core;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import ixtenix.block.ChartBlockBase;
import ixtenix.block.MapBlock;
import ixtenix.panel.SBPanel;

import model3.Well;

/**
 * Working container to keep track of map blocks that need to be grouped together 
 */

class MapColumn extends BlockColumn {
 
  final List<MapBlock> mapBlocks = new LinkedList<>();
  private float[] shiftedYpos;
  
  MapColumn(MapBlock b) {
    this.mapBlocks.add(b); }
  
  void add(MapBlock b) {
    this.mapBlocks.add(b); }
  
  float getWidth(ChartProperties cp) {
    // An empty column has width 0.
    return (float) this.mapBlocks.stream().mapToDouble((b)->b.getProp().getWidth()).max().orElse(0.0); }
  
  float getTotalHeight(ChartProperties cp) {
    // For example, blocks 100 and 50 high with 10-high captions and a blankPanel of 5 give 150 +
    // 20 + 5 = 175.
    return (float) this.mapBlocks.stream().mapToDouble((b)->b.getProp().getHeight()).summaryStatistics().getSum() +
        (cp.plotBlockCaptions ? cp.blockCapHeight*this.mapBlocks.size() : 0) +
        cp.blankPanel*(this.mapBlocks.size()-1); }
  
  List<ChartLayout.Position> getBlockPositions(ChartProperties cp) {
    LinkedList<ChartLayout.Position> positions = new LinkedList<>();
    // Once setBlockPositions has run, its shifted positions replace the sequential stacking; only
    // a top caption offset is added.
    if (this.shiftedYpos != null) {
      for (int i = 0; i < this.shiftedYpos.length; i++) {
        positions.add(new ChartLayout.Position(this.xpos, this.shiftedYpos[i] +
            (cp.plotBlockCaptions && cp.blockCapTop ? cp.blockCapHeight : 0))); }
      return positions; }
    
    float y = this.ypos;
    for (MapBlock mb: this.mapBlocks) {
      if (cp.plotBlockCaptions && cp.blockCapTop) {
        y += cp.blockCapHeight; }
      positions.add(new ChartLayout.Position(this.xpos, y));
      y += mb.getProp().getHeight() + cp.blankPanel;
      if (cp.plotBlockCaptions && !cp.blockCapTop) {
        y += cp.blockCapHeight; } }
    
    return positions; }   
  
  /**
   * preferredYPositions needs at least one entry per block, and the column must be non-empty
   * because symbolSizes[n-1] is read. A null entry places the block directly below the previous
   * one. For example, with ypos 0, a 40-high block and captions off, prefPos is 0, the shifted top
   * is -20 and the symbol size is 45.
   */
  void setBlockPositions(Float[] preferredYPositions, float maxBlockPos, ChartProperties cp) {
    int n = this.mapBlocks.size();
    this.shiftedYpos = new float[n];
    float[] symbolSizes = new float[n];
    for (int i=0; i<n; i++) {
      Float prefPos = preferredYPositions[i];
      if (prefPos == null) {
        prefPos = (i==0? this.ypos : this.shiftedYpos[i-1] + symbolSizes[i-1]); }
      float blockHeight = this.mapBlocks.get(i).getHeight();
      symbolSizes[i] = blockHeight + (cp.plotBlockCaptions? cp.blockCapHeight : 5);
      this.shiftedYpos[i] = prefPos - blockHeight/2; }
    
    // Captions above the blocks push the upper limit down by one caption height.
    float hPosition = this.ypos + (cp.plotBlockCaptions && cp.blockCapTop ? cp.blockCapHeight : 0);
    float lPosition = maxBlockPos - symbolSizes[n-1];
    SBPanel.moveSamplePositions(n, shiftedYpos, symbolSizes, hPosition, lPosition); }
   
  Well getSingleWell() {
    return null; }
  
  List<ChartBlockBase> getBlocks() {
    return new ArrayList<>(this.mapBlocks); }
  
  boolean plotPinchouts() {
    return false; }
  
}
