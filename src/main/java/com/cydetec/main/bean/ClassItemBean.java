/*
 * Carries one course row between screens as a Parcelable: eight strings and the int showType,
 * filled by setters and written to a Parcel in declaration order with showType last.
 */
package com.cydetec.main.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One course of a list. showType tells the lists which kind of row it is drawn as.
 */
public class ClassItemBean implements Parcelable {
    private String id;
    /**
     * price and playCount stay strings as received, so any number parsing or formatting belongs to
     * whoever shows them.
     */
    private String price;
    private String title;
    private String type;
    /**
     * type and courseType are two separate strings, both passed through unchanged.
     */
    private String courseType;
    private String url;
    private String playCount;
    private String introduce;
    /**
     * Defaults to 0 when never set; the Parcel keeps it as a raw int, so any value comes back
     * unchanged.
     */
    private int showType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCourseType() {
        return courseType;
    }

    public void setCourseType(String courseType) {
        this.courseType = courseType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPlayCount() {
        return playCount;
    }

    public void setPlayCount(String playCount) {
        this.playCount = playCount;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public ClassItemBean() {
    }

    /**
     * Eight readString calls and then readInt, matching writeToParcel; moving showType or any
     * string breaks every field after it, since a Parcel holds no field names.
     */
    public ClassItemBean(Parcel source) {
        this.id = source.readString();
        this.price = source.readString();
        this.title = source.readString();
        this.type = source.readString();
        this.courseType = source.readString();
        this.url = source.readString();
        this.playCount = source.readString();
        this.introduce = source.readString();
        this.showType = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(price);
        dest.writeString(title);
        dest.writeString(type);
        dest.writeString(courseType);
        dest.writeString(url);
        dest.writeString(playCount);
        dest.writeString(introduce);
        dest.writeInt(showType);
    }

    /**
     * Android calls createFromParcel once per course when reading a single extra or a typed list,
     * and newArray to size arrays that it then fills.
     */
    public static final Parcelable.Creator<ClassItemBean> CREATOR = new Parcelable.Creator<ClassItemBean>() {

        @Override
        public ClassItemBean[] newArray(int size) {
            return new ClassItemBean[size];
        }

        @Override
        public ClassItemBean createFromParcel(Parcel source) {
            return new ClassItemBean(source);
        }
    };
}
