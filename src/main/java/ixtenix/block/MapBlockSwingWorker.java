/*
 * Renders a GeoTools map into a BufferedImage on a SwingWorker background thread and passes the
 * finished image to a consumer. doInBackground points the map at a new viewport sized to the
 * requested pixels, copying the bounds and aspect-ratio setting from the given viewport, and then
 * renders. done runs on the Swing event thread after rendering and calls the consumer only when an
 * image was produced.
 */
package ixtenix.block;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.concurrent.CancellationException;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingWorker;

import ixtenix.graphics.map.SBMapRenderer;

import org.geotools.map.MapContent;
import org.geotools.map.MapViewport;

public class MapBlockSwingWorker extends SwingWorker<BufferedImage, Void>
{
    private static final Logger LOGGER = Logger.getLogger(MapBlockSwingWorker.class.getName());
    private final MapViewport viewport;
    private final Dimension imageSizeInPixels;
    private final MapContent map;
    private final Consumer<BufferedImage> imageTarget;

    MapBlockSwingWorker(Consumer<BufferedImage> imageTarget,MapViewport viewport, Dimension imageSizeInPixels, MapContent mapToDraw)
    {
        this.imageTarget = imageTarget;
        this.viewport = viewport;
        this.imageSizeInPixels = imageSizeInPixels;
        map = mapToDraw;
    }

    @Override
    public BufferedImage doInBackground()
    {
        LOGGER.log(Level.FINEST, "Beginning rendering on {0} {1}", new Object[]{Thread.currentThread().getName(), System.identityHashCode(this)});
        SBMapRenderer sbMapRenderer = new SBMapRenderer();

        //create a standalone MapViewPort in order
        //to perform the rendering into the background
        MapViewport newVp = new MapViewport();
        // Only the aspect-ratio flag and the bounds are copied; the screen area comes from the
        // target image size.
        newVp.setMatchingAspectRatio(viewport.isMatchingAspectRatio());
        newVp.setScreenArea(new Rectangle(0, 0, imageSizeInPixels.width, imageSizeInPixels.height));
        newVp.setBounds(viewport.getBounds());
        // This replaces the viewport on the passed-in map itself, so the map keeps the new
        // viewport after the worker finishes.
        map.setViewport(newVp);

        BufferedImage img = sbMapRenderer.renderMapToBufferedImage(map, imageSizeInPixels);
        return img;
    }

    @Override
    public void done()
    {
        try
        {
            // get throws if the task was cancelled or interrupted, and wraps a rendering failure
            // in ExecutionException, which the last catch logs; in each of these cases imageTarget
            // is not called.
            BufferedImage image = get();
            imageTarget.accept(image);
        } catch (CancellationException ex)
        {
            LOGGER.log(Level.CONFIG, "Rendering cancelled on MapBlockSwingWorker {0}", Thread.currentThread().getName());
        } catch (InterruptedException ex)
        {
            LOGGER.log(Level.CONFIG, "Rendering interrupted on MapBlockSwingWorker {0}", Thread.currentThread().getName());
        } catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Exception while retrieving background map image on worker " + System.identityHashCode(this), e);
        }
    }
}
