/*
 * Loads a logo image on the first request and returns that same result on every later call,
 * including null when loading failed. The file name comes from the JSBUGS30_LOGO environment
 * variable, or logo.jpg when that is unset or blank. It is tried as given first, then under the
 * per-OS data folder from getProgramDataPath.
 */
package ixtenix.util;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

public class LogoCache {

    private static BufferedImage IMAGE;
    /**
     * Set before any file access, so a missing or unreadable logo is tried only once and later
     * calls just return null.
     */
    private static boolean LOAD_ATTEMPTED;
    private static final Logger LOGGER = Logger.getLogger(LogoCache.class.getName());

    public static BufferedImage getLogo() {
        if (!LOAD_ATTEMPTED) {
            initLogo();
        }

        return IMAGE;
    }

    private static void initLogo() {
        LOAD_ATTEMPTED = true;
        //check for default name 'logo.jpg' in local dir
        String logoFileName = System.getenv("JSBUGS30_LOGO");
        if (logoFileName == null || logoFileName.isBlank()) {
            LOGGER.log(Level.CONFIG, "Logo env variable unset, using 'logo.jpg'");
            //set default
            logoFileName = "logo.jpg";
        }
        File file = new File(logoFileName);
        // Only retried when the first path is missing, so a logo in the working directory wins
        // over the data folder.
        if (!file.exists()) {
            //check in os specific location
            String libPath = getProgramDataPath();
            logoFileName = libPath + File.separator + logoFileName;
            file = new File(logoFileName);
        }

        if (file.exists()) {
            LOGGER.log(Level.CONFIG, "logo file found, reading...");
            try {
                // ImageIO.read gives null for a format with no registered reader, so IMAGE can
                // also stay null on this path.
                IMAGE = ImageIO.read(file);
            } catch (IOException e) {
                LOGGER.log(Level.WARNING, "Exception reading logo file", e);
            }

        } else {
            LOGGER.log(Level.WARNING, "logo file: {0} does not exist.", file.getAbsolutePath());
        }
    }

    public static String getProgramDataPath() {
        String path;
        if (System.getProperty("os.name").startsWith("Mac")) {
            path = System.getProperty("user.home") + "/Library/Application Support/StrataData";
        } else {
            path = System.getenv("PROGRAMDATA") + "\\StrataData";
        }
        return path;
    }

}
