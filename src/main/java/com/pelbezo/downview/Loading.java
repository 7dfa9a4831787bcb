/*
 * Shows the unfinished downloads stored in the local database as a list, keeps the rows in step
 * with broadcasts from the download side, and lets the user pause or resume a row and delete
 * several rows at once. The activity and its adapter share one videoBeans list object, so any
 * change the activity makes shows up on the next notifyDataSetChanged. UI refreshes go through the
 * handler: message 0 re-binds the list, 1 reloads it from the database, and 3 rewrites the storage
 * labels. The four receivers are registered in onResume and unregistered in onPause, so progress
 * arrives only while the screen is in front.
 */
package com.pelbezo.downview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cydetec.netStateLib.NetUtils;
import com.pelbezo.player.VideoBean;
import com.example.H5PlusPlugin.XutilsHelper;
import com.torneza.ljabc.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Loading extends Activity {
	private static final String TAG = "Loading";
	private ListView lv_download;
	private myAdapter adapter;
	/**
	 * Holds every database row whose status is not "1". After setVideoBeans the adapter keeps this
	 * same object, so clearing or removing here changes what the list shows.
	 */
	private ArrayList<VideoBean> videoBeans = new ArrayList<VideoBean>();
	private Receiver receiver;
	private String chapterid;
	private DbUtils db;
	private LinearLayout ll_bottom;
	private TextView tv_cancel, tv_suredelete, tv_usesize, tv_freesize;
	/**
	 * Read by getView to show or hide each row's checkbox. MyReceiver sets it, and cancel and
	 * delete clear it.
	 */
	private boolean ischeckshow = false;
	private Context mContext;

	/**
	 * Only builds views, listeners and receiver objects. Data loading and receiver registration
	 * wait for onResume.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downloadlist);
		mContext = this;
		db = XutilsHelper.getDb(mContext);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("下载中");
		adapter = new myAdapter(mContext);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_suredelete = (TextView) findViewById(R.id.tv_suredelete);
		lv_download = (ListView) findViewById(R.id.lv_download);
		lv_download.setAdapter(adapter);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		receiver = new Receiver();
		netWorkReceiver = new NetWorkReceiver();
		myReceiver = new MyReceiver();
		pauseReceiver = new PauseReceiver();
		tv_usesize = (TextView) findViewById(R.id.tv_usesize);
		tv_freesize = (TextView) findViewById(R.id.tv_freesizes);
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ischeckshow = false;
				ll_bottom.setVisibility(View.GONE);
				// Message 0 re-renders the rows without checkboxes. It also resets every selection
				// to false, because setVideoBeans calls initDate.
				handler.obtainMessage(0).sendToTarget();
			}
		});
		tv_suredelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ll_bottom.setVisibility(View.GONE);
				ischeckshow = false;
				// The map is keyed by index in videoBeans, so the selected beans are collected
				// before any removal. Removing during this scan would shift the indexes: with
				// [A,B,C] and A and C selected, removing A first moves C to index 1.
				HashMap<Integer, Boolean> smap = adapter.getIsSelected();
				ArrayList<VideoBean> delvb = new ArrayList<VideoBean>();
				for (int i = 0; i < videoBeans.size(); i++) {
					if (smap.get(i)) {
						delvb.add(videoBeans.get(i));
					}
				}
				Boolean b = false;
				if (delvb.size() != 0) {

					for (int i = 0; i < delvb.size(); i++) {
						if (delvb.get(i).getIsdownload().equals("2") || delvb.get(i).getIsdownload().equals("4")) {
							b = true;
						}
						// Removes by object rather than by index, so earlier removals in this loop
						// do not change which bean a later step removes.
						videoBeans.remove(delvb.get(i));
					}
					Intent intent = new Intent();
					intent.setAction("com.download.threadremove");
					// The whole list of removed beans goes to the download side in one broadcast.
					// Message 0 then re-binds the shorter list and clears all selections.
					intent.putExtra("rmvideobean", delvb);
					// 发送广播
					sendBroadcast(intent);
					handler.obtainMessage(0).sendToTarget();
				} else {
					Toast.makeText(mContext, "您还未选中章节", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * 获取手机内部可用空间大小
	 * 
	 * @return
	 */
	private float getAvailableInternalMemorySize() {
		// getExternalStorageDirectory获取根路径
		File p = Environment.getExternalStorageDirectory();
		Log.d(TAG, "path==============" + p + "============" + Environment.getDataDirectory().getPath() + "========"
				+ Environment.getDownloadCacheDirectory());
		StatFs stat = getStatFs(Environment.getDataDirectory().getPath());
		return calculateSizeInGB(stat);
	}

	/**
	 * Returns null when the StatFs constructor throws; calculateSizeInGB turns null into 0.
	 */
	private StatFs getStatFs(String path) {
		StatFs fs;
		try {
			fs = new StatFs(path);

		} catch (Exception e) {
			e.printStackTrace();
			fs = null;
			Log.d(TAG, "e=" + e.getMessage());
		}
		return fs;
	}

	/**
	 * getAvailableBlocksLong and getBlockSizeLong need API 18, so the NewApi lint check is
	 * silenced here.
	 */
	@SuppressLint("NewApi")
	private float calculateSizeInGB(StatFs stat) {
		float size = 0;
		if (stat != null) {
			Log.d(TAG, "calculateSizeInGB stat.getAvailableBlocks() = " + stat.getAvailableBlocksLong());
			// The block size is divided by 1024³ in float before it is multiplied, so no large
			// long product is formed. For example, 4096-byte blocks with 2,621,440 available give
			// 4096/1073741824 × 2,621,440 = 10.0 GB.
			size = (stat.getAvailableBlocksLong() * (stat.getBlockSizeLong() / (1024f * 1024f * 1024f)));
		}
		return size;
	}

	/**
	 * Runs on every return to the screen. It registers the receivers and rebuilds the list from
	 * the database, so statuses written elsewhere while the screen was hidden are picked up.
	 */
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "loading onresume");
		registerReceiver(myReceiver, new IntentFilter("com.download.showcheckbox"));
		registerReceiver(receiver, new IntentFilter("com.download.process"));
		registerReceiver(netWorkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		registerReceiver(pauseReceiver, new IntentFilter("com.download.pause"));
		initImageLoader(mContext);

		try {
			if (videoBeans != null) {
				// Clearing first keeps rows from doubling on each resume.
				videoBeans.clear();
			}
			// The message is only queued, so the storage labels update after onResume returns.
			handler.obtainMessage(3).sendToTarget();
			List<VideoBean> tmpbeans = db.findAll(VideoBean.class);
			if (tmpbeans != null) {
				for (int i = 0; i < tmpbeans.size(); i++) {
					// Rows with status "1" (which getView shows as finished) are kept off this
					// screen.
					if (!tmpbeans.get(i).getIsdownload().equals("1")) {
						videoBeans.add(tmpbeans.get(i));
					}
				}
				// Passes the same list object and resets the selection map to false for each
				// index.
				adapter.setVideoBeans(videoBeans);
				adapter.notifyDataSetChanged();
			} else {
				Log.d(TAG, "tmpbeans is null ");
				Toast.makeText(mContext, "暂无正在下载的文件", Toast.LENGTH_SHORT).show();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each receiver registered in onResume is unregistered here, one for one. Unregistering a
	 * receiver that is not registered throws IllegalArgumentException, so the two methods must
	 * change together.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
		unregisterReceiver(myReceiver);
		unregisterReceiver(netWorkReceiver);
		unregisterReceiver(pauseReceiver);
	}

	
	/** 提示会有流量费 */
	public void showalert() {
		// 不是wifi就采用数据显示
		if (!NetUtils.isWifi(mContext)) {
			Log.d(TAG, "当前网络不是wifi");
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage("您现在使用的是运营商网络\n继续下载可能产生超额流量费");
			builder.setNegativeButton("暂停下载", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setPositiveButton("继续下载", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.show();
		} else {
			Log.d(TAG, "现在使用的是wifi");
		}
	}


	/**
	 * Handles "com.download.process" broadcasts, which carry videoid, downloadLength and
	 * fileLength extras.
	 */
	class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			Log.d(TAG, "收到广播videoid=" + bundle.getString("videoid") + "downloadLength = " + bundle.getLong("downloadLength") + "fileLength = " + bundle.getLong("fileLength"));
			// The long extras are narrowed to int for ProgressBar, which takes int values; lengths
			// up to Integer.MAX_VALUE pass unchanged.
			int fileLength = (int) bundle.getLong("fileLength");
			int downloadLength = (int) bundle.getLong("downloadLength");
			int position = -1;
			// Finds the last row with a matching id; position stays -1 when the row is absent, for
			// example after it was deleted or finished.
			for (int i = 0; i < videoBeans.size(); i++) {
				if (videoBeans.get(i).getVideoid().equals(bundle.getString("videoid"))) {
					position = i;
				}
			}
			if (position == -1) {
				Log.d(TAG, "debug======" + "videoid=" + videoid);
			} else {
				// videoid remembers the last id seen. The first broadcast for a different id marks
				// that row "2" in memory only, not in the database, and switches its icon to the
				// downloading one.
				if (!bundle.getString("videoid").equals(videoid)) {
					videoid = bundle.getString("videoid");
					if (position != -1) {
						videoBeans.get(position).setIsdownload("2");
					}
					updatedownicon(position);
				}
				if (position != -1) {
					// Draws straight onto the visible row instead of notifying the adapter, so
					// each progress tick does not re-inflate every row.
					updateProgressPartly(0, position, fileLength, downloadLength);
				} else {
					Log.d(TAG, "传入videoid出错,videoid = " + videoid);
				}
				// Equal, non-zero lengths mean the file is complete. The row leaves this list
				// because the screen shows only unfinished items, and message 3 refreshes the
				// storage labels. The downloadLength != 0 check keeps a row whose lengths are both still zero.
				if (fileLength == downloadLength && downloadLength != 0 && position != -1) {
					handler.obtainMessage(3).sendToTarget();
					if (videoBeans.contains(videoBeans.get(position))) {
						videoBeans.remove(position);
						Log.d(TAG, "数据列表中删除position ：" + position + "videoid =" + videoid);
					}
					adapter.setVideoBeans(videoBeans);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Handles "com.download.showcheckbox": it turns on selection mode, re-renders the rows with
	 * checkboxes through message 0 (which also clears old selections) and shows the bottom bar.
	 */
	class MyReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "MyReceiver onreceive");
			ischeckshow = true;
			handler.obtainMessage(0).sendToTarget();
			ll_bottom.setVisibility(View.VISIBLE);
		}
	}

	/** 网络改变监听 */
	class NetWorkReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			// A device without a wifi or mobile radio has no info of that type, and its state stays null.
			@SuppressWarnings("deprecation")
			NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI), mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo.State wifiState = wifi != null ? wifi.getState() : null;
			NetworkInfo.State mobileState = mobile != null ? mobile.getState() : null;
			if (wifiState != null && mobileState != null && NetworkInfo.State.CONNECTED != wifiState
			// 当然，这里只考虑了更普遍的使用流量的情况，而没有考虑类型为2G、3G等其他的情况。
					&& NetworkInfo.State.CONNECTED == mobileState) {
				Log.d(TAG, "手机网络连接成功");
				handler.sendEmptyMessageDelayed(1, 3000);
			} else if (wifiState != null && mobileState != null && NetworkInfo.State.CONNECTED != wifiState && NetworkInfo.State.CONNECTED != mobileState) {
				Log.d(TAG, "网络断开");
			} else if (wifiState != null && NetworkInfo.State.CONNECTED == wifiState) {
				Log.d(TAG, "无线网络连接成功");

			}

		}
	}

	/** 暂停广播监听，延迟刷新下载列表 */
	class PauseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "PauseReceiver onreceive");
			handler.sendEmptyMessageDelayed(1, 1000);
		}
	}

	private NetWorkReceiver netWorkReceiver;
	private MyReceiver myReceiver;
	private PauseReceiver pauseReceiver;
	private TextView tv_title;
	/**判断当前下载是否为新的下载任务*/
	String videoid = "0";
	/** 更新部分进度条 */
	private void updateProgressPartly(int progress, int position, int fileLength, int downloadLength) {
		int dm_VisibleFirstPosi = lv_download.getFirstVisiblePosition();// 当前可见区域的第一个条目
		int dm_VisibleLastPosi = lv_download.getLastVisiblePosition();// 当前可见区域的最后一个条目

		if (position >= dm_VisibleFirstPosi && position <= dm_VisibleLastPosi) {
			View view = lv_download.getChildAt(position - dm_VisibleFirstPosi);// 获取当前需要更新条目界面
			ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
			progressBar.setMax(fileLength);
			progressBar.setProgress(downloadLength);
			TextView tv_wancheng = (TextView) view.findViewById(R.id.tv_wancheng);
			tv_wancheng.setText(getM(downloadLength) + "/" + getM(fileLength) + "M");
		}
	}

	/** 更新下载按钮为选中状态 */
	private void updatedownicon(int position) {
		int dm_VisibleFirstPosi = lv_download.getFirstVisiblePosition();// 当前可见区域的第一个条目
		int dm_VisibleLastPosi = lv_download.getLastVisiblePosition();// 当前可见区域的最后一个条目

		if (position >= dm_VisibleFirstPosi && position <= dm_VisibleLastPosi) {
			View view = lv_download.getChildAt(position - dm_VisibleFirstPosi);// 获取当前需要更新条目界面
			ImageView iv_control = (ImageView) view.findViewById(R.id.iv_control);
			Log.d(TAG, "updateProgressPartly set iv_control");
			iv_control.setImageResource(R.drawable.downloadstart);
		}
	}

	/**
	 * Converts bytes to MB with two decimals: 5,242,880 gives "5.00" and 1,500,000 gives "1.43".
	 * Zero gives an empty string, so a new download shows "/x.xxM".
	 */
	public String getM(double k) {
		double m;
		String p1;
		if (k == 0) {
			p1 = "";
		} else {
			m = k / 1048576;
			DecimalFormat df = new DecimalFormat("#0.00");
			p1 = df.format(m);
			Log.e(TAG, "p1=" + p1);
		}
		return p1;
	}

	/**
	 * Renders one row per bean and tracks checkbox state by row index.
	 */
	class myAdapter extends BaseAdapter {

		private ArrayList<VideoBean> videoBeans;
		/** 用来控制CheckBox的选中状况 */
		private HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
		// 上下文对象
		private Context context;

		// 自定义构造器，传入上下文
		public myAdapter(Context context) {
			this.context = context;
			isSelected = new HashMap<Integer, Boolean>();
		}

		public ArrayList<VideoBean> getVideoBeans() {
			return videoBeans;
		}

		/**
		 * Stores the caller's list reference and resets selection for indexes 0 to size-1. Keys
		 * past the new size, left from a longer earlier list, stay but are never read.
		 */
		public void setVideoBeans(ArrayList<VideoBean> videoBeans) {
			this.videoBeans = videoBeans;
			initDate();
		}

		// 初始化isSelected的数据
		public void initDate() {
			for (int i = 0; i < videoBeans.size(); i++) {
				getIsSelected().put(i, false);
			}
		}

		public HashMap<Integer, Boolean> getIsSelected() {
			return isSelected;
		}

		public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
			this.isSelected = isSelected;
		}

		@Override
		public int getCount() {
			return videoBeans != null ? videoBeans.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return videoBeans != null ? videoBeans.get(position) : "";
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(R.layout.barlist, null);
			// 视频名称
			final TextView tv_videoname = (TextView) view.findViewById(R.id.tv_videoname);
			// 进度条
			final ProgressBar pb = (ProgressBar) view.findViewById(R.id.progressBar);
			final CheckBox cb_chose = (CheckBox) view.findViewById(R.id.cb_chose);
			cb_chose.setChecked(isSelected.get(position));
			if (ischeckshow) {
				cb_chose.setVisibility(View.VISIBLE);
			} else {
				cb_chose.setVisibility(View.GONE);
			}
			// 点击时切换isSelected中的选中状况
			cb_chose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (isSelected.get(position)) {
						isSelected.put(position, false);
						setIsSelected(isSelected);
					} else {
						isSelected.put(position, true);
						setIsSelected(isSelected);
					}
				}
			});
			final TextView tv_tittle = (TextView) view.findViewById(R.id.tv_tittle);
			tv_tittle.setText(videoBeans.get(position).getVideoname());
			// 显示章节icon
			ImageView iv_headicon = (ImageView) view.findViewById(R.id.iv_headicon);
			ImageLoader.getInstance().displayImage(videoBeans.get(position).getVideourl(), iv_headicon);
			TextView tv_content = (TextView) view.findViewById(R.id.tv_content);// 章节描述
			tv_content.setText(videoBeans.get(position).getDetail());
			TextView tv_videoid = (TextView) view.findViewById(R.id.tv_videoid);// 视频ID
			tv_videoid.setText(videoBeans.get(position).getVideoid());

			tv_videoname.setText(videoBeans.get(position).getName());/* 视频名称 */
			// 视频大小
			TextView tv_videosize = (TextView) view.findViewById(R.id.tv_videosize);
			tv_videosize.setText(getM(videoBeans.get(position).getFilelength()) + "M");
			final TextView tv_wancheng = (TextView) view.findViewById(R.id.tv_wancheng);
			final ImageView iv_control = (ImageView) view.findViewById(R.id.iv_control);

			if (videoBeans.get(position).getIsdownload().equals("1")) {
				Log.d(TAG, "已下载页面应该走这里");
				pb.setMax(100);
				pb.setProgress(100);
				tv_wancheng.setText("已完成");
				iv_control.setImageResource(R.drawable.download_pausing_icon);
			} else if (videoBeans.get(position).getIsdownload().equals("2")) {
				int downloadLength = (int) videoBeans.get(position).getDownloadsize();
				int fileLength = (int) videoBeans.get(position).getFilelength();
				Log.d(TAG, "x=" + fileLength + "y=" + downloadLength);
				pb.setMax(fileLength);
				pb.setProgress(downloadLength);
				tv_wancheng.setText(getM(downloadLength) + "/" + getM(fileLength) + "M");
				iv_control.setImageResource(R.drawable.downloadstart);
			} else if (videoBeans.get(position).getIsdownload().equals("3")) {
				tv_wancheng.setText("等待中");
				iv_control.setImageResource(R.drawable.download_pausing_icon);
				int downloadLength = (int) videoBeans.get(position).getDownloadsize();
				int fileLength = (int) videoBeans.get(position).getFilelength();
				Log.d(TAG, "x=" + fileLength + "y=" + downloadLength);
				pb.setMax(fileLength);
				pb.setProgress(downloadLength);
			} else if (videoBeans.get(position).getIsdownload().equals("4")) {
				tv_wancheng.setText("暂停");
				iv_control.setImageResource(R.drawable.download_pausing_icon);
				int downloadLength = (int) videoBeans.get(position).getDownloadsize();
				int fileLength = (int) videoBeans.get(position).getFilelength();
				Log.d(TAG, "x=" + fileLength + "y=" + downloadLength);
				pb.setMax(fileLength);
				pb.setProgress(downloadLength);
			}
			/**
			 * 控制是否暂停 点击后发送广播通知下载线程暂停或继续
			 */
			iv_control.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					/** 判断当前是否有网络连接 */
					if (!NetUtils.isConnected(context)) {
						Toast.makeText(context, "请检查网络连接", Toast.LENGTH_SHORT).show();
					} else {

						if (videoBeans.get(position).getIsdownload().equals("2")) {

							// The database is written before the broadcast, so a later reload
							// through message 1 reads "4" instead of bringing back the old status.
							updateVideoBeans(videoBeans.get(position).getVideoid(), db, "4");
							videoBeans.get(position).setIsdownload("4");
							iv_control.setImageResource(R.drawable.download_pausing_icon);
							tv_wancheng.setText("暂停");
							Intent intent = new Intent();
							intent.setAction("com.download.thread");
							Bundle bundle = new Bundle();
							bundle.putString("thread", "pause");
							bundle.putSerializable("videobean", videoBeans.get(position));
							intent.putExtras(bundle);
							sendBroadcast(intent);
						} else if (videoBeans.get(position).getIsdownload().equals("4")) {

							// 不是wifi就采用数据显示
							if (!NetUtils.isWifi(mContext)) {
								Log.d(TAG, "当前网络不是wifi");
								AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
								builder.setMessage("您现在使用的是运营商网络\n继续下载可能产生超额流量费");
								builder.setNegativeButton("暂停下载", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								builder.setPositiveButton("继续下载", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										updateVideoBeans(videoBeans.get(position).getVideoid(), db, "2");
										videoBeans.get(position).setIsdownload("2");
										iv_control.setImageResource(R.drawable.downloadstart);
										// This label stays until the next progress broadcast for
										// the row replaces it with sizes.
										tv_wancheng.setText("下载中");
										Intent intent = new Intent();
										intent.setAction("com.download.thread");
										Bundle bundle = new Bundle();
										bundle.putString("thread", "start");
										bundle.putSerializable("videobean", videoBeans.get(position));
										intent.putExtras(bundle);
										sendBroadcast(intent);
										dialog.dismiss();
									}
								});
								builder.show();
							} else {

								Log.d(TAG, "现在使用的是wifi");
								updateVideoBeans(videoBeans.get(position).getVideoid(), db, "2");
								videoBeans.get(position).setIsdownload("2");
								iv_control.setImageResource(R.drawable.downloadstart);
								tv_wancheng.setText("下载中");
								Intent intent = new Intent();
								intent.setAction("com.download.thread");
								Bundle bundle = new Bundle();
								bundle.putString("thread", "start");
								bundle.putSerializable("videobean", videoBeans.get(position));
								intent.putExtras(bundle);
								sendBroadcast(intent);
							}
						} else if (videoBeans.get(position).getIsdownload().equals("1") || videoBeans.get(position).getIsdownload().equals("3")) {
							Log.d(TAG, "下载完成或等待中的不能暂停");
						}
					}

				}
			});

			return view;
		}

	}

	/**
	 * 更新数据库中该视频的下载状态
	 * 
	 * @param videoid
	 */
	public void updateVideoBeans(String videoid, DbUtils db, String downstatus) {
		try {
			List<VideoBean> vb = db.findAll(VideoBean.class);
			for (int i = 0; i < vb.size(); i++) {
				if (vb.get(i).getVideoid().equals(videoid)) {
					VideoBean tmp = vb.get(i);
					tmp.setIsdownload(downstatus);
					// Writes only the isdownload column of the row with this id; downloadsize and
					// the other fields stay as stored.
					db.update(tmp, WhereBuilder.b("id", "=", tmp.getId()), "isdownload");
				}
			}

		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lowers the loader threads' priority, keeps one size per image in the memory cache, names
	 * disc files by MD5, and uses LIFO order so the most recently requested images load first.
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Created on the main thread with the no-argument constructor, so every message runs there and
	 * may touch views. Message codes 0, 1 and 3 are used; others are ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				adapter.setVideoBeans(videoBeans);
				adapter.notifyDataSetChanged();
				break;
			case 1:
				// Repeats onResume's load: it clears the list, refills it with non-"1" rows and
				// re-binds, which also resets selections.
				if (videoBeans != null) {
					videoBeans.clear();
				}
				try {
					List<VideoBean> tmpbeans = db.findAll(VideoBean.class);
					if (tmpbeans != null) {
						for (int i = 0; i < tmpbeans.size(); i++) {
							if (!tmpbeans.get(i).getIsdownload().equals("1")) {
								videoBeans.add(tmpbeans.get(i));
							}
						}
						adapter.setVideoBeans(videoBeans);
						adapter.notifyDataSetChanged();
					} else {
						Log.d(TAG, "tmpbeans is null ");
						Toast.makeText(mContext, "暂无正在下载的文件", Toast.LENGTH_SHORT).show();
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
				break;
			case 3:
				// The used size is measured on the app's private directory named by CONST.userid,
				// in GB through FileSizeUtil, and the free size comes from
				// getAvailableInternalMemorySize.
				File f = mContext.getDir(CONST.userid, Context.MODE_PRIVATE);// 获得当前用户的文件夹
				Double size = FileSizeUtil.getFileOrFilesSize(f.toString(), FileSizeUtil.SIZETYPE_GB);
				Log.e(TAG, "2文件夹大小为=" + size);
				// 获得手机剩余空间
				Double freeSize = (double) getAvailableInternalMemorySize();
				Log.e(TAG, "2SD卡剩余空间为=" + freeSize);

				// Always prints at least one integer digit and exactly two decimals, so 0.5 shows
				// as "0.50".
				DecimalFormat df2 = new DecimalFormat("######0.00");

				tv_usesize.setText("已下载" + df2.format(size) + "G");
				tv_freesize.setText("手机可用空间" + df2.format(freeSize) + "G");

				break;
			}
		}
	};

}
