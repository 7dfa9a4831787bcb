/*
 * Shows a paged list of courses for one channel, narrowed by a parent/child category pair, a
 * course-type bitmask and a sort order. On create, initParam asks for the category tree, and the
 * handler's RESULTSUCCESS case stores it with the starting indices and calls newHouse for page 1.
 * newHouse builds query parameters from mFather, son, mFiltrate and mSortNumber, and its callback
 * posts message 7 (a page of courses) or -7 (failure) back to mHandler. That handler appends rows
 * and advances page, or rolls the selection back to the last one that loaded. isLanding marks a
 * request in flight and isBottom the end of the list; the scroll listener, popups and sort button
 * check them before asking for more.
 */
package com.cydetec.classification;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torneza.ljabc.R;
import com.cydetec.base.BaseActivity;
import com.cydetec.classdetail.ClassDetailActivity;
import com.cydetec.classification.adapter.NewHouseAdapter;
import com.cydetec.classification.adapter.NewHouseListAdapter;
import com.cydetec.classification.bean.NewHousecLabelBean;
import com.cydetec.classification.callback.NewHouseCallBack;
import com.cydetec.classification.callback.NewHouseTypeCallback;
import com.cydetec.main.bean.ClassItemBean;
import com.cydetec.myfunction.credit.adapter.MyDecoration;
import com.cydetec.utils.DisplayUtil;
import com.cydetec.utils.HttpUtil;
import com.cydetec.utils.IntentChange;
import com.cydetec.utils.Utils;
import com.cydetec.view.MoveRecycleView;

import java.util.ArrayList;
import java.util.HashMap;

