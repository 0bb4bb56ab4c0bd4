package org.geotools.renderer.label;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import org.geotools.renderer.lite.LabelCache;

/**
 * The product's label cache for map labels (well names): the areas of the labels placed in the
 * current rendering, so that a label that would overlap one already placed is left out.
 */
public class SBLabelCacheImpl implements LabelCache {

    private final List<Rectangle2D> placed = new ArrayList<>();

    @Override
    public synchronized void clear() {
        // Called between renderings, so labels of an earlier rendering do not block new ones.
        placed.clear();
    }

    @Override
    public synchronized boolean place(Rectangle2D area) {
        // Any overlap rejects the label, so labels placed first win and placement order decides
        // which labels show.
        if (placed.stream().anyMatch(area::intersects)) {
            return false;
        }
        placed.add(area);
        return true;
    }
}
