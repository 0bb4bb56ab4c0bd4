package ixtenix.panel.spatial;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Finds all the files expected in a shapefile from the first one,
 * the .shp file.
 * 
 */
public class ShapefileFileFinder {

    /**
     * A shapefile is comprised of various files one of which is the .shp file. This is used to find the others.
     */
    private static final List<String> REQUIRED_SHAPEFILE_EXTENSIONS
            = List.of(".shp", ".shx", ".dbf");

    /**
     * A shapefile is comprised of various files one of which is the .shp file. This is used to find the others.
     */
    private static final List<String> OPTIONAL_SHAPEFILE_EXTENSIONS
            = List.of(".sbn", ".sbx", ".atx", ".fbn", ".fbx", ".ain", ".aih",
                ".ixs", ".mxs", ".prj", ".xml", ".cpg");
    
        /**
         * Takes the .shp path and returns .shp, .shx and .dbf in that order, followed by any
         * optional files that exist. Throws if the path or any required file is missing.
         */
        public List<File> findShapefileFiles(String mainFilePath) {

        List<File> files = new ArrayList<>();

        File shpFile = new File(mainFilePath);

        if (!shpFile.exists()) {
            throw new SBShapeFileException("No shapefile found at " + mainFilePath);
        }

        // Cuts at the last dot, so "/data/roads.shp" gives "/data/roads". A path without a dot
        // makes substring throw StringIndexOutOfBoundsException.
        final String basicPath = shpFile.getPath().substring(0, shpFile.getPath().lastIndexOf("."));

        for (String extension : REQUIRED_SHAPEFILE_EXTENSIONS) {
            File requiredFile = new File(basicPath + extension);
            if (requiredFile.exists()) {
                files.add(requiredFile);
            } else {
                throw new SBShapeFileException("Required shapefile not found: " + requiredFile.getPath());
            }
        }

        for (String extension : OPTIONAL_SHAPEFILE_EXTENSIONS) {
            File optionalFile = new File(basicPath + extension);
            if (optionalFile.exists()) {
                files.add(optionalFile);
            }
        }

        return files;
    }

    /**
     * basicPath must match entry names exactly, including any folder prefix: "roads" finds
     * "roads.shp" but not "data/roads.shp". The order matches findShapefileFiles.
     */
    public List<ZipEntry> findShapefileZipEntries(String basicPath, ZipFile zipFile) {
        List<ZipEntry> entries = new ArrayList<>();

        // Checks that the zip's path still exists on disk.
        if (!new File(zipFile.getName()).exists()) {
            throw new SBShapeFileException("No zip for shapefile found at " + zipFile.getName());
        }

        for (String extension : REQUIRED_SHAPEFILE_EXTENSIONS) {
            ZipEntry zipEntry = zipFile.getEntry(basicPath + extension);
            if (zipEntry != null) {
                entries.add(zipEntry);
            } else {
                throw new SBShapeFileException(
                        "Required zip file entry for shapefile not found: " + basicPath + extension);
            }
        }

        for (String extension : OPTIONAL_SHAPEFILE_EXTENSIONS) {
            ZipEntry optionalZipEntry = zipFile.getEntry(basicPath + extension);
            if (optionalZipEntry != null) {
                entries.add(optionalZipEntry);
            }
        }

        return entries;
    }

}
