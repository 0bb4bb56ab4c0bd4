/*
 * Turns a CategoryFillList into GeoTools style rules that colour polygons by the value of one
 * attribute. getFillRules makes one filtered rule per entry, each with a polygon symbolizer from
 * buildEntrySymbolizer. It then appends a catch-all else rule that uses the list's default fill.
 */
package ixtenix.graphics.map;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import ixtenix.panel.spatial.CategoryFillEntry;
import ixtenix.panel.spatial.CategoryFillList;

import org.geotools.api.filter.Filter;
import org.geotools.api.filter.FilterFactory;
import org.geotools.api.style.Fill;
import org.geotools.api.style.Graphic;
import org.geotools.api.style.Mark;
import org.geotools.api.style.Rule;
import org.geotools.api.style.Stroke;
import org.geotools.api.style.StyleFactory;
import org.geotools.api.style.Symbolizer;
import org.geotools.factory.CommonFactoryFinder;

public class MapFillBuilder {

	/**
	 * Factories for style objects and filter expressions, looked up once per builder and shared by
	 * both methods.
	 */
	StyleFactory sf=CommonFactoryFinder.getStyleFactory();
	FilterFactory ff=CommonFactoryFinder.getFilterFactory();

	/**
	 *  Builds a list of rules to fill polygons based on attributes
	 */
	public List<Rule> getFillRules(CategoryFillList list) {
		ArrayList<Rule> rules=new ArrayList<>();

		for(CategoryFillEntry entry:list.getList()) {
			Rule rule=sf.createRule();

			// The third argument false makes the equality match case-insensitively, so an entry
			// value "Sand" also matches a feature value "SAND".
			Filter f=ff.equal(ff.property(list.getPropertyName()), ff.literal(entry.getValue()),false);

			rule.setFilter(f);

			Symbolizer s=buildEntrySymbolizer(entry);
			rule.symbolizers().add(s);
			rules.add(rule);
		}

		Rule defaultRule=sf.createRule();
		defaultRule.setName("default");
		Stroke st=sf.createStroke(ff.literal(Color.black), ff.literal(0.5f));
		Fill f=sf.createFill(ff.literal(list.getDefaultFill()),ff.literal(1));
		Symbolizer s=sf.createPolygonSymbolizer(st, f, null);
		defaultRule.symbolizers().add(s);
		// As an else rule it draws only features that no entry rule accepted; with an empty list
		// it is the sole rule and draws every feature.
		defaultRule.setElseFilter(true);

		rules.add(defaultRule);
		return rules;
	}

	Symbolizer buildEntrySymbolizer(CategoryFillEntry entry) {
		Stroke stroke=sf.createStroke(ff.literal(Color.black), ff.literal(0.5f));

		Mark mark=sf.getCircleMark();
		mark.setFill(sf.createFill(ff.literal(entry.getFill()), ff.literal(1)));
		mark.setStroke(stroke);

		Graphic graphic=sf.createDefaultGraphic();

		graphic.graphicalSymbols().clear();
		graphic.graphicalSymbols().add(mark);
		graphic.setSize(ff.literal(10));

		Fill fill = sf.createFill(ff.literal(entry.getFill()),ff.literal(1));
		// Entry polygons get the entry's fill at full opacity and the same thin black outline as
		// the default rule.
		Symbolizer symbolizer=sf.createPolygonSymbolizer(stroke,fill,null);

		return symbolizer;
	}

}
