/*
 * Holds a fixed latitude and longitude in degrees; toString writes them latitude first, separated
 * by a comma and a space, e.g. "51.5, -0.12".
 */
package util;

/** A WGS84 position in degrees, latitude first. */
public class SimpleCoordinates {
    private final float latitude;
    private final float longitude;

    public SimpleCoordinates(float latitude, float longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    @Override
    public String toString() {
        return latitude + ", " + longitude;
    }
}
