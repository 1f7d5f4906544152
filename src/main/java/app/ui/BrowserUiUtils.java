/*
 * Static helpers for browser screens: choosing the home page ad background from view mode, theme
 * and night mode; inserting day headers into a history list; resolving a file path from a Uri;
 * highlighting pattern matches as HTML; opening the image picker; switching night mode to follow a
 * system UI mode; and removing long-press behaviour from tabs. The methods keep no state of their
 * own and read the ThemeManager, AppPreferences and ViewModes singletons.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.text.format.DateUtils;

import androidx.appcompat.widget.TooltipCompat;

import com.android.webviewlib.entity.UserHistoryItem;
import com.explore.web.browser.R;
import com.google.android.material.tabs.TabLayout;

import animation.NightModeAnimator;
import theme.ThemeManager;
import search.BrowserController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BrowserUiUtils {

    public static int getHomePageAdBackground() {
        int mode = ViewModes.getMode();
        // Only modes 3 and 4 with a light theme get the white background; every other case chooses
        // between day and night by night mode alone.
        if (mode == 3 || mode == 4) {
            if (!ThemeManager.getInstance().getCurrentTheme().isDark()) {
                return R.drawable.home_page_ad_bg_day_white;
            }
            return !ThemeManager.getInstance().isNightMode() ? R.drawable.home_page_ad_bg_day_black : R.drawable.home_page_ad_bg_night;
        }
        return !ThemeManager.getInstance().isNightMode() ? R.drawable.home_page_ad_bg_day_black : R.drawable.home_page_ad_bg_night;
    }

    // Inserts a header item before the first entry of each day group
    public static List<UserHistoryItem> groupHistoryByDate(android.app.Activity activity, List<UserHistoryItem> itemList) {
        Calendar calendar = Calendar.getInstance();
        // Truncates now to local midnight today.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long todayMillis = calendar.getTimeInMillis();
        // The boundary 24 hours before today's midnight.
        long yesterdayMillis = calendar.getTimeInMillis() - DateUtils.DAY_IN_MILLIS;
        List<UserHistoryItem> result = new ArrayList();
        boolean hasTitle = false;
        boolean yesterdayTitle = false;
        boolean earlierTitle = false;
        boolean unknownTitle = false;
        // Each flag lets its header appear once, just before the first item in that range, so the
        // groups read correctly only when items arrive in time order, e.g. newest first yields
        // Today, Yesterday, Earlier.
        for (UserHistoryItem item : itemList) {
            if (item.getTime() >= todayMillis) {
                if (!hasTitle) {
                    hasTitle = true;
                    UserHistoryItem header = new UserHistoryItem();
                    header.setTitle(activity.getString(R.string.today));
                    header.setPinned(true);
                    result.add(header);
                }
            } else if (item.getTime() >= yesterdayMillis) {
                if (!yesterdayTitle) {
                    yesterdayTitle = true;
                    UserHistoryItem header = new UserHistoryItem();
                    header.setTitle(activity.getString(R.string.history_yesterday));
                    header.setPinned(true);
                    result.add(header);
                }
            } else if (item.getTime() < yesterdayMillis) {
                if (!earlierTitle) {
                    earlierTitle = true;
                    UserHistoryItem header = new UserHistoryItem();
                    header.setTitle(activity.getString(R.string.history_earlier));
                    header.setPinned(true);
                    result.add(header);
                }
            } else if (!unknownTitle) {
                unknownTitle = true;
                UserHistoryItem header = new UserHistoryItem();
                header.setTitle(activity.getString(R.string.unknown));
                header.setPinned(true);
                result.add(header);
            }
            // Every input item is kept, so the result grows by one per range present, e.g. five
            // items spread over today and earlier give seven entries.
            result.add(item);
        }
        return result;
    }

    public static String getRealPathFromUri(Context context, Uri uri) {
        Cursor cursor = null;
        String path = null;
        try {
            // File Uris already carry the path, so no content query is made.
            if ("file".equals(uri.getScheme())) {
                return uri.getPath();
            }
            // Other Uris are queried and the path is read from the MediaStore DATA column of the
            // first row; null comes back when there is no cursor or no such column.
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                // On an empty result the cursor has no first row, so getString throws and the
                // catch below closes the cursor and returns null.
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (columnIndex >= 0) {
                    path = cursor.getString(columnIndex);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            return path;
        } catch (Exception ignored) {
            if (cursor != null) {
                cursor.close();
            }
            return path;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    public static Spanned highlightMatches(String text, String query) {
        // The query is compiled as a regular expression, so its special characters act as pattern
        // syntax, e.g. "a.c" also matches "abc".
        Matcher m = Pattern.compile(query).matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String matchedValue = m.group();
            // quoteReplacement stops a $ or \ inside the matched text being read as a group
            // reference when it is wrapped in the red span.
            m.appendReplacement(sb, Matcher.quoteReplacement("<span style=\"color: #FA2020;\">" + matchedValue + "</span>"));
        }
        m.appendTail(sb);
        // Html.fromHtml parses the whole string, so any markup already present in the text is
        // interpreted as well.
        return Html.fromHtml(sb.toString());
    }

    public static void openImagePicker(Activity activity, int requestCode) {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            // The picked image comes back through onActivityResult under requestCode; a failure to
            // start the picker is ignored.
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception ignored) {
        }
    }

    public static void applyNightMode(Activity activity, int appTheme, boolean animate) {
        boolean selectedNightMode = appTheme == Configuration.UI_MODE_NIGHT_YES;
        // Acts only when the requested mode differs from the current one and the user follows the
        // system setting; the 2000 ms animation starts before the state change and the controller
        // is told afterwards.
        if (selectedNightMode != ThemeManager.getInstance().isNightMode() && AppPreferences.getInstance().isNightFollowSystem()) {
            if (animate) {
                NightModeAnimator.start(activity, 2000L, selectedNightMode);
            }
            ThemeManager.getInstance().setNightMode(selectedNightMode);
            BrowserController.getInstance().onNightModeChanged();
        }
    }

    public static void disableTabLongClick(TabLayout tabLayout) {
        if (tabLayout != null) {
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null) {
                    tab.view.setLongClickable(false);
                    // Tooltips are cleared only above API 23, so a long press on a tab shows no
                    // tooltip text there.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        TooltipCompat.setTooltipText(tab.view, "");
                    }
                }
            }
        }
    }
}
