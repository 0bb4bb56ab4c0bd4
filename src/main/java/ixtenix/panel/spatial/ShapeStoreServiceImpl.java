/*
 * Keeps shape store definitions in the SHAPESTORE table and their component files in
 * SHAPESTORE_DATA, with an in-memory map by ID in front of both. getShapeStore loads one row on a
 * miss, while getAllShapeStores reads every row once and then serves from the map.
 * storeShapeStore, updateShapeStore and deleteShapeStore commit their database changes before the
 * map entry or the passed object is changed. initShapeStore works the other way: it copies a
 * file-based store's saved components out of the database into a folder under the temp directory,
 * where ShapeDataStoreProvider later looks for the .shp file. Paths built from store URLs and
 * component names are checked to stay inside their parent folder.
 */
package ixtenix.panel.spatial;

import com.stratadata.util.delete.RelatedRecordException;
import com.stratadata.util.delete.RelatedRecordInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import model3.ConnectionProvider;
import model3.exception.SuppressedSQLException;

/**
 * Manage shapefile datastores for a stand alone instance.
 *
 */
public class ShapeStoreServiceImpl implements ShapeStoreService {

    /**
     * Table holding one row per store, with columns ID, TYPE, NAME, URL and LONGFIRST.
     */
    private static final String TABLE_NAME = "SHAPESTORE";
    /**
     * Table holding the component files of file-based stores, one row per file, keyed by
     * SHAPESTORE_ID and FILENAME with the bytes in SHAPE_DATA.
     */
    private static final String TABLE_NAME_FILES = "SHAPESTORE_DATA";

    private static final Logger LOGGER = Logger
            .getLogger(ShapeStoreServiceImpl.class.getName());

    private final ConnectionProvider connectionProvider;
    /**
     * Shape stores by ID, filled lazily by getShapeStore, in full by getAllShapeStores, and
     * directly by putShapeStore and storeShapeStore.
     */
    private final Map<Integer, SBShapeStore> cache = new HashMap<>();
    /**
     * Set once getAllShapeStores has read the whole table, after which it returns the map's values
     * without querying; stores added later through storeShapeStore or putShapeStore still appear
     * because they go into the same map.
     */
    private boolean allLoaded = false;

    public ShapeStoreServiceImpl(ConnectionProvider connectionProvider) {
        this.connectionProvider = connectionProvider;
    }

    @Override
    public SBShapeStore getShapeStore(final int shapeStoreID) {
        SBShapeStore shapeStore = cache.get(shapeStoreID);
        // On a miss the row is loaded from the database; an unknown ID throws from loadShapeStore,
        // so nothing is cached for it.
        if (shapeStore == null) {
            // lazy loading
            shapeStore = loadShapeStore(shapeStoreID);
            cache.put(shapeStoreID, shapeStore);
        }
        return shapeStore;
    }

    @Override
    public void putShapeStore(SBShapeStore shapeStore) {
        // Replaces any entry with the same ID without touching the database.
        cache.put(shapeStore.getShapeStoreID(), shapeStore);
    }

    private SBShapeStore loadShapeStore(final int shapeStoreID) {

        // Reads one SHAPESTORE row by ID; the TYPE column holds the enum constant name that
        // storeShapeStore writes.
        final String sql = "SELECT TYPE,NAME,URL,LONGFIRST FROM "
                + connectionProvider.DBTableName(TABLE_NAME) + " WHERE ID="
                + shapeStoreID;

        try (Statement stmt = connectionProvider.getDatabase()
                .createStatement()) {

            ResultSet rs = stmt.executeQuery(connectionProvider.modQuery(sql));

            if (rs.next()) {
                // valueOf throws IllegalArgumentException if TYPE holds a name that is not a
                // StoreType constant.
                SBShapeStore.StoreType type = SBShapeStore.StoreType.valueOf(rs.getString("TYPE"));
                String name = rs.getString("NAME");
                String url = rs.getString("URL");
                boolean longitudeFirst = rs.getBoolean("LONGFIRST");
                return SBShapeStore.createShapeStore(shapeStoreID, type, name, url,
                        longitudeFirst);
            } else {
                // With no row for the ID, this unchecked exception reaches getShapeStore's caller
                // and the cache is left unchanged.
                throw new ShapeStoreNotFoundException(shapeStoreID);
            }

        } catch (SQLException sqle) {
            // SQL failures are wrapped unchecked because the interface methods declare no checked
            // exceptions.
            throw new RuntimeException(sqle);
        }
    }

