/*
 * Holds one history row's values; after construction only the id, url and title can be changed.
 */
package www.ijoysoft.browser.databases;

/**
 * One row of DatabaseHandler's history table.
 */
public class HistoryItem {
    private int id;
    private String url;
    private String title;
    private long time;
    private long num;

    /**
     * Leaves every field at its default; time and num stay zero because they have no setters.
     */
    public HistoryItem() {
    }

    public HistoryItem(String url, String title, long time, long num) {
        this.url = url;
        this.title = title;
        this.time = time;
        this.num = num;
    }

    public int getID() {
        return id;
    }

    public void setID(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getTime() {
        return time;
    }

    public long getNum() {
        return num;
    }
}
