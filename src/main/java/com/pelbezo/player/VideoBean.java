/*
 * Serializable holder for one offline item's download record, with plain getters and setters over
 * its columns and no logic beyond toString. Progress is the pair downloadsize over filelength, and
 * state is the isdownload code string. Callers write these fields directly, so nothing here keeps
 * downloadsize within filelength or checks that isdownload holds one of the listed codes.
 */
package com.pelbezo.player;

import java.io.Serializable;

/**
 * One video or audio of a course kept for offline use: a row of the downloads table (DbUtils maps each field
 * to a column of its name, id being the key). chapterid is the course it belongs to, videoid its chapter.
 * isdownload: "1" finished, "2" downloading, "3" waiting, "4" paused.
 */
public class VideoBean implements Serializable {
	/**
	 * Kept fixed so that serialized instances stay readable after compatible field changes;
	 * without it, Java serialization derives an id from the class shape and rejects any mismatch.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * No setter exists and nothing in this class assigns it, so it is filled only by row mapping
	 * such as DbUtils'; a fresh instance reads 0.
	 */
	private int id;
	private String videoid;
	private String chapterid;
	private String isdownload;
	/**
	 * Both sizes start at 0, so a percentage such as downloadsize * 100 / filelength needs
	 * filelength above 0; for example, 512 of 2048 bytes gives 25.
	 */
	private long filelength;
	private long downloadsize;
	private String storagepath;//本地文件路径
	private String path;//网络地址
	private String effectiveTime;//有效期 yyyy-MM-dd 或 "永久"
	private String teacher;
	private String videoname;//课程名
	private String name;//章节名
	private String videourl;//课程图片
	private String detail;

	public int getId() {
		return id;
	}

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

	public String getIsdownload() {
		return isdownload;
	}

	public void setIsdownload(String isdownload) {
		this.isdownload = isdownload;
	}

	public long getFilelength() {
		return filelength;
	}

	public void setFilelength(long filelength) {
		this.filelength = filelength;
	}

	public long getDownloadsize() {
		return downloadsize;
	}

	public void setDownloadsize(long downloadsize) {
		this.downloadsize = downloadsize;
	}

	public String getStoragepath() {
		return storagepath;
	}

	public void setStoragepath(String storagepath) {
		this.storagepath = storagepath;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getEffectiveTime() {
		return effectiveTime;
	}

	public void setEffectiveTime(String effectiveTime) {
		this.effectiveTime = effectiveTime;
	}

	public String getTeacher() {
		return teacher;
	}

	public void setTeacher(String teacher) {
		this.teacher = teacher;
	}

	public String getVideoname() {
		return videoname;
	}

	public void setVideoname(String videoname) {
		this.videoname = videoname;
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

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	@Override
	public String toString() {
		// Leaves out teacher, videoname, videourl and detail, so a logged record shows only the
		// id, links, paths, progress, validity and chapter name.
		return "VideoBean [id=" + id + ", videoid=" + videoid + ", chapterid=" + chapterid + ", isdownload=" + isdownload
				+ ", filelength=" + filelength + ", downloadsize=" + downloadsize + ", storagepath=" + storagepath
				+ ", path=" + path + ", effectiveTime=" + effectiveTime + ", name=" + name + "]";
	}
}
