/*
 * Lists one chapter's downloaded videos, which arrive in the launching intent and are sorted with
 * VideoBeanComparable. A tapped video plays in the audio or video player, resuming from a stored
 * position when a NativePlayRecord has the same video id. A delete mode shows checkboxes;
 * confirming removes each ticked video's database record and file, then shows only the unticked
 * videos. Play records are reloaded on every onResume, and list refreshes go through the handler.
 */
package com.pelbezo.downview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbezo.player.NativePlayRecord;
import com.pelbezo.player.TestMp3Player;
import com.pelbezo.player.TestVideoPlayer;
import com.pelbezo.player.VideoBean;
import com.pelbezo.player.VideoBeanComparable;
import com.example.H5PlusPlugin.XutilsHelper;
import com.torneza.ljabc.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class LoaddoneVideo extends Activity {
	private static final String TAG = "LoaddoneVideo";
	
	private ListView          lv_download;
	private myAdapter         adapter;
	private Context           mContext;
	
	/**
	 * Shared by reference with the adapter; deletion replaces it with a new list, so the adapter
	 * must be handed the new one through handler message 2.
	 */
	private ArrayList<VideoBean> videoBeans = new ArrayList<VideoBean>();
	/**
	 * Scratch list of unticked videos, cleared before each delete pass.
	 */
	private ArrayList<VideoBean> keptVideoBeans = new ArrayList<VideoBean>();
	
	private ArrayList<NativePlayRecord> nativePlayRecords;
	
	private LinearLayout ll_bottom;
	private ImageView    iv_delete;
	private TextView     tv_cancel;
	private TextView     tv_suredelete;
	private ImageView               sys_set_back;
	private TextView tv_title;
	private DbUtils db;
	
	private String chapterid;
	/**
	 * Read by getView to show or hide the checkboxes; a change shows only after the adapter
	 * redraws.
	 */
	private boolean ischeckshow = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loaddonevideolist);
		mContext = LoaddoneVideo.this;
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("已下载");
		sys_set_back = (ImageView) findViewById(R.id.sys_set_back);
		sys_set_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Result code 20 goes back to the launching activity whenever the back button
				// closes this screen.
				setResult(20);
                LoaddoneVideo.this.finish();
			}
		});
		
		db = XutilsHelper.getDb(LoaddoneVideo.this);
		final Intent intent = getIntent();
		// Expects a serialized ArrayList of VideoBean under "loaddone".
		videoBeans = (ArrayList<VideoBean>) intent.getExtras().getSerializable("loaddone");
		// The title becomes the first video's name; an empty list throws here, which is caught,
		// and the title stays "已下载".
		try{
		tv_title.setText(videoBeans.get(0).getVideoname());
		}catch(Exception e){
			e.printStackTrace();
		}
		VideoBeanComparable vbc = new VideoBeanComparable();
		// Sorting happens before the adapter and click handler see the list, so the positions they
		// use follow the sorted order.
		Collections.sort(videoBeans, vbc);
		adapter = new myAdapter(mContext);
		adapter.setVideoBeans(videoBeans);
		lv_download = (ListView) findViewById(R.id.lv_download);
		lv_download.setAdapter(adapter);
		lv_download.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent;
				Log.e(TAG, "path: "+videoBeans.get(position).getPath());
				if(isAudio(videoBeans.get(position))){
					Log.e(TAG, "---------->>>>>mp3");
					intent = new Intent(mContext, TestMp3Player.class);
				}else{
					Log.e(TAG, "---------->>>>>mp4");
					intent = new Intent(mContext, TestVideoPlayer.class);
				}
				Bundle bundle = new Bundle();
				bundle.putString("faclass", "loaddone");
				// The whole list plus the index go to the player, so it can reach the other
				// downloads from the tapped one.
				intent.putExtra("videobeans", videoBeans);
				bundle.putInt("index", position);	
				// When several records share the video id, the last match wins because each putInt
				// overwrites "playposition"; with no match the key is absent.
				if(nativePlayRecords != null && nativePlayRecords.size()>0){
					for(int i=0;i<nativePlayRecords.size();i++){
						Log.d(TAG, "nativePlayRecords.get(i)="+nativePlayRecords.get(i));
						Log.d(TAG, "videoBeans.get(position)="+videoBeans.get(position));
						if(nativePlayRecords.get(i).getVideoid().equals(videoBeans.get(position).getVideoid())){
							bundle.putInt("playposition", nativePlayRecords.get(i).getPlayposition());
							Log.d(TAG, "nativePlayRecords.get(i).getPlayposition() = "+nativePlayRecords.get(i).getPlayposition());
						}
					}
				}
				intent.putExtras(bundle);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		});
		
		ll_bottom = (LinearLayout) this.findViewById(R.id.ll_bottom);
		iv_delete = (ImageView) this.findViewById(R.id.iv_delete);
		iv_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ischeckshow = true;
				ll_bottom.setVisibility(View.VISIBLE);
				// Message 1 sets the list again, which resets every selection to unticked and
				// redraws with the boxes visible.
				handler.obtainMessage(1).sendToTarget();
			}
		});
		
		tv_cancel = (TextView) this.findViewById(R.id.tv_cancel);
		tv_suredelete = (TextView) this.findViewById(R.id.tv_suredelete);
		tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ischeckshow = false;
				ll_bottom.setVisibility(View.GONE);
				// Cancelling also clears every tick, through the same message 1 reset.
				handler.obtainMessage(1).sendToTarget();
			}
		});
		
		tv_suredelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ll_bottom.setVisibility(View.GONE);
				ischeckshow = false;
				HashMap<Integer,Boolean> smap = adapter.getIsSelected();
				for(int i=0;i<videoBeans.size();i++){
					Log.d(TAG, "smap."+i+"="+smap.get(i));
				}
				if(keptVideoBeans.size()>0){
					keptVideoBeans.clear();
				}
				// Selection keys are list positions, so they must be read against the videoBeans
				// order the adapter displayed; each index below size was filled by initDate.
				for(int i=0;i<videoBeans.size();i++){
					if(smap.get(i)){
						delete(videoBeans.get(i));
						Log.d(TAG, "videobeans.size="+videoBeans.size());
					}else{
						keptVideoBeans.add(videoBeans.get(i));
					}
				}
				// A copy is taken, so clearing keptVideoBeans on the next delete does not empty
				// the displayed list.
				videoBeans = new ArrayList<VideoBean>(keptVideoBeans);
				handler.obtainMessage(2).sendToTarget();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "loaddone onresume");
		try {
			// Reloaded on every resume so a position saved by a player that just closed is used on
			// the next tap.
			nativePlayRecords = (ArrayList<NativePlayRecord>) db.findAll(NativePlayRecord.class);
			if(nativePlayRecords != null && nativePlayRecords.size() >0){
				Log.d(TAG, "nativePlayRecords.size = "+nativePlayRecords.size());
			}
			else{
				Log.d(TAG, "nulllll");
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		if(videoBeans !=null && videoBeans.size() >0 && show){
			show = false;
		}
	}
    /**
     * Removes a video's database rows by videoid, then deletes its file at getStoragepath. The
     * database delete runs first, so if it throws DbException the file is left in place.
     */
    protected void delete(VideoBean item) {
        try {

            db.delete(VideoBean.class, WhereBuilder.b("videoid", "=", item.getVideoid()));  //删除数据库存储的记录
            List<VideoBean> vb=  db.findAll(VideoBean.class); 
            for(int i=0;i<vb.size();i++){
            	Log.d(TAG, "数据库剩余对象="+vb.get(i).toString());
            }
            File delFile = new File(item.getStoragepath());
			if (delFile.exists()) {
				Log.d(TAG, "要删除的文件存在，可以执行删除");
				FileOutputStream fos;
				try {
					// Opening a FileOutputStream on the file truncates it to zero length; if that
					// fails the error is logged and the delete is still attempted.
					fos = new FileOutputStream(delFile);
					fos.flush();
					fos.close();
				} catch (Exception e) {
					Log.d(TAG, "eeeeeeeeeeee=" + e.getMessage());
				}
				delFile.delete();
			}

        } catch (DbException e) {
            e.printStackTrace();
            Log.d(TAG, "删除文件出错e="+e.getMessage());
        }
    }
	/**
	 * Created on the thread that builds the activity, so these updates run on the UI thread.
	 * Message 0 only redraws; messages 1 and 2 also set the list again, which resets the selection
	 * map.
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				adapter.notifyDataSetChanged();
				break;
			case 1: //checkbox显示
				adapter.setVideoBeans(videoBeans);
				adapter.notifyDataSetChanged();
				break;
			case 2: //删除后刷新列表
				adapter.setVideoBeans(videoBeans);
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Whether a download plays in the audio player (through AudioService). The player is chosen by a
	 * substring match anywhere in the path, so "mp3" or "wav" in a folder name also selects the audio player.
	 */
	public static boolean isAudio(VideoBean vb) {
		return vb.getPath().contains("mp3") || vb.getPath().contains("wav");
	}

	/**
	 * Converts density-independent pixels to pixels with the screen density; 10 dp at density 2.0
	 * gives 20.
	 */
	private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
	/**
	 * Row views are cached in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder {
		TextView tv_id;
		TextView tv_videoname;
		TextView tv_videosize;
		CheckBox cb_chose;
	}
	
	class myAdapter extends BaseAdapter
	{
		private ArrayList<VideoBean> videoBeans;
		/**
		 * Maps list position to ticked state; rebuilt by initDate on every setVideoBeans.
		 */
		private HashMap<Integer, Boolean> isSelected = new HashMap<Integer,Boolean>();
		private Context context;
		public myAdapter(Context context) {
			this.context = context;
			isSelected = new HashMap<Integer,Boolean>();
		}
		/**
		 * Puts false for positions 0 to size-1. Keys left from an earlier, longer list stay in the
		 * map, but callers here read only indices below the current size.
		 */
		public void initDate(){
		    for(int i=0; i<videoBeans.size(); i++) {
		        getIsSelected().put(i,false);
		    }
		}
		public HashMap<Integer, Boolean> getIsSelected() {
			return isSelected;
		}
		public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
			this.isSelected = isSelected;
		}
		public ArrayList<VideoBean> getVideoBeans() {
			return videoBeans;
		}
		public void setVideoBeans(ArrayList<VideoBean> videoBeans) {
			this.videoBeans = videoBeans;
			initDate();
		}
		@Override
		public int getCount() {
			return videoBeans!=null?videoBeans.size():0;
		}

		@Override
		public Object getItem(int position) {
			return videoBeans!=null?videoBeans.get(position):"";
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
	        if (convertView == null) {
	            // 通过LayoutInflater实例化布局
	            convertView = LayoutInflater.from(context).inflate(R.layout.downlist, null);
	            
	            holder = new ViewHolder();
	    		holder.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
	    		holder.tv_videoname = (TextView) convertView.findViewById(R.id.tv_videoname);
	    		holder.tv_videosize = (TextView) convertView.findViewById(R.id.tv_videosize);
	    		holder.cb_chose = (CheckBox) convertView.findViewById(R.id.cb_chose);
	            convertView.setTag(holder);
	        } else {
	            // 通过tag找到缓存的布局
	            holder = (ViewHolder) convertView.getTag();
	        }
	        // Each bind draws the box as isSelected holds its position, so a row scrolled back shows its tick.
	        holder.cb_chose.setChecked(isSelected.get(position));
	        if(ischeckshow){
	        	holder.cb_chose.setVisibility(View.VISIBLE);
	        }else{
	        	holder.cb_chose.setVisibility(View.GONE);
	        }
			holder.tv_id.setText(videoBeans.get(position).getVideoid());
			holder.tv_videoname.setText(videoBeans.get(position).getName());
			// Zero bytes formats as an empty string, so such a row shows just "M"; 3145728 bytes
			// shows "3.00M".
			holder.tv_videosize.setText(getM(videoBeans.get(position).getDownloadsize())+"M");
			holder.cb_chose.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The listener is rebuilt on each bind with the current position, so a
					// recycled row toggles the entry of the row it now shows.
					if(isSelected.get(position)){
						isSelected.put(position, false);
						setIsSelected(isSelected);
					}
					else {
						isSelected.put(position, true);
						setIsSelected(isSelected);
					}
				}
			});
			return convertView;
		}
	}
	private Boolean show = true;
	/**
	 * Same megabyte conversion as the chapter list, except that zero gives an empty string;
	 * 1048576 bytes gives "1.00".
	 */
	public String getM(double k) {
		String result;
		DecimalFormat df = null;
		if (k == 0)
			result = "";
		else {
			double p1 = k / 1048576;
			df = new DecimalFormat("#0.00");
			result = df.format(p1);
			Log.e(TAG, "p1=" + result);
		}
		return result;		
	}

	
}
