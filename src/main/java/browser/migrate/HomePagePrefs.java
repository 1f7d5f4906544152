/*
 * Reads and clears the home-page entries that an older release kept in the app's SharedPreferences
 * as parallel indexed lists. Each list stores its length under a size key and its elements under a
 * fixed prefix plus the index. loadHomePages reads the name, path and counter lists and zips them
 * into HomeItem objects. clearHomePagePrefs removes those lists and an icon list as well, which
 * loading never reads.
 */
package browser.migrate;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import app.ui.AppPreferences;
import home.HomeItem;

class HomePagePrefs {

    /**
     * 读取航页模式的所有的实例
     */
    static List<HomeItem> loadHomePages() {
        // The presence of the name-list size key alone decides whether old data exists; null, not
        // an empty list, tells the caller there was nothing to migrate.
        SharedPreferences preferences = AppPreferences.getInstance().getPreferences();
        if (!preferences.contains("HomePageNameListSize")) {
            return null;
        }
        List<String> names = readNames(preferences);
        List<String> paths = readPaths(preferences);
        List<Integer> counters = readNameCounters(preferences);
        // The lists are zipped only up to the shortest one, so a mismatch never throws. For
        // example, 3 names, 2 paths and 3 counters give at most 2 items.
        int count = Math.min(Math.min(names.size(), paths.size()), counters.size());
        List<HomeItem> datas = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            String path = paths.get(i);
            // A slot whose path is missing or holds the literal text "null" is dropped. Dropped
            // slots make the result shorter than count, so its indexes no longer match the stored
            // ones.
            if (path == null || "null".equals(path)) {
                continue;
            }
            HomeItem item = new HomeItem();
            item.setName(names.get(i));
            item.setPath(paths.get(i));
            item.setCounter(counters.get(i));
            datas.add(item);
        }
        return datas;
    }

    /**
     * 读取航页模式的标题的计数器
     */
    private static List<Integer> readNameCounters(SharedPreferences preferences) {
        int count = preferences.getInt("HomePageNameCounterSize", 0);
        List<Integer> list = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // A missing counter slot reads as 0.
            list.add(preferences.getInt("HomePageNameCounterValue" + i, 0));
        }
        return list;
    }

    /**
     * 读取航页模式的标题
     */
    private static List<String> readNames(SharedPreferences preferences) {
        int count = preferences.getInt("HomePageNameListSize", 0);
        List<String> list = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // A missing name slot reads as null, and that null is copied into the item unchanged.
            list.add(preferences.getString("HomePageNamelistValue" + i, null));
        }
        return list;
    }

    /**
     * 读取航页模式的地址
     */
    private static List<String> readPaths(SharedPreferences preferences) {
        int count = preferences.getInt("HomePagePathListSize", 0);
        List<String> list = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            list.add(preferences.getString("HomePagePathlistValue" + i, null));
        }
        return list;
    }

    /**
     * 清除航页模式的数据
     */
    public static void clearHomePagePrefs() {
        SharedPreferences preferences = AppPreferences.getInstance().getPreferences();
        // Each count is read before its values and then the count itself are removed. All removals
        // are applied together by apply, which writes asynchronously.
        SharedPreferences.Editor editor = preferences.edit();
        int count;
        count = preferences.getInt("HomePageNameListSize", 0);
        for (int i = 0; i < count; i++) {
            editor.remove("HomePageNamelistValue" + i);
        }
        editor.remove("HomePageNameListSize");
        count = preferences.getInt("HomePagePathListSize", 0);
        for (int i = 0; i < count; i++) {
            editor.remove("HomePagePathlistValue" + i);
        }
        editor.remove("HomePagePathListSize");
        count = preferences.getInt("HomePageIconListSize", 0);
        for (int i = 0; i < count; i++) {
            editor.remove("HomePageIconlistValue" + i);
        }
        editor.remove("HomePageIconListSize");
        count = preferences.getInt("HomePageNameCounterSize", 0);
        for (int i = 0; i < count; i++) {
            editor.remove("HomePageNameCounterValue" + i);
        }
        editor.remove("HomePageNameCounterSize");
        editor.apply();
    }

}
