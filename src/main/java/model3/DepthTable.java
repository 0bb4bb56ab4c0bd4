package model3;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ToDoubleFunction;

/**
 * A table of stations down a well (survey stations, time-depth pairs, depth-age nodes) in order of depth,
 * read between stations by straight-line interpolation.
 */
public abstract class DepthTable<T> extends util.SBObservable {
    protected final List<T> list = new ArrayList<>();

    /** The point a fraction t of the way from station a to station b; t below 0 or above 1 extrapolates. */
    protected abstract T between(T a, T b, double t);

    /**
     * Every point where the value f takes v, in station order. Each station counts once; an empty list when v is
     * never reached. With extrapolate, the first and last segments are extended beyond the ends of the table.
     */
    protected List<T> find(List<T> stations, ToDoubleFunction<T> f, double v, boolean extrapolate) {
        List<T> found = new ArrayList<>();
        int n = stations.size();
        // A single station forms no segment, so it is matched on its own.
        if (n == 1 && f.applyAsDouble(stations.get(0)) == v) {
            found.add(stations.get(0));
        }
        for (int i = 0; i + 1 < n; i++) {
            T a = stations.get(i), b = stations.get(i + 1);
            double fa = f.applyAsDouble(a), fb = f.applyAsDouble(b);
            boolean last = i + 2 == n;
            // A flat segment at v adds its first station. Its second station is added only on the
            // last segment, because otherwise the next segment reports it at t = 0.
            if (fa == fb) {
                if (fa == v) {
                    found.add(a);
                    if (last) {
                        found.add(b);
                    }
                }
                continue;
            }
            double t = (v - fa) / (fb - fa);
            // Using t in [0, 1) keeps a shared station from being counted twice; t == 1 is allowed
            // only on the last segment. Example: values 0, 10, 20 with v = 10 give one hit, at the
            // middle station.
            if (t >= 0 && (t < 1 || last && t == 1) || extrapolate && (i == 0 && t < 0 || last && t > 1)) {
                found.add(between(a, b, t));
            }
        }
        return found;
    }

    static Double between(Double a, Double b, double t) {
        // A null end gives null rather than a point.
        return a == null || b == null ? null : a + (b - a) * t;
    }

    /**
     * The value y at v of x, interpolated between stations in order of x and held at the first or last station
     * beyond them; NaN without stations.
     */
    public static <T> double valueAt(List<T> stations, ToDoubleFunction<T> x, ToDoubleFunction<T> y, double v) {
        if (stations.isEmpty()) {
            return Double.NaN;
        }
        T prev = stations.get(0);
        if (v <= x.applyAsDouble(prev)) {
            return y.applyAsDouble(prev);
        }
        for (T next : stations) {
            double x0 = x.applyAsDouble(prev), x1 = x.applyAsDouble(next);
            if (v <= x1) {
                // Equal x values (a step) give the later station's y and avoid a division by zero.
                // Example: x 0 and 10 with y 100 and 200 at v = 2.5 give 125.
                return x1 == x0 ? y.applyAsDouble(next)
                        : y.applyAsDouble(prev) + (y.applyAsDouble(next) - y.applyAsDouble(prev)) * (v - x0) / (x1 - x0);
            }
            prev = next;
        }
        return y.applyAsDouble(prev);
    }
}
