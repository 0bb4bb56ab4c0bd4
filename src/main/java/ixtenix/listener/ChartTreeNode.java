package ixtenix.listener;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import util.SBException;
import util.exception.StackError;

// Holds the 'structure' of the ChartTree - based on information from a ChartNode.java
// object about what it's children are, together with any further immediate
// information required from it. 

public class ChartTreeNode {

	final ChartNode node;
	final List<ChartTreeNode> children = new ArrayList<>();
	private Object arg;
	private boolean argShouldBeNull = false;
	private boolean noChildren = false;

	// Create a tree node with a chart node
	public ChartTreeNode(ChartNode node) {
		this.node = node;
	}

	public List<ChartTreeNode> getChildren() {
		// Returns a copy; changing it does not change this node.
		return new ArrayList<>(children);
	}

	public void addChild(ChartTreeNode child) {
		// Once cleared, the node stays childless for good and is treated as a leaf.
		if (noChildren) {
			return; // children were cleared, ignore the child supplied here
		}
		children.add(child);
	}

	public void clearChildren() {
		children.clear();
		noChildren = true;
	}

	public ChartNode getNode() {
		return node;
	}

	// This recurses down the tree, preparing every node and setting
	// the data on the leaf nodes
	public void prepareAndUpdate(ChartEvent e, ChartUpdate data) {
		node.prepareData(data);
		// prepareData runs on a parent before its children. Only leaves get setData.
		if (children.isEmpty() == false) {
			for (ChartTreeNode child : children)
				child.prepareAndUpdate(e, data);
		} else {
			try {
				node.setData(e, data);
			} catch (RuntimeException x) {
				StackError.showStackError("Error", x);
			} catch (SBException ex) {
				StackError.showStackError("Error", ex);
			} catch (IOException ex) {
				StackError.showStackError("Error", ex);
			} catch (SQLException ex) {
				StackError.showStackError("Error", ex);
			}
		}
	}

	public Object getArg() {
		return arg;
	}

	/**
	 * Nulls are ignored and the first non-null is kept. A second non-null clears it for good, even
	 * if equal: setArg(5) then setArg(5) leaves null.
	 */
	public void setArg(Object arg) {
		// make arg null if multiple values are set
		if ((arg == null) || (argShouldBeNull == true)) {
			return;
		}
		if (this.arg != null) {
			argShouldBeNull = true;
			this.arg = null;
			return;
		}
		this.arg = arg;
	}

}
