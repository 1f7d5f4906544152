/*
 * Hands out increasing request codes from 1000, one per call; AtomicInteger keeps them distinct
 * across threads.
 */
package helper;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Request codes for PendingIntents, a new one each call, so no two PendingIntents of the app
 * replace each other.
 */
public class RequestCodes {
    private static final AtomicInteger next = new AtomicInteger(1000);

    public static int next() {
        return next.getAndIncrement();
    }
}
