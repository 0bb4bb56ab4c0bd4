package com.stratadata.model3.image;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.imageio.ImageIO;

import model3.SBdb;
import model3.exception.SuppressedSQLException;

/**
 * Reads the picture of an image record from the bytes stored with it (PNG, JPEG, GIF, BMP).
 */
public class ImageLoader {

    private final SBdb db;

    public ImageLoader(SBdb db) {
        this.db = db;
    }

    /** The decoded image, null when no picture is stored or its format is not readable. */
    public Image getImage(ImageRecord rec) {
        // The statement and result set are closed even when decoding fails.
        try (Statement stmt = db.getDatabase().createStatement();
                ResultSet rs = stmt.executeQuery(db.modQuery("SELECT image_data FROM " + db.DBTableName("IMAGE_RECORD")
                        + " WHERE image_id=" + rec.imageID()))) {
            // A missing row and a NULL column both give null data, and so a null image.
            byte[] data = rs.next() ? rs.getBytes("image_data") : null;
            // ImageIO.read returns null when no installed reader recognises the bytes, and that
            // null is returned as it is.
            return data == null ? null : ImageIO.read(new ByteArrayInputStream(data));
        } catch (SQLException e) {
            throw SuppressedSQLException.withoutRollback(e);
        } catch (IOException e) {
            // I/O errors are rethrown unchecked, so callers need no throws clause.
            throw new UncheckedIOException(e);
        }
    }
}
