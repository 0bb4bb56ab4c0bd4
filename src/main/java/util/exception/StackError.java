package util.exception;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Reports an unexpected error with its stack trace. This module has no window of its own, so it goes to the log. */
public final class StackError {
    private static final Logger LOGGER = Logger.getLogger(StackError.class.getName());

    private StackError() {
    }

    public static void showStackError(Throwable t) {
        showStackError("Error", t);
    }

    public static void showStackError(String title, Throwable t) {
        // The throwable is passed to the logger so its stack trace is written too. getMessage is
        // called on t, so t must not be null.
        LOGGER.log(Level.SEVERE, title + ": " + t.getMessage(), t);
    }
}
