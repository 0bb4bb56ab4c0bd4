/*
 * Fills an arbitrary shape with a repeated pattern drawn from an SVG document, and can also render
 * that pattern as a square icon. A document is parsed once by one of the load methods. Each fill
 * or icon call then rebuilds Batik's graphics tree from it and collects every shape node with its
 * painter. It normalises the shapes to a unit square centred on the origin, rescales stroke
 * widths, and swaps the magenta marker colour for the caller's colour. The painters are then
 * pointed at translated and scaled copies of each shape and painted once per tile or into the
 * icon.
 */
package ixtenix;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

import ixtenix.graphics.SBGraphics;
import ixtenix.graphics.SBGraphicsConverter;

import org.apache.batik.anim.dom.SAXSVGDocumentFactory;
import org.apache.batik.bridge.BridgeContext;
import org.apache.batik.bridge.DocumentLoader;
import org.apache.batik.bridge.GVTBuilder;
import org.apache.batik.bridge.UserAgent;
import org.apache.batik.bridge.UserAgentAdapter;
import org.apache.batik.gvt.CompositeGraphicsNode;
import org.apache.batik.gvt.CompositeShapePainter;
import org.apache.batik.gvt.FillShapePainter;
import org.apache.batik.gvt.GraphicsNode;
import org.apache.batik.gvt.ShapeNode;
import org.apache.batik.gvt.ShapePainter;
import org.apache.batik.gvt.StrokeShapePainter;
import org.apache.batik.util.XMLResourceDescriptor;
import org.w3c.dom.svg.SVGDocument;

public class SVGFillArtist {

	/**
	 * 72 units per inch divided by 25.4 mm per inch, about 2.835; stroke widths are divided by
	 * this before being multiplied by 100.
	 */
	public static final float pixPerMM = (72.0f/25.4f);
	private static final Logger LOGGER = Logger.getLogger(SVGFillArtist.class.getName());
	/**
	 * Debug switches: the fill outline, a rectangle per tile, and a unit-square outline on icons
	 * are drawn only when these are true.
	 */
	private static boolean SHOW_BORDER = false;
	private static boolean SHOW_TILE_OUTLINE = false;
	private static boolean SHOW_TILE_OUTLINE_ICON = false;
	/**
	 * Set by the load methods and read by getShapesFromDocument, so a load must happen before any
	 * fill or icon call; it stays null if loading failed.
	 */
	private SVGDocument doc;

	/**
	 * Pairs one shape node's geometry with its painter; every method that replaces shape also
	 * calls painter.setShape so painting uses the updated geometry.
	 */
	class SVGShape {
		public Shape shape;
		public ShapePainter painter;
	}

	SBGraphicsConverter converter = new SBGraphicsConverter(0.028346456587314606);

	/**
	 * Width and height of one tile, in the same units as the area passed to fillArea.
	 */
	private float tileSize = 20f;

	/**
	 * Gap added between neighbouring tiles, so tiles repeat every tileSize + padding units.
	 */
	private float padding = 4;

	public float getTileSize() {
		return tileSize;
	}

	public void setTileSize(float tileSize) {
		this.tileSize = tileSize;
	}

	public float getPadding() {
		return padding;
	}

	public void setPadding(float padding) {
		this.padding = padding;
	}

	public void loadSVGFromFile(String url) {
		doc = loadSVGDocument(url);
	}

	public void loadSVGFromString(String data) {
		doc = loadSVGDocumentFromString(data);
	}

