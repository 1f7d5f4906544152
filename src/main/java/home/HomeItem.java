/*
 * Holds one home-page tile as plain fields with getters and setters. Several accessors share a
 * field under another name: setName writes title, setUrl, setAddress and setPath all write url,
 * and getIcon, getIconUrl and getWebUrl all read icon, so the last setter called wins. No setter
 * checks its value, and null is accepted everywhere.
 */
package home;

/**
 * A tile on the home page, stored in BookmarkDbManager's home table. The page URL is also called
 * address, and the icon (a file path or image URL, null for the page's favicon) iconUrl or webUrl.
 * The old preferences called the title name and the URL path.
 */
public class HomeItem {
    /**
     * Starts at -1 and stays so until setId is called.
     */
    private long id = -1;
    private String title;
    private String url;
    private String icon;
    /**
     * 1000 marks a games tile; every other value is a page.
     */
    private int type;
    /**
     * Place on the home page, from 0.
     */
    private int position;
    /**
     * Read from the old preferences only; it is not stored.
     */
    private int counter;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Writes the same field as setTitle.
     */
    public void setName(String name) {
        this.title = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAddress() {
        return url;
    }

    public void setAddress(String address) {
        this.url = address;
    }

    /**
     * Writes the same field as setUrl and setAddress; whichever of the three runs last replaces
     * the others' value.
     */
    public void setPath(String path) {
        this.url = path;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIconUrl() {
        return icon;
    }

    public String getWebUrl() {
        return icon;
    }

    /**
     * Writes the same field as setIcon, so getIcon and getIconUrl return this value too.
     */
    public void setWebUrl(String webUrl) {
        this.icon = webUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }
}
