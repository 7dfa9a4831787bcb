/*
 * Shows one comment thread in a RecyclerView and loads it page by page. The thread is a top-level
 * comment, identified by hpuaId, together with its second-level replies. The user can post a reply
 * through an input pop-up placed above the soft keyboard, or delete an entry through a bottom
 * menu. Each HttpUtil callback posts a code to mHandler, which updates the list on the main
 * thread: 7 for a loaded page, 1 for a deletion, 2 for a posted reply and -7 for an error. The
 * fields page, breakMaxId, isLoading, sendMsg and popupWindow carry state between these steps. On
 * exit, finish hands a trimmed copy of the list back to the caller.
 */
package com.cydetec.classdetail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.MyAppLication;
import com.torneza.ljabc.R;
import com.cydetec.base.BaseActivity;
import com.cydetec.classdetail.adapter.CommentSecondAdapter;
import com.cydetec.classdetail.adapter.DetailCommentAdapter;
import com.cydetec.classdetail.bean.MainMsgBean;
import com.cydetec.classdetail.bean.MainMsgResultBean;
import com.cydetec.classdetail.callback.CommentCallback;
import com.cydetec.utils.DisplayUtil;
import com.cydetec.utils.HttpUtil;
import com.cydetec.utils.ImageLoadUtils;
import com.cydetec.utils.RemindUtils;
import com.cydetec.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**我的评论和二级回复的评论界面
 * 
 * @ClassName: CommentSecondActivity 
 *  */
public class CommentSecondActivity extends BaseActivity implements OnClickListener{

	private ImageView backImg;
	/**
	 * Holds whichever pop-up was created last: the input box, the delete menu or a reminder. Every
	 * show method overwrites it, and the handler dismisses it on every message.
	 */
	private PopupWindow popupWindow;
	private Toast toast;
	/**
	 * sendMsg is the draft reply; it survives dismissal of the input pop-up so reopening restores
	 * it, and it is cleared after a successful post. hpuaId is sent as the parent id when posting.
	 */
	private String sessionId,courseId,hpuaId,sendMsg;
	/**
	 * noWebView is the overlay shown when the first page fails or comes back empty; footView is
	 * the adapter's footer row showing either a progress bar or end text.
	 */
	private View noWebView,footView,bottomView;
	private RecyclerView recycleview;
	private ArrayList<MainMsgBean> datas;
	private EditText et;
	private CommentSecondAdapter adapter;
	private SwipeRefreshLayout swipeRefreshLayout;
	private LinearLayoutManager lm;
	/**
	 * Refreshed on every scroll and read when scrolling stops, to detect that the bottom was
	 * reached.
	 */
	private int lastVisibleItem;
	private ImageView head;
	/**
	 * True when the caller asked for the input to open automatically after loading; cleared by a
	 * send or any dismissal of the input pop-up.
	 */
	private boolean isKeybord;
	/**
	 * keyheight is the visible window height measured when the input opened and is used as the
	 * keyboard threshold; delete is the position being removed, read by handler case 1.
	 */
	private int keyheight,delete;
	
