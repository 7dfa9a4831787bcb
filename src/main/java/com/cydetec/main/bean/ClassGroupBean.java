/*
 * Parcelable holder for a named, typed group of ClassItemBean entries, so a group can be carried
 * in a Bundle or Intent. writeToParcel and the Parcel constructor must keep the same field order:
 * the name, then the type, then the item array.
 */
package com.cydetec.main.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class ClassGroupBean implements Parcelable {
    private String resultName;
    private int resultType;
    private ClassItemBean[] datas;

    public String getResultName() {
        return resultName;
    }

    public void setResultName(String resultName) {
        this.resultName = resultName;
    }

    public int getResultType() {
        return resultType;
    }

    public void setResultType(int resultType) {
        this.resultType = resultType;
    }

    public ClassItemBean[] getDatas() {
        return datas;
    }

    public void setDatas(ClassItemBean[] datas) {
        this.datas = datas;
    }

    public ClassGroupBean()
    {

    }
    /**
     * Fields are read in exactly the order writeToParcel writes them; a mismatch would shift every
     * later value.
     */
    public ClassGroupBean(Parcel source)
    {
        this.resultName = source.readString();
        this.resultType = source.readInt();
        // readParcelableArray returns a plain Parcelable[], so Arrays.copyOf with
        // ClassItemBean[].class re-types it; a null array, as written for a null datas, leaves
        // datas null.
        Parcelable[] parcelable = source.readParcelableArray(ClassItemBean.class.getClassLoader());
        if(parcelable!=null)
        {
            this.datas = Arrays.copyOf(parcelable,parcelable.length,ClassItemBean[].class);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resultName);
        dest.writeInt(resultType);
        // The same flags are passed on to each element as it is written.
        dest.writeParcelableArray(datas,flags);
    }
    public static final  Parcelable.Creator<ClassGroupBean> CREATOR = new Parcelable.Creator<ClassGroupBean>(){

        @Override
        public ClassGroupBean[] newArray(int size) {
            return new ClassGroupBean[size];
        }

        @Override
        public ClassGroupBean createFromParcel(Parcel source) {
            return new ClassGroupBean(source);
        }
    };
}
