/*
 * Shows one year's credit records split into four quarter pages, with a sliding indicator under
 * the quarter tabs and a year picker in the title bar. onCreate builds the views, creates the four
 * CreditFragment pages and tab labels, then sizes the indicator. The year list is inflated once
 * after onCreate returns and reused each time the calendar icon posts showPopupwindow. Picking a
 * year pushes it to every page and returns to the first quarter. One popupWindow field is shared
 * by the year picker and the detail popup, so only one shows at a time, and the window is dimmed
 * while it is open.
 */
package com.cydetec.myfunction.credit;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torneza.ljabc.R;
import com.cydetec.base.FragmentBaseActivity;
import com.cydetec.showview.adapter.VideoPagerAdapter;
import com.cydetec.myfunction.credit.adapter.YearAdapter;
import com.cydetec.myfunction.credit.fragment.BaseFragment;
import com.cydetec.myfunction.credit.fragment.CreditFragment;
import com.cydetec.myfunction.utils.Utils;
import com.cydetec.utils.YearUtils;
import com.cydetec.view.MyRadioGroup;
import com.cydetec.view.MyTitleView;

import java.util.ArrayList;
import java.util.List;

public class CreditDetailActivity extends FragmentBaseActivity implements
		View.OnClickListener {

	private MyTitleView myTitleView;
	private ViewPager viewPager;
	private MyRadioGroup myRadioGroup;
	private List<BaseFragment> datas;
	/**
	 * Full screen width from getRealSize; a quarter of it is one tab slot for the indicator while
	 * paging.
	 */
	private int width;
	private ImageView imageView;
	/**
	 * Year list built once by listYear and reused as the content of every picker popup.
	 */
	private View popupView;
	private static final int showPopupwindow = 1;
	private String year;
	private PopupWindow popupWindow;
	private ListView listview;
	private String sessionId;
	/**
	 * Offset that centres the indicator inside one tab slot, computed in initNavigation.
	 */
	private int leftMargin;
	private String type;
	private View navigationView;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case showPopupwindow:
				showYears();
				break;

			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit_detial);
		// Both extras go unchanged to each CreditFragment; either is null if the caller left it
		// out.
		sessionId = getIntent().getStringExtra("sessionId");
		type = getIntent().getStringExtra("type");
		initView();
		initData();
		initCtrl();
		// Runs after initData, which gives the radio group its four labels, because the indicator
		// is sized from the first tab's text.
		initNavigation();
		// The title shows the current year until another year is picked.
		myTitleView.setTitle(YearUtils.getYear() + "");
		// Posting defers inflating the year list until after onCreate returns. showYears reads
		// popupView and listview, so the picker depends on this having run.
		getWindow().getDecorView().post(new Runnable() {

			@Override
			public void run() {
				listYear();
			}
		});
	}

	private void initNavigation() {
		Point point = new Point();
		getWindowManager().getDefaultDisplay().getSize(point);
		// This width comes from getSize, while the slot width used when paging comes from
		// getRealSize; the margin here is derived from this one.
		int width = point.x;
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) navigationView.getLayoutParams();
		Paint paint = new Paint();
		// 256 是第一个季度按钮的 id
		RadioButton radioButton = (RadioButton) findViewById(MyRadioGroup.DEFAULT_FIRST);
		paint.setTextSize(radioButton.getTextSize());
		float measureText = paint.measureText(radioButton.getText().toString());
		// The indicator is as wide as the first tab's text and centred in a quarter of the screen:
		// width 1080 and text 200 give (270 - 200) / 2 = 35.
		layoutParams.width = (int) measureText;
		layoutParams.leftMargin = (int) ((width / 4 - measureText) / 2);
		leftMargin = (int) ((width / 4 - measureText) / 2);
		navigationView.setLayoutParams(layoutParams);
	}

	private void initCtrl() {
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) navigationView
						.getLayoutParams();
				// Setting the margin keeps the indicator under the selected tab across later
				// layout passes: page 2 with slot 270 and margin 35 gives 575.
				layoutParams.leftMargin = width / 4 * position + leftMargin;
				navigationView.setLayoutParams(layoutParams);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// layout() moves the indicator at once while dragging, without a new layout pass:
				// position 1 with offset 0.5 gives 270 × 1.5 + 35 = 440.
				int left = (int) (width / 4 * (position + positionOffset)) + leftMargin;
				navigationView.layout(left, navigationView.getTop(), left + navigationView.getWidth(),
						navigationView.getBottom());
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		myTitleView.setLeftImageListener(new MyTitleView.OnImageClickListner() {

			@Override
			public void onImageClickListner(View view) {
				onBackPressed();
			}
		});
	}

	private void initData() {
		Point point = new Point();
		getWindowManager().getDefaultDisplay().getRealSize(point);
		width = point.x;
		datas = new ArrayList<BaseFragment>();
		// Pages are quarters 1 to 4 in tab order, and all of them share the same type and session
		// id.
		datas.add(CreditFragment.newInstance(1, type, sessionId));
		datas.add(CreditFragment.newInstance(2, type, sessionId));
		datas.add(CreditFragment.newInstance(3, type, sessionId));
		datas.add(CreditFragment.newInstance(4, type, sessionId));
		FragmentPagerAdapter fragmentPagerAdapter = new VideoPagerAdapter(
				getSupportFragmentManager(), datas);
		viewPager.setAdapter(fragmentPagerAdapter);
		myRadioGroup.setNumber(new String[] { "第一季度", "第二季度", "第三季度", "第四季度" });
		imageView = new ImageView(this);
		imageView.setImageResource(R.drawable.calender);
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		myTitleView.addRightView(imageView, new MyTitleView.OnImageClickListner() {

			@Override
			public void onImageClickListner(View view) {
				// The click only posts a message; the handler then opens the picker.
				mHandler.obtainMessage(showPopupwindow).sendToTarget();
			}
		});

	}

	// 控件初始化
	private void initView() {
		myTitleView = (MyTitleView) findViewById(R.id.credit_detail_title);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		myRadioGroup = (MyRadioGroup) findViewById(R.id.credit_group);
		navigationView = findViewById(R.id.navigation);
	}

	@SuppressLint("InflateParams")
	private void listYear() {
		popupView = LayoutInflater.from(this).inflate(
				R.layout.popupwindow_year_list, null);
		listview = (ListView) popupView.findViewById(R.id.popup_year_list);
		final ArrayList<String> datas = new ArrayList<String>();
		// Adds one entry per year from 2016 to the current year inclusive; in 2018 that is 2016,
		// 2017 and 2018.
		for (int i = 0; i <= YearUtils.getYear() - 2016; i++) {
			datas.add(String.valueOf(2016 + i));
		}
		BaseAdapter adapter = new YearAdapter(this, datas);
		listview.setDivider(ContextCompat.getDrawable(this,
				R.drawable.listview_divider));
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				myTitleView.setTitle(datas.get(position));
				year = datas.get(position);
				// Every page stores the new year, but only the current page and its neighbours are
				// told to refresh; these are the pages a ViewPager keeps by default.
				for (int i = 0; i < 4; i++) {
					// CreditDetailActivity.this is needed because the local list of years shadows
					// the page list.
					CreditDetailActivity.this.datas.get(i).changeData(year);
					if (Math.abs(viewPager.getCurrentItem() - i) <= 1)
						CreditDetailActivity.this.datas.get(i).notifyChange();
				}
				viewPager.setCurrentItem(0);
				popupWindow.dismiss();
			}
		});
		listview.setBackgroundResource(R.drawable.popupwin_detail);
	}

	@SuppressLint("InflateParams")
	public void showPopupWindow(String name, String time) {
		// A new popup is built only when none is showing; the dismiss listener clears the field,
		// so the next call builds a fresh one.
		if (popupWindow == null || !popupWindow.isShowing()) {
			popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			View view = LayoutInflater.from(this).inflate(
					R.layout.popup_show_detail, null);
			TextView text = (TextView) view.findViewById(R.id.popup_class_name);
			text.setText(name);
			TextView textView = (TextView) view
					.findViewById(R.id.popup_class_time);
			textView.setText(time);
			popupWindow.setContentView(view);
			popupWindow.setFocusable(true);
			popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
			popupWindow.showAtLocation(navigationView, Gravity.CENTER, 0, 0);
			dark();
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					light();
					popupWindow = null;
				}
			});
		}
	}

	private void showYears() {
		if (popupWindow == null || !popupWindow.isShowing()) {
			popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setContentView(popupView);
			// The popup is a third of the screen wide and shows at most five rows of 38dp plus
			// 10px: three years give 3 × 38dp + 10, while eight years are cut to five rows.
			popupWindow.setWidth(width / 3);
			int count = listview.getAdapter().getCount();
			int height = count < 5 ? count : 5;
			popupWindow.setHeight(Utils.dip2px(this, 38) * height + 10);
			popupWindow.setFocusable(true);
			popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
			// Shifts the popup left by its own width, then right by three quarters of the icon, so
			// its right part sits under the icon: width 1080 and icon 100 give -360 + 75 = -285.
			popupWindow.showAsDropDown(imageView, -width / 3
					+ imageView.getWidth() * 3 / 4, 0);
			dark();
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					light();
					popupWindow = null;
				}
			});
		}
	}

	private void light() {
		WindowManager.LayoutParams wl = getWindow().getAttributes();
		// Restores full opacity, undoing dark, when a popup closes.
		wl.alpha = 1;
		getWindow().setAttributes(wl);
	}

	private void dark() {
		WindowManager.LayoutParams wl = getWindow().getAttributes();
		// Dims the whole activity window to 80% opacity while a popup is shown.
		wl.alpha = 0.80f;
		getWindow().setAttributes(wl);
	}

	@Override
	public void onClick(View v) {
		// 256 到 259 是四个季度按钮的 id
		switch (v.getId()) {
		// Each tab selects the page at its offset from DEFAULT_FIRST; the page change then reaches
		// onPageSelected, which moves the indicator.
		case MyRadioGroup.DEFAULT_FIRST:
			viewPager.setCurrentItem(0);
			break;
		case MyRadioGroup.DEFAULT_FIRST + 1:
			viewPager.setCurrentItem(1);
			break;
		case MyRadioGroup.DEFAULT_FIRST + 2:
			viewPager.setCurrentItem(2);
			break;
		case MyRadioGroup.DEFAULT_FIRST + 3:
			viewPager.setCurrentItem(3);
			break;

		}
	}

}
