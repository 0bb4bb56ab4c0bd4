package ixtenix.graphics.map;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Level;
import java.util.logging.Logger;

import ixtenix.block.MapBlock;
import ixtenix.core.PanelOcc;
import ixtenix.panel.spatial.LayerShape;
import ixtenix.panel.spatial.SBShapeStore;

import org.apache.commons.io.FilenameUtils;

public class DefaultMapLayerBuilder {

    private final static Logger LOGGER = Logger.getLogger(DefaultMapLayerBuilder.class.getName());

    /**
     * A failed copy is only logged and the layer is still built, so it may have no data to draw.
     */
    public static LayerShape buildDefaultMapLayerShape(MapBlock block, Color fillColour) {

        PanelOcc p = new PanelOcc(-1);
        LayerShape ls = new LayerShape(null, p, block);

        DefaultMapLayerBuilder newBuilder = new DefaultMapLayerBuilder();
        
        try {
            newBuilder.copyDefaultMapShapefileToTempDirectory();
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Error loading WellSelectionMapJPanel background shapefile.", e);
        }
        
        SBShapeStore store = SBShapeStore.createShapeStore(
                        SBShapeStore.StoreType.FILE,
                        "map_low_res",
                        "ne_110m_admin_0_countries", true);

        // Property indices: shape store, shape key, stroke colour, fill colour
        ls.getProperties().setProperty(0, store);
        // Indices 0 to 3 must match what LayerShape expects: store, shape key, stroke colour, fill
        // colour.
        ls.getProperties().setProperty(1, "ne_110m_admin_0_countries");
        ls.getProperties().setProperty(2, Color.black);
        ls.getProperties().setProperty(3, fillColour);

        return ls;
    }
    
    /**
     * Copies the bundled default shapefile (classpath /ne_110m_admin_0_countries/) to the 
     * sbugs_shapefiles/ne_110m_admin_0_countries directory inside the system temp directory.
     * 
     * @throws IOException 
     */
    private void copyDefaultMapShapefileToTempDirectory() throws IOException {
        
        // Only the file name is taken from this path, so it does not need to be a real file on
        // disk.
        String pathToShapefile = getClass().getResource("/ne_110m_admin_0_countries/ne_110m_admin_0_countries.shp")
                .getPath();
        
        File shapeFile = new File(pathToShapefile);

        String name = shapeFile.getName();
        shapeFile.getParentFile();

        String baseName = FilenameUtils.getBaseName(name);

        // Get the temp directory
        File tempDir = new File(System.getProperty("java.io.tmpdir"));

        // Create a shape file directory within the temp direcotory if it doesn't already exist
        File tempShapeFileDir = new File(tempDir, "sbugs_shapefiles");
        
        if (!tempShapeFileDir.exists()) {
            tempShapeFileDir.mkdir();
        }

        // Make a directory to copy the shapefile
        File shapeFileDir = new File(tempShapeFileDir, baseName);
        
        /*
            Create the directory, if necessary. 
        */
        if (shapeFileDir.exists()) {

            // If the SHP file exists in the directory, assume that the ones we want are there
            File shpFile = new File(shapeFileDir, baseName + ".shp");

            // The presence of the .shp alone is taken to mean the whole set was copied earlier.
            if (shpFile.exists()) {
                LOGGER.log(Level.INFO, "Temporary directory already exists for shapefile: {0}", shapeFileDir.getPath());
                return;
            } else {
                // If the DIR exists but not the SHP, delete the dir
                shapeFileDir.delete();
            }

        }
        
        // If the directory still exists, mkdir just returns false and the copy below overwrites
        // files in place.
        shapeFileDir.mkdir();

        copyShapefileFromJarToTempDirectory("/ne_110m_admin_0_countries/", "ne_110m_admin_0_countries", shapeFileDir);

    }

    private void copyShapefileFromJarToTempDirectory(
            String resourceFolder, String shapefileName, File destinationDirectory) throws IOException {

        // Shapefiles have multiple extensions
        String[] extensions = {".cpg", ".dbf", ".prj", ".qix", ".shp", ".shx"};

        // Extensions with no bundled resource are skipped, and existing files are replaced.
        for(String e: extensions){
            String resourceString = resourceFolder + shapefileName + e;
            try (InputStream stream = getClass().getResourceAsStream(resourceString)) {
            
                if (stream != null) {
                    File outputFile = new File(destinationDirectory, shapefileName + e);
                    Files.copy(stream, outputFile.toPath(), StandardCopyOption.REPLACE_EXISTING);

                }
            }
        }
        
    }

}
