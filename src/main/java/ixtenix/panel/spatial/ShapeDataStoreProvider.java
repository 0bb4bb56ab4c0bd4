package ixtenix.panel.spatial;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.geotools.api.data.DataStore;
import org.geotools.api.data.FileDataStoreFinder;
import org.geotools.data.wfs.WFSDataStoreFactory;
import org.geotools.util.Version;

/**
 * A stub class to maintain creation and storage of shapefile DataStore objects
 * in a central place.
 */
public class ShapeDataStoreProvider {

    public static final String TEMP_DIR_NAME = "sbugs_shapefiles";

    /* A cache of DataStore from shape store derived keys */
    private static final HashMap<String, DataStore> DATA = new HashMap<>();

    /**
     * Returns the DataStore cached under the store's URL, creating it on first request. Two stores
     * with the same URL share one DataStore. If creation fails, nothing is cached.
     */
    public static DataStore getDataStore(SBShapeStore shapeStore)
            throws ShapeDataStoreException {
        final String key = deriveStoreKey(shapeStore);
        /* If the DataStore is cached, return it */
        if (DATA.containsKey(key)) {
            return DATA.get(key);
        } else {
            /* Otherwise, create and return a new DataStore */
            DataStore dataStore = initDataStore(shapeStore);
            /* Cache the new DataStore */
            DATA.put(key, dataStore);
            return dataStore;
        }
    }

    /**
     * Get the names of the shape types contained in the shape store.
     * 
     * @param shapeStore
     *            - the shape store to look into.
     * @return the feature type names of the store
     * @throws IOException
     */
    public static List<String> getFeatureTypeNames(SBShapeStore shapeStore)
            throws ShapeDataStoreException, IOException {

        // create data store or retrieve stored
        DataStore dataStore = getDataStore(shapeStore);

        // find out what shape layers exist in the store
        return Arrays.asList(dataStore.getTypeNames());
    }

    /**
     * Always builds a new DataStore and neither reads nor fills the cache, so a failed test leaves
     * no entry behind.
     */
    public static DataStore testDataStore(SBShapeStore shapeStore)
            throws ShapeDataStoreException {
        return initDataStore(shapeStore);
    }

    /**
     * The URL alone is the cache key. For file stores it is the shapefile base name, and for WFS
     * stores it is the service address.
     */
    private static String deriveStoreKey(SBShapeStore shapeStore) {
        return shapeStore.getUrl();
    }

    private static DataStore initDataStore(SBShapeStore shapeStore)
            throws ShapeDataStoreException {

        // Store types other than WFS and FILE raise UnsupportedOperationException rather than
        // ShapeDataStoreException.
        switch (shapeStore.getStoreType()) {
        case WFS:
            return initWFSDataStore(shapeStore.getUrl());
        case FILE:
            return initFileDataStore(shapeStore.getUrl());
        default:
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }

    /**
     * WFS protocol version used to build the GetCapabilities request.
     */
    private static final Version VERSION = new Version("1.0.0");

    private static DataStore initWFSDataStore(String url)
            throws ShapeDataStoreException {
        try {

            // create WFSDataStore
            URL wfsUrl = new URL(url);
            // The factory is given the GetCapabilities request URL under its URL key, not the bare
            // service URL.
            String getCapabilities = WFSDataStoreFactory
                    .createGetCapabilitiesRequest(wfsUrl, VERSION).toString();
            Map connectionParameters = new HashMap<>();
            connectionParameters
                    .put(WFSDataStoreFactory.URL.key, getCapabilities);
            // The value is in milliseconds, so 10000 is ten seconds.
            connectionParameters.put("WFSDataStoreFactory:TIMEOUT", 10000);

            WFSDataStoreFactory dsf = new WFSDataStoreFactory();
            return dsf.createDataStore(connectionParameters);

        } catch (IOException ioe) {
            // MalformedURLException is an IOException, so a bad URL is also wrapped here.
            throw new ShapeDataStoreException(ioe);
        }
    }

    private static DataStore initFileDataStore(String filename)
            throws ShapeDataStoreException {

        File file = getFileFromShapeStoreURL(filename);

        try {
            return FileDataStoreFinder.getDataStore(file);
        } catch (IOException ioe) {
            throw new ShapeDataStoreException(ioe);
        }
    }

    /**
     * Construct a File object for the shape file.
     * 
     * @param shapeStoreURL
     * @return the .shp file in the temporary shapefile directory
     * @throws ShapeDataStoreException
     *             if the temporary shapefile data is not initialised.
     */
    public static File getFileFromShapeStoreURL(String shapeStoreURL)
            throws ShapeDataStoreException {

        // Expected layout is tmpdir/sbugs_shapefiles/URL/URL.shp, which initShapeStore writes. For
        // example, "roads" gives sbugs_shapefiles/roads/roads.shp. This method only locates the
        // file and never creates it.
        File tempDir = new File(System.getProperty("java.io.tmpdir"));
        File tempShapeFileDir = new File(tempDir, TEMP_DIR_NAME);

        if (!tempShapeFileDir.exists()) {
            throw new ShapeDataStoreException(
                    "Temporary shapefile directory not initialised");
        }

        File shapeFileDir = new File(tempShapeFileDir, shapeStoreURL);

        // Rejects names that normalise to the shapefile directory itself or to a path outside it,
        // such as "." or "../x".
        if (!isWithin(tempShapeFileDir, shapeFileDir)) {
            throw new ShapeDataStoreException(
                    "Invalid shapefile directory name: " + shapeStoreURL);
        }

        if (!shapeFileDir.exists()) {
            throw new ShapeDataStoreException(
                    "Temporary shapefile directory for shapefile '"
                            + shapeStoreURL + "' not initialised");
        }

        File file = new File(shapeFileDir, shapeStoreURL + ".shp");

        // The file name repeats the URL, so it is checked again against its own folder.
        if (!isWithin(shapeFileDir, file)) {
            throw new ShapeDataStoreException(
                    "Invalid shapefile name: " + shapeStoreURL);
        }

        if (!file.exists()) {
            throw new ShapeDataStoreException(
                    "Shapefile does not exist: " + file.getAbsolutePath());
        }
        return file;
    }

    /**
     * True only for paths strictly below baseDir after "." and ".." are resolved lexically. The
     * base itself gives false, and symbolic links are not followed.
     */
    private static boolean isWithin(File baseDir, File file) {
        Path base = baseDir.toPath().toAbsolutePath().normalize();
        Path target = file.toPath().toAbsolutePath().normalize();
        return !target.equals(base) && target.startsWith(base);
    }

}
