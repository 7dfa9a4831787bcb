/*
 * Shows three ranking pages (store, region, city) in a pager driven by a radio group, with a
 * sliding indicator and a top-three podium above them. onCreate reads the employee code, the start
 * page and the learner's SelfCredit from the intent extras, builds one RankingFragment per page,
 * then selects the start page and sets the place label. The title-bar icon posts a message that
 * flips every page between credit and hour rankings. isHour is shared with setTopThree, which
 * redraws the podium only for the page whose type code matches the visible one.
 */
package com.cydetec.myfunction.credit;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torneza.ljabc.R;
import com.cydetec.base.FragmentBaseActivity;
import com.cydetec.showview.adapter.VideoPagerAdapter;
import com.cydetec.myfunction.credit.bean.RankingBean;
import com.cydetec.myfunction.credit.bean.SelfCredit;
import com.cydetec.myfunction.credit.fragment.BaseFragment;
import com.cydetec.myfunction.credit.fragment.RankingFragment;
import com.cydetec.myfunction.utils.Utils;
import com.cydetec.utils.ImageLoadUtils;
import com.cydetec.view.MyRadioGroup;
import com.cydetec.view.MyTitleView;
import com.cydetec.view.NoScrollViewPager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/***
 * 排名的activity,fragment
 */
