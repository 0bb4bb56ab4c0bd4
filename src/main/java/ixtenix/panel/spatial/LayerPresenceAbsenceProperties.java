package ixtenix.panel.spatial;

import com.stratadata.model3.event.EventType;
import com.stratadata.model3.taxon.Taxon;

import java.awt.Color;
import java.sql.SQLException;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import ixtenix.panel.BasicPanelProperties;
import ixtenix.panel.PanelProperties;
import ixtenix.panel.PanelPropertyItem;
import ixtenix.panel.PanelType;

import model3.SBEvent;
import model3.SBdb;

public class LayerPresenceAbsenceProperties extends BasicPanelProperties {

        private static final Logger LOGGER = Logger.getLogger(LayerPresenceAbsenceProperties.class.getName());

        public enum PresAbsDataType {
            TAXON("Taxon"),
            EVENT("Event");
            final String description;
            PresAbsDataType(String s) { description = s; }
            @Override public String toString() { return description; }
        };

        private final PanelPropertyItem<PresAbsDataType> type = PanelPropertyItem.nonNullable("Data type", PresAbsDataType.TAXON);
        private final PresAbsPropertyItem item = new PresAbsPropertyItem();
        private final PanelPropertyItem<Color> presColour = PanelPropertyItem.nonNullable("Presence colour", new Color(0xCC3333));
        private final PanelPropertyItem<Color> absColour = PanelPropertyItem.nonNullable("Absence colour", Color.WHITE);
        private final PanelPropertyItem<EventType> eventType = PanelPropertyItem.nonNullable("Event type", EventType.TOP);

        /**
         * Constructor for newly-created presence/absence layer.
         *
         */
        public LayerPresenceAbsenceProperties() {
            super(PanelType.PRESABSLAYER);
            // The add order fixes each property's row index, which showRow, hasShowRowDependencies
            // and copy rely on. Both constructors add the items in the same order.
            items.add(type);
            items.add(item);
            items.add(presColour);
            items.add(absColour);
            items.add(eventType);
        }

        /**
         * Load constructor creates a presence/absence layer property instance
         * using the supplied properties string.
         *
         * @param props
         * @param sbdb
         */
        public LayerPresenceAbsenceProperties(String props, SBdb sbdb) {
            super(PanelType.PRESABSLAYER);
            // Same order as the default constructor. type precedes item, so the loaded type is
            // known when the item ID is resolved below.
            items.add(type);
            items.add(item);
            items.add(presColour);
            items.add(absColour);
            items.add(eventType);
            // After parsing, item holds only stringValue. Its value stays null until it is
            // resolved below.
            setValuesFromPropertiesString(props);

            /*
             * Note that PresAbsPropertyItem.getValueFromString() only stores
             * the string value.  Here the value is parsed and integers
             * are converted to Taxon and SBEvent objects.
             */
            if (item.stringValue != null && !"".equals(item.stringValue)) {
                try {
                    // The stored type decides whether the ID is looked up as a taxon or as an
                    // event.
                    switch(type.getValue()) {
                        case TAXON -> {
                            int specID = Integer.parseInt(item.stringValue);
                            Optional<Taxon> t = sbdb.getTaxonService().findTaxon(specID);
                            // An unknown taxon ID leaves the item null.
                            if(t.isPresent()) item.setValue(t.get());
                        }
                        case EVENT -> {
                            int evID = Integer.parseInt(item.stringValue);
                            item.setValue(sbdb.getSBEvent(evID));
                        }
                    }
                } catch (NumberFormatException | SQLException e) {
                    // A non-numeric ID or lookup failure is only logged. The layer loads without
                    // an item.
                    LOGGER.log(Level.WARNING, "Error parsing presence/absence layer properties", e);
                }
            }
        }

        /**
         * The event type row is visible if the layer panel is set to EVENT
         * type.
         *
         * @param row integer panel property row number
         * @return boolean true if property should be showed, else false
         */
        @Override
        public boolean showRow(int row) {
            // The event type row is shown only for EVENT layers. All other rows are always shown.
            if (row == items.indexOf(eventType)) {
                return getPresAbsDataType() == PresAbsDataType.EVENT;
            } else {
                return true;
            }
        }