public class NewHouseActivity extends BaseActivity implements View.OnClickListener {

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The spinner is hidden for every message, success or failure.
			if (mProgress.getVisibility() == View.VISIBLE) {
				mProgress.setVisibility(View.GONE);
			}
			switch (msg.what) {
			case RESULTSUCCESS:// 初始化参数返回的数据
				if (msg.getData() != null) {
					// arg1 and arg2 become the selected parent and child indices; a son below 0
					// means no child is chosen, which the code below checks before indexing
					// getSonBeans.
					mFather = msg.arg1;
					son = msg.arg2;
					classNames = msg.getData().getParcelableArrayList("fatherBeans");

					// The first course request waits for the categories, because newHouse indexes
					// classNames once mFather and son are both 0 or more.
					newHouse(page);
				}
				break;

			/**
			 * 返回课程列表
			 */
			case 7:
				// Each successful page first puts the footer back into its loading state; the
				// branches below may switch it to the end text.
				footview.findViewById(R.id.load_more).setVisibility(View.VISIBLE);
				footview.findViewById(R.id.load_text).setVisibility(View.GONE);
				/**
				 * 无数据的遮盖层消失
				 */
				if (findViewById(R.id.newhouse_no_data).getVisibility() == View.VISIBLE) {
					findViewById(R.id.newhouse_no_data).setVisibility(View.GONE);
				}

				// A success commits the selection: mOldFiltrate, oldFather and oldSon are the
				// values the -7 case restores.
				mOldFiltrate = mFiltrate;
				Utils.liaght(NewHouseActivity.this);

				if (classNames != null && classNames.size() > 0) {
					mRadioFather.setText(classNames.get(mFather).getClassName());
					if (son >= 0) {
						mRadioSon.setText(classNames.get(mFather).getSonBeans()[son].getClassName());
					}
				}

				oldFather = mFather;
				oldSon = son;
				if (classNames != null && classNames.size() > 0) {
					// The title uses the child name only for son above 0. With son 0 or -1 it
					// shows the parent name, while the label above shows the child for son 0 as
					// well.
					if (son > 0) {
						mTitleView.setText(classNames.get(mFather).getSonBeans()[son].getClassName());
					} else {
						mTitleView.setText(classNames.get(mFather).getClassName());
					}
				}

				// Clearing the flag lets the scroll listener and the filter, category and sort
				// taps start requests again.
				isLanding = false;

				ArrayList<ClassItemBean> classItems;

				classItems = msg.getData().getParcelableArrayList("classes");

				// An empty page after the first means the end of the list. Returning here skips
				// page++, so the next scroll asks for the same page again unless isBottom
				// blocks it.
				if (page != 1 && classItems.size() == 0) {

					/**
					 * 后台返回的数据为空时，隐藏加载更多
					 */

					footview.findViewById(R.id.load_more).setVisibility(View.GONE);

					// mDatas still holds the trailing placeholder row, so more than 5 entries
					// means at least five course rows; shorter lists leave the footer blank.
					if (mDatas.size() > 5) {
						footview.findViewById(R.id.load_text).setVisibility(View.VISIBLE);
					} else {
						footview.findViewById(R.id.load_text).setVisibility(View.GONE);
					}
					// Stops the scroll listener from requesting further pages until a later
					// success resets it.
					isBottom = true;
					return;
				}

				isBottom = false;

				/**
				 * 第一次刷新的时候
				 */
				if (page == 1) {
					// 清空数据
					mDatas.clear();

					/**
					 * 初始化隐藏起来的布局
					 */
					ClassItemBean nullBean = new ClassItemBean();
					// A placeholder row with the adapter's foot show type is kept as the last
					// element; later pages are inserted in front of it.
					nullBean.setShowType(mAdapter.foot);
					mDatas.add(nullBean);

					/**
					 * 当请求的数据不足10条时，已到底部
					 */
					if (classItems.size() < 10) {
						if (classItems.size() > 1 && mDatas.size() > 0) {
							lm.scrollToPosition(0);
						}

						// Same threshold as above: the end text only appears when the first page
						// had more than five courses.
						if (classItems.size() > 5) {
							footview.findViewById(R.id.load_text).setVisibility(View.VISIBLE);
						} else {
							footview.findViewById(R.id.load_text).setVisibility(View.GONE);
						}

						footview.findViewById(R.id.load_more).setVisibility(View.GONE);

						// 触底
						isBottom = true;

						// An empty first page shows the no-data cover and sets isNoData, so
						// tapping the cover does not retry.
						if (classItems.size() == 0) {
							findViewById(R.id.newhouse_no_data).setVisibility(View.VISIBLE);
							((ImageView) findViewById(R.id.newhouse_img_no_data))
									.setImageResource(R.drawable.newhouse_nodata);

							isNoData = true;
						}
					} else {
						if (mDatas.size() > 0) {
							lm.scrollToPosition(0);
						}
					}

				}

				if (mDatas.size() >= 1) {
					// Inserts before the last element, the placeholder. Example: mDatas is [foot]
					// and 10 courses arrive, so they fill indices 0 to 9 and foot moves to index
					// 10.
					mDatas.addAll(mDatas.size() - 1, classItems);
				} else {
					mDatas.addAll(classItems);
				}
				mAdapter.setdata(mDatas);
				mAdapter.notifyDataSetChanged();
				// page only advances after a page is applied, so a failed request is retried with
				// the same page number.
				page++;
				break;
			// On failure the error cover is shown only when the list holds nothing beyond the
			// placeholder, so an existing list stays visible; isNoData is cleared so the cover
			// retries when tapped.
			case -7:
				isNoData = false;
				if (mDatas == null || mDatas.size() <= 1) {
					findViewById(R.id.newhouse_no_data).setVisibility(View.VISIBLE);
					((ImageView) findViewById(R.id.newhouse_img_no_data)).setImageResource(R.drawable.internet);
				}
				toastCenter("无法连接服务器，请检查网络 ");

				// Rolls back to the last selection that loaded, so the labels and the next request
				// match the rows on screen.
				mFiltrate = mOldFiltrate;
				son = oldSon;
				mFather = oldFather;

				Utils.liaght(NewHouseActivity.this);

				isLanding = false;
				break;
			}
		};
	};

	/**
	 * Toast在屏幕中央显示
	 */
	private Toast mToast;

	/**
	 * Cancels a toast that is still showing, so repeated messages replace each other instead of
	 * queuing.
	 */
	private void toastCenter(String info) {

		if (mToast != null) {
			if (mToast.getView().getVisibility() == View.VISIBLE) {
				mToast.cancel();
			}
		}
		mToast = Toast.makeText(NewHouseActivity.this, info, Toast.LENGTH_SHORT);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run first, since the later steps use its view fields; initialize creates
		// mAdapter before initCtrl registers its item listener; showLading shows the spinner
		// because page starts at 1.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newhouse);
		initView();
		radioView();
		initialize();
		initParam();
		initCtrl();

		showLading();

	}

	/**
	 * 点击事件
	 */
	private void initCtrl() {
		findViewById(R.id.newhouse_no_data).setOnClickListener(this);

		/**
		 * 滑动到底部加载更多
		 */
		mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				int visibleItemCount = recyclerView.getChildCount();

				int totalItemCount = lm.getItemCount();
				int firstVisibleItem = lm.findFirstVisibleItemPosition();

				
				// Loads when the last child is in view. Example: 21 items, 8 attached children and
				// first visible 13 give 21 - 8 = 13 <= 13, so page is requested, unless a request
				// is running or the end was reached.
				if (!isLanding && (totalItemCount - visibleItemCount) <= firstVisibleItem && !isBottom) {
						// showLading only acts on page 1, so later pages rely on the footer's
						// loading view.
						showLading();
						newHouse(page);
				}
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

		});

		/**
		 * 子条目被点击
		 */
		mAdapter.setOnItemClickListener(new NewHouseAdapter.OnItemClickListener() {

			@Override
			public void onItemClickListener(View view, int position) {
				// The %s placeholders are appended to the course URL as they are; this method does
				// not format them.
				String sessionIdText = "&sessionId=%s&uId=%s&weibuUser=%s";
				// Routing by type: "4" opens the offline page; "10", or "1" with price "0", opens
				// the native detail screen; any other type, null included, opens the online page.
				if (mDatas.get(position).getType() != null && mDatas.get(position).getType().equals("4")) {
					IntentChange.startHTML(NewHouseActivity.this, "offlinePrograms2.html?courseId="
							+ mDatas.get(position).getId() + sessionIdText);
				} else if ("10".equals(mDatas.get(position).getType())
						|| ("1".equals(mDatas.get(position).getType())
								&& "0".equals(mDatas.get(position).getPrice()))) {
					// 跳转课程详情页
					Intent intent = new Intent(NewHouseActivity.this, ClassDetailActivity.class);
					intent.putExtra("type", mDatas.get(position).getType());
					intent.putExtra("courseId", mDatas.get(position).getId());
				
					startActivity(intent);
				} else {
					// 跳转H5课程详情
					IntentChange.startHTML(NewHouseActivity.this, "onlineCourses.html?courseId="
							+ mDatas.get(position).getId() + sessionIdText);
				}

			}
		});
	}

	/**
	 * 改变标题布局和列表的top
	 * 
	 * @param dy
	 *            标题布局的位移
	 */
	private void moveTop(int dy) {

		/**
		 * 动态改变标题布局的Top
		 */
		lp = (RelativeLayout.LayoutParams) mTitleGroup.getLayoutParams();
		// Before the first layout pass getTop and getBottom are 0, so during onCreate this sets
		// topMargin to dy. Example at density 2: top 190, bottom 320, dy -130, margin -130.
		lp.topMargin = mTitleGroup.getTop() - (mTitleGroup.getBottom() - dy);
		mTitleGroup.setLayoutParams(lp);

		/**
		 * 动态改变recycle Top
		 */
		lp = (RelativeLayout.LayoutParams) mRecyclerView.getLayoutParams();
		lp.topMargin = 0;
		mRecyclerView.setLayoutParams(lp);

		mRecyclerView.setMoveTop(dy);
	}

	private void initParam() {
		// Requests the category tree under parent id "10"; the reply reaches mHandler as
		// RESULTSUCCESS.
		String urlParam = "https://app.ljabc.com.cn/app/classRoom/getChannelCate.html";

		// The "name" extra is passed to the callback and shown as the title until the first page
		// sets it from the categories.
		String tag = getIntent().getStringExtra("name");
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("fatherCateId", "10");

		HttpUtil.getJson(urlParam, params, new NewHouseTypeCallback(mHandler, RESULTSUCCESS, tag));

		mTitleView.setText(tag);

	}

	/**
	 * 请求新房频道数据
	 */
	private void newHouse(int page) {
		// Calls made while a request is running are dropped, so callers that reset page check
		// isLanding first or their change would be lost.
		if (!isLanding) {
			isBottom = false;

			isLanding = true;

			// 父级标签及子级标签
			String cateName = "";
			// cateName is "parent,child", or empty while son is -1.
			if (mFather >= 0 && son >= 0) {
				cateName = classNames.get(mFather).getClassName();
				// Inside this branch son is already 0 or more, so the child name is appended in
				// each case.
				if (mFather > 0 || (mFather <= 0 && son >= 0))
					cateName += "," + classNames.get(mFather).getSonBeans()[son].getClassName();
			}
			// 课程类型，mFiltrate的每一位对应一种类型
			String courseTypeParam = "";
			// Bits 0 to 2 map to course types 1 to 3. Example: mFiltrate 5 (bits 0 and 2) gives
			// "1,3,", trimmed below to "1,3".
			for (int i = 0; i < 3; i++) {
				int new_falg = (int) Math.pow(2, i);
				if ((mFiltrate & new_falg) != 0) {
					courseTypeParam += i + 1 + ",";
				}
			}
			// A zero mask leaves the string empty, which sends no type filter value.
			if (courseTypeParam.contains(",")) {
				courseTypeParam = courseTypeParam.subSequence(0, courseTypeParam.length() - 1).toString();
			}

			// 请求数据的url
			String urlNewHouse = "https://app.ljabc.com.cn/app/classRoom/getChannelCourse.html";
			// 排序，默认综合，
			String sortParam;
			// Maps 0 to the default order, 1 to peopleNum and 2 to HPCO_CREATE_TIME, matching the
			// labels set in changeSortName.
			if (mSortNumber % 3 == 0) {
				sortParam = "";
			} else if (mSortNumber % 3 == 2) {
				sortParam = "HPCO_CREATE_TIME";
			} else {
				sortParam = "peopleNum";
			}
			HashMap<String, String> params = new HashMap<String, String>();
			// 课程分类
			params.put("courseCate", cateName);
			// Pages are 1-based. Every filter, category or sort change resets page to 1 so the
			// handler clears the list.
			params.put("pageIndex", page + "");
			params.put("cateName", "新房频道");
			// 主频道
			params.put("channel", "10");
			// sortParam ：排序条件；
			params.put("searchOrder", sortParam);
			params.put("searchOrderBy", "DESC");
			// 课程类型
			params.put("courseType", courseTypeParam);
			HttpUtil.getJson(urlNewHouse, params, new NewHouseCallBack(mHandler));

		}

	}

	private ArrayList<ClassItemBean> mDatas;

	private NewHouseAdapter mAdapter;
	private LinearLayoutManager lm;
	/**
	 * Pixel offsets for the title block, computed in initialize and used for the first moveTop.
	 */
	private int top;
	private int bottom;

	/**
	 * 初始化RecyclerView
	 */
	private void initialize() {
		mDatas = new ArrayList<ClassItemBean>();
		mAdapter = new NewHouseAdapter(this, mDatas);
		lm = new LinearLayoutManager(this);
		mRecyclerView.setLayoutManager(lm);
		mRecyclerView.setAdapter(mAdapter);

		// 95是标题和相对布局底部到顶部的距离 ,160是标题 相对布局和recycle一共多少的距离
		top = DisplayUtil.dip2px(this, 95);
		bottom = DisplayUtil.dip2px(this, 160);

		mRecyclerView.setMoveTop(top);

		// Inflated with the list as parent only for layout params, not attached; the adapter shows
		// it, and the handler toggles its load_more and load_text children.
		footview = LayoutInflater.from(this).inflate(R.layout.foot_view_text, mRecyclerView, false);
		mAdapter.addFootView(footview);

		/**
		 * 设置Item间隔的颜色和宽度
		 */
		mRecyclerView.addItemDecoration(new MyDecoration(this, 0, 1, ContextCompat.getColor(this
				, R.color.alpha_c)));
		// Shifts the title block up by the difference of the two offsets.
		moveTop(top - bottom);
	}

	/**
	 * RadioButton设置图标
	 */
	private void radioView() {

		Drawable fatherDrawable = getResources().getDrawable(R.drawable.newhouse_label_image);
		/// 这一步必须要做,否则不会显示.
		fatherDrawable.setBounds(0, 0, DisplayUtil.dip2px(this, 16), DisplayUtil.dip2px(this, 16));
		// setCompoundDrawables uses the bounds set above and does not size the drawable itself;
		// the icon goes to the right of the text.
		mRadioFather.setCompoundDrawables(null, null, fatherDrawable, null);
		Drawable sonDrawable = getResources().getDrawable(R.drawable.newhouse_label_image);
		/// 这一步必须要做,否则不会显示.
		sonDrawable.setBounds(0, 0, DisplayUtil.dip2px(this, 16), DisplayUtil.dip2px(this, 16));
		Drawable filtrateDrawable = getResources().getDrawable(R.drawable.newhouse_label_image);
		/// 这一步必须要做,否则不会显示.
		filtrateDrawable.setBounds(0, 0, DisplayUtil.dip2px(this, 16), DisplayUtil.dip2px(this, 16));
		mRadioSon.setCompoundDrawables(null, null, sonDrawable, null);
		mRadioFiltrate.setCompoundDrawables(null, null, filtrateDrawable, null);
	}

	private MoveRecycleView mRecyclerView;
	private TextView mTitleView;
	private TextView mSort;
	private RelativeLayout mTitleGroup;
	private RelativeLayout.LayoutParams lp;
	private RadioButton mRadioFather;
	private RadioButton mRadioSon;
	private RadioButton mRadioFiltrate;
	private View mProgress;// loading的动画
	private View down_view;
	private View up_view;

	/**
	 * Every tappable view reports to this activity, and onClick dispatches on the view id.
	 */
	private void initView() {
		mTitleView = (TextView) findViewById(R.id.tv_title_name);
		// 课程列表的recycleView
		mRecyclerView = (MoveRecycleView) findViewById(R.id.recycle_newhouse);
		// radioButton
		mRadioFather = (RadioButton) findViewById(R.id.radio_father_label);
		mRadioSon = (RadioButton) findViewById(R.id.radio_son_label);
		mRadioFiltrate = (RadioButton) findViewById(R.id.radio_filtrate);
		// loading的动画效果
		mProgress = findViewById(R.id.newhouse_progressbar);
		// 包裹标题和recycleView的相对布局
		mTitleGroup = (RelativeLayout) findViewById(R.id.relative_title_group);
		// 返回
		findViewById(R.id.newhouse_back).setOnClickListener(this);
		// 综合
		mSort = (TextView) findViewById(R.id.text_change_name);
		findViewById(R.id.newhouse_change_img).setOnClickListener(this);

		mSort.setOnClickListener(this);

		mRadioFather.setOnClickListener(this);
		mRadioSon.setOnClickListener(this);
		mRadioFiltrate.setOnClickListener(this);

		// view显示和消失
		up_view = findViewById(R.id.popup_show_up);
		down_view = findViewById(R.id.popup_show_down);

		findViewById(R.id.newhouse_img_no_data).setOnClickListener(this);

		up_view.setOnClickListener(this);
		down_view.setOnClickListener(this);
	}

	/**
	 * 点击筛选，点击父类，点击子类，改变所有的状态
	 */
	private void light() {
		// Returns the screen to its no-popup state; dismissing a popup fires its listener, which
		// nulls both popup fields.
		mRadioFather.setChecked(false);
		mRadioSon.setChecked(false);
		mRadioFiltrate.setChecked(false);

		if (popupWindowFiltrate != null && popupWindowFiltrate.isShowing()) {
			popupWindowFiltrate.dismiss();
		}
		if (popupWindowList != null && popupWindowList.isShowing()) {
			popupWindowList.dismiss();
		}

		if (up_view.getVisibility() == View.VISIBLE) {
			up_view.setVisibility(View.GONE);
		}
		if (down_view.getVisibility() == View.VISIBLE) {
			down_view.setVisibility(View.GONE);
		}
	}

	private boolean isNoData = false;

	private void drak() {
		// Shows the overlays around the open popup; tapping either one reaches light through
		// onClick.
		if (up_view.getVisibility() == View.GONE) {
			up_view.setVisibility(View.VISIBLE);
		}
		if (down_view.getVisibility() == View.GONE) {
			down_view.setVisibility(View.VISIBLE);
		}

	}

	private PopupWindow popupWindowList;

	/**
	 * 展示PopupWindow
	 * 
	 * @param view
	 */
	private void showPopupWindowList(View view) {
		int number = 0;
		// Height fits the longer column at 45dp per row. Example: 4 parents and 6 children of the
		// current parent give 6 × 45dp, with the width set to two thirds of the screen.
		if (classNames.size() >= classNames.get(mFather).getSonBeans().length) {
			number = classNames.size();
		} else {
			number = classNames.get(mFather).getSonBeans().length;
		}
		popupWindowList = new PopupWindow(Utils.getScreenWidth(NewHouseActivity.this) * 2 / 3, DisplayUtil.dip2px(
				NewHouseActivity.this, 45) * number);
		popupWindowList.setContentView(view);

		popupWindowList.setTouchable(true);
		// popupWindow不获取焦点
		popupWindowList.setFocusable(false);
		// Not focusable and not closed by outside taps, so the overlays and onBackPressed close
		// it.
		popupWindowList.setOutsideTouchable(false);
		popupWindowList.showAsDropDown(findViewById(R.id.relative_title_group));

		popupWindowList.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Either popup closing clears both fields, so the check methods rebuild a window
				// the next time one opens.
				popupWindowFiltrate = null;
				popupWindowList = null;
			}
		});

		drak();
	}

	private NewHouseListAdapter fatherAdapter;
	private NewHouseListAdapter sonAdapter;
	/**
	 * True from the moment newHouse sends until the handler gets a 7 or -7 reply.
	 */
	private boolean isLanding = false;

	private boolean isBottom = false;

	/**
	 * Course-type bitmask: bit i set means type i + 1 is requested.
	 */
	private int mFiltrate = 0;

	private int mFather = 0;

	/**
	 * Selected child index; -1 means no child is selected yet.
	 */
	private int son = -1;

	private int oldFather = 0;

	private int oldSon = -1;

	/**
	 * 父类、子类标签的PopupWindow
	 */
	@SuppressLint("InflateParams")
	private void popupwindowListView() {
		// load the layout
		View view = LayoutInflater.from(NewHouseActivity.this).inflate(R.layout.popupwindow_newhouse_label, null);

		// 父类标签
		// 适配器
		fatherAdapter = new NewHouseListAdapter(classNames, NewHouseActivity.this, mFather);
		// isFather, set by the tab that was tapped, decides which column is highlighted.
		if (isFather) {
			fatherAdapter.setPink(true);
		} else {
			fatherAdapter.setPink(false);
		}

		ListView fatherList = (ListView) view.findViewById(R.id.popup_newhouse_fatherlabel);

		fatherList.setAdapter(fatherAdapter);

		// 子类适配器
		final ArrayList<NewHousecLabelBean> datas = new ArrayList<NewHousecLabelBean>();
		// datas is refilled in place whenever a parent row is tapped, followed by
		// sonAdapter.notifyDataSetChanged.
		for (int i = 0; i < classNames.get(mFather).getSonBeans().length; i++) {
			datas.add(classNames.get(mFather).getSonBeans()[i]);
		}
		sonAdapter = new NewHouseListAdapter(datas, NewHouseActivity.this, son);

		if (!isFather) {
			sonAdapter.setPink(true);
		} else {
			sonAdapter.setPink(false);
		}

		fatherList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// Tapping a parent only previews its children; mFather is not changed until a
				// child is picked.
				fatherAdapter.setSelect(position);
				fatherAdapter.setPink(true);
				sonAdapter.setPink(false);
				fatherAdapter.notifyDataSetChanged();
				datas.clear();
				for (int i = 0; i < classNames.get(position).getSonBeans().length; i++) {
					datas.add(classNames.get(position).getSonBeans()[i]);
				}
				// Resizes the window to the longer of the two columns, as showPopupWindowList
				// does.
				if (datas.size() > classNames.size()) {
					popupWindowList.update(Utils.getScreenWidth(NewHouseActivity.this) * 2 / 3, datas.size()
							* DisplayUtil.dip2px(NewHouseActivity.this, 45));
				} else {
					popupWindowList.update(Utils.getScreenWidth(NewHouseActivity.this) * 2 / 3, classNames.size()
							* DisplayUtil.dip2px(NewHouseActivity.this, 45));
				}

				sonAdapter.notifyDataSetChanged();
			}
		});

		ListView sonList = (ListView) view.findViewById(R.id.popup_newhouse_sonlabel);

		sonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Refused while a request runs, as the sort is: newHouse would drop it.
				if (isLanding) {
					Toast.makeText(NewHouseActivity.this, "正在加载", Toast.LENGTH_SHORT).show();
					return;
				}

				// Picking a child commits both indices and restarts at page 1, so the handler
				// clears the list.
				son = position;
				mFather = fatherAdapter.getSelect();
				page = 1;
				showLading();
				newHouse(page);

				light();
			}
		});
		sonList.setAdapter(sonAdapter);

		showPopupWindowList(view);

	}

	private PopupWindow popupWindowFiltrate;

	/**
	 * 筛选过滤器
	 */
	@SuppressLint("InflateParams")
	private void popupFiltrate() {

		// load the layout
		View view = LayoutInflater.from(this).inflate(R.layout.popup_newhouse_filtrate, null);

		// Child i of this group is cast to CheckBox and tied to bit 2^i, so the group must hold
		// only check boxes, in type order.
		final LinearLayout ll = (LinearLayout) view.findViewById(R.id.newhouse_checkbox_group);
		// 确定
		Button btn = (Button) view.findViewById(R.id.popup_newhouse_sure);

		for (int i = 0; i < ll.getChildCount(); i++) {
			CheckBox cb = (CheckBox) ll.getChildAt(i);
			int falg = (int) Math.pow(2, i);
			cb.setChecked((mFiltrate & falg) != 0);
		}

		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Refused while a request runs, as the sort is: newHouse would drop it.
				if (isLanding) {
					Toast.makeText(NewHouseActivity.this, "正在加载", Toast.LENGTH_SHORT).show();
					return;
				}
				// The mask is rebuilt from the boxes. Example: first and third checked give 1 | 4
				// = 5.
				mFiltrate = 0;

				for (int i = 0; i < ll.getChildCount(); i++) {
					CheckBox cb = (CheckBox) ll.getChildAt(i);
					if (cb.isChecked()) {
						int falg = (int) Math.pow(2, i);
						mFiltrate |= falg;
					}
				}

				page = 1;
				showLading();
				newHouse(page);

				light();
			}
		});

		view.findViewById(R.id.popup_newhouse_clear).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing only unchecks the boxes; nothing is requested until confirm is tapped.
				for (int i = 0; i < ll.getChildCount(); i++) {
					CheckBox cb = (CheckBox) ll.getChildAt(i);
					cb.setChecked(false);
				}
			}
		});

		showPopupWindowFiltrate(view);
	}

	/**
	 * 显示PopupWindow的过滤器
	 * 
	 * @param view
	 */
	private void showPopupWindowFiltrate(View view) {
		// Full width and as tall as its content, shown under the title block like the category
		// popup.
		popupWindowFiltrate = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindowFiltrate.setContentView(view);

		popupWindowFiltrate.setTouchable(true);

		popupWindowFiltrate.showAsDropDown(findViewById(R.id.relative_title_group));

		popupWindowFiltrate.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				popupWindowFiltrate = null;
				popupWindowList = null;
			}
		});

		drak();
	}

	private View footview;

	private ArrayList<NewHousecLabelBean> classNames;

	private int mOldFiltrate = 0;

	/**
	 * 加载动画
	 */
	@SuppressLint("InflateParams")
	private void showLading() {
		// Only the first page shows the full spinner; later pages use the footer.
		if (mProgress.getVisibility() == View.GONE && page == 1) {
			mProgress.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 选择对应的tab显示
	 */
	private void checkFiltrateShow() {
		// Without categories, for example after initParam failed, no popup opens and the tabs are
		// reset.
		if (classNames == null || classNames.size() == 0) {
			light();
			toastCenter("无法连接服务器，请检查网络 ");
			return;
		}
		// 若标签列表正在展示则关闭
		if (popupWindowList != null && popupWindowList.isShowing()) {
			popupWindowList.dismiss();
		}

		// A popup that was shown and then closed is rebuilt rather than shown again.
		if (popupWindowFiltrate == null) {
			popupFiltrate();
		} else if (!popupWindowFiltrate.isShowing()) {
			// 筛选窗口已经被展示过，但已经消失
			popupWindowFiltrate = null;
			popupFiltrate();
		}
	}

	/**
	 * 选择对应的tab显示
	 * 
	 */
	private void checkListShow() {
		if (classNames == null || classNames.size() == 0) {
			light();

			toastCenter("无法连接服务器，请检查网络 ");
			return;
		}
		/**
		 * 若正在展现筛选窗口则关闭
		 */
		if (popupWindowFiltrate != null && popupWindowFiltrate.isShowing()) {
			popupWindowFiltrate.dismiss();
		}

		/**
		 * 若标签列表未被展示过
		 */
		if (popupWindowList == null) {
			popupwindowListView();
		} else {
			// 标签列表已经被展示过
			if (popupWindowList.isShowing()) {
				// 若现在正被展现
				if (isFather) {
					sonAdapter.setPink(false);
					fatherAdapter.setPink(true);
				} else {
					sonAdapter.setPink(true);
					fatherAdapter.setPink(false);
				}

				fatherAdapter.setSelect(mFather);

				sonAdapter.getData().clear();
				for (int i = 0; i < classNames.get(mFather).getSonBeans().length; i++) {
					sonAdapter.getData().add(classNames.get(mFather).getSonBeans()[i]);
				}
				sonAdapter.setSelect(son);

				sonAdapter.notifyDataSetChanged();

				fatherAdapter.notifyDataSetChanged();
			} else {
				// 标签列表已经被展示过，但已经消失
				popupWindowList = null;
				popupwindowListView();
			}
		}
	}

	/**
	 * 排序点击事件
	 */
	private void changeSortName() {

		// mSortNumber only grows; taking it modulo 3 cycles the label through the three orders, as
		// newHouse does.
		switch (mSortNumber % 3) {
		case 0:
			mSort.setText("综合");
			break;
		case 1:
			mSort.setText("最热");
			break;
		case 2:
			mSort.setText("最新");
			break;
		default:
			break;
		}
	}

	// 当前请求需要的页数
	private int page = 1;

	/**
	 * 界面的点击事件逻辑
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.radio_father_label:
			isFather = true;
			checkListShow();
			break;

		case R.id.radio_son_label:
			isFather = false;
			checkListShow();
			break;

		case R.id.radio_filtrate:
			checkFiltrateShow();
			break;
		case R.id.popup_show_up:
			light();
			break;
		case R.id.popup_show_down:
			light();
			break;
		case R.id.newhouse_back:
			this.onBackPressed();
			break;
		case R.id.text_change_name:// 以下两个的监听事件排序
		case R.id.newhouse_change_img:
			// 当弹出窗口展现时，点击只关闭窗口
			if (popupWindowFiltrate != null && popupWindowFiltrate.isShowing()) {
				light();
				break;
			}

			if (popupWindowList != null && popupWindowList.isShowing()) {
				light();
				break;
			}
			// Refused while loading, because newHouse would drop the call after mSortNumber and
			// page had already changed.
			if (isLanding) {
				Toast.makeText(this, "正在加载", Toast.LENGTH_SHORT).show();
				break;
			}
			mSortNumber++;
			page = 1;
			changeSortName();
			showLading();
			newHouse(page);
			break;
		case R.id.newhouse_no_data:// 点击重新刷新
		case R.id.newhouse_img_no_data:
			// After an empty result the cover is inert; after a failure it retries the current
			// page and reloads the categories.
			if (isNoData) {
				return;
			}
			newHouse(page);
			// A success here calls newHouse again; if the course request is still running,
			// isLanding drops that second call.
			initParam();
			break;
		}

	}

	@Override
	public void onBackPressed() {

		// Back closes an open popup first and leaves the screen only when none is showing.
		if (popupWindowFiltrate != null && popupWindowFiltrate.isShowing()) {
			light();
		} else if (popupWindowList != null && popupWindowList.isShowing()) {
			light();
		} else {
			super.onBackPressed();
		}

	}

	/**
	 * Kept apart from the 7 and -7 codes so the handler can tell the category reply from course
	 * pages.
	 */
	private final int RESULTSUCCESS = 256;

	/**
	 * 点击的是否为父类标签
	 */
	private boolean isFather = false;

	/**
	 * 排序，0，为综合，1，最热，2，最新
	 */
	private int mSortNumber = 0;
}