public class RankingActivity extends FragmentBaseActivity implements View.OnClickListener {
	private MyTitleView myTitleView;
	private View navigationView;
	private MyRadioGroup myRadioGroup;
	private NoScrollViewPager noScrollViewPager;
	private ImageView imageView;
	/**
	 * Real screen width in pixels, used to size and place the indicator.
	 */
	private int width;
	private List<BaseFragment> datas;
	/**
	 * false means credit ranking (state "1", unit 分); true means hour ranking (state "2", unit h).
	 */
	private boolean isHour = false;
	private String empCode;
	private SelfCredit selfCredit;
	private int currentPage = 0;
	/**
	 * The message code posted by the title-bar icon to toggle the ranking type.
	 */
	private final int changeRankignType = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ranking);
		empCode = getIntent().getExtras().getString("sessionId");
		// type picks the start page: 0 is store, 1 is region, and any other value gets the city
		// label.
		currentPage = getIntent().getExtras().getInt("type");
		selfCredit = getIntent().getExtras().getParcelable("ranking");
		// The my page sends null until its credit reply has come; an empty one then fills the own bar.
		if (selfCredit == null)
			selfCredit = new SelfCredit();
		initView();
		initData();
		initCtrl();
		noScrollViewPager.setCurrentItem(currentPage);
		if (currentPage == 0) {
			((TextView) findViewById(R.id.ranking_place)).setText("我的门店");
		} else if (currentPage == 1) {
			((TextView) findViewById(R.id.ranking_place)).setText("我的大区");
		} else {
			((TextView) findViewById(R.id.ranking_place)).setText("我的城市");
		}
	}

	/**
	 * Toggles isHour, hands the new state to every page, and asks the visible page to refresh. The
	 * title is set from the final isHour.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case changeRankignType:
				isHour = !isHour;
				String state = "1";
				if (isHour) {
					state = "2";
				}
				for (int i = 0; i < datas.size(); i++) {
					datas.get(i).changeData(state);
					if (i == noScrollViewPager.getCurrentItem()) {
						if (!datas.get(i).notifyChange()) {
							// When the visible page's notifyChange returns false, the flag is
							// flipped back, so the title and units keep the previous ranking type.
							isHour = !isHour;
						}
					}
				}
				String title = "学分排名";
				if (isHour) {
					title = "学时排名";
				}
				myTitleView.setTitle(title);
				break;
			default:
				break;
			}
		}
	};

	private void initCtrl() {
		myTitleView.setLeftImageListener(new MyTitleView.OnImageClickListner() {
			@Override
			public void onImageClickListner(View view) {
				RankingActivity.this.onBackPressed();
			}
		});
		noScrollViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// width / 3 is integer division. Worked example: width 1080 at position 1 with
				// offset 0.5 gives 360 * 1.5 + 90 = 630.
				int x = (int) (width / 3 * (position + positionOffset) + width / 12);
				navigationView.layout(x, navigationView.getTop(), x + navigationView.getWidth(),
						navigationView.getBottom());
			}

			@Override
			public void onPageSelected(int position) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) navigationView.getLayoutParams();
				// Stores the resting margin so later layout passes keep the indicator under the
				// selected third.
				lp.leftMargin = width / 3 * position + width / 12;
			}

		});
	}

	private void initData() {
		Point size = new Point();
		getWindowManager().getDefaultDisplay().getRealSize(size);
		width = size.x;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) navigationView.getLayoutParams();
		// The indicator is one sixth of the width, and a 1/12 margin centres it in its third.
		// Worked example: for 1080 px it is 180 wide, with a 90 margin, in a 360 third.
		lp.width = width / 6;
		lp.leftMargin = width / 12;
		navigationView.setLayoutParams(lp);
		myRadioGroup.settextColor(Color.WHITE);
		myRadioGroup.setNumber(new String[] { "门店排名", "大区排名", "城市排名" });
		datas = new ArrayList<BaseFragment>();

		// Type codes 6, 5 and 1 go with pages 0, 1 and 2, in the order of the radio labels;
		// getCurrentType must map pages to the same codes.
		datas.add(RankingFragment.newInstance(empCode, 6, 1, selfCredit));
		datas.add(RankingFragment.newInstance(empCode, 5, 1, selfCredit));
		datas.add(RankingFragment.newInstance(empCode, 1, 1, selfCredit));
		// 设置适配器
		VideoPagerAdapter adapter = new VideoPagerAdapter(getSupportFragmentManager(), datas);
		noScrollViewPager.setAdapter(adapter);
	}

	private void initView() {
		myTitleView = (MyTitleView) findViewById(R.id.ranking_title);
		navigationView = findViewById(R.id.navigation_ranking);
		myRadioGroup = (MyRadioGroup) findViewById(R.id.navigation_ranking_group);
		noScrollViewPager = (NoScrollViewPager) findViewById(R.id.ranking_viewpager);
		noScrollViewPager.setVisibility(3);
		imageView = new ImageView(this);
		imageView.setImageResource(R.drawable.change_grade);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// The icon does not toggle directly; it posts the message that handleMessage handles.
		myTitleView.addRightView(imageView, new MyTitleView.OnImageClickListner() {
			@Override
			public void onImageClickListner(View view) {
				mHandler.sendEmptyMessage(changeRankignType);
			}
		});
	}

	/**
	 * 号的互换
	 */
	private int getCurrentType() {
		// Page 0 and any unexpected index both give 6.
		int type = 6;
		switch (noScrollViewPager.getCurrentItem()) {
		case 1:
			type = 5;
			break;
		case 2:
			type = 1;
			break;
		case 0:
			type = 6;
			break;
		}
		return type;
	}

	/**
	 * 更新前三名
	 */
	public void setTopThree(List<RankingBean> rankingbean, int type) {
		String top;
		top = "分";
		// A call whose type differs from the visible page's code is dropped, so only the visible
		// page's list fills the podium.
		if (type != getCurrentType())
			return;
		if (isHour) {
			top = "h";
		}
		// With fewer than three entries, all three places show placeholder names, zero scores and
		// the launcher icon, and the place label is left unchanged.
		if (rankingbean.size() < 3) {
			((TextView) findViewById(R.id.ranking_second_name)).setText("第二名");
			((TextView) findViewById(R.id.ranking_second_grade)).setText("0" + top);
			((ImageView) findViewById(R.id.ranking_second)).setImageResource(R.drawable.ic_launcher);
			((TextView) findViewById(R.id.ranking_frist_name)).setText("第一名");
			((TextView) findViewById(R.id.ranking_first_grade)).setText("0" + top);
			((ImageView) findViewById(R.id.ranking_first)).setImageResource(R.drawable.ic_launcher);
			((TextView) findViewById(R.id.ranking_thread_name)).setText("第三名");
			((TextView) findViewById(R.id.ranking_thread_grade)).setText("0" + top);
			((ImageView) findViewById(R.id.ranking_thread)).setImageResource(R.drawable.ic_launcher);
		} else {
			((TextView) findViewById(R.id.ranking_place)).setText(rankingbean.get(1).getDptName());
			((TextView) findViewById(R.id.ranking_second_name)).setText(rankingbean.get(1).getName());
			// Index 1 is second place, index 0 is first and index 2 is third. The place label
			// above takes the department name of entry 1.
			String number = "0";
			if (!isHour) {
				number = Utils.format(rankingbean.get(1).getAccumulateCredit());
			} else {
				number = Utils.format(rankingbean.get(1).getAccumulatePeriod());
			}
			((TextView) findViewById(R.id.ranking_second_grade)).setText(number + top);
			// Second place loads through ImageLoadUtils, while first and third use Picasso. All
			// three use the same placeholder and error image.
			ImageLoadUtils.with(this).load(rankingbean.get(1).getImageUrl()).config(Bitmap.Config.RGB_565) // 设置解码器
					.placeholder(R.drawable.mc_head_person).err(R.drawable.mc_head_person)
					.into((ImageView) findViewById(R.id.ranking_second));

			((TextView) findViewById(R.id.ranking_frist_name)).setText(rankingbean.get(0).getName());
			number = "0";
			if (!isHour) {
				number = Utils.format(rankingbean.get(0).getAccumulateCredit());
			} else {
				number = Utils.format(rankingbean.get(0).getAccumulatePeriod());
			}
			((TextView) findViewById(R.id.ranking_first_grade)).setText(number + top);
			Picasso.with(this).load(rankingbean.get(0).getImageUrl()).config(Bitmap.Config.RGB_565)
					.placeholder(R.drawable.mc_head_person).error(R.drawable.mc_head_person)
					.into((ImageView) findViewById(R.id.ranking_first));

			((TextView) findViewById(R.id.ranking_thread_name)).setText(rankingbean.get(2).getName());
			number = "0";
			if (!isHour) {
				number = Utils.format(rankingbean.get(2).getAccumulateCredit());
			} else {
				number = Utils.format(rankingbean.get(2).getAccumulatePeriod());
			}
			((TextView) findViewById(R.id.ranking_thread_grade)).setText(number + top);

			Picasso.with(this).load(rankingbean.get(2).getImageUrl()).config(Bitmap.Config.RGB_565)
					.placeholder(R.drawable.mc_head_person).error(R.drawable.mc_head_person)
					.into((ImageView) findViewById(R.id.ranking_thread));
		}
	}

	@Override
	public void onClick(View v) {
		// i stays -1 for ids outside the three radio buttons, so no page is switched.
		int i = -1;
		switch (v.getId()) {
		case MyRadioGroup.DEFAULT_FIRST:
			i = 0;
			break;
		case MyRadioGroup.DEFAULT_FIRST + 1:
			i = 1;
			break;
		case MyRadioGroup.DEFAULT_FIRST + 2:
			i = 2;
			break;
		default:
			break;
		}
		if (i >= 0) {
			noScrollViewPager.setCurrentItem(i);
			// The return value of notifyChange is ignored here, unlike in the toggle handler.
			datas.get(i).notifyChange();
		}
		if (i == 0) {
			((TextView) findViewById(R.id.ranking_place)).setText("我的门店");
		} else if (i == 1) {
			((TextView) findViewById(R.id.ranking_place)).setText("我的大区");
		} else {
			((TextView) findViewById(R.id.ranking_place)).setText("我的城市");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending toggle message so it cannot run against a destroyed activity.
		mHandler.removeCallbacksAndMessages(null);
	}
}
