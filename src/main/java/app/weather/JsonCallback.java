/*
 * Base OkGo callback that converts each response by building a new JsonConverter from the type
 * code given at construction, so subclasses only handle the parsed results.
 */
package app.weather;

import com.lzy.okgo.callback.AbsCallback;

import java.io.IOException;

import okhttp3.Response;

public abstract class JsonCallback<T> extends AbsCallback<T> {

    private int type;

    JsonCallback(int type) {
        this.type = type;
    }

    @Override
    public T convertResponse(Response response) throws IOException {
        JsonConverter<T> converter = new JsonConverter<>(type);
        return converter.convertResponse(response);
    }

}
