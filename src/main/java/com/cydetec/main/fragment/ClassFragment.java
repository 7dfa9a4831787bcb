/*
 * Shows a two-level category browser: a list of first-level categories and a three-column grid of
 * second-level entries for the selected one. onCreateView requests the first level. Its reply
 * arrives on the shared Handler as message 8, which fills the list and requests entry 0's second
 * level. That reply, message 7, fills the grid behind a header item. Tapping a list entry moves a
 * highlight view and requests that entry's second level with its position. One isLoading flag
 * allows a single second-level request at a time, and messages -6 and -7 show retry views for the
 * two levels.
 */
package com.cydetec.main.fragment;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.torneza.ljabc.R;
import com.cydetec.classification.NewHouseActivity;
import com.cydetec.classification.SearchActivity;
import com.cydetec.main.ClassListActivity;
import com.cydetec.main.adapter.ClassKindAdapter;
import com.cydetec.main.adapter.FirstLevelAdapter;
import com.cydetec.main.bean.ClassFirstBean;
import com.cydetec.main.bean.ClassKindBean;
import com.cydetec.main.callback.ClassKindResultBack;
import com.cydetec.main.callback.FirstLevelResultBack;
import com.cydetec.utils.DisplayUtil;
import com.cydetec.utils.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ClassFragment extends Fragment implements View.OnClickListener {
	private ListView mListview;
	private View mView;
	private ArrayList<ClassFirstBean> mLevels;
	private FirstLevelAdapter mLevelAdapter;
	private RecyclerView mRecycleview;
	private ArrayList<ClassKindBean> mDatas;
	private ClassKindAdapter mAdapter;
	private View mViewNavigation;
	/**
	 * True while a second-level request is in flight. getHttpParam drops calls made while it is
	 * set, without any notice.
	 */
	private boolean isLoading = false;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The flag is cleared before the switch, so any message, including a failure or
			// unknown code, unblocks the next request.
			isLoading = false;
			switch (msg.what) {
			// -6 swaps the first-level content for the no-data view, whose click retries getHttp.
			// The views are switched only when they are not already switched.
			case -6:
				toastCenter("无法连接服务器，请检查网络 ");
				if (mView.findViewById(R.id.no_data).getVisibility() == View.GONE) {
					mView.findViewById(R.id.view_line).setVisibility(View.GONE);
					mView.findViewById(R.id.no_data).setVisibility(
							View.VISIBLE);
					mViewNavigation.setVisibility(View.GONE);
				}
				break;
			// -7 shows the retry group in place of the grid, and clicking it repeats the request
			// for the selected position.
			case -7:
				toastCenter("无法连接服务器，请检查网络 ");
				if (mView.findViewById(R.id.relative_group).getVisibility() == View.GONE) {
					mView.findViewById(R.id.relative_group).setVisibility(View.VISIBLE);
					mRecycleview.setVisibility(View.GONE);
				}
				break;
			case 8:
				ArrayList<ClassFirstBean> datas = msg.getData()
						.getParcelableArrayList("datas");
				mLevels.clear();
				mLevels.addAll(datas);
				mLevelAdapter.notifyDataSetChanged();
				// The first first-level entry, if there is one, is loaded at once with position 0.
				if (!mLevels.isEmpty()) {
					getHttpParam(mLevels.get(0).getId(), 0);
				}
				if (mView.findViewById(R.id.no_data).getVisibility() == View.VISIBLE) {
					mView.findViewById(R.id.no_data).setVisibility(View.GONE);
					mView.findViewById(R.id.view_line).setVisibility(
							View.VISIBLE);
					mViewNavigation.setVisibility(View.VISIBLE);
				}
				break;
			case 7:
				// A reply whose arg1 no longer matches the selected position is ignored, so a slow
				// reply cannot overwrite the current grid; the selected position, whose request was
				// dropped while this one loaded, is requested then.
				if (msg.arg1 == mLevelAdapter.getPosition()) {
					if (mView.findViewById(R.id.relative_group).getVisibility() == View.VISIBLE) {
						mView.findViewById(R.id.relative_group).setVisibility(View.GONE);
						mRecycleview.setVisibility(View.VISIBLE);
					}
					mDatas.clear();
					ArrayList<ClassKindBean> beans = msg.getData()
							.getParcelableArrayList("datas");
					// The header item is added only when entries exist, so an empty reply leaves
					// the grid empty.
					if (beans.size() > 0) {
						ClassKindBean bean = new ClassKindBean();
						bean.setType(ClassKindAdapter.HEAD);
						mDatas.add(bean);
					}
					mDatas.addAll(beans);
					// The header image comes from the first-level entry at the currently selected
					// position.
					mAdapter.setImgUrl(mLevels.get(mLevelAdapter.getPosition())
							.getImgUrl());
					mAdapter.notifyDataSetChanged();
					mAdapter.setImgUrl(mLevels.get(mLevelAdapter.getPosition())
							.getImgUrl());
				} else {
					getHttpParam(mLevels.get(mLevelAdapter.getPosition()).getId(), mLevelAdapter.getPosition());
				}
				break;
			}
		}
	};
	private Toast mToast;

	private void toastCenter(String text){
		// A still-visible earlier toast is cancelled, so the new text replaces it instead of
		// queueing behind it. Nothing is shown once the fragment has no context.
		if (mToast != null && mToast.getView().getVisibility() == View.VISIBLE) {
			mToast.cancel();
		}
		if (this != null && getContext() != null) {
			mToast = Toast.makeText(getContext(), text, Toast.LENGTH_SHORT);
			mToast.setGravity(Gravity.CENTER, 0, 0);
			mToast.show();
		}
	}
	
	/**
	 * Arguments are set only for a non-null bundle.
	 */
	public static ClassFragment newInstance(Bundle bundle) {
		ClassFragment fragment = new ClassFragment();
		if (null != bundle) {
			fragment.setArguments(bundle);
		}
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Order matters: initView finds the views that initData attaches adapters to. initCtrl and
		// the request come last, so the listeners and the handler find the adapters ready.
		mView = inflater.inflate(R.layout.fragment_class, container, false);
		initView();
		initData();
		initCtrl();
		getHttp();
		return mView;
	}

	private void getHttp() {
		HttpUtil.getJson("https://app.example/app/courseCate/getOneCateTagV4230.html",
				null, new FirstLevelResultBack(mHandler));
	}

	/**
	 * Animates the navigation view from its current translationY to moveY over 200 ms.
	 */
	private void startPropertyAnim(float moveY) {
		float y = mViewNavigation.getTranslationY();
		ObjectAnimator anim = ObjectAnimator.ofFloat(mViewNavigation,
				"translationY", y, moveY);
		anim.setDuration(200);
		anim.start();
	}

	private void getHttpParam(String firstCateId, final int position) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("firstCateId", firstCateId);
		// The parameters are built even when the call is dropped. position is handed to
		// ClassKindResultBack together with the request.
		if (!isLoading) {
			isLoading = true;
			HttpUtil.getJson("https://app.example/app/courseCate/getNextCateTagV4230.html",
					params, new ClassKindResultBack(mHandler, position));
		}
	}

	private void initCtrl() {
		mView.findViewById(R.id.relative_group).setOnClickListener(this);
		mView.findViewById(R.id.group_title).setOnClickListener(this);
		mView.findViewById(R.id.no_data).setOnClickListener(this);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The selection is updated before the request. So if the request is dropped as
				// busy, the position check in message 7 later requests this row.
				mLevelAdapter.setPosition(position);
				mLevelAdapter.notifyDataSetChanged();
				mAdapter.setmStart(position);
				// The highlight moves 56 dp per row; for example, position 3 slides it to 168 dp,
				// which DisplayUtil.dip2px converts to pixels.
				startPropertyAnim(DisplayUtil.dip2px(getActivity(), 56.0f) * position);
				getHttpParam(mLevels.get(position).getId(), position);
			}
		});
	}

	private void initData() {
		mLevels = new ArrayList<ClassFirstBean>();
		mLevelAdapter = new FirstLevelAdapter(getContext(), mLevels);
		mListview.setAdapter(mLevelAdapter);
		mDatas = new ArrayList<ClassKindBean>();
		mAdapter = new ClassKindAdapter(getContext(), mDatas);
		GridLayoutManager glm = new GridLayoutManager(getContext(), 3);
		glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// Items of type 1 and the header span all three columns, and other items take one
				// cell. For example, a header, a type-1 row and five entries lay out as two full
				// rows, then a row of three and a row of two.
				return (mDatas.get(position).getType() == 1
						|| mDatas.get(position).getType() == ClassKindAdapter.HEAD) ? 3 : 1;
			}
		});
		mRecycleview.setLayoutManager(glm);
		mAdapter.setOnItemClickListener(new ClassKindAdapter.OnItemClickListener() {
			@Override
			public void onItemClickListener(View v, int position) {
				Intent intent;
				// A flag of "1" opens NewHouseActivity with only the name. Any other flag opens
				// ClassListActivity with type 2, the name and the intent name.
				if ("1".equals(mDatas.get(position).getFlag())) {
					intent = new Intent(getContext(), NewHouseActivity.class);
					intent.putExtra("name", mDatas.get(position).getName());
					
				}else {
					intent = new Intent(getContext(), ClassListActivity.class);
					intent.putExtra("type", 2);
					intent.putExtra("name", mDatas.get(position).getName());
					intent.putExtra("intentname",mDatas.get(position).getIntentName());
				}
				
				startActivity(intent);
			};
		});
		mRecycleview.setAdapter(mAdapter);
	}

	private void initView() {
		mViewNavigation = mView.findViewById(R.id.view_navigation);
		mListview = (ListView) mView.findViewById(R.id.list_level_1);
		mRecycleview = (RecyclerView) mView.findViewById(R.id.recycleview);
	}

	@Override
	public void onClick(View v) {
		// no_data retries the first level, group_title opens search, and relative_group retries
		// the second level for the selected position.
		switch (v.getId()) {
		case R.id.no_data:
			getHttp();
			break;
		case R.id.group_title:
			Intent i = new Intent(getActivity(), SearchActivity.class);
			startActivity(i);
			break;
		case R.id.relative_group:
			getHttpParam(mLevels.get(mLevelAdapter.getPosition()).getId(), mLevelAdapter.getPosition());
			break;
		}
	}

}
