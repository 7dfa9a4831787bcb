/*
 * Binds RankingBean entries into a RecyclerView ranking list using the item_rankign_gradle layout.
 * Each row shows the rank number, person name, accumulated credit, accumulated period and an
 * avatar loaded with Picasso. The rank text turns red when the row's employee code equals the
 * emcode passed to the constructor, and it shrinks as the rank gains digits. Credit and period
 * values above 10000 are scaled into units of 万 (ten thousand).
 */
package com.cydetec.myfunction.credit.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torneza.ljabc.R;
import com.cydetec.myfunction.credit.bean.RankingBean;
import com.cydetec.myfunction.utils.Utils;
import com.cydetec.view.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 排行榜适配器
 */
public class RankingAdapter extends RecyclerView.Adapter<RankingAdapter.ViewHolder> {

    private List<RankingBean> mDatas;
    private Context mContext;
    /**
     * Code of the viewing employee. Binding calls equals on it, so it must not be null.
     */
    private String emcode;

    public RankingAdapter(String emcode, Context mContext, List<RankingBean> mDatas) {
        super();
        this.mContext = mContext;
        this.mDatas = mDatas;
        this.emcode = emcode;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int i = position;

        // Both branches set a colour because a recycled row may still carry the red from an
        // earlier bind.
        if (emcode.equals(mDatas.get(i).getEmpCode())) {
            holder.rankign_number.setTextColor(ContextCompat.getColor(mContext,R.color.self_red));
        } else {
            holder.rankign_number.setTextColor(ContextCompat.getColor(mContext,R.color.black));
        }
        String rank = mDatas.get(i).getRank() + "";

        // Text size in sp depends on the digit count: 1–2 digits give 16, 3 give 14, 4 give 12,
        // and 5 or more give 10. For example, rank 123 becomes "123", length 3, size 14.
        switch (rank.length()) {
            case 1:
            case 2:

                holder.rankign_number.setTextSize(16);
                break;

            case 3:

                holder.rankign_number.setTextSize(14);
                break;
            case 4:

                holder.rankign_number.setTextSize(12);
                break;
            case 5:

                holder.rankign_number.setTextSize(10);
                break;

            default:
                holder.rankign_number.setTextSize(10);
                break;
        }
        holder.rankign_number.setText(rank);


        double totalCredit = mDatas.get(i).getAccumulateCredit();
        String input ;
        // Only values above 10000 are scaled: 25000 becomes Utils.format(2.5) + "万", while exactly
        // 10000 is shown unscaled.
        if (totalCredit > 10000){
            input ="" + Utils.format(totalCredit/10000) + "万";
        }else {
            input = Utils.format(totalCredit);
        }
        holder.person_grade_show.setText(input + "分");
        holder.person_name.setText(mDatas.get(i).getName());

        // The same variable and threshold are reused for the period, which ends in "h" instead of
        // "分".
        totalCredit = mDatas.get(i).getAccumulatePeriod();

        if (totalCredit > 10000){
            input ="" + Utils.format(totalCredit/10000) + "万";
        }else {
            input = Utils.format(totalCredit);
        }

        holder.ranking_class_hour.setText(input + "h");
        // RGB_565 decodes the avatar at two bytes per pixel with no alpha. ic_launcher shows while
        // loading and when the load fails. Picasso ties the request to the target view, so a
        // recycled row does not receive an earlier row's image.
        Picasso.with(mContext).load(mDatas.get(i).getImageUrl())
                .config(Bitmap.Config.RGB_565)
                .placeholder(R.drawable.ic_launcher)
                .error(R.drawable.ic_launcher)
                .into(holder.circleImageView);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(
                R.layout.item_rankign_gradle, parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        View view;
        CircleImageView circleImageView;
        TextView person_grade_show;
        TextView ranking_class_hour;
        TextView person_name;
        TextView rankign_number;

        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            circleImageView = (CircleImageView) itemView
                    .findViewById(R.id.person_image);

            person_grade_show = (TextView) itemView
                    .findViewById(R.id.person_grade_show);
            ranking_class_hour = (TextView) itemView
                    .findViewById(R.id.ranking_class_hour);
            person_name = (TextView) itemView.findViewById(R.id.person_name);
            rankign_number = (TextView) itemView.findViewById(R.id.person_ranking);
        }
    }
}
