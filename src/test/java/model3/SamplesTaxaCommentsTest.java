/*
 * Fills one shared H2 in-memory database for well 5 and reads it back through Well, SBdb and the
 * services it exposes. The rows cover three samples and their analyses by one analyst, genera,
 * taxa and occurrences, an abundance scheme, a taxon group with a synonym and a group set, and
 * biostratigraphic and interval comments. The tests check sample and analysis order, group
 * membership with and without synonymy, counts derived from abundance classes, and comments built,
 * then copied into a workspace interpretation. The analyst id is the connecting user's own, so
 * every analyst reference in the setup points at a registered user.
 */
package model3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.stratadata.model3.Discipline;
import com.stratadata.model3.well.analysis.hdr.AbundanceScheme;
import com.stratadata.model3.well.sample.SampleType;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ixtenix.TestData;

class SamplesTaxaCommentsTest {

    private static SBdb db;
    /**
     * Id that the connection registered for "ANA"; the smpdtl, analysthdr, taxonocc and biocom
     * rows all use it.
     */
    private static int analyst;

    @BeforeAll
    static void load() throws Exception {
        db = new SBdb("jdbc:h2:mem:samplestaxa;DB_CLOSE_DELAY=-1", "ANA");
        analyst = db.getUserID();
        TestData.exec(db,
                "INSERT INTO wells (well_id, well_name) VALUES (5, 'Bio-1')",
                // stored out of depth order: cuttings over an interval, a core and a sidewall core
                "INSERT INTO sample VALUES (3, 5, 'CU', 1230, 1220, 1230, NULL), (1, 5, 'CO', 1010.5, NULL, NULL, 'C1'),"
                        + " (2, 5, 'SC', 1100.25, NULL, NULL, NULL)",
                "INSERT INTO smpdtl VALUES (3, 'M', " + analyst + ", 1, TRUE, FALSE, 0.25, 0.5, 0, 10),"
                        + " (1, 'P', " + analyst + ", 1, TRUE, FALSE, 0, 0, 0, 0), (1, 'M', " + analyst + ", 1, TRUE, FALSE, 0, 0, 0, 0)",
                "INSERT INTO analysthdr VALUES (5, " + analyst + ", 'M', 1, 1)",
                "INSERT INTO genus VALUES (10, 'Globigerina', NULL, 255), (11, 'Spiniferites', NULL, 0)",
                "INSERT INTO taxon VALUES (100, 10, 'bulloides', 'd''Orbigny', 'PF'), (101, 10, 'praebulloides', NULL, 'PF'),"
                        + " (200, 11, 'ramosus', NULL, 'DC')",
                "INSERT INTO taxonocc (samp_id, disc, analyst_id, analy_no, spec_id, total_count, coarse_count, medium_count, fine_count, abund)"
                        + " VALUES (3, 'M', " + analyst + ", 1, 100, 7, 2, 5, 0, NULL), (3, 'M', " + analyst + ", 1, 101, 0, 0, 0, 0, 'C'),"
                        + " (1, 'P', " + analyst + ", 1, 200, 4, 0, 0, 0, NULL)",
                "INSERT INTO abnscheme VALUES (1, 'Planktics')",
                "INSERT INTO abnscheme_entry VALUES (1, 'A', 'Abundant', 10), (1, 'R', 'Rare', 1), (1, 'C', 'Common', 3)",
                "INSERT INTO txgroup VALUES (1, 'Bulloides', NULL, 255, 0)",
                "INSERT INTO txgroup_mbr VALUES (1, 100)",
                "INSERT INTO synonym VALUES (9, 101, 100)",
                "INSERT INTO groupset VALUES (1, 'Planktics', 0)",
                "INSERT INTO groupset_mbr VALUES (1, 1)",
                "INSERT INTO biocom VALUES (0, 5, 3, NULL, 'M', " + analyst + ", 'Influx of G. bulloides')",
                "INSERT INTO intcom VALUES (0, 5, 0, 1000, 1050, 'Shelf sands')");
    }

