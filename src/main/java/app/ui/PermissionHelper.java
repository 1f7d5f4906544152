/*
 * Builds the explanation dialogs for location and storage or media permissions and issues the
 * matching runtime requests. Each create method decides up front, from
 * shouldShowRequestPermissionRationale, whether the positive button requests the permission again
 * or opens this app's settings page, and returns DialogParams for the caller to show. Request
 * codes are fixed per dialog type and the settings launch uses the request code plus one, so the
 * host's result callbacks must use the same numbers. The shortcut dialog differs by showing itself
 * right away.
 */
package app.ui;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.explore.web.browser.R;

import app.dialog2.BaseDialog;
import app.dialog2.DialogHelper;
import permission.PermissionChecker;
import shortcut.ShortcutCreator;
import shortcut.ShortcutInfo;
import util.AppContext;

public class PermissionHelper {

    public static DialogHelper.DialogParams createLocationDialog(AppCompatActivity activity) {
        // Rationale is offered only when the system reports it for both fine and coarse location;
        // if either returns false, the dialog takes the settings route.
        boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                && ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
        return createLocationDialog(activity, shouldShow);
    }

    public static DialogHelper.DialogParams createLocationDialog(final AppCompatActivity activity,
                                                                 final boolean shouldShow) {
        DialogHelper.DialogParams params = BrowserUtils.createStyledDialog(activity);
        // With cancelable false, back does not close the dialog on its own, which is why the key
        // listener below dismisses it.
        params.cancelable = false;
        params.cancelOnTouchOutside = false;
        params.title = activity.getString(R.string.m_permission_title);
        params.message = activity.getString(shouldShow ? R.string.location_permissions_desc : R.string.location_permissions_desc_2);
        params.negativeText = activity.getString(R.string.cancel);
        params.positiveText = activity.getString(shouldShow ? R.string.confirm : R.string.m_permission_positive);
        params.negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        params.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (shouldShow) {
                    requestLocationPermission(activity);
                } else {
                    // Permission was permanently denied, so send the user to the app settings
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                    intent.setData(uri);
                    activity.startActivityForResult(intent, 3051);
                }
            }
        };
        params.keyListener = new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acting on ACTION_UP only means the down event does not dismiss a second time;
                // returning false leaves the event unconsumed.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    dialog.dismiss();
                }
                return false;
            }
        };
        return params;
    }

    public static DialogHelper.DialogParams createStorageDialog(AppCompatActivity activity, int type) {
        String perm;
        // Both the device and the app's target SDK must be API 33 or later for the granular media
        // permissions to apply; otherwise the rationale is checked for WRITE_EXTERNAL_STORAGE.
        if (AppContext.getInstance().getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            perm = type == 2 ? Manifest.permission.READ_MEDIA_VIDEO : Manifest.permission.READ_MEDIA_IMAGES;
        } else {
            perm = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }
        final boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);

        DialogHelper.DialogParams params = BrowserUtils.createStyledDialog(activity);
        params.cancelable = false;
        params.cancelOnTouchOutside = false;
        params.title = activity.getString(R.string.m_permission_title);
        // Types 0 to 3 pick a message pair; any other type, including 4, leaves params.message as
        // createStyledDialog returned it.
        switch (type) {
            case 0:
                params.message = activity.getString(shouldShow ? R.string.m_permission_message : R.string.m_permission_storage_ask_again);
                break;
            case 1:
                params.message = activity.getString(shouldShow ? R.string.permissions_storage_msg : R.string.permissions_storage_msg_2);
                break;
            case 2:
                params.message = activity.getString(shouldShow ? R.string.permissions_storage_msg_br : R.string.permissions_storage_msg_br_2);
                break;
            case 3:
                params.message = activity.getString(shouldShow ? R.string.permissions_storage_msg_download : R.string.permissions_storage_msg_download_2);
                break;
        }
        params.negativeText = activity.getString(R.string.cancel);
        params.positiveText = activity.getString(shouldShow ? R.string.confirm : R.string.m_permission_positive);
        params.negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        params.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (shouldShow) {
                    requestStoragePermission(activity, type);
                } else {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                    intent.setData(uri);
                    int requestCode;
                    // Each settings request code is one above the permission request code of the
                    // same type in requestStoragePermission, for example type 2 requests with 3004
                    // and opens settings with 3005.
                    switch (type) {
                        case 1:
                            requestCode = 3003;
                            break;
                        case 2:
                            requestCode = 3005;
                            break;
                        case 3:
                            requestCode = 3007;
                            break;
                        case 4:
                            requestCode = 3009;
                            break;
                        default:
                            requestCode = 3001;
                            break;
                    }
                    activity.startActivityForResult(intent, requestCode);
                }
            }
        };
        params.keyListener = new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    dialog.dismiss();
                }
                return false;
            }
        };
        return params;
    }

    public static boolean hasLocationPermission(AppCompatActivity activity) {
        return PermissionChecker.hasPermissions(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                || PermissionChecker.hasPermissions(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * On API 33+ with target 33+, an empty type or one containing "image" returns true without a
     * check, a "video" type checks READ_MEDIA_VIDEO, and any other, such as "audio/mpeg", returns
     * false. Earlier setups need both legacy read and write storage permissions.
     */
    public static boolean hasMediaPermission(Activity activity, String type) {
        if (AppContext.getInstance().getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!TextUtils.isEmpty(type) && !type.toLowerCase().contains("image")) {
                if (type.toLowerCase().contains("video")) {
                    return PermissionChecker.hasPermissions(activity, Manifest.permission.READ_MEDIA_VIDEO);
                }
                return false;
            }
            return true;
        }
        return PermissionChecker.hasPermissions(
                activity,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        );
    }

    public static void requestLocationPermission(AppCompatActivity activity) {
        // Below API 23 permissions are granted at install time, so no request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            }, 3050);
        }
    }

    public static void requestStoragePermission(AppCompatActivity activity, int type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Type 0 and any unlisted type use 3000; types 1 to 4 use 3002, 3004, 3006 and 3008.
            int currRequest = 3000;
            switch (type) {
                case 1:
                    currRequest = 3002;
                    break;
                case 2:
                    currRequest = 3004;
                    break;
                case 3:
                    currRequest = 3006;
                    break;
                case 4:
                    currRequest = 3008;
                    break;
            }
            String[] permissions;
            if (AppContext.getInstance().getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                String perm;
                if (type == 2) {
                    perm = Manifest.permission.READ_MEDIA_VIDEO;
                } else {
                    // On API 33+ types 3 and 4 return without any request, so the host receives no
                    // permission result for them.
                    if (type == 3 || type == 4) {
                        return;
                    }
                    perm = Manifest.permission.READ_MEDIA_IMAGES;
                }
                permissions = new String[]{perm};
            } else {
                // Older setups ask for read and write together in one request.
                permissions = new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
            }
            activity.requestPermissions(permissions, currRequest);
        }
    }

    /**
     * Unlike the other helpers it shows the dialog itself. The positive button creates the
     * shortcut, stores false under "preference_shortcut_permission" and calls
     * BaseDialog.dismissAll(); no cancel listener is set here.
     */
    public static void createShortcutPermissionDialog(final Activity activity, final ShortcutCreator shortcutCreator, final ShortcutInfo shortcutInfo) {
        DialogHelper.DialogParams params = BrowserUtils.createStyledDialog(activity);
        params.title = activity.getString(R.string.permission_title);
        params.message = activity.getString(R.string.short_cut_permission);
        params.positiveText = activity.getString(R.string.permission_open);
        params.negativeText = activity.getString(R.string.cancel);
        params.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                shortcutCreator.createShortcut(activity, shortcutInfo);
                AppPreferences.getInstance().putBoolean("preference_shortcut_permission", false);
                BaseDialog.dismissAll();
            }
        };
        DialogHelper.show(activity, params);
    }
}
