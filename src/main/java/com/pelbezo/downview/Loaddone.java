/*
 * Shows the chapters that have finished downloads and lets the user open, inspect or delete them,
 * along with labels for downloaded size and free storage. Video records are read from the xUtils
 * database, grouped by chapter id into ChapterBean rows, and bound to a swipe-menu list. All list
 * and label updates run through the handler: message 2 rebuilds chapterBeans, message 0 hands that
 * list to the adapter and redraws, message 3 refreshes the size labels, and messages 4 and 5 keep
 * a free-space figure. Two broadcast receivers, registered in onResume and removed in onPause,
 * switch on checkbox mode and trigger a refresh when a download completes. Deleting a video
 * removes its database row and then its file on disk.
 */
package com.pelbezo.downview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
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
import android.widget.TextView;
import android.widget.Toast;

import com.pelbezo.player.ChapterBean;
import com.pelbezo.player.TestMp3Player;
import com.pelbezo.player.TestVideoPlayer;
import com.pelbezo.player.VideoBean;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.example.H5PlusPlugin.XutilsHelper;
import com.torneza.ljabc.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Loaddone extends Activity {

	private static final String TAG = "Loaddone";
	private ArrayList<VideoBean> videoBeans = new ArrayList<VideoBean>();
	private Context mContext;
	private DbUtils db;
	private myAdapter adapter;
	private SwipeMenuListView lv_download;
	private MyReceiver myReceiver;
	private Receiver receiver;
	private boolean ischeckshow = false;//是否显示cb控件
	private TextView tv_cancel;
	private TextView tv_suredelete;//确认删除
	private LinearLayout ll_bottom;
	private TextView tv_usesize;
	private TextView tv_freesize;
	private Boolean show=true;
	private String chapterid;
	private TextView tv_title;
	/**
	 * Message 2 replaces this with a new list and message 0 passes it to the adapter, so every
	 * position used by the listeners below indexes this list.
	 */
	private ArrayList<ChapterBean> chapterBeans=new ArrayList<ChapterBean>();//单个章节对象列表	
	private Double freespace=0.0;//剩余空间 G
	/**
	 * Two-decimal text of freespace, set by handler messages 4 and 5.
	 */
	private String freespace_s="0";
	private Double deletesize=0.0;//删除对象的大小
	/**
	 * Holds the extras last sent to LoaddoneVideo from a row tap.
	 */
	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doneloadlist);
		mContext = Loaddone.this;
		// The global ImageLoader must be configured before getView asks it for thumbnails.
		initImageLoader(mContext);
		// Shared by delete() and handler message 2, which reads every VideoBean row.
		db = XutilsHelper.getDb(this);
		myReceiver =new MyReceiver();
		tv_usesize =(TextView) findViewById(R.id.tv_usesize);
		tv_freesize =(TextView) findViewById(R.id.tv_freesizes);
		ll_bottom=(LinearLayout) findViewById(R.id.ll_bottom);
		tv_cancel=(TextView) findViewById(R.id.tv_cancel);
		tv_suredelete=(TextView) findViewById(R.id.tv_suredelete);
		// The adapter starts with no list, so getCount returns 0 until the first message 0.
		adapter = new myAdapter(mContext);
		lv_download =(SwipeMenuListView) findViewById(R.id.lv_download);
		lv_download.setAdapter(adapter);
		receiver = new Receiver();
		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			// Each row gets exactly two items, and their order sets the index values that
			// onMenuItemClick switches on: 0 for Open, 1 for the delete icon.
			@Override
			public void create(SwipeMenu menu) {
					// create "open" item
					SwipeMenuItem openItem = new SwipeMenuItem(
							getApplicationContext());
					// set item background
					openItem.setBackground(new ColorDrawable(Color.rgb(0xC9,
							0xC9, 0xCE)));
					// set item width
					openItem.setWidth(dp2px(90));
					// set item title
					openItem.setTitle("Open");
					// set item title fontsize
					openItem.setTitleSize(18);
					// set item title font color
					openItem.setTitleColor(Color.WHITE);
					// add to menu
					menu.addMenuItem(openItem);
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
				
			}
		};
		lv_download.setMenuCreator(creator);
		// step 2. listener item click event
		lv_download.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
		
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// position indexes chapterBeans, the list the adapter is bound to: the swiped chapter's finished videos
				ArrayList<VideoBean> done = new ArrayList<VideoBean>();
				for (VideoBean vb : chapterBeans.get(position).getVideoBeans()) {
					if (vb.getIsdownload().equals("1")) {
						done.add(vb);
					}
				}
				// Message 2 keeps only chapters with at least one video whose isdownload is "1",
				// so done has at least one entry here.
				VideoBean item = done.get(0);
				switch (index) {
				case 0:
					// open
					Log.d(TAG, "open=========="+"position = "+position);
					// The player is TestMp3Player when LoaddoneVideo.isAudio returns true for the
					// first finished video, and TestVideoPlayer otherwise.
					Intent intent=new Intent(mContext, LoaddoneVideo.isAudio(item) ? TestMp3Player.class : TestVideoPlayer.class);
					Bundle bundle=new Bundle();
					bundle.putString("faclass", "loaddone");
					bundle.putSerializable("videobean", item);
					intent.putExtras(bundle);
					// The start goes through mContext with FLAG_ACTIVITY_NEW_TASK set, and no
					// result is requested, unlike a row tap.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
					break;
				case 1:
					// delete
					Log.d(TAG, "delete=========="+"position="+position);
					for (VideoBean vb : done) {
						delete(vb);
					}
					// The short delay lets the deletes above finish first; message 2 then rebuilds
					// the chapter list from the database and message 3 recomputes the size labels.
					handler.sendEmptyMessageDelayed(2, 100);
					handler.sendEmptyMessageDelayed(3, 100);
					break;
				}
			}
		});
		// set SwipeListener
		lv_download.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
			@Override
			public void onSwipeStart(int position) {
				// swipe start
			}

			@Override
			public void onSwipeEnd(int position) {
				// swipe end
			}
		});

		lv_download.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only videos marked "1" are passed on, so the detail screen never gets unfinished
				// downloads from this chapter.
				ArrayList<VideoBean>done=new ArrayList<VideoBean>();
				for(int i=0;i<chapterBeans.get(position).getVideoBeans().size();i++)
				{
					if(chapterBeans.get(position).getVideoBeans().get(i).getIsdownload().equals("1"))
					{
						done.add(chapterBeans.get(position).getVideoBeans().get(i));
					}
				}
				if(done.size()>0)
				{
					Intent intent=new Intent(mContext,LoaddoneVideo.class);
					bundle=new Bundle();
					bundle.putSerializable("loaddone", done);
					intent.putExtras(bundle);
					// onActivityResult checks only resultCode 20, so any other result leaves the
					// list as it is.
					startActivityForResult(intent, 100);
				}else{
					Log.d(TAG, "无已完成课程");
				}
			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving selection mode: message 0 redraws without checkboxes, and because
				// setChapterBeans calls initDate, every selection is also reset to false.
				ischeckshow=false;
				ll_bottom.setVisibility(View.GONE);
				handler.obtainMessage(0).sendToTarget();
			}
		});
		tv_suredelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ll_bottom.setVisibility(View.GONE);
				ischeckshow=false;
				// Message 4 reads the current free space into freespace and sets deletesize back
				// to 0.
				handler.obtainMessage(4).sendToTarget();
				HashMap<Integer, Boolean> smap=adapter.getIsSelected();
				ArrayList<ChapterBean>delcb=new ArrayList<ChapterBean>();
				for(int i=0;i<chapterBeans.size();i++)
				{
					// initDate put a value for every index of the list bound by the last message
					// 0, so this get does not return null for indexes of that list.
					if(smap.get(i))
					{
						delcb.add(chapterBeans.get(i));
					}
				}
				if(delcb.size()!=0)
				{
					for(int i=0;i<delcb.size();i++)
					{
						Log.d(TAG, "打印需要删除的章节:"+delcb.get(i).toString());
					}
					for(int i=0;i<delcb.size();i++)
					{
						for(int j=0;j<delcb.get(i).getVideoBeans().size();j++)
						{
							if(delcb.get(i).getVideoBeans().get(j).getIsdownload().equals("1"))
							{
								delete(delcb.get(i).getVideoBeans().get(j));
								// Adds each deleted video's file length to the running total that
								// handler message 5 adds back to freespace.
								deletesize=deletesize+delcb.get(i).getVideoBeans().get(j).getFilelength();
								Log.d(TAG, "deletesize ="+String.valueOf(deletesize));
							}
						}
					}
					handler.sendEmptyMessageDelayed(2, 100);
					handler.sendEmptyMessageDelayed(3, 100);
				}else{
					// No chapter was checked, so nothing is deleted and no refresh is queued.
					Toast.makeText(mContext, "您还未选中课程", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 20 refreshes only the size labels, not the chapter list.
		if(20==resultCode)
		{
			Log.d(TAG,"onactivityresult resultCode==20");
			handler.obtainMessage(3).sendToTarget();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onpause=====================");
		// These calls pair with the registrations in onResume, so each pause removes what the
		// previous resume added.
		unregisterReceiver(myReceiver);
		unregisterReceiver(receiver);
	}
	@Override
	protected void onStart() {
		super.onStart();
			// Sizes are shown as soon as the screen starts, before onResume queues its own
			// refresh.
			handler.obtainMessage(3).sendToTarget();
	}
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "loaddone onresume");
			// The checkbox broadcast turns on selection mode, and the process broadcast reports
			// download progress.
			registerReceiver(myReceiver, new IntentFilter("com.download.showcheckbox"));
			registerReceiver(receiver, new IntentFilter("com.download.process"));
			// Both messages go on the same queue in order, so the chapter list is rebuilt before
			// the labels are recomputed.
			handler.obtainMessage(2).sendToTarget();
				handler.obtainMessage(3).sendToTarget();;
	}
	/**
	 * Multiplies available blocks by block size in long arithmetic, and the division is on longs
	 * too, so the result is whole gigabytes: 4,000,000 blocks of 4096 bytes is 16,384,000,000
	 * bytes, which gives 15.0.
	 */
	public Double  getAvailaleSize(){        
        File  path = Environment.getExternalStorageDirectory();        //取得sdcard文件路径        
        StatFs stat = new StatFs(path.getPath());        
        long blockSize = stat.getBlockSize();//获取SD卡的Block的size
        long availableBlocks = stat.getAvailableBlocks();//可使用的Block的数量
        return (double) ((availableBlocks*blockSize)/(1024*1024*1024));
        }        

	private StatFs getStatFs(String path) {
		try {
			// Returns null if StatFs cannot be built for the path; calculateSizeInGB turns that
			// null into 0.
			return new StatFs(path);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "e="+e.getMessage());
		}
		return null;
	}

	/**SD卡 返回 “/mnt/sdcard” 也可以通过以下代码获取
	 * Environment.getExternalStorageDirectory().toString() 
	 */
	private String getExternalMemoryPath() {
		return "/mnt/sdcard";
	}

	@SuppressLint("NewApi")
	private float calculateSizeInGB(StatFs stat) {
		float resultGB = 0;
		if (stat != null) {
			Log.d(TAG, "calculateSizeInGB stat.getAvailableBlocks() = " + stat.getAvailableBlocksLong());
			// The block size is turned into gigabytes as a float before the multiply, so 1,000,000
			// free blocks of 4096 bytes gives about 3.81.
			resultGB = (float) (stat.getAvailableBlocksLong() * (stat
					.getBlockSizeLong() / 1024.0f / 1024.0f / 1024.0f));
		}
		return resultGB;
	}

	/**
	 * This measures the partition of Environment.getDataDirectory(); the
	 * external path is only logged.
	 */
	private float getAvailableInternalMemorySize() {//统计数据分区的可用空间
		File path = Environment.getExternalStorageDirectory();
		Log.d(TAG,"path==============" + path+"============"+Environment.getDataDirectory().getPath()+"========"+Environment.getDownloadCacheDirectory());
		// getStatFs can return null here, in which case the reported free size is 0.
		StatFs stat = getStatFs(Environment.getDataDirectory().getPath());
		return calculateSizeInGB(stat);

	}
	private void setSdcardInfo() {  
	    // 判断sdcard上的空间  
	    if (Environment.getExternalStorageState().equals(  
	            Environment.MEDIA_MOUNTED)) {  
	        File filePath = Environment.getExternalStorageDirectory();  
	        StatFs stat = new StatFs(filePath.getPath());  
	        long blockSize = stat.getBlockSize();  
	        float totalBlocks = stat.getBlockCount();  
	        float totalGbSize = blockSize * totalBlocks / 1024.0f / 1024.0f / 1024.0f;  
	        DecimalFormat df = new DecimalFormat("#0.0");  
	        String totalGbSizeStr = df.format(totalGbSize);  
	        // Used space is total blocks minus available blocks, times the block size; both
	        // figures are only logged, and a missing card gives a toast instead.
	        long availableBlocks = stat.getAvailableBlocks();  
	        String usedTotalGbSizeStr = df  
	                .format((totalBlocks - availableBlocks) * blockSize / 1024.0f  
	                        / 1024.0f / 1024.0f);  
	        Log.d(TAG, "存储空间" + totalGbSizeStr + "G,已用"  
	                + usedTotalGbSizeStr + "G"); 

	    } else {  
	        Toast.makeText(this, "SD卡不存在", Toast.LENGTH_LONG).show();  
	    }  
	} 
	public void SDCardSizeTest(){         
	     String  sDcString = Environment.getExternalStorageState();  
	       if  (sDcString.equals(Environment.MEDIA_MOUNTED))  
	       {  
	           File pathFile = Environment.getExternalStorageDirectory();  
	  
	           // Every size here is long arithmetic divided down to whole gigabytes, so fractions
	           // are dropped before logging.
	           android.os.StatFs statfs = new   android.os.StatFs(pathFile.getPath());  
	  
	           //获取SDCard上BLOCK总数         
	           long nTotalBlocks = statfs.getBlockCount();  
	  
	           //获取SDCard上每个block的SIZE        
	           long nBlocSize = statfs.getBlockSize();  
	  
	            //获取可供程序使用的Block的数量        
	            long nAvailaBlock = statfs.getAvailableBlocks();  
	  
	            //获取剩下的所有Block的数量(包括预留的一般程序无法使用的块)        
	            long nFreeBlock = statfs.getFreeBlocks();  
	  
	            //计算SDCard 总容量大小G        
	            long nSDTotalSize = nTotalBlocks * nBlocSize / 1024 / 1024/1024;  
	  
	            //计算 SDCard 剩余大小G        
	            long nSDFreeSize = nAvailaBlock * nBlocSize / 1024 / 1024 / 1024;  
	  
	            Log.d(TAG, "计算SDCard 总容量大小G ="+nSDTotalSize+"计算 SDCard 剩余大小G ="+ nSDFreeSize);  
	       }       
	    }  
	/**
	 * Removes a video's database row and then its file; the two list listeners call it for each
	 * finished video and then queue messages 2 and 3 themselves.
	 */
	protected void delete(VideoBean item) {
		 try {
			// Deletes every row whose videoid equals this item's, then logs the rows that remain.
			db.delete(VideoBean.class, WhereBuilder.b("videoid", "=", item.getVideoid()));
			List<VideoBean> vb=db.findAll(VideoBean.class);
			for(int i=0;i<vb.size();i++)
			{
				Log.d(TAG, "数据库剩余对象="+vb.get(i).toString());
			}
			// The file path comes from the bean's storagepath, which does not depend on whether
			// the row delete matched anything.
			File delFile = new File(item.getStoragepath());
			if(delFile.exists())
			{
				 Log.d(TAG, "要删除的文件存在，可以执行删除");
				 FileOutputStream fos;
				try {
					// Opening a FileOutputStream in non-append mode cuts the file to zero length
					// before delete() is tried; a failure here is logged and the delete still
					// runs.
					fos = new FileOutputStream(delFile);
					fos.flush();
				} catch (Exception e) {
					Log.d(TAG, "eeeeeeeeeeee="+e.getMessage());
				}
				if(delFile.delete())
				{
					Log.d(TAG, "删除文件成功");
				}
				else{
					  Log.d(TAG, "删除文件失败");
				}
			}else{
				 Log.d(TAG, "文件不存在");
			}
			
		} catch (DbException e) {
			// A database error skips the file step, because both are in the same try block.
			e.printStackTrace();
			Log.d(TAG, "删除文件出错e="+e.getMessage());
		}
		 
		
	}
	/**
	 * Converts density-independent pixels to pixels with the screen's display metrics, so 90 dp at
	 * density 2.0 is 180 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
	// 字节转换为M
		public String getM(double bytes) {
			double result = bytes;
			String p1="";
			// Zero bytes gives an empty string, so a chapter with nothing downloaded shows just
			// "M"; otherwise the bytes are divided by 1,048,576 and shown with two decimals, so
			// 5,242,880 becomes "5.00".
			if(result==0)
			{
			}else{
				double p = result / (1024 * 1024);
				DecimalFormat df=new DecimalFormat("#0.00");
				 p1=df.format(p);
				Log.e(TAG, "p1="+p1);
			}
			return p1;
		}	
		/**
		 * Caches thumbnails in memory and on disk; initImageLoader sets this as the default for
		 * every displayImage call.
		 */
		static DisplayImageOptions options=new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
