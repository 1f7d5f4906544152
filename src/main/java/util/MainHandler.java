/*
 * One Handler on the main looper, built at class load, so posts from any thread run on the main
 * thread.
 */
package util;

import android.os.Handler;
import android.os.Looper;

/**
 * One handler on the main looper for posts from anywhere.
 */
public class MainHandler extends Handler {
    private static final MainHandler instance = new MainHandler();

    private MainHandler() {
        super(Looper.getMainLooper());
    }

    public static MainHandler getInstance() {
        return instance;
    }
}
