/*
 * A progress dialog showing the loading message.
 */
package yong.desk.weather.view;

import android.app.ProgressDialog;
import android.content.Context;

import yong.desk.weather.R;

/**
 * Shown while the weather server is asked.
 */
public class LoadingDialog extends ProgressDialog {
    public LoadingDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.loading));
        // Not cancelable, so the back key does not close it; the caller must dismiss it.
        setCancelable(false);
    }
}
