/*
 * Encodes a latitude and longitude as a nine-character geohash by halving the longitude and
 * latitude ranges in turn and packing each side choice as one bit.
 */
package geo;

/**
 * Geohash: the point as base-32 text whose bits halve longitude and latitude in turn; nearby
 * points share a prefix.
 */
public class GeoHashUtil {
    private static final String BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz";

    /**
     * Nine characters, about 5 m.
     */
    public static String encode(float latitude, float longitude) {
        double[] lat = {-90, 90};
        double[] lon = {-180, 180};
        StringBuilder hash = new StringBuilder();
        boolean even = true;
        int bit = 0;
        int ch = 0;
        while (hash.length() < 9) {
            // Even bits split longitude and odd bits latitude, so the first bit is a longitude
            // bit.
            double[] range = even ? lon : lat;
            double value = even ? longitude : latitude;
            double mid = (range[0] + range[1]) / 2;
            ch <<= 1;
            if (value >= mid) {
                ch |= 1;
                range[0] = mid;
            } else {
                range[1] = mid;
            }
            even = !even;
            // Five bits make an index from 0 to 31 into BASE32, so nine characters hold 45 bits.
            if (++bit == 5) {
                hash.append(BASE32.charAt(ch));
                bit = 0;
                ch = 0;
            }
        }
        return hash.toString();
    }
}
