/*
 * Runs the offline downloads one at a time and keeps each VideoBean row's state and sizes in the
 * xUtils database. onReceive turns a start, pause or remove broadcast into a change of the shared
 * static state: the application, one handler per videoid and the one current videoid. It then
 * always calls next, so a free slot goes to the first waiting row. A Callback made for each
 * download stores and broadcasts progress, marks the row on success or failure, and calls end,
 * which frees the slot and starts the next waiting row.
 */
package com.pelbezo.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.example.H5PlusPlugin.XutilsHelper;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pelbezo.downview.LoaddoneVideo;
import com.pelbezo.player.VideoBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The download thread of the offline part, registered in the manifest for what Loading and the players send:
 * com.download.thread {thread "start"/"pause", videobean} and com.download.threadremove {rmvideobean}.
 * It downloads one VideoBean's path to its storagepath at a time (a partial file goes on from where it stopped),
 * keeps the row's filelength, downloadsize and isdownload ("3" waiting, "2" downloading, "4" paused, "1" done),
 * reports com.download.process {videoid, fileLength, downloadLength} as it goes and com.download.pause when it
 * changes a row's state itself, and when one download stops starts the next waiting row.
 */
public class DownloadReceiver extends BroadcastReceiver {
	private static final String TAG = "DownloadReceiver";
	/** the application whose downloads these are */
	private static Context app;
	/** the downloads begun, by videoid: a paused one goes on through its handler */
	private static HashMap<String, HttpHandler<File>> handlers = new HashMap<String, HttpHandler<File>>();
	/** videoid of the row downloading now, null while none is */
	private static String current;

	@SuppressWarnings("unchecked")
	@Override
	public void onReceive(Context context, Intent intent) {
		if (app != context.getApplicationContext()) {
			// the downloads are those of the application running: a new one begins with none
			app = context.getApplicationContext();
			handlers = new HashMap<String, HttpHandler<File>>();
			current = null;
		}
		DbUtils db = XutilsHelper.getDb(app);
		try {
			if ("com.download.threadremove".equals(intent.getAction())) {
				for (VideoBean vb : (ArrayList<VideoBean>) intent.getSerializableExtra("rmvideobean")) {
					remove(db, vb);
				}
			} else {
				String videoid = ((VideoBean) intent.getSerializableExtra("videobean")).getVideoid();
				// A pause is applied in any state. A start runs at once only while no download is
				// current, and a start for the current videoid does nothing.
				if ("pause".equals(intent.getStringExtra("thread"))) {
					pause(db, videoid);
				} else if (current == null) {
					start(db, videoid);
				} else if (!current.equals(videoid)) {
					// one at a time: this one waits its turn
					state(db, find(db, videoid), "3");
					app.sendBroadcast(new Intent("com.download.pause"));
				}
			}
			// next runs after every action, so pausing or removing the current download hands the
			// slot to the first row marked "3". While a download is current, next returns at once.
			next(db);
		} catch (DbException e) {
			Log.e(TAG, "onReceive: " + e.getMessage());
		}
	}

	/** The download row of videoid, or null. */
	public static VideoBean find(DbUtils db, String videoid) throws DbException {
		// Scans every row and returns the first videoid match. Callers may pass a null result
		// straight to state, which ignores it.
		for (VideoBean vb : db.findAll(VideoBean.class)) {
			if (vb.getVideoid().equals(videoid)) {
				return vb;
			}
		}
		return null;
	}

	/**
	 * Writes only the isdownload column, so the sizes stored by Callback are kept. A null row does
	 * nothing.
	 */
	private static void state(DbUtils db, VideoBean vb, String isdownload) throws DbException {
		if (vb != null) {
			vb.setIsdownload(isdownload);
			db.update(vb, WhereBuilder.b("id", "=", vb.getId()), "isdownload");
		}
	}

	private static void start(DbUtils db, String videoid) throws DbException {
		VideoBean vb = find(db, videoid);
		// A videoid whose row is gone starts nothing and leaves current unchanged.
		if (vb == null) {
			return;
		}
		state(db, vb, "2");
		current = videoid;
		// A handler kept from an earlier start is resumed rather than opening a second download to
		// the same file. Otherwise xUtils downloads path to storagepath, and the first true lets
		// it continue a partial file.
		HttpHandler<File> handler = handlers.get(videoid);
		if (handler != null) {
			handler.resume();
		} else {
			handlers.put(videoid, new HttpUtils().download(vb.getPath(), vb.getStoragepath(), true, false, new Callback(videoid)));
		}
	}

	private static void pause(DbUtils db, String videoid) throws DbException {
		HttpHandler<File> handler = handlers.get(videoid);
		if (handler != null) {
			handler.pause();
		}
		// Freeing the slot lets next start a waiting row. This row gets "4", not "3", so next
		// never picks it up.
		if (videoid.equals(current)) {
			current = null;
		}
		state(db, find(db, videoid), "4");
		app.sendBroadcast(new Intent("com.download.pause"));
	}

