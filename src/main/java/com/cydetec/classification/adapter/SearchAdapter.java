/*
 * Shows course search results in a RecyclerView backed by a list shared by reference with its
 * caller, so the caller changes that list and then calls notify itself. A showType of HEAD_VIEW or
 * FOOT_VIEW turns a row into the header or footer view set beforehand; every other row is type 0,
 * inflated from item_search_list and bound with its price, introduction, title and image. When
 * setKey holds a non-empty key, the first match in each title is coloured green.
 */
package com.cydetec.classification.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torneza.ljabc.R;
import com.cydetec.main.bean.ClassItemBean;
import com.cydetec.utils.ImageLoadUtils;

import java.util.ArrayList;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.MyViewHolder>{
	private OnItemClickListener onItemClickListener; 
	private Context mContext;
	private ArrayList<ClassItemBean> datas;
	/**
	 * Sentinel showType values for the extra rows. They are negative, so they cannot clash with 0,
	 * the view type of course rows.
	 */
	public static final int FOOT_VIEW = -1;
	public static final int HEAD_VIEW = -2;
	private View footView;
	private View headView;
	private String key=null;

	public OnItemClickListener getOnItemClickListener() {
		return onItemClickListener;
	}

	public SearchAdapter(Context context,ArrayList<ClassItemBean> datas){
		mContext=context;
		// The list is kept by reference, not copied, so items added by the caller appear after the
		// caller calls notify.
		this.datas=datas;
	}
	public void setKey(String key){
		this.key=key;
	}
	public void setFootView(View foot){
		footView=foot;
	}
	public void setHeadView(View headView){
		this.headView=headView;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) { 
		this.onItemClickListener = onItemClickListener; 
	} 
	public interface OnItemClickListener{  
		void onItemClickListener(View view, int position) ;
	}
	class MyViewHolder extends RecyclerView.ViewHolder{
		View view;
		TextView name,content,money;
		ImageView src;
		public MyViewHolder(View itemView,int viewType) {
			super(itemView);
			// Footer holders skip the lookups. The header view also runs them, but its fields are
			// only read when binding type 0 rows.
			if(viewType!=FOOT_VIEW){
				view=itemView;
				name=(TextView)itemView.findViewById(R.id.tv_title);
				content=(TextView)itemView.findViewById(R.id.tv_content);
				money=(TextView)itemView.findViewById(R.id.tv_money);
				src=(ImageView)itemView.findViewById(R.id.image);
			}


		}

	}
	@Override
	public int getItemCount() {
		return datas.size();

	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, final int position) {
		// Header and footer rows have view type -2 and -1 and are shown unbound.
		if(getItemViewType(position)==0){
			if(onItemClickListener!=null){
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onItemClickListener.onItemClickListener(v, position);
					}
				});
			}
			SpannableString charSequence;
			// The "价格：" prefix is 3 characters long, so colouring from index 3 covers only the
			// value.
			if(datas.get(position).getType()!=null&&datas.get(position).getType().equals("10")){
				charSequence=new SpannableString("价格："+"免费");
				CharacterStyle charSpan = new ForegroundColorSpan(Color.parseColor("#ff4e00"));
				charSequence.setSpan(charSpan, 3, charSequence.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}else{
				// For a non-free course, ".00" is appended and the last two characters are set to
				// 9dp. For example, price "20" gives "价格：￥20.00", 9 characters long: the colour
				// covers indexes 3 to 9 and the small size covers the "00" at 7 to 9.
				charSequence=new SpannableString("价格："+"￥"+datas.get(position).getPrice()+".00");
				CharacterStyle charSpan = new ForegroundColorSpan(Color.parseColor("#ff4e00"));
				charSequence.setSpan(charSpan, 3, charSequence.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				CharacterStyle smallDotCharSpan = new AbsoluteSizeSpan(9,true);
				charSequence.setSpan(smallDotCharSpan,charSequence.length()-2,charSequence.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			}
			holder.money.setText(charSequence);
			holder.content.setText(datas.get(position).getIntroduce());
			// indexOf finds only the first, case-sensitive match. For example, key "ab" in title
			// "xabab" colours indexes 1 to 3; a title without the key is shown plain.
			if(key!=null&&key.length()>0){
				String title = datas.get(position).getTitle();
				int start=title.indexOf(key);
				if(start<0){
					holder.name.setText(datas.get(position).getTitle());
				}else{
					SpannableString WordtoSpan = new SpannableString(title);
					CharacterStyle charSpan = new ForegroundColorSpan(Color.parseColor("#00a75b"));
					WordtoSpan.setSpan(charSpan, start, start + key.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.name.setText(WordtoSpan);
				}

			}else{
				holder.name.setText(datas.get(position).getTitle());
			}

			// With no url, no load is started.
			if(datas.get(position).getUrl()!=null&&!datas.get(position).getUrl().equals("")){
				ImageLoadUtils.with(mContext).load(datas.get(position).getUrl()).
				placeholder(R.drawable.picture_course).
				err(R.drawable.picture_course).
				into(holder.src);
			}

		}

	}
	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view;
		// The footer and header views are single objects handed out as they are, not inflated per
		// holder.
		if (viewType == FOOT_VIEW) {
			view=footView;
		}else if (viewType == HEAD_VIEW){
			view=headView;
		}else{
			view=LayoutInflater.from(mContext).inflate(R.layout.item_search_list, parent, false);
		}
		return new MyViewHolder(view,viewType);
	}
	@Override
	public int getItemViewType(int position) {

		// Only the two sentinel showType values give special rows; any other showType, including
		// 0, becomes a course row.
		return datas.get(position).getShowType()==FOOT_VIEW?FOOT_VIEW:datas.get(position).getShowType()==HEAD_VIEW?HEAD_VIEW:0;
	}



}
