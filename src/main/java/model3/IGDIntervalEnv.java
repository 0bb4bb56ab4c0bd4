package model3;

/**
 * An environment interval of a well interpretation (table IGD_ENV): between two samples, a range of classes of an
 * environment scheme, from the class "up" to the class "ud".
 */
public class IGDIntervalEnv {

    private final Sample topSample, baseSample;
    private final EnvScheme scheme;
    /**
     * Class numbers count from 1, as in EnvScheme; getTerm(up) and getTerm(ud) name the ends of
     * the range. Nothing here orders up before ud.
     */
    private final int up, ud;

    IGDIntervalEnv(Sample topSample, Sample baseSample, EnvScheme scheme, int up, int ud) {
        this.topSample = topSample;
        this.baseSample = baseSample;
        this.scheme = scheme;
        this.up = up;
        this.ud = ud;
    }

    public Sample getTopSample() {
        return topSample;
    }

    public Sample getBaseSample() {
        return baseSample;
    }

    public EnvScheme getScheme() {
        return scheme;
    }

    /** First class of the range. */
    public int getUp() {
        return up;
    }

    /** Last class of the range. */
    public int getUd() {
        return ud;
    }
}
