/*
 * Stand-in for OkGo's Response (com.lzy.net:okgo, not served), under the short name app/weather
 * calls: the converted body, or the failure.
 */
package h7;

public class d_2<T> {
    private final T body;
    private final Throwable exception;

    public d_2(T body, Throwable exception) {
        this.body = body;
        this.exception = exception;
    }

    /** The converted body; null on failure. */
    public T a() {
        return body;
    }

    public Throwable getException() {
        return exception;
    }
}
