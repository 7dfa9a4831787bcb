/*
 * Shows a course's discussion list. Top-level comments are fetched page by page over HTTP, and
 * each one is flattened into datas with at most four of its replies, the fourth becoming a "more"
 * row. Every network callback ends in mHandler, which acts on the message code: 7 appends a loaded
 * page, -7 reports a failure, 1 follows a successful delete and 2 splices one reloaded thread back
 * in place. Deleting a row, or returning from the second-level activity, records a position in
 * delete; deleteArray then walks back to that thread's head row and refetches the thread. Typing
 * happens in a popup that opens only after the soft keyboard has resized the window, and every
 * darkening of the window is undone when a popup closes.
 */
package com.cydetec.classdetail.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.MyAppLication;
import com.torneza.ljabc.R;
import com.cydetec.classdetail.ClassDetailActivity;
import com.cydetec.classdetail.CommentSecondActivity;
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

/**
 * 讨论区界面
 */
public class CommentFragment extends Fragment implements View.OnClickListener {
	/**
	 * Visible-frame height of the window, saved when the input popup last opened; it stays 0 until
	 * then.
	 */
	private int keyheight;
	private View noDataView, noWebView, view, footView;
	private ImageView topImage, head;
	private RecyclerView recycleView;
	/**
	 * Adapter position of the last visible row, updated on every scroll and compared with the item
	 * count to decide when to load the next page.
	 */
	private int lastVisibleItem;
	private LinearLayoutManager lm;
	private String sessionId, courseId;
	private SwipeRefreshLayout swipeRefreshLayout;
	private DetailCommentAdapter adapter;
	private EditText et;
	private ArrayList<MainMsgBean> datas;
	private PopupWindow popupWindow;
	private TextView input;
	private Toast toast;
	/**
	 * Each message first stops the refresh indicator and closes any showing popup, such as a
	 * "loading" or "deleting" reminder, so every request path must end in a message to clear them.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// 已离开界面时不再处理返回
			if (getActivity() == null) {
				return;
			}
			swipeRefreshLayout.setRefreshing(false);
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			switch (msg.what) {
			case 7:
				isFirst = false;
				noWebView.setVisibility(View.GONE);
				resultBundler(msg.getData());
				// page++ runs after resultBundler, so inside it page still equals the page just
				// fetched, and page == 1 means a fresh list.
				page++;
				break;
			case -7:
				if (page == 1) {// 无网络数据
					if (datas.size() == 0) {
						noWebView.setVisibility(View.VISIBLE);
					}
				}
				// isFirst turns false only after a successful load, so failures before the first
				// success show no toast.
				if (!isFirst) {
					showToast("网络异常，请稍后再试");
					isFirst = false;
				}
				break;
			case 1:
				deleteArray();
				break;
			case 2:
				resultOne(msg.getData());
				break;
			default:
				break;
			}
		}

	};
	public boolean isTop = true;
	private String sendMsg = "";

	/**
	 * Index in datas of the head row of the thread being reloaded; deleteArray sets it and
	 * resultOne reads it when message 2 arrives.
	 */
	private int selector;
	/**
	 * Id of the first top-level comment on page 1, sent with later pages. It is cleared on refresh
	 * and after posting so that the next request starts over.
	 */
	private String breakMaxId = "";// 最大ID
	/**
	 * Position waiting for a thread reload, or -1 when there is none.
	 */
	private int delete = -1;
	/**
	 * Next page to request; it starts at 1 and advances only on a successful load.
	 */
	private int page = 1;
	/**
	 * Scratch list that resultOne reuses to build the rows of one reloaded thread.
	 */
	private ArrayList<MainMsgBean> mainBean = new ArrayList<MainMsgBean>();
	private boolean isFirst = true;
	/**
	 * True while a new comment is being posted; the keyboard-close listener reads it to show a
	 * sending reminder.
	 */
	private boolean isSending = false;

