/*
 * Carries one catalogue section between screens as a Parcelable: setters fill five strings, and
 * writeToParcel and the Parcel constructor copy them in one fixed order.
 */
package com.cydetec.classdetail.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One section of a course's catalogue. lookdetail is how far it has been watched: "0", "1" or "2".
 */
public class Chapterlist implements Parcelable {
	private String id;
	private String detail;
	private String lookdetail;
	private String name;
	private String path;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getLookdetail() {
		return lookdetail;
	}

	public void setLookdetail(String lookdetail) {
		this.lookdetail = lookdetail;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Chapterlist() {
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them (id, detail, lookdetail,
	 * name, path); changing either order alone shifts every later field, and null strings survive
	 * the round trip.
	 */
	public Chapterlist(Parcel source) {
		this.id = source.readString();
		this.detail = source.readString();
		this.lookdetail = source.readString();
		this.name = source.readString();
		this.path = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(detail);
		dest.writeString(lookdetail);
		dest.writeString(name);
		dest.writeString(path);
	}

	/**
	 * Lets Android rebuild a section, or size an array of sections, when reading them back from a
	 * Parcel, for example out of an Intent extra.
	 */
	public static final Parcelable.Creator<Chapterlist> CREATOR = new Parcelable.Creator<Chapterlist>() {

		@Override
		public Chapterlist[] newArray(int size) {
			return new Chapterlist[size];
		}

		@Override
		public Chapterlist createFromParcel(Parcel source) {
			return new Chapterlist(source);
		}
	};
}
