/*
 * Shows the home screen: a looping banner carousel with dot indicators, a small horizontal strip
 * and a two-column course grid, all hosted in one DemoRecycleView whose rows live in the shared
 * datas list. onCreateView must run initView, initCtrl, initData and then httpParams in that
 * order, because each step uses views, adapters or the images list made by the one before it.
 * Network replies come back through mHandler: code 7 rebuilds the banner and the list, 0 appends
 * load-more items, and -7 handles a failed load. The isLoading flag is set before each request and
 * cleared in the handler, so paging requests never overlap.
 */
package com.cydetec.main.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.MyAppLication;
import com.growingio.android.sdk.collection.GrowingIO;
import com.torneza.ljabc.R;
import com.cydetec.classdetail.ClassDetailActivity;
import com.cydetec.classification.SearchActivity;
import com.cydetec.classification.WebViewActivity;
import com.cydetec.main.ClassListActivity;
import com.cydetec.main.adapter.BannerAdapter;
import com.cydetec.main.adapter.HomeAdapter;
import com.cydetec.main.adapter.ItemRecycleAdapter;
import com.cydetec.main.bean.BannerBean;
import com.cydetec.main.bean.ClassGroupBean;
import com.cydetec.main.bean.ClassItemBean;
import com.cydetec.main.callback.ClassListReultBack;
import com.cydetec.main.callback.HomeResultBack;
import com.cydetec.utils.HttpUtil;
import com.cydetec.utils.ImageLoadUtils;
import com.cydetec.utils.IntentChange;
import com.cydetec.utils.Utils;
import com.cydetec.view.BannerViewPager;
import com.cydetec.view.DemoRecycleView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 首页页面<br>
 */
public class HomeFragment extends Fragment implements OnClickListener {
	/**
	 * Runs on the main thread, so it can touch views directly; every path that ends a request
	 * clears isLoading here.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The main_math view is hidden on the first reply of any kind.
			if (view.findViewById(R.id.main_math).getVisibility() == View.VISIBLE) {
				view.findViewById(R.id.main_math).setVisibility(View.GONE);
			}
			// Returns early once the fragment is no longer attached, before anything that needs a
			// Context runs.
			if (getContext() == null){
				return;
			}
			switch (msg.what) {

			// Full home reply: restarts the banner cycle, hides the no-data view and rebuilds the
			// banner and the list from the bundle's "groups" and "banners".
			case 7: {
				viewpager.removeMsg();
				viewpager.start();
				recyclerView.animation();
				if (noweb.getVisibility() == View.VISIBLE) {
					noweb.setVisibility(View.GONE);
				}
				isLoading = false;
				result(msg.getData());
				// Counts successful home loads; the pull-to-refresh request sends this value as
				// its pageIndex, so the first refresh asks for page 1, the next for page 2, and so
				// on.
				position++;
				break;
			}
			// Failed load: the list keeps its old rows, and the no-data view is shown only when
			// there is nothing to show at all.
			case -7: {
					recyclerView.animation();
				isLoading = false;

				if (view.isFocusable()) {
					toastCenter("无法连接服务器，请检查网络 ");
				}
				if (datas.size() <= 0) {
					if (noweb.getVisibility() == View.GONE)
						noweb.setVisibility(View.VISIBLE);

				}
				break;
			}
			// Load-more reply: each course is given show type 3 so it matches the full-width
			// section that resultData places last.
			case 0: {
				isLoading = false;
				ArrayList<ClassItemBean> class_datas = msg.getData().getParcelableArrayList("classes");
				for (int j = 0; j < class_datas.size(); j++) {
					class_datas.get(j).setShowType(3);
					// Inserting at size - 1 keeps the footer row (show type 20000) as the last
					// entry. Example: with 10 rows, the first new item goes in at index 9 and the
					// footer moves to 10.
					datas.add(datas.size() - 1, class_datas.get(j));
				}
				homeAdapter.setdata(datas);
				// Moves to the next page only after a page has arrived; resultData resets this to
				// 2.
				loadPosition++;
				break;
			}
			case 1: {
				view.invalidate();
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Full-screen no-data view; tapping it sends a fresh home request through onClick.
	 */
	private View noweb;
	private RecyclerView review;
	private View view;
	/**
	 * 头部视图
	 */
	private View headView;
	/** 底部视图 */
	private View footView;
	/** 上下刷新头部 */
	private View headProgress;
	/**
	 * viewpager
	 */
	private BannerViewPager viewpager;
	/**
	 * viewPager适配器
	 */
	private BannerAdapter adapter;
	/**
	 * viewpager填充数据
	 */
	private ArrayList<ImageView> images;
	/** 列表数据 */
	private ArrayList<ClassItemBean> datas;
	private DemoRecycleView recyclerView;
	private GridLayoutManager layoutManager;
	private HomeAdapter homeAdapter;
	LayoutInflater inflat;
	private LinearLayout navigation_group;
	private Toast toast;
	/**
	 * Starts at 0 and is only ever raised by a successful home reply.
	 */
	private int position = 0;
	/** 底部加载更多的当前页数 */
	private int loadPosition = 2;
	/**
	 * Guards httpParams(int) and httpLoadMore; the no-argument httpParams sets it but does not
	 * check it.
	 */
	private boolean isLoading = false;