    /**
     * Prepare a ShapeStore for use. Copies any LOB to the local temporary
     * folder. Does nothing if the shape store is not file based or if its
     * shapefile already exists in the temporary folder.
     *
     * @param shapeStore
     * @throws SBShapeFileException
     *             if the shapefile files could not be created
     */
    @Override
    public void initShapeStore(SBShapeStore shapeStore) {

        // Non-file stores have nothing saved locally, so they need no preparation.
        if (shapeStore.getStoreType() != SBShapeStore.StoreType.FILE) {
            return;
        }

        File tempDir = new File(System.getProperty("java.io.tmpdir"));
        // This is the same base folder that ShapeDataStoreProvider.getFileFromShapeStoreURL reads
        // from, and that method throws if this folder or the store's subfolder is absent, so this
        // method has to run first.
        File tempShapeFileDir = new File(tempDir, ShapeDataStoreProvider.TEMP_DIR_NAME);

        if (!tempShapeFileDir.exists()) {
            // mkdir makes one directory - 'mkdirs' would work too
            tempShapeFileDir.mkdir();
        }

        // Each store gets a subfolder named by its URL, e.g. URL roads gives
        // <tmp>/sbugs_shapefiles/roads.
        File shapeFileDir = new File(tempShapeFileDir, shapeStore.getUrl());

        // Rejects URLs such as . or ../x that resolve to the temp folder itself or to somewhere
        // outside it.
        if (!isWithin(tempShapeFileDir, shapeFileDir)) {
            throw new SBShapeFileException(
                    "Invalid shapefile directory name: " + shapeStore.getUrl());
        }

        // If the folder already holds the .shp file, the earlier copy is reused as it is;
        // otherwise a delete of the folder is attempted before it is recreated and refilled below.
        if (shapeFileDir.exists()) {
            File shpFile = new File(shapeFileDir,
                    shapeStore.getUrl() + ".shp");
            if (shpFile.exists()) {
                LOGGER.log(Level.INFO,
                        "Temporary directory already exists for shapefile: {0}",
                        shapeFileDir.getPath());
                return; // assume it is up to date already
            } else {
                shapeFileDir.delete();
            }
        }

        // create the folder and write the components
        shapeFileDir.mkdir();

        // Fetches every component row saved under this store's ID; an ID with no rows leaves an
        // empty folder.
        final String sql = "SELECT FILENAME,SHAPE_DATA FROM "
                + connectionProvider.DBTableName(TABLE_NAME_FILES)
                + " WHERE SHAPESTORE_ID=" + shapeStore.getShapeStoreID();

        try (Statement stmt = connectionProvider.getDatabase()
                .createStatement()) {

            ResultSet rs = stmt.executeQuery(connectionProvider.modQuery(sql));

            // write component files to folder
            while (rs.next()) {

                String filename = rs.getString("FILENAME");

                try {
                    byte[] buffer = rs.getBytes("SHAPE_DATA");

                    // Each FILENAME becomes a file in the store's folder, e.g. roads.shp inside
                    // roads/.
                    File targetFile = new File(shapeFileDir, filename);

                    // A name such as ../other.shp that would land outside the folder stops the
                    // copy at that row; files written for earlier rows stay on disk.
                    if (!isWithin(shapeFileDir, targetFile)) {
                        throw new SBShapeFileException(
                                "Invalid shapefile component name: " + filename);
                    }

                    // Writes the whole blob, replacing any existing file of the same name.
                    try (OutputStream outStream = new FileOutputStream(
                            targetFile)) {
                        outStream.write(buffer);
                    }

                } catch (IOException ioe) {
                    // IO failures become SBShapeFileException, so the method keeps its signature
                    // free of checked exceptions.
                    throw new SBShapeFileException(
                            "Error writing blob to temporary file", ioe);
                }
            }

        } catch (SQLException e) {
            // SQL failures are wrapped with SuppressedSQLException.withoutRollback; this method
            // runs only a SELECT.
            throw SuppressedSQLException.withoutRollback(e);
        }
    }

