package com.stratadata.model3.image;

/**
 * A stored image (table IMAGE_RECORD): its id and the path of the picture it was read from.
 */
public record ImageRecord(int imageID, String picPath) {
}
