/*
 * Shows the learner's credit summary: a two-page pager (four statistics, then a pie chart) above a
 * list of five credit categories. onCreate finds the views, builds the pager, list and page dots,
 * wires listeners, then requests the learner's credits using the session id from the intent
 * extras. The reply reaches mHandler as message 7 on success or -7 on failure. updata fills the
 * statistics, merges per-category credits into the list rows by property code, and stores pie
 * angles in mProgresses. The page listener hands those angles to the CircleView when the chart
 * page is selected.
 */
package com.cydetec.myfunction.credit;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.collection.GrowingIO;
import com.torneza.ljabc.R;
import com.cydetec.base.BaseActivity;
import com.cydetec.myfunction.credit.adapter.CreditAdapter;
import com.cydetec.main.adapter.BannerAdapter;
import com.cydetec.myfunction.credit.bean.Detail;
import com.cydetec.myfunction.credit.bean.SelfCredit;
import com.cydetec.myfunction.credit.callback.SelfRsultCallBack;
import com.cydetec.myfunction.utils.Utils;
import com.cydetec.myfunction.credit.adapter.MyDecoration;
import com.cydetec.utils.HttpUtil;
import com.cydetec.utils.YearUtils;
import com.cydetec.view.CircleView;
import com.cydetec.view.MyTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的学分界面
 */
