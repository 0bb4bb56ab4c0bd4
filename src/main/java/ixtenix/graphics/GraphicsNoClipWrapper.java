/*
 * Wraps another Graphics2D and forwards drawing, paint, stroke, font, hint and transform calls to
 * it unchanged, while the calls that would change the clip do nothing. Whatever draws through the
 * wrapper is therefore always cut to the clip the target already had, and cannot widen or replace
 * it. Clip queries report the target's real clip. create() wraps the target's copy, so child
 * graphics also ignore clip changes. Every state change other than the clip lands on the shared
 * target and stays there after the caller is done.
 */
package ixtenix.graphics;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.util.Map;

/**
 * A Graphics2D that hands every call on to another one but ignores changes
 * to the clip, so that whatever draws through it keeps the clip of the target.
 */
public class GraphicsNoClipWrapper extends Graphics2D {

    /**
     * The target that receives every forwarded call; colour, stroke, font, hints and transform set
     * through the wrapper persist on it.
     */
    private final Graphics2D g;

    /**
     * The delegate is stored as given, so the caller and the wrapper act on the same graphics
     * object.
     */
    public GraphicsNoClipWrapper(Graphics2D delegate) {
        this.g = delegate;
    }

    // clipping is ignored
    @Override public void clip(Shape s) { }
    /**
     * Would normally intersect the clip with the rectangle; here drawing outside the rectangle
     * still shows wherever the target's clip allows.
     */
    @Override public void clipRect(int x, int y, int width, int height) { }
    /**
     * Both setClip forms are ignored, including setClip(null), so code that clears or resets its
     * clip cannot remove the target's clip.
     */
    @Override public void setClip(int x, int y, int width, int height) { }
    @Override public void setClip(Shape clip) { }
    /**
     * Returns the target's clip, not what the caller last asked for: after clipRect(0, 0, 10, 10)
     * on a target clipped to 0, 0, 100, 100, this still reports the 100 by 100 area.
     */
    @Override public Shape getClip() { return g.getClip(); }
    @Override public Rectangle getClipBounds() { return g.getClipBounds(); }

    /**
     * The copy from g.create() has its own state, as Graphics.create promises, and is wrapped
     * again so it also ignores clip changes; disposing it leaves this wrapper usable.
     */
    @Override public Graphics create() { return new GraphicsNoClipWrapper((Graphics2D) g.create()); }
    /**
     * Disposing the wrapper disposes the target itself, so neither should be drawn on afterwards.
     */
    @Override public void dispose() { g.dispose(); }