	/**
	 * Expects both parcelable lists in the bundle. The banner is built before the list, and the
	 * dots are sized to the real banner count, not the page count with the loop copies.
	 */
	protected void result(Bundle bundle) {
		ArrayList<ClassGroupBean> classGroupBeans = bundle.getParcelableArrayList("groups");

		ArrayList<BannerBean> bannerBeans = bundle.getParcelableArrayList("banners");

		initViewpager(bannerBeans);
		initViewpagerNavigation(bannerBeans.size());


		resultData(classGroupBeans);
	}

	/**
	 * 显示提示信息
	 * 
	 * @param string
	 */
	private void toastCenter(@NonNull String string) {

		// Cancels a toast that is still showing, so quick repeated messages replace one another
		// instead of piling up.
		if (toast != null) {
			if (toast.getView().getVisibility() == View.VISIBLE) {
				if (getContext() != null) {
					toast.cancel();
				}
			}
		}
		toast = Toast.makeText(getContext(), string, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();

	}

	/**
	 * Rebuilds one dot per banner, with dot 0 marked as current to match the first real page that
	 * initViewpager selects.
	 */
	private void initViewpagerNavigation(int size) {
		while (navigation_group.getChildCount() > 0) {
			navigation_group.removeViewAt(0);
		}
		for (int i = 0; i < size; i++) {
			ImageView na = new ImageView(getContext());
			if (i == 0) {
				na.setImageResource(R.drawable.ovalnow);
				navigation_group.addView(na);
			} else {
				na.setImageResource(R.drawable.oval);
				navigation_group.addView(na);
			}

		}
	}

	/**
	 * 加载最新的课程
	 * 
	 * @param classGroupBeans
	 *            最新加载出来的分类列表
	 */
	private void resultData(ArrayList<ClassGroupBean> classGroupBeans) {
		// Every home reply rebuilds the list from scratch, and load-more paging starts again at
		// page 2.
		datas.clear();
		loadPosition = 2;
		int newposition = -1;
		// Marker rows are added in the order the adapter shows them: progress header (10001), then
		// header (10000), then footer (20000) at the end.
		if (headProgress != null) {
			ClassItemBean classItemBean1 = new ClassItemBean();
			classItemBean1.setShowType(10001);
			datas.add(classItemBean1);
		}
		if (headView != null) {
			ClassItemBean classItemBean1 = new ClassItemBean();
			classItemBean1.setShowType(10000);
			datas.add(classItemBean1);
		}
		// A group with resultType 4 is held back so it can go last; if several groups have that
		// type, only the last one's index is kept.
		for (int i = 0; i < classGroupBeans.size(); i++) {
			if (classGroupBeans.get(i).getResultType() == 4) {
				newposition = i;
			} else {
				ClassItemBean classItemBean = new ClassItemBean();
				classItemBean.setShowType(1);
				classItemBean.setTitle(classGroupBeans.get(i).getResultName());
				classItemBean.setType(classGroupBeans.get(i).getResultType() + "");
				datas.add(classItemBean);
				// Group items get show type 2, which the span lookup makes half width, so they sit
				// two to a row.
				for (int j = 0; j < classGroupBeans.get(i).getDatas().length; j++) {
					classGroupBeans.get(i).getDatas()[j].setShowType(2);
					datas.add(classGroupBeans.get(i).getDatas()[j]);
				}
			}
		}
		// The held-back group's items get show type 3 and span the full width. Load-more pages are
		// later inserted straight after them, extending this section.
		if (newposition != -1) {
			ClassItemBean classItemBean = new ClassItemBean();
			classItemBean.setShowType(1);
			classItemBean.setTitle(classGroupBeans.get(newposition).getResultName());
			classItemBean.setType(classGroupBeans.get(newposition).getResultType() + "");
			datas.add(classItemBean);
			for (int j = 0; j < classGroupBeans.get(newposition).getDatas().length; j++) {
				classGroupBeans.get(newposition).getDatas()[j].setShowType(3);
				datas.add(classGroupBeans.get(newposition).getDatas()[j]);
			}
		}
		if (footView != null) {
			ClassItemBean classItemBean1 = new ClassItemBean();
			classItemBean1.setShowType(20000);
			datas.add(classItemBean1);
		}
		// Hands the same datas list back to the adapter, which was built around that list in
		// initView.
		homeAdapter.setdata(datas);
	}

	/**
	 * 初始化头部viewpager
	 * 
	 * @param banners
	 *            viewpager数据
	 */
	private void initViewpager(final ArrayList<BannerBean> banners) {
		// With no banners this returns before touching images, so the old pages stay, although
		// result still clears the dots.
		if (banners.size() - 1 < 0) {
			return;
		}
		images.clear();
		// The page list is laid out as [copy of last, banner 0 … banner n-1, copy of first].
		// Example: 3 banners give 5 pages, with pages 1 to 3 as the real ones.
		final ImageView im = new ImageView(getContext());
		final ArrayList<String> names = new ArrayList<>();
		ImageLoadUtils.with(getContext()).load(banners.get((banners.size() - 1)).getImgUrl()).placeholder(R.drawable.cl_image).err(R.drawable.picture_banner).into(im);
		im.setScaleType(ScaleType.FIT_XY);
		names.add(banners.get(banners.size() - 1).getName());
		images.add(im);
		for (int i = 0; i < banners.size(); i++) {
			final int t = i;
			ImageView im1 = new ImageView(getContext());
			names.add(banners.get(i).getName());
			// Only the real pages get click listeners; the two loop copies respond to no clicks.
			im1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String url = "&sessionId=%s&uId=%s&weibuUser=%s";
					// Banner type "2" opens the banner's own url in WebViewActivity; all other
					// banners go by their course type.
					if ("2".equals(banners.get(t).getBannerType())) {
						Intent intent = new Intent(getContext(), WebViewActivity.class);
						intent.putExtra("url", banners.get(t).getUrl());
						startActivity(intent);
					} else {
						if (banners.get(t).getType().equals("4")) {
							IntentChange
									.startHTML(getContext(), "offlinePrograms2.html?courseId=" + banners.get(t).getId() + url);
						} else {
							// Type "10", or type "1" or "2" with price "0", opens the native
							// detail screen; every other type opens the online-course page. The
							// three-%s suffix is appended unfilled.
							if ("10".equals(banners.get(t).getType())
									|| (("1".equals(banners.get(t).getType()) || "2".equals(banners.get(t).getType())) && "0"
											.equals(banners.get(t).getPrice()))) {
								HashMap<String, String> hash = new HashMap<String, String>();
								hash.put("type", banners.get(t).getType());
								hash.put("courseId", banners.get(t).getId());
								IntentChange.startIntent(getContext(), ClassDetailActivity.class, hash);
							} else {
								IntentChange.startHTML(getContext(), "onlineCourses.html?courseId=" + banners.get(t).getId() + url);
							}
						}
					}
				}
			});

