/*
 * Lists the fill styles a map area can use, each with a display name, a well-known name and an
 * optional SVG marker string.
 */
package ixtenix.graphics;

public enum FillType {

    SOLID ("Solid fill", ""),
    CIRCLES ("Circles", "", FillSVG.SVG_CIRCLE);

    private final String wellKnownName;
    private String displayName;
    private String svgString;

    /**
     * The two-argument form leaves svgString null, which is how FillPainter chooses a solid colour
     * fill instead of a tiled pattern.
     */
    FillType(String displayName, String wellKnownName) {
        this.displayName = displayName;
        this.wellKnownName = wellKnownName;
        this.svgString = null;
    }

    FillType(String displayName, String wellKnownName, String svgString) {
        this.displayName = displayName;
        this.wellKnownName = wellKnownName;
        this.svgString = svgString;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getWellKnownName() {
        return wellKnownName;
    }

    public String getSvgString() {
        return svgString;
    }

}
