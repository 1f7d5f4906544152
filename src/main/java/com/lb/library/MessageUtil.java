/*
 * Builds and shows a new short toast on every call, with either literal text or a string resource,
 * from any context.
 */
package com.lb.library;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages (toasts) for code that has only a context.
 */
public class MessageUtil {
    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showMessageRes(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
