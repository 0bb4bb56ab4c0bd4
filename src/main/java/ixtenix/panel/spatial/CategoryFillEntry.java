/*
 * Pairs a category value string with the MapFill used to draw it. The constructor and both setters
 * reject null through Validate, so equals and hashCode can read both fields without null checks.
 */
package ixtenix.panel.spatial;

import java.util.Objects;

import ixtenix.graphics.text.MapFill;

import org.apache.commons.lang3.Validate;

public class CategoryFillEntry {
    private MapFill fill;
    private String value;

    public CategoryFillEntry(String value, MapFill fill) {
        Validate.notNull(value, "Value can't be null.");
        Validate.notNull(fill, "Fill can't be null.");

        this.fill = fill;
        this.value = value;
    }

    public MapFill getFill() {
        return fill;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        Validate.notNull(value, "Value can't be null.");
        this.value = value;
    }

    public void setFill(MapFill fill) {
        Validate.notNull(fill, "Fill can't be null.");
        this.fill = fill;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CategoryFillEntry that = (CategoryFillEntry) o;
        // Both value and fill must match, so two entries that share a value but hold different
        // fills are unequal and can sit in the same list.
        return fill.equals(that.fill) && value.equals(that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fill, value);
    }
}