        /**
         * Row visibility depends on the data type, so a change of the data
         * type property requires the property window to refresh visibility.
         *
         * @param nProp property row number
         * @return true if nProp is the data type row
         */
        @Override
        public boolean hasShowRowDependencies(int nProp) {
            return nProp==items.indexOf(type);
        }

        Color getColour(boolean present) {
            return present ? presColour.getValue() : absColour.getValue();
        }

        PresAbsDataType getPresAbsDataType() {
            return type.getValue();
        }

        Object getItem() {return item.getValue();}

        String getItemStringValue() {return item.getStringValue();}

        public EventType getEventType() {
            return eventType.getValue();
        }

        /**
         * Changing the data type clears the selected item.
         *
         * @param nProp
         * @param prop
         * @return
         */
        @Override
        public boolean setProperty(int nProp, Object prop) {
            // The item is cleared only when the type actually changes, so setting the same type
            // keeps it. copy sets type (earlier index) before item, so a copied item is not lost.
            if(nProp == items.indexOf(type) && prop != getPresAbsDataType()) {
                item.setValue(null);
            }
            return super.setProperty(nProp, prop);
        }

        @Override
        public PanelProperties copy() {
            LayerPresenceAbsenceProperties p = new LayerPresenceAbsenceProperties();
            p.copy(this);
            return p;
        }

        @Override
        public void copy(PanelProperties pp) {
            if(pp==null) {
                throw new NullPointerException("Cannot copy null panel properties");
            } else if (pp instanceof LayerPresenceAbsenceProperties rhs) {
                // Index order matters here: type is copied before item, so the type-change
                // clearing in setProperty cannot erase the copied item.
                for(int i=0; i<getnProps(); i++) {setProperty(i, rhs.getProperty(i));}
            } else {
                throw new IllegalArgumentException(getClass().getName()+" cannot copy "+pp.getClass().getName());
            }
        }

        @Override
        public boolean isSimilarTo(PanelProperties comp) {
            return false;   //TO DO - implement dynamic presence/absence properties comparison
        }

        /**
         * The generic PresAbsPropertyItem panel property item encapsulates
         * Taxon and SBEvent values depending on which kind of presence/absence
         * type the layer has.  In this sense it is a dynamically typed panel
         * property item.  When the item is produced by parsing a properties
         * string it has no corresponding value, so the string is stored
         * internally and converted by the load constructor of the containing
         * properties.
         */
        private class PresAbsPropertyItem extends PanelPropertyItem<Object> {

            private String stringValue;

            public PresAbsPropertyItem() {
                super(Object.class, "Item", null, true);
            }

            @Override
            public Class getPropertyClass() {
                // The reported class follows the current data type: Taxon for TAXON, SBEvent for
                // EVENT.
                Class c;
                switch(getPresAbsDataType()) {
                    case TAXON : c=Taxon.class; break;
                    case EVENT : c=SBEvent.class; break;
                    default: throw new AssertionError();
                }
                return c;
            }

            /**
             * Stores the string value only; no value object is created here.
             *
             * @param s
             * @param c
             * @return always null
             */
            @Override
            public Object getValueFromString(String s, Class c) {
                // Returning null leaves the value empty. The load constructor resolves stringValue
                // into a Taxon or SBEvent.
                stringValue = s;
                return null;
            }

            //TODO: handle various types here - issue if event/taxon value set but type changes to other value
            @Override
            public String getStringValue() {
                // With no value the result is an empty string. Otherwise it is the ID of the
                // value, but only if the value's class matches the current type. For example, a
                // Taxon with specID 42 gives "42".
                if(getValue()==null) {return "";}
                String result = "";
                switch(getPresAbsDataType()) {
                    case TAXON : {
                        if(getValue() instanceof Taxon)
                            result = ""+((Taxon)getValue()).getSpecID();
                    }
                    break;

                    case EVENT : {
                        if(getValue() instanceof SBEvent)
                            result = ""+((SBEvent)getValue()).getEvID();
                    }
                    break;
                };
                return result;
            }

            @Override
            public PanelPropertyItem.PropertyType inferPropertyType(Class c) {
                // Always SIMPLE, whatever class is passed.
                return PanelPropertyItem.PropertyType.SIMPLE;
            }
        }

    }
