/*
 * Carries one row of the category list as a Parcelable; three strings and the int type go to a
 * Parcel in declaration order.
 */
package com.cydetec.main.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the category list: type 1 is a group title, 2 one of its kinds, -1 the list header.
 * intentName is what a kind row sends on to the course list ("group_kind").
 */
public class ClassKindBean implements Parcelable {
    private String intentName;
    private String name;
    /**
     * flag is a plain string passed through unchanged; nothing in this class reads it.
     */
    private String flag;
    /**
     * Left at 0 if never set, which is none of the values 1, 2 or -1.
     */
    private int type;

    public String getIntentName() {
        return intentName;
    }

    public void setIntentName(String intentName) {
        this.intentName = intentName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ClassKindBean() {
    }

    /**
     * Reads intentName, name, flag and then type, the same order writeToParcel uses, so the two
     * methods must change together.
     */
    public ClassKindBean(Parcel source) {
        this.intentName = source.readString();
        this.name = source.readString();
        this.flag = source.readString();
        this.type = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(intentName);
        dest.writeString(name);
        dest.writeString(flag);
        dest.writeInt(type);
    }

    /**
     * Lets Android rebuild rows read back from a Parcel and size arrays for them.
     */
    public static final Parcelable.Creator<ClassKindBean> CREATOR = new Parcelable.Creator<ClassKindBean>() {

        @Override
        public ClassKindBean[] newArray(int size) {
            return new ClassKindBean[size];
        }

        @Override
        public ClassKindBean createFromParcel(Parcel source) {
            return new ClassKindBean(source);
        }
    };
}
