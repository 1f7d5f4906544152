/*
 * Converts an OkHttp response into a typed result. It reads the body as a string and picks a
 * JsonParser method by the integer type code: 0 client IP, 1 IP data, 2 first location, 3 city
 * search results, 4 weather, 5 location array.
 */
package app.weather;

import com.lzy.okgo.convert.Converter;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class JsonConverter<T> implements Converter<T> {

    private int type;

    JsonConverter(int type) {
        this.type = type;
    }

    @Override
    public T convertResponse(Response response) throws IOException {
        ResponseBody body = response.body();
        // A missing body gives null, as does an unknown type code in the switch.
        if (body == null) {
            return null;
        }
        // Reads the whole body into a string, which consumes it, so the body cannot be read again
        // afterwards.
        String json = body.string();
        switch (type) {
            case 0:
                // The cast is unchecked, so the caller's T must match the parser chosen by the
                // type code.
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
            default:
                return null;
        }
    }

}
