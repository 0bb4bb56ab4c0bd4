package util;

/** Checked exception for failures of the data model and the charts built on it. */
public class SBException extends Exception {

    public SBException(String message) {
        super(message);
    }

    /**
     * Keeps the cause for its stack trace.
     */
    public SBException(String message, Throwable cause) {
        super(message, cause);
    }
}
