/*
 * Property set for the environment layer; it adds no items beyond those BasicPanelProperties
 * supplies.
 */
package ixtenix.panel.spatial;

import ixtenix.panel.BasicPanelProperties;
import ixtenix.panel.PanelProperties;
import ixtenix.panel.PanelType;

public class LayerEnvProperties extends BasicPanelProperties {

	public LayerEnvProperties() {
		super(PanelType.ENVLAYER);
	}


	// /////////////////////////////////////////////////////////////////////////
	//
	// ESSENTIAL METHODS
	//
	// /////////////////////////////////////////////////////////////////////////
	@Override
	public PanelProperties copy() {
		// The copy starts from defaults and then takes every value from this set.
		LayerEnvProperties p = new LayerEnvProperties();
		p.copy(this);
		return p;
	}


	@Override
	public void copy(PanelProperties pp) {
		if (pp == null) {
			throw new NullPointerException("Cannot copy null panel properties");
		}

		// Copies value by value through matching indices. Null throws NullPointerException, and
		// any other properties class throws IllegalArgumentException.
		if (pp instanceof LayerEnvProperties rhs) {
			for (int i = 0; i < getnProps(); i++) {
				setProperty(i, rhs.getProperty(i));
			}
		} else {
			throw new IllegalArgumentException(getClass().getName() + " cannot copy " + pp.getClass().getName());
		}
	}


	@Override
	public boolean isSimilarTo(PanelProperties comp) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

}
