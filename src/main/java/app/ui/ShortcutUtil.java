/*
 * Creates launcher shortcuts for the browser: a home-screen shortcut for the current page, and a
 * fixed set of dynamic app shortcuts. addHomeScreenShortcut is the entry point for a page. It
 * either shows the shortcut permission dialog, or gets an icon bitmap and passes it to
 * showAddShortcutDialog. That dialog asks for a title and, on confirm, calls pinWebShortcut on
 * Android O and later or installLegacyShortcut on earlier versions. Both build a MainActivity
 * intent that carries the page URL in the web_browser_shortcut extra.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.drawable.IconCompat;

import com.android.webviewlib.CustomWebView;
import com.explore.web.browser.R;
import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.WelcomeActivity;

import image.ImageLoader;
import util.CollectionUtils;
import util.LogUtils;
import util.ToastUtils;
import util.ViewUtils;

import shortcut.ShortcutCreator;
import shortcut.ShortcutInfo;

import search.BrowserController;

import theme.ThemeManager;

import app.dialog2.DialogHelper;

import java.util.ArrayList;
import java.util.List;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class ShortcutUtil {
    /**
     * Shows nothing unless the current web view exists and has a non-empty URL. The bitmap is
     * previewed in the dialog and later handed to the pinned-shortcut path.
     */
    @SuppressLint({"InflateParams", "RestrictedApi", "SetTextI18n"})
    public static void showAddShortcutDialog(final MainActivity activity, final Bitmap bitmap) {
        DialogHelper.DialogParams dialogParams = BrowserUtils.createStyledDialog(activity);
        dialogParams.title = activity.getString(R.string.add_to_home_screen);
        dialogParams.negativeText = activity.getString(R.string.cancel);
        dialogParams.positiveText = activity.getString(R.string.confirm);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_add_to_home_screen, null);
        dialogParams.contentView = view;
        final EditText editText = view.findViewById(R.id.home_screen_name);
        AppCompatImageView imageView = view.findViewById(R.id.home_screen_icon);

        ViewUtils.tintEditText(editText, ThemeManager.getInstance().getThemeColor());
        editText.clearFocus();
        final CustomWebView webView = BrowserController.getInstance().getCurrentWebView();
        if (webView != null && !TextUtils.isEmpty(webView.getUrl())) {
            // Prefills the page title; the user may edit it, and the trimmed text becomes the
            // label.
            editText.setText(webView.getTitle());
            imageView.setImageBitmap(bitmap);
            dialogParams.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String title = editText.getText().toString().trim();
                    // A blank or whitespace-only title shows a toast and skips the explicit
                    // dismiss, so no shortcut is made.
                    if (TextUtils.isEmpty(title)) {
                        ToastUtils.showMessage(activity, R.string.title_invalid);
                    } else {
                        dialog.dismiss();
                        // Pinned shortcuts need API 26, older launchers take the install broadcast
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            ShortcutUtil.pinWebShortcut(activity, webView, title, bitmap);
                        } else {
                            // The legacy path does not receive the bitmap and uses the app icon
                            // resource instead.
                            ShortcutUtil.installLegacyShortcut(activity, webView, title);
                        }
                    }
                }
            };
            ThemeManager.getInstance().applyTheme(dialogParams.contentView);
            DialogHelper.showDialog(activity, dialogParams);
        }
    }

    /**
     * The cast to MainActivity sits inside the try, so a context of another type is caught and
     * printed only when LogUtils.debug is set. runOnUiThread runs the body at once when already on
     * the UI thread, as it is from the dialog's click listener, so exceptions thrown there also
     * reach this catch.
     */
    public static void pinWebShortcut(final Context context, final CustomWebView webView, final String title, final Bitmap icon) {
        if (webView != null && webView.getUrl() != null) {
            try {
                ((MainActivity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String shortTitle = title;
                        // Labels are cut to the first 10 characters, so a title of "Example Domain
                        // Page" becomes "Example Do".
                        if (shortTitle.length() > 10) {
                            shortTitle = shortTitle.substring(0, 10);
                        }
                        Intent shortcutIntent = new Intent(context, MainActivity.class);
                        shortcutIntent.setAction(Intent.ACTION_VIEW);
                        // The HideEnterAd extra is set on this intent but not on the legacy
                        // shortcut's intent.
                        shortcutIntent.putExtra("HideEnterAd", true);
                        shortcutIntent.putExtra("web_browser_shortcut", webView.getUrl());
                        IconCompat iconCompat = IconCompat.createWithBitmap(icon);
                        // The page URL doubles as the shortcut ID. It is read from the web view
                        // again here, when the shortcut is built, not when the dialog opened.
                        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(context, webView.getUrl())
                                .setIcon(iconCompat)
                                .setShortLabel(shortTitle)
                                .setLongLabel(shortTitle)
                                .setIntent(shortcutIntent)
                                .build();
                        // requestPinShortcut returns false when the launcher cannot pin shortcuts.
                        // The null callback means no confirmation of success is delivered back.
                        if (!ShortcutManagerCompat.requestPinShortcut(context, info, null)) {
                            ToastUtils.showToast(context, R.string.add_to_home_screen_faild);
                        }
                    }
                });
            } catch (Exception e) {
                if (LogUtils.debug) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends the launcher install broadcast, applying the same 10-character truncation and using
     * the app icon resource. The duplicate extra set to true lets the launcher add another
     * shortcut with the same name. A null web view or title throws inside the try and is printed
     * only when LogUtils.debug is set.
     */
    public static void installLegacyShortcut(Context context, CustomWebView webView, String title) {
        try {
            String shortTitle = title.length() > 10 ? title.substring(0, 10) : title;
            Intent shortcutIntent = new Intent(context, MainActivity.class);
            shortcutIntent.setAction(Intent.ACTION_VIEW);
            shortcutIntent.putExtra("web_browser_shortcut", webView.getUrl());
            Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            install.putExtra("duplicate", true);
            install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            install.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortTitle);
            install.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_shortcut_app));
            context.sendBroadcast(install);
        } catch (Exception e) {
            if (LogUtils.debug) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs only on API 25 and later, where dynamic shortcuts exist. Existing ones are removed
     * first, so a successful call leaves exactly these four: search, new tab, incognito tab and
     * bookmark. Each opens WelcomeActivity with its own action and the HideEnterAd extra. An
     * exception is logged under the ShortcutUtil tag, and one thrown after the removal leaves no
     * dynamic shortcuts.
     */
    public static void addShortcuts(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            try {
                // Replace any existing dynamic shortcuts
                if (CollectionUtils.size(ShortcutManagerCompat.getDynamicShortcuts(context)) > 0) {
                    ShortcutManagerCompat.removeAllDynamicShortcuts(context);
                }
                List<ShortcutInfoCompat> list = new ArrayList<>(4);
                list.add(new ShortcutInfoCompat.Builder(context, "shortcut_search")
                        .setIcon(IconCompat.createWithResource(context, R.drawable.shortcut_search))
                        .setShortLabel(context.getString(R.string.search))
                        .setLongLabel(context.getString(R.string.search))
                        .setIntent(new Intent(context, WelcomeActivity.class)
                                .setAction("com.prisario.music.ACTION_SEARCH")
                                .putExtra("HideEnterAd", true))
                        .build());
                list.add(new ShortcutInfoCompat.Builder(context, "shortcut_new_tab")
                        .setIcon(IconCompat.createWithResource(context, R.drawable.shortcut_tab_add))
                        .setShortLabel(context.getString(R.string.new_tab))
                        .setLongLabel(context.getString(R.string.new_tab))
                        .setIntent(new Intent(context, WelcomeActivity.class)
                                .setAction("com.prisario.music.ACTION_TAB_ADD")
                                .putExtra("HideEnterAd", true))
                        .build());
                list.add(new ShortcutInfoCompat.Builder(context, "shortcut_new_secret_tab")
                        .setIcon(IconCompat.createWithResource(context, R.drawable.shortcut_secret_tab_add))
                        .setShortLabel(context.getString(R.string.new_incognito_tab))
                        .setLongLabel(context.getString(R.string.new_incognito_tab))
                        .setIntent(new Intent(context, WelcomeActivity.class)
                                .setAction("com.prisario.music.ACTION_SECRET_TAB_ADD")
                                .putExtra("HideEnterAd", true))
                        .build());
                list.add(new ShortcutInfoCompat.Builder(context, "shortcut_bookmark")
                        .setIcon(IconCompat.createWithResource(context, R.drawable.shortcut_bookmark))
                        .setShortLabel(context.getString(R.string.bookmark))
                        .setLongLabel(context.getString(R.string.bookmark))
                        .setIntent(new Intent(context, WelcomeActivity.class)
                                .setAction("com.prisario.music.ACTION_BOOKMARK")
                                .putExtra("HideEnterAd", true))
                        .build());
                ShortcutManagerCompat.addDynamicShortcuts(context, list);
            } catch (Exception e) {
                LogUtils.error("ShortcutUtil", e);
            }
        }
    }

    /**
     * A null web view does nothing. The permission state picks the path: state 1, or state 2 while
     * preference_shortcut_permission is still true (its default), opens the permission dialog
     * instead of adding a shortcut. Otherwise, Android O and later load the page icon before
     * showing the title dialog, and older versions show it at once with the app icon.
     */
    public static void addHomeScreenShortcut(final MainActivity activity, CustomWebView webView) {
        if (webView != null) {
            ShortcutCreator instance = ShortcutCreator.getInstance();
            ShortcutInfo permission = instance.checkPermission(activity, 16);
            if (permission.getState() == 1 || (permission.getState() == 2 && AppPreferences
                    .getInstance().getBoolean("preference_shortcut_permission", true))) {
                PermissionHelper.createShortcutPermissionDialog(activity, instance, permission);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Load the page icon, falling back to the default shortcut icon
                CustomTarget<Bitmap> target = new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resultBitmap, Transition<? super Bitmap> transition) {
                        // Runs only after Glide finishes, so the dialog opens once the icon is
                        // ready.
                        showAddShortcutDialog(activity, resultBitmap);
                    }

                    @Override
                    public void onLoadFailed(Drawable drawable) {
                        // The failure path decodes the same drawable that Glide uses as its error
                        // image, so the dialog still opens with an icon.
                        showAddShortcutDialog(activity, BitmapFactory.decodeResource(activity.getResources(),
                                R.drawable.ic_web_default_shotcut));
                    }

                    // Left empty, since the target keeps no reference of its own to release.
                    @Override
                    public void onLoadCleared(Drawable drawable) {
                    }
                };
                // Glide delivers the result to the target asynchronously on the main thread, so
                // the dialog appears only after the load succeeds or fails.
                Glide.with(activity).asBitmap()
                        .load(ImageLoader.createModel("", webView.getUrl()))
                        .placeholder(R.drawable.ic_web_default_shotcut)
                        .error(R.drawable.ic_web_default_shotcut)
                        .into(target);
            } else {
                // Below O the bitmap is only a preview, because the legacy install path sets its
                // own resource icon.
                showAddShortcutDialog(activity, BitmapFactory.decodeResource(activity.getResources(),
                        R.drawable.ic_shortcut_app));
            }
        }
    }
}
