/*
 * Stand-in for OkGo's AbsCallback (com.lzy.net:okgo, not served). The request converts the response
 * on its worker thread (convertResponse), then calls onSuccess or onError on the main thread.
 * onCacheSuccess is never called: the stand-in keeps no cache.
 */
package com.lzy.okgo.callback;

import com.lzy.okgo.convert.Converter;
import com.lzy.okgo.model.Response;

public abstract class AbsCallback<T> implements Converter<T> {

    /**
     * Empty in this stub, so an error the subclass does not handle leaves no trace, while OkGo's
     * default prints the exception's stack trace.
     */
    public void onError(Response<T> response) {
    }

    public abstract void onSuccess(Response<T> response);

    public void onCacheSuccess(Response<T> response) {
    }
}
