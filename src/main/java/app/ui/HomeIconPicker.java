/*
 * Runs a two-step flow for a custom home icon: startPicker opens an image picker, the pick result
 * starts HomeIconCropActivity with an output file, and the crop result hands that file's path to
 * the home controller. The static pendingIconPath carries the path between the two results, so a
 * crop result applies the path from the most recent pick, and only a MainActivity host applies it.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.explore.web.browser.R;
import com.prisario.browser.activity.HomeIconCropActivity;
import com.prisario.browser.activity.MainActivity;

import util.FileUtils;
import util.ToastUtils;

import java.io.File;

public class HomeIconPicker {

    public static final int REQUEST_ICON_CROP = 198;
    public static final int REQUEST_ICON_PICK = 199;
    /**
     * Set when a crop is about to start and read when its result arrives; null until the first
     * pick.
     */
    public static String pendingIconPath;

    public static void startPicker(AppCompatActivity activity) {
        BrowserUiUtils.openImagePicker(activity, REQUEST_ICON_PICK);
    }

    public static void onActivityResult(AppCompatActivity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ICON_CROP) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            if (!(activity instanceof MainActivity)) {
                return;
            }
            MainActivity mainActivity = (MainActivity) activity;
            mainActivity.getHomePageHolder().getHomeController().setHomeIcon(pendingIconPath);
            return;
        }

        if (requestCode != REQUEST_ICON_PICK) {
            return;
        }
        if (data == null) {
            return;
        }
        Uri sourceUri = data.getData();
        // An empty result from getRealPathFromUri shows a toast and stops before any crop is
        // started.
        String path = BrowserUiUtils.getRealPathFromUri(activity, sourceUri);
        if (TextUtils.isEmpty(path)) {
            ToastUtils.show(activity, R.string.skin_result_null);
            return;
        }

        Bundle bundle = new Bundle();
        // The current time in milliseconds names the file, so each crop writes a new file rather
        // than replacing the previous icon.
        pendingIconPath = FileUtils.getAppDir() + "HomeIcon/" + System.currentTimeMillis() + ".png";
        File file = new File(FileUtils.getAppDir() + "HomeIcon/");
        // If the folder is missing and cannot be created, the flow stops here, though
        // pendingIconPath already holds the new path.
        if (!file.exists() && !file.mkdirs()) {
            return;
        }
        // The crop screen writes its result to this file
        bundle.putParcelable("output", Uri.fromFile(new File(pendingIconPath)));

        Intent intent = new Intent(activity, HomeIconCropActivity.class);
        intent.putExtras(bundle);
        intent.setData(data.getData());
        activity.startActivityForResult(intent, REQUEST_ICON_CROP);
    }
}
