package com.stratadata.model3.scheme;

/**
 * Confidence of an event or boundary; the database value is an "unconfidence" from 0 (confident) to 100.
 */
public enum Confidence {
    CONFIDENT(0), PROBABLE(50), POSSIBLE(100);

    private final int dbInt;

    Confidence(int dbInt) {
        this.dbInt = dbInt;
    }

    public int getDBint() {
        return dbInt;
    }

    /** The least confident level whose unconfidence does not exceed the given value. */
    public static Confidence getMaxUnconfidence(int unconfidence) {
        // The last match wins, which relies on the constants being declared in increasing dbInt
        // order. 75 gives PROBABLE, and a negative value gives CONFIDENT.
        Confidence result = CONFIDENT;
        for (Confidence c : values()) {
            if (c.dbInt <= unconfidence) {
                result = c;
            }
        }
        return result;
    }

    /** The most confident level whose unconfidence is at least the given value. */
    public static Confidence getConfidence(int unconfidence) {
        // The first match wins. 30 gives PROBABLE, and anything above 100 gives POSSIBLE.
        for (Confidence c : values()) {
            if (c.dbInt >= unconfidence) {
                return c;
            }
        }
        return POSSIBLE;
    }
}
