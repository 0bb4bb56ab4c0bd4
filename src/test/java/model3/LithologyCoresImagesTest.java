/*
 * Fills one shared H2 in-memory database for well 7 with lithology descriptions and patterns,
 * intervals and a qualifier, sample lithologies, grain sizes, cores, core shifts, casing and a
 * core photograph, then reads them back through Well, SBdb and the loaders. The first test covers
 * lithology order, patterns and qualifiers, an undoable edit, sample lithology percentages and
 * grain sizes. The second covers cores, depth correction, casing and the stored image. The first
 * test undoes its edit, so the stored rows the second test reads match the setup.
 */
package model3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.stratadata.model3.image.ImageRecord;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.sql.PreparedStatement;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ixtenix.TestData;

import util.SbugsCompoundEdit;

class LithologyCoresImagesTest {

    /**
     * Shared by both tests; DB_CLOSE_DELAY=-1 keeps the named in-memory database alive while the
     * JVM runs.
     */
    private static SBdb db;
    private static final int WELL = 7;

    @BeforeAll
    static void load() throws Exception {
        db = new SBdb("jdbc:h2:mem:lithologycores;DB_CLOSE_DELAY=-1", "TST");
        TestData.exec(db,
                "INSERT INTO wells (well_id, well_name) VALUES (7, 'Lith-1')",
                "INSERT INTO lithdesc VALUES (1000, 'SST', 'Sandstone', 'L', 16776960, 4, 4, 0),"
                        + " (1064, 'SH', 'Shale', 'L', 8421504, 4, 2, 0), (3034, 'PY', 'Pyrite', 'A', NULL, 3, 3, 0),"
                        + " (4010, 'LS', 'Limestone stringer', 'S', 8454143, 4, 1.5, 0)",
                "INSERT INTO lithpat VALUES (1064, 1, 'L', 0, 1, 4, 1, NULL, 0.1), (1064, 0, 'CP', 0, 0, 0, 0, 255, 0.2)",
                // intervals stored out of depth order, with a qualifier inside the upper one
                "INSERT INTO lithint VALUES (1, 7, 30, 60, 1000, NULL, NULL), (2, 7, 10, 30, 1064, NULL, NULL),"
                        + " (3, 7, 20, NULL, 3034, 30, 'C')",
                "INSERT INTO sample_lith VALUES (51, 1064, 40), (51, 1000, 60), (52, 1064, 100)",
                "INSERT INTO grain_size VALUES (7, 14, 0.7), (7, 10, 0.2), (7, 12, 0.25)",
                "INSERT INTO cores (well_id, corenum, top_depth, base_depth, recovered) VALUES"
                        + " (7, '2', 50, 60, 'N'), (7, '1', 30, 40, 'Y')",
                "INSERT INTO core_shift VALUES (7, 30, 1.0), (7, 60, 2.5)",
                "INSERT INTO casing VALUES (7, 60, '9 5/8'), (7, 30, '13 3/8')",
                "INSERT INTO core_image VALUES (7, 900, 30, 35)");
        // A blank 40 by 25 RGB image, encoded as PNG, gives the stored bytes whose decoded size
        // the second test checks.
        BufferedImage photo = new BufferedImage(40, 25, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(photo, "png", png);
        // Id 900 is the image the core_image row refers to, and 90 is the value later passed to
        // getImageRecords.
        try (PreparedStatement ps = db.getDatabase().prepareStatement("INSERT INTO image_record VALUES (900, 90, ?, ?)")) {
            ps.setString(1, "cores/lith-1-core1.png");
            ps.setBytes(2, png.toByteArray());
            ps.executeUpdate();
        }
        // Commits the inserted rows before either test reads them.
        db.commit();
    }

    @Test
    void lithologyLoadsInDepthOrderAndTakesQualifiers() throws Exception {
        Well well = db.getWell(WELL);
        List<LithBase> lith = well.getLithIntervals();
        // The rows are stored with tops 30, 10 and 20 but come back sorted by top depth.
        assertEquals(List.of(10.0, 20.0, 30.0), lith.stream().map(LithBase::getTopDepth).toList());
        LithInterval shale = assertInstanceOf(LithInterval.class, lith.get(0));
        assertEquals(30.0, shale.getBaseDepth());
        assertEquals("Shale", shale.getLithology().getDescr());
        // The stored colour value 8421504 reads back as the grey Color(128, 128, 128).
        assertEquals(new Color(128, 128, 128), shale.getLithology().getBackColour());
        // pattern steps in drawing order: pen colour first, then the line
        assertEquals(2, shale.getLithology().getNLines());
        // Step 0, the 'CP' row, comes first; its value 255 reads as Color.BLUE.
        assertEquals("CP", shale.getLithology().getOType()[0]);
        assertEquals(Color.BLUE, shale.getLithology().getPenColour()[0]);
        LithQualifier pyrite = assertInstanceOf(LithQualifier.class, lith.get(1));
        assertEquals('A', pyrite.getType());
        assertEquals(Lithdesc.LithType.ACCESSORY, Lithdesc.getLithType(pyrite.getType()));
        // The qualifier's x position is the 30 stored after its lithology id, and 'C' reads as
        // CENTRE.
        assertEquals(30f, pyrite.getXpos());
        assertEquals(LithQualifier.Alignment.CENTRE, pyrite.getAlignmentType());
        assertTrue(pyrite.getLithology().isQual());

        // a stringer added by the edit is stored in depth order, and undo removes it again
        Lithology stringer = db.getLithdesc().getLithology(4010);
        // addLithInterval only prepares the edit: the table still holds three rows until doEdits
        // runs.
        SbugsCompoundEdit edit = well.addLithInterval(new LithQualifier.Builder(db, 25, stringer).xPos(50));
        assertEquals(3, LithBase.load(db, WELL).size());
        edit.doEdits();
        assertEquals(stringer, well.getLithIntervals().get(2).getLithology());
        List<LithBase> stored = LithBase.load(db, WELL);
        // The new qualifier at 25 loads between the tops 20 and 30.
        assertEquals(List.of(10.0, 20.0, 25.0, 30.0), stored.stream().map(LithBase::getTopDepth).toList());
        assertEquals(50f, ((LithQualifier) stored.get(2)).getXpos());
        // undo removes the stringer from both the table and the well's list, restoring the setup
        // rows for the other test.
        edit.undo();
        assertEquals(3, LithBase.load(db, WELL).size());
        assertEquals(3, well.getLithIntervals().size());

        SampleLithology s51 = SampleLithology.load(db, 51);
        // The units come back largest share first, 60 then 40, the order toString also uses.
        assertEquals(List.of(60f, 40f), s51.getLithology().stream().map(SampleLithologyUnit::getPercent).toList());
        assertEquals("60% Sandstone, 40% Shale", s51.toString());
        assertEquals(100f, SampleLithology.load(db, 52).getLithology().get(0).getPercent());
        // Sample 53 has no rows and gives an empty list rather than failing.
        assertTrue(SampleLithology.load(db, 53).getLithology().isEmpty());

        GrainSizeList gsl = new GrainSizeList(well.getGrainSize());
        StringBuilder profile = new StringBuilder();
        gsl.forEach(g -> profile.append(g.getDepth()).append(':').append(g.getGrainSize()).append(' '));
        // Grain sizes stored at depths 14, 10 and 12 are iterated in depth order.
        assertEquals("10.0:0.2 12.0:0.25 14.0:0.7 ", profile.toString());
    }

    @Test
    void coresShiftCasingAndCorePhotograph() throws Exception {
        Well well = db.getWell(WELL);
        List<CoredInterval> cores = well.getCores().getList();
        // Cores stored as '2' then '1' come back as '1' (top 30) then '2' (top 50).
        assertEquals(List.of("1", "2"), cores.stream().map(CoredInterval::getCorenum).toList());
        assertTrue(cores.get(0).getRecovered());
        // 35 lies in core 1, from 30 to 40; 45 lies in no core and gives an empty string, not
        // null.
        assertEquals("1", well.getCoreNumber(35f));
        assertEquals("", well.getCoreNumber(45f));
        // shift interpolated between the stations, held beyond them
        assertEquals(41.5, well.getCorrectedDepth(40.0), 1e-9);
        assertEquals(13.5, well.getCorrectedDepth(12.5), 1e-9);
        assertEquals(72.5, well.getCorrectedDepth(70.0), 1e-9);
        assertEquals(1.0, well.getCoreShiftObj().getMinShift(), 1e-6);
        assertEquals(2.5, well.getCoreShiftObj().getMaxShift(), 1e-6);

        // Casing stored at 60 then 30 comes back in depth order, so the first point is the 13 3/8
        // one.
        assertEquals(List.of(30.0, 60.0), well.getCasing().getList().stream().map(CasingPoint::getDepth).toList());
        assertEquals("13 3/8", well.getCasing().getList().get(0).getDiameter());

        CoreImage photo = well.getCoreImages().get(0);
        assertEquals(35.0, photo.getBaseDepth());
        // The photo's image id resolves through the service to the record inserted in setup.
        ImageRecord rec = db.getImageRecordService().getImageRecord(photo.getImageID());
        assertEquals("cores/lith-1-core1.png", rec.picPath());
        assertEquals(List.of(rec), db.getImageRecordService().getImageRecords(90));
        // The loader decodes the stored PNG bytes, so the size matches the 40 by 25 image written
        // in setup.
        Image img = db.getImageLoader().getImage(rec);
        assertEquals(40, img.getWidth(null));
        assertEquals(25, img.getHeight(null));
    }
}
