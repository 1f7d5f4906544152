package app.weather;

import java.io.IOException;

import p8.b0_2;
import p8.c0_2;

/**
 * Each type code selects a parser: 0 client IP, 1 IP data, 2 first location, 3 search results, 4
 * weather, 5 locations. The casts are unchecked, so T must match that parser's return type.
 */
public class JsonConverter<T> implements c7.a_2<T> {

    private int type;

    JsonConverter(int type) {
        this.type = type;
    }

    @Override
    public T f(b0_2 response) throws IOException {
        c0_2 body = response.b();
        // A response without a body yields null.
        if (body == null) {
            return null;
        }
        String json = body.x();
        switch (type) {
            case 0:
                return (T) JsonParser.parseClientIp(json);
            case 2:
                return (T) JsonParser.parseFirstLocation(json);
            case 3:
                return (T) JsonParser.parseSearchResults(json);
            case 4:
                return (T) JsonParser.parseWeather(json);
            case 5:
                return (T) JsonParser.parseLocations(json);
            case 1:
                return (T) JsonParser.parseIpData(json);
            // Unknown codes yield null.
            default:
                return null;
        }
    }

}
