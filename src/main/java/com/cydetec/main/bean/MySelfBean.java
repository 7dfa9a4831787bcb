/*
 * Carries the signed-in user's profile between screens as a Parcelable: eight strings are set one
 * by one and copied to and from a Parcel in declaration order.
 */
package com.cydetec.main.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The signed-in user's profile as the "my" page shows it.
 */
public class MySelfBean implements Parcelable {
    /**
     * credit and rank are kept as text as received; no arithmetic is done on them here.
     */
    private String credit;
    private String rank;
    private String storeName;
    private String role;
    private String imageurl;
    private String name;
    /**
     * Written to and read from the Parcel like the other fields, so it travels with the rest of
     * the profile.
     */
    private String telephone;
    private String userId;

    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public MySelfBean() {
    }

    /**
     * Reads credit, rank, storeName, role, imageurl, name, telephone and userId in that order, the
     * order writeToParcel writes; a Parcel holds no field names, so one swap shifts every value
     * after it.
     */
    public MySelfBean(Parcel source) {
        this.credit = source.readString();
        this.rank = source.readString();
        this.storeName = source.readString();
        this.role = source.readString();
        this.imageurl = source.readString();
        this.name = source.readString();
        this.telephone = source.readString();
        this.userId = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(credit);
        dest.writeString(rank);
        dest.writeString(storeName);
        dest.writeString(role);
        dest.writeString(imageurl);
        dest.writeString(name);
        dest.writeString(telephone);
        dest.writeString(userId);
    }

    /**
     * Used by Android to rebuild a profile from a Parcel, for example one passed in an Intent
     * extra.
     */
    public static final Parcelable.Creator<MySelfBean> CREATOR = new Parcelable.Creator<MySelfBean>() {

        @Override
        public MySelfBean[] newArray(int size) {
            return new MySelfBean[size];
        }

        @Override
        public MySelfBean createFromParcel(Parcel source) {
            return new MySelfBean(source);
        }
    };
}
