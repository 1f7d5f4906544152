/*
 * Stand-in for OkGo's GetRequest (com.lzy.net:okgo, not served). okhttp3 (the client App gives
 * com.lzy.okgo.OkGo) does the request on its own thread; the callback hears the result on the main
 * thread. A failed call or an HTTP error status is an error.
 */
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.utils.HttpUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class GetRequest<T> {
    private final String url;
    private final HttpParams params = new HttpParams();

    public GetRequest(String url) {
        this.url = url;
    }

    /** The cache mode; the stand-in keeps no cache. */
    public GetRequest<T> cacheMode(CacheMode cacheMode) {
        // The mode is ignored and every request goes to the server, whereas OkGo keeps the mode
        // and reads or writes its cache by it.
        return this;
    }

    /** Adds a query parameter. */
    public GetRequest<T> params(String key, String value) {
        params.put(key, value);
        return this;
    }

    /** Runs the request. */
    public void execute(final AbsCallback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        Request request = new Request.Builder().url(HttpUtils.createUrlFromParams(url, params.urlParamsMap)).get().build();
        // No onStart or onFinish is called around the request, unlike OkGo, as this stub's
        // callback has neither.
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
                    deliver(main, callback, callback.convertResponse(response), null);
                } catch (Exception e) {
                    deliver(main, callback, null, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static <T> void deliver(Handler main, final AbsCallback<T> callback, T body, final Throwable error) {
        final com.lzy.okgo.model.Response<T> result = new com.lzy.okgo.model.Response<>(body, error);
        main.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callback.onSuccess(result);
                } else {
                    callback.onError(result);
                }
            }
        });
    }
}
