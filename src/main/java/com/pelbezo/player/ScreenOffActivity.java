/*
 * Shows a lock-screen playback panel bound to AudioService: title, cover image, a position bar
 * polled once a second, a pause/play toggle and a volume bar tied to the music stream. The bind
 * intent has no extras, so it relies on the service's onBind having already run for an earlier
 * client. Once connected, the activity registers mCallBack: onStartProgress resets the bar to the
 * new track's duration and restarts polling, and onPlayComplete ends it. The left and right
 * buttons only send broadcasts. A touch move at x of 300 px or more, or destroying the activity,
 * stops polling, drops the callback and unbinds.
 */
package com.pelbezo.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torneza.ljabc.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class ScreenOffActivity extends Activity implements View.OnTouchListener {

	private RelativeLayout mLayout; // 定义对象
	private ImageView mScreenImg;// bg
	private TextView tv_tittle; // mediatittle
	private ImageView iv_right;
	private ImageView iv_left;
	private ImageView iv_pause;
	private ImageView iv_imageurl;
	private ImageView imgView_getup_arrow;
	private AnimationDrawable animArrowDrawable = null;
	private SeekBar seekbar = null;
	/**
	 * Track duration in milliseconds from the service, or -1 before preparation; it is set as the
	 * position bar's maximum.
	 */
	int duratime = 0;
	/**
	 * Reflects what the pause button shows, not the player: true means the next tap pauses. It
	 * starts true whatever the player is doing.
	 */
	private Boolean playflag = true;
	private SeekBar soundBar = null;
	private AudioManager audiomanage = null;
	private int maxVolume;
	private int currentVolume; // 当前音量
	private int max;
	private int current;
	/**
	 * Delay in milliseconds between position polls, so the bar refreshes about once a second.
	 */
	private int frequency = 1000;
	/**
	 * While true, each poll schedules the next one; clearing it lets the poll already queued run
	 * and then ends the loop.
	 */
	private boolean cycleflag = true;
	private AudioService audioService;
	boolean isBindService = false; // is bindService created
	/**
	 * While true, volume broadcasts leave the bar alone, so they do not pull it away from the
	 * user's finger.
	 */
	private boolean volumeDragging = false; // volume seekbar ontouch

	public static final String TAG = "ScreenOffActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// show over the lock screen and dismiss the keyguard
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		setContentView(R.layout.activity_screenoff); // show bg

		// The extras must be present; AudioService's screen receiver supplies the title and image
		// URL this way.
		Bundle b = getIntent().getExtras();
		String tittle = b.getString("tittle");

		// Configures the shared image loader before the handler's image message calls
		// displayImage.
		initImageLoader(this);

		tv_tittle = (TextView) findViewById(R.id.tv_tittle);
		tv_tittle.setText(tittle);

		iv_pause = (ImageView) findViewById(R.id.iv_pause);

		//sub title
		iv_imageurl = (ImageView) findViewById(R.id.iv_imageurl);
		//set img
		mScreenImg = (ImageView) findViewById(R.id.screenimg);

		mLayout = (RelativeLayout) findViewById(R.id.rootview); // 获取控件
		mLayout.setOnTouchListener(this); // Touchlisten

		imgView_getup_arrow = (ImageView) findViewById(R.id.getup_arrow);
		animArrowDrawable = (AnimationDrawable) imgView_getup_arrow
				.getBackground();

		// bind to the AudioService
		Intent s = new Intent();
		s.setClass(this, AudioService.class);
		try {
			// The connection arrives later on the main thread; until then audioService is null.
			bindService(s, conn, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		seekbar = (SeekBar) findViewById(R.id.video_seekbar);
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {
				// Only user drags seek, so the handler's own setProgress calls, which arrive with
				// fromUser false, do not move the player. The bar's unit is milliseconds because
				// its maximum is the duration.
				if (fromUser) {
					audioService.seekAudioTo(progress);
				}
			}
		});

		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the right action with a fixed name extra; this class registers no receiver
				// for it.
				Intent s = new Intent();
				s.setAction("com.pelbezo.right");
				s.putExtra("name", "demo_user");
				sendBroadcast(s);
			}
		});

		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Works like the right button, but sends the left action.
				Intent s = new Intent();
				s.setAction("com.pelbezo.left");
				s.putExtra("name", "demo_user");
				sendBroadcast(s);
			}
		});

		audiomanage = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);

		soundBar = (SeekBar)this.findViewById(R.id.voiceseekbar); // 获得音量进度条
		maxVolume = audiomanage // 获取系统音量最大值
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		soundBar.setMax(maxVolume); // 设置最大音量
		currentVolume = audiomanage // 获取系统当前音量
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		soundBar.setProgress(currentVolume); // 设置当前音量

		soundBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() { // 音量改变监听

					@Override
					public void onProgressChanged(SeekBar seekBar,
												  int progress, boolean fromUser) {
						// Sets the system music volume, then reads it back and shows that value,
						// so the bar shows what the system actually stored.
						audiomanage.setStreamVolume(
								AudioManager.STREAM_MUSIC, progress, 0); // 没变一次，系统设置一次音量
						// 同时seekBar设置一次进度
						currentVolume = audiomanage
								.getStreamVolume(AudioManager.STREAM_MUSIC);
						soundBar.setProgress(currentVolume);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						volumeDragging = true;
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						volumeDragging = false;
					}

				});

		IntentFilter ift = new IntentFilter(
				"android.media.VOLUME_CHANGED_ACTION");
		// Keeps the volume bar in step with changes made elsewhere; the receiver is unregistered
		// in onDestroy.
		registerReceiver(receiver, ift);
	}

	/**
	 * Starts polling with an immediate message 1; the handler then reschedules itself every
	 * frequency milliseconds while cycleflag holds.
	 */
	public void startprogress() {
		Log.d(TAG, "-----------startprogress-------------");
		cycleflag = true;
		handler.obtainMessage(1).sendToTarget();
	}

	/**
	 * Queued messages are not removed, so one more poll may still update the bar before the loop
	 * stops.
	 */
	public void stopprogress() {
		Log.d(TAG, "-----------stopprogress-------------");
		cycleflag = false;
	}

	private OnAudioServiceCallback mCallBack = new OnAudioServiceCallback() {

		@Override
		public void onStartProgress() {
			// Called from the service's prepared listener for each new track on the main thread,
			// so views can be changed directly.
			Log.e(TAG, "AHASO title: " + audioService.getAudioTitle());
			tv_tittle.setText(audioService.getAudioTitle());
			handler.sendEmptyMessage(2);

			Log.e(TAG, "AHASO call in onStartProgress");
			// Read after the service has set isPrepared, so this is the real length, for example
			// 180000 for a three-minute track.
			duratime = audioService.getAudioDuration();
			Log.e(TAG, "AHASO duratime : " + duratime);
			seekbar.setMax(duratime);

			// startprogress, as the end of the last track may have stopped the loop
			startprogress();
		}

		@Override
		public void onPlayComplete() {
			Log.e(TAG, "AHA Call in onPlayComplete");
			// Ends the polling loop; the bar keeps its last position.
			stopprogress();
		}
	};

	/**
	 * Created as a field during construction on the main thread, so it is tied to the main looper
	 * and runs messages 1 (poll) and 2 (load image) there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					// update the progress bar and repeat while cycling
					int currentPosition = 0;
					// With no service the bar goes to 0, and a -1 from an unprepared player is
					// clamped to 0 by the bar.
					if (audioService != null)
						currentPosition = audioService.getAudioCurrentPosition();
					seekbar.setProgress(currentPosition);

					Message msgs = new Message();
					msgs.what = 1;
					if (cycleflag) {
						handler.sendMessageDelayed(msgs, frequency);
					}
					break;

				case 2:
					// load the audio's image
					String logourl = audioService.getLogoUrl();
					Log.i(TAG, "logourl: " + logourl);
					ImageLoader.getInstance().displayImage(logourl, iv_imageurl);
					break;

				default:
					break;
			}
		}

	};

	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			audioService = null;
			isBindService = false;
			Log.e(TAG, "onServiceDisconnected=========");
		}

		@Override
		public void onServiceConnected(ComponentName cname, IBinder binder) {
			isBindService = true;
			// The cast works because the service runs in this process and returns its own
			// AudioBinder.
			audioService = ((AudioService.AudioBinder) binder).getService();
			// A track that is already playing produces no new prepared callback, so the title,
			// image, duration and polling are set up here; otherwise the screen waits for
			// onStartProgress.
			if (audioService.isAudioPlaying()) {
				handler.sendEmptyMessage(2);
				Log.e(TAG, "AHASO title: " + audioService.getAudioTitle());
				tv_tittle.setText(audioService.getAudioTitle());

				duratime = audioService.getAudioDuration();
				Log.e(TAG, "AHASO duratime : " + duratime);
				seekbar.setMax(duratime);
				handler.sendEmptyMessage(1);

			}
			audioService.addOnAudioServiceCallback(mCallBack);
			Log.e(TAG, "onServiceConnected============");

			// Attached only after connection, so taps before the service is bound do nothing.
			iv_pause.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (playflag) {
						audioService.pauseAudioPlay();
						iv_pause.setImageResource(R.drawable.video_play);
						playflag = false;
					} else {
						audioService.startAudioPlay();
						iv_pause.setImageResource(R.drawable.video_pause);
						playflag = true;
					}
				}
			});

		}
	};

	// gesture detector
	@SuppressLint("NewApi")
	@Override
	public boolean onTouch(View v, MotionEvent event) { // gesture move
		// iFrom and iTo start at 0 on every event, so only one of them is set per call: DOWN gives
		// a negative difference, and MOVE gives the finger's x itself.
		int iFrom = 0;
		int iTo = 0;

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			iFrom = (int) event.getX(); // 触屏时的当前位置x轴
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Scrolls the layout to its translation minus the finger's x; with no translation, a
			// finger at x 120 gives scrollTo(-120, 0), shifting the content 120 px right.
			iTo = (int) event.getX(); // 移动时的当前位置x轴

			// 当前SV向右滑的距离 = 当前SV的位置 - 手指的位置，即往右滑为负值，因为图片往左移，为负
			int x = (int) mLayout.getTranslationX();
			// 设置SV的新位置
			mLayout.scrollTo(x - iTo, 0);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// 回弹,因为移动图片是直接的scroll，所以结束时要回原位
			mLayout.scrollTo(0, 0);
		}
		System.out.println("X====" + (iTo - iFrom));
		// The screen therefore closes on any MOVE with x at 300 px or more from the layout's left
		// edge, while x 299 keeps it open.
		if (iTo - iFrom >= 300) {
			Log.e(TAG, "unbindservice");

			// Polling stops and the callback is removed before unbinding, so the service no longer
			// calls into the finishing activity.
			stopprogress();
			if (audioService != null) {
				audioService.removeOnAudioServiceCallback(mCallBack);
			}
			unbindservice();
			Log.e(TAG, "afterunbindService");
			finish();

		}
		// Consuming every event keeps MOVE and UP events coming after DOWN.
		return true;
	}

	public void unbindservice() {
		// Guards against a second unbind: the swipe path and onDestroy both call this, and
		// unbindService on a connection that is no longer bound throws.
		if (isBindService && audioService != null) {
			unbindService(conn);
		}
		isBindService = false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStop takes the callback away; shown again, the screen hears track changes and the end once more.
		if (audioService != null) {
			audioService.addOnAudioServiceCallback(mCallBack);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only the callback is dropped while the activity is hidden; the polling loop keeps
		// running.
		if (audioService != null) {
			audioService.removeOnAudioServiceCallback(mCallBack);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (audioService != null) {
			audioService.removeOnAudioServiceCallback(mCallBack);
		}
		// Closed by the back key as by the swipe: the progress loop ends and the service is let go.
		stopprogress();
		unbindservice();
		// Pairs with the volume receiver registered at the end of onCreate.
		unregisterReceiver(receiver);
	}


	private BroadcastReceiver receiver = new BroadcastReceiver() { // 音量变化的广播接收
		// android.media.VOLUME_CHANGED_ACTION
		// EXTRA_VOLUME_STREAM_TYPE 音量领域
		// EXTRA_VOLUME_STREAM_VALUE 音量大小
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("android.media.VOLUME_CHANGED_ACTION".equals(intent.getAction())) {
				// While the user drags, broadcasts are ignored; otherwise the bar takes the
				// reported value, whatever stream the change was on.
				if (!volumeDragging) {
					@SuppressWarnings("unused")
					int streamType = intent
							.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", 0);
					int streamValue = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", 0);
					@SuppressWarnings("unused")
					int preStreamValue = intent.getIntExtra("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE", 0);
					soundBar.setProgress(streamValue);
				}
			}
		}
	};

	/**
	 * Loads the newest requested image first (LIFO), names disc cache files by MD5, and runs
	 * loader threads at priority 3 (NORM_PRIORITY 5 minus 2). The static options are built at
	 * class initialization, before this can run.
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.defaultDisplayImageOptions(options)
				.build();
		ImageLoader.getInstance().init(config);
	}

	// 显示图像的配置
	@SuppressWarnings("deprecation")
	static DisplayImageOptions options = new DisplayImageOptions.
			Builder().cacheInMemory(true)
			.cacheOnDisc(true)
			.build();

}
