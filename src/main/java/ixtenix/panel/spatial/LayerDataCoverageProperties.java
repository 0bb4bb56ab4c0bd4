/*
 * Holds the coverage layer's settings: a data type (only analyses), a colour scale of value bands,
 * depth units and an optional discipline filter. Items are registered in a fixed order so that
 * index-based copying, parsing and allowNull agree on positions.
 */
package ixtenix.panel.spatial;

import com.stratadata.model3.Discipline;
import com.stratadata.util.depth.DepthUnits;

import ixtenix.panel.BasicPanelProperties;
import ixtenix.panel.PanelProperties;
import ixtenix.panel.PanelPropertyItem;
import ixtenix.panel.PanelType;
import ixtenix.util.colour.ColourScale;

public class LayerDataCoverageProperties extends BasicPanelProperties {

	private final PanelPropertyItem<CoverageDataType>
		type = PanelPropertyItem.nonNullable("Data type", CoverageDataType.ANALYSES);
	private final PanelPropertyItem<ColourScale>
		scale = PanelPropertyItem.nonNullable("Scale", ColourScale.getDefault());
	private final PanelPropertyItem<DepthUnits> scaleUnits
		= PanelPropertyItem.nonNullable("Scale units", DepthUnits.M);
	private final PanelPropertyItem<Discipline>
		discipline = PanelPropertyItem.nullable("Discipline", Discipline.class);


	/**
	 * The single data type. Its description is what summaryString prints before "per" and the
	 * unit.
	 */
	public enum CoverageDataType {
		ANALYSES("Analyses");

		final String description;


		private CoverageDataType(String description) {
			this.description = description;
		}


		@Override
		public String toString() {
			return description;
		}

	}


	public LayerDataCoverageProperties() {
		super(PanelType.COVERAGE);

		items.add(type);
		items.add(scale);
		items.add(scaleUnits);
		items.add(discipline);

	}


	/**
	 * Uses the same item order as the default constructor before parsing the string.
	 */
	public LayerDataCoverageProperties(String props) {
		super(PanelType.COVERAGE);

		items.add(type);
		items.add(scale);
		items.add(scaleUnits);
		items.add(discipline);

		setValuesFromPropertiesString(props);

	}


	// /////////////////////////////////////////////////////////////////////////
	//
	// ESSENTIAL METHODS
	//
	// /////////////////////////////////////////////////////////////////////////
	public CoverageDataType getCoverageDataType() {
		return type.getValue();
	}


	public ColourScale getScale() {
		return scale.getValue();
	}


	public DepthUnits getScaleUnits() {
		return scaleUnits.getValue();
	}


	/**
	 * An unset discipline accepts every analysis. Otherwise only the identical discipline
	 * reference passes.
	 */
	public boolean useDiscipline(Discipline d) {
		return (discipline.getValue() == null) || (discipline.getValue() == d);
	}


	@Override
	public boolean allowNull(int nProp) {

		// Looks up the discipline's position in items instead of using a fixed number, so
		// reordering items keeps it nullable.
		if (nProp == items.indexOf(discipline)) {
			return true;
		}

		return super.allowNull(nProp);
	}


	@Override
	public PanelProperties copy() {
		LayerDataCoverageProperties p = new LayerDataCoverageProperties();
		p.copy(this);
		return p;
	}


	@Override
	public void copy(PanelProperties pp) {
		if (pp == null) {
			throw new NullPointerException("Cannot copy null panel properties");
		}

		// Copies value by value through matching item indices. Null throws NullPointerException,
		// and any other properties class throws IllegalArgumentException.
		if (pp instanceof LayerDataCoverageProperties rhs) {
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
