/*
 * Models one message in a threaded list, with its text, author, times, counts and an array of
 * replies that are themselves MainMsgBean objects, so a thread can nest to any depth. Parcelling
 * is recursive: writeToParcel writes the scalar fields and then the reply array. Each reply in
 * that array writes its own replies in turn. The Parcel constructor rebuilds the tree in the same
 * order.
 */
package com.cydetec.classdetail.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class MainMsgBean implements Parcelable {

	private String fatherId;
	private int praise;
	private String answerTime;
	private int type;
	public int getPraise() {
		return praise;
	}

	public void setPraise(int praise) {
		this.praise = praise;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	private String hpuaAskQues;
	private int anserCnt;
	private String hpuaUpdateTime;
	private int r;
	private String hpuaAskUser;
	private int hpuaId;
	/**
	 * May be null: the no-argument constructor leaves it null, and so does unparcelling when a
	 * null array was written.
	 */
	private MainMsgBean[] sonpinglunlists;

	public MainMsgBean[] getSonpinglunlists() {
		return sonpinglunlists;
	}

	public void setSonpinglunlists(MainMsgBean[] sonpinglunlists) {
		this.sonpinglunlists = sonpinglunlists;
	}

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
		// Strings and ints are interleaved in a fixed sequence that differs from the declaration
		// order, and the Parcel constructor depends on this exact sequence.
		dest.writeString(fatherId);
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
		dest.writeInt(type);
		dest.writeInt(praise);
		// Written last. writeParcelableArray stores the array length and, for each element, its
		// class name followed by that element's own writeToParcel output, so nested replies are
		// written recursively.
		dest.writeParcelableArray(sonpinglunlists, flags);
	}
	public String getFatherId() {
		return fatherId;
	}

	public void setFatherId(String fatherId) {
		this.fatherId = fatherId;
	}

	public MainMsgBean() {
	}

	public MainMsgBean(Parcel source) {
		fatherId = source.readString();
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
		type = source.readInt();
		praise = source.readInt();
		// readParcelableArray returns a Parcelable[], which cannot simply be cast to
		// MainMsgBean[]. The class loader lets it resolve the MainMsgBean class name stored for
		// each element.
		Parcelable[] sonpinglunlists_p = source.readParcelableArray(MainMsgBean.class.getClassLoader());
		if(sonpinglunlists_p!=null){
			// Arrays.copyOf with MainMsgBean[].class copies the elements into a real MainMsgBean[]
			// of the same length; an element of any other type would throw ArrayStoreException.
			// For example, three parcelled replies come back as a three-element MainMsgBean[] in
			// their original order.
			sonpinglunlists = Arrays.copyOf(sonpinglunlists_p,sonpinglunlists_p.length,MainMsgBean[].class);
		}
	}

	public static final Parcelable.Creator<MainMsgBean> CREATOR = new Parcelable.Creator<MainMsgBean>() {

		@Override
		public MainMsgBean[] newArray(int size) {
			return new MainMsgBean[size];
		}

		@Override
		public MainMsgBean createFromParcel(Parcel source) {
			return new MainMsgBean(source);
		}
	};
	
}