	/** Stops the download and deletes its row and its file. */
	private static void remove(DbUtils db, VideoBean vb) throws DbException {
		// The handler leaves the map and is cancelled. Clearing current when this was the running
		// download lets next start another row.
		HttpHandler<File> handler = handlers.remove(vb.getVideoid());
		if (handler != null) {
			handler.cancel();
		}
		if (vb.getVideoid().equals(current)) {
			current = null;
		}
		db.delete(VideoBean.class, WhereBuilder.b("videoid", "=", vb.getVideoid()));
		new File(vb.getStoragepath()).delete();
	}

	/** Starts the first waiting row while none is downloading. */
	private static void next(DbUtils db) throws DbException {
		if (current != null) {
			return;
		}
		for (VideoBean vb : db.findAll(VideoBean.class)) {
			if ("3".equals(vb.getIsdownload())) {
				start(db, vb.getVideoid());
				return;
			}
		}
	}

	/** One download's progress and end, on the main thread (heard only while its application runs). */
	private static class Callback extends RequestCallBack<File> {
		private final String videoid;
		/**
		 * The application at creation time. Callbacks of a download begun before onReceive saw a
		 * new application compare unequal to app and are ignored.
		 */
		private final Context context = app;

		Callback(String videoid) {
			this.videoid = videoid;
		}

		/** Keeps the sizes in the row and reports them. */
		private void sizes(DbUtils db, long total, long done) throws DbException {
			// The sizes are broadcast even when the row no longer exists, so the lists update by
			// videoid.
			VideoBean vb = find(db, videoid);
			if (vb != null) {
				vb.setFilelength(total);
				vb.setDownloadsize(done);
				db.update(vb, WhereBuilder.b("id", "=", vb.getId()), "filelength", "downloadsize");
			}
			Intent intent = new Intent("com.download.process");
			intent.putExtra("videoid", videoid);
			intent.putExtra("fileLength", total);
			intent.putExtra("downloadLength", done);
			context.sendBroadcast(intent);
		}

		@Override
		public void onLoading(long total, long done, boolean isUploading) {
			// A negative total is neither stored nor reported.
			if (context != app || total < 0) {
				return;
			}
			try {
				sizes(XutilsHelper.getDb(context), total, done);
			} catch (DbException e) {
				Log.e(TAG, "onLoading: " + e.getMessage());
			}
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			if (context != app) {
				return;
			}
			DbUtils db = XutilsHelper.getDb(context);
			try {
				VideoBean vb = find(db, videoid);
				if (vb != null && LoaddoneVideo.isAudio(vb)) {
					header(responseInfo.result);
				}
				state(db, vb, "1");
				// The header is written before the length is read, so both the row and the report
				// count it: a 1000-byte download ends with filelength and downloadsize 1016.
				sizes(db, responseInfo.result.length(), responseInfo.result.length());
				end(db, false);
			} catch (Exception e) {
				Log.e(TAG, "onSuccess: " + e.getMessage());
			}
		}

		/**
		 * A chapter that plays through AudioService (LoaddoneVideo.isAudio) is kept as AudioService reads a local
		 * file: 16 bytes of header (zeros) before the served data. The header goes before it once the download
		 * is whole, so a partial file holds the served bytes alone and a resumed download's Range (the partial
		 * file's length) counts no header.
		 */
		private void header(File file) throws IOException {
			// Writes 16 zero bytes to a sibling .tmp file, copies the download after them in 8 KB
			// reads until read returns -1, then renames the .tmp over the original.
			File whole = new File(file.getPath() + ".tmp");
			OutputStream out = new FileOutputStream(whole);
			InputStream in = new FileInputStream(file);
			out.write(new byte[16]);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			out.close();
			whole.renameTo(file);
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			Log.e(TAG, videoid + ": " + msg);
			if (context != app) {
				return;
			}
			DbUtils db = XutilsHelper.getDb(context);
			try {
				// it can be tried again from the list, as a paused one
				state(db, find(db, videoid), "4");
				context.sendBroadcast(new Intent("com.download.pause"));
				end(db, true);
			} catch (DbException e) {
				Log.e(TAG, "onFailure: " + e.getMessage());
			}
		}

		/** The download stopped: a failed one keeps its handler, to be tried again; the next waiting one starts. */
		private void end(DbUtils db, boolean failed) throws DbException {
			// Clears current only if it is still this download, since after a pause or a remove it
			// may already be null or belong to another row.
			if (videoid.equals(current)) {
				current = null;
			}
			if (!failed) {
				// Dropping a finished download's handler means a later start opens a new download
				// instead of resuming this one.
				handlers.remove(videoid);
			}
			next(db);
		}
	}
}
