/*
 * Holds one browsing-history entry and lets it pass between Android components as a Parcelable.
 * Both the factory and the no-argument constructor stamp the current time and a zero count.
 * writeToParcel and the private Parcel constructor must handle the same fields in the same order,
 * and CREATOR connects them for the platform.
 */
package com.android.webviewlib.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class UserHistoryItem implements Parcelable {
    private String title;
    private String url;
    private long time;
    private int type;
    private boolean pinned;
    private String tag;
    private int count;

    /**
     * Builds an entry for a page just visited. The time is now, in milliseconds since the epoch,
     * count starts at 0 and tag is null. Type keeps its default of 0.
     */
    public static UserHistoryItem create(String title, String url) {
        UserHistoryItem item = new UserHistoryItem();
        item.setTitle(title);
        item.setUrl(url);
        item.setTime(System.currentTimeMillis());
        item.setCount(0);
        item.setTag(null);
        return item;
    }

    public int getType() {
        return type;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Returns the int field widened to long.
     */
    public long getCount() {
        return count;
    }

    public long getTime() {
        return time;
    }

    /**
     * Sets the time to the moment of construction and the count to 0, so an entry filled in
     * through setters still has a timestamp.
     */
    public UserHistoryItem() {
        setTime(System.currentTimeMillis());
        setCount(0);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them: type, title, url, time, count,
     * tag. Any field added or moved must change on both sides, or every later value is read from
     * the wrong slot.
     */
    private UserHistoryItem(Parcel parcel) {
        type = parcel.readInt();
        title = parcel.readString();
        url = parcel.readString();
        time = parcel.readLong();
        count = parcel.readInt();
        tag = parcel.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors or other special objects are written, so the flags are 0.
        return 0;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public boolean isPinned() {
        return this.pinned;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(type);
        parcel.writeString(title);
        parcel.writeString(url);
        parcel.writeLong(time);
        parcel.writeInt(count);
        parcel.writeString(tag);
    }

    /**
     * The platform uses CREATOR to rebuild single entries and arrays of entries from a Parcel.
     */
    public static final Creator<UserHistoryItem> CREATOR = new Creator<UserHistoryItem>() {
        @Override
        public UserHistoryItem createFromParcel(Parcel parcel) {
            return new UserHistoryItem(parcel);
        }

        @Override
        public UserHistoryItem[] newArray(int size) {
            return new UserHistoryItem[size];
        }
    };
}
