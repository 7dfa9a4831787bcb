/*
 * Carries one chat message between screens as a Parcelable; five strings and then the int type are
 * written and read in declaration order.
 */
package com.cydetec.showview.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One chat message of a live lesson. imageUrl is the sender's picture url; type 1 is the list's header row.
 */
public class UserInfo implements Parcelable {
	private String imageUrl;
	private String chat_content;
	private String name;
	private String time;
	private String userId;
	private int type;

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getChat_content() {
		return chat_content;
	}

	public void setChat_content(String chat_content) {
		this.chat_content = chat_content;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public UserInfo() {
	}

	/**
	 * Builds a row from just a name, a text and a type, as for the header row; imageUrl, time and
	 * userId stay null, which also survives parcelling.
	 */
	public UserInfo(String name, String chat_content, int type) {
		this.name = name;
		this.chat_content = chat_content;
		this.type = type;
	}

	/**
	 * Reads imageUrl, chat_content, name, time, userId and then type, matching writeToParcel; the
	 * two lists must change together or every later field shifts.
	 */
	public UserInfo(Parcel source) {
		this.imageUrl = source.readString();
		this.chat_content = source.readString();
		this.name = source.readString();
		this.time = source.readString();
		this.userId = source.readString();
		this.type = source.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(imageUrl);
		dest.writeString(chat_content);
		dest.writeString(name);
		dest.writeString(time);
		dest.writeString(userId);
		dest.writeInt(type);
	}

	/**
	 * Lets Android rebuild messages from a Parcel, one createFromParcel call each, and size arrays
	 * for them.
	 */
	public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {

		@Override
		public UserInfo[] newArray(int size) {
			return new UserInfo[size];
		}

		@Override
		public UserInfo createFromParcel(Parcel source) {
			return new UserInfo(source);
		}
	};
}
