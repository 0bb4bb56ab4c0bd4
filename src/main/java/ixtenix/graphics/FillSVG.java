package ixtenix.graphics;

/**
 * SVG tiles for pattern fills. Each is drawn in magenta, the colour that
 * {@link ixtenix.SVGFillArtist} replaces with the fill colour.
 */
public final class FillSVG {

    /**
     * Only holds constant SVG strings, so it is never instantiated.
     */
    private FillSVG() {
    }

    /** A filled circle. */
    public static final String SVG_CIRCLE = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"10\" height=\"10\" viewBox=\"0 0 10 10\">"
            + "<circle cx=\"5\" cy=\"5\" r=\"5\" fill=\"#ff00ff\"/></svg>";
}
