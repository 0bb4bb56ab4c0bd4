/*
 * Filter that accepts a SimpleFeature whose well_id attribute matches the ID of any well in the
 * list set by setSelectedWells; any other input is rejected. accept answers two GeoTools visitors
 * specially, so the filter survives style copying and reports the attribute it reads.
 */
package ixtenix.graphics.map;

import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import model3.Well;

import org.geotools.api.feature.simple.SimpleFeature;
import org.geotools.api.filter.Filter;
import org.geotools.api.filter.FilterFactory;
import org.geotools.api.filter.FilterVisitor;
import org.geotools.api.filter.expression.PropertyName;
import org.geotools.factory.CommonFactoryFinder;
import org.geotools.filter.FilterAttributeExtractor;
import org.geotools.filter.visitor.DuplicatingFilterVisitor;

public class SelectedWellIdsFilter implements Filter {

	private final static Logger LOGGER=Logger.getLogger(SelectedWellIdsFilter.class.getName());

	private	List<Well> selectedWells=Collections.emptyList();

	private FilterFactory ff=CommonFactoryFinder.getFilterFactory();

	public void setSelectedWells(List<Well> selectedWells) {
		this.selectedWells = selectedWells;
	}

	@Override
	public boolean evaluate(Object o) {
		if(o instanceof SimpleFeature)
		{
			SimpleFeature sf=(SimpleFeature)o;

			Integer well_id=(Integer)sf.getAttribute("well_id");

			if(well_id!=null)
			{
				boolean isSelected=this.selectedWells.stream().anyMatch(r->r.getWellID()==well_id );
				return isSelected;
			}
		}

		return false;
	}

	@Override
	public Object accept(FilterVisitor filterVisitor, Object o) {
		if(filterVisitor instanceof DuplicatingFilterVisitor)
		{
			SelectedWellIdsFilter copy=new SelectedWellIdsFilter();
			// The copy shares this list object, so later changes to its contents show in both
			// filters.
			copy.setSelectedWells(this.selectedWells);
			return copy;
		}
		else if(filterVisitor instanceof FilterAttributeExtractor)
		{
			FilterAttributeExtractor extractor=(FilterAttributeExtractor)filterVisitor;

			// Hands the visitor well_id as the one attribute this filter reads.
			PropertyName name=ff.property("well_id");
			return extractor.visit(name, o);
		}

		// Any other visitor gets Boolean false instead of visiting the filter.
		return false;
	}
}
