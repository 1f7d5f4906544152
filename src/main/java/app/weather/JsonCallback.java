package app.weather;

import java.io.IOException;

import p8.b0_2;

/**
 * The type code selects the parser used in JsonConverter; the callers here use 3 and 4.
 */
public abstract class JsonCallback<T> extends b7.a_2<T> {

    private int type;

    JsonCallback(int type) {
        this.type = type;
    }

    @Override
    public T f(b0_2 response) throws IOException {
        // A new converter is made for each response.
        JsonConverter<T> converter = new JsonConverter<>(type);
        return converter.f(response);
    }

}
