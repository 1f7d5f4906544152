/*
 * Shows wallpaper themes as a grid of images, each theme a path string loaded with Glide, with a
 * configurable number of header and footer slots around them. Adapter positions map to theme
 * indexes by subtracting the header count. ViewHelper decides the view type: 101 builds the
 * add-theme tile and any other type builds a theme tile. Both tiles report clicks and long clicks
 * to a ThemeClickListener with a type code, 101 for add and 100 for a theme, plus the adapter
 * position. The setters only store values and none of them notifies the RecyclerView.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.explore.web.browser.R;
import com.prisario.browser.activity.base.WebBaseActivity;

import util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import theme.ThemeManager;

import app.ui.BrowserUtils;
import app.ui.ViewHelper;
import app.ui.ViewModes;

public class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Filled by setThemes; each entry is both the Glide load source and the value compared with
     * the current wallpaper path.
     */
    private final List<String> themes = new ArrayList<>();

    /**
     * Counted in getItemCount and passed to ViewHelper for the view type; toThemeIndex subtracts
     * it from positions.
     */
    private int headerCount = 0;

    private int footerCount = 0;

    private ThemeClickListener listener;

    private final WebBaseActivity activity;

    public ThemeAdapter(WebBaseActivity activity) {
        this.activity = activity;
    }

    public int getHeaderCount() {
        return headerCount;
    }

    public String getTheme(int position) {
        return themes.get(toThemeIndex(position));
    }

    /**
     * Only the lower bound is checked, and a header position throws. With one header, position 3
     * maps to theme index 2.
     */
    public int toThemeIndex(int position) {
        if (position < headerCount) {
            throw new IllegalArgumentException("Position < HeaderCount; Position = " + position + "; HeaderCount = " + headerCount);
        }
        return position - headerCount;
    }

    public void setFooterCount(int footerCount) {
        this.footerCount = footerCount;
    }

    @Override
    public int getItemCount() {
        // For example, one header, one footer and four themes give six positions.
        return headerCount + footerCount + CollectionUtils.size(themes);
    }

    @Override
    public int getItemViewType(int position) {
        return ViewHelper.getItemViewType(position, headerCount, footerCount);
    }

    public void setHeaderCount(int headerCount) {
        this.headerCount = headerCount;
    }

    public void setThemes(List<String> themes) {
        this.themes.clear();
        if (CollectionUtils.size(themes) > 0) {
            this.themes.addAll(themes);
        }
    }

    /**
     * Holders take the listener when they are created, so set it before the grid builds its first
     * holders.
     */
    public void setListener(ThemeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Only theme tiles bind; the add tile has nothing to fill.
        if (viewHolder instanceof ThemeHolder) {
            ((ThemeHolder) viewHolder).bindTheme(themes.get(toThemeIndex(position)));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 101 is also the type code the add tile reports to the listener.
        if (viewType == 101) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_theme_add, parent, false);
            return new AddThemeHolder(listener, view);
        } else {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_theme, parent, false);
            return new ThemeHolder(activity, listener, view);
        }
    }

    public interface ThemeClickListener {
        void onItemLongClick(int itemType, View itemView, int position);

        void onItemClick(int itemType, View itemView, int position);

    }

    public static class AddThemeHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener {

        private final ThemeClickListener listener;

        public AddThemeHolder(ThemeClickListener listener, View itemView) {
            super(itemView);
            this.listener = listener;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            // Theme styling is applied once at creation because this holder has no bind step.
            ThemeManager.getInstance().applyTheme(itemView);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(101, v, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                listener.onItemLongClick(101, v, getAdapterPosition());
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }

    /**
     * Non-static so it can call the adapter's toThemeIndex.
     */
    public class ThemeHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener {

        private final WebBaseActivity activity;

        private final ThemeClickListener listener;

        private final AppCompatImageView wallpaperView;

        private final AppCompatImageView selectedIconView;

        private final TextView titleView;

        private String themeName;

        public ThemeHolder(WebBaseActivity activity, ThemeClickListener listener, View itemView) {
            super(itemView);
            this.activity = activity;
            this.listener = listener;
            wallpaperView = itemView.findViewById(R.id.wallpaper);
            selectedIconView = itemView.findViewById(R.id.select);
            titleView = itemView.findViewById(R.id.text);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public void bindTheme(String name) {
            this.themeName = name;
            int mode = ViewModes.getMode();
            // Only in view modes 1, 3 and 4 does the first theme, index 0, get a visible title
            // from BrowserUtils.getThemeTitle and a framed background; every other case hides the
            // title and clears the background.
            if (mode == 1 || mode == 3 || mode == 4) {
                if (ThemeAdapter.this.toThemeIndex(getAdapterPosition()) == 0) {
                    titleView.setVisibility(View.VISIBLE);
                    titleView.setText(BrowserUtils.getThemeTitle(ThemeAdapter.this.toThemeIndex(getAdapterPosition())));
                    wallpaperView.setBackgroundResource(R.drawable.item_theme_bg);
                } else {
                    titleView.setVisibility(View.GONE);
                    wallpaperView.setBackground(null);
                }
            } else {
                titleView.setVisibility(View.GONE);
                wallpaperView.setBackground(null);
            }

            // Glide.with rejects a destroyed activity, so the load is skipped then; the selection
            // mark is still updated.
            if (!activity.isDestroyed()) {
                // The bundled wallpaper drawable is shown while loading and on failure, and
                // dontAnimate shows the result without a transition.
                Glide.with(activity).load(name).placeholder(R.drawable.prisario_wallpaper).error(R.drawable.prisario_wallpaper).priority(Priority.HIGH).centerCrop().dontAnimate().into(wallpaperView);
            }
            updateSelection();
        }

        /**
         * Needs bindTheme to have set the name first; it can be called again after the wallpaper
         * path changes to refresh only the check mark.
         */
        public void updateSelection() {
            selectedIconView.setVisibility(themeName.equals(ThemeManager.getInstance().getWallpaperPath()) ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(100, v, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                listener.onItemLongClick(100, v, getAdapterPosition());
            }
            // Consumes the long press in the same way as the add tile.
            return true;
        }
    }
}
