/*
 * Runs the Utils loading of the home page name, icon and path lists on a background thread, then
 * hands those same list objects to the adapter and rebinds the grid on the UI thread.
 */
package www.ijoysoft.browser.utilities;

import android.os.AsyncTask;
import android.widget.GridView;

import java.util.List;

import www.ijoysoft.browser.adapter.HomePageAdapter;

public class RefreshPic extends AsyncTask<String, String, String> {
    private List<String> name;
    private List<String> icon;
    private List<String> path;
    private HomePageAdapter adapter;
    private GridView gridView;

    public RefreshPic(List<String> name, List<String> icon, List<String> path, HomePageAdapter adapter, GridView gridView) {
        this.name = name;
        this.icon = icon;
        this.path = path;
        this.adapter = adapter;
        this.gridView = gridView;
    }

    @Override
    protected String doInBackground(String... params) {
        //TODO 在后台读取本地的词条信息并更新本地改变有关变量
        Utils.getHomePageNameInputList(name);
        Utils.getHomePageIconInputList(icon);
        Utils.getHomePagePathInputList(path);
        // No result is needed because onPostExecute reads the fields instead.
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        // views may only be touched on the UI thread
        adapter.setList(name, icon, path);
        // Reattaching the adapter before notifying makes the grid rebuild from the new lists.
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
