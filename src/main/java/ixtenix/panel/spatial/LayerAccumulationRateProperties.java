/*
 * Holds the accumulation rate layer's two settings, the depth units and the colour spectrum, as
 * property items. Their order in items fixes the indices used for copying.
 */
package ixtenix.panel.spatial;

import com.stratadata.util.depth.DepthUnits;

import ixtenix.panel.BasicPanelProperties;
import ixtenix.panel.PanelProperties;
import ixtenix.panel.PanelPropertyItem;
import ixtenix.panel.PanelType;
import ixtenix.util.colour.ColourSpectrum;

public class LayerAccumulationRateProperties extends BasicPanelProperties {

	private final PanelPropertyItem<DepthUnits> scaleUnits
		= PanelPropertyItem.nonNullable("Scale units", DepthUnits.M);
	private final PanelPropertyItem<ColourSpectrum> spectrum
		= PanelPropertyItem.nonNullable("Spectrum", new ColourSpectrum());


	public LayerAccumulationRateProperties() {
		super(PanelType.ACCUMRATELAYER);

		items.add(scaleUnits);
		items.add(spectrum);

	}


	/**
	 * The items are registered first, so the parsed string meets the same items in the same order
	 * as the default constructor.
	 */
	public LayerAccumulationRateProperties(String props) {
		super(PanelType.ACCUMRATELAYER);

		items.add(scaleUnits);
		items.add(spectrum);

		setValuesFromPropertiesString(props);

	}


	// /////////////////////////////////////////////////////////////////////////
	//
	// ESSENTIAL METHODS
	//
	// /////////////////////////////////////////////////////////////////////////
	public ColourSpectrum getSpectrum() {
		return spectrum.getValue();
	}


	public DepthUnits getScaleUnits() {
		return scaleUnits.getValue();
	}


	@Override
	public boolean allowNull(int nProp) {
		return super.allowNull(nProp);
	}


	@Override
	public PanelProperties copy() {
		LayerAccumulationRateProperties p = new LayerAccumulationRateProperties();
		p.copy(this);
		return p;
	}


	@Override
	public void copy(PanelProperties pp) {
		if (pp == null) {
			throw new NullPointerException("Cannot copy null panel properties");
		}

		// Copies value by value through shared item indices. A null argument throws
		// NullPointerException, and any other properties class throws IllegalArgumentException.
		if (pp instanceof LayerAccumulationRateProperties rhs) {
			for (int i = 0; i < getnProps(); i++) {
				setProperty(i, rhs.getProperty(i));
			}
		} else {
			throw new IllegalArgumentException(getClass().getName() + " cannot copy " + pp.getClass().getName());
		}
	}


	@Override
	public boolean isSimilarTo(PanelProperties comp) {
		// Never reports two property sets as similar.
		return false;
	}

}
