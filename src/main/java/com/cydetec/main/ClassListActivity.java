/*
 * Shows a paged course list fetched from one of two search endpoints picked by the "type" extra,
 * and loads the next page of 10 when the user scrolls to the last item. httpParams sends the
 * request with a ClassListReultBack given mHandler and code 7. The handler reacts to what 7, which
 * carries items under "classes", or to -7 for a connection failure. Each page is inserted before a
 * placeholder entry kept last in datas, and a short page sets isBottom so scrolling stops asking.
 * isLoading blocks overlapping requests, and position is the next page index, which advances only
 * after a successful page.
 */
package com.cydetec.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.MyAppLication;
import com.torneza.ljabc.R;
import com.cydetec.base.BaseActivity;
import com.cydetec.classdetail.ClassDetailActivity;
import com.cydetec.main.adapter.ClassListAdapter;
import com.cydetec.main.bean.ClassItemBean;
import com.cydetec.main.callback.ClassListReultBack;
import com.cydetec.myfunction.credit.adapter.MyDecoration;
import com.cydetec.utils.HttpUtil;
import com.cydetec.utils.IntentChange;
import com.cydetec.view.MyTitleView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 课程列表
 * 
 */
public class ClassListActivity extends BaseActivity {
	private String name;
	private MyTitleView titleview;
	private RecyclerView recyclerView;
	private ArrayList<ClassItemBean> datas;
	private ClassListAdapter adapter;
	private View progress;
	private View footText;

