/*
 * Runs the browser's settings screen and keeps every row in step with two stores. One is
 * PreferenceStore, whose reads fall back to BrowserSettings defaults; the other is AppPreferences,
 * whose reads use fixed fallbacks. initView binds the views and then calls refreshSettingsViews,
 * which loads each label and switch from storage. Taps reach onClick, which opens dialogs, popups
 * or other activities, and switch changes reach onCheckedChanged, which writes the switch straight
 * to its store. Changes other screens must see are either posted on the EventBus or recorded in
 * preferenceChanged, which finish hands back to the caller as the PreferenceChanged extra.
 */
package com.prisario.browser.activity;

import event.CommandEvent;
import event.SettingChangedEvent;
import event.ShowBrightnessEvent;

import app.update.UpdateDialogController;
import app.update.UpdateResult;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import app.dialog.BackupRestoreDialog;
import app.dialog.ClearDataDialog;
import app.dialog.ItemDialog;
import app.dialog.TextSizeDialog;
import app.dialog.ThemePopup;
import app.dialog.BrightnessDialog;
import app.dialog2.DialogHelper;

import app.ui.AppPreferences;
import app.ui.BrowserUtils;
import app.ui.DrawableHelper;
import app.ui.PermissionHelper;

import com.explore.web.browser.R;
import com.prisario.browser.activity.base.WebBaseActivity;
import com.lb.library.AndroidUtil;

import task.TaskBackground;
import task.TaskProgress;
import task.TaskProgressCallback;
import task.TaskResult;
import task.TaskRunner;

import storage.StorageConfig;

import util.DensityUtils;
import util.ShareUtils;
import util.LogUtils;
import util.ToastUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import theme.ThemeManager;
import files.StorageAccess;
import settings.BrowserSettings;
import store.PreferenceStore;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import locale.LocaleUtils;
import common.AppUtils;
import backup.BackupUtils;
import settings.StoragePreference;
import util.ScreenUtils;

/**
 * One click handler and one checked-change handler serve all rows; each dispatches on the view id
 * it receives.
 */
