package model3;

/**
 * A deviation survey station, or a point between stations: measured depth, true vertical depth, inclination and
 * azimuth in degrees, vertical section and north/east offsets from the well head, in metres. Unknown values are null.
 */
public class TVDepth {
    private final double dDepth;
    private final Double tvDepth;
    private final Float incl;
    private final Float azimuth;
    private final Double vs;
    private final Double north;
    private final Double east;

    public TVDepth(double dDepth, Double tvDepth, Float incl, Float azimuth, Double vs, Double north, Double east) {
        this.dDepth = dDepth;
        this.tvDepth = tvDepth;
        this.incl = incl;
        this.azimuth = azimuth;
        this.vs = vs;
        this.north = north;
        this.east = east;
    }

    /** The point a fraction t of the way from a to b; the angles are those of the nearer station. */
    static TVDepth between(TVDepth a, TVDepth b, double t) {
        // Angles are not interpolated. At exactly t = 0.5, b's are used.
        TVDepth near = t < 0.5 ? a : b;
        // Measured depth is linear: a at 1000, b at 1100 and t = 0.25 give 1025.
        return new TVDepth(a.dDepth + (b.dDepth - a.dDepth) * t, DepthTable.between(a.tvDepth, b.tvDepth, t),
                near.incl, near.azimuth, DepthTable.between(a.vs, b.vs, t), DepthTable.between(a.north, b.north, t),
                DepthTable.between(a.east, b.east, t));
    }

    /** The measured depth. */
    public double getDDepth() {
        return dDepth;
    }

    public Double getTVDepth() {
        return tvDepth;
    }

    public Float getAzumith() {
        return azimuth;
    }

    public Double getVS() {
        return vs;
    }

    public Double getNorth() {
        return north;
    }

    public Double getEast() {
        return east;
    }

    /**
     * A missing TVD reads as NaN so it can serve as a numeric search key. It compares false with
     * every value.
     */
    double tvd() {
        return tvDepth == null ? Double.NaN : tvDepth;
    }

    double vs() {
        return vs == null ? Double.NaN : vs;
    }
}
