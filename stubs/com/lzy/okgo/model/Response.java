/*
 * Stand-in for OkGo's Response (com.lzy.net:okgo, not served): the converted body, or the failure.
 */
package com.lzy.okgo.model;

public class Response<T> {
    private final T body;
    private final Throwable exception;

    public Response(T body, Throwable exception) {
        this.body = body;
        this.exception = exception;
    }

    /** The converted body; null on failure. */
    public T body() {
        return body;
    }

    public Throwable getException() {
        return exception;
    }
}
