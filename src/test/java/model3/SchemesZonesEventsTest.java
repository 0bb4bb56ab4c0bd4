/*
 * Fills one shared H2 in-memory database and reads it back through SBdb and Well. The rows cover a
 * chronostratigraphic scheme, a sequence scheme with surfaces, a lithostratigraphic scheme,
 * biostratigraphic events, a composite standard, and well 6 with samples, zones, an event and a
 * sequence pick. The tests check the unit hierarchy and age lookup, the order and ages of
 * composite-standard events, and an interpretation's zones, events and picks. They also check
 * workspace copies that link back to the database objects. Repeated lookups of a scheme, event or
 * surface through SBdb return the same instance, which the assertSame checks depend on.
 */
package model3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.stratadata.model3.event.EventType;
import com.stratadata.model3.scheme.Boundary;
import com.stratadata.model3.scheme.Confidence;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ixtenix.TestData;

class SchemesZonesEventsTest {

    private static SBdb db;

    @BeforeAll
    static void load() throws Exception {
        db = new SBdb("jdbc:h2:mem:schemeszones;DB_CLOSE_DELAY=-1", "SCH");
        TestData.exec(db,
                "INSERT INTO igd_scheme VALUES (1, 'Cenozoic', 3, NULL, NULL), (2, 'North Sea sequences', 10, NULL, 'DEPOSITIONAL'),"
                        + " (3, 'North Sea lithostratigraphy', 2, NULL, NULL)",
                // a formation of sandstone whose west boundary is not given
                "INSERT INTO lithdesc VALUES (1, 'SST', 'Sandstone', 'L', 16776960, 4, 4, 0)",
                "INSERT INTO igd_dict_lstrat (unit_id, sch_id, name, abr, hier, colour, lith_id, age_uw, age_ue, age_le, age_lw, x_uw, x_ue,"
                        + " x_le, x_lw, ebnd, wbnd) VALUES (65, 3, 'Balder Formation', 'BALD', 4, 16752800, 1, 47.8, 47.8, 50, 50, 0, 1, 1, 0,"
                        + " 'NORMAL', NULL)",
                // a system holding two series, the older holding a stage whose top age is probable and derived
                "INSERT INTO igd_dict (igd_id, sch_id, name, abr, hier, uage, lage, colour, u_conf, l_conf, u_pct) VALUES"
                        + " (10, 1, 'Paleogene', 'Pg', 2, 23.03, 66.0, 16750848, 0, 0, NULL),"
                        + " (12, 1, 'Eocene', 'E', 3, 33.9, 56.0, 16758912, 0, 0, NULL),"
                        + " (11, 1, 'Oligocene', 'O', 3, 23.03, 33.9, 16762016, 0, 0, NULL),"
                        + " (13, 1, 'Ypresian', 'Yp', 4, 47.8, 56.0, 16762032, 50, 0, 40)",
                "INSERT INTO surface VALUES (20, 2, 'SB 1', 30.0, 'SB', 2), (21, 2, 'MFS 1', 28.0, 'MFS', 1)",
                "INSERT INTO sbevent VALUES (30, 'Globigerina bulloides', 'G. bull', 'LAD', 'FAD', NULL, 'PF', 'M'),"
                        + " (31, 'Spiniferites ramosus', NULL, NULL, NULL, NULL, 'DC', 'P')",
                "INSERT INTO cmpstd VALUES (40, 'Tertiary standard')",
                "INSERT INTO cmpstd_event VALUES (40, 30, 'BASE', 300, 0, 'M'), (40, 31, 'TOP', 100, 50, 'P'), (40, 30, 'TOP', 200, 100, 'M')",
                "INSERT INTO cmpstd_age VALUES (40, 100, 20), (40, 300, 40)",
                "INSERT INTO wells (well_id, well_name) VALUES (6, 'Zone-1')",
                "INSERT INTO sample VALUES (61, 6, 'CU', 1000, NULL, NULL, NULL), (62, 6, 'CU', 1100, NULL, NULL, NULL),"
                        + " (63, 6, 'CO', 1200, NULL, NULL, NULL)",
                // a spanning zone with a probable top and an unconformable base, and a spot zone
                "INSERT INTO igd_interval VALUES (1, 0, 6, 1, 61, 62, 2, 4, 11, 12), (2, 0, 6, 1, 63, 63, 3, 3, 13, 13)",
                "INSERT INTO wellevent VALUES (0, 6, 62, 30, 'TOP', 50, 'M')",
                "INSERT INTO sqpick VALUES (0, 6, 61, 20, 4, TRUE, FALSE, 'Sequence A SB')");
    }

