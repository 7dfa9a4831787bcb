/*
 * Plays PlayerCourse chapters in a VideoView. play sets the chapter and resets the screen; the
 * view then prepares the source, and onPrepared marks it playable, seeks to the pending position
 * and starts. The seekTo field carries the position from play or onPause across that asynchronous
 * preparation. prepared gates the play button, seeking and saving, and message 1 refreshes
 * progress every second while the video plays.
 */
package com.pelbezo.player;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.example.H5PlusPlugin.XutilsHelper;
import com.lidroid.xutils.DbUtils;
import com.pelbezo.downview.PlayRecordActivity;
import com.torneza.ljabc.R;

/**
 * Plays a course chapter (online) or a downloaded video (offline) from the given position, with play/pause,
 * progress and the other chapters to switch to; keeps where it was left off. See PlayerCourse for the extras.
 */
public class TestVideoPlayer extends Activity {
	private PlayerCourse course;
	private DbUtils db;
	private VideoView videoView;
	private ImageView video_playBtn;
	private SeekBar video_seekbar;
	private TextView video_playtime, video_duration, tv_title, click_down;
	private boolean prepared;//当前章节已可播放
	/**
	 * The position in ms applied at the next onPrepared: the intent's playposition for the first
	 * chapter, 0 after a list choice, and the paused spot after onPause.
	 */
	private int seekTo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_now);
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
		videoView = (VideoView) findViewById(R.id.SurfaceView);
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				prepared = true;
				video_seekbar.setMax(videoView.getDuration());
				video_duration.setText(PlayRecordActivity.toTime(videoView.getDuration()));
				// 0 means from the start, so no seek is made.
				if (seekTo > 0) {
					videoView.seekTo(seekTo);
				}
				videoView.start();
				video_playBtn.setImageResource(R.drawable.video_pause);
				handler.sendEmptyMessage(1);
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				video_playBtn.setImageResource(R.drawable.video_play);
			}
		});
		video_playBtn = (ImageView) findViewById(R.id.video_playBtn);
		video_playBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pausing works whenever the view is playing. Starting waits for prepared, so a
				// click during preparation does nothing.
				if (videoView.isPlaying()) {
					videoView.pause();
					video_playBtn.setImageResource(R.drawable.video_play);
				} else if (prepared) {
					videoView.start();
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
					videoView.seekTo(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		ListView lv_playbill = (ListView) findViewById(R.id.lv_playbill);
		lv_playbill.setAdapter(new ArrayAdapter<String>(this, R.layout.videoitem, R.id.tv_videoname, course.names()));
		lv_playbill.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chapter being left is saved before play moves index, and the chosen one
				// starts from 0, even if it is the same chapter.
				savePosition();
				play(position, 0);
			}
		});
		click_down = (TextView) findViewById(R.id.click_down);
		course.offerDownload(this, db, click_down);
		if (course.size() > 0) {
			play(course.index, course.playposition);
		}
	}

	/** Starts chapter i from position (ms). */
	private void play(int i, int position) {
		course.index = i;
		prepared = false;
		seekTo = position;
		tv_title.setText(course.name(i));
		// queued reads the new index, which is why index is set first.
		click_down.setText(course.queued(db) ? "已加入下载" : "下载");
		video_playBtn.setImageResource(R.drawable.video_play);
		video_seekbar.setProgress(0);
		// The time label shows the start position at once, while the seek bar stays at 0 until the
		// duration is known and the loop runs.
		video_playtime.setText(PlayRecordActivity.toTime(position));
		videoView.setVideoPath(course.source(i));
	}

	private void savePosition() {
		if (prepared) {
			// Only a prepared chapter is saved, so leaving before the view has prepared writes no
			// record.
			course.save(db, videoView.getCurrentPosition());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		savePosition();
		if (prepared) {
			// the view lets its player go with its surface: on return it prepares again and goes on from here
			seekTo = videoView.getCurrentPosition();
		}
		videoView.pause();
		video_playBtn.setImageResource(R.drawable.video_play);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeMessages(1);
		// Message 1 is removed before stopPlayback releases the view's player, so the loop does
		// not read the stopped view.
		videoView.stopPlayback();
	}

	/** 1: shows the progress, every second while playing */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					// Pending 1s are dropped before one is rescheduled, and a new one is scheduled
					// only while the video plays.
					handler.removeMessages(1);
					video_seekbar.setProgress(videoView.getCurrentPosition());
					video_playtime.setText(PlayRecordActivity.toTime(videoView.getCurrentPosition()));
					if (videoView.isPlaying()) {
						handler.sendEmptyMessageDelayed(1, 1000);
					}
					break;
			}
		}
	};
}
