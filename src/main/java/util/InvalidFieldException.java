package util;

/** Thrown when a field holds a value that cannot be used; the source named by a caller is the object holding the field. */
public class InvalidFieldException extends Exception {

    public InvalidFieldException(String message) {
        super(message);
    }

    /**
     * Only the message is kept; the source is not stored.
     */
    public InvalidFieldException(String message, Object source) {
        this(message);
    }
}
