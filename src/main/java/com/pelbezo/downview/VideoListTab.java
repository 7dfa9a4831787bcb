/*
 * Hosts two tabs, one for the Loaddone activity and one for the Loading activity, switched by two
 * radio buttons. On creation it first removes expired downloads from the database and from
 * storage. The delete icon sends a broadcast with action "com.download.showcheckbox", and any
 * registered receiver handles it.
 */
package com.pelbezo.downview;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.pelbezo.player.VideoBean;
import com.example.H5PlusPlugin.XutilsHelper;
import com.torneza.ljabc.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VideoListTab extends TabActivity implements
		CompoundButton.OnCheckedChangeListener {
	private static final String TAG = "VideoListTab";
	private RadioButton radio0, radio1;
	private TabHost localtabHost;
	private TabHost mtabHost;
	private Intent intentA;
	private Intent intentB;
	private Bundle bundle;
	private Context mContext;
	private ImageView sys_set_back;
	DbUtils db;
	private ArrayList<VideoBean> loaddone = new ArrayList<VideoBean>();
	private ArrayList<VideoBean> loading = new ArrayList<VideoBean>();
	private String chapterid;
	private ArrayList<VideoBean> videoBeans;
	private ImageView iv_delete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videolist);
		mContext = VideoListTab.this;
		mtabHost = getTabHost();
		// Same object as mtabHost; both names refer to the activity's single TabHost.
		localtabHost = mtabHost;
		sys_set_back=(ImageView)findViewById(R.id.sys_set_back);
		sys_set_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		db = XutilsHelper.getDb(mContext);
		// Runs once per creation, after db is obtained and before the tabs are built.
		delete();
		
		iv_delete = (ImageView) findViewById(R.id.iv_delete);
		iv_delete.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setAction("com.download.showcheckbox");
				mContext.sendBroadcast(intent);
				Log.d(TAG,"发送广播");
			}
		});

		radio0 = (RadioButton) findViewById(R.id.radio0);
		radio1 = (RadioButton) findViewById(R.id.radio1);
		intentA = new Intent(mContext, Loaddone.class);
		intentB = new Intent(mContext, Loading.class);
		// Both tabs share one label and icon. They are told apart only by the tags TAB_A and TAB_B
		// that onCheckedChanged uses.
		localtabHost.addTab(buildTabSpec("TAB_A", R.string.tab,
				R.drawable.tab_item_press, intentA));
		localtabHost.addTab(buildTabSpec("TAB_B", R.string.tab,
				R.drawable.tab_item_press, intentB));
		// radio0 is checked before the listeners are attached, so no callback fires. The first tab
		// is therefore selected explicitly.
		radio0.setChecked(true);
		localtabHost.setCurrentTab(0);
		radio0.setOnCheckedChangeListener(this);
		radio1.setOnCheckedChangeListener(this);
	}
 

	/**
	 * Deletes every VideoBean whose effective time is a date not after today, along with its
	 * stored file. Records marked "永久" are kept. A null or empty table returns at once.
	 */
	protected void delete() {

		// The yyyy-MM-dd pattern matches the form java.sql.Date.valueOf parses, so today's date
		// can be compared with each stored expiry.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date = sdf.format(new Date());
		Log.d(TAG, "date = " + date);
		try {
			List<VideoBean> vb = db.findAll(VideoBean.class);
			if (vb == null)
				return;
			if (vb.size() == 0)
				return;
			for (int i = 0; i < vb.size(); i++) {
				Log.d(TAG, "videobean = " + vb.get(i).toString());
				if (vb.get(i).getEffectiveTime().equals("永久")) {
					continue;
				}
				// The effective time must be in yyyy-mm-dd form, or valueOf throws
				// IllegalArgumentException.
				java.sql.Date expiry = java.sql.Date.valueOf(vb.get(i)
						.getEffectiveTime());
				java.sql.Date today = java.sql.Date.valueOf(date);// 当前时间
				// after() is strict, so an entry expiring today is deleted: equal dates give false
				// and take the else branch.
				if (expiry.after(today)) {// 截止期限在当前日期之后
					Log.d(TAG, "截止期限大于当前日期");
				} else {
					Log.d(TAG, "截止期限小于当前日期");
					// Deletes by videoid, so every row sharing that id is removed. The file is
					// then removed from the path the bean stores.
					db.delete(VideoBean.class,
							WhereBuilder.b("videoid", "=", vb.get(i)
									.getVideoid()));
					File delFile = new File(vb.get(i).getStoragepath());
					if (delFile.exists() == true) {
						Log.d(TAG, "要删除的文件存在，可以执行删除:" + vb.get(i).getVideoid());
						delFile.delete();
					} else {
						Log.d(TAG, "文件不存在");
					}
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
			Log.d(TAG, "删除文件出错e=" + e.getMessage());
		}
	}

	/**
	 * Only the button that becomes checked acts; the matching unchecked event is ignored. Both
	 * cases leave the delete icon visible.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.radio0:
				mtabHost.setCurrentTabByTag("TAB_A");

				iv_delete.setVisibility(View.VISIBLE);

				break;
			case R.id.radio1:
				mtabHost.setCurrentTabByTag("TAB_B");
				iv_delete.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	/**
	 * Uses mtabHost, so it must be called after getTabHost has assigned that field in onCreate.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		return mtabHost.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon))
				.setContent(content);
	}
}
