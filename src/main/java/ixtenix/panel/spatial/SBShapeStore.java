/*
 * Describes a shape source, either a web feature service or a file, by ID, name, URL and axis
 * order, and writes or reads that description as XML. Instances come from the createShapeStore
 * factories, the copy constructor or parseXML. ID and type are fixed once built, while name and
 * axis order can be changed only from within the package. writeXML emits only name, type, URL and
 * axis order, whereas parseXML also expects a ShapeStoreID attribute on the element.
 */
package ixtenix.panel.spatial;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

import ixtenix.core.ChartManager;

import org.jdom2.Element;

import util.SB;

public class SBShapeStore {

    private final int shapeStoreID;
    private final StoreType type;
    private String name;

    public static enum StoreType {

        WFS, FILE;
    };

    /**
     * Pairs a store with a feature type name chosen later; the name stays null until it is set.
     */
    public static class SBShapeStoreWithFeatureTypeName {

        public final SBShapeStore store;
        private String featureTypeName;

        public SBShapeStoreWithFeatureTypeName(SBShapeStore store) {
            this.store = store;
        }

        public void setFeatureTypeName(String featureTypeName) {
            this.featureTypeName = featureTypeName;
        }

        public String getFeatureTypeName() {
            return featureTypeName;
        }
    }

    private SBShapeStore(int ID, StoreType type) {
        this.shapeStoreID = ID;
        this.type = type;
    }

    private boolean longitudeFirst = true;
    private String url;

    private File zipFile = null;

    private SBShapeStore link = null;

    public static SBShapeStore createShapeStore(int shapeStoreID, StoreType type, String name, String url, boolean longitudeFirst) {
        SBShapeStore store = new SBShapeStore(shapeStoreID, type);
        store.name = name;
        store.url = url;
        store.longitudeFirst = longitudeFirst;
        return store;
    }

    /**
     * Stores made through this overload always get ID 0.
     */
    public static SBShapeStore createShapeStore(StoreType type, String name, String url, boolean longitudeFirst) {
        return createShapeStore(0, type, name, url, longitudeFirst);
    }

    /**
     * The copy takes type, name, URL, axis order and zip file; the ID becomes 0 and the link stays
     * null.
     */
    public SBShapeStore(SBShapeStore wsShapeStore) {
        this.shapeStoreID = 0;
        this.type = wsShapeStore.type;
        this.name = wsShapeStore.name;
        this.url = wsShapeStore.url;
        this.longitudeFirst = wsShapeStore.longitudeFirst;
        this.zipFile = wsShapeStore.zipFile;
    }

    public int getShapeStoreID() {
        return shapeStoreID;
    }

    public File getZipFile() {
        return zipFile;
    }

    public String getName() {
        return name;
    }

    public SBShapeStore getLink() {
        return link;
    }

    public void setLink(SBShapeStore link) {
        this.link = link;
    }

    @Override
    public String toString() {
        return getName();
    }

    public String getUrl() {
        return url;
    }

    public StoreType getStoreType() {
        return type;
    }

    public boolean isLongitudeFirst() {
        return longitudeFirst;
    }

    void setName(String name) {
        this.name = name;
    }

    void setLongitudeFirst(boolean longFirst) {
        this.longitudeFirst = longFirst;
    }

    public void writeXML(BufferedWriter out, int indent) throws IOException {
        String ind = SB.getXMLIndent(indent);
        out.write(ind + "<Name>" + SB.getXMLstring(name) + "</Name>\n");
        out.write(ind + "<Type>" + type.name() + "</Type>\n");
        out.write(ind + "<URL>" + SB.getXMLstring(url) + "</URL>\n");
        out.write(ind + "<LongitudeFirst>" + longitudeFirst + "</LongitudeFirst>\n");
        // The link is not written
    }

    /**
     * A missing or non-integer ShapeStoreID throws NumberFormatException. An unknown Type throws
     * IllegalArgumentException, and a missing Type throws NullPointerException. LongitudeFirst is
     * true only for the text "true", ignoring case.
     */
    public static SBShapeStore parseXML(ChartManager wsCM, Element xml, ZipFile zipFile) {
        int shapeStoreID = Integer.parseInt(xml.getAttributeValue("ShapeStoreID"));
        String name = xml.getChildTextNormalize("Name");
        StoreType type = StoreType.valueOf(xml.getChildTextNormalize("Type"));
        String URL = xml.getChildTextNormalize("URL");
        boolean longFirst = Boolean.parseBoolean(xml.getChildTextNormalize("LongitudeFirst"));

        SBShapeStore ss = new SBShapeStore(shapeStoreID, type);
        ss.longitudeFirst = longFirst;
        ss.url = URL;
        ss.name = name;
        // Only the archive's name is kept, as a File; ZipFile.getName returns the path the archive
        // was opened with.
        ss.zipFile = new File(zipFile.getName());

        return ss;
    }

}