    @Override
    public SBShapeStore storeShapeStore(SBShapeStore shapeStore) {
        // A new store must carry an ID of zero or less, because the real ID is assigned below and
        // a positive ID marks a store that is already saved.
        if (shapeStore.getShapeStoreID() > 0) {
            throw new IllegalArgumentException("Wrong method for storing SBShapeStore");
        }

        // URL to save: for WFS stores it is the store's own URL, and for file stores it is
        // replaced below by the shapefile's base name.
        String shapeStoreURL = shapeStore.getUrl();
        List<File> shapeFiles = null;
        List<ZipEntry> shapeFilesZipEntries = null;
        ZipFile zipFile = null;

        if (shapeStore.getStoreType() == SBShapeStore.StoreType.FILE) {
            if (shapeStore.getZipFile() == null) {
                // Find shape files on the local filesystem
                shapeFiles = getShapeFiles(shapeStore.getUrl());
                // The finder lists required extensions first, starting with .shp, so element 0 is
                // the .shp file, and its name without extension becomes the URL, e.g.
                // /data/roads.shp gives roads; initShapeStore later recreates roads/roads.shp from
                // that.
                String firstFileName = shapeFiles.get(0).getName();
                shapeStoreURL = firstFileName.substring(0,
                        firstFileName.lastIndexOf("."));
            } else {
                // Find shape files in the zip file given by shapeStore.getZipFile()
                try {
                    // In the ZIP case the store's URL is the base name of entries inside the
                    // archive, e.g. roads finds roads.shp, roads.shx and roads.dbf, and it is
                    // saved unchanged.
                    zipFile = new ZipFile(shapeStore.getZipFile());
                } catch (IOException ze) {
                    // An archive that cannot be opened becomes IllegalArgumentException, the
                    // failure the interface documents for a store that cannot be stored.
                    throw new IllegalArgumentException(
                            "Unable to open SBShapeStore zip file: "
                                    + ze.getMessage() + "\n"
                                    + shapeStore.getZipFile().getPath());
                }
                // Throws SBShapeFileException if a required entry is missing, before anything is
                // written to the database.
                shapeFilesZipEntries = new ShapefileFileFinder().
                        findShapefileZipEntries(shapeStore.getUrl(), zipFile);
                shapeStoreURL = shapeStore.getUrl();
            }
        }

        String sql
                = "INSERT INTO " + connectionProvider.DBTableName(TABLE_NAME)
                + " (ID,TYPE,NAME,URL,LONGFIRST) VALUES (?,?,?,?,?)";

        try (PreparedStatement pStmt = connectionProvider.getDatabase()
                .prepareStatement(connectionProvider.modQuery(sql))) {

            // The ID from nextControl is used for the store row and for every file row below.
            int shapeStoreID = connectionProvider
                    .nextControl(TABLE_NAME, "ID");

            pStmt.setInt(1, shapeStoreID);
            pStmt.setString(2, shapeStore.getStoreType().name());
            pStmt.setString(3, shapeStore.getName());
            pStmt.setString(4, shapeStoreURL);
            pStmt.setBoolean(5, shapeStore.isLongitudeFirst());

            // The store row is inserted first, but commit is called only after all file rows; the
            // catch blocks roll back on failure.
            pStmt.executeUpdate();

            // Insert shape files into DB
            if (shapeFiles != null || shapeFilesZipEntries != null) {
                // For a file store exactly one of the two lists is non-null, and WFS stores have
                // neither, so they skip the file insert.
                int nEntries = (shapeFiles != null) ? shapeFiles.size() : shapeFilesZipEntries.size();

                String sql2 = "INSERT INTO "
                        + connectionProvider.DBTableName(TABLE_NAME_FILES)
                        + " (SHAPESTORE_ID,FILENAME,SHAPE_DATA) VALUES (?,?,?)";

                try (PreparedStatement pStmt2 = connectionProvider.getDatabase()
                        .prepareStatement(connectionProvider.modQuery(sql2))) {

                    for (int i = 0; i < nEntries; i++) {
                        // A new input stream is opened for each zip entry
                        pStmt2.setInt(1, shapeStoreID);
                        // Local files are read whole into memory, while zip entries are streamed
                        // from a fresh input stream for each entry.
                        if (shapeFiles != null) {
                            File file = shapeFiles.get(i);
                            Path path = file.toPath();
                            byte[] allBytes = Files.readAllBytes(path);
                            pStmt2.setString(2, file.getName());
                            pStmt2.setBytes(3, allBytes);
                        } else {
                            ZipEntry entry = shapeFilesZipEntries.get(i);
                            pStmt2.setString(2, entry.getName());
                            pStmt2.setBinaryStream(3, zipFile.getInputStream(entry));
                        }
                        pStmt2.executeUpdate();
                    }
                }
            }

            connectionProvider.commit();

            // Generate client object having ID
            SBShapeStore ss = SBShapeStore.createShapeStore(shapeStoreID,
                    shapeStore.getStoreType(), shapeStore.getName(),
                    shapeStoreURL, shapeStore.isLongitudeFirst());

            // The returned and cached object is a new one built with the generated ID and the
            // final URL; the argument object is not changed.
            cache.put(shapeStoreID, ss);

            return ss;

        } catch (IOException ioe) {

            // An IO error while reading file data needs an explicit rollback; a failure of that
            // rollback is only logged, so the original cause still surfaces as
            // SBShapeFileException.
            try {
                connectionProvider.doRollback();
            } catch (Exception sqlExCausedByRollback) {
                LOGGER.warning("Could not roll back database");
                sqlExCausedByRollback.printStackTrace();
            }

            throw new SBShapeFileException(
                    "Error reading shapefile data", ioe);

        } catch (SQLException sqle) {
            // SQL errors are wrapped by SuppressedSQLException.withRollback, which is given the
            // provider.
            throw SuppressedSQLException.withRollback("Error storing shapeStore", sqle, connectionProvider);
        }
    }

