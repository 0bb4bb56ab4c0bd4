package util;

/** Thrown when the user may not change a record (kept apart from SBException, so both can be caught together). */
public class SBPermissionException extends Exception {

    /**
     * Carries only a message; no cause is kept.
     */
    public SBPermissionException(String message) {
        super(message);
    }
}
