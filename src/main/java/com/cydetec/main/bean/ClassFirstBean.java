/*
 * Carries one first-level category between screens; three strings are copied into and out of a
 * Parcel in the order id, imgUrl, name.
 */
package com.cydetec.main.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A first-level course category: its id, picture and name.
 */
public class ClassFirstBean implements Parcelable {
    private String id;
    private String imgUrl;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ClassFirstBean() {
    }

    /**
     * The read order must match writeToParcel exactly; swapping the last two reads would show the
     * picture url as the name.
     */
    public ClassFirstBean(Parcel source) {
        this.id = source.readString();
        this.imgUrl = source.readString();
        this.name = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(imgUrl);
        dest.writeString(name);
    }

    /**
     * Used by Android to rebuild categories from a Parcel, such as a list placed in an Intent or a
     * Bundle.
     */
    public static final Parcelable.Creator<ClassFirstBean> CREATOR = new Parcelable.Creator<ClassFirstBean>() {

        @Override
        public ClassFirstBean[] newArray(int size) {
            return new ClassFirstBean[size];
        }

        @Override
        public ClassFirstBean createFromParcel(Parcel source) {
            return new ClassFirstBean(source);
        }
    };
}
