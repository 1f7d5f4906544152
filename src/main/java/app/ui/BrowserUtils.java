/*
 * Static helpers for the browser's screens, reading shared singletons at call time instead of
 * keeping their own state; the only field is the public webFolderPath. Theme helpers choose status
 * bar, dialog and style resources from ThemeManager's night mode and color index. Home page
 * helpers open an add dialog and a long-press menu that write through BookmarkDbManager and then
 * update HomeController. File helpers build share and view intents whose Uri form depends on SDK
 * level and StorageAccess, and save bitmaps either to a plain folder or through MediaStore,
 * optionally listing them as finished downloads in DownloadEngine.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;

import com.android.ijoysoftlib.base.BaseActivity;
import com.explore.web.browser.R;
import com.prisario.browser.activity.HomeItemEditActivity;
import com.prisario.browser.activity.MainActivity;
import download.DownloadExtra;

import app.adapter.HomeAdapter;
import app.dialog.ActionMenu;
import app.dialog2.DialogHelper;
import base.ItemListener;
import browser.migrate.BookmarkDbManager;
import search.BrowserController;
import event.DownloadTaskEvent;
import util.ThreadUtils;
import storage.StorageConfig;
import home.HomeItem;
import download.DownloadItem;
import util.DeviceUtils;
import util.FileUtils;
import util.LogUtils;
import util.StatusBarUtils;
import util.ToastUtils;
import util.ViewUtils;
import media.MediaFile;
import theme.ThemeManager;
import files.FileUriHelper;
import files.StorageAccess;
import data.HistoryManager;
import store.PreferenceStore;
import download.DownloadEngine;
import home.HomeController;
import org.greenrobot.eventbus.EventBus;
import document.FileUriResult;
import settings.StoragePreference;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BrowserUtils {

    /**
     * Dark status bar icons are requested only in day mode on a screen other than home. The bar
     * color is the first constant in night mode and the second otherwise.
     */
    public static void applyStatusBarTheme(MainActivity activity) {
        StatusBarUtils.setLightStatusBar(activity, !ThemeManager.getInstance().isNightMode() && !activity.isHome());
        StatusBarUtils.setStatusBarColor(activity, ThemeManager.getInstance().isNightMode() ? 0xFF171B21 : 0xFFF9F9FA, isLightTheme(activity));
    }

    /**
     * Computed once when the class loads. It ends with a slash, so a file name can be appended
     * directly.
     */
    public static String webFolderPath = Environment.getExternalStorageDirectory() + "/web/";



    public static void shareImage(Context context, String imgPath) {
        File imgFile = new File(imgPath);
        Intent shareMsg = new Intent(Intent.ACTION_SEND);
        shareMsg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Uri imgUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imgUri = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_authorities), imgFile);
            shareMsg.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        if (imgUri == null) {
            imgUri = Uri.fromFile(imgFile);
        }

        shareMsg.putExtra(Intent.EXTRA_STREAM, imgUri);
        shareMsg.setType("image/*");
        try {
            context.startActivity(shareMsg);
        } catch (Exception e) {
        }
    }

    @SuppressLint({"InflateParams", "SetTextI18n"})
    public static void showAddHomeDialog(final Activity activity, final HomeController homeController) {
        DialogHelper.DialogParams params = createStyledDialog(activity);
        params.title = activity.getString(R.string.add);
        params.negativeButtonText = activity.getString(R.string.cancel);
        params.positiveButtonText = activity.getString(R.string.confirm);
        params.contentView = LayoutInflater.from(activity).inflate(R.layout.layout_home_page_add, null);
        final EditText titleEdit = params.contentView.findViewById(R.id.edit_title);
        final EditText addressEdit = params.contentView.findViewById(R.id.edit_address);
        ViewUtils.setBackground(titleEdit, DrawableHelper.createFocusDrawable(activity.getResources()));
        ViewUtils.setBackground(addressEdit, DrawableHelper.createFocusDrawable(activity.getResources()));
        // Prefills the scheme, so an address left untouched fails the bare-scheme check below.
        addressEdit.setText("http://");
        params.positiveButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String title = titleEdit.getText().toString();
                if (!TextUtils.isEmpty(title)) {
                    String address = addressEdit.getText().toString();
                    if (!TextUtils.isEmpty(address) && !"https://".equals(address.toLowerCase())
                            && !"http://".equals(address.toLowerCase())) {

                        HomeItem newItem = new HomeItem();
                        newItem.setTitle(title);
                        newItem.setUrl(address);
                        newItem.setIcon(null);
                        // The insert runs on the calling (UI) thread because its boolean result
                        // picks between dismissing and refreshing, or showing the failure toast.
                        if (BookmarkDbManager.getInstance().addHomeItem(newItem)) {
                            dialog.dismiss();
                            ToastUtils.show(activity, R.string.add_home_success);
                            homeController.refresh();
                        } else {
                            ToastUtils.show(activity, R.string.add_home_failed);
                        }
                        return;
                    }
                    ToastUtils.show(activity, R.string.address_invalid);
                    return;
                }
                ToastUtils.show(activity, R.string.title_invalid);
            }
        };
        // Applies the theme to the inflated view before the dialog is shown.
        ThemeManager.getInstance().applyTheme(params.contentView);
        DialogHelper.show(activity, params);
    }

    /**
     * Menu indexes follow the order of the string array: 0 new tab, 1 incognito tab, 2 remove, 3
     * edit, 4 change icon.
     */
    public static void showHomeItemMenu(final HomeController controller, HomeAdapter.PageHolder holder, final int itemPosition) {
        ActionMenu actionMenu = new ActionMenu(controller.activity, new int[]{R.string.open_in_new_tab, R.string.open_in_incognito_tab, R.string.remove, R.string.edit, R.string.change_icon});
        actionMenu.setOnDismissListener(new ActionMenu.OnMenuDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        actionMenu.setOnItemSelectListener(new ActionMenu.OnMenuItemSelectListener() {
            @Override
            public void onSelect(int menuItemIndex) {
                // Set before the switch so openInNewTab can read it; it is also set for the other
                // three entries.
                controller.selectedUrl = controller.adapter.getItem(itemPosition).getUrl();
                switch (menuItemIndex) {
                    case 0:
                        controller.openInNewTab(false);
                        break;
                    case 1:
                        controller.openInNewTab(true);
                        break;
                    case 2:
                        // The item is read before removeItem, because after removal the same
                        // position can hold a different item. The database delete runs on a worker
                        // thread while the list updates at once.
                        final HomeItem item = controller.adapter.getItem(itemPosition);
                        ThreadUtils.execute(new Runnable() {
                            @Override
                            public void run() {
                                BookmarkDbManager.getInstance().deleteHomeItem(item);
                            }
                        });
                        controller.removeItem(itemPosition, item);
                        break;
                    case 3:
                        Intent intent = new Intent(controller.activity, HomeItemEditActivity.class);
                        // The result comes back to the activity's onActivityResult under request
                        // code 205.
                        controller.activity.startActivityForResult(intent, 205);
                        break;
                    case 4:
                        // Records on the controller which item the icon picker was opened for,
                        // before the picker starts.
                        controller.iconEditItem = controller.adapter.getItem(itemPosition);
                        HomeIconPicker.startPicker(controller.activity);
                        break;
                }
            }
        });
        actionMenu.show(holder.itemView);
    }

    /**
     * Records a file that is already on disk as a finished download: total and downloaded length
     * are both the size, progress is 1 and status is finished. The key is "Screenshot_" plus the
     * current milliseconds, so two calls in the same millisecond give equal keys. The extra
     * carries the folder path and content Uri that buildOpenFileIntent reads later. The event lets
     * subscribers refresh.
     */
    private static void addScreenshotDownload(String fileName, String filePath, long size) {
        DownloadItem item = new DownloadItem();
        item.sourceName = "Screenshot";
        item.taskKey = item.sourceName + "_" + System.currentTimeMillis();
        item.folderPath = StorageConfig.getInstance().getDownloadPath();
        item.fileName = fileName;
        item.filePath = filePath;
        item.totalLength = size;
        item.downloadedLength = size;
        item.progress = 1f;
        item.status = DownloadItem.STATUS_FINISH;
        item.date = System.currentTimeMillis();

        DownloadExtra extra = new DownloadExtra(item.taskKey);
        extra.mMimeType = "image/jpeg";
        extra.mFolderAbsolutePath = StorageConfig.getInstance().getDownloadPath();
        extra.mFolderContentUri = StorageConfig.getInstance().getDownloadUri();
        item.extra = extra;

        DownloadEngine.getInstance().addTask(item);
        EventBus.getDefault().post(new DownloadTaskEvent(item));
    }

    public static int getThemeTitle(int index) {
        return -1;
    }

    /**
     * Adding 0.5 before the int cast rounds positive results to the nearest pixel. For example,
     * density 1.5 and 3dp give 4.5 + 0.5 = 5.0, which becomes 5.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
    }

    /**
     * A null or empty name returns false without a query. Otherwise the method scans every
     * installed package for an exact name match.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        if (packageName == null || packageName.isEmpty()) return false;
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        if (packageInfos != null && !packageInfos.isEmpty()) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String pName = packageInfos.get(i).packageName;
                if (packageName.equals(pName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Type 1000 maps to view type 2, and every other type maps to 3.
     */
    public static int getHomeItemViewType(HomeAdapter adapter, int position, HomeItem item) {
        return item.getType() == 1000 ? 2 : 3;
    }

    /**
     * A single listener handles both normal and long clicks.
     */
    public static void bindItemClick(ItemListener listener, View view) {
        view.setOnClickListener(listener);
        view.setOnLongClickListener(listener);
    }

    /**
     * Negative results are status codes, not sizes: -2 while the media is being checked, -1 when
     * it is not mounted, and -3 when StatFs fails. Otherwise the result is available blocks times
     * block size; for example, 1000 blocks of 4096 bytes give 4,096,000.
     */
    public static long getExternalAvailableBytes() {
        long freeBytes;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_CHECKING.equals(state)) return -2;
        if (!Environment.MEDIA_MOUNTED.equals(state)) return -1;
        try {
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            freeBytes = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
        } catch (Exception e) {
            freeBytes = -3;
        }
        return freeBytes;
    }

    public static boolean isTabletScreen(Context context) {
        // Keeps only the size bits of screenLayout, so only the xlarge bucket counts as a tablet.
        int screenSizeLayout = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenSizeLayout >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Returns true at once if DeviceUtils reports a special ROM. For the first vendor name, the
     * result depends on getEmuiVersion being above 4. Otherwise the upper-cased manufacturer or
     * brand is tested as a substring of the delimited list string, and any other value gives
     * false.
     */
    public static boolean isSpecialRomDevice() {
        if (DeviceUtils.isSpecialRom()) return true;
        String manufacturer = android.os.Build.MANUFACTURER.toUpperCase();
        String brand = android.os.Build.BRAND.toUpperCase();
        if ("HUAWEI".equalsIgnoreCase(manufacturer) || "HUAWEI".equalsIgnoreCase(brand)) {
            return getEmuiVersion() > 4;
        } else if ("***XIAOMI******SAMSUNG******HTC******NOKIA******LGE******LENOVO***".contains(manufacturer)
                || "***XIAOMI******SAMSUNG******HTC******NOKIA******LGE******LENOVO***".contains(brand)) {
            return true;
        } else {
            if (!"OPPO".equalsIgnoreCase(manufacturer)) {
                "OPPO".equalsIgnoreCase(brand);
            }
            return false;
        }
    }

    @SuppressLint("WrongConstant")
    public static String getDefaultBrowserPackage(Context context) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.addCategory(Intent.CATEGORY_DEFAULT);
        browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        browserIntent.setDataAndType(Uri.parse("http://"), null);
        final ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(browserIntent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo.activityInfo.packageName;
    }

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package, and the catch turns that
     * into false.
     */
    public static boolean isPackageAvailable(Context context, String pkgName) {
        try {
            final PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(pkgName, 0);
            return packageInfo != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads a system property through reflection on the hidden SystemProperties.get. The number is
     * the text between the first underscore and the first dot; for example "abc_9.1.0" gives "9",
     * which becomes 9. A missing class or property, an unexpected format or a non-numeric part
     * ends in the catch and returns -1.
     */
    @SuppressLint("PrivateApi")
    public static int getEmuiVersion() {
        try {
            Class<?> proClz = Class.forName("android.os.SystemProperties");
            Method method = proClz.getDeclaredMethod("get", new Class[]{String.class});
            String paramKey = "ro.build.version.emui";
            String version = (String) method.invoke(proClz, new Object[]{paramKey});
            String result = version.substring(version.indexOf("_") + 1, version.indexOf("."));
            return Integer.valueOf(result);
        } catch (Exception e) {
        }
        return -1;
    }

    @SuppressLint("SdCardPath")
    public static boolean hasDatabaseFile(Context context, String databaseName) {
        String path = "/data/data/" + context.getPackageName() + "/databases/" + databaseName;
        return FileUtils.exists(path);
    }

    /**
     * Uses a wildcard MIME type so any viewer can be offered.
     */
    public static Intent openFile(Context context, DownloadItem item) {
        return buildOpenFileIntent(context, item, "*/*");
    }

    public static Intent buildOpenFileIntent(Context context, DownloadItem item, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Uri uri;
        if (StorageAccess.getInstance().isScopedStorage()) {
            uri = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_authorities), new File(item.filePath));
        } else if (StorageAccess.getInstance().canAccessDirectly(item.filePath)) {
            uri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_authorities), new File(item.filePath));
            }
            if (uri == null) {
                uri = Uri.parse("file://" + item.filePath);
            }
        } else {
            FileUriResult uriResult;
            if (item.extra instanceof DownloadExtra) {
                DownloadExtra extra = (DownloadExtra) item.extra;
                uriResult = FileUriHelper.getDocument(new File(item.filePath), extra.mFolderAbsolutePath, extra.mFolderContentUri);
            } else {
                uriResult = FileUriHelper.getDocument(new File(item.filePath), "", "");
            }
            uri = uriResult.getUri();
        }

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(uri, mimeType);
        return intent;
    }

    /**
     * The activity is not consulted; the result is just whether night mode is off.
     */
    public static boolean isLightTheme(BaseActivity activity) {
        return !ThemeManager.getInstance().isNightMode();
    }

    /**
     * MainActivity always gets false. Other activities get true only in day mode.
     */
    public static boolean shouldUseLightStatusBar(BaseActivity activity) {
        if (activity instanceof MainActivity) return false;
        return !ThemeManager.getInstance().isNightMode();
    }

    /**
     * A file Uri gives its path directly. Any other Uri is queried for the MediaStore DATA column
     * of the first row. A missing column, an empty cursor (getString then throws) or any other
     * exception leaves the result null, and the finally block closes the cursor in every case.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        String path = null;
        String[] proj = new String[]{MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                path = uri.getPath();
            } else {
                cursor = context.getContentResolver().query(uri, proj, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(proj[0]);
                    if (columnIndex != -1) path = cursor.getString(columnIndex);
                }
            }
        } catch (Exception e) {
        } finally {
            if (null != cursor) cursor.close();
        }
        return path;
    }

    public static String formatDateTime(long time) {
        // A new formatter is built on each call, so no SimpleDateFormat instance is shared between
        // threads. The output uses the device locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        return format.format(new Date(time));
    }

    /**
     * Takes seconds and pads both parts to two digits. For example, 125 gives "02:05", and 3725
     * gives "62:05", because minutes do not roll over into hours.
     */
    public static String formatDuration(long duration) {
        long min = duration / 60;
        String minStr = String.valueOf(min);
        if (min < 10) minStr = "0" + minStr;
        long sec = duration % 60;
        String secStr = String.valueOf(sec);
        if (sec < 10) secStr = "0" + secStr;
        return minStr + ":" + secStr;
    }

    /**
     * Night mode gets the sun logo, and day mode gets the moon logo.
     */
    public static int getLogoResId() {
        if (ThemeManager.getInstance().isNightMode()) return R.drawable.login_logo_sun;
        return R.drawable.login_logo_moon;
    }

    /**
     * Produces the storage label shown for the download location. Under scoped storage it is the
     * chosen storage label plus the public Downloads directory name. Otherwise the config is
     * reloaded first so the label reflects the current setting, and the stored folder name is
     * URL-decoded; for example "My%20Files" becomes "My Files".
     */
    public static String getDownloadDirectoryName(Context context) {
        if (StorageAccess.getInstance().isScopedStorage()) {
            if (StoragePreference.getInstance().isExternalStorage()) {
                return context.getString(R.string.setting_external_storage) + "/" + Environment.DIRECTORY_DOWNLOADS;
            } else {
                return context.getString(R.string.setting_internal_storage) + "/" + Environment.DIRECTORY_DOWNLOADS;
            }
        }
        StorageConfig.getInstance().reload();
        String downloadSubFolder = URLDecoder.decode(StorageConfig.getInstance().getEncodedFolderName());
        if (StorageConfig.getInstance().internalStorage) return context.getString(R.string.setting_internal_storage) + "/" + downloadSubFolder;
        else return context.getString(R.string.setting_external_storage) + "/" + downloadSubFolder;
    }

    /**
     * Fills the theme's text, dialog background and button colors into fresh params. The shared
     * background shape is wrapped before tinting, so only this copy is tinted. Callers then set
     * the title, buttons and content, as showAddHomeDialog does.
     */
    public static DialogHelper.DialogParams createStyledDialog(Activity activity) {
        DialogHelper.DialogParams params = DialogHelper.DialogParams.create(activity);
        params.messageColor = params.titleColor = ThemeManager.getInstance().getTextColor();
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(activity, R.drawable.shape_rect_bg));
        DrawableCompat.setTint(drawable, ThemeManager.getInstance().getDialogBackgroundColor());
        params.background = drawable;
        int color = ThemeManager.getInstance().getButtonTextColor();
        params.positiveButtonColor = color;
        params.negativeButtonColor = color;
        params.neutralButtonColor = color;
        params.positiveButtonBackground = ContextCompat.getDrawable(activity, R.drawable.btn_selector1);
        params.negativeButtonBackground = ContextCompat.getDrawable(activity, R.drawable.btn_selector1);
        params.negativeButtonBackground = ContextCompat.getDrawable(activity, R.drawable.btn_selector1);
        return params;
    }

    /**
     * Night mode always uses ThemeColor0. In day mode, color index 0 to 8 maps to ThemeColor1 to
     * ThemeColor9, offset by one. Any other index, or an exception from ThemeManager, falls back
     * to ThemeColorDefault.
     */
    public static int getThemeResId() {
        try {
            if (ThemeManager.getInstance().isNightMode()) return R.style.ThemeColor0;
            switch (ThemeManager.getInstance().getColorIndex()) {
                case 0:
                    return R.style.ThemeColor1;
                case 1:
                    return R.style.ThemeColor2;
                case 2:
                    return R.style.ThemeColor3;
                case 3:
                    return R.style.ThemeColor4;
                case 4:
                    return R.style.ThemeColor5;
                case 5:
                    return R.style.ThemeColor6;
                case 6:
                    return R.style.ThemeColor7;
                case 7:
                    return R.style.ThemeColor8;
                case 8:
                    return R.style.ThemeColor9;
            }
        } catch (Exception e) {
        }
        return R.style.ThemeColorDefault;
    }

    /**
     * Each step is controlled by its own preference, and all of them default to off.
     */
    public static void clearDataOnExit(MainActivity activity) {
        // Tabs are closed only when neither restore flag is set.
        if (AppPreferences.getInstance().getBoolean("clear_open_tabs_on_exit", false) && !PreferenceStore.getInstance().getBoolean("prisario_restore_no_trace_web", false) && !PreferenceStore.getInstance().getBoolean("prisario_restore_trace_web", false)) {
            BrowserController.getInstance().closeAllTabs();
        }
        if (AppPreferences.getInstance().getBoolean("clear_user_history_on_exit", false)) {
            HistoryManager.getInstance().clearHistory();
        }
        if (AppPreferences.getInstance().getBoolean("clear_search_history_on_exit", false)) {
            BookmarkDbManager.getInstance().clearSearchHistory();
        }
        // The save-password flag defaults to true, so when it is unset cookies are kept even if
        // clearing them is enabled.
        if (AppPreferences.getInstance().getBoolean("clear_cookies_on_exit", false) && !PreferenceStore.getInstance().getBoolean("prisario_save_password", true)) {
            try {
                CookieManager cookieManager = CookieManager.getInstance();
                // CookieSyncManager must exist before the CookieManager calls on older platforms.
                // Any failure is ignored, so the remaining steps still run.
                CookieSyncManager.createInstance(activity);
                cookieManager.removeAllCookie();
            } catch (Exception e) {
            }
        }
        if (AppPreferences.getInstance().getBoolean("clear_cache_on_exit", false)) {
            BrowserController.getInstance().clearCache();
        }
        if (AppPreferences.getInstance().getBoolean("clear_location_access_on_exit", false)) {
            // Clears both WebView's stored geolocation grants and the app's own record of them.
            GeolocationPermissions.getInstance().clearAll();
            HistoryManager.getInstance().clearLocationAccess();
        }
        if (AppPreferences.getInstance().getBoolean("clear_downloads_on_exit", false)) {
            DownloadEngine.getInstance().clearAll();
        }
    }

    /**
     * The chosen image comes back to the activity's onActivityResult under requestCode. If no app
     * can pick images, the exception is swallowed and nothing happens.
     */
    public static void pickImageFromGallery(Activity activity, int requestCode) {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 80. Every failure returns null instead of throwing.
     */
    public static File saveImage(Bitmap bitmap, String fileName, boolean showInDownloads) {
        // The legacy path runs below R or without scoped storage, and writes directly into a fixed
        // folder under the external storage root.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || !StorageAccess.getInstance().isScopedStorage()) {
            File saveDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/WebBrowser/Image/");
            if (!saveDir.exists() && !saveDir.mkdirs()) {
                return null;
            } else {
                File saveFile = new File(saveDir, fileName);
                try {
                    FileOutputStream out = new FileOutputStream(saveFile);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                        out.flush();
                    } finally {
                        out.close();
                    }
                    // For showInDownloads, a file with the same name in the download folder is
                    // deleted first, either directly or through its document, and a failed delete
                    // returns null. The saved image is then copied there and registered as a
                    // download, the temporary file is deleted, and the copy is returned.
                    if (showInDownloads) {
                        File showFile = new File(StorageConfig.getInstance().getDownloadPath(), fileName);
                        if (StorageConfig.getInstance().internalStorage) {
                            if (showFile.exists() && !showFile.delete()) return null;
                        } else {
                            FileUriResult result = FileUriHelper.findDocument(showFile, false, StorageConfig.getInstance().getDownloadPath(), StorageConfig.getInstance().getDownloadUri(), "*/*");
                            if (result.exists() && !result.delete()) return null;
                        }
                        StorageConfig.getInstance().copyFile(saveFile.getPath(), showFile.getPath(), false);
                        addScreenshotDownload(fileName, showFile.getPath(), showFile.length());
                        boolean delete = saveFile.delete();
                        // A failed delete of the temporary file is only logged, and the copy is
                        // still returned.
                        if (!delete) LogUtils.log("SamLog", "截图临时文件删除失败");
                        return showFile;
                    } else {
                        return saveFile;
                    }
                } catch (Exception e) {
                }
            }
            return null;
        } else {
            // The scoped path goes through MediaStore. A row in the public Downloads directory is
            // inserted only when the file does not exist yet, and an empty insert result returns
            // null.
            String mediaFileUri = StorageConfig.getInstance().getDownloadPath() + "/" + fileName;
            MediaFile mediaFile = new MediaFile(mediaFileUri);
            if (!mediaFile.getFile().exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                if (TextUtils.isEmpty(mediaFile.insert(values))) {
                    return null;
                }
            }
            try {
                OutputStream outputStream = mediaFile.openOutputStream();
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
                    outputStream.flush();
                } finally {
                    outputStream.close();
                }
                // Registers the file as a download only after the stream has been closed, so the
                // recorded length covers the written bytes.
                if (showInDownloads) {
                    addScreenshotDownload(fileName, mediaFile.getFile().getPath(), mediaFile.getFile().length());
                }
            } catch (IOException e) {
                return null;
            }
            return mediaFile.getFile();
        }
    }

    /**
     * A RippleDrawable with null content and a null mask draws an unbounded ripple. setRadius
     * exists only from M (API 23), so older versions keep the default radius.
     */
    public static void setRippleBackground(Context context, View view) {
        int apiVersion = Build.VERSION.SDK_INT;
        ColorStateList rippleColor = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_ripple));
        RippleDrawable rd = new RippleDrawable(rippleColor, null, null);
        if (apiVersion >= Build.VERSION_CODES.M) {
            rd.setRadius(dpToPx(context, 44f));
        }
        ViewUtils.setBackground(view, rd);
    }
}
