package com.stratadata.model3.event;

/**
 * Type of an event: the top (first downhole occurrence, 'F'), the base (last downhole occurrence, 'L') or a single occurrence ('S').
 */
public enum EventType {
    TOP('F'), BASE('L'), SINGLE('S');

    private final char c;

    EventType(char c) {
        this.c = c;
    }

    public char getChar() {
        return c;
    }

    /** The type of a character code. */
    public static EventType getType(char c) {
        for (EventType t : values()) {
            // Lower-case codes are accepted, so 'f' gives TOP. An unknown letter throws instead of
            // returning null.
            if (t.c == Character.toUpperCase(c)) {
                return t;
            }
        }
        throw new IllegalArgumentException("Unknown event type: " + c);
    }

    /** The type of a name (TOP, BASE, SINGLE) or of a one-letter code. */
    public static EventType parseType(String s) {
        String t = s.trim();
        // A one-character string is read as a code. A longer one must be a constant name in any
        // case. An empty or null string throws.
        return t.length() == 1 ? getType(t.charAt(0)) : valueOf(t.toUpperCase());
    }
}
