/*
 * Holds one course's downloads for the download lists: its chapter rows plus display strings
 * already formatted by whoever fills it. It computes nothing itself.
 */
package com.pelbezo.player;

import java.util.ArrayList;

/**
 * The downloads of one course, as the download lists show them: its VideoBeans, the number finished
 * ("3", or "2/3" where some are not) and their size ("1.50M").
 */
public class ChapterBean {
	private String chapterid;
	private ArrayList<VideoBean> videoBeans;
	private String effectiveTime;
	private String teacher;
	private String videoName;
	private String videoUrl;
	/**
	 * downsize and downcount are ready-made text such as "1.50M" and "2/3", not numbers, so they
	 * are shown exactly as given.
	 */
	private String downsize;
	private String downcount;

	public String getChapterid() {
		return chapterid;
	}

	public void setChapterid(String chapterid) {
		this.chapterid = chapterid;
	}

	public ArrayList<VideoBean> getVideoBeans() {
		return videoBeans;
	}

	public void setVideoBeans(ArrayList<VideoBean> videoBeans) {
		this.videoBeans = videoBeans;
	}

	public void setEffectiveTime(String effectiveTime) {
		this.effectiveTime = effectiveTime;
	}

	public void setTeacher(String teacher) {
		this.teacher = teacher;
	}

	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getDownsize() {
		return downsize;
	}

	public void setDownsize(String downsize) {
		this.downsize = downsize;
	}

	public String getDowncount() {
		return downcount;
	}

	public void setDowncount(String downcount) {
		this.downcount = downcount;
	}

	/**
	 * toString leaves out videoBeans and videoUrl, so logging a bean does not print its whole list
	 * of rows.
	 */
	@Override
	public String toString() {
		return "ChapterBean [chapterid=" + chapterid + ", videoName=" + videoName + ", teacher=" + teacher
				+ ", effectiveTime=" + effectiveTime + ", downcount=" + downcount + ", downsize=" + downsize + "]";
	}
}
