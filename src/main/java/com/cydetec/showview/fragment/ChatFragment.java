/*
 * Runs a live chat panel: it lists pages of chat messages in a RecyclerView, sends new messages,
 * and shifts the panel when the soft keyboard opens. onCreateView reads the arguments, measures
 * the screen, seeds the list with a header and asks for page 1, wires the listeners and adapter,
 * and then sizes the input bar. Every request is given mHandler: message 2 appends the received
 * users to the list, and message 3 is the send result. datas is shared by the handler, the pull
 * methods and the adapter, and its first element is always a type-1 header.
 */
package com.cydetec.showview.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torneza.ljabc.R;
import com.cydetec.showview.adapter.MyAdapter;
import com.cydetec.myfunction.credit.adapter.MyDecoration;
import com.cydetec.showview.bean.UserInfo;
import com.cydetec.showview.callback.ReciverCallBack;
import com.cydetec.showview.callback.SendCallBack;
import com.cydetec.utils.HttpUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

public class ChatFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener{
	private EditText editText;
	private LinearLayout chat_group;
	private TextView button;
	private RecyclerView recyclerView;
	private View view;
	private SwipeRefreshLayout swipeRefreshLayout;
	private LinearLayoutManager manager;
	private MyAdapter adapter;
	private String sessionId,liveId;
	/**
	 * isScroll gates paging at the list end; isShow records whether the panel is currently shifted
	 * up by move for the keyboard.
	 */
	private boolean isScroll = true,isShow=false;
	private int width,hight,move;
	private ArrayList<UserInfo> datas;
	// 获取Fragment对象
	public ChatFragment(){
		super();
	}
	public static Fragment newInstance(String _liveId,String _sessionId) {
		Bundle bundle = new Bundle();
		bundle.putString("liveId", _liveId);
		bundle.putString("sessionId", _sessionId);
		Fragment fragment = new ChatFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			// The order below matters: initView fills width, hight and the widgets that setView
			// uses, and initData creates datas before initCtrl builds the adapter around it.
			view = inflater.inflate(R.layout.fragment_chat_list,container,false);
		    getData();
			initView();
			initData();
			initCtrl();
			setView();

			return view;
	}
	private void getData() {
		liveId = getArguments().getString("liveId");
		sessionId = getArguments().getString("sessionId");
	}
	private void setView() {
		chat_group = (LinearLayout) view.findViewById(R.id.chat_group);
		RelativeLayout.LayoutParams chate_group_params = (RelativeLayout.LayoutParams) chat_group.getLayoutParams();
		// The bar height is width²/hight/4 in integer steps; for 1080x1920 that is 1166400/1920 =
		// 607, then /4 = 151 px.
		chate_group_params.height = width*width/hight/4;
		chat_group.setLayoutParams(chate_group_params);
		LinearLayout.LayoutParams editextParams = (LinearLayout.LayoutParams) editText.getLayoutParams();
		// Dividing by 10 before multiplying truncates first: 151/10 = 15, so the height is 90 and
		// the left margin below is 30.
		editextParams.height = width*width/hight/4/10*6;
		editextParams.leftMargin = width*width/hight/4/10*2;
		editText.setLayoutParams(editextParams);
		LinearLayout.LayoutParams btnparams = (LinearLayout.LayoutParams) button.getLayoutParams();
		btnparams.height = width*width/hight/4/10*6;
		button.setLayoutParams(btnparams);
	}
	private void initCtrl() {
		editText.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener(){

					@Override
					public void onGlobalLayout() {
						Rect r = new Rect();
						// The visible frame shrinks when the keyboard opens, so the root height
						// minus its bottom is the keyboard's height; it is zero when the keyboard
						// is closed.
						getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
						int screenHeight = getActivity().getWindow().getDecorView().getRootView().getHeight();
						int heightDifference = screenHeight -r.bottom;
						// The shift is capped so the panel never moves further than the space
						// above the input bar. For example, a difference of 820 with a view of 900
						// and a bar of 151 gives move = 749. move is kept so the same distance is
						// scrolled back on close.
						if(heightDifference!=0 && !isShow){
							if(heightDifference > view.getHeight() - chat_group.getHeight()){
								move =  view.getHeight() - chat_group.getHeight();
							}else{
								move= heightDifference;
							}
							view.scrollBy(0, move);
							isShow = true;
						}else if(heightDifference ==0 && isShow){
							view.scrollBy(0, -move);
							isShow = false;
						}
					}
			
		});
		button.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				String send = editText.getText().toString();
				if(send!=null && !send.equals("")){
					// Messages over 100 chars are refused with a toast. Empty text is ignored, and
					// nothing is sent unless both sessionId and liveId are set.
					if(send.toCharArray().length>100){
						Toast.makeText(getActivity(), "请保持在50字之内", Toast.LENGTH_SHORT).show();
					}else{
						final String url = "https://app.courses.example/app/live/sendLiveChatMessage.html";
						final HashMap<String, String> params = new HashMap<String, String>();
						if (sessionId != null && !sessionId.equals("")) {
							if (liveId != null && !liveId.equals("")) {
								params.put("sessionId", sessionId);
								params.put("liveId", liveId);
								params.put("toUser", "");
								params.put("hpclcDesc", send);
								HttpUtil.getJson(url, params, new SendCallBack(
										mHandler));
							}
						}
						
					}
				}
				
			}
				
		});
		// 设置刷新控件回调监听
		swipeRefreshLayout.setOnRefreshListener(this);
		// 修改SwipeRefreshLayout的下拉距离
		ViewTreeObserver vto = swipeRefreshLayout.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Field mDistanceToTriggerSync;
				DisplayMetrics metrics = getResources()
						.getDisplayMetrics();
				float triggerDistance;
				// The pull distance is 60% of the parent's height, capped at 500dp; a 1000 px
				// parent at density 3 gives min(600, 1500) = 600 px.
				triggerDistance = Math.min(
						((View) swipeRefreshLayout.getParent())
								.getHeight() * 0.6f,
						500 * metrics.density);
				try {
					// The private field is set by reflection; if that fails, the trace is printed
					// and the widget keeps its own distance.
					mDistanceToTriggerSync = SwipeRefreshLayout.class
							.getDeclaredField("mDistanceToTriggerSync");
					mDistanceToTriggerSync.setAccessible(true);
					mDistanceToTriggerSync.setFloat(swipeRefreshLayout,
							triggerDistance);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// remove the observer
				ViewTreeObserver obs = swipeRefreshLayout.getViewTreeObserver();
				// Removing the listener makes this run once, after the first layout, when the
				// parent height is known.
				obs.removeOnGlobalLayoutListener(this);
			}
		});
		recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener(){
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
	             // A new page is requested only once the list has settled with its last item fully
	             // shown after a forward drag. isScroll is then cleared so idle events do not
	             // request again until another dy > 0 scroll.
	             if (newState == RecyclerView.SCROLL_STATE_IDLE && isScroll) {   
	            	 int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();  
	            	 int totalItemCount = manager.getItemCount();  
	            	 if (lastVisibleItem == (totalItemCount - 1)) {  

	            		 pullUp();
	            		 isScroll =false;
	            	 	}  
	             	}
			}
			@Override  
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {  
                super.onScrolled(recyclerView, dx, dy);  
                // Positive dy means the content moved toward the end of the list; any other scroll
                // disables paging.
                if(dy>0){  
                    isScroll = true;  
                } else {  
                   isScroll = false;  
                }  
            }  
		});
		adapter = new MyAdapter(getActivity().getApplicationContext(),datas);
		recyclerView.setAdapter(adapter);
		recyclerView.addItemDecoration(new MyDecoration(getActivity(),0,1,getActivity().getResources().getColor(R.color.gray_line)));
	}


	public void LoadMore(){
		// pullDown resets the list to the header, and these five generated entries are appended
		// right away, ahead of the page 1 reply.
		pullDown();
		for(int i=0;i<5;i++){
			datas.add(new UserInfo(datas.size()+i+"person", "chat about"+i, 2));
		}
		adapter.notifyDataSetChanged();
	}
	private void pullDown() {
		if(liveId!=null && !liveId.equals("")){
			// Refresh always restarts from page 1 with only the header left; if liveId is empty,
			// nothing is cleared or requested.
			datas.clear();
			UserInfo header = new UserInfo();
			header.setType(1);
			datas.add(header);
			// The list is told at once: it may scroll before the first page comes back.
			adapter.notifyDataSetChanged();
			final String url = "https://app.courses.example/app/live/getLiveChatMessage.html";
			final HashMap<String, String> paramset = new HashMap<String, String>();
			paramset.put("liveId", liveId);
			paramset.put("pageIndex", "1");
			paramset.put("pageSize", "5");
			HttpUtil.getJson(url, paramset, new ReciverCallBack(mHandler));
		}
	}
	private void pullUp() {
		if(liveId!=null && !liveId.equals("")){
			final String url = "https://app.courses.example/app/live/getLiveChatMessage.html";
			final HashMap<String, String> paramset = new HashMap<String, String>();
			paramset.put("liveId", liveId);
			// Integer division drops the header from the count: a header plus 5 messages gives 6/5
			// + 1 = page 2, and a header plus 10 gives 11/5 + 1 = page 3.
			paramset.put("pageIndex", (datas.size()/5+1)+"");
			paramset.put("pageSize", "5");
			HttpUtil.getJson(url, paramset, new ReciverCallBack(mHandler));
		}
	}
	private void initData() {
		// datas is created even without a liveId, because the adapter built in initCtrl needs a
		// list.
		datas = new ArrayList<UserInfo>();
		UserInfo header = new UserInfo();
		header.setType(1);
		datas.add(header);
		final String url = "https://app.courses.example/app/live/getLiveChatMessage.html";
		final HashMap<String, String> paramset = new HashMap<String, String>();
		if(liveId!=null && !liveId.equals("")){
			paramset.put("liveId", liveId);
			paramset.put("pageIndex", "1");
			paramset.put("pageSize", "5");
			HttpUtil.getJson(url, paramset, new ReciverCallBack(mHandler));
			}
	}

	@Override
	public void onClick(View v) {
	
	}

	private void initView() {
		Point size = new Point();
		// getRealSize gives the full display size, including system bars; setView scales from
		// these values.
		getActivity().getWindowManager().getDefaultDisplay().getRealSize(size);
		width = size.x;
		hight = size.y;
		editText = (EditText) view.findViewById(R.id.input_chat);
		button = (TextView) view.findViewById(R.id.send_chat);
		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swip_to_refresh);
		recyclerView = (RecyclerView) view.findViewById(R.id.chat_recycle_show);
		manager = new LinearLayoutManager(getActivity().getApplicationContext());
		recyclerView.setLayoutManager(manager);
		editText.setHintTextColor(getActivity().getResources().getColor(R.color.gray_main));
	}
	/**
	 * 第一次拉去所有的数据 
	 * 用户点击下拉
	 * */
	@Override
	public void onRefresh() {
		// Starts the page 1 reload; the spinner is stopped when message 2 arrives.
		pullDown();	
	}
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				Parcelable[] usersAdd = msg.getData().getParcelableArray(
						"userInfos");
				
				// Received users are appended after the existing items, so a page 1 reply after
				// pullDown follows the header.
				for(int i=0;i<usersAdd.length;i++){
					UserInfo user = (UserInfo) usersAdd[i];
					datas.add(user);
				}
				adapter.notifyDataSetChanged();
				if(swipeRefreshLayout.isRefreshing()){
					swipeRefreshLayout.setRefreshing(false);
				}
				break;
			case 3:
				String code = msg.getData().getString("code");
				// The reply may come after the screen was left: nothing is left to clear or reload then.
				if(code.equals("200") && getActivity() != null){
					editText.setText("");
					 View view = getActivity().getWindow().peekDecorView(); 
					    if (view != null) { 
					        InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
					        inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0); 
					    } 
					// After a successful send, the chat reloads from page 1.
					pullDown();
				}
				break;
			}
		}
	};
@Override
public void onDestroy() {
	super.onDestroy();
	// Drops messages already queued on the handler, so no reply queued before destroy is handled
	// afterwards.
	mHandler.removeCallbacksAndMessages(null);
}


}
