/*
 * Fields go into the Parcel in the order id, className, children, and the Parcel constructor reads
 * them back in that same order, so both methods must change together.
 */
package com.cydetec.classification.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * A course class of the new-house filter. A father class holds its son classes in sonBeans, and
 * each son is parcelled with its own (empty) sons, so the whole tree travels by recursion.
 */
public class NewHousecLabelBean implements Parcelable {
	private String id;
	private String className;
	/**
	 * Null for a leaf or when never set; the Parcel round trip keeps null as null and an empty
	 * array as an empty array.
	 */
	private NewHousecLabelBean[] sonBeans;

	public void setId(String id) {
		this.id = id;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public NewHousecLabelBean[] getSonBeans() {
		return sonBeans;
	}

	public void setSonBeans(NewHousecLabelBean[] sonBeans) {
		this.sonBeans = sonBeans;
	}

	public NewHousecLabelBean() {
	}

	public NewHousecLabelBean(Parcel source) {
		id = source.readString();
		className = source.readString();
		// readParcelableArray gives Parcelable[], which is copied into a NewHousecLabelBean[]. A
		// null array stays null.
		Parcelable[] sonBeans_p = source.readParcelableArray(NewHousecLabelBean.class.getClassLoader());
		if (sonBeans_p != null) {
			sonBeans = Arrays.copyOf(sonBeans_p, sonBeans_p.length, NewHousecLabelBean[].class);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(className);
		// writeParcelableArray writes each child's class name and then calls its own
		// writeToParcel, so reading needs a class loader that can find NewHousecLabelBean, which
		// the constructor passes.
		dest.writeParcelableArray(sonBeans, flags);
	}

	/**
	 * Used by Android, and by readParcelableArray for each child, to rebuild the nodes of the
	 * tree.
	 */
	public static final Parcelable.Creator<NewHousecLabelBean> CREATOR = new Parcelable.Creator<NewHousecLabelBean>() {

		@Override
		public NewHousecLabelBean[] newArray(int size) {
			return new NewHousecLabelBean[size];
		}

		@Override
		public NewHousecLabelBean createFromParcel(Parcel source) {
			return new NewHousecLabelBean(source);
		}
	};
}