    @Test
    void samplesAndAnalysesLoadInDepthOrder() throws Exception {
        Well well = db.getWell(5);
        // Loads the well's samples before getSamples reads them.
        well.initSamples();
        List<Sample> samples = well.getSamples();
        // Stored as ids 3, 1, 2 at 1230, 1010.5 and 1100.25, the samples come back in depth order:
        // core, sidewall core, cuttings.
        assertEquals(List.of(SampleType.CO, SampleType.SC, SampleType.CU), samples.stream().map(Sample::getType).toList());
        assertEquals(1010.5, well.getTopSampleDepth());
        // The base sample depth is the cuttings' stored depth 1230.
        assertEquals(1230, well.getBaseSampleDepth());
        // The cuttings span 1220 to 1230 and print as that interval in metres under 'M'.
        assertEquals("1220-1230m", samples.get(2).toString('M', false, false, true, true, null, null));
        // Under 'F' the 1230 m depth is shown in feet: 1230 / 0.3048 ≈ 4035.4, printed as 4035
        // with the sample type.
        assertEquals("4035ft CU", samples.get(2).toString('F'));
        // With these arguments, 1101 finds the sidewall core at 1100.25, while 1150 finds no
        // sample and gives null.
        assertEquals(samples.get(1), well.getSampleNearest(1101, 2, false, false));
        assertNull(well.getSampleNearest(1150, 2, false, false));

        List<Smpdtl> all = well.getAnalyses(null, null, 0);
        // All three analyses in sample depth order: the two on sample 1 come before the one on
        // sample 3.
        assertEquals(List.of(1, 1, 3), all.stream().map(d -> d.getSample().getSampID()).toList());
        List<Smpdtl> micro = well.getAnalyses(Discipline.MICRO, null, 0);
        assertEquals(2, micro.size());
        // 'P' with analyst "ANA" and analysis number 1 selects just the one P analysis.
        assertEquals(1, well.getAnalyses('P', "ANA", 1).size());
        // micro.get(1) is the analysis on sample 3; its first sorted occurrence is bulloides,
        // printed with the genus abbreviated.
        assertEquals("G. bulloides", micro.get(1).getOccurSorted().get(0).getTaxon().toGenString(true, false));
        // The header's abundance scheme id is the one in the analysthdr row.
        assertEquals(1, micro.get(1).getHeader().getAbnSchID());
    }

    @Test
    void groupFiltersOccurrencesToItsMembers() throws Exception {
        // The occurrences on sample 3 are species 100 (bulloides) and 101 (praebulloides).
        List<TaxonOcc> occs = db.getWell(5).getAnalyses(Discipline.MICRO, null, 0).get(1).getOccurUnsorted();
        TxGroup group = db.getTxGroupSet(1).getGroups().get(0);
        // Under scheme 0 only species 100, the direct group member, passes.
        assertEquals(List.of(100), occs.stream().filter(o -> isMember(group, o, 0)).map(TaxonOcc::getSpecID).toList());
        // with the synonymy scheme the junior synonym joins its senior's group
        assertEquals(List.of(100, 101), occs.stream().filter(o -> isMember(group, o, 9)).map(TaxonOcc::getSpecID).sorted().toList());
        assertTrue(db.getTxGroupSet(1).isGroupMember(1));
        // Species 200 is in none of the set's groups, even under scheme 9.
        assertFalse(db.getTxGroupSet(1).isMember(200, 9));
    }

