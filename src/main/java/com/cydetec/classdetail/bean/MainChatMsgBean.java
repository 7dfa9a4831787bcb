/*
 * Carries one chat question entry, made of user fields, the question text, an answer count and a
 * time, and parcels it so it can pass between Android components. writeToParcel and the Parcel
 * constructor must list the fields in the same order.
 */
package com.cydetec.classdetail.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MainChatMsgBean implements Parcelable {
private int anserNumber;
private String hpua_ID;
private String name;//用户名称
private String personHead;//用户头像
private String phoneNumber;//用户电话号码
private String ques;//问题消息
private String time;

public String getName() {
	return name;
}

public void setName(String name) {
	this.name = name;
}

public String getQues() {
	return ques;
}

public void setQues(String ques) {
	this.ques = ques;
}

public int getAnserNumber() {
	return anserNumber;
}

public void setAnserNumber(int anserNumber) {
	this.anserNumber = anserNumber;
}

public String getPersonHead() {
	return personHead;
}

public void setPersonHead(String personHead) {
	this.personHead = personHead;
}

public String getHpua_ID() {
	return hpua_ID;
}

public void setHpua_ID(String hpua_ID) {
	this.hpua_ID = hpua_ID;
}

public String getPhoneNumber() {
	return phoneNumber;
}

public void setPhoneNumber(String phoneNumber) {
	this.phoneNumber = phoneNumber;
}

public String getTime() {
	return time;
}

public void setTime(String time) {
	this.time = time;
}

@Override
public int describeContents() {
	return 0;
}

@Override
public void writeToParcel(Parcel dest, int flags) {
	// The single int goes first, ahead of the six strings. The reader must take it with readInt at
	// the same spot, or every later string is misread.
	dest.writeInt(anserNumber);
	dest.writeString(hpua_ID);
	dest.writeString(name);
	dest.writeString(personHead);
	dest.writeString(phoneNumber);
	dest.writeString(ques);
	dest.writeString(time);

}
/**
 * Leaves anserNumber at 0 and every string null until the setters run.
 */
public MainChatMsgBean() {
}
/**
 * Mirrors writeToParcel step by step; any new field has to be added at the same position in both
 * methods.
 */
public MainChatMsgBean(Parcel source) {
	anserNumber=source.readInt();
	hpua_ID=source.readString();
	name=source.readString();
	personHead=source.readString();
	phoneNumber=source.readString();
	ques=source.readString();
	time=source.readString();
}


public static final Parcelable.Creator<MainChatMsgBean> CREATOR = new Parcelable.Creator<MainChatMsgBean>() {

	@Override
	public MainChatMsgBean[] newArray(int size) {
		return new MainChatMsgBean[size];
	}

	@Override
	public MainChatMsgBean createFromParcel(Parcel source) {
		return new MainChatMsgBean(source);
	}
};

}