	/**
	 * 两级评论数据
	 */
	private void resultOne(Bundle bundle) {
		// Rebuilds one thread. The response's top comment becomes a HEAD row followed by its reply
		// rows, capped as in resultBundler, and these replace the old block at selector. Example:
		// six replies give SECOND rows for j 0..2 and a MORE row at j 3 carrying the parent's
		// answer count, while three replies give three SECOND rows and no MORE. An empty result
		// just removes the block.
		mainBean.clear();
		MainMsgResultBean bean = bundle.getParcelable("comment");
		for (int i = 0; i < bean.getResult().length; i++) {
			bean.getResult()[i].setType(DetailCommentAdapter.HEAD);
			mainBean.add(bean.getResult()[i]);
			int number = bean.getResult()[i].getSonpinglunlists().length;
			if (bean.getResult()[i].getSonpinglunlists().length > 3) {
				number = 4;
			}
			for (int j = 0; j < number; j++) {
				bean.getResult()[i].getSonpinglunlists()[j].setFatherId(bean.getResult()[i].getHpuaId() + "");
				bean.getResult()[i].getSonpinglunlists()[j].setType(DetailCommentAdapter.SECOND);

				if (j == 3) {
					bean.getResult()[i].getSonpinglunlists()[j].setAnserCnt(bean.getResult()[i].getAnserCnt());
					bean.getResult()[i].getSonpinglunlists()[j].setType(DetailCommentAdapter.MORE);
				}
				mainBean.add(bean.getResult()[i].getSonpinglunlists()[j]);
			}

		}

		// The old block runs from selector up to, but not including, the next HEAD row or the
		// FOOTVIEW entry, so only this thread's rows are collected.
		ArrayList<MainMsgBean> data = new ArrayList<MainMsgBean>();
		data.add(datas.get(selector));
		for (int i = selector + 1; i < datas.size(); i++) {
			if (datas.get(i).getType() == DetailCommentAdapter.HEAD || datas.get(i).getType() == DetailCommentAdapter.FOOTVIEW) {
				break;
			}
			data.add(datas.get(i));
		}
		datas.removeAll(data);
		// Inserting at selector keeps the thread in its original place in the list.
		datas.addAll(selector, mainBean);
		adapter.notifyDataSetChanged();
		// A list that holds only the footer entry counts as empty.
		if (datas.size() == 0 || (datas.size() == 1 && datas.get(0).getType() == DetailCommentAdapter.FOOTVIEW)) {
			noDataView.setVisibility(View.VISIBLE);
		} else {
			noDataView.setVisibility(View.GONE);
		}

	}