    @Override
    public SBShapeStore updateShapeStore(SBShapeStore shapeStore, SBShapeStore newValues) {
        // Only saved stores, which have a positive ID, can be updated.
        if(shapeStore.getShapeStoreID() <= 0) {
            throw new IllegalArgumentException("Cannot update unstored shapeStore");
        }

        // Only NAME and LONGFIRST change, so the type and URL in newValues are ignored and keep
        // the values first stored.
        String sql
                = "UPDATE " + connectionProvider.DBTableName(TABLE_NAME)
                + " SET NAME=?, LONGFIRST=? WHERE ID=?";

        try (PreparedStatement pStmt = connectionProvider.getDatabase()
                .prepareStatement(connectionProvider.modQuery(sql))) {

            pStmt.setString(1, newValues.getName());
            pStmt.setBoolean(2, newValues.isLongitudeFirst());
            pStmt.setInt(3, shapeStore.getShapeStoreID());

            pStmt.executeUpdate();

            connectionProvider.commit();

        } catch (SQLException sqle) {
            throw SuppressedSQLException.withRollback("Error updating shapeStore", sqle, connectionProvider);
        }

        // The in-memory object changes only after the commit succeeds; if it is the cached
        // instance, the cache sees the change too.
        shapeStore.setName(newValues.getName());
        shapeStore.setLongitudeFirst(newValues.isLongitudeFirst());
        return shapeStore;
    }

    /**
     * Add the file named to the collection, also finding any sibling files.
     *
     * @param filePath
     * @return List of files found at the path
     */
    private static List<File> getShapeFiles(String filePath) {

        // Throws SBShapeFileException if the path does not exist or a .shx or .dbf sibling is
        // missing.
        return new ShapefileFileFinder().findShapefileFiles(filePath);
    }