			if (banners.get(i).getImgUrl() != null) {
				ImageLoadUtils.with(getContext()).load(banners.get(i).getImgUrl()).placeholder(R.drawable.cl_image).err(R.drawable.cl_image)
						.into(im1);
			} else {
				im1.setImageResource(R.drawable.picture_banner);
			}
			im1.setScaleType(ScaleType.FIT_XY);
			images.add(im1);
		}
		// Trailing copy of banner 0, so swiping forward from the last real page lands on a copy of
		// the first.
		ImageView im1 = new ImageView(getContext());
		ImageLoadUtils.with(getContext()).load(banners.get((0)).getImgUrl()).placeholder(R.drawable.picture_banner)
				.err(R.drawable.picture_banner).into(im1);
		im1.setScaleType(ScaleType.FIT_XY);
		images.add(im1);
		names.add(banners.get(0).getName());
		// names was built in the same order as images, so each tracked banner name matches its
		// page index.
		viewpager.setNumber(images.size());
		adapter.notifyDataSetChanged();
		GrowingIO.getInstance().trackBanner(viewpager, names);
		// Starts on page 1, the first real banner, so there is a copy page on both sides of it.
		viewpager.setCurrentItem(1);
	}

	/**
	 * Only child images are touched, so the position must be a dot index (0 to n-1), not a page
	 * index.
	 */
	private void selectNavigation(int position) {

		for (int i = 0; i < navigation_group.getChildCount(); i++) {
			if (i != position) {
				((ImageView) navigation_group.getChildAt(i)).setImageResource(R.drawable.oval);
			} else {
				((ImageView) navigation_group.getChildAt(i)).setImageResource(R.drawable.ovalnow);
			}
		}
	}

	/**
	 * Arguments are attached only when a bundle is given; nothing in this class reads them.
	 */
	public static Fragment newInstance(Bundle bundle) {
		Fragment fragment = new HomeFragment();
		if (bundle != null) {
			fragment.setArguments(bundle);
		}
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initView creates datas, the adapters and the header views; initCtrl and initData depend
		// on these, and the request goes out only after images exists.
		view = inflater.inflate(R.layout.fragment_home, container, false);
		inflat = inflater;
		initView();
		initCtrl();
		// 初始化数据
		initData();
		// 联网得到数据
		httpParams();
		return view;
	}

	private void initData() {
		// The grid has 2 spans: show type 2 rows take 1 span, and every other row takes the full
		// width. The empty-list case avoids indexing into datas.
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

			@Override
			public int getSpanSize(int position) {
				if (datas.size() == 0) {
					return 1;
				}
				return ((datas.get(position).getShowType() != 2) ? 2 : 1);
			}
		});
		homeAdapter.setOnItemClickListener(new HomeAdapter.OnItemClickListener() {

			@Override
			public void onItemClickListener(View v, int position) {
				// View type 1 is a group title row; its type string was built from an int in
				// resultData, so parseInt gets that int back.
				if (homeAdapter.getItemViewType(position) == 1) {

					Intent intent = new Intent(getContext(), ClassListActivity.class);
					intent.putExtra("type", 1);
					intent.putExtra("name", datas.get(position).getTitle());
					intent.putExtra("resulttype", Integer.parseInt(datas.get(position).getType()));
					startActivity(intent);
				} else {
					String url = "&sessionId=%s&uId=%s&weibuUser=%s";
					if (datas.get(position).getType().equals("4")) {
						IntentChange.startHTML(getContext(), "offlinePrograms2.html?courseId=" + datas.get(position).getId() + url);
					} else {

						if ("10".equals(datas.get(position).getType())
								|| (("1".equals(datas.get(position).getType()) || "2".equals(datas.get(position).getType())) && "0"
										.equals(datas.get(position).getPrice()))) {
							HashMap<String, String> hash = new HashMap<String, String>();
							hash.put("type", datas.get(position).getType());
							hash.put("courseId", datas.get(position).getId());
							IntentChange.startIntent(getContext(), ClassDetailActivity.class, hash);
						} else {
							IntentChange.startHTML(getContext(), "onlineCourses.html?courseId=" + datas.get(position).getId() + url);
						}
					}
				}
			}
		});

		// images is shared by reference with BannerAdapter; initViewpager fills it in place and
		// then calls notifyDataSetChanged.
		images = new ArrayList<>();
		adapter = new BannerAdapter(images);
		viewpager.setAdapter(adapter);
	}

	private void httpParams() {
		// Always sends, even while another request is in flight, and replies with code 7 just like
		// a refresh.
		isLoading = true;

		HttpUtil.getJson("https://app.courses.example/CourceRecommendAction/getRecommendCourceAndBannerV4221.html", null, new HomeResultBack(mHandler, 7));
	}

	private void httpParams(int indexs) {
		// A refresh or load-more that arrives while loading is dropped, not queued.
		if (!isLoading) {
			isLoading = true;
			HashMap<String, String> params = new HashMap<>();
			SharedPreferences sp = MyAppLication.getInstance().getSharedPreferences("LJabc", Context.MODE_PRIVATE);
			String id = "";
			// Sends the stored sessionId, or an empty string if none is saved.
			if (sp.getString("sessionId", "").equals("")) {
				id = "";
			} else {
				id = sp.getString("sessionId", "");
			}
			params.put("sessionId", id);
			params.put("pageIndex", indexs + "");
			params.put("pageSize", "6");
			HttpUtil.getJson("https://app.courses.example/app/userapp/searchCourseResultForRefresh.html", params, new HomeResultBack(mHandler, 7));

		}
	}

	private void initCtrl() {
		review = (RecyclerView) headView.findViewById(R.id.recycleview_demo);
		LinearLayoutManager lm = new LinearLayoutManager(getContext());

		lm.setOrientation(LinearLayoutManager.HORIZONTAL);
		review.setLayoutManager(lm);
		// The horizontal strip is filled with six placeholder strings, "0i" to "5i".
		ArrayList<String> datas = new ArrayList<>();
		for (int i = 0; i < 6; i++) {
			datas.add(i + "i");
		}
		ItemRecycleAdapter adapter = new ItemRecycleAdapter(getActivity(), datas);
		review.setAdapter(adapter);

		view.findViewById(R.id.main_math).setOnClickListener(this);
		view.findViewById(R.id.serch_backgroud).setOnClickListener(this);
		noweb.setOnClickListener(this);
		viewpager.addOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Maps a page index to a dot index. Example with 3 dots: page 0 (the copy of the
				// last banner) maps to dot 2, page 4 (the copy of the first) maps to dot 0, and
				// page p maps to dot p - 1.
				if (position == 0) {

					selectNavigation(navigation_group.getChildCount() - 1);
				} else if (position == navigation_group.getChildCount() + 1) {

					selectNavigation(0);
				} else {
					selectNavigation(position - 1);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

				// Touch or settling stops the cycle. At rest, a copy page is swapped with no
				// animation for the real page it mirrors (with 5 pages: 0 becomes 3 and 4 becomes
				// 1), which makes the loop look endless.
				if (state == ViewPager.SCROLL_STATE_DRAGGING || state == ViewPager.SCROLL_STATE_SETTLING) {
					viewpager.removeMsg();
				} else if (state == ViewPager.SCROLL_STATE_IDLE) {

					if (viewpager.getCurrentItem() == 0) {

						viewpager.setCurrentItem((images.size() - 2), false);
					} else if (viewpager.getCurrentItem() == (images.size() - 1)) {

						viewpager.setCurrentItem(1, false);
					}

					if (!viewpager.isScroll()) {

						viewpager.start();
					}
				}
			}
		});
		this.recyclerView.setOnScollChangedListener(new DemoRecycleView.OnScollChangedListener() {

			@Override
			public void onScrollChanged(DemoRecycleView who, int l) {

				// The search bar's alpha follows the scroll offset l relative to the banner height
				// h. Example with h = 400: l = 450 gives 0, l = 600 gives (600 - 400) / 400 = 0.5,
				// and l = 900 (more than 2h) or any negative l gives 1.
				if ((l > viewpager.getHeight() * 2) || ((l < 0))) {
					view.findViewById(R.id.serch_backgroud).setAlpha(1);
				} else {
					if ((l - viewpager.getHeight()) < 100) {
						view.findViewById(R.id.serch_backgroud).setAlpha(0);
					} else {
						// This branch is reached only when h + 100 <= l <= 2h, so t stays between
						// about 0.25 and 1 for normal heights.
						double t = (l - viewpager.getHeight()) * 1.0 / viewpager.getHeight();
						view.findViewById(R.id.serch_backgroud).setAlpha((float) t);
					}
				}
			}
		});
		this.recyclerView.setTitleView(view.findViewById(R.id.search_group));

		// A pull refresh stops the banner cycle and asks for the next refresh page. Load-more asks
		// for loadPosition, which advances only after its reply arrives.
		this.recyclerView.setUpDataListner(new DemoRecycleView.UpDataListner() {

			@Override
			public void refresh() {
				viewpager.removeMsg();
				httpParams(position);

			}

			@Override
			public void loadMore() {

				httpLoadMore(loadPosition);
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with onResume: the banner cycle stops while the fragment is paused and restarts on
		// resume unless a scroll is in progress.
		viewpager.removeMsg();
	}

	@Override
	public void onResume() {
		super.onResume();

		if (!viewpager.isScroll()) {
			viewpager.start();
		}
	}

	private void initView() {
		datas = new ArrayList<>();
		recyclerView = (DemoRecycleView) view.findViewById(R.id.class_item_show);
		// The adapter is built around datas, so later in-place changes to that list, followed by
		// setdata, are what the grid shows.
		layoutManager = new GridLayoutManager(getContext(), 2);
		homeAdapter = new HomeAdapter(getContext(), datas);

		recyclerView.setAdapter(homeAdapter);
		recyclerView.setLayoutManager(layoutManager);
		headView = LayoutInflater.from(getActivity()).inflate(R.layout.item_home_head, recyclerView, false);

		footView = LayoutInflater.from(getActivity()).inflate(R.layout.foot_view, recyclerView, false);
		homeAdapter.addHeaderView(headView);
		homeAdapter.addFootView(footView);
		// The progress header is inflated from the same layout as the footer; resultData gives it
		// its own marker row only because this field is set.
		headProgress = LayoutInflater.from(getActivity()).inflate(R.layout.foot_view, recyclerView, false);
		homeAdapter.addHeaderProgress(headProgress);

		viewpager = (BannerViewPager) headView.findViewById(R.id.bannerViewPager);
		LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) headView.findViewById(R.id.rl_title_group)
				.getLayoutParams();
		// The banner area is as wide as the screen and has a 16:9 ratio, using integer division.
		// Example: a width of 1080 gives a height of 9720 / 16 = 607.
		lp.width = Utils.getScreenWidth(getActivity());
		lp.height = Utils.getScreenWidth(getActivity()) * 9 / 16;
		headView.findViewById(R.id.rl_title_group).setLayoutParams(lp);
		navigation_group = (LinearLayout) headView.findViewById(R.id.navigation_group);
		noweb = view.findViewById(R.id.no_data);
		noweb.setOnClickListener(this);

		recyclerView.SetBannerViewPager(viewpager);
	}

	private void httpLoadMore(int index) {
		if (!isLoading) {
			// Replies go to handler code 0, which inserts the page before the footer and then
			// advances loadPosition.
			isLoading = true;

			HashMap<String, String> paramsMap = new HashMap<String, String>();
			String id = MyAppLication.getInstance().getSharedPreferences("LJabc", Context.MODE_PRIVATE).getString("sessionId", "");
			String url = "https://app.courses.example/app/userapp/searchCourseResultForCate.html";
			paramsMap.put("sessionId", id);
			paramsMap.put("sourceId", "4");
			paramsMap.put("pageIndex", index + "");
			paramsMap.put("pageSize", "6");
			HttpUtil.getJson(url, paramsMap, new ClassListReultBack(mHandler, 0));
		}

	}

	@Override
	public void onClick(View v) {
		// The no-data view sends the full home request again; the search background opens the
		// search screen.
		switch (v.getId()) {
		case R.id.no_data:
			httpParams();
			break;
		case R.id.serch_backgroud:
			Intent i = new Intent(getContext(), SearchActivity.class);
			startActivity(i);
			break;
		}
	}

}