	/**
	 * 计算处理评论数据
	 */
	private void resultBundler(Bundle bundle) {
		// Appends one page of top-level comments to datas, flattened the same way as in resultOne.
		// On page 1 it first clears the list and also refreshes the header avatar.
		MainMsgResultBean bean = bundle.getParcelable("comment");
		adapter.setPersonId(bean.getUserid());
		if (page == 1) {// 刷新重设
			if (datas.size() > 0) {
				scrollTOTop();
			}
			datas.clear();
			if (bean.getResult().length > 0) {
				// Only page 1 records breakMaxId, taken from its first top-level comment.
				breakMaxId = bean.getResult()[0].getHpuaId() + "";
			}
		}

		ArrayList<MainMsgBean> data = new ArrayList<MainMsgBean>();
		for (int i = 0; i < bean.getResult().length; i++) {
			bean.getResult()[i].setType(DetailCommentAdapter.HEAD);
			data.add(bean.getResult()[i]);
			int number = bean.getResult()[i].getSonpinglunlists().length;
			if (bean.getResult()[i].getSonpinglunlists().length > 3) {
				number = 4;
			}
			for (int j = 0; j < number; j++) {
				// Every reply row gets its parent's hpuaId as fatherId, so a click on the reply
				// can open the parent thread.
				bean.getResult()[i].getSonpinglunlists()[j].setFatherId(bean.getResult()[i].getHpuaId() + "");
				bean.getResult()[i].getSonpinglunlists()[j].setType(DetailCommentAdapter.SECOND);

				if (j == 3) {
					bean.getResult()[i].getSonpinglunlists()[j].setAnserCnt(bean.getResult()[i].getAnserCnt());
					bean.getResult()[i].getSonpinglunlists()[j].setType(DetailCommentAdapter.MORE);
				}
				data.add(bean.getResult()[i].getSonpinglunlists()[j]);
			}

		}
		if (page == 1) {
			if (data.size() == 0) {
				noDataView.setVisibility(View.VISIBLE);
			} else {
				noDataView.setVisibility(View.GONE);
			}
			// The threshold counts flattened rows, not top-level comments. Three comments with
			// three replies each give 12 rows, so the footer entry is added, and later pages are
			// inserted in front of it.
			if (data.size() >= 10) {
				MainMsgBean mmb = new MainMsgBean();
				mmb.setType(DetailCommentAdapter.FOOTVIEW);
				datas.add(mmb);
			}
		}
		if (datas.size() > 0) {
			// Inserting at size - 1 keeps the last entry, the footer once it has been added, at
			// the end of the list.
			datas.addAll(datas.size() - 1, data);
		} else {
			datas.addAll(data);
		}

		adapter.notifyDataSetChanged();
		// A full page keeps the progress view in the footer; a short page after page 1 switches
		// the footer to its end text.
		if (page == 1 || data.size() >= 10) {
			footView.findViewById(R.id.progress_foot).setVisibility(View.VISIBLE);
			footView.findViewById(R.id.tv_foot).setVisibility(View.GONE);
		} else {
			footView.findViewById(R.id.progress_foot).setVisibility(View.GONE);
			footView.findViewById(R.id.tv_foot).setVisibility(View.VISIBLE);
		}
		if (page == 1) {// 更换头像
			String url;
			// Relative avatar paths get the server host as a prefix; any value containing "http"
			// is used as it is.
			if (bean.getUserFace() != null && bean.getUserFace().contains("http")) {
				url = bean.getUserFace();
			} else {

				url = "http://app.courseapp.example" + bean.getUserFace();
			}
			ImageLoadUtils.with(getActivity()).load(url).err(R.drawable.comment_head)
					.placeholder(R.drawable.comment_head).into(head);
		}
	}

	/**
	 * 删除完成后刷新数据
	 */
	private void deleteArray() {
		// Does nothing unless a position was recorded and the list has rows. Clearing delete
		// afterwards stops a second message 1 or activity result from reloading again.
		if (datas.size() > 0 && delete >= 0) {
			selector = delete;
			// Walks back from the recorded row to its HEAD row; a row that is itself a HEAD stops
			// at once. Example: with a HEAD at 4 and replies at 5 to 7, a delete at 6 sets
			// selector to 4 and refetches comment 4's thread.
			while (datas.get(selector).getType() != DetailCommentAdapter.HEAD && datas.get(selector).getType() != DetailCommentAdapter.FOOTVIEW) {
				selector--;
			}
			httpParams(datas.get(selector).getHpuaId() + "");
			delete = -1;
		}
	}

	/**
	 * 生成实例
	 */
	public static CommentFragment newInstance(Bundle bundle) {
		// onCreateView reads "courseId" from the arguments, so the bundle has to carry it; a null
		// bundle leaves no arguments set.
		CommentFragment comment = new CommentFragment();
		if (bundle != null) {
			comment.setArguments(bundle);
		}
		return comment;
	}

	/**
	 * The order matters. initView finds the views, initialize puts the adapter on recycleView, the
	 * first page is then requested, and initCtr attaches listeners that use both the views and the
	 * adapter.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_class_comment, container, false);
		courseId = getArguments().getString("courseId");
		sessionId = MyAppLication.getInstance().getSharedPreferences("LJabc", 0)
				.getString("sessionId", "");
		initView();
		initialize();
		httpParams();
		initCtr();
		return view;
	}

	public void scrollTOTop() {
		if (lm != null && recycleView != null) {
			lm.scrollToPosition(0);
		}
	}

	/**
	 * 网络请求删除
	 */
	private void delete(final int position) {
		// Records the position before the request, so that the success message (1) can reload the
		// thread that held the deleted row.
		delete = position;
		String url = "https://app.courseapp.example/app/myCourse/deleteUserVideosAnswer.html";
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("sessionId", sessionId);
		paramsMap.put("hpuaId", datas.get(position).getHpuaId() + "");
		HttpUtil.getJson(url, paramsMap, new HttpUtil.ResultBack() {

			@Override
			public void resultSucceed(String json) {
				// Success is judged only by the reply text containing "200"; anything else goes
				// through the failure message.
				if (json.contains("200")) {
					mHandler.sendEmptyMessage(1);
				} else {
					mHandler.sendEmptyMessage(-7);
				}
			}

			@Override
			public void faile(int code, String e) {
				mHandler.sendEmptyMessage(-7);
			}
		});
	}

