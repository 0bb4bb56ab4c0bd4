package util;

/**
 * Type tag for property editors: a property of this type is a float that may also be negative.
 * Only the class itself is used, never an instance.
 */
public final class NegativeFloat {

    /**
     * Private, so no instance can ever be made.
     */
    private NegativeFloat() {
    }
}
