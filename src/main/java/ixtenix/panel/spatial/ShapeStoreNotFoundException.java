/*
 * Unchecked exception whose message names the shape store ID that was not found.
 */
package ixtenix.panel.spatial;

public class ShapeStoreNotFoundException extends RuntimeException {
    public ShapeStoreNotFoundException(int shapeStoreID) {
        super("No shape data store found with ID: " + shapeStoreID);
    }
}
