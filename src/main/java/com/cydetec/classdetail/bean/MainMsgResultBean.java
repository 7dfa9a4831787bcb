/*
 * Wraps one page of MainMsgBean messages together with the paging and status numbers total,
 * maxpage and code, plus a user id and face, and parcels the whole page. Each message is written
 * and read through MainMsgBean's own parcel methods, replies included.
 */
package com.cydetec.classdetail.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class MainMsgResultBean implements Parcelable {

	private int total;
	/**
	 * Stays null until setResult is called, or when a null array was parcelled.
	 */
	private MainMsgBean[] result;
	private int maxpage;
	private String userid;
	private String userFace;
	private int code;
	public void setTotal(int total){
	this.total = total;
	}
	public int getTotal(){
	return this.total;
	}
	public void setMaxpage(int maxpage){
	this.maxpage = maxpage;
	}
	public int getMaxpage(){
	return this.maxpage;
	}
	public void setUserid(String userid){
	this.userid = userid;
	}
	public String getUserid(){
	return this.userid;
	}
	public void setCode(int code){
	this.code = code;
	}
	public int getCode(){
	return this.code;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This field order is the format the Parcel constructor reads back. The variable-length
		// result array is written after all the fixed fields.
		dest.writeString(userFace);
		dest.writeString(userid);
		dest.writeInt(total);
		dest.writeInt(code);
		dest.writeInt(maxpage);
		dest.writeParcelableArray(result , flags);
		
	}
	
	public MainMsgResultBean() {
	}

	public MainMsgResultBean(Parcel source) {
		userFace = source.readString();
		userid = source.readString();
		total = source.readInt();
		code = source.readInt();
		maxpage = source.readInt();
		// MainMsgBean's class loader is used to resolve each element's stored class name. The copy
		// then turns the Parcelable[] into a MainMsgBean[], and a null array leaves result null.
		Parcelable[] result_p = source.readParcelableArray(MainMsgBean.class.getClassLoader());
			if(result_p!=null){
				this.result = Arrays.copyOf(result_p,result_p.length,MainMsgBean[].class);
			}
	}
	public String getUserFace() {
		return userFace;
	}

	public void setUserFace(String userFace) {
		this.userFace = userFace;
	}

	public static final Parcelable.Creator<MainMsgResultBean> CREATOR = new Parcelable.Creator<MainMsgResultBean>() {

		@Override
		public MainMsgResultBean[] newArray(int size) {
			return new MainMsgResultBean[size];
		}

		@Override
		public MainMsgResultBean createFromParcel(Parcel source) {
			return new MainMsgResultBean(source);
		}
	};

	public MainMsgBean[] getResult() {
		return result;
	}

	public void setResult(MainMsgBean[] result) {
		this.result = result;
	}
	
}
