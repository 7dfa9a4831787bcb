package com.gensee.player;

import com.gensee.entity.UserInfo;

/**
 * Stand-in for the live-video SDK's player listener (no registry serves the SDK), with the result
 * codes the player reports.
 */
public interface OnPlayListener {
	/** onJoin: the room has not started yet. */
	int JOIN_NOT_STARTED = 4;
	/** onJoin: the viewer has joined the live room. */
	int JOIN_OK = 6;
	/** onJoin: the room could not be joined (unknown room or wrong password). */
	int JOIN_FAILED = 8;
	/** onJoin: the room holds as many viewers as it may. */
	int JOIN_FULL = 12;
	/** onLeave: the viewer left the room. */
	int LEAVE_NORMAL = 0;
	/** onLeave: the same viewer joined the room from elsewhere. */
	int LEAVE_ELSEWHERE = 14;

	void onVideoSize(int width, int height, boolean isPortrait);

	void onVideoEnd();

	void onVideoBegin();

	void onUserUpdate(UserInfo userInfo);

	void onUserLeave(UserInfo userInfo);

	void onUserJoin(UserInfo userInfo);

	void onSubject(String subject);

	void onRosterTotal(int total);

	void onRollcall(int timeout);

	void onReconnecting();

	void onPublish(boolean isPlaying);

	void onPublicMsg(long userId, String msg);

	void onPageSize(int pos, int width, int height);

	void onMicNotify(int notify);

	void onLottery(int cmd, String info);

	void onLiveText(String language, String text);

	void onLeave(int reason);

	void onJoin(int result);

	void onInvite(int type, boolean isOpen);

	void onFileShareDl(int ret, String fileUrl, String fileName);

	void onFileShare(int cmd, String fileName, String fileUrl);

	void onErr(int errCode);

	void onDocSwitch(int docType, String docName);

	void onCaching(boolean isCaching);

	void onAudioLevel(int level);
}
