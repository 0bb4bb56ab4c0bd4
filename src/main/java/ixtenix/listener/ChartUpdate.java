package ixtenix.listener;

import ixtenix.core.ChartProperties;

// This class holds immediate information required by
// ChartNode.java objects in order to do the 'Update' stage 
// of their operations. 

public class ChartUpdate {

	private final ChartProperties cp;
	/**
	 * Null until setDataSections; the array is stored as given.
	 */
	private double[][] dataSections;

	public ChartUpdate(ChartProperties cp) {
		this.cp = cp;
	}

	public void setDataSections(double[][] dataSections) {
		this.dataSections = dataSections;
	}

	public ChartProperties getChartProperties() {
		return cp;
	}

	public double[][] getDataSections() {
		return dataSections;
	}

}
