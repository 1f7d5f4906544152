/*
 * Builds a dialog listing the given files as a scrollable column of rows, each showing a name and
 * a MIME type, with only a cancel button. Tapping a row closes the dialog and passes the file's
 * URL, name and MIME type to DownloadTaskManager. updateConfiguration runs once at the end of
 * construction to cap the list's height. It needs to be called again after an orientation change,
 * because the cap depends on the current screen height.
 */
package app.dialog;

import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.webviewlib.entity.DownloadFile;
import com.explore.web.browser.R;
import com.prisario.browser.activity.MainActivity;

import java.util.List;

import app.dialog2.DialogHelper;
import app.ui.BrowserUtils;
import s2.DownloadTaskManager;
import theme.ThemeManager;
import util.DensityUtils;

/**
 * Lists the media files the current page loaded. Tapping one downloads it and closes the list.
 */
public class ResourceSnifferDialog {
    private final MainActivity activity;
    private final ScrollView scrollView;
    private final LinearLayout listLayout;
    private final DialogHelper dialog;

    public ResourceSnifferDialog(MainActivity activity, List<DownloadFile> files) {
        this.activity = activity;
        scrollView = new ScrollView(activity);
        listLayout = new LinearLayout(activity);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        // The scroll view holds this single column, and every row goes into the column rather than
        // into the scroll view.
        scrollView.addView(listLayout);
        for (DownloadFile file : files) {
            listLayout.addView(createRow(file));
        }
        DialogHelper.DialogParams params = BrowserUtils.createStyledDialog(activity);
        params.title = activity.getString(R.string.resource_sniffer);
        params.contentView = scrollView;
        // A zero margin lets the rows and their ripples reach the dialog's edges; each row's own
        // 24dp side padding lines the text up with the title.
        params.horizontalMargin = 0;
        params.negativeText = activity.getString(R.string.cancel);
        dialog = new DialogHelper(activity, params);
        // This has to come after the DialogHelper is built. The scroll view only gets layout
        // params when createView adds it to the dialog body, so before that getLayoutParams() is
        // null and lp.height would fail.
        updateConfiguration(activity.getResources().getConfiguration());
    }

    private View createRow(final DownloadFile file) {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.VERTICAL);
        int side = DensityUtils.dpToPx(activity, 24);
        int vertical = DensityUtils.dpToPx(activity, 8);
        row.setPadding(side, vertical, side, vertical);
        TypedValue ripple = new TypedValue();
        // The resolved resourceId is the theme's standard pressed-state background, so each row
        // shows touch feedback.
        activity.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, ripple, true);
        row.setBackgroundResource(ripple.resourceId);
        TextView name = new TextView(activity);
        name.setText(file.getName());
        name.setTextColor(ThemeManager.getInstance().getTextColor());
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        name.setSingleLine();
        row.addView(name);
        TextView type = new TextView(activity);
        type.setText(file.getMimeType());
        type.setTextColor(ThemeManager.getInstance().getSecondaryColor());
        type.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        row.addView(type);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the download starts, so one tap starts only one
                // download.
                dialog.dismiss();
                DownloadTaskManager.getInstance().startDownload(activity, file.getUrl(), file.getName(), file.getMimeType());
            }
        });
        return row;
    }

    public void show() {
        dialog.show();
    }

    /**
     * Caps the list at half the screen height in landscape and 60% in portrait; a shorter list
     * keeps its own height.
     */
    public void updateConfiguration(Configuration configuration) {
        float density = activity.getResources().getDisplayMetrics().density;
        boolean landscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
        int maxHeight = (int) (configuration.screenHeightDp * density * (landscape ? 0.5f : 0.6f));
        // Measuring with UNSPECIFIED in both directions gives the natural height of all rows
        // together, with no limit applied.
        listLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        ViewGroup.LayoutParams lp = scrollView.getLayoutParams();
        // For example, with screenHeightDp 800, density 2 and portrait, the cap is 800 * 2 * 0.6 =
        // 960px. A column measuring 1200px is held to 960px, while one measuring 500px, or an
        // empty list, wraps its content.
        lp.height = listLayout.getMeasuredHeight() > maxHeight ? maxHeight : ViewGroup.LayoutParams.WRAP_CONTENT;
        scrollView.setLayoutParams(lp);
    }
}
