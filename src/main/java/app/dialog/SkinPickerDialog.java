/*
 * Shows a bottom-anchored dialog with a horizontal strip of wallpaper thumbnails, and lets the
 * user preview, keep or revert a choice. The constructor inflates the layout, fills the adapter's
 * list from the ThemeManager config and styles the window. show() then sizes the window for the
 * current orientation. Tapping a thumbnail writes its path and index into ThemeManager at once, so
 * the choice is live before any confirmation. On dismissal the registered callback runs first;
 * then, unless Done was pressed, the path and index are reset from the config values.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.ijoysoftlib.base.BaseActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.explore.web.browser.R;

import theme.ThemeManager;
import app.ui.BrowserUtils;
import app.ui.ViewModes;
import util.DensityUtils;
import util.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

public class SkinPickerDialog implements View.OnClickListener, DialogInterface.OnDismissListener {
    private final Window window;

    private final Context context;
    private final AlertDialog dialog;
    /**
     * Optional. onDismiss checks it for null and calls it before any revert, so it sees the
     * wallpaper state the user left, not the restored one.
     */
    private DismissCallback dismissCallback;
    private PickImageListener pickImageListener;

    private SkinAdapter adapter;
    private List<String> wallpapers;
    private View dialogView;
    /**
     * Decides whether onDismiss restores the configured wallpaper. It starts true, so closing by
     * any route other than Done reverts the preview; only Done sets it false.
     */
    private boolean revertOnDismiss = true;

    public SkinPickerDialog(Context context) {
        this.context = context;
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTranslucentNavigationTheme);
        builder.setView(createView());
        dialog = builder.create();
        dialog.setOnDismissListener(this);
        window = dialog.getWindow();
        if (window != null) {
            window.setDimAmount(0.56f);
            window.setBackgroundDrawableResource(ThemeManager.getInstance().isNightMode() ? R.drawable.main_menu_dialog_bg_night : R.drawable.main_menu_dialog_bg_day);
            window.setWindowAnimations(R.style.WindowBottomAnimation);
            StatusBarUtils.applyTranslucent(window);
            StatusBarUtils.setBarColor(window, 0x33000000, !ThemeManager.getInstance().isNightMode());
        }
    }

    @SuppressLint("InflateParams")
    private View createView() {
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_skin, null);
        setupViews(dialogView);
        applyTheme();
        return dialogView;
    }

    private void setupViews(View view) {
        RecyclerView skinRecycler = view.findViewById(R.id.skin_recycle_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        skinRecycler.setLayoutManager(layoutManager);
        adapter = new SkinAdapter(context);
        wallpapers = new ArrayList<>();
        // setItems keeps the list reference, so the entries that loadWallpapers adds on the next
        // line reach the adapter without a separate hand-off.
        adapter.setItems(wallpapers);
        loadWallpapers();
        skinRecycler.setAdapter(adapter);
        view.findViewById(R.id.pick_image).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        view.findViewById(R.id.done).setOnClickListener(this);
    }

    /**
     * Builds each path by joining the configured folder and the file name, in leading, middle,
     * trailing order. A file's place in this list is the index that a tapped row stores through
     * setWallpaperIndex. For example, two leading names put the first middle file at index 2.
     */
    private void loadWallpapers() {
        for (String fileName : ThemeManager.getInstance().getConfig().leadingWallpapers) {
            wallpapers.add(ThemeManager.getInstance().getConfig().wallpaperFolder + fileName);
        }
        for (String fileName : ThemeManager.getInstance().getConfig().middleWallpapers) {
            wallpapers.add(ThemeManager.getInstance().getConfig().wallpaperFolder + fileName);
        }
        for (String fileName : ThemeManager.getInstance().getConfig().trailingWallpapers) {
            wallpapers.add(ThemeManager.getInstance().getConfig().wallpaperFolder + fileName);
        }
    }

    public void applyTheme() {
        ThemeManager.getInstance().applyTheme(dialogView);
    }

    /**
     * Landscape pins the dialog to the bottom end corner, 218dp tall, with the dimension-resource
     * width and a vertical margin of 0.035 of the container height. Portrait spans the full width
     * at the bottom with wrapped height. The margin is reset to 0 in portrait, so rotating back
     * from landscape leaves no gap.
     */
    public void updateWindowLayout(Configuration configuration) {
        if (window == null) {
            return;
        }
        float verticalMargin = 0;
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams.gravity = Gravity.END | Gravity.BOTTOM;
            layoutParams.height = DensityUtils.dp2px(context, 218);
            layoutParams.width = context.getResources().getDimensionPixelOffset(R.dimen.dialog_main_menu_land_width);
            verticalMargin = 0.035f;
        } else {
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.height = LayoutParams.WRAP_CONTENT;
            layoutParams.width = LayoutParams.MATCH_PARENT;
        }
        layoutParams.verticalMargin = verticalMargin;
        window.setAttributes(layoutParams);
    }

    public void setDismissCallback(DismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    public void setPickImageListener(PickImageListener pickImageListener) {
        this.pickImageListener = pickImageListener;
    }

    /**
     * Returns early when already showing, so repeated calls neither reshow nor relayout. The
     * layout is applied after dialog.show(), from the configuration current at that moment; a
     * later rotation needs an outside call to updateWindowLayout.
     */
    public void show() {
        if (dialog == null || dialog.isShowing()) {
            return;
        }
        dialog.show();
        updateWindowLayout(context.getResources().getConfiguration());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel) {
            revertOnDismiss = true;
        } else if (id == R.id.pick_image) {
            if (pickImageListener != null) {
                pickImageListener.onPickImage();
            }
        } else if (id == R.id.done) {
            revertOnDismiss = false;
        } else {
            // Clicks from any other view neither dismiss nor touch revertOnDismiss.
            return;
        }
        dialog.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dismissCallback != null) {
            dismissCallback.onDismiss(dialog);
        }
        if (!revertOnDismiss) {
            return;
        }
        // Restores the config's saved path and index, undoing the setWallpaperPath and
        // setWallpaperIndex calls made by row taps.
        ThemeManager.getInstance().setWallpaperPath(ThemeManager.getInstance().getConfig().wallpaperPath);
        ThemeManager.getInstance().setWallpaperIndex(ThemeManager.getInstance().getConfig().wallpaperIndex);
    }

    public interface DismissCallback {
        void onDismiss(DialogInterface dialog);
    }

    public interface PickImageListener {
        void onPickImage();
    }

    /**
     * Holds no copy of the data: items is the dialog's wallpapers list. setItems must run before
     * the RecyclerView asks for getItemCount, which dereferences it.
     */
    private class SkinAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Context context;
        private List<String> items;

        SkinAdapter(Context context) {
            this.context = context;
        }

        public void setItems(List<String> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            SkinViewHolder viewHolder = (SkinViewHolder) holder;
            viewHolder.bind(items.get(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SkinViewHolder(LayoutInflater.from(context).inflate(R.layout.dialog_skin_item, parent, false));
        }
    }

    private class SkinViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final AppCompatImageView wallpaperImage;
        private final View selectedMark;
        private final TextView label;
        private String wallpaperPath = "";

        SkinViewHolder(View itemView) {
            super(itemView);
            wallpaperImage = itemView.findViewById(R.id.wallpaper);
            selectedMark = itemView.findViewById(R.id.select);
            label = itemView.findViewById(R.id.text);
            itemView.setOnClickListener(this);
        }

        void bind(String wallpaperPath) {
            this.wallpaperPath = wallpaperPath;
            int mode = ViewModes.getMode();
            // Position 0 gets a title label and a framed background only when ViewModes reports
            // mode 1, 3 or 4. In every other mode or position the label is hidden and the
            // background cleared, which also resets recycled rows.
            boolean fitsWindow = mode == 1
                    || mode == 3
                    || mode == 4;
            if (fitsWindow && getAdapterPosition() == 0) {
                label.setVisibility(View.VISIBLE);
                label.setText(BrowserUtils.getThemeTitle(getAdapterPosition()));
                wallpaperImage.setBackgroundResource(R.drawable.item_theme_bg);
            } else {
                label.setVisibility(View.GONE);
                wallpaperImage.setBackground(null);
            }
            // Thumbnails load only when the context is a BaseActivity that is not destroyed;
            // otherwise no load starts for this row. The request is scaled to a quarter of the
            // configured wallpaper size, for example 1080 by 1920 becomes 270 by 480. The same
            // drawable serves as placeholder and error image.
            if (context instanceof BaseActivity) {
                BaseActivity baseActivity = (BaseActivity) context;
                if (!baseActivity.isDestroyed()) {
                    Glide.with(baseActivity)
                            .load(wallpaperPath)
                            .override(ThemeManager.getInstance().getConfig().wallpaperWidth / 4, ThemeManager.getInstance().getConfig().wallpaperHeight / 4)
                            .placeholder(R.drawable.prisario_wallpaper)
                            .error(R.drawable.prisario_wallpaper)
                            .priority(Priority.HIGH)
                            .centerCrop()
                            .dontAnimate()
                            .into(wallpaperImage);
                }
            }
            // Compares this row's path with ThemeManager's current path, so the check mark follows
            // the live preview rather than the saved config.
            selectedMark.setVisibility(wallpaperPath.equals(ThemeManager.getInstance().getWallpaperPath()) ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            ThemeManager.getInstance().setWallpaperPath(wallpaperPath);
            ThemeManager.getInstance().setWallpaperIndex(getAdapterPosition());
            adapter.notifyDataSetChanged();
        }
    }
}
