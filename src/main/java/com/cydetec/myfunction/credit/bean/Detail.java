/*
 * Carries one credit source's figures between screens as a Parcelable: two doubles and then two
 * strings, written and read in that order.
 */
package com.cydetec.myfunction.credit.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Credit of one source (propertyCode A001..A005) and its share of the whole credit, 0..1.
 */
public class Detail implements Parcelable {
    /**
     * A double, so half points such as 2.5 pass through the Parcel exactly.
     */
    private double credit;
    /**
     * Stored as given with no scaling here; 0.25 stands for a quarter of the whole credit.
     */
    private double percent;
    private String propertyCode;
    private String propertyName;

    public double getCredit() {
        return credit;
    }

    public void setCredit(double credit) {
        this.credit = credit;
    }

    public double getPercent() {
        return percent;
    }

    public void setPercent(double percent) {
        this.percent = percent;
    }

    public String getPropertyCode() {
        return propertyCode;
    }

    public void setPropertyCode(String propertyCode) {
        this.propertyCode = propertyCode;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public Detail() {
    }

    /**
     * Two readDouble calls before the strings, matching writeToParcel; reading a string first
     * would misread the whole Parcel.
     */
    public Detail(Parcel source) {
        this.credit = source.readDouble();
        this.percent = source.readDouble();
        this.propertyCode = source.readString();
        this.propertyName = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(credit);
        dest.writeDouble(percent);
        dest.writeString(propertyCode);
        dest.writeString(propertyName);
    }

    /**
     * Lets Android rebuild each source's credit from a Parcel and size arrays of them.
     */
    public static final Parcelable.Creator<Detail> CREATOR = new Parcelable.Creator<Detail>() {

        @Override
        public Detail[] newArray(int size) {
            return new Detail[size];
        }

        @Override
        public Detail createFromParcel(Parcel source) {
            return new Detail(source);
        }
    };
}
