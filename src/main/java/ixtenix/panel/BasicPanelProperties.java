package ixtenix.panel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

// This class implements a way of serializing a sequence of typed configuration 
// properties to a String and parsing them back again
public abstract class BasicPanelProperties extends PanelProperties {

	/*
	 * items are all of the properties of this panel with their name,
	 * property type etc: simple items are handled in 
	 * the 'getPrefs', 'getPropertiesString', and 'setValuesFromPropertiesString' methods
	 */
	protected List<PanelPropertyItem> items = new ArrayList<>();

	protected BasicPanelProperties(PanelType panelType) {
		super(panelType);
	}

	// Mechanism is to pass a string |-separated list of values and override those provided in the 
	// existing list.
	protected final void setValuesFromPropertiesString(String props) {
		// Null or empty input leaves every value unchanged.
		if (props == null || props.isEmpty()) {
			return;
		}
		// split drops trailing empty strings, so "1|true|" yields two values. Items past the last
		// value keep their current values.
		String[] split = props.split("\\|");
		Iterator<PanelPropertyItem> itemIt = items.iterator();
		// i counts string values while the iterator counts items. TRACKED items are skipped
		// without using a value, so values map in order onto the other items.
		for (int i = 0; i < split.length && itemIt.hasNext(); i++) {
			PanelPropertyItem item = itemIt.next();
			while (item.propertyType == PanelPropertyItem.PropertyType.TRACKED) {
				// tracked values are not part of the properties string
				item = itemIt.next();
			}
			try {
				// A bad value is logged and skipped; the remaining values are still applied.
				item.setValueFromObject(split[i]);
			} catch (Exception e) {
				Logger.getLogger(BasicPanelProperties.class.getName()).log(Level.WARNING, "Error setting property "
						+ item.getName()
						+ " on " + getClass().getName() + " from the string \"" + split[i] + "\", not changing value.",
						e);
			}
		}
	}

	// This is the main property serializer: called by getPrefs() as well
	@Override
	public String getPropertiesString() {
		StringBuilder sb = new StringBuilder();
		// Each value is followed by "|": values 1 and true give "1|true|".
		items.stream().filter(i -> i.propertyType == PanelPropertyItem.PropertyType.SIMPLE)
				.forEachOrdered(i -> {
					sb.append(i.getStringValue());
					sb.append("|");
				});
		return sb.toString();
	}

	// These are delegated to the PanelProperty items
	@Override
	public String getPrefs() {
		return getPropertiesString();
	}

	// return the name of the property
	@Override
	public String getPropertyName(int nProp) {
		// nProp indexes every item, tracked ones included, unlike positions in the properties
		// string.
		return items.get(nProp).getName();
	}

	// return the value of the property
	@Override
	public Object getProperty(int nProp) {
		return items.get(nProp).getValue();
	}

	// set the value of the property from an object
	@Override
	public boolean setProperty(int nProp, Object prop) {
		return items.get(nProp).setValueFromObject(prop);
	}

	@Override
	public int getnProps() {
		return items.size();
	}

	@Override
	public Class<?> getPropertyClass(int nProp) {
		return items.get(nProp).getPropertyClass();
	}

	@Override
	public boolean allowNull(int nProp) {
		return items.get(nProp).isNullable();
	}

	@Override
	public String getNullText(int nProp) {
		return items.get(nProp).getNullText();
	}
}
