/*
 * Every overload ends in show(Context, String), which shows a short toast on the main thread. The
 * error, warning and message names all show the same plain toast.
 */
package util;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts from a string resource or a text. Calls from a background thread are moved to the
 * main thread.
 */
public class ToastUtils {

    public static void show(Context context, int resId) {
        show(context, context.getString(resId));
    }

    public static void show(Context context, final String text) {
        if (context == null) {
            return;
        }
        // The application context keeps the toast from holding on to an activity; the given
        // context is used when it is null.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A toast needs a thread with a looper, so other threads post it to the main thread
        // through MainHandler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
        } else {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // text and appContext are final so the posted runnable can read them later.
                    Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void showToast(Context context, int resId) {
        show(context, resId);
    }

    public static void showToast(Context context, String text) {
        show(context, text);
    }

    public static void showMessage(Context context, int resId) {
        show(context, resId);
    }

    public static void showMessage(Context context, String text) {
        show(context, text);
    }

    public static void showError(Context context, int resId) {
        show(context, resId);
    }

    public static void showError(Context context, String text) {
        show(context, text);
    }

    public static void showWarning(Context context, int resId) {
        show(context, resId);
    }

    public static void showWarning(Context context, String text) {
        show(context, text);
    }
}
