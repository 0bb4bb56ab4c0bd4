package util;

/** Thrown when a field holds a value that cannot be used; the source is the object holding the field. */
public class InvalidFieldException extends Exception {
    private final transient Object source;

    public InvalidFieldException(String message) {
        this(message, null);
    }

    public InvalidFieldException(String message, Object source) {
        super(message);
        this.source = source;
    }

    public Object getSource() {
        return source;
    }
}
