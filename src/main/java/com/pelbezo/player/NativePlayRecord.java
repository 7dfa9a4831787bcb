/*
 * Stores one playback position per downloaded file. PlayerCourse.save deletes any row with the
 * same videoid before saving, so each videoid has at most one row.
 */
package com.pelbezo.player;

/**
 * Where a downloaded video or audio was left off (playposition in ms), written by the players and read by
 * LoaddoneVideo: a row of its own table.
 */
public class NativePlayRecord {
	private int id;
	private String videoid;
	private int playposition;

	public String getVideoid() {
		return videoid;
	}

	public void setVideoid(String videoid) {
		this.videoid = videoid;
	}

	public int getPlayposition() {
		return playposition;
	}

	public void setPlayposition(int playposition) {
		this.playposition = playposition;
	}

	@Override
	public String toString() {
		return "NativePlayRecord [id=" + id + ", videoid=" + videoid + ", playposition=" + playposition + "]";
	}
}
