/*
 * Shows one chapter of a PlayerCourse at a time and has AudioService play it. onCreate starts and
 * binds the service with the first chapter. The connection then either switches the service to
 * this chapter or, if the service already holds it prepared, begins at once. Arrows, list and
 * lock-screen broadcasts all go through change, which saves the old position, resets the screen
 * and asks the service for the new source. The prepared flag gates play, seeking and saving, and
 * message 1 refreshes progress each second while audio plays.
 */
package com.pelbezo.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.H5PlusPlugin.XutilsHelper;
import com.lidroid.xutils.DbUtils;
import com.pelbezo.downview.PlayRecordActivity;
import com.torneza.ljabc.R;

/**
 * Plays a course chapter (online) or a downloaded audio (offline) through AudioService, from the given
 * position, with play/pause, progress and the previous/next chapter (also asked for by the lock screen's
 * com.pelbezo.left/right broadcasts); keeps where it was left off. See PlayerCourse for the extras.
 */
public class TestMp3Player extends Activity implements OnAudioServiceCallback {
	private PlayerCourse course;
	private DbUtils db;
	private AudioService audioService;
	private ImageView video_playBtn;
	private SeekBar video_seekbar;
	private TextView video_playtime, video_duration, tv_title, click_down;
	private boolean prepared;//当前章节已可播放
	/**
	 * bound records whether bindService succeeded, so onDestroy unbinds and stops the service only
	 * in that case.
	 */
	private boolean bound;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_testmp3player);
		db = XutilsHelper.getDb(this);
		course = new PlayerCourse(this, getIntent());
		tv_title = (TextView) findViewById(R.id.tv_title);
		video_playtime = (TextView) findViewById(R.id.video_playtime);
		video_duration = (TextView) findViewById(R.id.video_duration);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		video_playBtn = (ImageView) findViewById(R.id.video_playBtn);
		video_playBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before preparation audioService may still be null, so clicks are ignored.
				// Starting again also restarts the progress loop, which stops itself once playing
				// stops.
				if (!prepared) {
					return;
				}
				if (audioService.isAudioPlaying()) {
					audioService.pauseAudioPlay();
					video_playBtn.setImageResource(R.drawable.video_play);
				} else {
					audioService.startAudioPlay();
					video_playBtn.setImageResource(R.drawable.video_pause);
					handler.sendEmptyMessage(1);
				}
			}
		});
		video_seekbar = (SeekBar) findViewById(R.id.video_seekbar);
		video_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser && prepared) {
					audioService.seekAudioTo(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				change(course.index - 1);
			}
		});
		findViewById(R.id.iv_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				change(course.index + 1);
			}
		});
		ListView lv_playbill = (ListView) findViewById(R.id.lv_playbill);
		lv_playbill.setAdapter(new ArrayAdapter<String>(this, R.layout.videoitem, R.id.tv_videoname, course.names()));
		lv_playbill.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				change(position);
			}
		});
		click_down = (TextView) findViewById(R.id.click_down);
		course.offerDownload(this, db, click_down);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.pelbezo.right");
		filter.addAction("com.pelbezo.left");
		// The receiver is registered before the empty-course return so that the unregister in
		// onDestroy always has a match.
		registerReceiver(receiver, filter);
		// With no chapters, no service is started or bound and bound stays false.
		if (course.size() == 0) {
			return;
		}
		show();
		Intent intent = new Intent(this, AudioService.class);
		Bundle b = new Bundle();
		b.putString("url", course.source(course.index));
		b.putString("tittle", course.name(course.index));
		b.putInt("playposition", course.playposition);
		b.putString("imageurl", course.imageurl());
		b.putInt("isLocalSource", course.loaddone ? 1 : 0);
		intent.putExtras(b);
		// A started service outlives the unbinding, which is why onDestroy also calls stopService.
		startService(intent);
		bound = bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}

	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			audioService = ((AudioService.AudioBinder) service).getService();
			audioService.addOnAudioServiceCallback(TestMp3Player.this);
			if (!course.source(course.index).equals(audioService.url)) {
				// the service was left playing something else: it plays this instead
				audioService.changeAudio(course.source(course.index), course.name(course.index), course.playposition,
						course.imageurl(), course.loaddone ? 1 : 0);
			} else if (audioService.getAudioDuration() != -1) {
				onStartProgress();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			prepared = false;
			handler.removeMessages(1);
			audioService = null;
		}
	};

	/** Goes to chapter i, keeping where the current one was left off. */
	private void change(int i) {
		// Indices before the first or after the last chapter, and calls made before the service
		// connects, are ignored, so the arrows do nothing at either end.
		if (i < 0 || i >= course.size() || audioService == null) {
			return;
		}
		// Saved before index moves, so the position is stored for the chapter being left.
		savePosition();
		course.index = i;
		show();
		// A changed chapter starts from 0; only the first one uses the intent's playposition.
		audioService.changeAudio(course.source(i), course.name(i), 0, course.imageurl(), course.loaddone ? 1 : 0);
	}

	/** The current chapter, not yet playable. */
	private void show() {
		// Clearing prepared and stopping message 1 keeps the progress loop and saving off until
		// the new source is ready.
		prepared = false;
		handler.removeMessages(1);
		tv_title.setText(course.name(course.index));
		click_down.setText(course.queued(db) ? "已加入下载" : "下载");
		video_playBtn.setImageResource(R.drawable.video_play);
		video_seekbar.setProgress(0);
		video_playtime.setText(PlayRecordActivity.toTime(0));
		video_duration.setText(PlayRecordActivity.toTime(0));
	}

	/** AudioService: the chapter is prepared (and at its position): it plays. */
	@Override
	public void onStartProgress() {
		prepared = true;
		audioService.startAudioPlay();
		video_seekbar.setMax(audioService.getAudioDuration());
		video_duration.setText(PlayRecordActivity.toTime(audioService.getAudioDuration()));
		video_playBtn.setImageResource(R.drawable.video_pause);
		handler.sendEmptyMessage(1);
	}

	@Override
	public void onPlayComplete() {
		video_playBtn.setImageResource(R.drawable.video_play);
	}

	private void savePosition() {
		if (prepared) {
			// Only once prepared: before that, audioService may be null and the chapter has not
			// begun.
			course.save(db, audioService.getAudioCurrentPosition());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		savePosition();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeMessages(1);
		unregisterReceiver(receiver);
		if (bound) {
			// Saved before unbinding, while audioService can still report the position.
			savePosition();
			if (audioService != null) {
				audioService.removeOnAudioServiceCallback(this);
			}
			unbindService(conn);
			stopService(new Intent(this, AudioService.class));
		}
	}

	/** com.pelbezo.right: next chapter, com.pelbezo.left: previous one (from the lock screen) */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any action other than com.pelbezo.right goes back one chapter.
			change("com.pelbezo.right".equals(intent.getAction()) ? course.index + 1 : course.index - 1);
		}
	};

	/** 1: shows the progress, every second while playing */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					// Pending 1s are removed first, so only one loop runs however often it is
					// started. It reschedules only while audio plays, so a pause ends it.
					handler.removeMessages(1);
					int position = audioService.getAudioCurrentPosition();
					video_seekbar.setProgress(position);
					video_playtime.setText(PlayRecordActivity.toTime(position));
					if (audioService.isAudioPlaying()) {
						handler.sendEmptyMessageDelayed(1, 1000);
					}
					break;
			}
		}
	};
}
