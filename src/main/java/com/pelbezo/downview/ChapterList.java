/*
 * Shows downloaded videos grouped by chapter. Each onResume reloads every VideoBean record from
 * the xUtils database and groups the records by chapter id, in the order each id first appears. It
 * builds one ChapterBean per chapter, taking its details from the first video and adding a
 * downloaded count and a total size in megabytes. The adapter renders those beans, using the image
 * loader that onCreate configures before any row is drawn. Tapping a row opens VideoListTab with
 * that chapter's videos and chapter id.
 */
package com.pelbezo.downview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbezo.player.ChapterBean;
import com.pelbezo.player.VideoBean;
import com.example.H5PlusPlugin.XutilsHelper;
import com.torneza.ljabc.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

//用于显示章节列表，以章节为单位将下载好的章节分章显示

public class ChapterList extends Activity {

	private ListView          lv_download;
	private myAdapter         mAdapter;
	private DbUtils           db;
	private static final String TAG="ChapterList";
	
	private List<VideoBean> videoBeandepot;
	private ArrayList<VideoBean> videoBeans;
	/**
	 * Rebuilt on each onResume and handed to the adapter, so a row position in the list is also an
	 * index into this list.
	 */
	private ArrayList<ChapterBean> chapterBeans;
	private ImageView               sys_set_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chapterlist);
		initImageLoader(ChapterList.this);
		sys_set_back = (ImageView) findViewById(R.id.sys_set_back);
		sys_set_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ChapterList.this.finish();
			}
		});
		
		lv_download = (ListView) findViewById(R.id.lv_download);
		mAdapter = new myAdapter(ChapterList.this);
		lv_download.setAdapter(mAdapter);
		lv_download.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			Intent			intent =new Intent(ChapterList.this, VideoListTab.class);
				// The position indexes chapterBeans directly, which holds because the adapter
				// shows this same list object.
				intent.putExtra("videobeans", chapterBeans.get(position).getVideoBeans());
				intent.putExtra("chapterid", chapterBeans.get(position).getChapterid());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "chapterlist onresume");
		// The database handle is fetched again on every resume, so records changed in other
		// screens appear when returning here.
		db = XutilsHelper.getDb(ChapterList.this);
        try {
            List<VideoBean> videoBeans = db.findAll(VideoBean.class);
            if(videoBeans !=null && videoBeans.size() >0){
            	// Collects distinct chapter ids in first-seen order; for records with chapters A,
            	// B, A the result is [A, B].
            	ArrayList<String> chapterid = new ArrayList<String>();
                for(int i=0;i<videoBeans.size();i++){
                	if(!chapterid.contains(videoBeans.get(i).getChapterid())){
                		chapterid.add(videoBeans.get(i).getChapterid());
                	}

                }
                for(int i=0;i<chapterid.size();i++){
                	Log.d(TAG, "chapterid= "+chapterid.get(i));
                }
                chapterBeans = new ArrayList<ChapterBean>();
                for(int i=0;i<chapterid.size();i++){
                	ChapterBean chapterBean = new ChapterBean();
                	chapterBean.setChapterid(chapterid.get(i));
                	ArrayList<VideoBean> invideoBeans = new ArrayList<VideoBean>();
                	for(int j=0;j<videoBeans.size();j++){
                		if(videoBeans.get(j).getChapterid().equals(chapterid.get(i))){
                			invideoBeans.add(videoBeans.get(j));
                		}
                	}
                	chapterBean.setVideoBeans(invideoBeans);
                	// Each chapter id came from at least one record, so invideoBeans is never
                	// empty and get(0) is in range; that first record supplies the row's name,
                	// teacher, time and image url.
                	VideoBean vb = invideoBeans.get(0);
                	chapterBean.setEffectiveTime(vb.getEffectiveTime());
                	chapterBean.setTeacher(vb.getTeacher());
                	chapterBean.setVideoName(vb.getVideoname());
                	chapterBean.setVideoUrl(vb.getVideourl());
                	int downcount=0;
                	long downsize=0;
                	for(int k=0;k<invideoBeans.size();k++){
                		// Only records flagged "1" count as downloaded, and only their sizes are
                		// added to the total.
                		if(invideoBeans.get(k).getIsdownload().equals("1")){
                			downcount++;
                			downsize+=invideoBeans.get(k).getDownloadsize();
                			Log.d(TAG, "downsize="+downsize);
                		}
                	}
                	// The byte total becomes megabytes with two decimals; 5242880 bytes gives
                	// "5.00M".
                	chapterBean.setDownsize(getM(downsize)+"M");
                	// A fully downloaded chapter shows only the count, such as "3"; a partly
                	// downloaded one shows done over total, such as "2/3".
                	if(downcount == invideoBeans.size()){
                		chapterBean.setDowncount(String.valueOf(downcount));	
                	}else{
                		chapterBean.setDowncount(String.valueOf(downcount)+"/"+invideoBeans.size());
                	}
                	chapterBeans.add(chapterBean);
                	
                }
               
                for(int i=0;i<chapterBeans.size();i++){
                	Log.d(TAG, "chapterBeans = "+chapterBeans.get(i).toString());
                }
                mAdapter.setCbs(chapterBeans);
                mAdapter.notifyDataSetChanged();  
                
            }else{
            	// No records left: the list shows no chapter either.
            	chapterBeans = new ArrayList<ChapterBean>();
            	mAdapter.setCbs(chapterBeans);
            	mAdapter.notifyDataSetChanged();
            	Toast.makeText(ChapterList.this, "未查询到下载内容", Toast.LENGTH_SHORT).show();
            }
        } catch (DbException e) {
            e.printStackTrace();
            Log.d(TAG, "error : " + e.getMessage());
        }
	}
	
	/**
	 * Binds chapter beans to rows; cbs stays null until onResume supplies a list, and until then
	 * getCount reports zero.
	 */
	class myAdapter extends BaseAdapter
	{
		ArrayList<ChapterBean> cbs;
		Context context;
	
		public myAdapter(Context context) {
			this.context = context;
		}
		
		
		public ArrayList<ChapterBean> getCbs() {
			return cbs;
		}


		public void setCbs(ArrayList<ChapterBean> cbs) {
			this.cbs = cbs;
		}


		@Override
		public int getCount() {
			return cbs!=null?cbs.size():0;
		}

		@Override
		public Object getItem(int position) {
			return cbs!=null?cbs.get(position):"";
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call rather than reusing convertView.
			View view = LayoutInflater.from(context).inflate(R.layout.item, null);
			ImageView iv_headicon = (ImageView) view.findViewById(R.id.iv_headicon);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			TextView tv_downcount = (TextView) view.findViewById(R.id.tv_downcount);
			TextView tv_totalsize = (TextView) view.findViewById(R.id.tv_totalsize);
			
			// The row image is loaded from the chapter's first video url through the shared
			// ImageLoader singleton.
			ImageLoader.getInstance().displayImage(cbs.get(position).getVideoUrl(), iv_headicon);
			tv_name.setText(cbs.get(position).getVideoName());
			tv_downcount.setText(cbs.get(position).getDowncount());
			tv_totalsize.setText(cbs.get(position).getDownsize());
				
			
			return view;
		}
		
	}
	
	/**
	 * Converts a byte count to megabytes by dividing by 1048576 and formatting with two decimals;
	 * zero gives "0", and 1572864 bytes gives 1.5, formatted as "1.50".
	 */
	public String getM(double k) {
		String result;
		DecimalFormat df = null;
		if (k == 0)
			result = "0";
		else {
			double p1 = k / 1048576;
			df = new DecimalFormat("#0.00");
			result = df.format(p1);
			Log.e(TAG, "p1=" + result);
		}
		return result;		
	}
	
    /**
     * Configures the global ImageLoader singleton. Its threads run below normal priority, and
     * memory keeps one size per image. Disk cache files are named by MD5, and tasks run
     * last-in-first-out, so the most recently requested rows load first.
     */
    public static void initImageLoader(Context context) {  
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(  
                context)  
                .threadPriority(Thread.NORM_PRIORITY - 2)  
                .denyCacheImageMultipleSizesInMemory()  
                .discCacheFileNameGenerator(new Md5FileNameGenerator())  
                .tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()  
                .build();  
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);  
    }
	
}
