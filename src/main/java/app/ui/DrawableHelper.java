/*
 * Builds theme-aware drawables and colors for list icons, checkboxes and switches, and maps MIME
 * types to file icons. Colors are read from ThemeManager when a method runs, so a result reflects
 * the theme at that moment and does not follow later theme changes. Most helpers wrap a drawable
 * with DrawableCompat and attach a ColorStateList keyed on ThemeStates entries.
 */
package app.ui;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.explore.web.browser.R;

import theme.ThemeManager;
import util.ThemeStates;

public class DrawableHelper {

    /**
     * Returns a drawable tinted with color in the SELECTED state and colorActive through the
     * DEFAULT entry; it is put into the DEFAULT state before it is returned.
     */
    public static Drawable createTintedDrawable(Resources resources, int drawableRes, int color, int colorActive) {
        Drawable drawable = resources.getDrawable(drawableRes);
        // ColorStateList uses the first entry whose states match, so the order of these two
        // entries decides which color a state matching both receives.
        ColorStateList colorStateList = new ColorStateList(new int[][]{ThemeStates.SELECTED, ThemeStates.DEFAULT}, new int[]{color, colorActive});
        // Wrapping lets the tint list apply on older API levels as well; the wrapped drawable must
        // be used from here on, not the original.
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(drawable, colorStateList);
        drawable.setState(ThemeStates.DEFAULT);
        return drawable;
    }