    /**
     * Wraps the checked SQLException so the membership check can run inside a stream lambda.
     */
    private static boolean isMember(TxGroup group, TaxonOcc occ, int synSchID) {
        try {
            return group.isMember(occ.getSpecID(), synSchID);
        } catch (java.sql.SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    void abundanceSchemeMapsCountsToClasses() throws Exception {
        // orElseThrow fails the test if scheme 1 is not found.
        AbundanceScheme scheme = db.getAbundanceSchemeService().findAbundanceScheme(1).orElseThrow();
        // classes in count order: Rare 1-2, Common 3-9, Abundant 10+
        assertEquals(List.of("R", "C", "A"), List.of(scheme.getEntry(0).abr(), scheme.getEntry(1).abr(), scheme.getEntry(2).abr()));
        Smpdtl dtl = db.getWell(5).getAnalyses(Discipline.MICRO, null, 0).get(1);
        TaxonOcc counted = dtl.getOccurSorted().get(0);
        TaxonOcc common = dtl.getOccurSorted().get(1);
        // The occurrence recorded only by class 'C' shows that class in brackets.
        assertEquals("[C]", common.getSubAbund(true));
        // With no counts, its derived count is the class count: 3 for Common.
        assertEquals(3, common.getDerivedCount(scheme, 0, 0, 0));
        // With all fractions 0, the counted occurrence keeps its total of 7.
        assertEquals(7, counted.getDerivedCount(scheme, 0, 0, 0));
        // 2 of a quarter of the coarse fraction, 5 of half the medium fraction
        assertEquals(18, counted.getDerivedCount(scheme, dtl.getCoarse(), dtl.getMedium(), dtl.getFine()));
    }

    @Test
    void commentsAreBuiltStoredAndReadBack() throws Exception {
        Well well = db.getWell(5);
        // Reads the well's interpretations so that getInterp can return them.
        well.loadInterps();
        WellInterp interp = well.getInterp(0);
        Biocom biocom = interp.getComments().get(0);
        // The comment's top sample is sample 3, at 1230.
        assertEquals(1230, biocom.getTopSample().getDepth());
        assertEquals("ANA", biocom.getAnalystString());
        assertEquals(1, interp.getComments('M').size());
        assertTrue(interp.getComments('P').isEmpty());
        // copyOf starts a builder from the stored comment; the appended text is joined after a
        // space.
        Biocom.Builder builder = Biocom.Builder.copyOf(biocom, db);
        builder.appendComment("and G. praebulloides");
        assertEquals("Influx of G. bulloides and G. praebulloides", builder.getText());
        // An interval comment under key 4, later passed to getIntcoms, with top 1100 and base 1200
        // set below.
        Intcom.Builder intcom = new Intcom.Builder(db, 4, 1100);
        intcom.baseDepth(1200);
        intcom.comments("Zone N4");

        // stored into a workspace copy of the interpretation and read back from there
        SBdb ws = SBdb.newWorkspace();
        // The analyst's user is copied into the workspace along with the well and the
        // interpretation.
        ws.fillUser(db, analyst);
        WsWell wsWell = ws.fillWell(db, 5);
        WellInterp wsInterp = wsWell.getAddInterp(ws.fillInterp(db.getInterp(0)));
        // The copied comment still refers to sample 3 and keeps the builder's text and discipline.
        wsInterp.fillBiocoms(wsWell, List.of(builder.build()), true);
        // The stored 'Shelf sands' comment, passed second, is listed first by getIntcoms(), while
        // getIntcoms(4) returns the new comment.
        wsInterp.fillIntcoms(wsWell, List.of(intcom.build(), interp.getIntcoms().get(0)));
        Biocom wsBiocom = wsInterp.getComments().get(0);
        assertEquals(3, wsBiocom.getTopSample().getSampID());
        assertEquals(builder.getText(), wsBiocom.getText());
        assertEquals(Discipline.MICRO, wsBiocom.getDiscipline());
        assertEquals("Shelf sands", wsInterp.getIntcoms().get(0).getComments());
        assertEquals(List.of(1100.0, 1200.0), List.of(wsInterp.getIntcoms(4).get(0).getTopDepth(), wsInterp.getIntcoms(4).get(0).getBaseDepth()));
    }
}
