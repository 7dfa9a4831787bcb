package com.gensee.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gensee.entity.InitParam;
import com.gensee.view.GSVideoView;

/**
 * Stand-in for the live-video SDK's player (no registry serves the SDK, and its live-video service
 * can't be reached here). Joining reports on the main thread what the service would: the join, the
 * audience (the one viewer) and the start of the video, which shows nothing but the black view;
 * leaving reports the leave.
 */
public class Player {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnPlayListener listener;
	private GSVideoView videoView;
	private boolean videoPaused;
	private boolean audioPaused;

	public void setGSVideoView(GSVideoView videoView) {
		this.videoView = videoView;
	}

	public void join(Context context, InitParam param, final OnPlayListener listener) {
		this.listener = listener;
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onJoin(OnPlayListener.JOIN_OK);
				listener.onRosterTotal(1);
				listener.onVideoBegin();
			}
		});
	}

	/** true pauses the video, false plays it again. */
	public void videoSet(boolean pause) {
		videoPaused = pause;
	}

	/** true mutes the sound, false plays it again. */
	public void audioSet(boolean pause) {
		audioPaused = pause;
	}

	public void leave() {
		if (listener == null)
			return;
		handler.removeCallbacksAndMessages(null);
		final OnPlayListener left = listener;
		listener = null;
		handler.post(new Runnable() {
			@Override
			public void run() {
				left.onLeave(OnPlayListener.LEAVE_NORMAL);
			}
		});
	}

	/** Leaves, if still in the room, and lets go of the view. */
	public void release(Context context) {
		leave();
		videoView = null;
	}
}
