/*
 * Carries one slide page between screens as a Parcelable: three strings copied to and from a
 * Parcel in the order imageUrl, number, sum.
 */
package com.cydetec.showview.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One page of a live lesson's slides: its picture, its page number (from 1) and the number of pages.
 */
public class ClassImageInfo implements Parcelable {
	private String imageUrl;
	/**
	 * number and sum stay strings as received, such as "3" of "12"; turning them into ints is left
	 * to the caller.
	 */
	private String number;
	private String sum;

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getSum() {
		return sum;
	}

	public void setSum(String sum) {
		this.sum = sum;
	}

	public ClassImageInfo() {
	}

	/**
	 * Must read in writeToParcel's order; swapping number and sum would show page 12 of 3.
	 */
	public ClassImageInfo(Parcel source) {
		this.imageUrl = source.readString();
		this.number = source.readString();
		this.sum = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(imageUrl);
		dest.writeString(number);
		dest.writeString(sum);
	}

	public static final Parcelable.Creator<ClassImageInfo> CREATOR = new Parcelable.Creator<ClassImageInfo>() {

		@Override
		public ClassImageInfo[] newArray(int size) {
			return new ClassImageInfo[size];
		}

		@Override
		public ClassImageInfo createFromParcel(Parcel source) {
			return new ClassImageInfo(source);
		}
	};
}