public class MyCreditActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mNavigation1;
	private ImageView mNavigation2;
	private MyTitleView myTitleView;
	private ViewPager mViewPager;
	private CircleView mCircleView;
	private RecyclerView mRecyclerView;
	private RelativeLayout mLayout;
	private List<View> mDatas;
	private View mViewVipager;
	/**
	 * Pie angles in degrees for the first four list rows. updata fills them, and they are drawn
	 * when page 1 is selected. The array stays null until a reply carries category details.
	 */
	private int[] mProgresses;
	/**
	 * Real screen height in pixels. The pager and the chart are both sized to 5/16 of it.
	 */
	private int mHeight;
	private SelfCredit mSelfCredit;
	/**
	 * This is the list that mCreditAdapter displays. updata edits its rows in place and then
	 * notifies the adapter.
	 */
	private List<Detail> mCredits;
	private CreditAdapter mCreditAdapter;
	private String mSessionId;
	/**
	 * Runs on the main thread. Message -7 hides the spinner, shows the empty image and toasts a
	 * connection error. Message 7 carries the parsed credit bundle into updata.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -7:
				findViewById(R.id.no_msg_image).setVisibility(View.VISIBLE);
				findViewById(R.id.credit_progressbar).setVisibility(View.GONE);
				Toast.makeText(MyCreditActivity.this, "无法连接到服务器", Toast.LENGTH_SHORT).show();
				break;
			case 7:
				updata(msg);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Rebuilds the category rows, writes the four statistic numbers into the first pager page,
	 * then copies each returned category detail onto the row with the same property code.
	 */
	private void updata(Message msg) {
		// Appends five zeroed rows for the fixed categories on every call. The merge below can
		// only match against rows that already exist.
		addZeroRows();
		findViewById(R.id.no_msg).setVisibility(View.GONE);
		findViewById(R.id.credit_progressbar).setVisibility(View.GONE);
		mSelfCredit = msg.getData().getParcelable("selfCrdit");
		String number;
		double totalCredit = mSelfCredit.getAccumulatePeriod();
		// Worked example: 25000 is above 10000, so it shows Utils.format(2.5) followed by "w". A
		// value of exactly 10000 is shown unscaled.
		if (totalCredit > 10000) {
			number = Utils.format(totalCredit / 10000) + "w";
		} else {
			number = Utils.format(totalCredit);
		}
		((TextView) mViewVipager.findViewById(R.id.learner_hour).findViewById(R.id.select_number)).setText(number);

		totalCredit = mSelfCredit.getAccumulateCredit();
		if (totalCredit > 10000) {
			number = Utils.format(totalCredit / 10000) + "w";
		} else {
			number = Utils.format(totalCredit);
		}
		((TextView) mViewVipager.findViewById(R.id.learner_credit).findViewById(R.id.select_number)).setText(number);
		((TextView) mViewVipager.findViewById(R.id.ranking_store).findViewById(R.id.select_number))
				.setText(mSelfCredit.getStoreCreditRank() + "");
		((TextView) mViewVipager.findViewById(R.id.ranking_city).findViewById(R.id.select_number))
				.setText(mSelfCredit.getCompanyCreditRank() + "");
		mCreditAdapter.setTotal(mSelfCredit.getAccumulateCredit());
		if (mSelfCredit.getStudentCreditDetails() != null) {
			// There are four slots, one per chart segment. Row j only gets an angle when j < 4, so
			// the fifth row (A001) is listed but never charted.
			mProgresses = new int[4];
			for (int i = 0; i < mSelfCredit.getStudentCreditDetails().length; i++) {
				for (int j = 0; j < mCredits.size(); j++) {
					if (mCredits.get(j).getPropertyCode()
							.equals(((Detail) mSelfCredit.getStudentCreditDetails()[i]).getPropertyCode())) {
						mCredits.get(j).setCredit(((Detail) mSelfCredit.getStudentCreditDetails()[i]).getCredit());
						mCredits.get(j).setPercent(((Detail) mSelfCredit.getStudentCreditDetails()[i]).getPercent());
						if (j < mProgresses.length) {
							// Percent is a fraction of the whole circle: 0.25 becomes 90 degrees.
							// The int cast truncates, so 0.333 gives 119.
							mProgresses[j] = (int) (((Detail) mSelfCredit.getStudentCreditDetails()[i]).getPercent() * 360);
						}
						// The first row with a matching code takes the values. Details whose code
						// matches no row are ignored.
						break;
					}
				}
			}
		}
		mCreditAdapter.notifyDataSetChanged();
	}

	/**
	 * The order here fixes which code sits at which row index, and that index also decides the
	 * mProgresses slot in updata.
	 */
	private void addZeroRows() {
		for (int i = 0; i < 5; i++) {
			Detail detail = new Detail();
			detail.setCredit(0);
			detail.setPercent(0);
			mCredits.add(detail);
		}
		mCredits.get(0).setPropertyCode("A004");
		mCredits.get(0).setPropertyName("1 制式学分");
		mCredits.get(1).setPropertyCode("A002");
		mCredits.get(1).setPropertyName("2 选修学分");
		mCredits.get(2).setPropertyCode("A003");
		mCredits.get(2).setPropertyName("3 搏学学分");
		mCredits.get(3).setPropertyCode("A005");
		mCredits.get(3).setPropertyName("4 晨会学分");
		mCredits.get(4).setPropertyCode("A001");
		mCredits.get(4).setPropertyName("5 其他学分");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: initView finds the views that initData and addNavagation use, and
		// initData creates mCredits, mCreditAdapter and mViewVipager before loadCredit starts the
		// request whose reply reaches updata.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_credit);
		// The launching intent must carry extras. The session id is also sent as the employee code
		// in the request.
		mSessionId = getIntent().getExtras().getString("sessionId");
		initView();
		initData();
		addNavagation();
		initCtrl();
		loadCredit();
	}

	private void loadCredit() {
		// The second argument joins a fixed key, the YearUtils.getSimpleData value and the session
		// id. SelfRsultCallBack is handed mHandler, which is how the reply reaches handleMessage.
		HttpUtil.getDemoSelfCredit("https://credit.example/api/htc/studentCredits/getCreditByEmpCode?empCode="
				+ mSessionId,
				"APP_KEY_PLACEHOLDER" + YearUtils.getSimpleData() + mSessionId,
				new SelfRsultCallBack(mHandler));
	}

	/**
	 * 增加导航条
	 */
	private void addNavagation() {
		// Two dots, one per pager page; the first starts selected.
		this.mNavigation1 = new ImageView(this);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		this.mNavigation1.setImageResource(R.drawable.navigation_true);
		// The fixed id 9 lets the second dot be placed RIGHT_OF it below, so both values must
		// change together.
		mNavigation1.setId(9);
		layoutParams.setMargins(0, 0, 3, 0);
		this.mNavigation1.setLayoutParams(layoutParams);
		this.mLayout.addView(mNavigation1);

		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams2.addRule(RelativeLayout.RIGHT_OF, 9);
		mNavigation2 = new ImageView(this);
		this.mNavigation2.setImageResource(R.drawable.navagation_false);
		layoutParams2.setMargins(19, 0, 0, 0);
		this.mNavigation2.setLayoutParams(layoutParams2);
		this.mLayout.addView(mNavigation2);
	}

	/**
	 * 初始化控件
	 */
	private void initCtrl() {
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					MyCreditActivity.this.mNavigation1.setImageResource(R.drawable.navigation_true);
					MyCreditActivity.this.mNavigation2.setImageResource(R.drawable.navagation_false);
				} else if (position == 1) {
					MyCreditActivity.this.mNavigation2.setImageResource(R.drawable.navigation_true);
					MyCreditActivity.this.mNavigation1.setImageResource(R.drawable.navagation_false);
					// Before the angles are passed, the chart is measured to screen width and to
					// the same height as the pager.
					MyCreditActivity.this.mCircleView.measure(
							com.cydetec.utils.Utils.getScreenWidth(MyCreditActivity.this), mHeight * 5 / 16);
					MyCreditActivity.this.mCircleView.setProgress(mProgresses);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		myTitleView.setLeftImageListener(new MyTitleView.OnImageClickListner() {
			@Override
			public void onImageClickListner(View view) {
				MyCreditActivity.this.onBackPressed();
			}
		});
		// The tips icon in the title bar opens the credit rules screen.
		ImageView imageView = new ImageView(this);
		imageView.setImageResource(R.drawable.tips);
		myTitleView.addRightView(imageView, new MyTitleView.OnImageClickListner() {
			@Override
			public void onImageClickListner(View view) {
				Intent intent = new Intent(MyCreditActivity.this, CreditRuleActivity.class);
				MyCreditActivity.this.startActivity(intent);
			}
		});
	}

	/**
	 * 初始化数据
	 */
	@SuppressLint("InflateParams")
	private void initData() {
		Point size = new Point();
		// getRealSize includes the system bars, so mHeight is the full display height.
		getWindowManager().getDefaultDisplay().getRealSize(size);
		mHeight = size.y;
		mDatas = new ArrayList<>();
		mViewVipager = LayoutInflater.from(this).inflate(R.layout.item_viewpager_statistics, null);

		mViewVipager.findViewById(R.id.learner_hour).setOnClickListener(this);
		mViewVipager.findViewById(R.id.learner_credit).setOnClickListener(this);
		mViewVipager.findViewById(R.id.ranking_store).setOnClickListener(this);
		mViewVipager.findViewById(R.id.ranking_city).setOnClickListener(this);

		((TextView) mViewVipager.findViewById(R.id.learner_hour).findViewById(R.id.select_type)).setText("学习时长");
		((TextView) mViewVipager.findViewById(R.id.learner_credit).findViewById(R.id.select_type)).setText("已获学分");
		((TextView) mViewVipager.findViewById(R.id.ranking_store).findViewById(R.id.select_type)).setText("门店排名");
		((TextView) mViewVipager.findViewById(R.id.ranking_city).findViewById(R.id.select_type)).setText("城市排名");
		mDatas.add(mViewVipager);

		View view = LayoutInflater.from(this).inflate(R.layout.viewpager_layout, null);
		mCircleView = (CircleView) view.findViewById(R.id.circleView);
		mDatas.add(view);
		mViewPager.setAdapter(new BannerAdapter(mDatas));
		List<String> titles = new ArrayList<>();
		titles.add("统计数据");
		titles.add("饼状图");
		// Registers the two pager pages with the analytics tracker, with titles in page order.
		GrowingIO.getInstance().trackBanner(mViewPager, titles);
		mCredits = new ArrayList<>();
		mCreditAdapter = new CreditAdapter(mCredits, this);

		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(layoutManager);
		mRecyclerView.addItemDecoration(new MyDecoration(this, 0, 3,
				ContextCompat.getColor(this, R.color.gray_f2)));
		mRecyclerView.setAdapter(mCreditAdapter);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mViewPager.getLayoutParams();
		// Worked example: on a 1920 px tall display the pager becomes 600 px high.
		layoutParams.height = mHeight * 5 / 16;
		mViewPager.setLayoutParams(layoutParams);
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		myTitleView = (MyTitleView) findViewById(R.id.titleview);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mRecyclerView = (RecyclerView) findViewById(R.id.class_credit_hour);
		mLayout = (RelativeLayout) findViewById(R.id.navigationgroup);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.learner_hour:

			break;
		case R.id.learner_credit:

			break;
		case R.id.ranking_store:

			break;
		case R.id.ranking_city:

			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending messages so a late reply cannot run updata after the views are gone.
		mHandler.removeCallbacksAndMessages(null);
	}
}