	private void initCtr() {
		noWebView.setOnClickListener(this);
		view.findViewById(R.id.image_no_web).setOnClickListener(this);
		input.setOnClickListener(this);
		topImage.setOnClickListener(this);
		// Keeps isTop and the back-to-top button in step with whether row 0 is fully visible. It
		// also asks for the next page once scrolling stops with the last adapter item in view.
		recycleView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				lastVisibleItem = lm.findLastVisibleItemPosition();
				if (lm.findFirstCompletelyVisibleItemPosition() == 0) {
					isTop = true;
				} else {
					isTop = false;
				}
				if (lm.findFirstCompletelyVisibleItemPosition() != 0) {// 回顶部按钮隐藏显示
					topImage.setVisibility(View.VISIBLE);
				} else {
					topImage.setVisibility(View.GONE);
				}
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount()) {
					httpParams();// 加载更多
				}

			}
		});
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Pull-to-refresh starts again from page 1 with no breakMaxId, so resultBundler
				// clears the list.
				page = 1;
				breakMaxId = "";
				httpParams();
			}
		});

		adapter.setOnItemClickListener(new DetailCommentAdapter.OnItemClickListener() {

			@Override
			public void onItemClickListener(View v, int position, int type) {
				// When the activity's intercept flag is set, one click is swallowed and the flag
				// is cleared.
				if (((ClassDetailActivity) getActivity()).intercept) {
					((ClassDetailActivity) getActivity()).intercept = false;
					return;
				}
				switch (type) {
				case DetailCommentAdapter.MORE:
					intentDetail(datas.get(position).getFatherId(), false, position);
					break;
				case DetailCommentAdapter.PRAISE:
					praiseOrCancel(position);
					break;
				case DetailCommentAdapter.DELETE:
					dark();
					getPopupWindow(position);
					break;
				case DetailCommentAdapter.ITEM:
					String id = datas.get(position).getHpuaId() + "";
					// A click on a reply row opens its parent thread, using the fatherId set while
					// flattening.
					if (adapter.getItemViewType(position) == DetailCommentAdapter.SECOND) {
						id = datas.get(position).getFatherId();
					}
					intentDetail(id, false, position);
					break;
				case DetailCommentAdapter.REPLY:
					// Opens the thread with the keyboard flag set to true.
					intentDetail(datas.get(position).getHpuaId() + "", true, position);
					break;

				default:
					break;
				}

			}
		});

		view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
					int oldRight, int oldBottom) {
				// Only growth of the view is handled here; a shrink, as when the keyboard opens,
				// is ignored.
				if (oldBottom > bottom) {
					return;
				}
				// 键盘收起时关闭弹窗
				if (popupWindow != null && Math.abs(oldBottom - bottom) > keyheight * 2 / 3) {
					// Growth larger than two thirds of keyheight counts as the keyboard closing.
					// While keyheight is still 0, any growth counts.
					popupWindow.dismiss();
					popupWindow = null;
					// If a post is still in progress, the sending reminder is shown and becomes
					// the new popupWindow.
					if (isSending) {
						remind("正在发送中");
					}
				}
			}
		});
	}

	/**
	 * The clicked row's position is passed as the request code, which onActivityResult later uses
	 * to find the thread to reload.
	 */
	private void intentDetail(String id, boolean flag, int position) {
		Intent intent = new Intent(getActivity(), CommentSecondActivity.class);
		intent.putExtra("hpuaId", id);
		intent.putExtra("keybord", flag);
		intent.putExtra("courseId", courseId);
		startActivityForResult(intent, position);
	}

	/**
	 * Delete confirmation sheet. Confirming replaces it with a "deleting" reminder that stays
	 * until mHandler closes it on the response.
	 */
	@SuppressLint("InflateParams")
	private void getPopupWindow(final int position) {
		View popView = LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow_comment_delete, null);
		popView.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				remind("正在删除中");
				delete(position);
			}
		});
		popView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		showPopupwindow(popView);
	}

	/**
	 * Shows a short status message in a bottom popup. It becomes the current popupWindow, so the
	 * next handler message closes it.
	 */
	@SuppressLint("InflateParams")
	private void remind(String msg) {
		View popView = LayoutInflater.from(getActivity()).inflate(R.layout.alert_comment, null);
		((TextView) popView.findViewById(R.id.tv_alert_msg)).setText(msg);
		showBottomPopupwindow(popView);
	}

	private void showBottomPopupwindow(View popView) {
		popupWindow = null;
		popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置Pop显示的布局
		popupWindow.setContentView(popView);
		popupWindow.setFocusable(true);
		// popupWindow背景透明
		ColorDrawable dw = new ColorDrawable(0X00000000);
		popupWindow.setBackgroundDrawable(dw);
		// 设置pop外触摸有效
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		// Consuming ACTION_OUTSIDE stops outside touches from closing the reminder, so it closes
		// only from code.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					return true;// 悬浮框及输入框主键盘等处理事件
				}
				return false;
			}
		});

		popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0,
				DisplayUtil.dip2px(getActivity(), 160));
		// Any dismissal restores full window brightness.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				liaght();
			}
		});
	}

	/**
	 * Full-width sheet anchored to the bottom of the decor view, used for the delete confirmation.
	 */
	private void showPopupwindow(View popView) {
		popupWindow = new PopupWindow(popView, Utils.getScreenWidth(getActivity()),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setAnimationStyle(R.style.popwin_anim_style);
		popupWindow.getContentView().measure(0, 0);

		// 设置Pop显示的布局
		popupWindow.setContentView(popView);
		popupWindow.setFocusable(true);
		// popupWindow背景透明
		ColorDrawable dw = new ColorDrawable(0X00000000);
		popupWindow.setBackgroundDrawable(dw);

		popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				liaght();
			}
		});
	}

	/**
	 * Requests the current page of top-level comments; the reply arrives as message 7.
	 */
	private void httpParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionId", sessionId);
		params.put("page", page + "");
		params.put("breakMaxId", breakMaxId);
		params.put("courseId", courseId);
		HttpUtil.getJson("https://app.courseapp.example/app/myCourse/getMainCommentList.html", params,
				new CommentCallback(mHandler, 7));
	}

	/**
	 * Runs on every return from the second-level activity, whatever the resultCode, and reloads
	 * the thread at the position that was sent as the request code.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		delete = requestCode;
		deleteArray();
	}

	/**
	 * datas is the adapter's own list, so every change to it must be followed by
	 * notifyDataSetChanged.
	 */
	private void initialize() {
		lm = new LinearLayoutManager(getActivity());
		recycleView.setLayoutManager(lm);
		datas = new ArrayList<MainMsgBean>();
		adapter = new DetailCommentAdapter(getContext(), datas);
		recycleView.setAdapter(adapter);
		footView = LayoutInflater.from(getContext()).inflate(R.layout.foot_comment_view, recycleView, false);
		adapter.setFootView(footView);
	}

	private void praiseOrCancel(int position) {
		String url;
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		// A praise value of 0 selects the cancel request; any other value selects the save
		// request, which also sends courseId.
		if (datas.get(position).getPraise() == 0) {
			url = "https://app.courseapp.example/app/myCourse/cancelClickPrise.html";
		} else {
			url = "https://app.courseapp.example/app/myCourse/saveClickPrise.html";
			paramsMap.put("courseId", courseId);
		}
		paramsMap.put("sessionId", sessionId);
		paramsMap.put("answerId", datas.get(position).getHpuaId() + "");
		HttpUtil.getJson(url, paramsMap, new HttpUtil.ResultBack() {
			@Override
			public void resultSucceed(String json) {

			}

			@Override
			public void faile(int code, String e) {

			}
		});
	}

	/**
	 * Builds the input popup. The draft in sendMsg is restored, and the send button works only for
	 * 1 to 140 characters.
	 */
	@SuppressLint("InflateParams")
	private void popupwindowView(int displayHight) {
		this.keyheight = displayHight;
		final View popView = LayoutInflater.from(getContext()).inflate(R.layout.popupwindow_input, null);
		final TextView tv = (TextView) popView.findViewById(R.id.tv_input_number);
		et = (EditText) popView.findViewById(R.id.et_input_msg);
		et.setHintTextColor(ContextCompat.getColor(getContext(), R.color.gray_99));
		final View v = popView.findViewById(R.id.view_top);
		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
				// The spacer above the text shrinks as the text wraps: 36dp for one line, 18dp for
				// two, and none for three or more.
				if (et.getLineCount() == 2) {
					lp.height = DisplayUtil.dip2px(getActivity(), 18);
				} else if (et.getLineCount() >= 3) {
					lp.height = 0;
				} else {
					lp.height = DisplayUtil.dip2px(getActivity(), 36);
				}
				v.setLayoutParams(lp);

				if (et.getText().length() == 0) {
					et.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
					popView.findViewById(R.id.btn_send_msg).setBackground(
							ContextCompat.getDrawable(getActivity(), R.drawable.comment_btn_disabled));
				} else if (et.getText().length() > 140) {
					// Over 140 characters the counter colours its first three characters red, so
					// "152/140" shows "152" in red and "/140" in gray.
					popView.findViewById(R.id.btn_send_msg).setBackground(
							ContextCompat.getDrawable(getContext(), R.drawable.comment_btn_disabled));
					Spannable sp = new SpannableString(et.getText().length() + "/140");
					sp.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.red)), 0, 3,
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					sp.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.gray_99)), 3,
							sp.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					tv.setText(sp);
				} else {
					popView.findViewById(R.id.btn_send_msg).setBackground(
							ContextCompat.getDrawable(getActivity(), R.drawable.comment_btn));
					et.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				}
				// 超出字数时保留上面的红色计数
				if (et.getText().length() <= 140) {
					tv.setText(et.getText().length() + "/140");
				}
				// Every edit is copied to sendMsg, which is the text the send request posts.
				sendMsg = et.getText().toString();
			}
		});
		// Restoring the draft after the watcher is attached makes the watcher update the counter
		// and the button for that draft.
		if (sendMsg != null && !sendMsg.equals("")) {
			et.setText(sendMsg);
		}
		popView.findViewById(R.id.btn_send_msg).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (sendMsg.length() > 0 && sendMsg.length() <= 140) {
					sendMsg();
					popupWindow.dismiss();
				}
			}
		});
		showPopupwindow(displayHight, popView);
	}

	/**
	 * Refetches page 1 of one top-level comment's replies; the result arrives as message 2 for
	 * resultOne.
	 */
	private void httpParams(String hpuaId) {
		String url = "https://app.courseapp.example/app/myCourse/getSecondCommentList.html";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionId", sessionId);
		params.put("page", "1");
		params.put("breakMaxId", "");
		params.put("courseId", courseId);
		params.put("hpuaId", hpuaId);
		HttpUtil.getJson(url, params, new CommentCallback(mHandler, 2));
	}

	/**
	 * 发表评论
	 * 
	 */
	private void sendMsg() {
		// Posts a new top-level comment (parantId 0). On success the draft is cleared and the list
		// reloads from page 1; on failure message -7 reports the error.
		isSending = true;
		String url = "https://app.courseapp.example/app/myCourse/saveUserVideosAnswer.html";
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("sessionId", sessionId);
		paramsMap.put("question", sendMsg);
		paramsMap.put("parantId", "0");
		paramsMap.put("courseId", courseId);
		paramsMap.put("videoId", "1");
		HttpUtil.getJson(url, paramsMap, new HttpUtil.ResultBack() {

			@Override
			public void resultSucceed(String json) {
				isSending = false;
				if (json.contains("200")) {
					sendMsg = "";
					page = 1;
					breakMaxId = "";
					httpParams();
				} else {
					mHandler.sendEmptyMessage(-7);
				}
			}

			@Override
			public void faile(int code, String e) {
				mHandler.sendEmptyMessage(-7);
				isSending = false;

			}
		});
	}

	/**
	 * Cancelling the previous toast keeps messages from queuing. The text-size change expects the
	 * toast's default view to have a TextView as its first child.
	 */
	private void showToast(String msg) {
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.BOTTOM, 0, DisplayUtil.dip2px(getActivity(), 160));
		TextView v = (TextView) ((ViewGroup) toast.getView()).getChildAt(0);
		v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		toast.show();
	}

	/**
	 * Places the input popup next to the keyboard, with y measured from the top of the window as
	 * displayHight - popHeight + 80dp. Example: displayHight 1200px, popHeight 300px and 80dp at
	 * density 3 (240px) give y = 1140.
	 */
	private void showPopupwindow(int displayHight, View popView) {
		popupWindow = new PopupWindow(popView, Utils.getScreenWidth(getActivity()),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setAnimationStyle(R.style.popwin_anim_input);
		popupWindow.getContentView().measure(0, 0);
		int popHeight = popupWindow.getContentView().getMeasuredHeight();

		// 设置Pop显示的布局
		popupWindow.setContentView(popView);
		popupWindow.setFocusable(true);
		// popupWindow背景透明
		ColorDrawable dw = new ColorDrawable(0X00000000);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.NO_GRAVITY, 0,
				displayHight - popHeight + DisplayUtil.dip2px(getContext(), 80));
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				((View) input.getParent()).setAlpha(1f);
				// Closing shows the input bar again, saves the typed text as the draft and
				// restores brightness.
				sendMsg = et.getText().toString();
				liaght();
				if (popupWindow != null) {
					popupWindow = null;
				}
			}
		});

	}

	private void initView() {

		noDataView = view.findViewById(R.id.group_nodata);
		noWebView = view.findViewById(R.id.group_noweb);
		topImage = (ImageView) view.findViewById(R.id.img_top);
		head = (ImageView) view.findViewById(R.id.image_head_title);
		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiprefreshlayout_detail_comment);
		recycleView = (RecyclerView) view.findViewById(R.id.recycleview_detail_comment);
		input = (TextView) view.findViewById(R.id.et_input_msg);

	}

	/**
	 * 唤起键盘
	 */
	private void outKeyboard() {
		((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0,
				InputMethodManager.HIDE_NOT_ALWAYS);
		// Toggles the keyboard, then waits for the next layout of the decor view to read the
		// visible frame height. It then darkens the window and opens the input popup; the listener
		// removes itself, so this runs once per call.
		final View v = getActivity().getWindow().getDecorView();
		v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {

				Rect r = new Rect();

				v.getWindowVisibleDisplayFrame(r);

				// Height of the visible frame after the keyboard has resized the window, used to
				// place the popup.
				int displayHight = r.bottom - r.top;
				dark();
				popupwindowView(displayHight);
				v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});
	}

	/**
	 * liaght and dark set the window alpha to 1.0 and 0.25; each call to dark is undone by a
	 * popup's dismiss listener.
	 */
	private void liaght() {
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.alpha = 1.0f;
		getActivity().getWindow().setAttributes(lp);
	}

	private void dark() {
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.alpha = 0.25f;
		getActivity().getWindow().setAttributes(lp);
	}

	/**
	 * Handles clicks on the back-to-top button, the input bar and the no-network views.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_top:
			lm.scrollToPosition(0);
			isTop = true;
			((ClassDetailActivity) getActivity()).moveTop(-1);
			topImage.setVisibility(View.GONE);
			break;
		case R.id.et_input_msg:
			// When RemindUtils.isWeiBu() is true, a dialog is shown and no input opens.
			if (RemindUtils.isWeiBu()) {
				RemindUtils.remindDialog(getActivity(), -1);
				return;
			}
			((View) input.getParent()).setAlpha(0f);
			// The input bar stays hidden while the popup is open and is shown again by the popup's
			// dismiss listener.
			outKeyboard();
			break;
		case R.id.image_no_web:
		case R.id.group_noweb:
			// Retrying shows a loading reminder and requests the current page again; mHandler
			// closes the reminder whether the request succeeds or fails.
			remind("正在加载中");
			httpParams();
			break;
		default:
			break;
		}
	}
}
