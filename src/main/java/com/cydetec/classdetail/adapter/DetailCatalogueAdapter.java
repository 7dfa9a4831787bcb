/*
 * Lists course chapters and highlights one selected index. Each row shows a progress icon chosen
 * from the chapter's getLookdetail value ("0", "1" or "2"), taking a selected or normal icon
 * variant. Row text colours and type-label background switch the same way. setSelector only stores
 * the index; the adapter does not redraw by itself, so rows change only when the caller refreshes
 * them.
 */
package com.cydetec.classdetail.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torneza.ljabc.R;
import com.cydetec.classdetail.bean.Chapterlist;

import java.util.ArrayList;

public class DetailCatalogueAdapter extends RecyclerView.Adapter<MyViewHolder> {
    private ArrayList<Chapterlist> mDatas;
    private Context mContext;
    /**
     * -1 matches no position, so nothing is highlighted until setSelector is called.
     */
    private int mSelect = -1;   //选中项

    public DetailCatalogueAdapter(ArrayList<Chapterlist> datas, Context context) {
        mDatas = datas;
        mContext = context;
    }

    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClickListener(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        if (position == mSelect) {
            // A getLookdetail value other than "0", "1" or "2" sets no image, so the icon left by
            // the holder's previous row stays visible.
            switch (mDatas.get(position).getLookdetail()){
                case "0":
                    holder.img_ptrogress.setImageResource(R.drawable.details_jindu_selected_1);
                    break;
                case "1":
                    holder.img_ptrogress.setImageResource(R.drawable.details_jindu_selected_2);
                    break;
                case "2":
                    holder.img_ptrogress.setImageResource(R.drawable.details_jindu_selected_3);
                    break;
            }
            holder.tv_name.setTextColor(ContextCompat.getColor(mContext, R.color.newgreen));
            holder.tv_type.setTextColor(ContextCompat.getColor(mContext, R.color.newgreen));
            holder.tv_type.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_shipin_select));
        } else {
            switch (mDatas.get(position).getLookdetail()){
                case "0":
                    holder.img_ptrogress.setImageResource(R.drawable.details_jindu_1);
                    break;
                case "1":
                    holder.img_ptrogress.setImageResource(R.drawable.details_jindu_2);
                    break;
                case "2":
                    holder.img_ptrogress.setImageResource(R.drawable.details_jindu_3);
                    break;
            }
            holder.tv_name.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            holder.tv_type.setTextColor(ContextCompat.getColor(mContext, R.color.gray_66));
            holder.tv_type.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_shipin));
        }
        // The chapter number is one-based, e.g. position 0 yields "第1节:  " followed by the name.
        holder.tv_name.setText("第" + (position + 1) + "节:  " + mDatas.get(position).getName());
        holder.tv_introduce.setText(mDatas.get(position).getDetail());
        // A listener is attached only if one was registered before this bind, and it reports the
        // position captured at bind time.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClickListener(v, position);
                }
            });
        }
    }

    public void setSelector(int position) {
        mSelect = position;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_class_catalogue, parent, false);
        return new MyViewHolder(view);
    }
}