public class SettingActivity extends WebBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Raised only by the paths that call setPreferenceChanged(true) and returned by finish;
     * nothing in this class sets it back to false once raised.
     */
    private boolean preferenceChanged = false;
    private Toolbar toolbar;
    /**
     * Starts true; onPause clears it and onResume sets it again, so onEvent can skip the
     * brightness dialog while the screen is not in the foreground.
     */
    private boolean resumed = true;
    private SwitchCompat englishSwitch;
    /**
     * Scroll offsets recorded just before the language switch applies a new locale. -1 in either
     * field means nothing was recorded, and initView restores only when both hold a value.
     */
    private float savedScrollX = -1;
    private float savedScrollY = -1;
    private ScrollView parentScrollView;
    /**
     * Dialog fields are created on first use and then reused, so the reset action and
     * onConfigurationChanged can reach them later; each stays null until the user first opens it.
     */
    private TextSizeDialog textSizeDialog;
    /**
     * The reset action calls restoreBrightness on this dialog only if it was created before.
     */
    private BrightnessDialog brightnessDialog;
    private TextView textSizeText, webAgentText, searchEngineText, quickPageFlipText,
            downloadLocationText, hideToolBarModeText, scrollBarText, backupRestoreText;
    private View hideToolBarModeLayout, scrollBarLayout;
    private SwitchCompat enableWindowSwitch, restoreLastSwitch, windowSlideSwitch, lockPortraitSwitch,
            noImageSwitch, reopenPrivateTabsSwitch, zoomSwitch, flipTopSwitch, clearPrivateDataExitSwitch,
            deleteApkSwitch, defaultBrowserSwitch, savePasswordSwitch, enableJsSwitch, enableCookiesSwitch,
            updateRemindSwitch;
    private ImageView hasUpdateImage;
    private ViewGroup defaultBrowserLayout;
    private View defaultBrowserLine;
    /**
     * Built once by showClearDataDialog; its dismiss listener resyncs the clear-on-exit switch
     * with what the dialog saved.
     */
    private ClearDataDialog clearDataDialog;
    private ItemDialog storageLocationDialog;
    /**
     * Holds the inflated search engine content only while that dialog is open. The dismiss
     * listener nulls it, so onConfigurationChanged stops resizing a closed dialog.
     */
    private View searchEngineDialogView;
    private BackupRestoreDialog backupFileDialog;
    private ItemDialog backupActionDialog;
    /**
     * The backup last picked in the file dialog. The action dialog reads this field when an action
     * is clicked, so restore, send and delete always act on the latest pick.
     */
    private File selectedBackupFile;

    /**
     * The position in this array is the stored prisario_web_view_agent value: 0 is mobile, 1 is
     * desktop. It must match the ids order in showWebAgentDialog.
     */
    private static final int[] agentLabelIds = {R.string.mobile_version, R.string.desktop_version};
    /**
     * The position is the stored prisario_search_engine value. The order must match the ids array
     * in showSearchEngineDialog, or the label shown will differ from the engine saved.
     */
    private static final int[] searchEngineLabelIds = {
            R.string.setting_search_google, R.string.setting_search_bing, R.string.setting_search_yahoo,
            R.string.setting_search_startpage, R.string.setting_search_duckduckgo,
            R.string.setting_search_baidu, R.string.setting_search_yandex, R.string.setting_search_duckduckgo_lite
    };
    /**
     * The position is the stored prisario_hide_tool_bar_mode value, which ThemePopup reports as
     * the selected item.
     */
    private static final int[] toolBarModeLabelIds = {R.string.top_toolbar, R.string.all_toolbar, R.string.never};
    /**
     * The position is the stored key_scroll_bar_mode value written by showScrollBarDialog; where a
     * label is shown, an out-of-range value wraps by modulo over this array.
     */
    private static final int[] scrollBarLabelIds = {R.string.right, R.string.left, R.string.hide};

    /**
     * Callback for the update check in refreshSettingsViews: the badge is visible only when the
     * result reports an available update and gone otherwise.
     */
    private void updateHasUpdateIcon(UpdateResult updateResult) {
        hasUpdateImage.setVisibility(updateResult.getAvailable() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        AppUtils.setSettingsOpened(true);
        toolbar = findViewById(R.id.settings_tb);
        // The toolbar's back arrow goes through onBackPressed, the same route as the system back
        // key.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        findViewById(R.id.setting_text_size).setOnClickListener(this);
        findViewById(R.id.setting_web_agent).setOnClickListener(this);
        findViewById(R.id.setting_search_engine).setOnClickListener(this);
        findViewById(R.id.setting_screen_orientation).setOnClickListener(this);
        findViewById(R.id.setting_quick_page_flip).setOnClickListener(this);
        findViewById(R.id.setting_flash).setOnClickListener(this);
        findViewById(R.id.setting_download_location).setOnClickListener(this);
        findViewById(R.id.backup_restore).setOnClickListener(this);
        findViewById(R.id.setting_privacy).setOnClickListener(this);
        findViewById(R.id.setting_clear_data).setOnClickListener(this);
        findViewById(R.id.clear_private_data_exit_layout).setOnClickListener(this);
        findViewById(R.id.setting_reset_default).setOnClickListener(this);
        findViewById(R.id.setting_brightness).setOnClickListener(this);
        findViewById(R.id.setting_default_browser_layout).setOnClickListener(this);
        findViewById(R.id.setting_reopen_prive_tabs).setOnClickListener(this);
        findViewById(R.id.day_night_mode).setOnClickListener(this);
        hideToolBarModeLayout = findViewById(R.id.hide_tool_bar_mode);
        hideToolBarModeLayout.setOnClickListener(this);
        scrollBarLayout = findViewById(R.id.layout_scroll_bar);
        scrollBarLayout.setOnClickListener(this);
        findViewById(R.id.notification_search_bar).setOnClickListener(this);
        findViewById(R.id.rate_for_us).setOnClickListener(this);
        findViewById(R.id.share_app).setOnClickListener(this);
        findViewById(R.id.check_for_update).setOnClickListener(this);

        parentScrollView = rootView.findViewById(R.id.parent_scrollview);
        englishSwitch = findViewById(R.id.setting_switch_english);
        englishSwitch.setOnCheckedChangeListener(this);
        defaultBrowserLayout = findViewById(R.id.setting_default_browser_layout);
        defaultBrowserLine = findViewById(R.id.setting_default_browser_line);
        defaultBrowserSwitch = findViewById(R.id.setting_default_browser);
        textSizeText = findViewById(R.id.setting_text_size_text);
        webAgentText = findViewById(R.id.setting_web_agent_text);
        searchEngineText = findViewById(R.id.setting_search_engine_text);
        quickPageFlipText = findViewById(R.id.setting_quick_page_flip_text);
        downloadLocationText = findViewById(R.id.setting_download_location_text);
        hideToolBarModeText = findViewById(R.id.hide_tool_bar_mode_text);
        scrollBarText = findViewById(R.id.text_scroll_bar);
        backupRestoreText = findViewById(R.id.backup_restore_text);
        enableWindowSwitch = findViewById(R.id.setting_enable_window);
        enableWindowSwitch.setOnCheckedChangeListener(this);
        restoreLastSwitch = findViewById(R.id.setting_restore_last);
        restoreLastSwitch.setOnCheckedChangeListener(this);
        windowSlideSwitch = findViewById(R.id.setting_window_slide);
        windowSlideSwitch.setOnCheckedChangeListener(this);
        lockPortraitSwitch = findViewById(R.id.lock_portrait_screen);
        lockPortraitSwitch.setOnCheckedChangeListener(this);
        noImageSwitch = findViewById(R.id.setting_no_image);
        noImageSwitch.setOnCheckedChangeListener(this);
        reopenPrivateTabsSwitch = findViewById(R.id.setting_reopen_prive_tabs);
        reopenPrivateTabsSwitch.setOnCheckedChangeListener(this);
        zoomSwitch = findViewById(R.id.control_zoom);
        zoomSwitch.setOnCheckedChangeListener(this);
        flipTopSwitch = findViewById(R.id.flip_top_on_off);
        flipTopSwitch.setOnCheckedChangeListener(this);
        clearPrivateDataExitSwitch = findViewById(R.id.clear_private_data_exit_switch);
        deleteApkSwitch = findViewById(R.id.delete_apk_after_installed);
        deleteApkSwitch.setOnCheckedChangeListener(this);
        savePasswordSwitch = findViewById(R.id.setting_save_password);
        savePasswordSwitch.setOnCheckedChangeListener(this);
        enableJsSwitch = findViewById(R.id.setting_enable_js);
        enableJsSwitch.setOnCheckedChangeListener(this);
        enableCookiesSwitch = findViewById(R.id.setting_enable_cookies);
        enableCookiesSwitch.setOnCheckedChangeListener(this);
        updateRemindSwitch = findViewById(R.id.update_remind_switch);
        updateRemindSwitch.setOnCheckedChangeListener(this);
        hasUpdateImage = findViewById(R.id.has_update);
        // Runs only after every view field above is bound, because it writes to all of them;
        // calling it earlier would throw a NullPointerException on an unbound field.
        refreshSettingsViews();
        // The flash row and its divider are hidden on every launch.
        findViewById(R.id.setting_flash_layout).setVisibility(View.GONE);
        findViewById(R.id.flash_line).setVisibility(View.GONE);
        // Brings the list back to the position recorded by the language switch; nothing moves
        // unless both offsets were set.
        if (savedScrollX != -1 && savedScrollY != -1) {
            parentScrollView.scrollTo((int) savedScrollX, (int) savedScrollY);
        }
    }

    /**
     * Loads every row from storage and is called from initView and again after a reset. Stored
     * indexes are wrapped by modulo before indexing a label array, so an out-of-range value never
     * throws.
     */
    public void refreshSettingsViews() {
        textSizeText.setText(String.format(getString(R.string.percent), PreferenceStore.getInstance().getInt("prisario_text_size_change", BrowserSettings.getInstance().getDefaults().textSize)));
        int agent = PreferenceStore.getInstance().getInt("prisario_web_view_agent", BrowserSettings.getInstance().getDefaults().webViewAgent);
        // Any stored agent other than 0 shows the desktop label.
        webAgentText.setText(agent == 0 ? R.string.mobile_version : R.string.desktop_version);
        lockPortraitSwitch.setChecked(AppPreferences.getInstance().getInt("LockWindowStyle", 0) == 1);
        // Example: a stored engine of 9 with 8 labels gives 9 % 8 = 1, the second label.
        searchEngineText.setText(searchEngineLabelIds[PreferenceStore.getInstance().getInt("prisario_search_engine", BrowserSettings.getInstance().getDefaults().searchEngine) % searchEngineLabelIds.length]);
        updateQuickFlipText();
        downloadLocationText.setText(BrowserUtils.getDownloadDirectoryName(this));
        enableWindowSwitch.setChecked(PreferenceStore.getInstance().getBoolean("prisario_window_enable", BrowserSettings.getInstance().getDefaults().windowEnable));
        restoreLastSwitch.setChecked(PreferenceStore.getInstance().getBoolean("prisario_restore_trace_web", BrowserSettings.getInstance().getDefaults().restoreTraceWeb));
        windowSlideSwitch.setChecked(PreferenceStore.getInstance().getBoolean("prisario_side_slip_back_forward", BrowserSettings.getInstance().getDefaults().sideSlipBackForward));
        // The image mode is an int; the switch shows on for any non-zero value, which covers the 2
        // that onCheckedChanged writes.
        noImageSwitch.setChecked(PreferenceStore.getInstance().getInt("prisario_load_image_mode", BrowserSettings.getInstance().getDefaults().loadImageMode) != 0);
        reopenPrivateTabsSwitch.setChecked(PreferenceStore.getInstance().getBoolean("prisario_restore_no_trace_web", BrowserSettings.getInstance().getDefaults().restoreNoTraceWeb));
        zoomSwitch.setChecked(PreferenceStore.getInstance().getBoolean("prisario_web_support_zoom", BrowserSettings.getInstance().getDefaults().webSupportZoom));
        flipTopSwitch.setChecked(PreferenceStore.getInstance().getBoolean("prisario_flip_top_on_off", BrowserSettings.getInstance().getDefaults().flipTopOnOff));
        hideToolBarModeText.setText(toolBarModeLabelIds[AppPreferences.getInstance().getInt("prisario_hide_tool_bar_mode", 0) % toolBarModeLabelIds.length]);
        scrollBarText.setText(scrollBarLabelIds[PreferenceStore.getInstance().getInt("key_scroll_bar_mode", 0) % scrollBarLabelIds.length]);
        // This switch reflects the option as ClearDataDialog reports it, not a key read in this
        // class.
        clearPrivateDataExitSwitch.setChecked(ClearDataDialog.hasClearOnExitOption());
        deleteApkSwitch.setChecked(AppPreferences.getInstance().getBoolean("prisario_auto_delete_apk_after_installed", false));
        backupRestoreText.setText(getResources().getString(R.string.setting_internal_storage) + "/" + BackupUtils.backupDirName);
        savePasswordSwitch.setChecked(PreferenceStore.getInstance().getBoolean("prisario_save_password", BrowserSettings.getInstance().getDefaults().savePassword));
        enableJsSwitch.setChecked(PreferenceStore.getInstance().getBoolean("prisario_js_enable", BrowserSettings.getInstance().getDefaults().jsEnabled));
        enableCookiesSwitch.setChecked(PreferenceStore.getInstance().getBoolean("prisario_cookies_enable", BrowserSettings.getInstance().getDefaults().cookiesEnabled));
        englishSwitch.setChecked(AppPreferences.getInstance().getSwitchEnglish());
        // A checked switch means the update reminder is hidden; onCheckedChanged writes it back
        // with the same meaning.
        updateRemindSwitch.setChecked(UpdateDialogController.getInstance().isUpdateReminderHidden());
        // The update check runs on every refresh, and its result arrives through
        // updateHasUpdateIcon.
        UpdateDialogController.getInstance().checkUpdateForSettings(this, this::updateHasUpdateIcon);
    }

    @Override
    public boolean interceptLaunch() {
        // Registers this activity for the ShowBrightnessEvent subscriber; onDestroy undoes it.
        EventBus.getDefault().register(this);
        return super.interceptLaunch();
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        // In night mode the theme's background color is used; otherwise the background is a fixed
        // color.
        rootView.setBackgroundColor(ThemeManager.getInstance().isNightMode() ? ThemeManager.getInstance().getBackgroundColor() : 0xffeeeeee);
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
        // Every switch field is tinted here, so a new switch must be added to this call to follow
        // the theme.
        DrawableHelper.tintSwitches(windowSlideSwitch, enableWindowSwitch, restoreLastSwitch,
                noImageSwitch, defaultBrowserSwitch, lockPortraitSwitch, reopenPrivateTabsSwitch, zoomSwitch, flipTopSwitch,
                clearPrivateDataExitSwitch, deleteApkSwitch, savePasswordSwitch, enableJsSwitch, enableCookiesSwitch, englishSwitch, updateRemindSwitch);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only request code 3004 is handled; a denial shows PermissionHelper's storage dialog.
        if (requestCode == 3004) {
            DialogHelper.show(this, PermissionHelper.createStorageDialog(this, 2));
        }
    }

    @Override
    public void finish() {
        // Any call to finish attaches the flag, so the caller learns whether a marked setting
        // changed; the result code is always RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra("PreferenceChanged", preferenceChanged);
        setResult(Activity.RESULT_OK, intent);
        super.finish();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // A grant under the same code opens the backup list the click was waiting for.
        if (requestCode == 3004) {
            showBackupFileDialog();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 400 is the code used to launch QuickFlipSettingActivity from onClick; the label is
            // re-read whatever the result code is.
            case 400:
                updateQuickFlipText();
                break;
            // Only an OK result under 2000 marks the preferences changed.
            case 2000:
                if (resultCode == Activity.RESULT_OK) {
                    setPreferenceChanged(true);
                }
                break;
            // Permission is checked again on return under 3005, and the backup list opens only if
            // media permission is now held.
            case 3005:
                if (PermissionHelper.hasMediaPermission(this, "video")) {
                    showBackupFileDialog();
                }
                break;
            // 401 is the document-tree picker started by chooseDownloadLocation. A cancelled
            // picker gives null data or a null uri and changes nothing.
            case 401:
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        try {
                            LogUtils.log("SettingLog", "Select Storage Uri = : " + uri.toString());
                            // The persistable grant is taken only when StorageConfig accepts the
                            // uri, so access to the tree lasts past this session; the label is
                            // refreshed either way.
                            if (StorageConfig.getInstance().setCustomUri(uri)) {
                                getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            }
                            downloadLocationText.setText(BrowserUtils.getDownloadDirectoryName(this));
                        } catch (Exception e) {
                            ToastUtils.showError(this, R.string.sdcard_path_tip_failed);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * With quick flip off the label is always the first entry. With it on, the stored index wraps
     * by modulo over QuickFlipSettingActivity.LABEL_IDS.
     */
    private void updateQuickFlipText() {
        boolean quickFlipEnable = PreferenceStore.getInstance().getBoolean("prisario_quick_page_flip_enable", BrowserSettings.getInstance().getDefaults().quickFlipEnabled);
        int flipIndex = PreferenceStore.getInstance().getInt("prisario_quick_page_flip_index", BrowserSettings.getInstance().getDefaults().quickFlipIndex);
        quickPageFlipText.setText(quickFlipEnable ? QuickFlipSettingActivity.LABEL_IDS[flipIndex % QuickFlipSettingActivity.LABEL_IDS.length] : QuickFlipSettingActivity.LABEL_IDS[0]);
    }

    private void chooseDownloadLocation() {
        // Where StorageAccess supports a storage choice, the user picks internal or external
        // storage; otherwise the system document-tree picker is used.
        if (StorageAccess.getInstance().supportsStorageChoice()) {
            // With no storage path known, the tap does nothing.
            if (TextUtils.isEmpty(StorageConfig.getInstance().getStoragePath())) {
                return;
            }
            // Built once; index 0 selects internal and index 1 external. Any other index changes
            // no preference but still refreshes the config and the label.
            if (storageLocationDialog == null) {
                storageLocationDialog = new ItemDialog(this, new int[]{R.string.setting_internal_storage, R.string.setting_external_storage});
                storageLocationDialog.setOnItemClickListener(index -> {
                    if (index == 0) {
                        StoragePreference.getInstance().setExternal(false);
                    } else if (index == 1) {
                        StoragePreference.getInstance().setExternal(true);
                    }
                    // The config is refreshed after the preference is written so the new choice is
                    // in place before the label is recomputed.
                    StorageConfig.getInstance().refresh();
                    downloadLocationText.setText(BrowserUtils.getDownloadDirectoryName(this));
                });
            }
            storageLocationDialog.show();
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                // The picker opens at the stored storage URI and shows advanced locations; its
                // result comes back under request code 401.
                intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse(StoragePreference.getInstance().getStorageUri()));
                intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
                startActivityForResult(intent, 401);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The isPressed guard lets only a user's touch persist a value. setChecked calls from
        // refreshSettingsViews, the orientation popup or a dialog listener do not write back here.
        if (buttonView.isPressed()) {
            int id = buttonView.getId();
            // Branches that return early do not mark the preferences as changed
            if (id == R.id.setting_window_slide) {
                PreferenceStore.getInstance().putBoolean("prisario_side_slip_back_forward", isChecked);
            } else if (id == R.id.setting_enable_window) {
                PreferenceStore.getInstance().putBoolean("prisario_window_enable", isChecked);
            } else if (id == R.id.setting_restore_last) {
                PreferenceStore.getInstance().putBoolean("prisario_restore_trace_web", isChecked);
                return;
            } else if (id == R.id.lock_portrait_screen) {
                // The switch maps to 1 when on and 0 when off, the same values as the orientation
                // popup's portrait and auto entries; the orientation is applied at once.
                AppPreferences.getInstance().putInt("LockWindowStyle", isChecked ? 1 : 0);
                ScreenUtils.setOrientation(this, isChecked ? 1 : 0);
                return;
            } else if (id == R.id.setting_no_image) {
                // Stored as 2 when on and 0 when off; refreshSettingsViews reads any non-zero
                // value as on.
                PreferenceStore.getInstance().putInt("prisario_load_image_mode", isChecked ? 2 : 0);
            } else if (id == R.id.setting_reopen_prive_tabs) {
                PreferenceStore.getInstance().putBoolean("prisario_restore_no_trace_web", isChecked);
                return;
            } else if (id == R.id.control_zoom) {
                PreferenceStore.getInstance().putBoolean("prisario_web_support_zoom", isChecked);
            } else if (id == R.id.flip_top_on_off) {
                PreferenceStore.getInstance().putBoolean("prisario_flip_top_on_off", isChecked);
                // Only turning the option off posts a CommandEvent initialized with 8 and 1202;
                // turning it on only stores the flag.
                if (!isChecked) {
                    CommandEvent event = new CommandEvent();
                    event.init(8, 1202);
                    EventBus.getDefault().post(event);
                }
                return;
            } else if (id == R.id.delete_apk_after_installed) {
                AppPreferences.getInstance().putBoolean("prisario_auto_delete_apk_after_installed", isChecked);
                return;
            } else if (id == R.id.setting_save_password) {
                PreferenceStore.getInstance().putBoolean("prisario_save_password", isChecked);
                return;
            } else if (id == R.id.setting_enable_js) {
                PreferenceStore.getInstance().putBoolean("prisario_js_enable", isChecked);
                return;
            } else if (id == R.id.setting_enable_cookies) {
                PreferenceStore.getInstance().putBoolean("prisario_cookies_enable", isChecked);
                return;
            } else if (id == R.id.setting_switch_english) {
                // Offsets are captured before applyLocale so initView can restore the same scroll
                // position.
                savedScrollX = parentScrollView.getScrollX();
                savedScrollY = parentScrollView.getScrollY();
                AppPreferences.getInstance().setSwitchEnglish(englishSwitch.isChecked());
                LocaleUtils.applyLocale(this);
                return;
            } else if (id == R.id.update_remind_switch) {
                // Checked means hidden, which matches how refreshSettingsViews shows the switch.
                UpdateDialogController.getInstance().setUpdateReminderHidden(isChecked);
                return;
            } else {
                // An id not listed above changes nothing and does not mark the preferences
                // changed.
                return;
            }
            // Reached only from the window slide, enable window, no image and zoom branches.
            setPreferenceChanged(true);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.setting_text_size) {
            showTextSizeDialog();
        } else if (id == R.id.setting_web_agent) {
            showWebAgentDialog();
        } else if (id == R.id.setting_search_engine) {
            showSearchEngineDialog();
        } else if (id == R.id.setting_quick_page_flip) {
            // Result handled under 400 in onActivityResult, which refreshes the quick flip label.
            startActivityForResult(new Intent(this, QuickFlipSettingActivity.class), 400);
        } else if (id == R.id.setting_brightness) {
            showBrightnessDialog();
        } else if (id == R.id.setting_download_location) {
            chooseDownloadLocation();
        } else if (id == R.id.backup_restore) {
            // With media permission the backup list opens at once; otherwise permission is
            // requested, and onPermissionsGranted or the 3005 result opens the list later.
            if (PermissionHelper.hasMediaPermission(this, "video")) {
                showBackupFileDialog();
            } else {
                PermissionHelper.requestStoragePermission(this, 2);
            }
        } else if (id == R.id.setting_privacy) {
            AndroidUtil.start(this, PrivacyActivity.class);
        } else if (id == R.id.setting_flash) {
            // The new state is the opposite of the row's selection. Turning it on while the named
            // Flash package is installed only shows a warning and leaves the row and the stored
            // value as they were.
            boolean selected = !v.isSelected();
            if (selected && BrowserUtils.isPackageAvailable(this, "com.adobe.flashplayer")) {
                showFlashWarningDialog();
            } else {
                v.setSelected(selected);
                PreferenceStore.getInstance().putBoolean("prisario_web_flash", v.isSelected());
                setPreferenceChanged(true);
            }
        } else if (id == R.id.setting_reset_default) {
            DialogHelper.DialogParams dialogParams = BrowserUtils.createStyledDialog(this);
            dialogParams.title = getString(R.string.setting);
            dialogParams.message = getString(R.string.setting_reset_default_tip);
            dialogParams.negativeText = getString(R.string.cancel);
            dialogParams.positiveText = getString(R.string.confirm);
            dialogParams.positiveListener = (dialog, which) -> {
                dialog.dismiss();
                // AppPreferences is cleared first, then the listed PreferenceStore keys are
                // removed so later reads fall back to BrowserSettings defaults. A PreferenceStore
                // key missing from this list keeps its value after a reset.
                AppPreferences.getInstance().resetAll();
                String[] keys = {"prisario_text_size_change", "prisario_web_view_agent", "prisario_search_engine",
                        "prisario_quick_page_flip_enable", "prisario_quick_page_flip_index",
                        "prisario_load_image_mode", "prisario_web_support_zoom", "prisario_flip_top_on_off",
                        "prisario_save_password", "prisario_js_enable", "prisario_cookies_enable",
                        "prisario_window_enable", "prisario_restore_trace_web",
                        "prisario_restore_no_trace_web", "prisario_side_slip_back_forward", "key_scroll_bar_mode"};
                PreferenceStore.getInstance().removeKeys(keys);
                // StorageConfig is refreshed before refreshSettingsViews, so the download location
                // label is computed from refreshed state.
                StorageConfig.getInstance().refresh();
                refreshSettingsViews();
                // Written after resetAll, so the system-brightness flag ends up true whatever
                // resetAll leaves behind.
                AppPreferences.getInstance().putBoolean("prisario_mBrightnessBySys", true);
                // Only dialogs already built are told to reload; a null field means that dialog
                // was never opened in this activity.
                if (textSizeDialog != null) {
                    textSizeDialog.refreshViews();
                }
                if (brightnessDialog != null) {
                    brightnessDialog.restoreBrightness();
                }
                if (clearDataDialog != null) {
                    clearDataDialog.loadSettings();
                }
                // Two CommandEvents are posted, with 103 and then 101, and the orientation is
                // reapplied from LockWindowStyle, which reads as 0 when resetAll removed it.
                postReloadEvent();
                postRestartEvent();
                ScreenUtils.setOrientation(this, AppPreferences.getInstance().getInt("LockWindowStyle", 0));
                setPreferenceChanged(true);
                ToastUtils.show(this, R.string.succeed);
            };
            DialogHelper.show(this, dialogParams);
        } else if (id == R.id.setting_clear_data) {
            AndroidUtil.start(this, ClearDataActivity.class);
        } else if (id == R.id.clear_private_data_exit_layout) {
            showClearDataDialog();
        } else if (id == R.id.setting_default_browser_layout) {
            startActivity(new Intent(this, DefaultBrowserActivity.class));
        } else if (id == R.id.hide_tool_bar_mode) {
            showHideToolBarModeDialog();
        } else if (id == R.id.layout_scroll_bar) {
            showScrollBarDialog();
        } else if (id == R.id.notification_search_bar) {
            startActivity(new Intent(this, NotificationActivity.class));
        } else if (id == R.id.rate_for_us) {
            AppUtils.rateApp(getApplicationContext());
        } else if (id == R.id.share_app) {
            ShareUtils.share(this);
        } else if (id == R.id.check_for_update) {
            UpdateDialogController.getInstance().checkUpdateWithProgress(this);
        } else if (id == R.id.day_night_mode) {
            NightModeActivity.start(this);
        } else if (id == R.id.setting_screen_orientation) {
            showScreenOrientationDialog();
        }
    }

    /**
     * In landscape the dialog's content_view gets a fixed 140dp height; in any other orientation
     * it wraps its content. The dialog view must contain a child with that id.
     */
    public void adjustDialogHeight(View dialogView, Configuration newConfig) {
        View contentView = dialogView.findViewById(R.id.content_view);
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        params.height = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ?
                DensityUtils.dpToPx(this, 140) : ViewGroup.LayoutParams.WRAP_CONTENT;
        contentView.setLayoutParams(params);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (searchEngineDialogView != null) {
            adjustDialogHeight(searchEngineDialogView, newConfig);
        }
        if (backupFileDialog != null) {
            backupFileDialog.setDialogWidth();
        }
        if (backupActionDialog != null) {
            backupActionDialog.refreshLayout();
        }
        if (clearDataDialog != null) {
            clearDataDialog.setDialogWidth();
        }
        if (textSizeDialog != null && textSizeDialog.isShowing()) {
            textSizeDialog.updateLayout(newConfig);
        }
    }

    @SuppressLint("ResourceAsColor")
    private void showTextSizeDialog() {
        // Built once; its listener receives the new percent, shows it in the row label and marks
        // the preferences changed.
        if (textSizeDialog == null) {
            textSizeDialog = new TextSizeDialog(this);
            textSizeDialog.setSizeListener(percent -> {
                textSizeText.setText(String.format(getString(R.string.percent), percent));
                setPreferenceChanged(true);
            });
        }
        textSizeDialog.show();
    }

    @SuppressLint("InflateParams")
    private void showWebAgentDialog() {
        DialogHelper.DialogParams dialogParams = BrowserUtils.createStyledDialog(this);
        dialogParams.title = getString(R.string.setting_web_agent);
        dialogParams.contentView = getLayoutInflater().inflate(R.layout.dialog_setting_agent_version, null);
        dialogParams.negativeText = getString(R.string.cancel);
        dialogParams.positiveText = getString(R.string.confirm);
        ViewGroup parent = (ViewGroup) dialogParams.contentView;
        int[] ids = new int[]{R.id.mobile_version, R.id.desktop_version};
        AppCompatCheckBox[] checkBoxes = new AppCompatCheckBox[2];
        int preAgent = PreferenceStore.getInstance().getInt("prisario_web_view_agent", BrowserSettings.getInstance().getDefaults().webViewAgent);
        // The AtomicInteger is a mutable holder the lambdas can update, since captured locals must
        // be effectively final.
        final AtomicInteger agent = new AtomicInteger(preAgent);
        // Makes the two check boxes act as a radio group: a tapped box stays checked even when
        // tapped again, and the other box is unchecked. The unchecks are not pressed, so the guard
        // keeps them from re-entering the loop.
        CompoundButton.OnCheckedChangeListener listener = (buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                for (int i = 0; i < ids.length; i++) {
                    if (buttonView.getId() == ids[i]) {
                        agent.set(i);
                        buttonView.setChecked(true);
                    } else if (checkBoxes[i].isChecked()) {
                        checkBoxes[i].setChecked(false);
                    }
                }
            }
        };
        for (int i = 0; i < ids.length; i++) {
            AppCompatCheckBox checkBox = dialogParams.contentView.findViewById(ids[i]);
            // The stored value picks the initially checked box; a value outside 0 and 1 leaves
            // both unchecked.
            checkBox.setChecked(i == agent.get());
            checkBox.setOnCheckedChangeListener(listener);
            checkBoxes[i] = checkBox;
        }
        // Confirm saves and posts the CommandEvent with 101 only when the choice differs from the
        // stored value; cancel drops the local choice.
        dialogParams.positiveListener = (dialog, which) -> {
            dialog.dismiss();
            if (agent.get() != preAgent) {
                webAgentText.setText(agentLabelIds[agent.get() % agentLabelIds.length]);
                PreferenceStore.getInstance().putInt("prisario_web_view_agent", agent.get());
                postRestartEvent();
            }
        };
        ThemeManager.getInstance().applyViewTheme(parent);
        DialogHelper.show(this, dialogParams);
    }

    @SuppressLint("InflateParams")
    private void showSearchEngineDialog() {
        DialogHelper.DialogParams dialogParams = BrowserUtils.createStyledDialog(this);
        dialogParams.title = getString(R.string.setting_search_engine);
        searchEngineDialogView = getLayoutInflater().inflate(R.layout.dialog_setting_search_engine, null);
        // Sized for the current orientation before showing; later rotations are handled by
        // onConfigurationChanged.
        adjustDialogHeight(searchEngineDialogView, getResources().getConfiguration());
        dialogParams.contentView = searchEngineDialogView;
        dialogParams.negativeText = getString(R.string.cancel);
        dialogParams.positiveText = getString(R.string.confirm);
        ViewGroup parent = (ViewGroup) dialogParams.contentView;
        // Position i here is stored as the engine value, so this order must match
        // searchEngineLabelIds.
        int[] ids = new int[]{R.id.setting_search_google, R.id.setting_search_bing,
                R.id.setting_search_yahoo, R.id.setting_search_startpage,
                R.id.setting_search_duckduckgo, R.id.setting_search_baidu,
                R.id.setting_search_yandex, R.id.setting_search_duckduckgo_lite
        };
        AppCompatCheckBox[] checkBoxes = new AppCompatCheckBox[ids.length];
        int preSearchEngine = PreferenceStore.getInstance().getInt("prisario_search_engine", BrowserSettings.getInstance().getDefaults().searchEngine);
        final AtomicInteger searchEngine = new AtomicInteger(preSearchEngine);
        // Same radio-group behaviour as the web agent dialog, over all eight boxes.
        CompoundButton.OnCheckedChangeListener listener = (buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                for (int i = 0; i < ids.length; i++) {
                    if (buttonView.getId() == ids[i]) {
                        searchEngine.set(i);
                        buttonView.setChecked(true);
                    } else if (checkBoxes[i].isChecked()) {
                        checkBoxes[i].setChecked(false);
                    }
                }
            }
        };
        for (int i = 0; i < ids.length; i++) {
            AppCompatCheckBox checkBox = dialogParams.contentView.findViewById(ids[i]);
            checkBox.setChecked(i == searchEngine.get());
            checkBox.setOnCheckedChangeListener(listener);
            checkBoxes[i] = checkBox;
        }
        // Unlike the web agent dialog, a change here marks the preferences changed instead of
        // posting an event.
        dialogParams.positiveListener = (dialog, which) -> {
            dialog.dismiss();
            if (searchEngine.get() != preSearchEngine) {
                searchEngineText.setText(searchEngineLabelIds[searchEngine.get() % searchEngineLabelIds.length]);
                PreferenceStore.getInstance().putInt("prisario_search_engine", searchEngine.get());
                setPreferenceChanged(true);
            }
        };
        dialogParams.dismissListener = dialog -> searchEngineDialogView = null;
        ThemeManager.getInstance().applyViewTheme(parent);
        DialogHelper.show(this, dialogParams);
    }

    /**
     * A message with one confirm button; it stores nothing.
     */
    private void showFlashWarningDialog() {
        DialogHelper.DialogParams dialogParams = BrowserUtils.createStyledDialog(this);
        dialogParams.title = getString(R.string.setting_flash);
        dialogParams.message = getString(R.string.setting_flash_warning);
        dialogParams.positiveText = getString(R.string.confirm);
        DialogHelper.show(this, dialogParams);
    }

    private void showClearDataDialog() {
        if (clearDataDialog == null) {
            clearDataDialog = new ClearDataDialog(this);
            // The clear-on-exit switch has no change listener, so this dismiss listener is what
            // brings it in line with the option the dialog saved.
            clearDataDialog.setOnDismissListener(dialog -> clearPrivateDataExitSwitch.setChecked(ClearDataDialog.hasClearOnExitOption()));
        }
        clearDataDialog.show();
    }

    private void showHideToolBarModeDialog() {
        // A new popup is built on every tap. A selection is stored in AppPreferences and announced
        // with SettingChangedEvent, and it does not mark the preferences changed.
        ThemePopup themePopup = new ThemePopup(this, toolBarModeLabelIds, true);
        themePopup.setSelection(AppPreferences.getInstance().getInt("prisario_hide_tool_bar_mode", 0));
        themePopup.setOnItemSelectedListener(item -> {
            hideToolBarModeText.setText(toolBarModeLabelIds[item % toolBarModeLabelIds.length]);
            AppPreferences.getInstance().putInt("prisario_hide_tool_bar_mode", item);
            EventBus.getDefault().post(new SettingChangedEvent());
        });
        themePopup.show(hideToolBarModeLayout);
    }

    /**
     * The position is the stored LockWindowStyle: 0 follows the sensor, 1 portrait, 2 landscape.
     * The lock portrait switch shows the same value.
     */
    private void showScreenOrientationDialog() {
        // Choosing an entry stores it, applies it at once and syncs the lock portrait switch.
        // Example: choosing landscape stores 2 and unchecks the switch; that setChecked is not a
        // press, so onCheckedChanged ignores it.
        ThemePopup themePopup = new ThemePopup(this, new int[]{R.string.orientation_auto, R.string.orientation_portrait, R.string.orientation_landscape}, true);
        themePopup.setSelection(AppPreferences.getInstance().getInt("LockWindowStyle", 0));
        themePopup.setOnItemSelectedListener(item -> {
            AppPreferences.getInstance().putInt("LockWindowStyle", item);
            ScreenUtils.setOrientation(this, item);
            lockPortraitSwitch.setChecked(item == 1);
        });
        themePopup.show(findViewById(R.id.setting_screen_orientation));
    }

    private void showScrollBarDialog() {
        // Same flow as the toolbar mode popup, but this value lives in PreferenceStore.
        ThemePopup themePopup = new ThemePopup(this, scrollBarLabelIds, true);
        themePopup.setSelection(PreferenceStore.getInstance().getInt("key_scroll_bar_mode", 0));
        themePopup.setOnItemSelectedListener(item -> {
            scrollBarText.setText(scrollBarLabelIds[item % scrollBarLabelIds.length]);
            PreferenceStore.getInstance().putInt("key_scroll_bar_mode", item);
            EventBus.getDefault().post(new SettingChangedEvent());
        });
        themePopup.show(scrollBarLayout);
    }

    /**
     * Two steps: the file list reports a picked file, then the action dialog offers restore, send
     * or delete. Both dialogs are built once and reused.
     */
    private void showBackupFileDialog() {
        if (backupFileDialog == null) {
            backupFileDialog = new BackupRestoreDialog(this);
            backupFileDialog.setBackupFileListener(file -> {
                selectedBackupFile = file;
                if (backupActionDialog == null) {
                    backupActionDialog = new ItemDialog(this, new int[]{R.string.restore, R.string.send, R.string.delete});
                    // 0 restores after a confirmation, 1 sends at once, 2 deletes after a
                    // confirmation, and any other index does nothing.
                    backupActionDialog.setOnItemClickListener(which -> {
                        DialogHelper.DialogParams dialogParams;
                        if (which == 0) {
                            dialogParams = BrowserUtils.createStyledDialog(this);
                            dialogParams.title = getString(R.string.restore);
                            dialogParams.message = getString(R.string.restore_confirm_describe);
                            dialogParams.negativeText = getString(R.string.cancel);
                            dialogParams.positiveText = getString(R.string.confirm);
                            dialogParams.positiveListener = (dialog, w) -> {
                                dialog.dismiss();
                                restoreBackup();
                            };
                        } else if (which == 1) {
                            // The backup path is handed to BrowserUtils.shareImage with no
                            // confirmation step.
                            BrowserUtils.shareImage(this, selectedBackupFile.getPath());
                            return;
                        } else if (which == 2) {
                            dialogParams = BrowserUtils.createStyledDialog(this);
                            dialogParams.title = getString(R.string.delete);
                            dialogParams.message = getString(R.string.delete_confirm_describe);
                            dialogParams.negativeText = getString(R.string.cancel);
                            dialogParams.positiveText = getString(R.string.confirm);
                            dialogParams.positiveListener = (dialog, w) -> {
                                dialog.dismiss();
                                // The success toast appears only when a file is selected and
                                // File.delete returns true.
                                ToastUtils.show(this, selectedBackupFile != null && selectedBackupFile.delete() ? R.string.delete_success : R.string.delete_failed);
                            };
                        } else {
                            return;
                        }
                        DialogHelper.show(this, dialogParams);
                    });
                }
                backupActionDialog.show();
            });
        }
        backupFileDialog.show();
    }

    private void restoreBackup() {
        // The restore runs through TaskRunner. The activity handed to each callback may be null;
        // the background step then returns false, and the result step shows no toast.
        TaskRunner.create(this).background(new TaskBackground<SettingActivity, Void, Integer, Boolean>() {
            @Override
            public Boolean doInBackground(SettingActivity activity, TaskProgress<Integer> progress, Void... values) {
                return activity != null && BackupUtils.restoreFromFile(activity.selectedBackupFile, progress);
            }
        }).progress(new TaskProgressCallback<SettingActivity, Integer>() {
            @Override
            public void onProgress(SettingActivity activity, Integer... values) {
                // Progress values are only logged.
                LogUtils.log("SettingLog", "恢复进度 = " + values[0]);
            }
        }).result(new TaskResult<SettingActivity, Boolean>() {
            @Override
            public void onResult(SettingActivity context, Boolean result) {
                if (context != null) {
                    ToastUtils.show(context, result ? R.string.restore_success : R.string.restore_failed);
                }
            }
        }).execute();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShowBrightnessEvent event) {
        // Runs only while resumed, in night mode and while the first-show flag is set. The flag is
        // cleared even when the dialog is already showing, so later events do nothing.
        if (resumed && ThemeManager.getInstance().isNightMode() && AppPreferences.getInstance().isFirstShowBrightness()) {
            if (brightnessDialog == null || !brightnessDialog.isShowing()) {
                showBrightnessDialog();
            }
            AppPreferences.getInstance().setFirstShowBrightness(false);
        }
    }

    /**
     * Public, so code outside this class can show the dialog; it is created on first use and
     * reused afterwards.
     */
    public void showBrightnessDialog() {
        if (brightnessDialog == null) {
            brightnessDialog = new BrightnessDialog(this);
        }
        brightnessDialog.show();
    }

    /**
     * Posts a CommandEvent initialized with null and 103 on the default bus; the reset action
     * calls it.
     */
    private void postReloadEvent() {
        CommandEvent event = new CommandEvent();
        event.init(null, 103);
        EventBus.getDefault().post(event);
    }

    /**
     * Posts a CommandEvent initialized with null and 101; called after a reset and after a web
     * agent change.
     */
    private void postRestartEvent() {
        CommandEvent event = new CommandEvent();
        event.init(null, 101);
        EventBus.getDefault().post(event);
    }

    public void setPreferenceChanged(boolean preferenceChanged) {
        this.preferenceChanged = preferenceChanged;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // This guard keeps onDestroy from unregistering when interceptLaunch's registration never
        // happened.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Runs on every resume, so returning from DefaultBrowserActivity shows the current state.
        // The row is visible only where BrowserUtils.isSpecialRomDevice is true, and the switch is
        // checked when the default browser package equals this app's package.
        try {
            if (BrowserUtils.isSpecialRomDevice()) {
                defaultBrowserLayout.setVisibility(View.VISIBLE);
                defaultBrowserLine.setVisibility(View.VISIBLE);
                String defaultPackage = BrowserUtils.getDefaultBrowserPackage(this);
                defaultBrowserSwitch.setChecked(getPackageName().equals(defaultPackage));
            } else {
                defaultBrowserLayout.setVisibility(View.GONE);
                defaultBrowserLine.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
        }
    }
}
