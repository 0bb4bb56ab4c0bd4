package ixtenix.panel.spatial;

import com.stratadata.model3.Discipline;

import ixtenix.panel.BasicPanelProperties;
import ixtenix.panel.PanelProperties;
import ixtenix.panel.PanelPropertyItem;
import ixtenix.panel.PanelType;

import model3.TxGroupSet;

/**
 * Properties for taxon panel layers.
 */
public class LayerTaxonProperties extends BasicPanelProperties {

    /**
     * How the data may be grouped.
     */
    public static enum Group {
        /**
         * toString returns the description, which is the text shown for each grouping choice.
         */
        CAT("categories"),
        GROUP("groups in set"),
        GENUS("genera");

        final String description;

        Group(String description) {
            this.description = description;
        }

        @Override
        public String toString() {
            return description;
        }
    }

    /**
     * Defaults are PALY for the discipline and categories for grouping.
     */
    private final PanelPropertyItem<Discipline> disc
            = PanelPropertyItem
                    .nonNullable("Discipline", Discipline.PALY);

    private final PanelPropertyItem<Group> group
            = PanelPropertyItem
                    .nonNullable("Group data by", Group.CAT);

    /**
     * Optional group set if grouping by groups.
     */
    private final PanelPropertyItem<TxGroupSet> groupSet
            = PanelPropertyItem
                    .nullable("Group Set", TxGroupSet.class);

    private final PanelPropertyItem<Boolean> excludeBarren
            = PanelPropertyItem
                    .nonNullable("Exclude barren analyses", false);

    /** Return true if fixes barren of occurrences should be excluded. */
    public boolean isExcludeBarren() {
        return excludeBarren.getValue();
    }

    public LayerTaxonProperties() {
        super(PanelType.SETLAYER);
        // Item order fixes the row indices used by showRow, hasShowRowDependencies and copy. Both
        // constructors must add the items in the same order.
        items.add(disc);
        items.add(group);
        items.add(groupSet);
        items.add(excludeBarren);
    }

    /**
     * Constructor.
     *
     * @param props String of values for properties, which can be in a form used for storage
     * to file or human readable form for showing in the UI.
     * @param groupSet The privilaged data -- current Taxon Group Set.
     * Can be null.
     *
     * @see #setValuesFromPropertiesString(java.lang.String)
     */
    public LayerTaxonProperties(String props, TxGroupSet groupSet) {
        super(PanelType.SETLAYER);
        items.add(disc);
        items.add(group);
        items.add(this.groupSet);
        items.add(excludeBarren);
        // Set before the string is parsed, so any value the string gives for this item is applied
        // afterwards.
        this.groupSet.setValue(groupSet);
        setValuesFromPropertiesString(props);
    }

    @Override
    public boolean showRow(int row) {
        // The group set row is visible only when grouping by groups.
        if (row == items.indexOf(groupSet)) {
            return group() == Group.GROUP;
        }
        return true;
    }

    /**
     * Whether the group set row is shown depends on the grouping.
     */
    @Override
    public boolean hasShowRowDependencies(int nProp) {
        // Only the grouping row changes the visibility of another row.
        return nProp == items.indexOf(group);
    }

    // -------------------- convenience getters
    public Discipline disc() {
        return disc.getValue();
    }

    public TxGroupSet groupSet() {
        return groupSet.getValue();
    }

    public Group group() {
        return group.getValue();
    }

    @Override
    public int getGrpSetID() {
        // Returns 0 when no group set is chosen.
        if (groupSet.getValue() != null) {
            return groupSet.getValue().getID();
        } else {
            return 0;
        }
    }

    // ---------------------- clone
    @Override
    public boolean allowNull(int nProp) {
        // use item's nullable status
        return items.get(nProp).isNullable();
    }

    @Override
    public PanelProperties copy() {
        // The copy relies on both instances having the same item order, because properties are
        // copied by index.
        LayerTaxonProperties newP = new LayerTaxonProperties();
        newP.copy(this);
        return newP;
    }

    @Override
    public void copy(PanelProperties rhs) {
        if (rhs == null) {
            throw new NullPointerException("Cannot copy null panel properties");
        }
        if (rhs instanceof LayerTaxonProperties ptlp) {
            for (int i = 0; i < getnProps(); i++) {
                setProperty(i, ptlp.getProperty(i));
            }
        } else {
            throw new IllegalArgumentException(getClass().getName() + " cannot copy " + rhs.getClass().getName());
        }
    }

    @Override
    public boolean isSimilarTo(PanelProperties o) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
