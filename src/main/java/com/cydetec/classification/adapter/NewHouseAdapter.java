/*
 * Adapts a list of ClassItemBean course cards for a RecyclerView, with optional header and footer
 * rows. The rows are chosen by each bean's showType: 10000 uses the view given to addHeaderView,
 * 20000 the one given to addFootView, and anything else an inflated item_list_class card. The
 * adapter keeps its own copy of the list, so the caller's later changes only show after setdata
 * replaces the contents and notifies.
 */
package com.cydetec.classification.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torneza.ljabc.R;
import com.cydetec.main.bean.ClassItemBean;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class NewHouseAdapter extends RecyclerView.Adapter<NewHouseAdapter.MyViewHolder>{
    private OnItemClickListener onItemClickListener; 
    private ArrayList<ClassItemBean> mDatas;
    private Context mContext;
	private View headView;
	private View footView;
	/**
	 * These are compared with ClassItemBean.getShowType() and returned directly as view types;
	 * every other showType maps to type 1.
	 */
	public final int header = 10000;
	public final int foot = 20000;
	public NewHouseAdapter(Context context, ArrayList<ClassItemBean> datas) {
		mContext = context;
		// Copies the element references into a new list, so adding to or removing from the
		// caller's list does not change what this adapter shows.
		mDatas = new ArrayList<ClassItemBean>();
		mDatas.addAll(datas);

	}


	 public void setOnItemClickListener(OnItemClickListener onItemClickListener) { 
	        this.onItemClickListener = onItemClickListener; 
	    } 
    public interface OnItemClickListener{  
           
        /**点击事件监听 
         * @param view 
         * @param position 
         */ 
         void onItemClickListener(View view, int position) ;
     }
    class MyViewHolder extends RecyclerView.ViewHolder {

    	public MyViewHolder(View itemView) {
			super(itemView);
		
		}

	}
    //正常的item
  	class ItemViewHolder extends MyViewHolder{
  		ImageView src,type;
  		TextView name,person,money;
  		View view;
  		public ItemViewHolder(View itemView) {
  			super(itemView);
  			view=itemView;
  			type=(ImageView)itemView.findViewById(R.id.type);
  			name=(TextView)itemView.findViewById(R.id.title);
  			person=(TextView)itemView.findViewById(R.id.person);
  			money=(TextView)itemView.findViewById(R.id.money);
  			src=(ImageView)itemView.findViewById(R.id.image);
  		}
  	}
   
   //添加头布局
  	public void addHeaderView(View view){
  		headView=view;
  	}
  	//添加脚布局
  	public void addFootView(View view){
  		footView=view;
  	}
  	//得到视图类型
  	@Override
  	public int getItemViewType(int position) {
  		return mDatas.get(position).getShowType()==header?header:mDatas.get(position).getShowType()==foot?foot:1;
  	}
  	@Override
  	public int getItemCount() {
  		return mDatas.size();
  	}
  	@Override
  	public void onBindViewHolder(MyViewHolder vh, final int position) {
  		// Header and footer rows are shown as supplied and are not bound here.
  		if(getItemViewType(position)!=header&&getItemViewType(position)!=foot){
			 ItemViewHolder itemHolder=(ItemViewHolder)vh;
			if(onItemClickListener!=null){
				itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onItemClickListener.onItemClickListener(v, position);
					}
				});
			}

			//费用
			if(mDatas.get(position).getType()!=null&&mDatas.get(position).getType().equals("10")){
				itemHolder.money.setText("免费");
			}else{
				itemHolder.money.setText("￥"+mDatas.get(position).getPrice());
			}
			//类型
			if(mDatas.get(position).getType()!=null&&(mDatas.get(position).getType().equals("4")||mDatas.get(position).getType().equals("11"))){
				itemHolder.type.setVisibility(View.VISIBLE);
				if(mDatas.get(position).getType().equals("4")){
					itemHolder.type.setImageResource(R.drawable.offline);
				}else{
					itemHolder.type.setImageResource(R.drawable.webcast);
				}

			}else{
				itemHolder.type.setVisibility(View.GONE);
			}
			//人次
			if(mDatas.get(position).getPlayCount()!=null&&!mDatas.get(position).getPlayCount().equals("")){
				itemHolder.person.setText(mDatas.get(position).getPlayCount()+"人次学习");
			}else{
				itemHolder.person.setText("0人次学习");
			}
			//名称
			itemHolder.name.setText(mDatas.get(position).getTitle());
			//图片
			if(mDatas.get(position).getUrl()!=null&&!mDatas.get(position).getUrl().equals("")){
				 Picasso.with(mContext)
	             .load(mDatas.get(position).getUrl())
	             .config(Bitmap.Config.RGB_565)
	             .placeholder(R.drawable.picture_course)
	             .error(R.drawable.picture_course).into(itemHolder.src);
			}

		}
	
      
	 
	}
	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		MyViewHolder vh;
		// A header or footer type needs addHeaderView or addFootView called before it is first
		// created; otherwise the holder is built from a null view.
		if (viewType==header){
			vh = new MyViewHolder(headView);
		}else if(viewType==foot){
			vh = new MyViewHolder(footView);
		}else {
			vh = new ItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_list_class, parent,false));
		}
		return vh;
	}

	/**
	 * Replaces the whole contents with a copy of the given list, then redraws every row.
	 */
	public void setdata(ArrayList<ClassItemBean> mDatas) {
		this.mDatas.clear();
		this.mDatas.addAll(mDatas);
		notifyDataSetChanged();
	}
	

  


}
