/*
 * Stand-in for OkGo's Converter (com.lzy.net:okgo, not served): turns the okhttp3 response into the
 * callback's type.
 */
package com.lzy.okgo.convert;

import okhttp3.Response;

public interface Converter<T> {
    T convertResponse(Response response) throws Exception;
}
