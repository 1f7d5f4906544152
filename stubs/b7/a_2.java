/*
 * Stand-in for OkGo's AbsCallback (com.lzy.net:okgo, not served), under the short name app/weather
 * calls. The request converts the response on its worker thread (f), then calls b (success) or a
 * (error) on the main thread. e (cache success) is never called: the stand-in keeps no cache.
 */
package b7;

public abstract class a_2<T> implements c7.a_2<T> {

    public void a(h7.d_2<T> response) {
    }

    public abstract void b(h7.d_2<T> response);

    public void e(h7.d_2<T> response) {
    }
}
