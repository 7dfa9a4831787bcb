/*
 * Shows a course's details from the argument bundle: onResume posts the arguments to mHandler as
 * message 0, which fills the title, time, presenter and audience texts and starts a Picasso load
 * of the image. When an image URL is present, the next layout of the image view posts message 6
 * after 500 ms, which resizes the image to TVShowActivity.width while keeping its measured aspect
 * ratio.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torneza.ljabc.R;
import com.cydetec.showview.TVShowActivity;
import com.squareup.picasso.Picasso;

public class DetailFragment extends Fragment {
	private View view;
	private TextView time_show,title_show,person_name,person_to;
	private ImageView content_show;
	@Override
	public void onDetach() {
		super.onDetach();
	}
	public static Fragment newInstance(Bundle bundle) {
		Fragment fragment = new DetailFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			view = inflater.inflate(R.layout.fragment_detail_show,container,false);
			
			initView();
			setViewParams();
			return view;
	}

	private void setViewParams() {
		
	}
	private void initView() {
		content_show = (ImageView) view.findViewById(R.id.show_content_view);
		time_show = (TextView) view.findViewById(R.id.time_show);
		person_name = (TextView) view.findViewById(R.id.person_show);
		person_to = (TextView) view.findViewById(R.id.person_for);
		title_show = (TextView) view.findViewById(R.id.title_text_show);
	}

	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		switch(msg.what){
		case 6:
		// Height is scaled by the same ratio as width; with a width of 1080 and a view measured at
		// 540x300, h = 1080*300/540 = 600.
		int h = TVShowActivity.width*content_show.getHeight()/content_show.getWidth();
		RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)content_show.getLayoutParams();
		layoutParams.width = TVShowActivity.width;
		layoutParams.height = h;
		content_show.setLayoutParams(layoutParams);
		break;
		case 0:
			title_show.setText(msg.getData().getString("courseName"));
			time_show.setText(getResources().getString(R.string.time)+msg.getData().getString("time"));
			person_name.setText(getResources().getString(R.string.showperson)+msg.getData().getString("teacher"));
			String imageurl = msg.getData().getString("webview");
			if(imageurl!=null && !imageurl.equals("")){
				
				// The listener removes itself on its first call, so each message 0 schedules one
				// resize after the view is next laid out.
				content_show.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						mHandler.sendEmptyMessageDelayed(6, 500);
						content_show.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
				});
				Picasso.with(getActivity()).load(imageurl).placeholder(R.drawable.nodetailshow).error(R.drawable.nodetailshow).into(content_show);
			}
			// Only a personType of "1" picks the cydetec string; every other value shows the "all"
			// audience.
			String person = msg.getData().getString("personType").equals("1")?getResources().getString(R.string.cydetec):getResources().getString(R.string.all);
			person_to.setText(getResources().getString(R.string.person_adapter)+person);
			break;
		}
		
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		Message msg = Message.obtain();
		msg.what = 0;
		// The creation arguments are reused as the message data, so the keys read in message 0
		// must be set by the caller of newInstance.
		msg.setData(getArguments());
		mHandler.sendMessage(msg);
	}
@Override
public void onDestroy() {
	super.onDestroy();
	mHandler.removeCallbacksAndMessages(null);
}
}
