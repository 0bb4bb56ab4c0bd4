/*
 * Wraps a GeoTools StreamingRenderer that is configured once with a shared label cache and vector
 * rendering. It paints a MapContent's viewport either onto a caller's Graphics2D or into a new
 * transparent ARGB image. Both public methods clear the label cache before delegating to
 * renderMapInternal, which picks the graphics to paint through.
 */
package ixtenix.graphics.map;

import java.awt.AlphaComposite;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import ixtenix.graphics.GraphicsNoClipWrapper;

import org.apache.fop.svg.PDFGraphics2D;
import org.geotools.map.MapContent;
import org.geotools.map.MapViewport;
import org.geotools.referencing.operation.projection.MapProjection;
import org.geotools.renderer.GTRenderer;
import org.geotools.renderer.label.SBLabelCacheImpl;
import org.geotools.renderer.lite.LabelCache;
import org.geotools.renderer.lite.StreamingRenderer;

public class SBMapRenderer {

	private final static Logger LOGGER=Logger.getLogger(SBMapRenderer.class.getName());
	private final GTRenderer renderer;
	
	/**
	 * Passed to the renderer as its label cache, so the same instance persists across renders and
	 * is cleared at the start of each one.
	 */
	LabelCache cache=new SBLabelCacheImpl();

	public SBMapRenderer() {
		Map<Object, Object> rendererHints = new HashMap<>();
		rendererHints.put("labelCache", cache);
		rendererHints.put("vectorRenderingEnabled", true);
		// This is a static flag, so it affects every map projection in the JVM, not only this
		// renderer.
		MapProjection.SKIP_SANITY_CHECKS = true;

		/* Create a renderer */
		renderer = new StreamingRenderer();
		renderer.setRendererHints(rendererHints);
	}

	public void renderMap(Graphics2D g,MapContent map) {
		long st=System.currentTimeMillis();
		// Discards labels cached by the previous render before painting again.
		cache.clear();

		renderMapInternal(g,map);

		LOGGER.log(Level.FINEST,"map render finished in "+(System.currentTimeMillis()-st)+"ms.");
	}

	public BufferedImage renderMapToBufferedImage(MapContent mapContent, Dimension sizeOfImageInPixels) {
		cache.clear();

		BufferedImage img = new BufferedImage(sizeOfImageInPixels.width, sizeOfImageInPixels.height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = (Graphics2D) img.getGraphics();

		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,
				RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		g2d.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
		g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

		// Clear wipes the new image to fully transparent pixels; Src then makes later drawing
		// replace destination pixels, alpha included, rather than blend with them.
		g2d.setComposite(AlphaComposite.Clear);
		g2d.fillRect(0, 0, img.getWidth(), img.getHeight());
		g2d.setComposite(AlphaComposite.Src);

		renderMapInternal(g2d,mapContent);

		return img;

	}

	private void renderMapInternal(Graphics2D g2d,MapContent mapContent) {
		renderer.setMapContent(mapContent);

		// Screen area, world bounds and world-to-screen transform all come from the map content's
		// own viewport, so that viewport must be set up before rendering.
		MapViewport viewport=renderer.getMapContent().getViewport();

		if(g2d instanceof PDFGraphics2D)
		{
			renderer.paint(g2d, viewport.getScreenArea(), viewport.getBounds(), viewport.getWorldToScreen());
		}
		else //other targets are painted through a wrapper that ignores clipping
		{
			GraphicsNoClipWrapper gnc=new GraphicsNoClipWrapper(g2d);
			renderer.paint(gnc, viewport.getScreenArea(), viewport.getBounds(), viewport.getWorldToScreen());
		}
	}

}
