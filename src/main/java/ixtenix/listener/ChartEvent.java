package ixtenix.listener;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An event raised by a ChartNode and relayed up the tree. The path starts with the source, and
 * each relaying node is put in front, so the path runs from the highest node reached down to the
 * source.
 */
public class ChartEvent {

	// Type of event that occurred
	public static enum ChartEventType {
		PROPERTY, 
		DATA, 
		SOFT
	}

	// static factory methods for convenience
	public static ChartEvent createPropertyChangeChartEvent(ChartNode source) {
		return new ChartEvent(ChartEventType.PROPERTY, source, null);
	}

	public static ChartEvent createPropertyChangeChartEvent(
			ChartNode source, Object arg) {
		return new ChartEvent(ChartEventType.PROPERTY, source, arg);
	}

	public static ChartEvent createDataChangeChartEvent(ChartNode source) {
		return new ChartEvent(ChartEventType.DATA, source, null);
	}

	public static ChartEvent createDataChangeChartEvent(ChartNode source,
			Object arg) {
		return new ChartEvent(ChartEventType.DATA, source,arg);
	}

	public static ChartEvent createSoftChangeChartEvent(ChartNode source) {
		return new ChartEvent(ChartEventType.SOFT, source, null);
	}
	
	// List of chart nodes that the event passed through
	private final List<ChartNode> path = new CopyOnWriteArrayList<ChartNode>();

	// Type of event
	private final ChartEventType type;

	// Originating node
	private final ChartNode source;

	// Optional further information required by the event
	private final Object arg;
	
	// Is this event marked as urgent?
	private boolean urgent;

	private ChartEvent(ChartEventType type, ChartNode source, Object arg) {
		this.type = type;
		this.source = source;
		// The source is always the first entry, so the path is never empty.
		this.path.add(source);
		this.arg = arg;
	}

	void addNodeToPath(ChartNode node) {
		// Inserting at index 0 keeps the latest relaying node first.
		path.add(0, node);
	}

	public Iterator<ChartNode> getPathIterator() {
		// A CopyOnWriteArrayList iterator is a snapshot: nodes added later are not seen, and
		// remove is unsupported.
		return path.iterator();
	}

	// get optional argument
	public Object getArg() {
		return arg;
	}

	public boolean hasArgument() {
		return arg != null;
	}

	// get type of event
	public ChartEventType getType() {
		return type;
	}

	// get originating node
	public ChartNode getSource() {
		return source;
	}

	// is this event marked as urgent
	public boolean isUrgent() {
		return urgent;
	}

	public void setUrgent(boolean urgent) {
		this.urgent = urgent;
	}

	@Override
	public String toString() {
		return type + " source: " + source.getClass().getName()
				+ ", path length: " + path.size()
				+ (arg != null ? ", arg: " + arg : "")
				+ (urgent ? " URGENT" : "");
	}

}
