package ixtenix.panel.spatial;

import com.stratadata.model3.taxon.Taxon;

import java.awt.Color;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ixtenix.block.MapBlock;
import ixtenix.core.ChartProperties;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.data.ScaleConverter;
import ixtenix.panel.PanelProperties;

import model3.SBEvent;
import model3.Smpdtl;
import model3.Well;
import model3.WellEvent;
import model3.WellInterp;
import model3.exception.SuppressedSQLException;

import org.geotools.feature.simple.SimpleFeatureBuilder;

import util.SBException;

/**
 * A presence/absence layer summarises the presence or absence of a chosen
 * taxon or event at each well in the block.
 *
 */
public class LayerPresenceAbsence extends SolidPointDataLayer {

    private static final String FEATURE_ATTRIBUTE_NAME_PRESABS_COLOUR = "presabs_c";

    private LayerPresenceAbsenceProperties p;
    private Map<Integer, Boolean> wellData;

    public LayerPresenceAbsence(PanelTemplate panelT, PanelOcc panelO, MapBlock block) {
        super(panelT, panelO != null ? panelO : new PanelOcc(panelT.getID()), block);
        if (panelT != null) {
            this.p = (LayerPresenceAbsenceProperties) panelT.getProperties();
        } else {
            this.p = new LayerPresenceAbsenceProperties();
        }
    }

    //Because multiple presence/absence layers can be added, the associated feature attribute
    //name is derived from the layer properties.  Different type items will have distinct names
    //to ensure generation of distinct colour fields
    @Override
    String getColourFeatureAttributeName() {
        // For example, a taxon item with specID 42 gives "presabs_c_TAXON_42". Changing the data
        // type or item gives a different attribute name.
        return FEATURE_ATTRIBUTE_NAME_PRESABS_COLOUR+"_"+p.getPresAbsDataType().name()+"_"+p.getItemStringValue();
    }

    /**
     * Because this layer controls map point colour, it must add to the layer
     * feature builder whichever of the presence or absence colour is
     * appropriate for each feature.
     *
     * @param well
     * @param featureBuilder
     */
    @Override
    public void setFeatureAttributes(Well well, SimpleFeatureBuilder featureBuilder) {
        Color wellColour;
        boolean hasData;
        // Wells missing from wellData show the unsampled colour with has_data false. This covers
        // wells with no plottable duration, wells with no analyses or events, and any call before
        // setData.
        if(wellData != null && wellData.get(well.getWellID())!=null) {
            wellColour = p.getColour(wellData.get(well.getWellID()));
            hasData = true;
        } else {
            wellColour = DataSeries.UNSAMPLED_COLOUR;
            hasData = false;
        }

        featureBuilder.set("has_data", hasData);    //to trigger filtering on layer feature source using CQL
        featureBuilder.set(getColourFeatureAttributeName(), DataSeries.hexColour(wellColour));
    }

    /**
     * Recomputes presence/absence for each located well and updates the legend.
     *
     * @param cp
     */
    @Override
    public void setData(ChartProperties cp) {

        // The map and legend are reset before the item check. A layer with no item therefore shows
        // every well as unsampled and has no legend entries.
        wellData = new HashMap<>();
        getBlock().clearLegendForLayer(getTemplateID());

        if(p.getItem() == null) {return;}

        getBlock().getWellsWithLocation().forEach((well) -> {
            summariseWellData(wellData, well, cp);
        });

        // Legend entries appear only if at least one well has a result. Both present and absent
        // entries are then added, even if only one state occurs.
        if(!wellData.isEmpty()) {
            getBlock().addLegendItem(getTemplateID(), p.getColour(true), p.getItem()+" present");
            getBlock().addLegendItem(getTemplateID(), p.getColour(false), p.getItem()+" absent");
        }
    }

