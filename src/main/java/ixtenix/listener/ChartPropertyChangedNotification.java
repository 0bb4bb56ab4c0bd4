/*
 * Holds a fixed pair of a property's values before and after a change, with equality and hashing
 * based on both values, so notifications with equal old and new values compare and hash alike.
 */
package ixtenix.listener;

import java.util.Objects;

public class ChartPropertyChangedNotification {

	private final Object oldPropertyValue;
	private final Object newPropertyValue;

	// Packages a ChartPropertyChangedNotification event
	// Arguments:
	//			oldValue: The property value before change
	//			newValue: The property value after change
	public ChartPropertyChangedNotification(Object oldValue, Object newValue) {
		this.oldPropertyValue = oldValue;
		this.newPropertyValue = newValue;
	}

	public Object getOldPropertyValue() {
		return oldPropertyValue;
	}

	public Object getNewPropertyValue() {
		return newPropertyValue;
	}

	@Override
	public int hashCode() {
		// Null values add 0 through Objects.hashCode, so with both null the hash goes 17 * 7 =
		// 119, then 17 * 119 = 2023.
		int hash = 7;
		hash = 17 * hash + Objects.hashCode(this.oldPropertyValue);
		hash = 17 * hash + Objects.hashCode(this.newPropertyValue);
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Requires an exact class match, so a subclass instance never equals this class.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final ChartPropertyChangedNotification other = (ChartPropertyChangedNotification) obj;
		if (!Objects.equals(this.oldPropertyValue, other.oldPropertyValue)) {
			return false;
		}
		if (!Objects.equals(this.newPropertyValue, other.newPropertyValue)) {
			return false;
		}
		return true;
	}

	
}
