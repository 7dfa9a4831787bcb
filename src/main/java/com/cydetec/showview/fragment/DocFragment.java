/*
 * Shows a course's slide images one page at a time in a ScrollViewChange list. Every onStart asks
 * for up to 100 courseware entries for courseId, and message 5 on mHandler rebuilds datas as
 * "head", one slot per page, and "foot". The adapter is created on the first global layout so it
 * can be given the root view's width and height. Page gestures move number by one and clamp it to
 * the real pages, from 1 to datas.size()-2.
 */
package com.cydetec.showview.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.torneza.ljabc.R;
import com.cydetec.showview.adapter.ImageAdapter;
import com.cydetec.showview.bean.ClassImageInfo;
import com.cydetec.showview.callback.DocVCallBack;
import com.cydetec.utils.HttpUtil;
import com.cydetec.view.ScrollViewChange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DocFragment extends Fragment {
	private View view;
	private ScrollViewChange listview;
	private List<String> datas;
	private ImageAdapter adapter;
	/**
	 * The list position of the current page; 0 is the "head" entry, so the first real page is 1.
	 */
	private int number = 1;
	private ClassImageInfo[] images;
	public static Fragment newInstance(String _courseId) {
		Fragment fragment = new DocFragment();
		Bundle bundle = new Bundle();
		bundle.putString("courseId", _courseId);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			view = inflater.inflate(R.layout.fragment_doc_show,container,false);
			initView();
			initCtrl();
			return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		getImageUrl();
	}
	private void getImageUrl(){
		String courseId = getArguments().getString("courseId");
		if(courseId!=null && !courseId.equals("")){
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("courseId", courseId);
			hashMap.put("pageIndex", "1");
			hashMap.put("pageSize", "100");
			// The request asks for one page of 100 entries; anything beyond that is not requested.
			HttpUtil.getJson("https://app.courses.example/app/live/getLiveCourseware.html", hashMap, new DocVCallBack(mHandler));
		}
	}
	private void initCtrl() {
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

			@Override
			public void onGlobalLayout() {
				datas= new ArrayList<String>();
				adapter = new ImageAdapter(getActivity().getApplicationContext(), datas,view.getWidth(),view.getHeight());
				listview.setAdapter(adapter);
				view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});
		listview.setOnChangePager(new ScrollViewChange.OnChangePager() {
			@Override
			public void setOnChangePager(int isUp) {
				if(isUp>0){
					// Positive isUp moves forward, negative moves back, and zero leaves number as
					// it is before clamping.
					number=number+1;
				}else if(isUp<0){
					number = number -1;
				}
				if(number<1){
					number = 1;
				}
				// Clamps to the last real page, just before "foot". With the head, 3 pages and the
				// foot (size 5), any number from 4 up becomes 3.
				if(number>=datas.size()-1){
					number = datas.size()-2;
				}
				listview.smoothScrollToPosition(number);
			}
		});
	}
	private void initView() {
		listview = (ScrollViewChange)view.findViewById(R.id.listview_doc);
	}
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 5:
				images = (ClassImageInfo[]) msg.getData().getParcelableArray("images");
				newImageUrl();
				// Each new result jumps back to the first page.
				number = 1;
				listview.smoothScrollToPosition(number);
				break;
			}
		}
	};
	private void newImageUrl() {
		if(images.length>0){
			view.findViewById(R.id.no_doc_show).setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
			datas.clear();
			datas.add("head");
			// One place for each page counted and each page number given (a page never sent stays empty).
			int sum = Integer.parseInt(images[0].getSum());
			for(int i=0;i<images.length;i++){
				sum = Math.max(sum, Integer.parseInt(images[i].getNumber()));
			}
			// If the entries report sum "3" and carry numbers 1, 2 and 5, sum becomes 5. Slots 0,
			// 1 and 4 get URLs, and slots 2 and 3 stay null in datas.
			String[] data = new String[sum]; 
			for(int i=0;i<images.length;i++){
				data[Integer.parseInt(images[i].getNumber())-1] = images[i].getImageUrl();
			}
			for(int i=0;i<sum;i++){
				datas.add(data[i]);
			}
			datas.add("foot");
			adapter.notifyDataSetChanged();
		}else{
			view.findViewById(R.id.no_doc_show).setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);
		}
		
	}
@Override
public void onDestroy() {
	super.onDestroy();
	// Drops any message still queued on the handler once the fragment is destroyed.
	mHandler.removeCallbacksAndMessages(null);
}
}
