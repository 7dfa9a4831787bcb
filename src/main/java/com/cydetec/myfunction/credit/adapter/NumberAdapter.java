/*
 * Supplies a RecyclerView with one item_viewpager_text row per string in datas; the strings
 * themselves are not put into the views. Each bound row forwards clicks, with its position, to the
 * listener registered through setOnItemClickListener.
 */
package com.cydetec.myfunction.credit.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torneza.ljabc.R;

import java.util.List;

public class NumberAdapter extends RecycleViewBaseAdapter<NumberAdapter.ViewHolder> {

    private OnItemClickListener mOnItemClickListener;
    private List<String> datas;
    private Context context;

    public NumberAdapter(Context context, List<String> datas) {
        this.datas = datas;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Overrides the base setter but stores the listener in this class's own mOnItemClickListener,
     * which hides the base class's public field of the same name. Set it before rows can be
     * clicked.
     */
    @Override
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ViewHolder vh = (ViewHolder) holder;
        vh.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onItemClickListener(v, position);
            }
        });

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_viewpager_text,
                parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * The inflated row itself, kept so that binding can attach the click handler.
         */
        private View view;

        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
        }
    }

}
