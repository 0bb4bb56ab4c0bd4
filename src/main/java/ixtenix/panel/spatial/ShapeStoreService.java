package ixtenix.panel.spatial;

import com.stratadata.util.delete.RelatedRecordException;

import java.util.List;

/**
 * Manage shapefile datastores.
 *
 */
public interface ShapeStoreService {

    public List<SBShapeStore> getAllShapeStores();

    /**
     * The database implementation loads on a cache miss and throws for an unknown ID. The
     * workstation implementation returns null.
     */
    public SBShapeStore getShapeStore(int id);

    /**
     * Both implementations only put the store into their in-memory cache under its ID. Nothing is
     * persisted.
     */
    public void putShapeStore(SBShapeStore shapeStore);

    /**
     * Makes a store's files available locally before a DataStore is opened on it.
     */
    public void initShapeStore(SBShapeStore shapeStore);

    /**
     * Create a new SBShapeStore in the repo with the data given.
     *
     * @param store
     * @return Generated SBShapeStore
     * @throws IllegalArgumentException
     *             when the shape store cannot be stored
     */
    public SBShapeStore storeShapeStore(SBShapeStore store);

    /**
     * Update the shapeStore with the given ID.
     *
     * @param shapeStore
     * @param store
     * @return Updated SBShapeStore
     * @throws IllegalArgumentException
     *             when the shape store is not saved in the repo
     */
    public SBShapeStore updateShapeStore(SBShapeStore shapeStore,
            SBShapeStore store);

    /**
     * Delete the shape store.
     *
     * @param shapeStore
     * @throws RelatedRecordException
     *             if the shape store is referenced by any layer templates
     */
    public void deleteShapeStore(SBShapeStore shapeStore)
            throws RelatedRecordException;
}
