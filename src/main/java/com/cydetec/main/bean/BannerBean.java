/*
 * Carries one banner's data between screens as a Parcelable; all seven fields are strings, filled
 * by setters and copied to and from a Parcel in declaration order.
 */
package com.cydetec.main.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One home-page banner. url is only filled for bannerType "2" (a web page).
 */
public class BannerBean implements Parcelable {
    private String id;
    private String type;
    private String imgUrl;
    /**
     * Kept as text exactly as received; no number parsing or formatting happens here.
     */
    private String price;
    private String name;
    private String bannerType;
    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBannerType() {
        return bannerType;
    }

    public void setBannerType(String bannerType) {
        this.bannerType = bannerType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public BannerBean() {
    }

    /**
     * Must read in the same order writeToParcel writes: id, type, imgUrl, price, name, bannerType,
     * url. A new field has to be added at the same place in both methods, since a Parcel holds no
     * field names.
     */
    public BannerBean(Parcel source) {
        this.id = source.readString();
        this.type = source.readString();
        this.imgUrl = source.readString();
        this.price = source.readString();
        this.name = source.readString();
        this.bannerType = source.readString();
        this.url = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(imgUrl);
        dest.writeString(price);
        dest.writeString(name);
        dest.writeString(bannerType);
        dest.writeString(url);
    }

    /**
     * Rebuilds one banner per createFromParcel call when Android reads them back; newArray returns
     * an array of nulls that Android then fills.
     */
    public static final Parcelable.Creator<BannerBean> CREATOR = new Parcelable.Creator<BannerBean>() {

        @Override
        public BannerBean[] newArray(int size) {
            return new BannerBean[size];
        }

        @Override
        public BannerBean createFromParcel(Parcel source) {
            return new BannerBean(source);
        }
    };
}
