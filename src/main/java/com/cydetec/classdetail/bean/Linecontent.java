/*
 * Holds one course record as twenty string fields, set and read through plain getters and setters,
 * and lets it pass between Android components as a Parcelable. writeToParcel flattens the fields
 * into a Parcel in one fixed sequence. The Parcel constructor, reached through CREATOR, reads them
 * back in that same sequence. Nothing is checked or converted on the way, so prices, counts and
 * times stay strings and null fields come back as null.
 */
package com.cydetec.classdetail.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Linecontent implements Parcelable{
	private String saleqty;
	private String adaptobject;
	private String address;
	private String countdown;
	private String couponstatus;
	private String coursetype;
	private String currenttime;
	private String detail;
	private String isTrainLimit;//是否超出了单人参与课程的次数
	public String getIsTrainLimit() {
		return isTrainLimit;
	}

	public void setIsTrainLimit(String isTrainLimit) {
		this.isTrainLimit = isTrainLimit;
	}

	private String effectivetime;
	private String id;
	private String playqty;
	private String sjprice;
	private String teacher;
	/**
	 * This is a separate field from isTrainLimit, and both are parcelled: trainlimit is the
	 * fourteenth value written and isTrainLimit the twentieth, so changing either one means
	 * changing both parcel methods at the matching position.
	 */
	private String trainlimit;
	private String typename;
	private String videoname;
	private String videopath;
	private String videourl;
	private String yhprice;
	public void setAdaptobject(String adaptobject){
		this.adaptobject = adaptobject;
	}
	public String getAdaptobject(){
		return this.adaptobject;
	}
	public void setDetail(String detail){
		this.detail = detail;
	}
	public String getDetail(){
		return this.detail;
	}
	public void setVideourl(String videourl){
		this.videourl = videourl;
	}
	public String getVideourl(){
		return this.videourl;
	}
	public void setVideopath(String videopath){
		this.videopath = videopath;
	}
	public String getVideopath(){
		return this.videopath;
	}
	public void setVideoname(String videoname){
		this.videoname = videoname;
	}
	public String getVideoname(){
		return this.videoname;
	}
	public void setTypename(String typename){
		this.typename = typename;
	}
	public String getTypename(){
		return this.typename;
	}
	public void setCurrenttime(String currenttime){
		this.currenttime = currenttime;
	}
	public String getCurrenttime(){
		return this.currenttime;
	}
	public void setId(String id){
		this.id = id;
	}
	public String getId(){
		return this.id;
	}
	public void setCountdown(String countdown){
		this.countdown = countdown;
	}
	public String getCountdown(){
		return this.countdown;
	}
	public void setYhprice(String yhprice){
		this.yhprice = yhprice;
	}
	public String getYhprice(){
		return this.yhprice;
	}
	public void setAddress(String address){
		this.address = address;
	}
	public String getAddress(){
		return this.address;
	}
	public void setCouponstatus(String couponstatus){
		this.couponstatus = couponstatus;
	}
	public String getCouponstatus(){
		return this.couponstatus;
	}
	public void setSaleqty(String saleqty){
		this.saleqty = saleqty;
	}
	public String getSaleqty(){
		return this.saleqty;
	}
	public void setPlayqty(String playqty){
		this.playqty = playqty;
	}
	public String getPlayqty(){
		return this.playqty;
	}
	public void setSjprice(String sjprice){
		this.sjprice = sjprice;
	}
	public String getSjprice(){
		return this.sjprice;
	}
	public void setTrainlimit(String trainlimit){
		this.trainlimit = trainlimit;
	}
	public String getTrainlimit(){
		return this.trainlimit;
	}
	public void setEffectivetime(String effectivetime){
		this.effectivetime = effectivetime;
	}
	public String getEffectivetime(){
		return this.effectivetime;
	}
	public void setTeacher(String teacher){
		this.teacher = teacher;
	}
	public String getTeacher(){
		return this.teacher;
	}
	public void setCoursetype(String coursetype){
		this.coursetype = coursetype;
	}
	public String getCoursetype(){
		return this.coursetype;
	}
	/**
	 * Leaves every field null; callers fill the object through the setters, or use the Parcel
	 * constructor instead.
	 */
	public Linecontent(){}
	@Override
	public int describeContents() {
		// Returns 0 because only strings are written, so the parcel carries no file descriptors.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		 // Each field is written as a bare string with no name or tag, so a value is known only by
		 // its position and this sequence is the format. isTrainLimit is declared after detail but
		 // is written last.
		 dest.writeString(saleqty);
	      dest.writeString(adaptobject);
	      dest.writeString(address);
	      dest.writeString(countdown);
	      dest.writeString(couponstatus);
	      dest.writeString(coursetype);
	      dest.writeString(currenttime);
	      dest.writeString(detail);
	      dest.writeString(effectivetime);
	      dest.writeString(id);
	      dest.writeString(playqty);
	      dest.writeString(sjprice);
	      dest.writeString(teacher);
	      dest.writeString(trainlimit);
	      dest.writeString(typename);
	      dest.writeString(videoname);
	      dest.writeString(videopath);
	      dest.writeString(videourl);
	      dest.writeString(yhprice);
	        dest.writeString(isTrainLimit);	    

	    
	}

	/**
	 * Must read in exactly the order writeToParcel wrote. Inserting, dropping or reordering one
	 * read shifts every later field; for example, skipping the address read would put countdown's
	 * value into address, couponstatus's into countdown, and so on down to the end.
	 */
	public Linecontent(Parcel source) {
		saleqty = source.readString();
		adaptobject = source.readString();
		address = source.readString();
		countdown = source.readString();
		couponstatus = source.readString();
		coursetype = source.readString();
		 currenttime = source.readString();
	      detail = source.readString();
	      effectivetime = source.readString();
	      id = source.readString();
	      playqty = source.readString();
	      sjprice = source.readString();
	      teacher = source.readString();
	      trainlimit = source.readString();
	      typename = source.readString();
	      videoname = source.readString();
	      videopath = source.readString();
	      videourl = source.readString();
	      yhprice = source.readString();
	        // Read last, after yhprice, to match its late position in writeToParcel.
	        isTrainLimit = source.readString();
	
	}

	/**
	 * Android looks up this static field by name to rebuild instances. createFromParcel hands the
	 * Parcel to the Parcel constructor, and newArray returns a typed array whose slots start null.
	 */
	public static final Parcelable.Creator<Linecontent> CREATOR = new Parcelable.Creator<Linecontent>() {
		public Linecontent[] newArray(int size) {
			return new Linecontent[size];
		}

		@Override
		public Linecontent createFromParcel(Parcel source) {
			return new Linecontent(source);
		}
	};
}
