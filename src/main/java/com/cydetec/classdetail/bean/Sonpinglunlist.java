/*
 * Holds a flat reply record with the same text, author, time and count fields as MainMsgBean, but
 * without fatherId, type, praise or a nested reply list. It parcels those ten fields in one fixed
 * sequence, and the Parcel constructor, reached through CREATOR, reads them back in that same
 * sequence.
 */
package com.cydetec.classdetail.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Sonpinglunlist implements Parcelable{

	private String answerTime;
	private String hpuaAskQues;
	private int anserCnt;
	private String hpuaUpdateTime;
	private int r;
	private String hpuaAskUser;
	private int hpuaId;
	private int clickpraiseCnt;
	private String userFace;
	private String syusName;
	public void setHpuaAskQues(String hpuaAskQues){
	this.hpuaAskQues = hpuaAskQues;
	}
	public String getHpuaAskQues(){
	return this.hpuaAskQues;
	}
	public void setAnserCnt(int anserCnt){
	this.anserCnt = anserCnt;
	}
	public int getAnserCnt(){
	return this.anserCnt;
	}
	public void setAnswerTime(String answerTime){
	this.answerTime = answerTime;
	}
	public String getAnswerTime(){
	return this.answerTime;
	}
	public void setHpuaUpdateTime(String hpuaUpdateTime){
	this.hpuaUpdateTime = hpuaUpdateTime;
	}
	public String getHpuaUpdateTime(){
	return this.hpuaUpdateTime;
	}
	public void setR(int r){
	this.r = r;
	}
	public int getR(){
	return this.r;
	}
	public void setHpuaId(int hpuaId){
	this.hpuaId = hpuaId;
	}
	public int getHpuaId(){
	return this.hpuaId;
	}
	public void setHpuaAskUser(String hpuaAskUser){
	this.hpuaAskUser = hpuaAskUser;
	}
	public String getHpuaAskUser(){
	return this.hpuaAskUser;
	}
	public void setClickpraiseCnt(int clickpraiseCnt){
	this.clickpraiseCnt = clickpraiseCnt;
	}
	public int getClickpraiseCnt(){
	return this.clickpraiseCnt;
	}
	public void setUserFace(String userFace){
	this.userFace = userFace;
	}
	public String getUserFace(){
	return this.userFace;
	}
	public void setSyusName(String syusName){
	this.syusName = syusName;
	}
	public String getSyusName(){
	return this.syusName;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Uses the same sequence as MainMsgBean's writeToParcel, minus fatherId at the start and
		// type, praise and the reply array at the end. The two layouts are therefore not
		// interchangeable: a MainMsgBean parcel read here would put its fatherId into answerTime.
		dest.writeString(answerTime);
		dest.writeString(hpuaAskQues);
		dest.writeString(hpuaUpdateTime);
		dest.writeString(syusName);
		dest.writeString(userFace);
		dest.writeInt(anserCnt);
		dest.writeInt(clickpraiseCnt);
		dest.writeString(hpuaAskUser);
		dest.writeInt(hpuaId);
		dest.writeInt(r);
	}

	/**
	 * Leaves the four ints at 0 and the six strings null until the setters run.
	 */
	public Sonpinglunlist() {
	}

	/**
	 * Reads in write order; the four int reads sit at positions six, seven, nine and ten, between
	 * the string reads.
	 */
	public Sonpinglunlist(Parcel source) {
		answerTime = source.readString();
		hpuaAskQues = source.readString();
		hpuaUpdateTime = source.readString();
		syusName = source.readString();
		userFace = source.readString();
		anserCnt = source.readInt();
		clickpraiseCnt = source.readInt();
		hpuaAskUser = source.readString();
		hpuaId = source.readInt();
		r = source.readInt();
	}

	/**
	 * The bare name Creator resolves because the nested types of the implemented Parcelable
	 * interface are in scope in this class.
	 */
	public static final Creator<Sonpinglunlist> CREATOR = new Parcelable.Creator<Sonpinglunlist>() {

		@Override
		public Sonpinglunlist[] newArray(int size) {
			return new Sonpinglunlist[size];
		}

		@Override
		public Sonpinglunlist createFromParcel(Parcel source) {
			return new Sonpinglunlist(source);
		}
	};
	
}