    /**
     *
     * @param wellData
     * @param well
     * @param cp
     */
    private void summariseWellData(Map<Integer, Boolean> wellData, Well well, ChartProperties cp) {

        ScaleConverter scaleConverter = getBlock().getScaleConverter(well, cp);
        double totalDuration = scaleConverter.getPlottableDurationAsMeasuredDepth();
        //Skip if well has no plottable duration
        if(!(totalDuration > 0)) {return;}

        Boolean presence = switch(p.getPresAbsDataType()) {
            case TAXON -> computeTaxonPresence(well, scaleConverter);
            case EVENT -> computeEventPresence(well, scaleConverter);
        };
        // A null result leaves the well out, so it is drawn as unsampled rather than absent.
        if(presence!=null) {wellData.put(well.getWellID(), presence);}
    }

    /**
     *
     * @param well
     * @param scaleConverter
     * @return True if the selected taxon is present in well, by scaleConverter
     */
    private Boolean computeTaxonPresence(Well well, ScaleConverter scaleConverter) {

        List<Smpdtl> analyses;
        try {
            // An SQL failure is rethrown unchecked without rollback, and other failures are
            // wrapped. Either escapes setData and stops processing of the remaining wells.
            analyses = well.getAnalyses(null, null, 0);
        } catch (SQLException sqlE) {
            throw SuppressedSQLException.withoutRollback(sqlE);
        } catch (SBException sbe) {
            throw new RuntimeException(sbe);
        }

        // With no analyses, or an item that is not a Taxon, the result is null (no data) instead
        // of false.
        if(!analyses.isEmpty() && p.getItem() instanceof Taxon) {
            Taxon taxon = (Taxon)p.getItem();
            // Only samples inside the plottable range count. A taxon is present if any occurrence
            // has the same specID.
            return analyses.stream()
                    .filter(smpdtl -> scaleConverter.isWithinPlottableRange(smpdtl.getSample().getDepth()))
                    .flatMap(smpdtl -> smpdtl.getOccurUnsorted().stream())
                    .anyMatch(taxonOcc -> taxonOcc.getSpecID()==taxon.getSpecID());
        } else {
            return null;
        }
    }

    /**
     *
     * @param well
     * @param scaleConverter
     * @return Null if the interpretation has no events
     *         True if the selected event is present in well, by scaleConverter
     *         False otherwise
     */
    private Boolean computeEventPresence(Well well, ScaleConverter scaleConverter) {

        List<WellEvent> events;
        try {
            WellInterp interp = well.getInterp(this.getLayerInterpID());
            events = interp.getEvents();
        } catch (SBException sbe) {
            throw new RuntimeException(sbe);
        }

        if(!events.isEmpty()) {
            // setData has already returned when the item is null. The item must be an SBEvent when
            // the type is EVENT.
            SBEvent sbEvent = (SBEvent) p.getItem();
            // A match needs both the event ID and the configured event type. The same event
            // recorded with another type counts as absent.
            return events.stream()
                    .filter(wellEvent -> scaleConverter.isWithinPlottableRange(wellEvent.getSample().getDepth()))
                    .anyMatch(wellEvent -> wellEvent.getEvent().getEvID() == sbEvent.getEvID() &&
                            wellEvent.getTypeObj() == p.getEventType());
        } else {
            return null;
        }
    }

    @Override
    public LayerPresenceAbsenceProperties getProperties() {return p;}

    @Override
    protected Class<? extends PanelProperties> getPropertiesClass() {return LayerPresenceAbsenceProperties.class;}

    /**
     * Return a textual description of this panel's content, to appear in
     * listbox.
     *
     * @return String describing content
     */
    @Override
    public String summaryString() {
        // The result begins with the type's description, for example "Taxon", followed by ": " and
        // the item when one is set.
        StringBuilder s = new StringBuilder(p.getPresAbsDataType().toString());
        if(p.getItem()!=null) {
            s.append(": ");
            Object item = switch(p.getPresAbsDataType()) {
                case TAXON -> p.getItem();
                // Events are formatted using the configured event type.
                case EVENT -> ((SBEvent) p.getItem()).toString(p.getEventType(), true, false, false);
            };
            s.append(item);
        }
        return s.toString();
    }
}
