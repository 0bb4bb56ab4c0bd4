/*
 * GeoTools function SelectedWellFn that yields true for a feature whose well_id attribute matches
 * the ID of any well in the list set by setSelectedWells.
 */
package ixtenix.graphics.map;

import java.util.Collections;
import java.util.List;

import model3.Well;

import org.geotools.api.feature.simple.SimpleFeature;
import org.geotools.api.filter.capability.FunctionName;
import org.geotools.filter.FunctionExpressionImpl;
import org.geotools.filter.capability.FunctionNameImpl;

public class SelectedWellFunction extends FunctionExpressionImpl {

	/**
	 * Starts empty, so every feature evaluates false until a list is set; the given list is kept
	 * by reference, not copied.
	 */
	private	List<Well> selectedWells=Collections.emptyList();

	public static FunctionName NAME=new FunctionNameImpl("SelectedWellFn",Boolean.class,FunctionNameImpl.parameter("well_id",Integer.class));

	public SelectedWellFunction() {
		super(NAME);
	}

	public void setSelectedWells(List<Well> selectedWells) {
		this.selectedWells = selectedWells;
	}


	public List<Well> getSelectedWells() {
		return selectedWells;
	}


	@Override
	public int getArgCount() {
		return 0;
	}


	@Override
	public Object evaluate(Object feature) {
		SimpleFeature f=(SimpleFeature)feature;

		Integer well_id=(Integer)f.getAttribute("well_id");

		// Features without a well_id are never selected; a non-SimpleFeature input or a
		// non-Integer attribute throws ClassCastException.
		if(well_id==null)
			return false;

		boolean isSelected=this.selectedWells.stream().anyMatch(r->r.getWellID()==well_id );

		return isSelected;
	}
}
