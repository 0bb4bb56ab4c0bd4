package ixtenix.listener;

/**
 * ChartNode implements this, so a parent node can listen to its children and relay their events.
 */
public interface ChartNodeListener {

	// Called when a chart event is propagated from a node
	void onChartEvent(ChartEvent e);
}
