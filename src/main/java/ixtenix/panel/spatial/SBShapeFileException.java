/*
 * Unchecked exception for shapefile problems, optionally carrying the IOException that caused it.
 */
package ixtenix.panel.spatial;

import java.io.IOException;

public class SBShapeFileException extends RuntimeException {

    public SBShapeFileException(String msg) {
        super(msg);
    }

    public SBShapeFileException(String msg, IOException cause) {
        super(msg, cause);
    }

}