	/**
	 * Every message first dismisses any pop-up, stops the refresh spinner and clears isLoading, so
	 * one finished or failed load never blocks the next request.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			swipeRefreshLayout.setRefreshing(false);
			isLoading = false;
			switch (msg.what) {
			//评论界面中评论人的头像和昵称的回调
			case 7:
				noWebView.setVisibility(View.GONE);
				resultBundler(msg.getData());
				// The page number advances only after a successful load, so the next scroll asks
				// for the following page.
				page ++;
				break;
			//删除评论的回调
			case 1:
				// Removing position 1 redraws the whole list, while other positions animate only
				// the removed row. Position 0 never arrives here, because delete() finishes the
				// activity instead.
				if(delete == 1){
					datas.remove(delete);
					adapter.notifyDataSetChanged();
				}else{
					datas.remove(delete);
					adapter.notifyItemRemoved(delete);
				}
				break;
			//网络异常的回调
			case -7:
				// The overlay appears only when nothing has been shown yet; otherwise the current
				// list stays and only the toast appears.
				if (datas.size() == 0 && page == 1) {
					noWebView.setVisibility(View.VISIBLE);
				}
				showToast("网络异常，请稍后再试");
				break;
				//发布成功后调用
			case 2:
				// After a post the draft is cleared and the thread reloads from page 1 with no
				// breakMaxId. datas is emptied before the request goes out.
				sendMsg = "";
			    page = 1;
				breakMaxId = "";
				datas.clear();
				httpParams();
				showToast("发布成功");
				break;
			default:
				break;
			}
		}
	};
	/**
	 * One-based page index sent with each list request; page 1 means the response replaces the
	 * list.
	 */
	private int page = 1;
	/**
	 * Gate for httpParams against overlapping list requests: set there and cleared by the handler.
	 */
	private boolean isLoading = false;
	/**
	 * True while a reply post is in flight; checked when the keyboard hides so a reminder can say
	 * sending is still running.
	 */
	private boolean isSending = false;
	private boolean isOutKeyBoard = false;
	/**
	 * hpuaId of the first top-level result from the last load, sent with later pages; reset to
	 * empty for page 1.
	 */
	private String breakMaxId = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_comment);
		courseId = getIntent().getStringExtra("courseId");
		isKeybord = getIntent().getBooleanExtra("keybord", false);
		// initCtrl runs last because it registers a listener on the adapter that initialize
		// creates.
		initView();
		initialize();
		httpParams();
		initCtrl();
	}
	
	@Override
	public void finish() {
		ArrayList<MainMsgBean> data = new ArrayList<MainMsgBean>();
		if (datas.size() > 4) {
			for (int i = 0; i < 4; i++) {
				data.add(datas.get(i));
			}
			MainMsgBean bean = new MainMsgBean();
			bean.setAnserCnt(datas.get(0).getAnserCnt());
			bean.setType(DetailCommentAdapter.MORE);
			data.add(bean);
		}else{
			data = datas;
		}
		Intent intent = new Intent();
		intent.putParcelableArrayListExtra("datas", data);
		setResult(0, intent);
		super.finish();
	}
	
	private void initView() {
		noWebView = findViewById(R.id.group_noweb);
		backImg = (ImageView) findViewById(R.id.im_comment_back);
		head = (ImageView) findViewById(R.id.image_head_title);
		bottomView = findViewById(R.id.rl_comment_bottom);
		recycleview = (RecyclerView) findViewById(R.id.recycleview_comment_detial);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swip_activity_comment);
	}
	
	private void initCtrl() {
		backImg.setOnClickListener(this);
		noWebView.setOnClickListener(this);
		findViewById(R.id.image_no_web).setOnClickListener(this);
		findViewById(R.id.rl_comment_bottom).setOnClickListener(this);
		bottomView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// A bottom shift over two-thirds of keyheight counts as the keyboard showing or
				// hiding; with keyheight 1200, that means more than 800 px. Before the input first
				// opens, keyheight is 0, so any shift counts. When this happens with a pop-up
				// open, the pop-up is closed and dropped, and a reminder follows if a post is
				// still running.
				if(Math.abs(oldBottom - bottom) > keyheight * 2 / 3){
					isOutKeyBoard = !isOutKeyBoard;
					if (popupWindow != null && Math.abs(oldBottom - bottom) > keyheight * 2 / 3) {
							popupWindow.dismiss();
							popupWindow = null;
							if(isSending)
								remind("正在发送中");
					}
				}
			}
		});
		adapter.setOnItemClickListener(new CommentSecondAdapter.OnItemClickListener() {
			
			@Override
			public void onItemClickListener(View v, int position,int type) {
				// Tapping an item or its delete control dims the window and opens the delete menu
				// for that position; other types are ignored.
				switch (type) {
				case CommentSecondAdapter.ITEM:
				case CommentSecondAdapter.DELETE:
					dark();
					CommentSecondActivity.this.getPopupWindow(position);
					break;
				default:
					break;
				}
			}
		});
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Pull-to-refresh restarts from page 1, but httpParams drops the request if a load
				// is already running.
				page = 1;
				breakMaxId = "";
				httpParams();
			}
		});
		recycleview.setOnScrollListener(new RecyclerView.OnScrollListener() {
			
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				lastVisibleItem = lm.findLastVisibleItemPosition();
			}
			
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// When scrolling stops with the last row (the footer) visible, the next page is
				// requested; isLoading prevents duplicates.
				if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount()) {
					httpParams();
				}
			}
		});
	}
	
	/**
	 * Toggles the soft keyboard, then waits for the next global layout to measure the visible
	 * height and open the input pop-up against it. The listener removes itself, so it runs only
	 * once per call.
	 */
	private void outKeyboard(){
		isOutKeyBoard = true;
		//切换软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);   
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);  
		View view = getWindow().getDecorView();
		view.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				Rect r = new Rect();
				//获取View可见区域的bottom
				view.getWindowVisibleDisplayFrame(r);
				// Height of the area left visible above the keyboard; for example, r.top 60 and
				// r.bottom 1300 give 1240.
				int height = r.bottom - r.top;
				dark();
				popupwindowView(height);
				view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});
	}
	
	@SuppressLint("InflateParams") private void popupwindowView(final int keyheight){
		LayoutInflater layoutInflater = LayoutInflater.from(CommentSecondActivity.this);
		final View view = layoutInflater.inflate(R.layout.popupwindow_input, null);
		final TextView tv = (TextView) view.findViewById(R.id.tv_input_number);
		et = (EditText) view.findViewById(R.id.et_input_msg);
		et.setHintTextColor(ContextCompat.getColor(this, R.color.gray_99));
		final View topView = view.findViewById(R.id.view_top);
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The spacer above the box shrinks as text wraps: 36dp for one line, 18dp for two,
				// and 0 for three or more.
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) topView.getLayoutParams();
				if(et.getLineCount() == 2){
					lp.height = DisplayUtil.dip2px(CommentSecondActivity.this, 18);
				}else if(et.getLineCount() >= 3){
					lp.height = 0;
				}else{
					lp.height = DisplayUtil.dip2px(CommentSecondActivity.this, 36);
				}
				topView.setLayoutParams(lp);
				// Empty text gives a blank counter and a disabled button. More than 140 characters
				// keeps the button disabled and shows the count in red over a gray "/140".
				// Otherwise the button is enabled and the count is plain.
				if (CommentSecondActivity.this.et.getText().length() == 0) {
					tv.setText("");
					CommentSecondActivity.this.et.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
					view.findViewById(R.id.btn_send_msg).setBackground(ContextCompat.getDrawable(CommentSecondActivity.this, R.drawable.comment_btn_disabled));
				} else if(CommentSecondActivity.this.et.getText().length() > 140){
					view.findViewById(R.id.btn_send_msg).setBackground(ContextCompat.getDrawable(CommentSecondActivity.this, R.drawable.comment_btn_disabled));
					// The red span covers characters 0 to 3, which are the three digits of any
					// count from 141 to 999; for example, "152/140" colours "152".
					Spannable sp = new SpannableString(CommentSecondActivity.this.et.getText().length() + "/140");
					sp.setSpan(new ForegroundColorSpan(ContextCompat.getColor(CommentSecondActivity.this, R.color.red)), 0, 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					sp.setSpan(new ForegroundColorSpan(ContextCompat.getColor(CommentSecondActivity.this, R.color.gray_99)), 3, sp.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					tv.setText(sp);
				} else {
					view.findViewById(R.id.btn_send_msg).setBackground(ContextCompat.getDrawable(CommentSecondActivity.this, R.drawable.comment_btn));
					tv.setText(CommentSecondActivity.this.et.getText().length() + "/140");
					CommentSecondActivity.this.et.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				}
				// Every edit is copied to sendMsg, which the send button checks and which later
				// reopening restores.
				CommentSecondActivity.this.sendMsg = CommentSecondActivity.this.et.getText().toString();
			}
		});
		if(sendMsg != null && !sendMsg.equals("")){
			et.setText(sendMsg);
		}
		view.findViewById(R.id.btn_send_msg).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sending needs 1 to 140 characters, the same range that enables the button.
				// Dismissing first saves the text and restores brightness.
				if (sendMsg != null && sendMsg.length() > 0 && sendMsg.length() <= 140) {
					popupWindow.dismiss();
					isKeybord = false;
					sendMsg();
				}
			}
		});
		// Stored for the layout-change threshold in initCtrl.
		this.keyheight = keyheight;
		showPopupwindow(keyheight, view);
	}
	
	/**
	 * A success whose body contains "200" posts 2 to reload the thread, and any other body posts
	 * -7. A failure posts -2, which the handler's switch treats as default: it only dismisses the
	 * pop-up and clears isLoading.
	 */
	private void sendMsg() {
		isSending = true;
		String url = "https://app.courses.example/app/myCourse/saveUserVideosAnswer.html";
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("sessionId", sessionId);
		paramsMap.put("question", sendMsg);
		paramsMap.put("parantId", hpuaId);
		paramsMap.put("courseId", courseId);
		paramsMap.put("videoId", "1");
		HttpUtil.getJson(url, paramsMap, new HttpUtil.ResultBack() {
			@Override
			public void resultSucceed(String json) {
				isSending = false;
				if(json.contains("200")){
					mHandler.sendEmptyMessage(2);
				}else{
					mHandler.sendEmptyMessage(-7);
				}
			}

			@Override
			public void faile(int code, String message) {
				mHandler.sendEmptyMessage(-2);
				isSending = false;
			}
		});
	}
	
	/**
	 * The content is measured with unspecified specs to get its height, or 160dp if there is no
	 * content. The top edge is placed at keyheight minus that height plus 80dp. For example, 1240
	 * - 300 + 240 gives y = 1180 at density 3.
	 */
	private void showPopupwindow(final int keyheight, View view) {
		popupWindow = new PopupWindow(view,Utils.getScreenWidth(this), LayoutParams.WRAP_CONTENT);
		popupWindow.setAnimationStyle(R.style.popwin_anim_input);
		int popHeight;
		if(popupWindow.getContentView() != null){
			popupWindow.getContentView().measure(0, 0);
			popHeight = popupWindow.getContentView().getMeasuredHeight();
		}else{
			popHeight = DisplayUtil.dip2px(this, 160);
		}
		popupWindow.setContentView(view);
		//设置PopupWindow可获得焦点
		popupWindow.setFocusable(true);
		//设置PopupWindow的背景
		ColorDrawable dw = new ColorDrawable(0);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0 , keyheight - popHeight + DisplayUtil.dip2px(this, 80));
		popupWindow.setOnDismissListener(new OnDismissListener() {
			// Dismissal saves the current text as the draft, restores brightness and nulls
			// popupWindow, so the layout listener sees no open pop-up.
			public void onDismiss() {
				isKeybord = false;
				sendMsg = et.getText().toString();
				liaght();
				if (popupWindow != null) {
					popupWindow = null;
				}
			}
		});
	}
	
	/**
	 * The entry's hpuaId is sent for deletion. If position 0 is deleted, the activity finishes and
	 * returns the current list through finish. Other positions post 1 so the handler removes the
	 * row at delete.
	 */
	private void delete(int position){
		delete = position;
		String url = "https://app.courses.example/app/myCourse/deleteUserVideosAnswer.html";
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("sessionId", sessionId);
		paramsMap.put("hpuaId", datas.get(position).getHpuaId() + "");
		HttpUtil.getJson(url, paramsMap, new HttpUtil.ResultBack() {
			@Override
			public void resultSucceed(String json) {
				if(json.contains("200")){
					if(position == 0){
						finish();
					}else{
						mHandler.sendEmptyMessage(1);
					}
				}else{
					mHandler.sendEmptyMessage(-7);
				}
			}

			public void faile(int code, String message) {
				mHandler.sendEmptyMessage(-7);
			}
		});
	}
	
	@SuppressLint("InflateParams") 
	private void getPopupWindow(final int position){
		LayoutInflater layoutInflater = LayoutInflater.from(CommentSecondActivity.this);
		View view = layoutInflater.inflate(R.layout.popupwindow_comment_delete, null);
		view.findViewById(R.id.btn_delete).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				CommentSecondActivity.this.remind("正在删除中");
				CommentSecondActivity.this.delete(position);
			}
		});
		view.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		showPopupwindow(view);
	}
	
	@SuppressLint("InflateParams") 
	private void remind(String msg){
		LayoutInflater layoutInflater = LayoutInflater.from(CommentSecondActivity.this);
		View view = layoutInflater.inflate(R.layout.alert_comment, null);
		((TextView)view.findViewById(R.id.tv_alert_msg)).setText(msg);
		showBottomPopupwindow(view);
	}
	
	private void showBottomPopupwindow(View view) {
		popupWindow = new PopupWindow(view,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		popupWindow.setContentView(view);
		//设置PopupWindow可获得焦点
		popupWindow.setFocusable(true);
		//设置PopupWindow的背景
		ColorDrawable dw = new ColorDrawable(0);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setTouchable(true); // 设置PopupWindow可触摸
		// Touches outside the reminder dismiss it.
		popupWindow.setOutsideTouchable(true); // 设置非PopupWindow区域可触摸
		popupWindow.showAtLocation(getWindow().getDecorView(),
				Gravity.BOTTOM, 0, DisplayUtil.dip2px(this, 160));
		popupWindow.setOnDismissListener(new OnDismissListener() {
			public void onDismiss() {
				liaght();
			}
		});
	}
	
	/**
	 * The previous toast is cancelled so messages replace each other instead of queuing. The text
	 * is resized through the first child of the toast's default view.
	 */
	private void showToast(String msg){
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.BOTTOM, 0, DisplayUtil.dip2px(this, 160));
		((TextView)((ViewGroup)toast.getView()).getChildAt(0)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		toast.show();
	}
	
	private void showPopupwindow(View view) {
		popupWindow = new PopupWindow(view,Utils.getScreenWidth(this), LayoutParams.WRAP_CONTENT);
		popupWindow.setAnimationStyle(R.style.popwin_anim_style);
		popupWindow.getContentView().measure(0, 0);
		popupWindow.setContentView(view);
		//设置PopupWindow可获得焦点
		popupWindow.setFocusable(true);
		//设置PopupWindow的背景
		ColorDrawable dw = new ColorDrawable(0);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.showAtLocation(getWindow().getDecorView(),
				Gravity.BOTTOM, 0, 0);
		popupWindow.setOnDismissListener(new OnDismissListener() {
			public void onDismiss() {
				liaght();
			}
		});
	}
	
	/**
	 * Restores full window brightness after any pop-up closes; pairs with dark().
	 */
	private void liaght(){
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 1f;
		getWindow().setAttributes(lp);
	}
	
	/**
	 * Dims the window to 25% before a pop-up opens.
	 */
	private void dark(){
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.25f;
		getWindow().setAttributes(lp);
	}
	
	private void initialize() {
		hpuaId = getIntent().getStringExtra("hpuaId");
		// Reads the session from the app's shared preferences, using an empty string when none is
		// stored.
		sessionId = MyAppLication.getInstance().getSharedPreferences("LJabc", MODE_PRIVATE).getString("sessionId", "");
		lm = new LinearLayoutManager(this);
		recycleview.setLayoutManager(lm);
		datas = new ArrayList<MainMsgBean>();
		adapter = new CommentSecondAdapter(this, datas);
		recycleview.setAdapter(adapter);
		// The footer is inflated against the list for its layout params but not attached; the
		// adapter places it.
		footView = LayoutInflater.from(this).inflate(R.layout.foot_comment_view, recycleview, false);
		adapter.setFootView(footView);
	}
	
	/**
	 * Flattens the response: each top-level result is marked HEAD and followed by its replies
	 * marked SECOND. Heads are added only on page 1, so later pages contribute replies only.
	 */
	private void resultBundler(Bundle bundle) {
		MainMsgResultBean bean = bundle.getParcelable("comment");
		adapter.setPersonId(bean.getUserid());
		ArrayList<MainMsgBean> data = new ArrayList<MainMsgBean>();
		for(int i = 0;i<bean.getResult().length;i++){
			bean.getResult()[i].setType(CommentSecondAdapter.HEAD);
			if(bean.getResult().length > 0){
				// This runs on every iteration, so breakMaxId ends as the id of the first result.
				breakMaxId = bean.getResult()[0].getHpuaId() + "";
			}
			if(page == 1){
				data.add(bean.getResult()[i]);
			}
			int number = bean.getResult()[i].getSonpinglunlists().length;
			for (int j = 0; j < number; j++) {
				bean.getResult()[i].getSonpinglunlists()[j].setType(CommentSecondAdapter.SECOND);
				data.add(bean.getResult()[i].getSonpinglunlists()[j]);
			}
		}
		// Page 1 replaces the list: the view scrolls to the top and the old entries are cleared.
		if(page == 1){
			if (datas.size() > 0) {
				lm.scrollToPosition(0);
			}
			swipeRefreshLayout.setRefreshing(false);
			datas.clear();
		}
		// An empty first page shows the overlay with the deleted-message image and text, and
		// removes its retry click.
		if(data.size() == 0 && page == 1){
			noWebView.setVisibility(View.VISIBLE);
			((ImageView)noWebView.findViewById(R.id.image_no_web)).setImageResource(R.drawable.cl_delcomment);
			((TextView)noWebView.findViewById(R.id.text_on_web)).setText(R.string.delete_msg);
			noWebView.setOnClickListener(null);
		}else{
			if(page == 1){
				// The footer marker is added only when the first page has 10 or more entries.
				// Later data is inserted before the last element; for example, with 12 entries the
				// insert goes at index 11, keeping the footer last.
				if (data.size() >= 10) {
					MainMsgBean msgBean = new MainMsgBean();
					msgBean.setType(CommentSecondAdapter.FOOTVIEW);
					datas.add(msgBean);
				}
			}
			if (datas.size() > 0) {
				datas.addAll(datas.size() - 1, data);
			} else {
				datas.addAll(data);
			}
			adapter.notifyDataSetChanged();
			// The progress bar shows on page 1 or after a full page of 10 or more entries;
			// otherwise the end text shows.
			if(page == 1 || data.size() >= 10){
				footView.findViewById(R.id.progress_foot).setVisibility(View.VISIBLE);
				footView.findViewById(R.id.tv_foot).setVisibility(View.GONE);
			}else{
				footView.findViewById(R.id.progress_foot).setVisibility(View.GONE);
				footView.findViewById(R.id.tv_foot).setVisibility(View.VISIBLE);
			}
			String url = "";
			// Face paths without "http" are prefixed with the server host.
			if (bean.getUserFace() != null && bean.getUserFace().contains("http")) {
				url = bean.getUserFace();
			} else {
				url = "http://app.courses.example" + bean.getUserFace();
			}
			ImageLoadUtils.with(this).load(url).err(R.drawable.comment_head).placeholder(R.drawable.comment_head).into(head);
			// After 300 ms, opens the input if the caller asked for the keyboard; this repeats
			// after each non-empty load while isKeybord stays true.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(isKeybord)
						outKeyboard();
				}
			}, 300);
		}
	}
	
	private void httpParams() {
		// Requests the current page with breakMaxId. CommentCallback is given mHandler and code 7
		// for the handler's load case.
		if(!isLoading){
			isLoading = true;
			String url = "https://app.courses.example/app/myCourse/getSecondCommentList.html";
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("sessionId", sessionId);
			params.put("page",page + "");
			params.put("breakMaxId", breakMaxId);
			params.put("courseId", courseId);
			params.put("hpuaId", hpuaId);
			HttpUtil.getJson(url, params, new CommentCallback(mHandler, 7));
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_comment_back:
			onBackPressed();
			break;
		case R.id.group_noweb:
		case R.id.image_no_web:
			remind("正在加载中");
			httpParams();
			break;
		// When RemindUtils.isWeiBu() holds, a dialog replaces the input pop-up.
		case R.id.rl_comment_bottom:
			if(RemindUtils.isWeiBu()){
				RemindUtils.remindDialog(this, -1);
			}else{
				outKeyboard();
			}
			break;
		}
	}
}
