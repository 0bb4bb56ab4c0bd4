package util;

/** An object with a counterpart elsewhere (e.g. its database record for a workspace copy); null when unlinked. */
public interface SbugsLink<T> {

    /**
     * Returns null for an object with no counterpart, so callers must check.
     */
    T getLink();
}
