/*
 * Stand-in for OkGo's GetRequest (com.lzy.net:okgo, not served), under the short name app/weather
 * calls. okhttp3 (the client App gives com.lzy.okgo.OkGo) does the request on its own thread; the
 * callback hears the result on the main thread. A failed call or an HTTP error status is an error.
 */
package i7;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class a_2 {
    private final String url;
    private final h7.b_2 params = new h7.b_2();

    public a_2(String url) {
        this.url = url;
    }

    /** The cache mode; the stand-in keeps no cache. */
    public a_2 c(z6.b_2 cacheMode) {
        return this;
    }

    /** Adds a query parameter. */
    public a_2 t(String key, String value) {
        params.d(key, value);
        return this;
    }

    /** Runs the request. */
    public <T> void e(final b7.a_2<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        Request request = new Request.Builder().url(k7.b_2.c(url, params.c)).get().build();
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(main, callback, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    deliver(main, callback, callback.f(response), null);
                } catch (Exception e) {
                    deliver(main, callback, null, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static <T> void deliver(Handler main, final b7.a_2<T> callback, T body, final Throwable error) {
        final h7.d_2<T> result = new h7.d_2<>(body, error);
        main.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callback.b(result);
                } else {
                    callback.a(result);
                }
            }
        });
    }
}
