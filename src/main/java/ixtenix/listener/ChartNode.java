package ixtenix.listener;

import java.io.IOException;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import util.SBException;
import util.listener.AbstractPublisher;

// abstract class for a tree of IxteNix related objects
//
// Facilitates propagation of any change from the bottom of the tree to the top.
// Changes are communicated to parent nodes, each of which adds itself to the
// event's path before notifying its own listeners.
//
// NOTE a warning is logged if a listener is registered on a node that already
// has listeners.

public abstract class ChartNode extends AbstractPublisher<ChartNode, ChartNodeListener> implements ChartNodeListener {

	// should events occurring in this part of the tree be ignored?
	private boolean enabled = false;

	// The current event to be communicated to the rest of the system
	private ChartEvent event;
	
	// Should the next event created be marked as urgent?
	private boolean expectingUrgentChange;
	
	public ChartNode() {
		super(null);
		enabled = true;
	}

	// variant constructor allows you to create and set whether it should be
	// enabled at the same time
	public ChartNode(boolean enabled) {
		this();
		this.enabled = enabled;
	}

	public void enable() {
		enabled = true;
	}

	// notify listeners that an event has occurred
	public void notifyListeners() {
		// A disabled node keeps any pending event; it is delivered by a later notify after
		// enable().
		if(!enabled)
			return;
		if(event==null)
			return;
		synchronized (event) {
			for (ChartNodeListener l : getListeners())
				l.onChartEvent(event);
			// Clearing inside the loop's lock delivers each pending event at most once.
			event = null;
		}
		// An urgent request made after the event was set is dropped here, unmarked.
		expectingUrgentChange = false;
	}

	// Methods to set the change that has occurred. Succeeding calls
	// will overwrite previous changes that have not yet been notified.
	
	// Requests a hard set of properties change event.
	protected void setPropertyChanged() {
		if (!enabled)
			return;
		setEvent(ChartEvent.createPropertyChangeChartEvent(this));
	}

	// Requests a set of properties change with an optional propagated arguments 
	// associated with the property change event.
	protected void setPropertyChanged(Object arg) {
		if (!enabled)
			return;
		setEvent(ChartEvent.createPropertyChangeChartEvent(this, arg));
	}

	// Sets a relaying of property change from a subcomponent
	protected void setPropertyChanged(ChartNode child) {
		if (!enabled)
			return;
		// The child stays the source and this node goes in front of it, giving a path of length 2.
		ChartEvent e = ChartEvent.createPropertyChangeChartEvent(child);
		e.addNodeToPath(this);
		setEvent(e);
	}

	// set a hard change to data
	protected void setDataChanged(Object arg) {
		if (!enabled)
			return;
		setEvent(ChartEvent.createDataChangeChartEvent(this, arg));
	}
	
	protected void setDataChanged(){
		setDataChanged(null);
	}

	// set a soft change of data, only if no other change is pending
	protected void setSoftChanged() {
		if (!enabled)
			return;
		// A soft change never replaces a pending property or data event.
		if (event == null) {
			setEvent(ChartEvent.createSoftChangeChartEvent(this));
		}
	}

	private void setEvent(ChartEvent event){
		this.event = event;
		// One urgent request marks only the next event set.
		if(expectingUrgentChange){
			event.setUrgent(true);
			expectingUrgentChange = false;
		}		
	}
	
	// handle a child event: enrich it with knowledge about this node
	// and then notify listeners
	@Override
	public void onChartEvent(ChartEvent e) {
		// The same event object is passed upward, gaining one path entry per level. The enabled
		// check happens in notifyListeners.
		e.addNodeToPath(this);
		event = e;
		notifyListeners();
	}
	
	// Request that the next event set be marked as 'urgent'
	public void setExpectingUrgentChange(){
		expectingUrgentChange = true;
	}
	
	public void setDontExpectingUrgentChange(){
		expectingUrgentChange = false;
	}

	public abstract void prepareData(ChartUpdate data);

	// this is called on leaf nodes of the chart tree when it is updated
	public abstract void setData(ChartEvent e, ChartUpdate data)
			throws SBException, SQLException, IOException;
	
	@Override
	public void registerListener(ChartNodeListener chartNodeListener){
		// The warning does not stop the registration.
		if(getListeners().isEmpty()==false){
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, 
					"Adding ChartNodeListener where listeners already exist for " + this.getClass().getName());
		}
		super.registerListener(chartNodeListener);		
	}

}