    @Test
    void chronoSchemeLoadsNestedUnitsWithAgesInHierarchyOrder() throws Exception {
        IGDScheme scheme = db.getIGDScheme(1);
        // A second lookup returns the very same scheme object.
        assertSame(scheme, db.getIGDScheme(1));
        List<IGDUnitBase> units = new ArrayList<>(scheme.getUnitBases());
        units.sort(new IGDScheme.UnitHierComparator());
        // The two series at level 3 come Oligocene before Eocene, although the Eocene was inserted
        // first.
        assertEquals(List.of("Paleogene", "Oligocene", "Eocene", "Ypresian"), units.stream().map(IGDUnitBase::getName).toList());
        assertEquals(List.of(2, 3, 3, 4), units.stream().map(IGDUnitBase::getHier).toList());
        // The scheme's age range equals the Paleogene's own ages, which enclose every other unit.
        assertEquals(23.03, scheme.getMinAge());
        assertEquals(66.0, scheme.getMaxAge());
        IGDUnit ypresian = (IGDUnit) scheme.findUnitBase(13);
        assertEquals(47.8, ypresian.getUage());
        // The Ypresian's upper confidence value 50 reads as PROBABLE, and its percentage 40 marks
        // the upper age as derived; the lower age has no percentage and is not derived.
        assertEquals(Confidence.PROBABLE, ypresian.getConfidence(true));
        assertTrue(ypresian.isAgeDerived(true) && ypresian.getAgePercent(true) == 40 && !ypresian.isAgeDerived(false));
        // Age 50 lies within the Ypresian's 47.8 to 56 and finds that unit.
        assertSame(ypresian, scheme.findUnit(50, true, false));
        // an age on a boundary falls in the unit above or below it as asked
        assertEquals("Oligocene", scheme.findUnit(33.9, false, true).getName());
        // 33.9 is both the Oligocene's base and the Eocene's top; the two flags pick which side it
        // falls on.
        assertEquals("Eocene", scheme.findUnit(33.9, true, false).getName());
        // a lithostratigraphic unit keeps its lithology when its west boundary is empty
        assertEquals("Sandstone", db.getIGDScheme(3).getLithostratUnits().get(0).getLithology().getDescr());
    }

    @Test
    void compositeStandardEventsComeInOrderWithAges() throws Exception {
        CompositeStandard std = db.getCompositeStandard(40);
        List<CompositeStandardEvent> events = std.getEvents(true);
        // Events stored at 300, 100 and 200 come back ordered by that value.
        assertEquals(List.of(31, 30, 30), events.stream().map(CompositeStandardEvent::getEvID).toList());
        assertEquals(List.of(EventType.TOP, EventType.TOP, EventType.BASE), events.stream().map(CompositeStandardEvent::getType).toList());
        // 100 and 300 have ages 20 and 40; 200 lies halfway between them and gets 30.
        assertEquals(List.of(20f, 30f, 40f), events.stream().map(e -> std.getAge(e.getCSU())).toList());
        // The TOP entry for event 30 reads as POSSIBLE.
        assertEquals(Confidence.POSSIBLE, std.getEvent(30, EventType.TOP).getConfidence());
        assertEquals(20.0, std.getMinAge());
        assertEquals(40.0, std.getMaxAge());
        assertEquals('F', events.get(0).getEvType());
        // The BASE of event 30 counts as present at CONFIDENT, but its TOP, being only POSSIBLE,
        // does not count at PROBABLE.
        assertTrue(std.hasEvent(new CompositeStandardEvent.Builder().event(db.getSBEvent(30)).type(EventType.BASE), Confidence.CONFIDENT, true));
        assertFalse(std.hasEvent(new CompositeStandardEvent.Builder().event(db.getSBEvent(30)).type(EventType.TOP), Confidence.PROBABLE, true));
    }

