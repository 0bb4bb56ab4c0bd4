/*
 * Keeps an ordered, mutable list of value-to-fill entries for one named property, with a default
 * colour that stays null until set. getList returns a copy, so changing it leaves the stored
 * entries alone, and findDuplicateEntryValues finds values used by more than one entry.
 */
package ixtenix.panel.spatial;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class CategoryFillList {

    private List<CategoryFillEntry> entries;
    private final String propertyName;
    private Color defaultFill;

    public CategoryFillList(String propertyName) {
        entries = new ArrayList<>();
        this.propertyName = propertyName;
        defaultFill = null;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void addEntry(CategoryFillEntry entry) {
        entries.add(entry);
    }

    public void removeEntry(CategoryFillEntry entry) {
        // List.remove drops only the first entry equal in both value and fill; if nothing matches,
        // the list is unchanged.
        entries.remove(entry);
    }

    public int getSize() {
        return entries.size();
    }

    public CategoryFillEntry getEntry(int i) {
        return entries.get(i);
    }

    public List<CategoryFillEntry> getList() {
        return new ArrayList<>(entries);
    }

    public void clearList() {
        entries.clear();
    }

    /**
     * Each repeated value is reported once, in the order its second use appears: values a, b, a,
     * a, b give [a, b].
     */
    public List<String> findDuplicateEntryValues() {
        List<String> duplicateValues = new ArrayList<>();
        List<String> foundValues = new ArrayList<>();
        for (CategoryFillEntry entry : entries) {

            if (foundValues.contains(entry.getValue())) {
                if (!duplicateValues.contains(entry.getValue())) {
                    duplicateValues.add(entry.getValue());
                }
            }

            if (!foundValues.contains(entry.getValue())) {
                foundValues.add(entry.getValue());
            }
        }

        return duplicateValues;
    }

    public void setDefaultFill(Color fill) {
        this.defaultFill = fill;
    }

    public Color getDefaultFill() {
        return defaultFill;
    }
}
