/*
 * Holds one employee's credit summary: accumulated credit and hours, a photo URL, credit and hour
 * ranks at company, region and store level, and an optional array of per-source breakdown entries.
 * SelfRsultCallBack fills it from a JSON object, computing each entry's share of the total, and
 * puts it in a Bundle as a single Parcelable. writeToParcel and the Parcel constructor share a
 * fixed layout: three strings, two doubles, six ints, then the entry array.
 */
package com.cydetec.myfunction.credit.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SelfCredit implements Parcelable {
    private String empCode;//员工code
    private String name;//姓名
    private String picUrl;//图片
    private double accumulateCredit;//累计获取学分
    private double accumulatePeriod;//累计获取学时

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    /**
     * SelfRsultCallBack reads every rank with optInt, which yields 0 when the key is missing from
     * the JSON.
     */
    private int companyCreditRank;//公司内部的学分排名
    private int regionCreditRank;//区域内部的学分排名
    private int storeCreditRank;//门店内部的学分排名

    public int getCompanyCreditRank() {
        return companyCreditRank;
    }

    public void setCompanyCreditRank(int companyCreditRank) {
        this.companyCreditRank = companyCreditRank;
    }

    public int getRegionCreditRank() {
        return regionCreditRank;
    }

    public void setRegionCreditRank(int regionCreditRank) {
        this.regionCreditRank = regionCreditRank;
    }

    public int getStoreCreditRank() {
        return storeCreditRank;
    }

    public void setStoreCreditRank(int storeCreditRank) {
        this.storeCreditRank = storeCreditRank;
    }

    public int getCompanyPeriodRank() {
        return companyPeriodRank;
    }

    public void setCompanyPeriodRank(int companyPeriodRank) {
        this.companyPeriodRank = companyPeriodRank;
    }

    public int getRegionPeriodRank() {
        return regionPeriodRank;
    }

    public void setRegionPeriodRank(int regionPeriodRank) {
        this.regionPeriodRank = regionPeriodRank;
    }

    public int getStorePeriodRank() {
        return storePeriodRank;
    }

    public void setStorePeriodRank(int storePeriodRank) {
        this.storePeriodRank = storePeriodRank;
    }

    private int companyPeriodRank;//公司内部的学时排名
    private int regionPeriodRank;//区域内部的学时排名
    private int storePeriodRank;//门店内部的学时排名
    /**
     * Typed as Parcelable[] because Parcel.readParcelableArray returns that type. The setter
     * accepts only Detail[], and callers of the getter must cast each element back to Detail.
     */
    private Parcelable[] studentCreditDetails;

    public Parcelable[] getStudentCreditDetails() {
        return studentCreditDetails;
    }

    public void setStudentCreditDetails(Detail[] studentCreditDetails) {
        this.studentCreditDetails = studentCreditDetails;
    }

    public SelfCredit() {
    }

    public double getAccumulateCredit() {
        return accumulateCredit;
    }

    public void setAccumulateCredit(double accumulateCredit) {
        this.accumulateCredit = accumulateCredit;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmpCode() {
        return empCode;
    }

    public void setEmpCode(String empCode) {
        this.empCode = empCode;
    }

    public double getAccumulatePeriod() {
        return accumulatePeriod;
    }

    public void setAccumulatePeriod(double accumulatePeriod) {
        this.accumulatePeriod = accumulatePeriod;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(empCode);
        dest.writeString(name);
        dest.writeString(picUrl);
        dest.writeDouble(accumulateCredit);
        dest.writeDouble(accumulatePeriod);
        // Ranks are written grouped by level (company, region, store), each with credit before
        // hours, not in field declaration order.
        dest.writeInt(companyCreditRank);
        dest.writeInt(companyPeriodRank);
        dest.writeInt(regionCreditRank);
        dest.writeInt(regionPeriodRank);
        dest.writeInt(storeCreditRank);
        dest.writeInt(storePeriodRank);
        // The array goes last with flags 0; it is still null when the JSON carried no
        // studentCreditDetails array.
        dest.writeParcelableArray(studentCreditDetails, 0);
    }

    public static final Parcelable.Creator<SelfCredit> CREATOR = new Parcelable.Creator<SelfCredit>() {

        @Override
        public SelfCredit[] newArray(int size) {
            return new SelfCredit[size];
        }

        @Override
        public SelfCredit createFromParcel(Parcel source) {
            return new SelfCredit(source);
        }
    };

    public SelfCredit(Parcel source) {
        this.empCode = source.readString();
        this.name = source.readString();
        this.picUrl = source.readString();
        this.accumulateCredit = source.readDouble();
        this.accumulatePeriod = source.readDouble();
        this.companyCreditRank = source.readInt();
        this.companyPeriodRank = source.readInt();
        this.regionCreditRank = source.readInt();
        this.regionPeriodRank = source.readInt();
        this.storeCreditRank = source.readInt();
        this.storePeriodRank = source.readInt();
        // Uses Detail's class loader so the written entries can be instantiated. The preceding int
        // reads must keep writeToParcel's company, region, store order, credit before hours at
        // each level.
        this.studentCreditDetails = source.readParcelableArray(Detail.class.getClassLoader());
    }
}
