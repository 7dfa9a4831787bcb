/*
 * Parcelable carrier for one share record: description, rValue, score, date, image URL, name and
 * set name, all as strings. GradeShareResultBack fills it and puts it in a Bundle under "bean",
 * and the receiver rebuilds it through CREATOR. The seven strings are written and read in one
 * fixed order, so a new field must go in the same position in writeToParcel and in the Parcel
 * constructor.
 */
package com.cydetec.main.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class GradeShareBean implements Parcelable {
    private String describe;
    private String rValue;
    /**
     * setScore's parameter is lowercase score, so the plain assignment there targets this field.
     */
    private String Score;
    private String date;
    private String imgUrl;
   private String name;
    private String setName;

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSetName() {
        return setName;
    }

    public void setSetName(String setName) {
        this.setName = setName;
    }

    public String getrValue() {
        return rValue;
    }

    public void setrValue(String rValue) {
        this.rValue = rValue;
    }

    public String getScore() {
        return Score;
    }

    public void setScore(String score) {
        Score = score;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is describe, rValue, Score, date, imgUrl, name, setName; the Parcel
        // constructor reads in the same sequence.
        dest.writeString(this.describe);
        dest.writeString(this.rValue);
        dest.writeString(this.Score);
        dest.writeString(this.date);
        dest.writeString(this.imgUrl);
        dest.writeString(this.name);
        dest.writeString(this.setName);

    }
    public GradeShareBean() {

    }
    /**
     * Null strings survive the round trip, since Parcel's writeString and readString carry null.
     */
    public GradeShareBean(Parcel source)
    {
        this.describe = source.readString();
        this.rValue = source.readString();
        this.Score = source.readString();
        this.date = source.readString();
        this.imgUrl = source.readString();
        this.name = source.readString();
        this.setName = source.readString();
    }
    /**
     * The static CREATOR is required by the Parcelable contract; createFromParcel delegates to the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<GradeShareBean> CREATOR = new Parcelable.Creator<GradeShareBean>() {
        @Override
        public GradeShareBean[] newArray(int size)
        {
            return new GradeShareBean[size];
        }

        @Override
        public GradeShareBean createFromParcel(Parcel source)
        {
            return new GradeShareBean(source);
        }
    };
}