	/**
	 * 传递参数是否为搜索或推荐
	 */
	private int type;
	/**
	 * Read only when type is 1, from the "resulttype" extra, and sent as sourceId.
	 */
	private int source;
	/**
	 * Read only when type is 2 and sent as courseCate.
	 */
	private String intentname;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// The spinner is shown only for page 1 and is hidden on any reply.
			if (progress.getVisibility() == View.VISIBLE) {
				progress.setVisibility(View.GONE);
			}
			switch (msg.what) {
			case -7:
				// With isLoaded false, a tap on the no-data view retries page 1.
				isLoaded = false;
				isLoading = false;
				// datas always holds the placeholder added in initCtr, so a size of 1 or less
				// means no course has loaded yet; only then does the network-error image replace
				// the list.
				if (datas.size() <= 1
						&& findViewById(R.id.no_data).getVisibility() == View.GONE) {
					findViewById(R.id.no_data).setVisibility(View.VISIBLE);
					((ImageView) findViewById(R.id.class_image_no_data))
							.setImageResource(R.drawable.internet);
				}
				toastCenter("无法连接服务器，请检查网络 ");
				break;
			case 7:
				isLoaded = true;
				isLoading = false;
				footText.findViewById(R.id.load_more).setVisibility(View.VISIBLE);
				// 不显示“查看更多”的网络图片
				if (findViewById(R.id.no_data).getVisibility() == View.VISIBLE) {
					findViewById(R.id.no_data).setVisibility(View.GONE);
				}
				ArrayList<ClassItemBean> data = msg.getData()
						.getParcelableArrayList("classes");
				// 请求数据为空
				if (data.size() == 0) {
					// An empty first page shows the no-data image and breaks early, so nothing is
					// appended and position stays 1. An empty later page swaps the footer to its
					// end text instead.
					if (position == 1
							&& findViewById(R.id.no_data).getVisibility() == View.GONE) {
						findViewById(R.id.no_data).setVisibility(View.VISIBLE);
						((ImageView) findViewById(R.id.class_image_no_data))
								.setImageResource(R.drawable.newhouse_nodata);
						break;
					} else if (!isBottom) {
						footText.findViewById(R.id.load_more).setVisibility(View.GONE);
						footText.findViewById(R.id.load_text).setVisibility(View.VISIBLE);
					}
					isBottom = true;

				}
				// 判断是否加载往下探到底部
				if (data.size() < 10) {
					if (!isBottom && datas != null && datas.size() > 0) {
						footText.findViewById(R.id.load_more).setVisibility(View.GONE);
						if (position != 1) {
							footText.findViewById(R.id.load_text).setVisibility(View.VISIBLE);
						} else if (data.size() > 5) {
							footText.findViewById(R.id.load_text).setVisibility(View.VISIBLE);
						}
					}
					isBottom = true;
				}
				// Inserting at size - 1 keeps the placeholder last. For example, with datas =
				// [placeholder] and 10 new items, the items take indices 0 to 9 and the
				// placeholder moves to 10.
				datas.addAll(datas.size() - 1, data);
				adapter.notifyDataSetChanged();
				position++;
				break;
			}
		};
	};
	private boolean isLoaded = false;
	/**
	 * Set once an empty or short page arrives, after which the scroll listener stops calling
	 * httpParams.
	 */
	private boolean isBottom = false;

	/**
	 * Sent as pageSize and compared against each page's count to detect the last page.
	 */
	private int numberSize = 10;
	private int position = 1;
	private Toast toast;

	private boolean isLoading = false;

	private void toastCenter(String str) {
		// Cancels a toast that is still showing so repeated errors replace each other and do not
		// queue.
		if (toast != null && toast.getView().getVisibility() == View.VISIBLE)
			toast.cancel();
		toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_list);
		initView();
		// Must run after initView because it sets the title on titleview, and before httpParams,
		// which reads type.
		readExtras();
		initCtr();
		httpParams(position);
	}

	private void readExtras() {
		type = getIntent().getIntExtra("type", -1);
		name = getIntent().getStringExtra("name");
		titleview.setTitle(name);
		if (type == 1) {
			source = getIntent().getIntExtra("resulttype", -1);
		} else if (type == 2) {
			intentname = getIntent().getStringExtra("intentname");
		}
	}

	private void initCtr() {
		titleview.setLeftImageListener(new MyTitleView.OnImageClickListner() {
			@Override
			public void onImageClickListner(View v) {
				onBackPressed();
			}
		});
		// 无数据时点击直接重新查询一次
		findViewById(R.id.no_data).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isLoaded) {
					httpParams(1);
				}
			}
		});
		final LinearLayoutManager lm = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(lm);
		footText = LayoutInflater.from(this).inflate(R.layout.foot_view_text, recyclerView, false);
		datas = new ArrayList<ClassItemBean>();
		// Placeholder entry that stays at the end of datas; the handler inserts pages before it,
		// and its size checks count it.
		datas.add(new ClassItemBean());
		adapter = new ClassListAdapter(this, datas, 1);
		adapter.setFootView(footText);
		recyclerView.setAdapter(adapter);
		adapter.setOnItemClickListener(new ClassListAdapter.OnItemClickListener() {
			@Override
			public void onItemClickListener(View v, int position) {
				String url = "&sessionId=%s&uId=%s&weibuUser=%s";
				// Type "4" or the offline label opens the offline page. Type "10", or type "1" or
				// "2" with price "0", opens ClassDetailActivity. Everything else opens the online
				// course page, with the three %s slots in url left for IntentChange.startHTML.
				if (datas.get(position).getType().equals("4") || datas.get(position).getType().equals("线下")) {
					IntentChange.startHTML(ClassListActivity.this,
							"offlinePrograms2.html?courseId=" + datas.get(position).getId()
									+ url);
				} else if ("10".equals(datas.get(position).getType())
						|| ("1".equals(datas.get(position).getType()) && "0".equals(datas
								.get(position).getPrice()))
						|| ("2".equals(datas.get(position).getType()) && "0".equals(datas
								.get(position).getPrice()))) {
					Intent intent = new Intent(ClassListActivity.this, ClassDetailActivity.class);
					intent.putExtra("type", datas.get(position).getType());
					intent.putExtra("courseId", datas.get(position).getId());
					startActivity(intent);
				} else {
					IntentChange.startHTML(ClassListActivity.this,
							"onlineCourses.html?courseId=" + datas.get(position).getId()
									+ url);
				}
			}
		});
		recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {

					int lastVisibleItem = lm.findLastCompletelyVisibleItemPosition();
					int totalItemCount = lm.getItemCount();

					// 判断当前是否已经就是在最后,防止出现重复请求
					if (lastVisibleItem == (totalItemCount - 1)) {
						if (!isBottom) {
							httpParams(position);
						}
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
		progress = findViewById(R.id.classlist_progressbar);
		titleview = (MyTitleView) findViewById(R.id.class_list_title);
		recyclerView = (RecyclerView) findViewById(R.id.class_list_recycle);

		recyclerView.addItemDecoration(new MyDecoration(this, 0, 1,
				ContextCompat.getColor(this, R.color.alpha_c)));

	}

	/**
	 * 联网请求数据
	 * 
	 * @param position
	 *            请求第几页数据
	 */
	private void httpParams(int position) {
		// Skipped while a request is pending; only the handler clears isLoading.
		if (!isLoading) {

			if (progress.getVisibility() == View.GONE && position == 1) {
				progress.setVisibility(View.VISIBLE);
			}
			HashMap<String, String> params = new HashMap<String, String>();
			// 搜索课程
			String url = null;
			// Any type other than 1 or 2 leaves url null, so no request is sent and isLoading
			// stays false.
			if (type == 1) {
				String sessionId = MyAppLication.getInstance()
						.getSharedPreferences("LJabc", Context.MODE_PRIVATE).getString("sessionId", "");
				url = "https://app.ljabc.com.cn/app/userapp/searchCourseResultForCate.html";
				params.put("sessionId", sessionId);
				params.put("sourceId", source + "");
			} else if (type == 2) {
				params.put("courseCate", intentname);
				url = "https://app.ljabc.com.cn/app/userapp/searchCourseResultForProto.html";
			}
			// Page indexes start at 1, matching the initial value of position.
			params.put("pageIndex", position + "");
			params.put("pageSize", numberSize + "");
			if (url != null) {
				isLoading = true;
				HttpUtil.getJson(url, params, new ClassListReultBack(mHandler, 7));
			}
		}
	}
}
