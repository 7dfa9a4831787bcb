/*
 * Shows a course detail screen: a 16:9 cover image and title panel above a three-page pager of
 * detail, catalogue and comments, switched by radio buttons. onCreate finds the views, sizes them
 * from the screen width, builds the fragments and then requests the course data, whose result
 * comes back through mHandler. Message 7 passes the parsed data to the detail and catalogue
 * fragments, and message -7 shows the no-network view. Vertical drags are caught in
 * dispatchTouchEvent and turned into top-margin changes of the title panel, clamped between
 * collapsed and expanded positions measured after the first layout. The json field marks that data
 * has arrived and decides whether taps start the video.
 */
package com.cydetec.classdetail;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.MyAppLication;
import com.torneza.ljabc.R;
import com.cydetec.base.FragmentBaseActivity;
import com.cydetec.classdetail.bean.Chapterlist;
import com.cydetec.classdetail.bean.Linecontent;
import com.cydetec.classdetail.callback.ClassDetailCallBack;
import com.cydetec.classdetail.fragment.CatalogueFragment;
import com.cydetec.classdetail.fragment.CommentFragment;
import com.cydetec.classdetail.fragment.DetailFragment;
import com.cydetec.showview.adapter.VideoPagerAdapter;
import com.cydetec.utils.DisplayUtil;
import com.cydetec.utils.HttpUtil;
import com.cydetec.utils.Utils;
import com.cydetec.view.NoScrollViewPager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class ClassDetailActivity extends FragmentBaseActivity implements
		View.OnClickListener {
	// 无网络视图
	private View noWebView;
	private ImageView imgNoWeb;
	private Button btnPlay;
	private ImageView classImage;
	// 返回按钮
	private ImageView imageBack;
	// 线
	private ImageView imNavigation;
	// 课程名称
	private TextView className;
	// 页面列表
	private ArrayList<Fragment> fragments;
	// adapter
	private VideoPagerAdapter adapter;
	// rg
	private RadioGroup rg;
	private ImageView playImage;
	private NoScrollViewPager viewpager;
	// 页面类型
	private String type;
	// 课程 ID
	private String courseId;
	/**
	 * Screen width in pixels, set in initialize, from which the other sizes follow: on a 1080 px
	 * screen the cover is 1080*9/16 = 607 px tall and the tab indicator is 360 px wide.
	 */
	private int width;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Clearing the flag on either message lets httpParam send again; while it is set,
			// repeated taps send no second request.
			isLoading = false;
			switch (msg.what) {
			case -7:
				if (noWebView.getVisibility() == View.GONE) {
					noWebView.setVisibility(View.VISIBLE);
				}
				reminder("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
				break;
			case 7:
				if (noWebView.getVisibility() == View.VISIBLE) {
					noWebView.setVisibility(View.GONE);
				}
				resultBundler(msg.getData());
				break;
			}
		}
	};
	private View titleGroup;
	/**
	 * Title panel bottom edge when fully expanded and when collapsed, in pixels; isMove keeps the
	 * panel between them. At width 1080 and density 3, top = bottom - 607 - 6.
	 */
	private int bottom, top;
	/**
	 * Last Y seen in the current gesture; -1 means no gesture is being tracked, so the next MOVE
	 * only restarts tracking.
	 */
	private float eventY = -1;
	/**
	 * Y where the gesture began; at ACTION_UP a travel of more than 5 px counts as a drag rather
	 * than a tap.
	 */
	private float start = 0;
	private boolean isLoading = false;
	/**
	 * Stays null until a successful response; startVideo, checkStatu and the comment tab test it
	 * to tell loaded from unloaded.
	 */
	private String json = null;
	/**
	 * True only after moveTop expands the panel to bottom; any partial move or collapse clears it.
	 */
	private boolean expanded = true;
	/**
	 * Remembers that a collapse showed the floating play button, so checkStatu can show it again
	 * after the comment tab hid it.
	 */
	private boolean btnShow;
	/**
	 * Set when a gesture ended after moving more than 5 px while the panel was not fully expanded.
	 */
	public boolean intercept = false;

	// 处理返回的数据
	private void resultBundler(Bundle data) {
		// A response may arrive after the user has left; the views are then not updated.
		if (!isFinishing()) {
			json = data.getString("json");
			Linecontent linecontent = data.getParcelable("linecontent");
			Chapterlist[] chapterLists = (Chapterlist[]) data
					.getParcelableArray("chapterLists");
			if (linecontent.getVideoname() != null
					&& !"".equals(linecontent.getVideoname())) {
				className.setText(linecontent.getVideoname());
			}
			if (linecontent.getVideourl() != null
					&& !"".equals(linecontent.getVideourl())) {
				Picasso.with(ClassDetailActivity.this)
                        .load(linecontent.getVideourl())
                        .error(R.drawable.cl_image)
                        .placeholder(R.drawable.cl_image)
                        .into(classImage);
			}
			Bundle bundle = null;
			if (linecontent != null) {
				bundle = new Bundle();
				bundle.putParcelable("linecontent", linecontent);
			}
			((DetailFragment) fragments.get(0)).getBundler(bundle);
			// Reset so the catalogue fragment gets null rather than the detail bundle when no
			// chapter array came back.
			bundle = null;
			if (chapterLists != null) {
				if (chapterLists.length > 0) {
					chapterLists[0].getId();
				}
				// The catalogue bundle carries the raw json alongside the parsed chapters and the
				// course id.
				bundle = new Bundle();
				bundle.putString("courseId", courseId);
				bundle.putParcelableArray("chapterlists", chapterLists);
				bundle.putString("json", json);
				bundle.putString("adaptObject", linecontent.getAdaptobject());
			}
			((CatalogueFragment) fragments.get(1)).getBundle(bundle);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_detail);
		// Posting to the decor view defers the reads until after the first layout, so getBottom
		// reflects the height set in initialize instead of 0.
		getWindow().getDecorView().post(new Runnable() {
			@Override
			public void run() {
				bottom = titleGroup.getBottom();
				top = titleGroup.getBottom() - width * 9 / 16
						- DisplayUtil.dip2px(ClassDetailActivity.this, 2);
			}
		});
		type = getIntent().getStringExtra("type");
		courseId = getIntent().getStringExtra("courseId");
		// Order matters: initView fills the fields that initialize sizes and initCtrl wires, and
		// the fragments list must exist before any response reaches resultBundler.
		initView();
		initialize();
		initCtrl();
		inItFragment();
		httpParam();
	}

	private String sessionId;

	// http param
	private void httpParam() {
		// A request already in flight makes further calls do nothing until mHandler receives its
		// result.
		if (!isLoading) {
			isLoading = true;
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("courseId", courseId);
			// The session id comes from shared preferences, with an empty string when none is
			// stored.
			sessionId = MyAppLication.getInstance()
					.getSharedPreferences("LJabc", 0)
					.getString("sessionId", "");
			param.put("sessionId", sessionId);
			HttpUtil.getJson("https://api.example/app/classRoom/getCourseByCourseIdForProto.html", param,
					new ClassDetailCallBack(mHandler));
		}
	}

	// ctrl
	private void initCtrl() {
		noWebView.setOnClickListener(this);
		imgNoWeb.setOnClickListener(this);
		btnPlay.setOnClickListener(this);
		playImage.setOnClickListener(this);
		imageBack.setOnClickListener(this);
		classImage.setOnClickListener(this);
		findViewById(R.id.view_gradient).setOnClickListener(this);
		// Each tab button is routed to onClick by its id rather than through a RadioGroup change
		// listener.
		for (int i = 0; i < rg.getChildCount(); i++) {
			rg.getChildAt(i).setOnClickListener(this);
		}

		viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imNavigation
						.getLayoutParams();
				// Snaps the indicator to one third of the width per page: page 2 on a 1080 px
				// screen gives a 720 px margin.
				lp.leftMargin = width / 3 * position;
				imNavigation.setLayoutParams(lp);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// During a swipe the indicator follows the fraction: page 0 at offset 0.5 on 1080
				// px moves it to 180 px; layout() is temporary, and onPageSelected makes the final
				// place stick.
				int move = (int) (width / 3 * (position + positionOffset));
				imNavigation.layout(move, imNavigation.getTop(), move
						+ imNavigation.getWidth(), imNavigation.getBottom());
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	// Fragment
	private void inItFragment() {
		// The order fixes the indices 0 detail, 1 catalogue and 2 comments that every cast on this
		// list relies on.
		fragments = new ArrayList<Fragment>();
		fragments.add(DetailFragment.newInstance());
		Bundle bundler = new Bundle();
		bundler.putString("type", type);
		fragments.add(CatalogueFragment.newInstance(bundler));
		Bundle bundleComment = new Bundle();
		bundleComment.putString("courseId", courseId);
		fragments.add(CommentFragment.newInstance(bundleComment));
		adapter = new VideoPagerAdapter(getSupportFragmentManager(),
				fragments);
		viewpager.setAdapter(adapter);
	}

	private void initialize() {
		width = Utils.getScreenWidth(this);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) classImage
				.getLayoutParams();
		lp.height = width * 9 / 16;
		classImage.setLayoutParams(lp);

		lp = (RelativeLayout.LayoutParams) titleGroup.getLayoutParams();
		// The panel is the cover height plus 93 dp for the title and tab row.
		lp.height = width * 9 / 16 + DisplayUtil.dip2px(this, 93);
		titleGroup.setLayoutParams(lp);

		lp = (RelativeLayout.LayoutParams) imNavigation.getLayoutParams();
		lp.width = width / 3;
		imNavigation.setLayoutParams(lp);
	}

	// findViewById
	private void initView() {
		noWebView = findViewById(R.id.rl_noweb);
		imgNoWeb = (ImageView) findViewById(R.id.image_no_web);
		btnPlay = (Button) findViewById(R.id.btn_detail_start);
		imageBack = (ImageView) findViewById(R.id.im_back);
		imNavigation = (ImageView) findViewById(R.id.img_navigation);
		className = (TextView) findViewById(R.id.tv_class_name);
		rg = (RadioGroup) findViewById(R.id.rg_selector);
		playImage = (ImageView) findViewById(R.id.im_play_btn);
		classImage = (ImageView) findViewById(R.id.im_class_introduce);
		titleGroup = findViewById(R.id.rl_title);
		findViewById(R.id.rl_title_detail);
		viewpager = (NoScrollViewPager) findViewById(R.id.frame_list);
		// With three pages, a limit of 2 keeps every page created while another is shown.
		viewpager.setOffscreenPageLimit(2);
	}

	// 提示无网络
	private Toast toast;

	private void reminder(String text) {
		// Cancelling the previous toast stops repeated failures from queuing several messages.
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.BOTTOM, 0, DisplayUtil.dip2px(this, 160));
		TextView tv = (TextView) ((ViewGroup) toast.getView()).getChildAt(0);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		toast.show();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			eventY = ev.getY();
			start = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			if (Math.abs(start - ev.getY()) > 5 && !expanded) {
				intercept = true;
			} else {
				intercept = false;
			}

			eventY = -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// The first MOVE after a finished gesture only records its position; no distance is
			// measured yet.
			if (eventY == -1) {
				start = ev.getY();
				eventY = ev.getY();
				break;
			}
			float nowY = ev.getY();
			float preY = eventY;
			eventY = nowY;
			// 标题栏已处理移动时不再向下分发
			if (isTop() && isMove(nowY, preY)) {
				return true;
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean isTop() {
		if (viewpager.getCurrentItem() == 2) {
			return ((CommentFragment) fragments.get(2)).isTop;
		} else {
			return true;
		}
	}

	/**
	 * 
	 * @return 是否移动了标题栏
	 */
	private boolean isMove(float now, float old) {
		boolean canMove = true;
		// 移动距离
		int move = (int) (old - now);
		int end = titleGroup.getBottom() - move;
		float pre = titleGroup.getBottom();
		// 上下都可移动
		if (pre > top && pre < bottom) {
			// 判断移动位置
			if (end < top) {
				// 将组件移动到顶部
				moveTop(top);
			} else if (end > bottom) {
				moveTop(bottom);
			} else {
				move(move);
			}
			// 已在顶部，只能向下移动
		} else if (pre == top && end > top) {
			if (end > bottom) {
				moveTop(bottom);
			} else {
				move(move);
			}
		} else if (pre == bottom && end < bottom) {
			// When fully expanded, the target is measured from the pager top rather than the panel
			// bottom.
			end = viewpager.getTop() - move;
			if (end < bottom && end > top) {
				move(move);
			} else if (end < top) {
				moveTop(top);
			}
		} else {
			// Returning false lets the touch fall through to the pager content.
			canMove = false;
		}
		return canMove;
	}

	/**
	 * dy 为 -1 时按 bottom 处理；dy 等于 bottom 时展开标题栏，否则将组件收起到顶部
	 */
	public void moveTop(int dy) {
		expanded = false;
		// -1 is treated as a request to expand.
		dy = dy == -1 ? bottom : dy;
		if (dy == bottom) {
			expanded = true;
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) titleGroup
					.getLayoutParams();
			lp.topMargin = 0;
			titleGroup.setLayoutParams(lp);

			lp = (RelativeLayout.LayoutParams) viewpager.getLayoutParams();
			lp.topMargin = 0;
			viewpager.setLayoutParams(lp);
			btnShow = false;
			if (btnPlay.getVisibility() == View.VISIBLE)
				btnPlay.setVisibility(View.GONE);
		} else {

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) titleGroup
					.getLayoutParams();
			// A negative margin of the cover height plus 2 dp hides the cover, matching the top
			// value computed after layout.
			lp.topMargin = -width * 9 / 16
					- DisplayUtil.dip2px(ClassDetailActivity.this, 2);
			titleGroup.setLayoutParams(lp);

			lp = (RelativeLayout.LayoutParams) viewpager.getLayoutParams();
			lp.topMargin = 0;
			viewpager.setLayoutParams(lp);

			// The floating play button appears only off the comment tab and while the no-network
			// view is hidden.
			if (btnPlay.getVisibility() == View.GONE
					&& viewpager.getCurrentItem() != 2
					&& noWebView.getVisibility() == View.GONE) {
				btnPlay.setVisibility(View.VISIBLE);
				btnShow = true;
			}
		}
	}

	private void move(int dy) {
		expanded = false;
		((DetailFragment) fragments.get(0)).scrollStop();
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) titleGroup
				.getLayoutParams();
		// Hides the play button once the margin is above minus half the width: at width 1080, a
		// margin of -400 is above -540.
		if (lp.topMargin > -width / 2 && btnPlay.getVisibility() == View.VISIBLE) {
			btnPlay.setVisibility(View.GONE);
		}
		// New margin is the current top minus dy, so a positive dy lifts the panel.
		lp.topMargin = titleGroup.getTop() - dy;
		titleGroup.setLayoutParams(lp);

		lp = (RelativeLayout.LayoutParams) viewpager.getLayoutParams();
		lp.topMargin = 0;
		viewpager.setLayoutParams(lp);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rb_detail:
			// Leaving the comment tab restores the play button and, without data, the no-network
			// view.
			checkStatu();
			viewpager.setCurrentItem(0);
			break;
		case R.id.rb_catalogue:
			checkStatu();
			((CatalogueFragment) fragments.get(1)).scrollTOTop();
			viewpager.setCurrentItem(1);
			break;
		case R.id.rb_comment:
			if (btnPlay.getVisibility() == View.VISIBLE)
				btnPlay.setVisibility(View.GONE);
			// The comment tab hides the no-network view when data is missing so the comment page
			// stays visible.
			if (json == null && noWebView.getVisibility() == View.VISIBLE) {
				noWebView.setVisibility(View.GONE);
			}
			((CommentFragment) fragments.get(2)).scrollTOTop();
			viewpager.setCurrentItem(2);
			break;
		case R.id.im_back:
			onBackPressed();
			break;
		// Every cover, play and no-network tap starts the video once data has loaded; before that it
		// asks for the data again.
		case R.id.im_class_introduce:
		case R.id.view_gradient:
		case R.id.im_play_btn:
		case R.id.btn_detail_start:
		case R.id.rl_noweb:
		case R.id.image_no_web:
			startVideo();
			break;
		}
	}

	private void startVideo() {
		// Without data, a tap sends the request again instead of opening the video.
		if (json != null) {
			((CatalogueFragment) fragments.get(1)).intentVideo();
		} else {
			httpParam();
		}
	}

	private void checkStatu() {
		if (btnShow && btnPlay.getVisibility() == View.GONE) {
			btnPlay.setVisibility(View.VISIBLE);
		}

		if (json == null && noWebView.getVisibility() == View.GONE) {
			noWebView.setVisibility(View.VISIBLE);
		}
	}

}
