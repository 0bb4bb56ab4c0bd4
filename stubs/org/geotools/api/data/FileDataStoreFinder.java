// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.api.data;

import java.io.File;
import java.io.IOException;

import org.geotools.data.shapefile.ShapefileDataStore;

/** Finds the data store for a file: shapefiles are the one format the stand-in reads. */
public final class FileDataStoreFinder {

    private FileDataStoreFinder() {
    }

    /** @return a store over the .shp file, or null for a file of another format */
    public static FileDataStore getDataStore(File file) throws IOException {
        // Only shapefiles, unlike GeoTools's registered formats.
        if (!file.getName().toLowerCase().endsWith(".shp")) {
            return null;
        }
        return new ShapefileDataStore(file);
    }
}
