/*
 * Adapts a list of NewHousecLabelBean labels for a ListView or GridView. Each call to getView
 * builds a new centred 12sp TextView, a third of the screen wide and 45dp high, and does not reuse
 * convertView. The row at the selected index gets a white background, plus pink text when
 * setPink(true) was called. getData returns the adapter's own list.
 */
package com.cydetec.classification.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torneza.ljabc.R;
import com.cydetec.classification.bean.NewHousecLabelBean;
import com.cydetec.utils.DisplayUtil;
import com.cydetec.utils.Utils;

import java.util.ArrayList;

public  class NewHouseListAdapter extends BaseAdapter{
	private ArrayList<NewHousecLabelBean> mDatas;
	//选中
	private int select;
	private Activity mContext;
	/**
	 * Only affects the selected row's text colour; the white background is applied either way.
	 */
	private boolean pink=false;
	public NewHouseListAdapter(ArrayList<NewHousecLabelBean> data,Activity context,int select) {
		this.mDatas=data;
		this.select=select;
		mContext=context;
	}
	public void setPink(boolean pink){
		this.pink=pink;
	}
	public int getSelect(){
		return select;
	}
	public ArrayList<NewHousecLabelBean> getData(){
		return mDatas;
	}
	/**
	 * Only stores the index; the highlight moves when the list next redraws, e.g. after
	 * notifyDataSetChanged.
	 */
	public void setSelect(int select){
		this.select=select;
	}
	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView textView=new TextView(mContext);
		// Width is a third of Utils.getScreenWidth. For example, 1080 gives 360 pixels, and 45dp
		// becomes pixels through DisplayUtil.dip2px.
		AbsListView.LayoutParams lp=new AbsListView.LayoutParams(Utils.getScreenWidth(mContext)/3, DisplayUtil.dip2px(mContext, 45.0F));
		textView.setLayoutParams(lp);
		textView.setTextColor(ContextCompat.getColor(mContext,R.color.alpha_8));
		// A select value outside 0..count-1 highlights no row.
		if(select==position){
			textView.setBackgroundColor(Color.WHITE);
			if(pink){
				textView.setTextColor(ContextCompat.getColor(mContext, R.color.pink_title));
			}
		}
		textView.setText(mDatas.get(position).getClassName());
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		textView.setGravity(Gravity.CENTER);
		return textView;
	}

}
