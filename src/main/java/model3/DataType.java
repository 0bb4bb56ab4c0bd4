package model3;

/**
 * The kinds of stratigraphic data a chart correlates or a scheme holds, with the scheme (IGD) type of each.
 */
public enum DataType {
    /**
     * The numbers are scheme (IGD) type codes, not ordinals; the 0 of EVENT matches no scheme
     * type.
     */
    EVENT(0), SEQUENCE(10), CHRONOSTRAT(3), LITHOSTRAT(2), BIOZONE(4), MAGNETOSTRAT(26);

    private final int igdType;

    DataType(int igdType) {
        this.igdType = igdType;
    }

    /** The scheme type that holds this kind of data; 0 for events, which belong to no scheme. */
    public static int getIGDType(DataType type) {
        return type.igdType;
    }
}
