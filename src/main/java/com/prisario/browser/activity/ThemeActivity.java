/*
 * Colour theme picker. initView sets up the toolbar and a GridView that ThemeGridAdapter fills
 * from ThemeManager's theme list. A click goes straight to applyTheme, or through a confirmation
 * dialog when night mode is on. applyTheme stores the chosen theme's own index in ThemeManager and
 * redraws the grid so the check mark moves. The adapter reads the current theme and night mode
 * from ThemeManager on every getView, so the grid always shows the manager's state and keeps no
 * selection of its own.
 */
package com.prisario.browser.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.explore.web.browser.R;
import com.prisario.browser.activity.base.WebBaseActivity;

import java.util.List;

import app.dialog2.DialogHelper;
import app.ui.BrowserUtils;
import theme.ThemeManager;
import util.AppContext;
import util.DensityUtils;

/**
 * Grid of colour themes. Picking one applies it at once, except in night mode, which has no
 * colour theme: there a confirmation turns night mode off first.
 */
public class ThemeActivity extends WebBaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Folder of the wallpapers cropped from gallery images, one file per pick named by its time.
     * Ends with a separator. It lies in the app's own files, so no storage permission is needed.
     */
    public static final String SKIN_DIR = AppContext.getInstance().getContext().getFilesDir().getPath() + "/skin/";

    private GridView themeGrid;
    private ThemeGridAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_theme;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.theme_tb);
        toolbar.setTitle(R.string.skin);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
        themeGrid = findViewById(R.id.theme_grid);
        // The column count is set once here and again on each configuration change.
        updateColumns(getResources().getConfiguration());
        adapter = new ThemeGridAdapter(this, ThemeManager.getInstance().getThemes());
        themeGrid.setAdapter(adapter);
        themeGrid.setOnItemClickListener(this);
    }

    /**
     * 4 columns in landscape, 3 in portrait.
     */
    private void updateColumns(Configuration configuration) {
        themeGrid.setNumColumns(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? 4 : 3);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The null check guards a configuration change that arrives before initView has found the
        // grid.
        if (themeGrid != null) {
            updateColumns(newConfig);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        if (!ThemeManager.getInstance().isNightMode()) {
            applyTheme(position);
            return;
        }
        DialogHelper.DialogParams params = BrowserUtils.createStyledDialog(this);
        params.title = getString(R.string.skin);
        params.message = getString(R.string.theme_night_warning);
        params.negativeText = getString(R.string.cancel);
        params.positiveText = getString(R.string.confirm);
        // Night mode is turned off before the theme is applied, because the adapter hides every
        // mark while night mode is on. Cancel has no listener, so it changes nothing.
        params.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ThemeManager.getInstance().setNightMode(false);
                applyTheme(position);
            }
        };
        DialogHelper.showDialog(this, params);
    }

    private void applyTheme(int position) {
        // The theme's own index is stored, not the grid position, so the two may differ without
        // harm.
        ThemeManager.getInstance().setThemeIndex(adapter.getItem(position).index);
        // Rebinding the visible cells moves the check mark to the new current theme.
        adapter.notifyDataSetChanged();
    }

    /**
     * One colour swatch per theme, the current one marked.
     */
    static class ThemeGridAdapter extends BaseAdapter {
        private final Context context;
        private final List<ThemeManager.Theme> themes;

        ThemeGridAdapter(Context context, List<ThemeManager.Theme> themes) {
            this.context = context;
            this.themes = themes;
        }

        @Override
        public int getCount() {
            return themes.size();
        }

        @Override
        public ThemeManager.Theme getItem(int position) {
            return themes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is one this adapter built earlier, so child 0 is the swatch and
            // child 1 is the mark. Adding or reordering children would break the getChildAt calls
            // below.
            FrameLayout cell = (FrameLayout) convertView;
            if (cell == null) {
                cell = new FrameLayout(context);
                // Cells are 96dp tall; their width comes from the grid column.
                cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(context, 96)));
                int padding = DensityUtils.dpToPx(context, 8);
                cell.setPadding(padding, padding, padding, padding);
                View swatch = new View(context);
                cell.addView(swatch, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                ImageView mark = new ImageView(context);
                mark.setImageResource(R.drawable.ic_circle_checked_24dp);
                // The mark is tinted white so it shows on any swatch colour.
                mark.setColorFilter(0xffffffff);
                int size = DensityUtils.dpToPx(context, 24);
                cell.addView(mark, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
            }
            ThemeManager.Theme theme = getItem(position);
            // Each bind gets a new drawable, so recycled cells never share colour state.
            GradientDrawable color = new GradientDrawable();
            color.setColor(theme.color);
            color.setCornerRadius(DensityUtils.dpToPx(context, 6));
            cell.getChildAt(0).setBackground(color);
            // No cell is marked in night mode, since no colour theme is in use then.
            boolean current = !ThemeManager.getInstance().isNightMode() && theme.index == ThemeManager.getInstance().getThemeIndex();
            cell.getChildAt(1).setVisibility(current ? View.VISIBLE : View.GONE);
            return cell;
        }
    }
}
