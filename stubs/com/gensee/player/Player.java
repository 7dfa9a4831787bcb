package com.gensee.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gensee.entity.InitParam;
import com.gensee.view.GSVideoView;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the live-video SDK's player (no registry serves the SDK, and its live-video service
 * can't be reached here). The room's terms, which the service would hold, are read from the join key k
 * that the app's backend hands out with the lesson (the backend stand-in writes it so):
 * "SHA-256 hex of the join password:start time in epoch ms:capacity". Rooms are the players of this
 * process, kept by number. Joining answers on the main thread with onJoin:
 * 8 where k can't be read or joinPwd is not the room's password, 4 before the start time,
 * 12 where the room already holds capacity viewers, else 6 (joined), followed by onRosterTotal(viewers)
 * to everyone in the room and onVideoBegin (the video is the black view). A viewer (userId) who joins
 * again from another player pushes the earlier player out with onLeave(14). Leaving reports onLeave(0)
 * and the smaller audience to the others.
 */
public class Player {
	private static final Map<String, List<Player>> rooms = new HashMap<String, List<Player>>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnPlayListener listener;
	private GSVideoView videoView;
	private boolean videoPaused;
	private boolean audioPaused;
	private String number;
	private long userId;

	public void setGSVideoView(GSVideoView videoView) {
		this.videoView = videoView;
	}

	public void join(Context context, InitParam param, final OnPlayListener listener) {
		this.listener = listener;
		final int result = admit(param);
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onJoin(result);
				if (result == OnPlayListener.JOIN_OK) {
					roster();
					listener.onVideoBegin();
				}
			}
		});
	}

	private int admit(InitParam param) {
		String[] k = param.getK() == null ? new String[0] : param.getK().split(":");
		long start;
		int capacity;
		try {
			start = Long.parseLong(k[1]);
			capacity = Integer.parseInt(k[2]);
		} catch (RuntimeException unreadable) {
			return OnPlayListener.JOIN_FAILED;
		}
		if (k.length != 3 || !k[0].equals(sha256(param.getJoinPwd()))) {
			return OnPlayListener.JOIN_FAILED;
		}
		if (System.currentTimeMillis() < start) {
			return OnPlayListener.JOIN_NOT_STARTED;
		}
		List<Player> room = rooms.get(param.getNumber());
		if (room == null) {
			room = new ArrayList<Player>();
			rooms.put(param.getNumber(), room);
		}
		Player earlier = null;
		for (Player p : room) {
			if (p.userId == param.getUserId())
				earlier = p;
		}
		if (earlier == null && room.size() >= capacity) {
			return OnPlayListener.JOIN_FULL;
		}
		if (earlier != null) {
			earlier.quit(OnPlayListener.LEAVE_ELSEWHERE);
		}
		number = param.getNumber();
		userId = param.getUserId();
		room.add(this);
		return OnPlayListener.JOIN_OK;
	}

	/** Tells everyone in this player's room how many viewers it holds. */
	private void roster() {
		List<Player> room = rooms.get(number);
		for (final Player p : room) {
			final int total = room.size();
			p.handler.post(new Runnable() {
				@Override
				public void run() {
					if (p.listener != null)
						p.listener.onRosterTotal(total);
				}
			});
		}
	}

	private static String sha256(String text) {
		if (text == null)
			return "";
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/** true pauses the video, false plays it again. */
	public void videoSet(boolean pause) {
		// Only the flag is stored, and nothing reads it, since the black view carries no stream;
		// the SDK's player pauses or resumes the video it receives.
		videoPaused = pause;
	}

	/** true mutes the sound, false plays it again. */
	public void audioSet(boolean pause) {
		// Likewise only stored, since no sound plays here; the SDK's player mutes or resumes the
		// audio it receives.
		audioPaused = pause;
	}

	public void leave() {
		quit(OnPlayListener.LEAVE_NORMAL);
	}

	private void quit(final int reason) {
		if (listener == null)
			return;
		handler.removeCallbacksAndMessages(null);
		final OnPlayListener left = listener;
		listener = null;
		List<Player> room = number == null ? null : rooms.get(number);
		if (room != null) {
			room.remove(this);
			if (!room.isEmpty())
				room.get(0).roster();
		}
		number = null;
		handler.post(new Runnable() {
			@Override
			public void run() {
				left.onLeave(reason);
			}
		});
	}

	/** Leaves, if still in the room, and lets go of the view. */
	public void release(Context context) {
		leave();
		videoView = null;
	}
}