    @Override public void draw(Shape s) { g.draw(s); }
    @Override public void fill(Shape s) { g.fill(s); }
    @Override public boolean hit(Rectangle rect, Shape s, boolean onStroke) { return g.hit(rect, s, onStroke); }
    @Override public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs) { return g.drawImage(img, xform, obs); }
    @Override public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) { g.drawImage(img, op, x, y); }
    @Override public void drawRenderedImage(RenderedImage img, AffineTransform xform) { g.drawRenderedImage(img, xform); }
    @Override public void drawRenderableImage(RenderableImage img, AffineTransform xform) { g.drawRenderableImage(img, xform); }
    @Override public void drawString(String str, int x, int y) { g.drawString(str, x, y); }
    @Override public void drawString(String str, float x, float y) { g.drawString(str, x, y); }
    @Override public void drawString(AttributedCharacterIterator it, int x, int y) { g.drawString(it, x, y); }
    @Override public void drawString(AttributedCharacterIterator it, float x, float y) { g.drawString(it, x, y); }
    @Override public void drawGlyphVector(GlyphVector gv, float x, float y) { g.drawGlyphVector(gv, x, y); }
    @Override public GraphicsConfiguration getDeviceConfiguration() { return g.getDeviceConfiguration(); }
    @Override public void setComposite(Composite comp) { g.setComposite(comp); }
    @Override public Composite getComposite() { return g.getComposite(); }
    @Override public void setPaint(Paint paint) { g.setPaint(paint); }
    @Override public Paint getPaint() { return g.getPaint(); }
    @Override public void setStroke(Stroke s) { g.setStroke(s); }
    @Override public Stroke getStroke() { return g.getStroke(); }
    @Override public void setRenderingHint(RenderingHints.Key key, Object value) { g.setRenderingHint(key, value); }
    @Override public Object getRenderingHint(RenderingHints.Key key) { return g.getRenderingHint(key); }
    /**
     * Replaces all of the target's hints, unlike addRenderingHints below, which only merges the
     * given ones into those already set.
     */
    @Override public void setRenderingHints(Map<?, ?> hints) { g.setRenderingHints(hints); }
    @Override public void addRenderingHints(Map<?, ?> hints) { g.addRenderingHints(hints); }
    @Override public RenderingHints getRenderingHints() { return g.getRenderingHints(); }
    /**
     * Transform calls change the target's transform and are not undone when drawing ends; callers
     * that must leave the target unchanged save getTransform() first and hand it back to
     * setTransform().
     */
    @Override public void translate(int x, int y) { g.translate(x, y); }
    @Override public void translate(double tx, double ty) { g.translate(tx, ty); }
    @Override public void rotate(double theta) { g.rotate(theta); }
    @Override public void rotate(double theta, double x, double y) { g.rotate(theta, x, y); }
    @Override public void scale(double sx, double sy) { g.scale(sx, sy); }
    @Override public void shear(double shx, double shy) { g.shear(shx, shy); }
    @Override public void transform(AffineTransform tx) { g.transform(tx); }
    /**
     * Replaces the target's whole transform, including any scaling the target carried before it
     * was wrapped.
     */
    @Override public void setTransform(AffineTransform tx) { g.setTransform(tx); }
    @Override public AffineTransform getTransform() { return g.getTransform(); }
    @Override public void setBackground(Color color) { g.setBackground(color); }
    @Override public Color getBackground() { return g.getBackground(); }
    @Override public FontRenderContext getFontRenderContext() { return g.getFontRenderContext(); }
    @Override public Color getColor() { return g.getColor(); }
    @Override public void setColor(Color c) { g.setColor(c); }
    @Override public void setPaintMode() { g.setPaintMode(); }
    /**
     * XOR mode stays on the target until setPaintMode() is called, through the wrapper or
     * directly.
     */
    @Override public void setXORMode(Color c1) { g.setXORMode(c1); }
    @Override public Font getFont() { return g.getFont(); }
    @Override public void setFont(Font font) { g.setFont(font); }
    @Override public FontMetrics getFontMetrics(Font f) { return g.getFontMetrics(f); }
    /**
     * Copies pixels within the target, so the source and destination are both limited by the
     * target's clip.
     */
    @Override public void copyArea(int x, int y, int width, int height, int dx, int dy) { g.copyArea(x, y, width, height, dx, dy); }
    @Override public void drawLine(int x1, int y1, int x2, int y2) { g.drawLine(x1, y1, x2, y2); }
    @Override public void fillRect(int x, int y, int width, int height) { g.fillRect(x, y, width, height); }
    @Override public void clearRect(int x, int y, int width, int height) { g.clearRect(x, y, width, height); }
    @Override public void drawRoundRect(int x, int y, int w, int h, int aw, int ah) { g.drawRoundRect(x, y, w, h, aw, ah); }
    @Override public void fillRoundRect(int x, int y, int w, int h, int aw, int ah) { g.fillRoundRect(x, y, w, h, aw, ah); }
    @Override public void drawOval(int x, int y, int width, int height) { g.drawOval(x, y, width, height); }
    @Override public void fillOval(int x, int y, int width, int height) { g.fillOval(x, y, width, height); }
    @Override public void drawArc(int x, int y, int w, int h, int start, int extent) { g.drawArc(x, y, w, h, start, extent); }
    @Override public void fillArc(int x, int y, int w, int h, int start, int extent) { g.fillArc(x, y, w, h, start, extent); }
    @Override public void drawPolyline(int[] xs, int[] ys, int n) { g.drawPolyline(xs, ys, n); }
    @Override public void drawPolygon(int[] xs, int[] ys, int n) { g.drawPolygon(xs, ys, n); }
    @Override public void fillPolygon(int[] xs, int[] ys, int n) { g.fillPolygon(xs, ys, n); }
    /**
     * Image draws, like all other drawing here, are cut only by the target's clip, whatever clip
     * calls were made through the wrapper.
     */
    @Override public boolean drawImage(Image img, int x, int y, ImageObserver obs) { return g.drawImage(img, x, y, obs); }
    @Override public boolean drawImage(Image img, int x, int y, int w, int h, ImageObserver obs) { return g.drawImage(img, x, y, w, h, obs); }
    @Override public boolean drawImage(Image img, int x, int y, Color bg, ImageObserver obs) { return g.drawImage(img, x, y, bg, obs); }
    @Override public boolean drawImage(Image img, int x, int y, int w, int h, Color bg, ImageObserver obs) { return g.drawImage(img, x, y, w, h, bg, obs); }
    /**
     * Maps the source corners (sx1, sy1)-(sx2, sy2) onto the destination corners (dx1, dy1)-(dx2,
     * dy2); swapped corners flip the image, and the values are passed on unchanged.
     */
    @Override public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, ImageObserver obs) {
        return g.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, obs);
    }
    @Override public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, Color bg, ImageObserver obs) {
        return g.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, bg, obs);
    }
}
