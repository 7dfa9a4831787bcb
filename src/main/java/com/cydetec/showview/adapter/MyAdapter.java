/*
 * Shows chat messages in a RecyclerView from a list of UserInfo, where each item's type picks its
 * layout: type 1 gets the header layout and any other type gets a chat row. getItemViewType hands
 * the type to onCreateViewHolder, which inflates the layout, and MyViewHolder then sizes its views
 * from the static TVShowActivity.width and hight. onBindViewHolder fills chat rows with name,
 * content, time and avatar, loading the avatar through Picasso. The list is held by reference, so
 * the caller's later edits show once the adapter is notified.
 */
package com.cydetec.showview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torneza.ljabc.R;
import com.cydetec.showview.TVShowActivity;
import com.cydetec.showview.bean.UserInfo;
import com.cydetec.utils.DensityUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 *用recyclerview 来实现聊天消息的展示
 */
public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
	private Context mContext;
	private ArrayList<UserInfo> mDatas;
	public MyAdapter(Context context,ArrayList<UserInfo> datas){
		mContext = context;
		mDatas = datas;
	}
	
	@Override
	public int getItemCount() {
		return mDatas.size();
	}
	
	/**
	 * The value returned here is the viewType passed to onCreateViewHolder, so it both picks the
	 * layout and tells MyViewHolder which views to look up.
	 */
	@Override
	public int getItemViewType(int position) {
		return mDatas.get(position).getType();
	}
	
	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		// type 1 is the header item, which has nothing to bind
		if(mDatas.get(position).getType() != 1){
			if(mDatas.get(position) != null){
				if(mDatas.get(position).getName() != null && !mDatas.get(position).getName().equals("")){
					String name ;
					// A name equal to the text "null" is shown as 链家人. A null or empty name falls
					// back to "cydetec", as do empty content and time.
					if(mDatas.get(position).getName().equals("null")){
						name  = "链家人";
					}else{
						name = mDatas.get(position).getName(); 
					}
					holder.chat_name.setText(name);
				}else{
					holder.chat_name.setText("cydetec");
				}
				
				if(mDatas.get(position).getChat_content() != null && !mDatas.get(position).getChat_content().equals("")){
					holder.chat_content.setText(mDatas.get(position).getChat_content());
				}else{
					holder.chat_content.setText("cydetec");
				}
				
				if(mDatas.get(position).getTime() != null && !mDatas.get(position).getTime().equals("")){
					holder.chat_time.setText(mDatas.get(position).getTime());
				}else{
					holder.chat_time.setText("cydetec");
				}
				if(mDatas.get(position).getImageUrl() != null && !mDatas.get(position).getImageUrl().equals("")){
					Picasso.with(mContext).load(mDatas.get(position).getImageUrl())
										  .placeholder(R.drawable.ic_launcher)
										  .error(R.drawable.ic_launcher)
										  .into(holder.imageView);
				}
			}
		}
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView ;
		if(viewType == 1){
			itemView = LayoutInflater.from(mContext).inflate(R.layout.item_head, parent, false);
		}else{
			itemView = LayoutInflater.from(mContext).inflate(R.layout.item_chat_send, parent, false);
		}
		return new MyViewHolder(itemView, viewType);
	}

	class MyViewHolder extends RecyclerView.ViewHolder{
		ImageView imageView;
		TextView chat_content;
		TextView chat_name;
		TextView chat_time;
		/**
		 * Only the views of the holder's own layout are looked up: a header holder leaves the four
		 * chat fields null, and a chat holder never touches new_comment.
		 */
		public MyViewHolder(View itemView, int type) {
			super(itemView);
			if(type == 1){
				TextView new_comment= (TextView) itemView.findViewById(R.id.new_comment);
				new_comment.setTextSize(DensityUtil.px2sp(mContext, 24.0F));
				// Integer math runs left to right: with width 1920 and hight 1080, height is
				// 1920*1920/1080/6 = 3413/6 = 568, and width is 1920/5 = 384.
				new_comment.getLayoutParams().height = TVShowActivity.width*TVShowActivity.width/TVShowActivity.hight/6;
				new_comment.getLayoutParams().width = TVShowActivity.width/5;
				new_comment.setPadding(5, 5, 5, 5);
			}else{
				
				imageView = (ImageView) itemView.findViewById(R.id.person_show_image);
				chat_content = (TextView) itemView.findViewById(R.id.person_chat_content);
				chat_name = (TextView) itemView.findViewById(R.id.person_name_show);
				chat_time = (TextView) itemView.findViewById(R.id.person_time_show);
				// setTextSize reads its argument in sp, so the 24 is run through px2sp first.
				chat_content.setTextSize(DensityUtil.px2sp(mContext, 24.0F));
				chat_name.setTextSize(DensityUtil.px2sp(mContext, 24.0F));
				chat_time.setTextSize(DensityUtil.px2sp(mContext, 24.0F));
				RelativeLayout.LayoutParams imLayoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
				// The avatar is a square a tenth of the screen width wide, 192 px when width is
				// 1920. The name and time rows get a twentieth, 96 px.
				imLayoutParams.width = TVShowActivity.width/10;
				imLayoutParams.height = TVShowActivity.width/10;
				
				RelativeLayout.LayoutParams chat_name_pa = (RelativeLayout.LayoutParams) chat_name.getLayoutParams();
				chat_name_pa.leftMargin = DensityUtil.px2dp(mContext, 20.0F);
				chat_name_pa.height = TVShowActivity.width/20;
				
				RelativeLayout.LayoutParams chat_time_pa = (RelativeLayout.LayoutParams) chat_time.getLayoutParams();
				chat_time_pa.leftMargin = DensityUtil.px2dp(mContext, 20.0F);
				chat_time_pa.height = TVShowActivity.width/20;
				
				RelativeLayout.LayoutParams chat_content_pa = (RelativeLayout.LayoutParams) chat_content.getLayoutParams();
				chat_content_pa.leftMargin = DensityUtil.px2dp(mContext, 20.0F);
			}
		}
	}
}
