/*
 * Stand-in for OkGo (com.lzy.net:okgo), which is not served. It holds the HTTP setup the app gives it
 * at start: the OkHttpClient that carries the requests (okhttp3) and the retry count. get starts a GET
 * request.
 */
package com.lzy.okgo;

import android.app.Application;

import com.lzy.okgo.request.GetRequest;

import okhttp3.OkHttpClient;

public class OkGo {
    private static final OkGo instance = new OkGo();

    private Application context;
    private OkHttpClient okHttpClient = new OkHttpClient();
    private int retryCount;

    private OkGo() {
    }

    public static OkGo getInstance() {
        return instance;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public OkGo init(Application application) {
        this.context = application;
        return this;
    }

    public OkGo setOkHttpClient(OkHttpClient client) {
        this.okHttpClient = client;
        return this;
    }

    /**
     * How many times a failed request is tried again.
     */
    public OkGo setRetryCount(int retryCount) {
        // Stored only so getRetryCount can return it: this stub's GetRequest never reads it and
        // sends each request once, where OkGo itself retries a failed request up to this count.
        this.retryCount = retryCount;
        return this;
    }

    public Application getContext() {
        return context;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public int getRetryCount() {
        return retryCount;
    }
}