/**
 * Background threads run below normal priority, and the LIFO queue loads the most recently
 * requested image first.
 */
public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2) //显示图片的线程
				.denyCacheImageMultipleSizesInMemory() //当同一个Uri获取不同大小的图片，缓存到内存时，只缓存一个
				.discCacheFileNameGenerator(new Md5FileNameGenerator()) //将保存的时候的URI名称用MD5 加密
				.tasksProcessingOrder(QueueProcessingType.LIFO) //设置图片下载和显示的工作队列排序
				.writeDebugLogs() // Remove for release app
				.defaultDisplayImageOptions(options)
				.build();//开始构建
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}
	class MyReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG,"MyReceiver onreceive");
			// The flag must be set before message 0 is handled, because getView reads it to decide
			// whether to show each checkbox.
			ischeckshow=true;
			handler.obtainMessage(0).sendToTarget();
			ll_bottom.setVisibility(View.VISIBLE);
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// This is the only place the adapter gets a list, and setChapterBeans also clears
				// all selections.
				adapter.setChapterBeans(chapterBeans);
				adapter.notifyDataSetChanged();
				break;
			case 2:// 往界面上设置课程章节名和个数以及视频缩略图
				try {
					// This local list and the local chapterid list below hide the fields with the
					// same names, so those fields are left unchanged.
					List<VideoBean> videoBeans = db.findAll(VideoBean.class);
					if (videoBeans == null || videoBeans.size() <= 0) {
						Log.d(TAG, "没有查询到已下载的课程");
					}
					 if (videoBeans != null && videoBeans.size() > 0)
					 {
						 ArrayList<String>chapterid=new ArrayList<String>();//章节id列表
						 // Collects distinct chapter ids in the order they are first seen, which
						 // sets the row order of the list.
						 for(int i=0;i<videoBeans.size();i++)
						 {
							 if(chapterid.contains(videoBeans.get(i).getChapterid())){}
								 else
									 chapterid.add(videoBeans.get(i).getChapterid());
						 }
						chapterBeans=new ArrayList<ChapterBean>();//单个章节对象列表
						for(int i=0;i<chapterid.size();i++)//一个chapterbean存储某一章节内的所有信息（章节id，章节名，老师，总数，以下载个数，大小等）
						{
							ChapterBean chapterBean=new ChapterBean();
							chapterBean.setChapterid(chapterid.get(i));
							ArrayList<VideoBean>invideoBeans=new ArrayList<VideoBean>();
							for(int j=0;j<videoBeans.size();j++)
							{
								if(videoBeans.get(j).getChapterid().equals(chapterid.get(i)))
								{
									invideoBeans.add(videoBeans.get(j));
								}
							}
							chapterBean.setVideoBeans(invideoBeans);
							// The chapter's id came from one of its own videos, so this list is
							// never empty; the row's name, teacher, time and thumbnail URL are
							// taken from the first video.
							VideoBean vb=invideoBeans.get(0);
							chapterBean.setEffectiveTime(vb.getEffectiveTime());
							chapterBean.setTeacher(vb.getTeacher());
							chapterBean.setVideoName(vb.getVideoname());
							chapterBean.setVideoUrl(vb.getVideourl());
							int downcount=0;
							long downsize=0;
							for(int k=0;k<invideoBeans.size();k++)
							{
								if(invideoBeans.get(k).getIsdownload().equals("1"))
								{
									downcount+=1;
									downsize+=invideoBeans.get(k).getDownloadsize();
									Log.d(TAG, "downsize="+downsize);
								}
							}
							// Sums only finished videos' download sizes and formats them as
							// megabytes through getM.
							chapterBean.setDownsize(getM(downsize)+"M");
							// The count is plain when every video in the chapter is finished, and
							// a fraction otherwise: 2 finished out of 3 shows "2/3".
							if(downcount==invideoBeans.size())
							{
								chapterBean.setDowncount(String.valueOf(downcount));
							}else{
								chapterBean.setDowncount(String.valueOf(downcount)+"/"+invideoBeans.size());
							}
							// Chapters with no finished video are dropped, which keeps the done
							// lists in the row listeners non-empty.
							if(downcount!=0)//章节内有已下载的视频
							{
								chapterBeans.add(chapterBean);
							}
						}
						 // Both branches redraw; when no chapter is left the user also sees a
						 // toast.
						 if(chapterBeans.size()>0)
						 {
							 handler.obtainMessage(0).sendToTarget();
						 }else{
							 handler.obtainMessage(0).sendToTarget();
								Toast.makeText(mContext, "暂无下载完成文件", Toast.LENGTH_SHORT).show();;
						 }
					 }else{
						 // With no rows in the database, the existing list is cleared in place and
						 // redrawn empty.
						 chapterBeans.clear();
						 handler.obtainMessage(0).sendToTarget();
							Toast.makeText(mContext, "暂无下载完成文件", Toast.LENGTH_SHORT).show();;
					 }
				} catch (DbException e) {
					e.printStackTrace();
					Log.d(TAG, "error : " + e.getMessage());
				}
				break;
			case 3:
				// getDir returns this app-private directory named by CONST.userid, creating it if
				// it does not exist; its total size in gigabytes is the downloaded figure.
				File f=mContext.getDir(CONST.userid, MODE_PRIVATE);
				Double size=FileSizeUtil.getFileOrFilesSize(f.toString(), FileSizeUtil.SIZETYPE_GB);
				Log.d(TAG, "2文件夹大小为="+size);
				Double freeSize=(double)getAvailableInternalMemorySize();
				Log.d(TAG, "2SD卡剩余空间为="+freeSize);
		    	// Shows two decimals with at least one integer digit, so 1.5 becomes "1.50".
		    	DecimalFormat df2=new DecimalFormat("######0.00");
				tv_usesize.setText("已下载"+df2.format(size)+"G");
				tv_freesize.setText("手机可用空间"+df2.format(freeSize)+"G");
				break;
			case 4:
				// Saves the current free space as a baseline for message 5.
				deletesize=0.0;
				freespace=(double)getAvailableInternalMemorySize();
				Log.d(TAG, "freespace SD卡剩余空间为="+String.valueOf(freespace));
		    	DecimalFormat df3=new DecimalFormat("######0.00");
				freespace_s=df3.format(freespace);
				break;
			case 5:
				// Adds the accumulated deleted size to the saved baseline instead of measuring
				// again, then recomputes the downloaded size from the directory.
				freespace+=deletesize;
		    	DecimalFormat df5=new DecimalFormat("######0.00");
		    	freespace_s=df5.format(freespace);
				tv_freesize.setText("手机可用空间"+df5.format(freespace)+"G");
				File f5=mContext.getDir(CONST.userid, MODE_PRIVATE);
				Double size5=FileSizeUtil.getFileOrFilesSize(f5.toString(), FileSizeUtil.SIZETYPE_GB);
				tv_usesize.setText("已下载"+df5.format(size5)+"G");
				break;
			default:
				break;
			}
		}

	};

	class Receiver extends BroadcastReceiver//下载完成后刷新界面
	{

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			// Both lengths are cast to int; a key missing from the extras reads as 0.
			int fileLength = (int) bundle.getLong("fileLength");
			int downloadLength = (int) bundle.getLong("downloadLength");//已下载
			Log.d(TAG, "收到广播x=" + fileLength + "y=" + downloadLength);
			// A refresh happens only when the downloaded length matches the file length, as with
			// 5000 of 5000; while progress is still partial, the broadcast is ignored.
			if (fileLength == downloadLength) {
				Log.d(TAG, "有下载任务完成,刷新界面列表");
				handler.obtainMessage(2).sendToTarget();
					handler.obtainMessage(3).sendToTarget();
			
			}
		}
	}

	
	/**
	 * Caches one row's child views so getView can reuse them through the row's tag.
	 */
	static class ViewHolder {
		CheckBox cb_chose;
		ImageView iv_headicon;
		TextView tv_name;
		TextView tv_downcount;
		TextView tv_totalsize;

	}

	class myAdapter extends BaseAdapter {
		
		private ArrayList<ChapterBean> chapterBeans;//适配取面数据
		private Context context;
		/**
		 * Maps each row position to its checked state; initDate rebuilds it for each new list.
		 */
		private HashMap<Integer,Boolean>isSelected=new HashMap<Integer, Boolean>();

		public myAdapter(Context context) {
			this.context = context;
			isSelected=new HashMap<Integer, Boolean>();
		}
		/**
		 * Marks every row of the current list as unchecked.
		 */
		public void initDate(){
			for(int i=0;i<chapterBeans.size();i++){
				getIsSelected().put(i, false);
			}
		}
		
		public HashMap<Integer, Boolean> getIsSelected() {
			return isSelected;
		}
		public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
			this.isSelected = isSelected;
		}
		public ArrayList<ChapterBean> getChapterBeans() {
			return chapterBeans;
		}

		public void setChapterBeans(ArrayList<ChapterBean> chapterBeans) {
			this.chapterBeans = chapterBeans;
			initDate();
		}

		@Override
		public int getCount() {
			
			// Returns 0 until the first message 0 has supplied a list.
			return chapterBeans != null ? chapterBeans.size() : 0;
		}

		

		@Override
		public Object getItem(int position) {
			
			// Gives an empty string instead of a bean when no list has been set.
			return chapterBeans != null ? chapterBeans.get(position) : "";
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item, null);
				holder = new ViewHolder();
				holder.cb_chose=(CheckBox) convertView.findViewById(R.id.cb_chose);
				holder.iv_headicon=(ImageView) convertView.findViewById(R.id.iv_headicon);
				holder.tv_downcount=(TextView) convertView.findViewById(R.id.tv_downcount);
				holder.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_totalsize=(TextView) convertView.findViewById(R.id.tv_totalsize);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The unboxing relies on initDate having filled this position.
			holder.cb_chose.setChecked(isSelected.get(position));
			// Selection mode is set by MyReceiver and turned off by the cancel and confirm
			// buttons.
			if(ischeckshow)
			{
				holder.cb_chose.setVisibility(View.VISIBLE);
			}else{
				holder.cb_chose.setVisibility(View.GONE);
			}
			// Loads the chapter thumbnail from the first video's URL through the shared
			// ImageLoader and its default options.
			ImageLoader.getInstance().displayImage(chapterBeans.get(position).getVideoUrl(), holder.iv_headicon);
			holder.tv_downcount.setText(chapterBeans.get(position).getDowncount());
			holder.tv_name.setText(chapterBeans.get(position).getVideoName());
			holder.tv_totalsize.setText(chapterBeans.get(position).getDownsize());
			
     		// Flips the stored checked state for this row's position, which is what the
     		// confirm-delete button reads.
     		holder.cb_chose.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(isSelected.get(position)){
		    			isSelected.put(position, false);
		    			setIsSelected(isSelected);
		    		}else{
		    			isSelected.put(position, true);
		    			setIsSelected(isSelected);
	    		}
				}
			}); 
			return convertView;
		}
	}
}
