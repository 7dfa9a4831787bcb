/*
 * Stores one play-history row per course chapter. PlayerCourse.save deletes the row with the same
 * videoid before saving and fills the course id and cover url from the course's lineContent and
 * the name from the chapter.
 */
package com.pelbezo.player;

/**
 * Where a course chapter was left off, written by the players and listed by PlayRecordActivity: a row of the
 * play history table. chapterid is the course, videoid its chapter, playposition in ms, date
 * "yyyy-MM-dd HH:mm:ss" (so that it sorts by time).
 */
public class PlayRecord {
	/**
	 * Nothing in this class sets id; only toString reads it.
	 */
	private int id;
	private String videoid;
	private String chapterid;
	private String name;
	private String videourl;
	private int playposition;
	/**
	 * sessionid is the one PlayerCourse chose: the intent's resessionid when it is non-empty,
	 * otherwise the saved sessionId preference.
	 */
	private String sessionid;
	private String date;

	public String getVideoid() {
		return videoid;
	}

	public void setVideoid(String videoid) {
		this.videoid = videoid;
	}

	public String getChapterid() {
		return chapterid;
	}

	public void setChapterid(String chapterid) {
		this.chapterid = chapterid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVideourl() {
		return videourl;
	}

	public void setVideourl(String videourl) {
		this.videourl = videourl;
	}

	public int getPlayposition() {
		return playposition;
	}

	public void setPlayposition(int playposition) {
		this.playposition = playposition;
	}

	public String getSessionid() {
		return sessionid;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	@Override
	public String toString() {
		return "PlayRecord [id=" + id + ", videoid=" + videoid + ", chapterid=" + chapterid + ", name=" + name
				+ ", playposition=" + playposition + ", date=" + date + "]";
	}
}
