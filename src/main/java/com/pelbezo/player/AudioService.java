/*
 * Plays one audio source at a time through a MediaPlayer that onBind creates from the bind
 * intent's extras: source path or URL, title, image URL, start position and a local-file flag.
 * Preparation is asynchronous; when it finishes, the service seeks to the saved position, sets
 * isPrepared and calls onStartProgress on every registered callback, and a completed track calls
 * onPlayComplete. changeAudio reuses the same player for another track, and the control and query
 * methods act on it directly. When started, the service also goes to the foreground and opens
 * ScreenOffActivity each time the screen turns on.
 */
package com.pelbezo.player;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.torneza.ljabc.R;

import java.io.File;
import java.io.FileDescriptor;
import java.io.RandomAccessFile;
import java.util.HashSet;
import java.util.Set;

public class AudioService extends Service implements MediaPlayer.OnCompletionListener {

	// service binder
	class AudioBinder extends Binder {
		AudioService getService() {
			return AudioService.this;
		}
	}

	public static final String TAG = "AudioService";

	// service use to play audio
	MediaPlayer player;
	// the player has been prepared, or not
	boolean isPrepared = false;
	// path for audio, web url or local absolute path
	public String url = "";
	// title of the audio
	public String tittle = "";
	// url of the audio's image
	public String imageurl = "";
	// status of local_source
	int isLocalSource = 0;
	// position to seek to once prepared
	int playposition = 0;
	/**
	 * A single binder instance, so every client that binds receives the same service and therefore
	 * the same player.
	 */
	private final IBinder binder = new AudioBinder();
	private OnAudioServiceCallback onAudioServiceCallback;

	/**
	 * Listeners called from the prepared and completion handlers; because this is a set,
	 * registering the same callback twice keeps one entry.
	 */
	private volatile Set<OnAudioServiceCallback> mCallbacks = new HashSet<OnAudioServiceCallback>();

