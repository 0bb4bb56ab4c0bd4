package model3;

/**
 * Names and data-type codes of the interval (IGD) types: 2 lithostratigraphy, 3 chronostratigraphy, 4 biozones,
 * 10 sequences, 26 magnetostratigraphy.
 */
public final class IGDInterval {

    private IGDInterval() {
    }

    public static String getIGDName(int igdType) {
        return switch (igdType) {
            case 2 -> "Lithostratigraphy";
            case 3 -> "Chronostratigraphy";
            case 4 -> "Biozones";
            case 10 -> "Sequences";
            case 26 -> "Magnetostratigraphy";
            // Unknown types still get a name, e.g. 7 gives "Intervals (type 7)", so the result is
            // never null.
            default -> "Intervals (type " + igdType + ")";
        };
    }

    /**
     * The workspace data-type code of an interval type (beside 14 SQ picks, 16 events, 18 comments, 27 faults),
     * null for a type that has no interval data.
     */
    public static Integer igdType2dType(int igdType) {
        // Magnetostratigraphy (26) has no data-type code here and gives null, like any unlisted
        // type.
        return switch (igdType) {
            case 2 -> 11;
            case 3 -> 12;
            case 4 -> 13;
            case 10 -> 15;
            default -> null;
        };
    }
}