    /**
     * Swaps between two images by state and tints whichever is shown: SELECTED shows normalRes
     * tinted colorNormal, the DEFAULT entry shows activeRes tinted colorActive. The tint is set on
     * the wrapper around the StateListDrawable, so one tint list covers both images.
     */
    public static Drawable createCheckableDrawable(Resources resources, int normalRes, int activeRes, int colorNormal, int colorActive) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        Drawable drawable2 = resources.getDrawable(normalRes);
        Drawable drawable3 = resources.getDrawable(activeRes);
        stateListDrawable.addState(ThemeStates.SELECTED, drawable2);
        stateListDrawable.addState(ThemeStates.DEFAULT, drawable3);
        stateListDrawable.setState(ThemeStates.DEFAULT);
        Drawable drawable = DrawableCompat.wrap(stateListDrawable);
        DrawableCompat.setTintList(drawable, new ColorStateList(new int[][]{ThemeStates.SELECTED, ThemeStates.DEFAULT}, new int[]{colorNormal, colorActive}));
        return drawable;
    }

    /**
     * Checks run in order and stop at the first hit: "image/png" gives the image icon,
     * "application/pdf" reaches the contains("pdf") test and gives the PDF icon, and null, empty
     * or unmatched types such as "application/zip" give the generic icon.
     */
    public static int getFileIconRes(String type) {
        if (!TextUtils.isEmpty(type)) {
            if (type.startsWith("audio")) {
                return R.drawable.file_audio_new;
            }
            if (type.startsWith("image")) {
                return R.drawable.file_image_new;
            }
            if (type.startsWith("text")) {
                return R.drawable.file_txt_new;
            }
            if (type.startsWith("video")) {
                return R.drawable.file_video_new;
            }
            if (type.equals("application/vnd.android.package-archive")) {
                return R.drawable.file_apk_new;
            }
            if (type.contains("pdf")) {
                return R.drawable.file_pdf_new;
            }
        }
        return R.drawable.file_other_new;
    }

    public static Drawable createFocusDrawable(final Resources resources) {
        Drawable drawable = resources.getDrawable(R.drawable.shape_home_point);
        // Focused and enabled together pick the theme color; the DEFAULT entry gives a fixed color
        // that differs between dark and light themes.
        int[][] states = {new int[]{android.R.attr.state_focused, android.R.attr.state_enabled}, ThemeStates.DEFAULT};
        ColorStateList colorStateList = new ColorStateList(states, new int[]{
                ThemeManager.getInstance().getThemeColor(), ThemeManager.getInstance().isDarkTheme() ? 452984831 : 687865856});
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(drawable, colorStateList);
        drawable.setState(ThemeStates.DEFAULT);
        return drawable;
    }

    /**
     * isLight gives 0, a fully transparent ARGB color; otherwise a fixed color that differs
     * between dark and light themes.
     */
    public static int getSelectorColor(boolean isLight) {
        if (isLight) return 0;
        return ThemeManager.getInstance().isDarkTheme() ? -15262943 : -921101;
    }

    /**
     * When highlight is true, both the checked and unchecked icons use the highlight color. Otherwise
     * checked uses the theme color and unchecked uses the secondary color. If either vector fails
     * to load, the checkbox is left unchanged.
     */
    public static void setCheckBoxTint(Activity activity, AppCompatCheckBox checkBox, boolean highlight) {
        VectorDrawableCompat drawable = VectorDrawableCompat.create(activity.getResources(), R.drawable.ic_circle_checked_24dp, activity.getTheme());
        VectorDrawableCompat unselectedDrawable = VectorDrawableCompat.create(activity.getResources(), R.drawable.ic_circle_unchecked_24dp, activity.getTheme());
        if (drawable != null && unselectedDrawable != null) {
            ThemeManager themeManager = ThemeManager.getInstance();
            drawable.setTint(highlight ? themeManager.getHighlightColor() : themeManager.getThemeColor());
            unselectedDrawable.setTint(highlight ? ThemeManager.getInstance().getHighlightColor() : ThemeManager.getInstance().getSecondaryColor());
            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{android.R.attr.state_checked}, drawable);
            stateListDrawable.addState(new int[]{0}, unselectedDrawable);
            // The 250 ms fades cross-fade the two icons whenever the checked state changes, in
            // both directions.
            stateListDrawable.setExitFadeDuration(250);
            stateListDrawable.setEnterFadeDuration(250);
            checkBox.setButtonDrawable(stateListDrawable);
        }
    }

    /**
     * Works like setCheckBoxTint, but only the checked icon is tinted; the unchecked icon is a
     * different vector shown in its own colors, and nothing changes if either vector fails to
     * load.
     */
    public static void setCheckBoxTintAlt(Activity activity, AppCompatCheckBox checkBox, boolean highlight) {
        VectorDrawableCompat drawable = VectorDrawableCompat.create(activity.getResources(), R.drawable.ic_circle_checked_24dp, activity.getTheme());
        VectorDrawableCompat unselectedDrawable = VectorDrawableCompat.create(activity.getResources(), R.drawable.ic_circle_unchecked_black, activity.getTheme());
        if (drawable != null && unselectedDrawable != null) {
            drawable.setTint(highlight ? ThemeManager.getInstance().getHighlightColor() : ThemeManager.getInstance().getThemeColor());
            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{android.R.attr.state_checked}, drawable);
            stateListDrawable.addState(new int[]{0}, unselectedDrawable);
            stateListDrawable.setExitFadeDuration(250);
            stateListDrawable.setEnterFadeDuration(250);
            checkBox.setButtonDrawable(stateListDrawable);
        }
    }

    /**
     * Applies one pair of tint lists to every switch passed, and with no arguments tints nothing.
     * The thumb takes the theme color when checked and a fixed color chosen by dark or light theme
     * otherwise.
     */
    public static void tintSwitches(SwitchCompat... switchCompats) {
        int offColor = ThemeManager.getInstance().isDarkTheme() ? -11775396 : -3355444;
        int onColor = ThemeManager.getInstance().getThemeColor();
        ColorStateList thumbTint = new ColorStateList(new int[][]{ThemeStates.CHECKED, ThemeStates.DEFAULT}, new int[]{onColor, offColor});
        // The track uses the thumb colors at partial alpha
        offColor = ColorUtils.setAlphaComponent(offColor, 137);
        // 137 of 255 is about 54 percent opacity; setAlphaComponent replaces whatever alpha the
        // theme color already had.
        onColor = ColorUtils.setAlphaComponent(onColor, 137);
        ColorStateList trackTint = new ColorStateList(new int[][]{ThemeStates.CHECKED, ThemeStates.DEFAULT}, new int[]{onColor, offColor});
        // ColorStateList objects are immutable, so the same two instances can be shared by every
        // switch.
        for (SwitchCompat switchCompat : switchCompats) {
            switchCompat.setThumbTintList(thumbTint);
            switchCompat.setTrackTintList(trackTint);
        }
    }
}
