/*
 * Lists CreditDetail records in a RecyclerView, one item_list_show row per record, with property
 * name, curriculum name, points, score and period. onCreateViewHolder inflates the row and caches
 * its five text views. onBindViewHolder fills them from mDatas by position and makes the row's
 * container clickable. A listener given through setItemOnClickListner receives the clicked view
 * and the bound position; set it before rows are shown, since the click handler invokes it
 * directly.
 */
package com.cydetec.myfunction.credit.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torneza.ljabc.R;
import com.cydetec.myfunction.credit.bean.CreditDetail;
import com.cydetec.myfunction.utils.Utils;

import java.util.List;

/**
 *学分明细列表适配器
 */
public class CreditDetailAdapter extends RecycleViewBaseAdapter<CreditDetailAdapter.ViewHolder> {


    private List<CreditDetail> mDatas;
    private Context mContext;

    public CreditDetailAdapter(Context mContext, List<CreditDetail> mDatas) {
        super();
        this.mContext = mContext;
        this.mDatas = mDatas;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }
    /**
     * Stored in this adapter's own field, separate from the base class's mOnItemClickListener, and
     * read only by the row click handler below.
     */
    private OnItemClickListener onItemClickListener;
    public void setItemOnClickListner(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // The base class binds against RecyclerView.ViewHolder, so the holder is cast to this
        // adapter's type. Because rows are recycled, every bind then resets the container to a
        // fully transparent background and makes it clickable before the texts are filled.
        CreditDetailAdapter.ViewHolder holder = (CreditDetailAdapter.ViewHolder) viewHolder;
        ((View)holder.class_credit.getParent()).setBackgroundColor(0x00000000);
        ((View)holder.class_credit.getParent()).setClickable(true);

        holder.class_type.setText(mDatas.get(position).getPropertyName());
        holder.class_name.setText(mDatas.get(position).getCurriculumName());
        // Points, score and period are numbers, so each passes through Utils.format before
        // display.
        holder.class_credit.setText(Utils.format(mDatas.get(position).getPoint()));
        holder.class_grade.setText(Utils.format(mDatas.get(position).getScore()));
        holder.class_hours.setText(Utils.format(mDatas.get(position).getPeriod()));

        ((View)holder.class_credit.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured when this row was bound.
                onItemClickListener.onItemClickListener(v,position);
            }
        });
    }

    @Override
    public CreditDetailAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(
                R.layout.item_list_show, parent, false);

        return new ViewHolder(view);
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        TextView class_name;
        TextView class_type;
        TextView class_hours;
        TextView class_grade;
        TextView class_credit;

        public ViewHolder(View itemView) {
            super(itemView);
            class_name = (TextView) itemView.findViewById(R.id.class_name);
            class_type = (TextView) itemView.findViewById(R.id.class_type);
            class_hours = (TextView) itemView.findViewById(R.id.class_hours);
            class_grade = (TextView) itemView.findViewById(R.id.class_grade);
            class_credit = (TextView) itemView.findViewById(R.id.class_credit);
        }
    }

    public interface OnItemClickListener{
        void onItemClickListener(View view, int position);
    }
}
