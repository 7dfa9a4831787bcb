/*
 * Turns a player's launch Intent into one list of playable chapters, either a course detail's
 * chapterList or a list of downloaded VideoBeans. It answers name, source and id by index for
 * whichever list the loaddone flag chose. The players move index as chapters change and call save
 * to keep the current chapter's position in PlayRecord or NativePlayRecord. queued and download
 * look up and add the current chapter among the download rows and ask DownloadReceiver to start
 * it.
 */
package com.pelbezo.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.pelbezo.download.DownloadReceiver;
import com.pelbezo.downview.CONST;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * What the players play, from their Intent: faclass "plugtest" = the chapters of a course (extra json = the
 * course detail's result, {lineContent, chapterList[]{id,detail,lookDetail,name,path}}, extra id = the chapter
 * to start), faclass "loaddone" = downloaded files (extra videobeans and index, or one videobean). Both may
 * give playposition (ms). It keeps the place left off (PlayRecord for a course chapter, NativePlayRecord for a
 * download) and queues a course chapter for download.
 */
class PlayerCourse {
	private static final String TAG = "PlayerCourse";
	final boolean loaddone;
	private ArrayList<VideoBean> videoBeans;
	private JSONObject lineContent = new JSONObject();
	private JSONArray chapterList = new JSONArray();
	private final String sessionid;
	int index;
	/**
	 * playposition is only the starting point of the first chapter shown; the players start every
	 * later chapter from 0.
	 */
	final int playposition;

	@SuppressWarnings("unchecked")
	PlayerCourse(Context context, Intent intent) {
		Bundle b = intent.getExtras();
		loaddone = "loaddone".equals(b.getString("faclass"));
		playposition = b.getInt("playposition");
		String resessionid = b.getString("resessionid");
		// A missing or empty resessionid falls back to the saved sessionId preference, and to an
		// empty string if none was saved.
		sessionid = resessionid != null && resessionid.length() > 0 ? resessionid
				: context.getSharedPreferences("LJabc", Context.MODE_PRIVATE).getString("sessionId", "");
		if (loaddone) {
			videoBeans = (ArrayList<VideoBean>) b.getSerializable("videobeans");
			// A launch with a single videobean becomes a one-item list, and index 0 (the value
			// when no index extra is given) plays it.
			if (videoBeans == null) {
				videoBeans = new ArrayList<VideoBean>();
				videoBeans.add((VideoBean) b.getSerializable("videobean"));
			}
			index = b.getInt("index");
			return;
		}
		try {
			JSONObject json = new JSONObject(b.getString("json"));
			lineContent = json.getJSONObject("lineContent");
			chapterList = json.getJSONArray("chapterList");
		} catch (JSONException e) {
			// A missing or bad json leaves the empty objects set at declaration, so size() is 0
			// and the players play nothing.
			Log.e(TAG, "json: " + e.getMessage());
		}
		// index becomes the position of the chapter whose id equals the id extra. With no match it
		// stays 0; with duplicates the last match wins.
		for (int i = 0; i < chapterList.length(); i++) {
			if (chapterList.optJSONObject(i).optString("id").equals(b.getString("id"))) {
				index = i;
			}
		}
	}

	int size() {
		return loaddone ? videoBeans.size() : chapterList.length();
	}

	List<String> names() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < size(); i++) {
			names.add(name(i));
		}
		return names;
	}

	String name(int i) {
		return loaddone ? videoBeans.get(i).getName() : chapterList.optJSONObject(i).optString("name");
	}

	/** The chapter's media: its path online, the downloaded file offline. */
	String source(int i) {
		return loaddone ? videoBeans.get(i).getStoragepath() : chapterList.optJSONObject(i).optString("path");
	}

	/**
	 * Offline this is the current download's videourl; online it is the course's videoUrl, the
	 * same for every chapter.
	 */
	String imageurl() {
		return loaddone ? videoBeans.get(index).getVideourl() : lineContent.optString("videoUrl");
	}

	private String videoid(int i) {
		return loaddone ? videoBeans.get(i).getVideoid() : chapterList.optJSONObject(i).optString("id");
	}

	/** Keeps where the current chapter was left off, replacing its earlier record. */
	void save(DbUtils db, int position) {
		// Deleting by videoid before saving replaces any older position with the latest one. The
		// date uses the device's default time zone.
		try {
			if (loaddone) {
				db.delete(NativePlayRecord.class, WhereBuilder.b("videoid", "=", videoid(index)));
				NativePlayRecord record = new NativePlayRecord();
				record.setVideoid(videoid(index));
				record.setPlayposition(position);
				db.save(record);
			} else {
				db.delete(PlayRecord.class, WhereBuilder.b("videoid", "=", videoid(index)));
				PlayRecord record = new PlayRecord();
				record.setVideoid(videoid(index));
				record.setChapterid(lineContent.optString("id"));
				record.setName(name(index));
				record.setVideourl(lineContent.optString("videoUrl"));
				record.setPlayposition(position);
				record.setSessionid(sessionid);
				record.setDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				db.save(record);
			}
		} catch (DbException e) {
			Log.e(TAG, "save: " + e.getMessage());
		}
	}

	/** Whether the current course chapter is already among the downloads. */
	boolean queued(DbUtils db) {
		try {
			return DownloadReceiver.find(db, videoid(index)) != null;
		} catch (DbException e) {
			Log.e(TAG, "queued: " + e.getMessage());
		}
		return false;
	}

	/** Stores the current course chapter as a waiting download and asks the download thread to start it. */
	void download(Context context, DbUtils db) throws DbException {
		// The row starts as "3", so DownloadReceiver either starts it at once or leaves it for
		// next while another download is current.
		JSONObject chapter = chapterList.optJSONObject(index);
		VideoBean vb = new VideoBean();
		vb.setVideoid(videoid(index));
		vb.setChapterid(lineContent.optString("id"));
		vb.setIsdownload("3");
		vb.setPath(source(index));
		// The file goes into the private folder named by CONST.userid as videoid, "_" and the
		// url's last segment: id 42 with …/media/a.mp3 becomes 42_a.mp3.
		vb.setStoragepath(new File(context.getDir(CONST.userid, Context.MODE_PRIVATE),
				videoid(index) + "_" + Uri.parse(source(index)).getLastPathSegment()).getPath());
		vb.setEffectiveTime(lineContent.optString("effectiveTime"));
		vb.setTeacher(lineContent.optString("teacher"));
		vb.setVideoname(lineContent.optString("videoName"));
		vb.setName(name(index));
		vb.setVideourl(lineContent.optString("videoUrl"));
		vb.setDetail(chapter.optString("detail"));
		db.save(vb);
		Intent intent = new Intent();
		intent.setAction("com.download.thread");
		Bundle bundle = new Bundle();
		bundle.putString("thread", "start");
		bundle.putSerializable("videobean", vb);
		intent.putExtras(bundle);
		context.sendBroadcast(intent);
	}

	/** The download button of a course chapter: queues the chapter once; hidden for a downloaded file. */
	void offerDownload(final Context context, final DbUtils db, final TextView click_down) {
		// A click checks queued first, so a chapter already among the rows is not saved twice. The
		// label changes only after download has stored the row.
		click_down.setVisibility(loaddone ? View.GONE : View.VISIBLE);
		click_down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (queued(db)) {
					Toast.makeText(context, "已在下载列表中", Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					download(context, db);
					click_down.setText("已加入下载");
					Toast.makeText(context, "已加入下载列表", Toast.LENGTH_SHORT).show();
				} catch (DbException e) {
					Log.e(TAG, "download: " + e.getMessage());
				}
			}
		});
	}
}
