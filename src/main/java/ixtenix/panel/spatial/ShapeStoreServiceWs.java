package ixtenix.panel.spatial;

import com.stratadata.util.delete.RelatedRecordException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Manage shapefile datastores for a workstation.
 *
 */
public class ShapeStoreServiceWs implements ShapeStoreService {

    private static final Logger LOGGER = Logger
            .getLogger(ShapeStoreServiceWs.class.getName());

    /**
     * The only record of shape stores here. Entries come from putShapeStore and live only as long
     * as this instance.
     */
    private final Map<Integer, SBShapeStore> cache = new HashMap<>();

    @Override
    public SBShapeStore getShapeStore(final int shapeStoreID) {
        // Returns null for an unknown ID, where the database service throws.
        return cache.get(shapeStoreID);
    }

    /**
     * Put the shapestore in the cache
     * 
     * @param shapeStore 
     */
    @Override
    public void putShapeStore(SBShapeStore shapeStore) {
        cache.put(shapeStore.getShapeStoreID(), shapeStore);
    }

    /**
     * Prepare a ShapeStore for use.
     */
    @Override
    public void initShapeStore(SBShapeStore shapeStore) {

        // nothing to do yet
    }

    @Override
    public SBShapeStore storeShapeStore(SBShapeStore shapeStore) {
        // The workstation service cannot create stores and always throws.
        throw new IllegalArgumentException("Attempt to store from workspace ShapeStore");
    }

    @Override
    public SBShapeStore updateShapeStore(SBShapeStore shapeStore, SBShapeStore newValues) {
        // Always throws, whatever ID the store carries.
        throw new IllegalArgumentException("Cannot update unstored shapeStore");
    }

    /**
     * Add the file named to the collection, also finding any sibling files.
     *
     * @param filePath
     * @return List of files found at the path
     */
    private static List<File> getShapeFiles(String filePath) {

        return new ShapefileFileFinder().findShapefileFiles(filePath);
    }

    @Override
    public void deleteShapeStore(SBShapeStore shapeStore) throws RelatedRecordException  {
        // Removes only the cache entry. No reference check is made, so RelatedRecordException is
        // never thrown.
        cache.remove(shapeStore.getShapeStoreID());
    }

    /**
     * Return all shape stores held in the cache.
     * @return all cached shape stores
     */
    @Override
    public List<SBShapeStore> getAllShapeStores() {
        return new ArrayList<>(cache.values());
    }

}
