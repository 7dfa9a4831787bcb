/*
 * Lists saved play records from the local database, lets the user clear them all, and reopens a
 * record by fetching its course data and starting an audio or video player. The Handler drives the
 * flow. Message 2 reloads and sorts the records, then posts 0 so the adapter shows them. A row
 * click stores the record, url and videoid in fields, and getServerData posts 1 after a successful
 * reply to launch the player with that state. onResume posts 2, so the list is reloaded each time
 * the screen returns to the front.
 */
package com.pelbezo.downview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbezo.player.PlayRecord;
import com.pelbezo.player.TestMp3Player;
import com.pelbezo.player.TestVideoPlayer;
import com.example.H5PlusPlugin.XutilsHelper;
import com.torneza.ljabc.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayRecordActivity extends Activity
{

	private static final String TAG = "PlayRecordActivity";
	private Context mContext;
	private ArrayList<PlayRecord> playRecords;
	private TextView	tv_title;
	private boolean ischeckshow = false;
	private TextView tv_cancel, tv_suredelete;
	private HttpUtils http;
	private ProgressDialog progressDialog;
	private ImageView sys_set_back;
	private String url = "";
	private String courseJson = "";
	private String videoid = "";
	/**
	 * Assigned in onCreate. It is first read when message 2 runs, and that message is posted from
	 * onResume, which comes after onCreate.
	 */
	private DbUtils		db;
	private ListView lv_download;
	/** 自定义适配器 */
	private myAdapter myAdapter;
	/**
	 * Set on row click and read later in handler case 1, so it must refer to the record whose
	 * course data was requested.
	 */
	private PlayRecord clickedRecord;
	private ImageView iv_delete;
	private LinearLayout ll_bottom;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playrecordlist);
		mContext = this;
		// Configures the ImageLoader singleton before the adapter's getView calls displayImage on
		// it.
		initImageLoader(mContext);
		http = new HttpUtils();
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText("播放记录");
		iv_delete = (ImageView)findViewById(R.id.iv_delete);
		iv_delete.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage("清空播放记录?");
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialogInterface, int i)
					{}
				});
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						try
						{
							// After all rows are removed, message 2 reloads an empty result and
							// posts 0, which leaves the list with no rows.
							db.deleteAll(PlayRecord.class);
							handler.obtainMessage(2).sendToTarget();
						} catch (DbException e)
						{
							e.printStackTrace();
						}
					}
				});
				builder.show();
			}
		});
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage("加载中...");
		sys_set_back = (ImageView)findViewById(R.id.sys_set_back);
		sys_set_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The caller receives result code 20.
				setResult(20);
				finish();
			}
		});
		lv_download = (ListView)findViewById(R.id.lv_download);
		myAdapter = new myAdapter(mContext);
		lv_download.setAdapter(myAdapter);
		Log.i(TAG, "befor getDb");
		db = XutilsHelper.getDb(this);
		Log.i(TAG, "after getDb");
		lv_download.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Shown before the request and dismissed in both onFailure and onSuccess, so the
				// dialog does not stay up after a reply.
				if (progressDialog != null)
				{
					progressDialog.show();
				}
				
				// Position indexes playRecords, the same list handed to the adapter in case 0, so
				// the clicked row and the stored record match.
				clickedRecord = playRecords.get(position);
				url = "https://app.courses.example/app/classRoom/getCourseByCourseId.html?courseId=" + playRecords.get(position).getChapterid();
				videoid = playRecords.get(position).getVideoid();
				Log.d(TAG, "url = " + url + "videoid = " + videoid);
				getServerData();
				
			}
		});
	}
	public void getServerData()
	{
		// Sets 10 * 1000 = 10000 ms, so a repeated GET of the same url within 10 seconds may be
		// served from the HTTP cache.
		http.configCurrentHttpCacheExpiry(10 * 1000);
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>()
		{
			@Override
			public void onFailure(HttpException error, String msg)
			{
				Log.d(TAG, "onFailure");
				if (progressDialog != null && progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				Log.d(TAG, "onSuccess");
				if (progressDialog != null && progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}
				/** 服务器返回的Jsonptr格式转化为json */
				String jsonret = responseInfo.result;
				Log.d(TAG, "jsonret = " + jsonret);
				// Drops a fixed five-character prefix and the last character: for a body of length
				// n it keeps characters 5 to n-2. A body shorter than 6 characters makes substring
				// throw.
				String newStr = jsonret.substring(5, jsonret.length() - 1);
				Log.d(TAG, "newStr = " + newStr);
				try
				{
					JSONObject jsonobj = new JSONObject(newStr);
					// A missing "result" key throws JSONException, which is caught below.
					courseJson = jsonobj.getString("result");
					Log.d(TAG, "str = " + courseJson);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				// Sent even when parsing fails, in which case courseJson still holds its previous value.
				handler.obtainMessage(1).sendToTarget();
			}
		});
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		handler.obtainMessage(2).sendToTarget();
	}
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread. Message 0 refreshes the list, 1 starts a player and 2 reloads the records.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case 0:
					// playRecords may be null after an empty query. getCount then reports 0 rows.
					myAdapter.setPrlist(playRecords);
					myAdapter.notifyDataSetChanged();
					break;
				case 1:
					Intent intent;
					// Matches anywhere in the course JSON text: any occurrence of "mp3" or "wav"
					// selects the audio player, otherwise the video player.
					if (courseJson.contains("mp3") || courseJson.contains("wav"))
					{
						Log.e(TAG, "---------->>>>>mp3");
						intent = new Intent(mContext, TestMp3Player.class);
					}
					else
					{
						Log.e(TAG, "---------->>>>>mp4");
						intent = new Intent(mContext, TestVideoPlayer.class);
					}
					CONST.sessionid = "";
					Log.e("devtrace", "CONST.sessionid=" + CONST.sessionid);
					Bundle bundle = new Bundle();
					bundle.putString("faclass", "plugtest");
					bundle.putString("json", courseJson);
					bundle.putString("id", videoid);
					// The saved playback position and session id come from the record clicked, not
					// from the server reply.
					bundle.putInt("playposition", clickedRecord.getPlayposition());
					bundle.putString("resessionid", clickedRecord.getSessionid());
					intent.putExtras(bundle);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
					break;
				case 2:
					try
					{
						// Both a null and an empty result post 0. On DbException no 0 is posted,
						// so the list keeps its previous rows.
						playRecords = (ArrayList<PlayRecord>)db.findAll(PlayRecord.class);
						if (playRecords != null && playRecords.size() > 0)
						{
							Log.d(TAG,"查询到播放记录数量为:"+playRecords.size());
							DataSortClass dsc = new DataSortClass();
							// The order comes from DataSortClass and is applied before the adapter
							// receives the list.
							Collections.sort(playRecords,dsc);
							Log.d(TAG,"播放记录："+playRecords.get(0).toString());
							handler.obtainMessage(0).sendToTarget();
						}else{
							Log.d(TAG,"未查询到播放记录");
							handler.obtainMessage(0).sendToTarget();
						}
					} catch (DbException e)
					{
						e.printStackTrace();
						Log.d(TAG,"查询播放记录出错："+e.getMessage());
					}
					break;
			}
		}
	};
	/**
	 * Memory and disk caching for every displayImage call that passes no options of its own, via
	 * defaultDisplayImageOptions below.
	 */
	static DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
	public static void initImageLoader(Context context)
	{
		// Priority NORM_PRIORITY - 2 = 3 keeps image loading below normal threads. LIFO loads the
		// most recently requested images first. Disk cache files are named by the MD5 of the url.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.defaultDisplayImageOptions(options).build();
		ImageLoader.getInstance().init(config);
	}
	/**
	 * 自定义适配器
	 * 
	 * */
	class myAdapter extends BaseAdapter
	{
		private Context context;
		private ArrayList<PlayRecord> prlist;
		
		public myAdapter(Context context)
		{
			super();
			this.context = context;
		}
		
		public Context getContext()
		{
			return context;
		}
		public void setContext(Context context)
		{
			this.context = context;
		}
		public ArrayList<PlayRecord> getPrlist()
		{
			return prlist;
		}
		public void setPrlist(ArrayList<PlayRecord> prlist)
		{
			this.prlist = prlist;
		}
		@Override
		public int getCount()
		{
			return prlist != null ? prlist.size() : 0;
		}
		@Override
		public Object getItem(int position)
		{
			// Returns an empty string rather than null when no list is set.
			return prlist != null ? prlist.get(position) : "";
		}
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Reuses a recycled row's ViewHolder from its tag, so findViewById runs only when a
			// row is first inflated.
			ViewHolder holder;
			if (convertView == null)
			{
				convertView = LayoutInflater.from(context).inflate(R.layout.recorditem, null);
				holder = new ViewHolder();
				holder.iv_headicon = (ImageView)convertView.findViewById(R.id.iv_headicon);
				holder.tv_jindu = (TextView)convertView.findViewById(R.id.tv_jindu);
				holder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
				holder.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}
			// The row image is loaded asynchronously from the record's video url.
			ImageLoader.getInstance().displayImage(prlist.get(position).getVideourl(), holder.iv_headicon);
			holder.tv_jindu.setText("观看进度：" + toTime(prlist.get(position).getPlayposition()));
			holder.tv_name.setText(prlist.get(position).getName());
			holder.tv_time.setText("观看时间：" + prlist.get(position).getDate());
			return convertView;
		}
	}
	static class ViewHolder
	{
		ImageView iv_headicon;
		TextView tv_jindu, tv_name, tv_time;
	}
	/**
	 * Converts milliseconds to mm:ss, or to hh:mm:ss once an hour is reached. For example, 3725000
	 * ms gives 3725 s, then minute 62, hour 1 and second 5, minute becomes 2, and the result is
	 * "01:02:05"; 65000 ms gives "01:05".
	 */
	public static String toTime(int time)
	{
		time /= 1000;
		int minute = time / 60;
		int hour = minute / 60;
		int second = time % 60;
		minute %= 60;
		return hour == 0 ? String.format("%02d:%02d", minute, second) : String.format("%02d:%02d:%02d", hour, minute, second);
	}
}
