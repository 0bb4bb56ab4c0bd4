/*
 * Checked exception for failures creating a data store; the IOException form uses a fixed message
 * and keeps the cause.
 */
package ixtenix.panel.spatial;

import java.io.IOException;

public class ShapeDataStoreException extends Exception {

    public ShapeDataStoreException(String message) {
        super(message);
    }

    public ShapeDataStoreException(IOException cause) {
        super("Unable to create data store (see nested error)", cause);
    }

}