	/**
	 * The image is size + padding pixels square, but the pattern is drawn only into the top-left
	 * size-by-size square.
	 */
	public ImageIcon buildIcon(int size, int padding, Color fillColour, Color backgroundColour) {
		BufferedImage img = new BufferedImage(size + padding, size + padding, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2dIcon = (Graphics2D)img.getGraphics();
		g2dIcon.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2dIcon.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		g2dIcon.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		g2dIcon.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		g2dIcon.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
		g2dIcon.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2dIcon.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_NORMALIZE);

		g2dIcon.setColor(backgroundColour);
		g2dIcon.fillRect(0, 0, img.getWidth(), img.getHeight() );

		g2dIcon.setColor(backgroundColour);
		g2dIcon.fillRect(0, 0, size, size);

		try {
			AffineTransform saveTransform = g2dIcon.getTransform();
			try {

				List<SVGShape> shapes = getShapesFromDocument();

				// After this the shapes lie within -0.5..0.5; the later translate by 0.5 and scale
				// by size map them onto 0..size, e.g. size 32 gives 0..32 pixels.
				scaleSVGShapeTo1(shapes);

				for(SVGShape sp : shapes){
					updateStrokeWidthScale(sp);
					// Only painters whose colour is exactly Color.magenta are recoloured; any
					// other colour in the SVG keeps its own value.
					updatePainterColours(sp.painter, Color.magenta, fillColour);


					if( SHOW_TILE_OUTLINE_ICON ) {
						GeneralPath p = new GeneralPath(new Rectangle2D.Float(-0.5f, -0.5f, 1, 1));
						g2dIcon.setStroke(new BasicStroke(20) );
						g2dIcon.setColor(Color.black);
						p.transform(AffineTransform.getTranslateInstance(0.5, 0.5));
						p.transform(AffineTransform.getScaleInstance(size, size));
						g2dIcon.draw(p);
					}

					GeneralPath gp2 = new GeneralPath(sp.shape);
					gp2.transform(AffineTransform.getTranslateInstance(0.5, 0.5));
					gp2.transform(AffineTransform.getScaleInstance(size, size));
					sp.painter.setShape(gp2);
					sp.painter.paint(g2dIcon);
				}
			}finally {
				g2dIcon.setTransform(saveTransform);
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Error building image icon", e);
		}

		ImageIcon icon = new ImageIcon(img);
		return icon;
	}

	/**
	 * Tiles are laid on a grid over the bounds of the fill area, each one clipped to the area.
	 * Example: tileSize 20, padding 4 and bounds 100 wide give step 24, ceil(100/24) = 5 columns,
	 * and column centres at minX + 10, 34, 58, 82 and 106.
	 */
	public void fillArea(SBGraphics sg, Shape shapeToFill, Color fillColour) {

		List<SVGShape> shapes = getShapesFromDocument();

		scaleSVGShapeTo1(shapes);

		// Get the clip of the current graphics object and intersect it with the area we
		// want to fill in.
		Shape oldClip = sg.getGraphics().getClip();

		try {

			// The fill area is the caller's shape intersected with any existing clip, so tiles
			// never paint outside what was already allowed.
			Area a = calculateFillArea(shapeToFill, oldClip);

			sg.setColor(Color.black);

			for(SVGShape sp : shapes){
				// Shapes are scaled from unit size to tileSize before the loop, so each tile only
				// needs a translate.
				scaleShapeToSize(sp, tileSize);
				updateStrokeWidthScale(sp);
				updatePainterColours( sp.painter, Color.magenta, fillColour );
			}

			sg.setStroke(0.3f);

			GeneralPath outlinePath = new GeneralPath(a);
			// The area is scaled by the same factor of 100 that is applied to every tile below, so
			// the clip and the tiles line up.
			Shape transformedArea = outlinePath.createTransformedShape(AffineTransform.getScaleInstance(100.0, 100.0));
			if( SHOW_BORDER ) {
				sg.getGraphics().draw(transformedArea);
			}
			sg.setClip(transformedArea);

			double step = tileSize + padding;
			double halfTile = (double)tileSize * 0.5;
			int numX = (int)Math.ceil(a.getBounds2D().getWidth() / step);
			int numY = (int)Math.ceil(a.getBounds2D().getHeight() / step);
			double startX = a.getBounds2D().getMinX();
			double startY = a.getBounds2D().getMinY();
			for(int i = 0; i < numX; i++) {
				for(int j = 0; j < numY; j++) {
					// Each shape is centred on the origin, so adding halfTile moves it to the
					// centre of the tile whose corner is at startX + i * step.
					double dx = startX + (i * step) + halfTile;
					double dy = startY + (j * step) + halfTile;
					sg.setColor(Color.black);
					sg.setStroke(0.3f);
					for(SVGShape sp : shapes){
						GeneralPath gp2 = new GeneralPath(sp.shape);
						gp2.transform(AffineTransform.getTranslateInstance(dx, dy));
						gp2.transform(AffineTransform.getScaleInstance(100.0, 100.0));
						if( SHOW_TILE_OUTLINE ) {
							sg.setColor(Color.black);
							sg.drawRect((float)(startX + (i * step)), (float)(startY + (j * step)) ,  tileSize, tileSize);
						}
						sp.painter.setShape(gp2);
						sp.painter.paint(sg.getGraphics());
					}
				}
			}
		}finally {
			// The caller's clip is restored even if painting throws.
			sg.getGraphics().setClip(oldClip);
		}
	}

	/**
	 * Looks at the painter itself and, for a composite, only at its direct children; only stroke
	 * painters are changed.
	 */
	private void updateStrokeWidthScale(SVGShape sp) {
		if( sp.painter instanceof StrokeShapePainter ) {
			StrokeShapePainter ssp = (StrokeShapePainter)sp.painter;
			updateStrokeShapePainterStroke(ssp);
		} else if( sp.painter instanceof CompositeShapePainter) {
			CompositeShapePainter csp = (CompositeShapePainter)sp.painter;
			for(int n = 0 ; n < csp.getShapePainterCount(); n++ ) {
				ShapePainter p = csp.getShapePainter(n);
				if( p instanceof StrokeShapePainter ) {
					StrokeShapePainter ssp = (StrokeShapePainter)p;
					updateStrokeShapePainterStroke(ssp);
				}
			}
		}
	}

	private void updateStrokeShapePainterStroke(StrokeShapePainter ssp) {
		if( ssp.getStroke() instanceof BasicStroke) {
			BasicStroke s = (BasicStroke)ssp.getStroke();
			// Example: a width of 2.835 becomes (2.835 / 2.835) * 100 = 100. Cap, join, miter
			// limit and dash settings are copied unchanged; non-BasicStroke strokes are left as
			// they are.
			float newWidth = (s.getLineWidth() / pixPerMM) * 100;
			BasicStroke newStroke = new BasicStroke(newWidth,
					s.getEndCap(),
					s.getLineJoin(),
					s.getMiterLimit(),
					s.getDashArray(),
					s.getDashPhase());
			ssp.setStroke(newStroke);
		}
	}

	// Replaces a marker colour in the painters (recursively for composites) with the given colour.
	private void updatePainterColours(ShapePainter sp, Color colourToReplace, Color replacementColour) {
		if( sp instanceof StrokeShapePainter ) {
			StrokeShapePainter ssp = (StrokeShapePainter)sp;
			if( ssp.getPaint() instanceof Color ) {
				Color c = (Color)ssp.getPaint();
				if( c.equals( colourToReplace ) ) {
					ssp.setPaint(replacementColour);
				}
			}
		} else if( sp instanceof FillShapePainter ) {
			FillShapePainter fsp = (FillShapePainter)sp;
			if( fsp.getPaint() instanceof Color ) {
				Color c = (Color)fsp.getPaint();
				if( c.equals( colourToReplace ) ) {
					fsp.setPaint(replacementColour);
				}
			}
		} else if( sp instanceof CompositeShapePainter) {
			CompositeShapePainter csp = (CompositeShapePainter)sp;
			for(int n = 0 ; n < csp.getShapePainterCount(); n++ ) {
				ShapePainter child = csp.getShapePainter(n);
				updatePainterColours(child, colourToReplace, replacementColour);
			}
		}
	}

	/**
	 * Replaces the shape with a scaled copy; because the shapes are centred at the origin, they
	 * stay centred on it after scaling.
	 */
	private void scaleShapeToSize(SVGShape sp, float size) {
		GeneralPath gp2 = new GeneralPath(sp.shape);
		sp.shape = gp2.createTransformedShape( AffineTransform.getScaleInstance(size, size) );
		sp.painter.setShape(sp.shape);
	}

	/**
	 * A null clip means nothing is restricted yet, so the shape to fill is used alone.
	 */
	private static Area calculateFillArea(Shape shapeToFill, Shape oldClip) {
		Area a;
		if( oldClip != null ) {
			a = new Area( oldClip );
			a.intersect( new Area( shapeToFill ));
		}else {
			a = new Area( shapeToFill);
		}
		return a;
	}

	/**
	 * The scale is taken from the largest side of the combined bounds of all shapes, so relative
	 * sizes and positions within the pattern are kept. The matrix also negates y, flipping the
	 * drawing vertically. Example: combined bounds 50 by 25 give scale 0.02, so the result is 1
	 * wide and 0.5 high. After centring it spans -0.5..0.5 by -0.25..0.25.
	 */
	public void scaleSVGShapeTo1(List<SVGShape> shapes) {
		double maxSize=0;
		for(SVGShape s :shapes ) {
			double m = Math.max(s.shape.getBounds2D().getWidth(), s.shape.getBounds2D().getHeight());
			maxSize = Math.max(m, maxSize);
		}

		Rectangle2D overallBounds = getOverallBounds(shapes);
		maxSize = Math.max(overallBounds.getHeight(), overallBounds.getWidth());
		double scaleToOne = 1 / (maxSize);

		// Arguments are m00, m10, m01, m11, m02, m12: x' = s*x - 0.5 and y' = -s*y + 0.5.
		AffineTransform at = new AffineTransform(scaleToOne, 0.0, 0.0, -scaleToOne, -0.5, 0.5);

		for(SVGShape s : shapes){
			GeneralPath gp = new GeneralPath(s.shape);
			s.shape = gp.createTransformedShape(at);
			s.painter.setShape(s.shape);
		}

		// Now to shift to center on 0,0
		overallBounds = getOverallBounds(shapes);
		at = AffineTransform.getTranslateInstance( -overallBounds.getX() - 0.5*overallBounds.getWidth(),
				-overallBounds.getY() - 0.5*overallBounds.getHeight() );

		for(SVGShape s : shapes){
			GeneralPath gp = new GeneralPath(s.shape);
			s.shape = gp.createTransformedShape(at);
			s.painter.setShape(s.shape);
		}
	}

	/**
	 * Returns the smallest rectangle enclosing every shape's bounds, growing the first shape's
	 * rectangle to cover each later one.
	 */
	private Rectangle2D getOverallBounds(List<SVGShape> shapes) {
		Rectangle2D overallBounds = null;
		for(SVGShape s : shapes) {
			if( overallBounds == null) {
				overallBounds = s.shape.getBounds2D();
			} else {
				Rectangle2D bounds = s.shape.getBounds2D();
				double x = Math.min(overallBounds.getX(), bounds.getX());
				double y = Math.min(overallBounds.getY(), bounds.getY());
				double xMax = overallBounds.getX() + overallBounds.getWidth();
				double yMax = overallBounds.getY() + overallBounds.getHeight();
				if( xMax < bounds.getX() + bounds.getWidth()) {
					xMax = bounds.getX() + bounds.getWidth();
				}
				if( yMax < bounds.getY() + bounds.getHeight() ) {
					yMax = bounds.getY() + bounds.getHeight();
				}
				overallBounds.setRect(x, y, xMax - x, yMax - y);
			}
		}
		return overallBounds;
	}

	/**
	 * A new user agent, loader, bridge context and graphics tree are created on each call from the
	 * stored document.
	 */
	private List<SVGShape> getShapesFromDocument() {
		UserAgent userAgent = new UserAgentAdapter();
		DocumentLoader loader = new DocumentLoader(userAgent);
		BridgeContext ctx = new BridgeContext(userAgent, loader);
		ctx.setDynamic(true);
		GVTBuilder builder = new GVTBuilder();
		GraphicsNode n = builder.build(ctx, doc);
		List<SVGShape> shapes = getSVGShape(n);
		return shapes;
	}

	private List<SVGShape> getSVGShape(GraphicsNode node) {
		// Visibility is checked only on the root node; children of composites are collected
		// without this check.
		if( ! node.isVisible() )  return null;

		List<SVGShape> result= new ArrayList<SVGShape>();
		if( node instanceof ShapeNode ) {
			ShapeNode shapeNode = (ShapeNode)node;
			result.add( getSVGShapeFromShapeNode(shapeNode) );
		} else if( node instanceof CompositeGraphicsNode ) {
			CompositeGraphicsNode compositeNode = (CompositeGraphicsNode)node;
			getSVGShapeFromComposite(compositeNode, result);
		}
		return result;
	}

	/**
	 * Walks the children depth first and appends in child order, so shapes are later painted in
	 * document order.
	 */
	private void getSVGShapeFromComposite(CompositeGraphicsNode compositeNode, List<SVGShape> result) {
		for(Object child : compositeNode.getChildren() ) {
			if( child instanceof ShapeNode) {
				ShapeNode shapeChild = (ShapeNode)child;
				result.add( getSVGShapeFromShapeNode(shapeChild) );
			}
			if( child instanceof CompositeGraphicsNode ) {
				CompositeGraphicsNode compositeChild = (CompositeGraphicsNode)child;
				getSVGShapeFromComposite(compositeChild, result);
			}
		}
	}

	private SVGShape getSVGShapeFromShapeNode(ShapeNode sn) {
		SVGShape s = new SVGShape();
		s.shape = sn.getShape();
		s.painter = sn.getShapePainter();
		return s;
	}

	/**
	 * On an IOException the message is printed and null is returned instead of throwing.
	 */
	private static SVGDocument loadSVGDocument(String uri) {
		String parser = XMLResourceDescriptor.getXMLParserClassName();
		SAXSVGDocumentFactory factory = new SAXSVGDocumentFactory(parser);
		SVGDocument svgDocument = null;
		try {
			svgDocument = factory.createSVGDocument(uri );
		} catch (IOException e) {
			System.out.println(e.getMessage() );
		}
		return svgDocument;
	}

	private static SVGDocument loadSVGDocumentFromString(String svgString) {
		StringReader reader = new StringReader(svgString);
		// Passed to the factory as the document's URI, because the text is read from a reader with
		// no location of its own.
		String uri = "file:local";
		String parser = XMLResourceDescriptor.getXMLParserClassName();
		SAXSVGDocumentFactory factory = new SAXSVGDocumentFactory(parser);
		SVGDocument svgDocument = null;
		try {
			svgDocument = factory.createSVGDocument(uri, reader );
		} catch (IOException e) {
			System.out.println(e.getMessage() );
		}
		return svgDocument;
	}
}
