/*
 * Holds one credit record (change date, source code, source name and description, plus hours,
 * points and credit as doubles) so it can travel inside a Bundle as a Parcelable. CreditResultBack
 * fills instances through the setters from JSON and sends arrays of them. The receiver rebuilds
 * them through CREATOR, which calls the Parcel constructor, and that constructor must read the
 * seven values in exactly the order writeToParcel writes them.
 */
package com.cydetec.myfunction.credit.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CreditDetail implements Parcelable {
    private String changeDate;//获取日期
    private String curriculumName;//学分来源描述
    private String propertyCode;//学分来源code
    private String propertyName;//学分来源名称
    private double period;//学时
    private double point;//学点
    private double score; //学分

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public CreditDetail() {
    }

    public String getCurriculumName() {
        return curriculumName;
    }

    public void setCurriculumName(String curriculumName) {
        this.curriculumName = curriculumName;
    }

    public String getChangeDate() {
        return changeDate;
    }

    public void setChangeDate(String changeDate) {
        this.changeDate = changeDate;
    }

    public String getPropertyCode() {
        return propertyCode;
    }

    public void setPropertyCode(String propertyCode) {
        this.propertyCode = propertyCode;
    }

    public double getPeriod() {
        return period;
    }

    public void setPeriod(double period) {
        this.period = period;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public double getPoint() {
        return point;
    }

    public void setPoint(double point) {
        this.point = point;
    }

    /**
     * Used by the framework to recreate single instances and typed arrays when a Bundle holding
     * CreditDetail values is unpacked.
     */
    public static final Parcelable.Creator<CreditDetail> CREATOR = new Parcelable.Creator<CreditDetail>() {

        @Override
        public CreditDetail[] newArray(int size) {
            return new CreditDetail[size];
        }

        @Override
        public CreditDetail createFromParcel(Parcel source) {
            return new CreditDetail(source);
        }
    };

    /**
     * Reads the four strings, then the three doubles, in the same order writeToParcel writes them;
     * reordering either side without the other shifts every later value into the wrong field.
     */
    public CreditDetail(Parcel source) {
        this.changeDate = source.readString();
        this.curriculumName = source.readString();
        this.propertyCode = source.readString();
        this.propertyName = source.readString();
        this.period = source.readDouble();
        this.point = source.readDouble();
        this.score = source.readDouble();
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(changeDate);
        dest.writeString(curriculumName);
        dest.writeString(propertyCode);
        dest.writeString(propertyName);
        dest.writeDouble(period);
        dest.writeDouble(point);
        dest.writeDouble(score);
    }

}
