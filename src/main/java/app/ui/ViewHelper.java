package app.ui;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import util.DensityUtils;

import app.adapter.ThemeAdapter;

import decoration.SpacingItemDecoration;

public class ViewHelper {
    public static void addSpacingDecoration(Activity activity, RecyclerView recyclerView) {
        // 4 dp is converted to pixels so the gap looks the same on every screen density.
        int spacing = DensityUtils.dp2px(activity, 4.0f);
        recyclerView.addItemDecoration(new SpacingItemDecoration(spacing));
    }

    public static int resolveStatus(int selectedPosition, int totalCount, int lastSelectedPosition) {
        // 101 only for a non-empty list whose first item is selected; 100 otherwise, including
        // when totalCount is 0.
        if (totalCount > 0 && selectedPosition == 0) {
            return 101;
        }
        return 100;
    }

    public static void selectFirstOption(ThemeAdapter adapter) {
        adapter.setFooterCount(0);
    }

    public static void selectSecondOption(ThemeAdapter adapter) {
        adapter.setHeaderCount(1);
    }

    public static void showFirstHideSecond(View progressView, View contentView) {
        progressView.setVisibility(View.VISIBLE);
        // GONE frees the content's layout space while progress shows.
        contentView.setVisibility(View.GONE);
    }
}
