package com.cydetec.showview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torneza.ljabc.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 图片展示的适配器
 */
public class ImageAdapter extends BaseAdapter{
	private List<String> datas;
	private Context mContext;
	private int mHight;
	private int mWidth;
	
	public ImageAdapter(Context context, List<String> datas, int width, int hight){
		this.datas = datas;
		mContext = context;
		mHight = hight;
		mWidth = width;
	}
	
	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Applied on every bind, not only on inflate, so recycled views also take the fixed width
		// and height.
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(mWidth, mHight);
		ViewHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_doc_show, parent, false);
			holder = new ViewHolder();
			holder.imageView = (ImageView)convertView.findViewById(R.id.image_doc_show);
			holder.number = (TextView)convertView.findViewById(R.id.doc_sum);
			holder.sum = (TextView)convertView.findViewById(R.id.doc_number);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		holder.imageView.setBackgroundColor(mContext.getResources().getColor(R.color.gray_main));
		convertView.setLayoutParams(layoutParams);
		// The first and last entries are cover pages: they show the background drawable with both
		// counters hidden. Counting skips them. With 12 entries, positions 1 to 10 show "当前页数：1"
		// to "10", and the total shows 12-2 = 10.
		// A recycled view may still wait for a page's image: that request is dropped, so it can't
		// replace the cover when it comes.
		if(position == 0 || position == datas.size()-1){
			holder.number.setVisibility(View.GONE);
			holder.sum.setVisibility(View.GONE);
			Picasso.with(mContext).cancelRequest(holder.imageView);
			holder.imageView.setImageResource(R.drawable.backgroud_doc);
			return convertView;
		}
		// Visibility is reset here because a recycled view may come from a cover page with both
		// counters hidden.
		holder.number.setVisibility(View.VISIBLE);
		holder.sum.setVisibility(View.VISIBLE);
		holder.number.setText("当前页数：" + position);
		holder.sum.setText("总页数：" + (datas.size()-2));
		Picasso.with(mContext).load(datas.get(position))
							  .placeholder(R.drawable.no_doc)
							  .error(R.drawable.no_doc).into(holder.imageView);
		return convertView;
	}

	private class ViewHolder{
		ImageView imageView;
		TextView number;
		TextView sum;
	}
}
