/*
 * A plain data holder for one bookmark entry that can be passed between Android components inside
 * a Parcel. Values go in and out through the getters and setters. writeToParcel flattens the
 * twelve fields in a fixed order, and CREATOR rebuilds an item by handing the Parcel to the
 * private constructor, which reads them back in that same order. The two lists must change
 * together: adding, removing or reordering a field in only one of them shifts every later read
 * onto the wrong field.
 */
package com.android.webviewlib.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A bookmark or a bookmark folder. Type 0 is a bookmark, type 1 a folder; a folder's url holds the
 * time it was made, since it has no address.
 */
public class BookmarkItem implements Parcelable {
    private int id;
    private String title;
    private String url;
    private int type;
    // A new item goes into the root folder unless given another.
    private int parentId = -1;
    private int level;
    private int sort;
    private String key;
    private long createTime;
    private long updateTime;
    private long lastVisitTime;
    private int visitCount;

    public BookmarkItem() {
    }

    /**
     * Fields are read in the order writeToParcel writes them.
     */
    private BookmarkItem(Parcel parcel) {
        // Each read must use the same type as its matching write (int, String or long), or the
        // rest of the parcel is read out of step; a title, url or key written as null is read back
        // as null.
        id = parcel.readInt();
        title = parcel.readString();
        url = parcel.readString();
        type = parcel.readInt();
        parentId = parcel.readInt();
        level = parcel.readInt();
        sort = parcel.readInt();
        key = parcel.readString();
        createTime = parcel.readLong();
        updateTime = parcel.readLong();
        lastVisitTime = parcel.readLong();
        visitCount = parcel.readInt();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getLastVisitTime() {
        return lastVisitTime;
    }

    public void setLastVisitTime(long lastVisitTime) {
        this.lastVisitTime = lastVisitTime;
    }

    public int getVisitCount() {
        return visitCount;
    }

    public void setVisitCount(int visitCount) {
        this.visitCount = visitCount;
    }

    @Override
    public int describeContents() {
        // Zero, since no field is a file descriptor or other special object.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // This order is the parcel format that the private constructor reads, so both lists stay
        // identical.
        parcel.writeInt(id);
        parcel.writeString(title);
        parcel.writeString(url);
        parcel.writeInt(type);
        parcel.writeInt(parentId);
        parcel.writeInt(level);
        parcel.writeInt(sort);
        parcel.writeString(key);
        parcel.writeLong(createTime);
        parcel.writeLong(updateTime);
        parcel.writeLong(lastVisitTime);
        parcel.writeInt(visitCount);
    }

    /**
     * Android finds this field by name when it reads a BookmarkItem out of a Parcel or Bundle, so
     * it stays public, static, final and named CREATOR.
     */
    public static final Creator<BookmarkItem> CREATOR = new Creator<BookmarkItem>() {
        @Override
        public BookmarkItem createFromParcel(Parcel parcel) {
            return new BookmarkItem(parcel);
        }

        @Override
        public BookmarkItem[] newArray(int size) {
            // Returns an array of nulls of the asked length, which the parcel code then fills.
            return new BookmarkItem[size];
        }
    };
}
