/*
 * Holds the geocoding JSON endpoint URL; callers append an address to it.
 */
package lt.ixmelia.theold.google;

public class Constants {
    public static final String GEOCODING_API = "http://maps.google.com/maps/api/geocode/json?address=";
}
