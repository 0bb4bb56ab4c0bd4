package model3;

/**
 * A qualifier, accessory or stringer placed at a depth over the lithology column. Its x position is a
 * percentage of the column width (for a stringer: its width, placed by the alignment).
 */
public class LithQualifier extends LithBase {

    /** Where a stringer sits across the column. */
    public enum Alignment { LEFT, CENTRE, RIGHT }

    private float xpos;
    /**
     * Defaults to 'L', so a qualifier sits left until an alignment is set.
     */
    private char alignment = 'L';

    public LithQualifier(SBdb db) {
        super(db);
    }

    public void setTopDepth(double topDepth) {
        this.topDepth = topDepth;
    }

    public void setLithology(Lithology lithology) {
        this.lithology = lithology;
    }

    /** The component type of its lithology: 'Q' qualifier, 'A' accessory, 'S' stringer. */
    public char getType() {
        // Throws when no lithology is set.
        return lithology.getCmp();
    }

    public float getXpos() {
        return xpos;
    }

    public void setXpos(float xpos) {
        this.xpos = xpos;
    }

    /** 'L', 'C' or 'R'. */
    public char getAlignment() {
        return alignment;
    }

    public void setAlignment(char alignment) {
        this.alignment = alignment;
    }

    public Alignment getAlignmentType() {
        return switch (alignment) {
            case 'C' -> Alignment.CENTRE;
            case 'R' -> Alignment.RIGHT;
            // Any character other than 'C' or 'R' reads as LEFT.
            default -> Alignment.LEFT;
        };
    }

    @Override
    LithBase copyTo(SBdb target) {
        LithQualifier q = new LithQualifier(target);
        // The copy keeps every value but the id, which stays 0 until the copy is stored.
        q.topDepth = topDepth;
        q.lithology = lithology;
        q.xpos = xpos;
        q.alignment = alignment;
        return q;
    }

    /** Builds a new qualifier for {@link Well#addLithInterval(Builder)}. */
    public static class Builder {

        private final LithQualifier qual;

        /**
         * The x position stays 0 unless xPos() is called, and the alignment stays 'L'.
         */
        public Builder(SBdb db, double depth, Lithology lithology) {
            qual = new LithQualifier(db);
            qual.topDepth = depth;
            qual.lithology = lithology;
        }

        public Builder xPos(float xpos) {
            qual.xpos = xpos;
            return this;
        }

        /**
         * Returns the same qualifier on every call, so building twice yields one object.
         */
        LithQualifier build() {
            return qual;
        }
    }
}