    @Test
    void wellInterpretationGivesZonesEventsAndPicks() throws Exception {
        Well well = db.getWell(6);
        well.loadInterps();
        WellInterp interp = well.getInterp(0);
        List<IGDIntervalZone> zones = interp.getIGDList(3);
        assertEquals(2, zones.size());
        IGDIntervalZone zone = zones.get(0);
        // The first zone spans samples 61 and 62.
        assertEquals(1000.0, zone.getTopSample().getDepth());
        assertEquals(1100.0, zone.getBaseSample().getDepth());
        // Boundary codes 2 and 4 read as PROB for the top and UNCF for the base.
        assertEquals(Boundary.PROB, zone.getTopBnd());
        assertEquals(Boundary.UNCF, zone.getBaseBnd());
        assertTrue(IGDIntervalZone.isUnconformableBnd(zone.getBaseBndInt()));
        // The top unit 11 and base unit 12 print by abbreviation, as O and E.
        assertEquals("O - E", zone.toString(true));
        assertFalse(zone.isSpotZone());
        // The second zone has sample 63 and unit 13 at both top and base.
        assertTrue(zones.get(1).isSpotZone());
        // With these arguments only the spot zone is returned.
        assertEquals(List.of(zones.get(1)), interp.getIGDList(3, 1, 4, 4));
        IGDColMap colMap = interp.getColMap(6, 3);
        assertEquals(2, colMap.getSize());
        assertEquals("Series", colMap.getColTitle(1));

        // the ids stored by correlation templates find the same event and surface objects
        WellEvent event = interp.getEvents().get(0);
        // The event refers to the same SBEvent object as the direct lookup.
        assertSame(db.getSBEvent(30), event.getEvent());
        assertEquals(EventType.valueOf("TOP"), event.getTypeObj());
        // Its stored 50 reads as PROBABLE, like the Ypresian's upper confidence.
        assertEquals(Confidence.PROBABLE, event.getConfidence());
        // With TOP the event prints its top label LAD and its short name.
        assertEquals("LAD G. bull", event.getEvent().toString(EventType.TOP, true, true, false));
        SQPick pick = interp.getSQPicks().get(0);
        // The pick's surface is the instance the scheme holds for id 20.
        assertSame(db.getIGDScheme(2).getSurface(20), pick.getSurface());
        // Age 30.0 with type SB finds SB 1, which is stored at 30.0.
        assertEquals(Surface.SurfaceType.SB, db.getIGDScheme(2).findSurface(30.0, Surface.SurfaceType.SB).getType());
        assertEquals(List.of(db.getIGDScheme(2)), interp.getSequenceSchemes());

        // copied into a workspace with their samples, schemes and events, linked to the database objects
        SBdb ws = SBdb.newWorkspace();
        WsWell wsWell = ws.fillWell(db, 6);
        WellInterp wsInterp = wsWell.getAddInterp(ws.fillInterp(db.getInterp(0)));
        // Copies the zone into the workspace along with its samples and scheme; the copy keeps the
        // unconformable base.
        wsInterp.fillIntervals(wsWell, true, zone);
        wsInterp.fillEvents(wsWell, true, event);
        IGDIntervalZone wsZone = wsInterp.getIGDList(3).get(0);
        assertEquals(Boundary.UNCF, wsZone.getBaseBnd());
        assertSame(db.getIGDScheme(1), wsZone.getScheme().getLink());
        // Both the copied scheme and its units link back to the database's own instances.
        assertSame(db.getIGDScheme(1).findUnitBase(11), wsZone.getScheme().findUnitBase(11).getLink());
        // The copied event links back to the database's event object.
        assertSame(event.getEvent(), wsInterp.getEvents().get(0).getEvent().getLink());
    }
}
