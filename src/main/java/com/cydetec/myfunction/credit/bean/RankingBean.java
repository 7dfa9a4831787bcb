/*
 * Carries one row of a ranking list: position, name, employee code, department, photo URL, and
 * accumulated credit and hours. RankingResultBack builds these from JSON and passes them as an
 * ArrayList in a Bundle, and CREATOR with the Parcel constructor restores them on the receiving
 * side. The parcel layout is four strings, two doubles and an int, and the reader and writer must
 * agree on that sequence.
 */
package com.cydetec.myfunction.credit.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class RankingBean implements Parcelable{
    private int rank;//排名
    private String name;//姓名
    private String empCode;//员工code
    private double accumulateCredit;//总学分
    private double accumulatePeriod;//学时
    /**
     * Filled from the studentPicUrl key of the ranking JSON, not from a key named imageUrl.
     */
    private String imageUrl;
    public String getDptName() {
        return dptName;
    }

    public void setDptName(String dptName) {
        this.dptName = dptName;
    }

    private String dptName;
    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }


    public RankingBean() {
    }

    public String getEmpCode() {
        return empCode;
    }

    public void setEmpCode(String empCode) {
        this.empCode = empCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getAccumulateCredit() {
        return accumulateCredit;
    }

    public void setAccumulateCredit(double accumulateCredit) {
        this.accumulateCredit = accumulateCredit;
    }

    public double getAccumulatePeriod() {
        return accumulatePeriod;
    }

    public void setAccumulatePeriod(double accumulatePeriod) {
        this.accumulatePeriod = accumulatePeriod;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
    /**
     * Lets the contents written by putParcelableArrayList be recreated as RankingBean objects when
     * the Bundle is read.
     */
    public static final Parcelable.Creator<RankingBean> CREATOR = new Creator<RankingBean>() {

        @Override
        public RankingBean[] newArray(int size) {
            return new RankingBean[size];
        }

        @Override
        public RankingBean createFromParcel(Parcel source) {
            return new RankingBean(source);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel order is dptName, empCode, imageUrl, name, credit, hours, rank, which differs from
     * the field declaration order; writeToParcel uses this same sequence, so both must change
     * together.
     */
    public RankingBean(Parcel source) {
        this.dptName = source.readString();
        this.empCode = source.readString();
        this.imageUrl = source.readString();
        this.name = source.readString();
        this.accumulateCredit = source.readDouble();
        this.accumulatePeriod = source.readDouble();
        this.rank = source.readInt();

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dptName);
        dest.writeString(empCode);
        dest.writeString(imageUrl);
        dest.writeString(name);
        dest.writeDouble(accumulateCredit);
        dest.writeDouble(accumulatePeriod);
        dest.writeInt(rank);
    }
}