    /**
     * True only when file lies strictly below baseDir once both are made absolute and their . and
     * .. segments resolved, e.g. with base /tmp/a, /tmp/a/b is true, while /tmp/a itself and
     * /tmp/ab are false.
     */
    private static boolean isWithin(File baseDir, File file) {
        Path base = baseDir.toPath().toAbsolutePath().normalize();
        Path target = file.toPath().toAbsolutePath().normalize();
        return !target.equals(base) && target.startsWith(base);
    }

    @Override
    public void deleteShapeStore(SBShapeStore shapeStore) throws RelatedRecordException  {

        // Make sure we are not deleting a file being used by a layer template
        final String checkDeleteQuery
                = "SELECT count(panel_id) as nPanels FROM "
                + connectionProvider.DBTableName("CHTPANL") + " WHERE SHAPE_ID="
                + shapeStore.getShapeStoreID();

        final String mainDeleteQuery
                = "DELETE FROM " + connectionProvider.DBTableName(TABLE_NAME)
                + " WHERE ID=" + shapeStore.getShapeStoreID();

        final String filesDeleteQuery = "DELETE FROM "
                + connectionProvider.DBTableName(TABLE_NAME_FILES)
                + " WHERE SHAPESTORE_ID=" + shapeStore.getShapeStoreID();

        try (Statement stmt = connectionProvider.getDatabase().
                createStatement()) {

            // Counts CHTPANL rows whose SHAPE_ID points at this store.
            ResultSet rs = stmt.executeQuery(connectionProvider.modQuery(
                    checkDeleteQuery));

            if (rs.next()) {
                int count = rs.getInt("nPanels");
                // Any count above zero aborts with RelatedRecordException before anything is
                // deleted, e.g. 2 panels give a layer template count of 2.
                if (count > 0) {
                    RelatedRecordInfo rri
                            = new RelatedRecordInfo("layer template", count);
                    throw new RelatedRecordException(rri);
                }
            }

            // Component rows are removed before the store row, and the two deletes are then
            // committed together.
            stmt.execute(connectionProvider.modQuery(filesDeleteQuery));
            stmt.execute(connectionProvider.modQuery(mainDeleteQuery));
            connectionProvider.commit();

        } catch (SQLException sqle) {
            throw SuppressedSQLException.withRollback("Error deleting shapeStore",
                    sqle, connectionProvider);
        }

        // The cache entry is dropped only after the commit; a failure throws first and leaves the
        // entry in place.
        cache.remove(shapeStore.getShapeStoreID());
    }

    /**
     * Ensure the cache is loaded with all shape stores and return them.
     * @return all stored shape stores
     */
    @Override
    public List<SBShapeStore> getAllShapeStores() {
        // The full-table read runs only once; entries already cached are replaced by fresh objects
        // built from their rows, so references held earlier no longer point at the cached ones.
        if (!allLoaded) {
            // TODO could these be loaded on demand like other objects instead of here?
            String sql = "SELECT ID,TYPE,NAME,URL,LONGFIRST FROM " + connectionProvider.DBTableName(TABLE_NAME);
            try (Statement stmt = connectionProvider.getDatabase().createStatement()) {
                ResultSet rs = stmt.executeQuery(connectionProvider.modQuery(sql));
                while (rs.next()) {
                    int shapeID = rs.getInt("ID");
                    SBShapeStore.StoreType type = SBShapeStore.StoreType.valueOf(rs.getString("TYPE"));
                    String name = rs.getString("NAME");
                    String url = rs.getString("URL");
                    boolean longitudeFirst = rs.getBoolean("LONGFIRST");
                    cache.put(shapeID,
                            SBShapeStore.createShapeStore(shapeID, type, name, url, longitudeFirst));
                }
            } catch (SQLException sqle) {
                throw new RuntimeException(sqle);
            }
            // The flag is set only after the loop finishes, so a failure part way lets the next
            // call retry, while rows read before the failure stay cached.
            allLoaded = true;
        }
        // Returns a copy of the values, so callers can change the list without touching the cache;
        // the order follows the HashMap, not the ID.
        return new ArrayList<>(cache.values());
    }

}
