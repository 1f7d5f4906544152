/*
 * Connects the web view's upload requests and full-screen video to MainActivity. For a file
 * chooser, the page's ValueCallback is stored on the activity before the system picker starts with
 * request code 202, so the result handling finds the callback there. For video, the full-screen
 * container is looked up by id on each call.
 */
package search;

import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.android.webviewlib.BridgeFullLayout;
import com.android.webviewlib.CustomWebView;
import com.explore.web.browser.R;
import com.prisario.browser.activity.MainActivity;

/**
 * What the tabs ask of the main screen: a file chooser for upload fields, and the layout that
 * shows a page's video in full screen.
 */
public class TabItemCallback implements CustomWebView.FileChooserCallback, CustomWebView.VideoCallback {
    /**
     * The main screen hands this request's result to the callback (REQUEST_FILE_CHOOSER).
     */
    private static final int REQUEST_FILE_CHOOSER = 202;
    private final MainActivity activity;

    public TabItemCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params) {
        // Stored before the picker starts, so the callback is already in place whenever the result
        // comes back.
        activity.setFileChooserCallback(callback);
        try {
            activity.startActivityForResult(params.createIntent(), REQUEST_FILE_CHOOSER);
            return true;
        } catch (ActivityNotFoundException e) {
            // No file picker: the request ends without a file.
            activity.setFileChooserCallback(null);
            return false;
        }
    }

    @Override
    public BridgeFullLayout getVideoLayout() {
        // findViewById gives null when the current layout has no such view.
        return activity.findViewById(R.id.web_view_video);
    }
}
