/*
 * Runs a course search screen that pages results from a server into a RecyclerView. onCreate
 * builds the views, wires the listeners and requests page 1 with an empty keyword, which lists
 * recently viewed courses. httpParams sends sessionId, courseName and pageIndex through
 * HttpUtil.getJson, and results come back to mHandler as message 7 (a page) or -7 (failure).
 * mDatas is shared by reference with SearchAdapter: index 0 is always a head sentinel, and a foot
 * sentinel sits last once a first page of 8 or more arrives. mLanding blocks overlapping requests,
 * mPage is the next page to ask for, and mBottom stops scroll paging.
 */
package com.cydetec.classification;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.MyAppLication;
import com.torneza.ljabc.R;
import com.cydetec.base.BaseActivity;
import com.cydetec.classdetail.ClassDetailActivity;
import com.cydetec.classification.adapter.SearchAdapter;
import com.cydetec.classification.callback.SearchReultBack;
import com.cydetec.main.bean.ClassItemBean;
import com.cydetec.utils.HttpUtil;
import com.cydetec.utils.IntentChange;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Also acts as the click listener for the empty-state view and the back button, and onClick tells
 * them apart by view id.
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener{

	private ProgressBar mPB;
	/**
	 * 列表
	 */
	private RecyclerView mRecyclerView;
	/**
	 * 搜索
	 */
	private EditText mEdInput;
	/**
	 * LayoutManager
	 */
	private LinearLayoutManager mLm;
	/**
	 * 列表数据
	 */
	private ArrayList<ClassItemBean> mDatas;
	/**
	 * 适配器
	 */
	private SearchAdapter mAdapter;
	/**
	 * Toast
	 */
	private Toast mToast;
	/**
	 * 提示框
	 */
	private ImageView mImg;
	/**
	 * 提示消息
	 */
	private TextView mTvMsg;
	/**
	 * listView Foot View
	 */

	private View mFootView;
	/**
	 * ListView Head View
	 */
	private TextView mHeadView;
	/**
	 * 搜索匹配的关键字
	 */
	private String mKey = "";
	/**
	 * 是否已成功加载数据
	 */
	private boolean mLoaded = false;
	/**
	 * 是否到底部
	 */
	private boolean mBottom = false;
	/**
	 * 当前显示页面
	 */
	private int mPage = 1;
	/**
	 * 是否正在加载
	 */
	private boolean mLanding = false;
	/**
	 * 显示Toast
	 * @param text
	 */
	private void toastCenter(String text) {
		// A toast that is still showing is cancelled so that quick repeated messages replace each
		// other instead of queueing one after another.
		if (mToast != null) {
			if(mToast.getView().getVisibility()==View.VISIBLE){
				mToast.cancel();
			}
		}

		mToast = Toast.makeText(SearchActivity.this, text, Toast.LENGTH_SHORT);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.show();
	}

	/**
	 * Receives what SearchReultBack posts: 7 carries the page in the "classes" parcelable list and
	 * the result count in arg1, and -7 is handled as a failure.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Only a page-1 request shows the progress bar (see httpParams), so only its reply
			// hides it.
			if(mPage==1){
				mPB.setVisibility(View.GONE);
			}
			switch (msg.what) {
			// Failure. Clearing mLoaded lets a tap on the empty view retry the same page.
			case -7:
				mLoaded = false;
				mLanding = false;
				// Size at most 1 means only the head sentinel or nothing is listed, so the error
				// image replaces the list; when results are already shown, only the toast appears.
				if (mDatas.size() <= 1) {
					mHeadView.setText("  ");
					if (findViewById(R.id.no_data).getVisibility() == View.GONE) {
						findViewById(R.id.no_data).setVisibility(View.VISIBLE);
						mImg.setImageResource(R.drawable.cl_brokennetwork);
					}
				}
				toastCenter("无法连接服务器，请检查网络 ");
				break;
			case 7:
				ArrayList<ClassItemBean> classes =msg.getData().getParcelableArrayList("classes");
				// A first page rebuilds the list from scratch, which also drops the previous
				// search's rows. A foot sentinel is added only when 8 or more classes arrived,
				// because fewer means no further page exists.
				if(mPage==1){
					ClassItemBean bean=new ClassItemBean();
					bean.setShowType(SearchAdapter.HEAD_VIEW);
					mDatas.clear();
					mDatas.add(bean);
					if (classes.size() >= 8) {
						ClassItemBean footBean=new ClassItemBean();
						footBean.setShowType(SearchAdapter.FOOT_VIEW);
						mDatas.add(footBean);
					} 
					// An empty key is the startup request, so the header describes recently viewed
					// courses rather than a result count.
					if(mKey.length()==0){
						String s = classes.size() == 0 ? "最近没有看过课程"
								: "最近看过的课程";
						mHeadView.setText(s);
					}else{
						String str = "共有<font color='#00a75b'>" + msg.arg1+ "</font>条搜索结果";
						mHeadView.setText(Html.fromHtml(str));
					}
				}


				// New rows go in front of the last element so the foot stays at the end. For
				// example, page 1 with 10 classes gives [head, 10 rows, foot] (size 12), and page
				// 2 with 3 classes is inserted at index 11. With only the head present, the rows
				// are appended.
				if (mDatas.size() >= 2) {
					mDatas.addAll(mDatas.size() - 1, classes);
				} else {
					mDatas.addAll(classes);
				}
				// Fewer than 8 classes marks the last page. mBottom then stops the scroll
				// listener, and the foot switches from its loading indicator to its end text.
				if(classes.size()<8){
					mBottom = true;
					mFootView.findViewById(R.id.load_more).setVisibility(View.GONE);
					mFootView.findViewById(R.id.load_text).setVisibility(View.VISIBLE);
				}else{
					mFootView.findViewById(R.id.load_more).setVisibility(View.VISIBLE);
					mFootView.findViewById(R.id.load_text).setVisibility(View.GONE);
				}
				mLoaded = true;
				mLanding = false;
				if (findViewById(R.id.no_data).getVisibility() == View.VISIBLE) {
					findViewById(R.id.no_data).setVisibility(View.GONE);
				}

				// Only an empty first page shows the empty state; an empty later page just ends
				// paging.
				if (classes.size() == 0&&mPage==1) {
					findViewById(R.id.no_data).setVisibility(View.VISIBLE);
					if(mKey.length()==0){
						mImg.setImageResource(R.drawable.search_book);
						mTvMsg.setText(getResources().getString(R.string.learn_now));
					}else{
						mImg.setImageResource(R.drawable.search_nth);
						mTvMsg.setText(getResources().getString(R.string.no_search));
					}

				} 
				mAdapter.notifyDataSetChanged();
				// mPage always names the next page to request, so it only advances after a
				// successful page.
				mPage++;
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		// initView must run first, because initData hands mHeadView and mFootView to the adapter
		// and initCtr registers its listener on that adapter.
		initView();
		initData();
		initCtr();
		httpParams(mPage);

	}

	private void initData() {
		mLm=new LinearLayoutManager(this);
		mRecyclerView.setLayoutManager(mLm);
		mDatas=new ArrayList<ClassItemBean>();
		mAdapter=new SearchAdapter(this, mDatas);
		mAdapter.setHeadView(mHeadView);
		mAdapter.setFootView(mFootView);
		mFootView.setBackgroundColor(Color.WHITE);
		mRecyclerView.setAdapter(mAdapter);
	}

	private void initCtr() {
		findViewById(R.id.no_data).setOnClickListener(this);
		findViewById(R.id.tv_back).setOnClickListener(this);
		mEdInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {						
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Fires on the keyboard's send action or an Enter key event. Every path returns
				// false.
				if(actionId==EditorInfo.IME_ACTION_SEND||(event!=null&&event.getKeyCode()==KeyEvent.KEYCODE_ENTER)){
					// Refused while a page is loading: httpParams would drop it, and that page would
					// then be shown as this search's first.
					if(mLanding){
						toastCenter("正在加载");
						return false;
					}
					// A new search restarts at page 1. The old rows stay visible until the first
					// page of the new search arrives and the handler clears mDatas.
					mPage=1;
					mKey=mEdInput.getText().toString();
					mAdapter.setKey(mKey);
					mBottom=false;
					httpParams(mPage);
				}
				return false;
			}
		});
		mAdapter.setOnItemClickListener(new SearchAdapter.OnItemClickListener() {
			@Override
			public void onItemClickListener(View v,int position) {
				// The three %s placeholders are left in the string passed to
				// IntentChange.startHTML.
				String url="&sessionId=%s&uId=%s&weibuUser=%s";
				// Routing depends on the row's type: "4" or "线下" opens the offline page; "10", or
				// "1"/"2" with price "0", opens ClassDetailActivity; anything else opens the
				// online course page. position indexes mDatas directly because the adapter shows
				// that same list, head row included.
				if(mDatas.get(position).getType().equals("4")||mDatas.get(position).getType().equals("线下")){
					url="offlinePrograms2.html?courseId="+mDatas.get(position).getId()+url;
					IntentChange.startHTML(SearchActivity.this,url);
				}else if("10".equals(mDatas.get(position).getType())||(("1".equals(mDatas.get(position).getType())||"2".equals(mDatas.get(position).getType()))&&"0".equals(mDatas.get(position).getPrice()))){
					Intent intent=new Intent(SearchActivity.this, ClassDetailActivity.class);
					intent.putExtra("type",mDatas.get(position).getType());
					intent.putExtra("courseId",mDatas.get(position).getId());
					startActivity(intent);
				}else{
					url="onlineCourses.html?courseId="+mDatas.get(position).getId()+url;
					IntentChange.startHTML(SearchActivity.this,url);
				}
			}
		});
		mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {			
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					int lastVisibleItem = mLm
							.findLastCompletelyVisibleItemPosition();
					int totalItemCount = mLm.getItemCount();
					// Loads the next page only when scrolling stops with the last adapter row
					// fully visible. With the foot present, that row is the foot, e.g. position 11
					// of 12 rows.
					if (lastVisibleItem == (totalItemCount - 1) && mBottom== false) {
						httpParams(mPage);
					}
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

			}
		});
	}

	private void initView() {
		mPB=(ProgressBar)findViewById(R.id.progressbar);
		// mRecyclerView is still null here because it is looked up further down, so both
		// inflations get a null parent with attachToRoot false.
		mFootView=LayoutInflater.from(this).inflate(R.layout.foot_view_text, mRecyclerView,false);
		((TextView)mFootView.findViewById(R.id.load_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		mHeadView=(TextView)LayoutInflater.from(this).inflate(R.layout.head_text, mRecyclerView,false);
		mTvMsg=(TextView)findViewById(R.id.tv_msg) ;
		mImg=(ImageView)findViewById(R.id.image_no_data); 
		mEdInput = (EditText) findViewById(R.id.et_input);
		mRecyclerView=(RecyclerView)findViewById(R.id.class_list_recycle);
		mEdInput.setHintTextColor(ContextCompat.getColor(this, R.color.double8_gray));

	}

	/**
	 * 加载数据
	 */
	private void httpParams(int page) {
		/**
		 * 是否正在加载
		 */
		if(!mLanding){
			// Set before the request and cleared in the handler on both 7 and -7, so every request
			// must end in one of those messages or no later load can start.
			mLanding = true;
			if(page==1){
				mPB.setVisibility(View.VISIBLE);
			}

			HashMap<String, String> paramsMap = new HashMap<String, String>();
			// Mode 0 is Context.MODE_PRIVATE. Without a saved sessionId, an empty string is sent.
			SharedPreferences preferences = MyAppLication.getInstance()
					.getSharedPreferences("LJabc", 0);
			String url = "https://app.example/app/userapp/searchCourseResultForYS.html";
			String sessionId = preferences.getString("sessionId", "");
			paramsMap.put("sessionId", sessionId);
			paramsMap.put("courseName", mKey);
			paramsMap.put("pageIndex", ""
					+ page);
			// The callback is given mHandler and the message code 7, which the handler treats as a
			// loaded page.
			HttpUtil.getJson(url, paramsMap, new SearchReultBack(mHandler,
					7));
		}
	}
	
	/**
	 * 按键点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//提示图片点击事件
		case R.id.no_data: 
			// Retries only after a failure. Once a load has succeeded, including an empty one,
			// mLoaded stays true and taps on the empty view do nothing.
			if(!mLoaded){
				httpParams(mPage);
			}
			break;
			//返回
		case R.id.tv_back:
			onBackPressed();
			break;
		}
	}
}