	@Override
	public IBinder onBind(Intent intent) {
		// The bind intent must carry these extras, since the bundle is read without a null check.
		// Android calls onBind only for the first bind with a matching intent, so later clients
		// reuse this player without it being rebuilt.
		Bundle b = intent.getExtras();
		url = b.getString("url");
		tittle = b.getString("tittle");
		playposition = b.getInt("playposition");
		imageurl = b.getString("imageurl");
		// Only the value 1 selects the local-file branch; anything else, including 0 when the
		// extra is absent, hands url to the player as given.
		isLocalSource = b.getInt("isLocalSource"); // local file mode
		Log.e(TAG, "url =======================" + url);

		player = new MediaPlayer();
		player.setOnCompletionListener(this);
		try {
			if (isLocalSource == 1) {
				Log.i(TAG, "loaddone~~");
				// local files carry a 16-byte header before the audio data
				File fil = new File(url);
				RandomAccessFile ra = new RandomAccessFile(fil, "r");
				FileDescriptor fildes = ra.getFD();
				// Plays only the bytes after the header: offset 16 and length file size minus 16,
				// so a 1,016-byte file gives the player 1,000 bytes.
				player.setDataSource(fildes, 16, fil.length() - 16);
			} else {
				// network source mode
				player.setDataSource(url);
			}
			// Returns at once; the prepared callback arrives later on the main looper, after
			// onBind has finished registering the listeners below.
			player.prepareAsync();
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					Log.e(TAG, "onPrepared");
					isPrepared = true;
					// Positions are in milliseconds and are applied only when positive: 30000
					// starts the track 30 s in, while 0 starts it from the beginning.
					if (playposition > 0) {
						Log.e(TAG, "playposition " + playposition);
						player.seekTo(playposition);
					}
					// notify callbacks that playback can start
					for (OnAudioServiceCallback callback : mCallbacks) {
						if (callback != null) {
							callback.onStartProgress();
						}
					}
				}
			});
			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Log.i(TAG, "what: " + what + " extra: " + extra);
					// Only an I/O failure reported in extra gets its own log line. Returning true
					// marks every error handled, so MediaPlayer does not follow it with a
					// completion call.
					switch (extra) {
						case MediaPlayer.MEDIA_ERROR_IO: {
							Log.i(TAG, "MEDIA_ERROR_IO");
							break;
						}
					}
					return true;
				}
			});
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					Log.i(TAG, "播放完毕");
					// Callbacks hear of completion only after a preparation has succeeded; before
					// that the event is just logged.
					if (isPrepared) {
						// notify callbacks that playback has finished
						for (OnAudioServiceCallback callback : mCallbacks) {
							if (callback != null) {
								callback.onPlayComplete();
							}
						}
						return;
					}
				}
			});
			player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
				@Override
				public void onSeekComplete(MediaPlayer mp) {
					Log.i(TAG, "onSeekComplete");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return binder;
	}


	@Override
	public void onCompletion(MediaPlayer player) {
		this.stopSelf();
	}

	@Override
	public void onCreate() {
		super.onCreate();

	}

	/**
	 * reset puts the shared player back in the idle state that setDataSource needs. The listeners
	 * from onBind stay attached, so the new track's preparation again seeks to the new
	 * playposition and notifies callbacks.
	 */
	public void changeAudio(String path, String title, int playposition, String imageurl, int islocal) {
		Log.e(TAG, "path: " + path + " tittle: " + title + " playposition: " + playposition);
		this.tittle = title;
		Log.e(TAG, "tittle: " + this.tittle);
		this.playposition = playposition;
		this.imageurl = imageurl;

		// Before any client has bound, player is null and the call only stores the title, position
		// and image URL.
		if (player != null) {
			player.reset();
			try {
				if (islocal == 1) {
					Log.i(TAG, "loaddone~~");
					File fil = new File(path);
					RandomAccessFile ra = new RandomAccessFile(fil, "r");
					FileDescriptor fildes = ra.getFD();
					// Skips the same 16-byte header as onBind does.
					player.setDataSource(fildes, 16, fil.length() - 16);
				} else {
					player.setDataSource(path);
				}

				player.prepareAsync();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public String getLogoUrl() {
		return imageurl;
	}

	public String getAudioTitle() {
		return tittle;
	}

	/**
	 * This method and the control methods below use player without a null check, so they must only
	 * be called between onBind and onDestroy.
	 */
	public void startAudioPlay() {
		if (!player.isPlaying()) {
			player.start();
		}
	}

	public void pauseAudioPlay() {
		if (player.isPlaying()) {
			player.pause();
		}
	}

	public boolean isAudioPlaying() {
		return player.isPlaying();
	}

	/**
	 * Returns the duration in milliseconds once prepared, or -1 before that; ScreenOffActivity
	 * uses it as its position bar's maximum.
	 */
	public int getAudioDuration() {
		return (isPrepared ? player.getDuration() : -1);
	}

	public void seekAudioTo(int i) {
		Log.e(TAG, "seek: " + i);
		player.seekTo(i);
	}


	public void stopAudioPlay() {
		player.stop();
	}

	/**
	 * Gives -1 before preparation, and keeps -1 if the player throws, because the exception is
	 * caught after the initial value is set.
	 */
	public int getAudioCurrentPosition() {
		int currentPosition = -1;
		if (isPrepared) {
			try {
				if (player != null) {
					currentPosition = player.getCurrentPosition();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return currentPosition;
	}

	// add a callback for progress updates
	public synchronized void addOnAudioServiceCallback(OnAudioServiceCallback callback) {
		Log.e(TAG, "AHAS addServiceCallback " + callback);
		if (!mCallbacks.contains(callback)) {
			mCallbacks.add(callback);
		}
	}

	// remove a callback for progress updates
	public synchronized void removeOnAudioServiceCallback(OnAudioServiceCallback callback) {
		Log.e(TAG, "AHAS removeServiceCallback " + callback);
		if (mCallbacks.contains(callback)) {
			mCallbacks.remove(callback);
		}
	}


	/**
	 * Runs only when the service is started, not merely bound. It posts an ongoing notification
	 * whose tap re-sends this same intent to the service, then registers the screen receiver.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Notification.Builder builder = new Notification.Builder(AudioService.this).setContentTitle("EEEEEEE！")
				.setContentText("WWWWWWW").setContentIntent(PendingIntent.getService(AudioService.this, 0, intent, 0))
				.setSmallIcon(R.drawable.ic_launcher);
		// Id 0 would leave the service in the background.
		startForeground(1, builder.build());
		registerScreenReceiver();

		// Asks the system to recreate the service after it is killed and to deliver the last
		// intent again.
		return Service.START_REDELIVER_INTENT;
	}

	/**
	 * Requires the player created in onBind. Playback is stopped if running, then the player is
	 * reset, released and the field cleared, and the foreground notification is removed.
	 */
	@Override
	public void onDestroy() {
		if (player.isPlaying()) {
			player.stop();
		}
		player.reset();
		player.release();
		player = null;
		stopForeground(true);

		if (screenReceiver != null) {
			unregisterReceiver(screenReceiver);
		}
	}

	private void registerScreenReceiver() {
		// Any registration failure is printed rather than thrown, so starting the service goes on
		// without the receiver.
		try {
			IntentFilter filter = new IntentFilter();

			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			filter.setPriority(1000);

			registerReceiver(screenReceiver, filter);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	// 广播接收
	// 显示息屏界面
	private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Of the three registered actions only screen-on acts. It opens ScreenOffActivity with
			// the current title and image URL, adding FLAG_ACTIVITY_NEW_TASK because the start
			// comes from a service rather than from an activity.
			if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				Log.i(TAG, "ACTION_SCREEN_ON==========");
				Intent lockscreen = new Intent(AudioService.this, ScreenOffActivity.class);
				Bundle b = new Bundle();
				b.putString("tittle", tittle);
				b.putString("imageurl", imageurl);
				lockscreen.putExtras(b);
				lockscreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(lockscreen);
			}
		}
	};

}
