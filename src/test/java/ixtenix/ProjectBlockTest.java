package ixtenix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.util.List;

import org.junit.jupiter.api.Test;

import ixtenix.block.BlockProperties;
import ixtenix.block.BlockType;
import ixtenix.block.ProjectBlock;
import ixtenix.core.BlockTemplate;
import ixtenix.core.Chart;
import ixtenix.core.ChartFactory;
import ixtenix.core.ChartManager;
import ixtenix.core.ChartTemplate;
import ixtenix.panel.PanelType;

import model3.SBdb;
import model3.Well;

/** A project block of the three wells of well list 1 on a true vertical depth scale. */
class ProjectBlockTest {

    private static List<Float> xs(BufferedImage img, Chart chart, float tvd, int colour) {
        // Hits of a colour across 0-345 on panel 1, the subsidence panel, at one TVD.
        return TestData.find(img, chart, 1, 0, 345, tvd, colour);
    }

    @Test
    void projectBlockOfThreeWells() throws Exception {
        SBdb db = TestData.open("project");
        ChartManager cm = new ChartManager(db);
        BlockTemplate bt = TestData.block(cm, BlockType.PROJECT, TestData.panel(cm, PanelType.SCALE, null),
                TestData.panel(cm, PanelType.SUBSIDENCE, null));
        Chart chart = ChartFactory.createChart(bt, cm, db, null, null, null, 0,
                new ChartTemplate.BlockOcc(bt.getID(), 0, TestData.WELL_LIST, TestData.INTERP, null, null));
        BufferedImage img = TestData.draw(chart);

        // the wells of the list on a TVD scale whose bounds enclose their surveys (0-2050 m)
        ProjectBlock block = (ProjectBlock) chart.getBlockSingle();
        assertEquals(List.of("Alpha 1", "Beta 2", "Gamma 3"), block.getWells().stream().map(Well::getWellName).sorted().toList());
        BlockProperties bp = block.getProp();
        // The surveys span 0-2050 m. The scale runs 0-2100 m.
        assertEquals(BlockProperties.ScaleType.TVD + " 0.0-2100.0", bp.getScaleType() + " " + bp.getMin() + "-" + bp.getMax());

        // each well's age-depth points in its colour: at 1000 m Alpha 20 Ma, Beta 17 Ma, Gamma 14 Ma (older to the left)
        int red = 0xFF0000, blue = 0x0000FF, green = 0x008000;
        float alpha = xs(img, chart, 1000, red).get(0), beta = xs(img, chart, 1000, blue).get(0);
        float gamma = xs(img, chart, 1000, green).get(0);
        // Alpha at 20 Ma and Beta at 17 Ma are 3 Myr apart, which gives the mm per Myr.
        float mmPerMyr = (beta - alpha) / 3;
        // Beta and Gamma are also 3 Myr apart, so the spacing is equal.
        assertEquals(beta - alpha, gamma - beta, 1);
        // 33.9 Ma: Alpha at 1400 m, deviated Beta at 1490 m TVD (1500 m MD), Gamma at 1600 m above its hiatus to 38.0 Ma
        List<Float> hiatus = xs(img, chart, 1600, green);
        // The same age gives the same x, whatever the depth.
        assertEquals(xs(img, chart, 1400, red).get(0), xs(img, chart, 1490, blue).get(0), 1);
        // Gamma's last hit at 1600 m is its 33.9 Ma point, as older ages lie to the left.
        assertEquals(xs(img, chart, 1400, red).get(0), hiatus.get(hiatus.size() - 1), 1.5);
        // The first and last hits at 1600 m span the hiatus: 4.1 Myr times the mm per Myr.
        assertEquals((38.0 - 33.9) * mmPerMyr, hiatus.get(hiatus.size() - 1) - hiatus.get(0), 1.5);
    }
}
