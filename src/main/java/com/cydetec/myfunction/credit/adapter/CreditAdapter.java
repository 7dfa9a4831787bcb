/*
 * Feeds a RecyclerView with one row per Detail entry, showing the entry's percentage share, credit
 * earned, property name and a coloured dot. Rows are inflated from item_credit in
 * onCreateViewHolder and filled by position in onBindViewHolder, which reads the datas list passed
 * to the constructor, so item count and content follow whatever list the caller hands in. An
 * optional click listener, set before binding, is wired to the parent of the percentage text.
 */
package com.cydetec.myfunction.credit.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torneza.ljabc.R;
import com.cydetec.myfunction.credit.bean.Detail;
import com.cydetec.myfunction.utils.Utils;
import com.cydetec.view.PointView;

import java.util.List;

/**
 * 我的学分 total 总学分 datas 学分明细
 */
public class CreditAdapter extends RecycleViewBaseAdapter<CreditAdapter.ViewHolder> {

	private List<Detail> datas;
	private Context mContext;

	/**
	 * Starts at -1 until setTotal is called; binding does not read it.
	 */
	private double total = -1;// 总积分


	public double getTotal() {
		return total;
	}

	public void setTotal(double total) {
		this.total = total;
	}

	public CreditAdapter(List<Detail> datas, Context mContext) {
		super();
		this.datas = datas;
		this.mContext = mContext;
	}


	@Override
	public int getItemCount() {
		return datas.size();
	}

	/**
	 * Uses this class's own OnItemClickListener interface, which hides the inherited one, so this
	 * setter overloads the base setter and fills a separate field.
	 */
	private OnItemClickListener onItemClickListener;
	public void setOnItemClickListener(OnItemClickListener onItemClickListener){
		this.onItemClickListener = onItemClickListener;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		ViewHolder viewholder = (ViewHolder) holder;
		// The percentage is truncated, not rounded: 0.257 becomes 25.7 and then 25.
		int percent = (int) (datas.get(position).getPercent()*100);
		// Shares strictly between 0% and 1% would truncate to 0, so they show "< 1%" instead; e.g.
		// 0.005 gives 0.5. A share of exactly 0 still shows 0%.
		if (datas.get(position).getPercent()*100 < 1 && datas.get(position).getPercent()*100 > 0){
			viewholder.percent.setText("占比：  < 1%");
		}else {
			viewholder.percent.setText("占比：  "+percent+"%");
		}
		// The handler is attached only when a listener was set, and it reports the position
		// captured at bind time.
		if (onItemClickListener!=null){
			((View)viewholder.percent.getParent())
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onItemClickListener.onItemClickListener(v,position);
						}
					});
		}
		viewholder.class_credit.setText("已获得"+Utils.format(datas.get(position).getCredit()));
		viewholder.class_type.setText(datas.get(position).getPropertyName());
		// Positions wrap around the COLORS palette, so the dot colour repeats every COLORS.length
		// rows.
		int i = position % Utils.COLORS.length;
		viewholder.pointView.setColor(ContextCompat.getColor(mContext,Utils.COLORS[i]));

	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View view = LayoutInflater.from(mContext).inflate(R.layout.item_credit,
				parent,false);

		return new ViewHolder(view);
	}

	class ViewHolder extends RecyclerView.ViewHolder {

		private PointView pointView;
		private TextView percent;
		private TextView class_type;
		private TextView class_credit;

		public ViewHolder(View itemView) {
			super(itemView);
			pointView = (PointView) itemView.findViewById(R.id.tag);
			percent = (TextView) itemView
					.findViewById(R.id.credit_percent);
			class_type = (TextView) itemView.findViewById(R.id.class_type);
			class_credit = (TextView) itemView.findViewById(R.id.class_credit);

		}
	}

	public interface OnItemClickListener {
		void onItemClickListener(View view, int position);
	}

}
