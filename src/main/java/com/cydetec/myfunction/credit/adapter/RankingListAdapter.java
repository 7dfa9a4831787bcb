/*
 * Does the same ranking-row binding as the RecyclerView ranking adapter, but for an AdapterView
 * through BaseAdapter. getView inflates item_rankign_gradle only when no convertView is offered.
 * It caches the looked-up child views in a ViewHolder stored as the view's tag and reuses them on
 * later calls. Each row's rank text is coloured by whether its employee code matches empcode and
 * sized by digit count. The row also gets scaled credit and period totals and a Picasso avatar
 * that falls back to mc_head_person.
 */
package com.cydetec.myfunction.credit.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torneza.ljabc.R;
import com.cydetec.myfunction.credit.bean.RankingBean;
import com.cydetec.myfunction.utils.Utils;
import com.cydetec.view.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RankingListAdapter extends BaseAdapter {

    private List<RankingBean> mDatas;
    private Context mContext;
    /**
     * Must be non-null, because binding calls equals on it against each row's employee code.
     */
    private String empcode;

    public RankingListAdapter(String empcode, List<RankingBean> mDatas, Context mContext) {
        super();
        this.mContext = mContext;
        this.mDatas = mDatas;
        this.empcode = empcode;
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

        // Uses the list position as the id, so an item's id changes when items before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewholder;
        // A null convertView means there is no row to reuse, so one is inflated and given a holder
        // as its tag. Otherwise the tag set here is read back, so every view this adapter returns
        // must carry it.
        if (convertView == null) {

            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_rankign_gradle, parent, false);
            viewholder = new ViewHolder(convertView);
            convertView.setTag(viewholder);
        } else {

            viewholder = (ViewHolder) convertView.getTag();
        }

        int i = position;

        // The colour is set in both branches because a reused convertView keeps the previous row's
        // colour.
        if (empcode.equals(mDatas.get(i).getEmpCode())) {
            viewholder.rankign_number.setTextColor(ContextCompat.getColor(mContext,R.color.self_red));
        } else {
            viewholder.rankign_number.setTextColor(ContextCompat.getColor(mContext,R.color.black));
        }
        String rank = mDatas.get(i).getRank() + "";
        // Shrinks the rank text as the digits grow: 1–2 digits get 16 sp, 3 get 14, 4 get 12, and
        // longer ranks get 10. For example, rank 4521 has four characters and gets 12.
        switch (rank.length()) {
            case 1:
            case 2:

                viewholder.rankign_number.setTextSize(16);
                break;

            case 3:

                viewholder.rankign_number.setTextSize(14);
                break;
            case 4:

                viewholder.rankign_number.setTextSize(12);
                break;
            case 5:

                viewholder.rankign_number.setTextSize(10);
                break;

            default:
                viewholder.rankign_number.setTextSize(10);
                break;
        }
        viewholder.rankign_number.setText(rank);


        double totalCredit = mDatas.get(i).getAccumulateCredit();
        String input;
        // Values over 10000 show in units of 万, e.g. 123456 becomes Utils.format(12.3456) + "万".
        // 10000 itself is not scaled. The period below follows the same rule with an "h" suffix.
        if (totalCredit > 10000) {
            input = "" + Utils.format(totalCredit / 10000) + "万";
        } else {
            input = Utils.format(totalCredit);
        }

        viewholder.person_grade_show.setText(input + "分");
        viewholder.person_name.setText(mDatas.get(i).getName());
        totalCredit = mDatas.get(i).getAccumulatePeriod();
        if (totalCredit > 10000) {
            input = "" + Utils.format(totalCredit / 10000) + "万";
        } else {
            input = Utils.format(totalCredit);
        }
        viewholder.ranking_class_hour.setText(input + "h");
        // The avatar decodes as RGB_565, two bytes per pixel without alpha, with mc_head_person as
        // both placeholder and error image. Picasso binds the request to this view, so a reused
        // convertView drops its earlier load.
        Picasso.with(mContext).load(mDatas.get(i).getImageUrl())
                .config(Bitmap.Config.RGB_565)
                .placeholder(R.drawable.mc_head_person)
                .error(R.drawable.mc_head_person)
                .into(viewholder.circleImageView);

        return convertView;
    }

    class ViewHolder {

        View view;
        CircleImageView circleImageView;
        TextView person_grade_show;
        TextView ranking_class_hour;
        TextView person_name;
        TextView rankign_number;

        public ViewHolder(View itemView) {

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
