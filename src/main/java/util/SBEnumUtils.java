package util;

/** Enum look-ups. */
public final class SBEnumUtils {

    private SBEnumUtils() {
    }

    /** The constant of c whose name matches s ignoring case, or null. */
    public static <T extends Enum<T>> T searchEnum(Class<T> c, String s) {
        for (T t : c.getEnumConstants()) {
            // A null s matches no constant, so the result is null. The first match in declaration
            // order wins.
            if (t.name().equalsIgnoreCase(s)) {
                return t;
            }
        }
        return null;
    }
}
