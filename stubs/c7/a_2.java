/*
 * Stand-in for OkGo's Converter (com.lzy.net:okgo, not served), under the short name app/weather
 * calls: turns the okhttp3 response into the callback's type.
 */
package c7;

import okhttp3.Response;

public interface a_2<T> {
    T f(Response response) throws Exception;
}
