/*
 * Small static helpers for a RecyclerView backed by ThemeAdapter: item spacing, header-aware view
 * types, header and footer counts, and a switch between a progress view and content.
 */
package app.ui;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import util.DensityUtils;

import app.adapter.ThemeAdapter;

import decoration.SpacingItemDecoration;

public class ViewHelper {
    public static void addSpacingDecoration(Activity activity, RecyclerView recyclerView) {
        // 4 dp is converted to pixels for the device's density, so the gap keeps the same physical
        // size across screens.
        int spacing = DensityUtils.dp2px(activity, 4.0f);
        recyclerView.addItemDecoration(new SpacingItemDecoration(spacing));
    }

    public static int getItemViewType(int position, int headerCount, int footerCount) {
        // 101 (the add tile) only for position 0 when there is a header; 100 (a theme tile)
        // otherwise.
        if (headerCount > 0 && position == 0) {
            return 101;
        }
        return 100;
    }

    public static void removeFooter(ThemeAdapter adapter) {
        adapter.setFooterCount(0);
    }

    public static void addHeader(ThemeAdapter adapter) {
        adapter.setHeaderCount(1);
    }

    public static void showProgress(View progressView, View contentView) {
        progressView.setVisibility(View.VISIBLE);
        // GONE rather than INVISIBLE frees the content's layout space while the progress view
        // shows; nothing here switches back.
        contentView.setVisibility(View.GONE);
    }
}
