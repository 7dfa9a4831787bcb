/*
 * Lists course items in a RecyclerView as either one-column rows or a grid, chosen once by the
 * type passed to the constructor. The last element of the data list is never shown as a course:
 * getItemViewType marks it -1, and onCreateViewHolder uses the view set by setFootView for it.
 * Course rows show the price, a badge for offline or live courses, a learner count, the title and
 * a cover image. Clicks report the row's adapter position.
 */
package com.cydetec.main.adapter;

import android.content.Context;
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

/**
 * 课程列表apadter
 */
public class ClassListAdapter extends
        RecyclerView.Adapter<ClassListAdapter.MyViewHolder> {
    /**
     * Values for the constructor's type argument. Only grid selects the two-column layout; any
     * other value gets the list layout.
     */
    public static final int list = 0x1;//list 类型
    public static final int grid = 0x2;//grid 类型
    private Context mContext;
    private ArrayList<ClassItemBean> datas;
    private OnItemClickListener onItemClickListener;//点击监听

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private int type = list;//显示的类型

    /**
     * 构造器
     *
     * @param context
     * @param datas   课程考试数据
     * @param type    显示的类型
     */
    public ClassListAdapter(Context context, ArrayList<ClassItemBean> datas,
                            int type) {
        mContext = context;
        this.datas = datas;
        this.type = type;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        View view;
        /**
         * Inside this holder, type names the badge ImageView and shadows the adapter's int type
         * field.
         */
        ImageView type;
        TextView name;ImageView src;
        TextView person;
        TextView money;

        public MyViewHolder(View itemView, int viewType) {
            super(itemView);
            // Footer holders skip these lookups, so their fields stay null; onBindViewHolder never
            // touches them for the footer.
            if (viewType != -1) {
                this.view = itemView;
                type = (ImageView) itemView.findViewById(R.id.type);
                name = (TextView) itemView.findViewById(R.id.title);
                person = (TextView) itemView.findViewById(R.id.person);
                money = (TextView) itemView.findViewById(R.id.money);
                src=(ImageView) itemView.findViewById(R.id.image);
            }

        }

    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        if (getItemViewType(position) != -1) {
            if (onItemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListener.onItemClickListener(v, position);
                    }
                });
            }
            // Type "10" shows a fixed label in place of the price. Other types show the currency
            // sign followed by getPrice.
            if (datas.get(position).getType() != null && datas.get(position).getType().equals("10")) {
                holder.money.setText("\u514d\u8d39");
            } else {
                holder.money.setText("\uFFE5" + datas.get(position).getPrice());
            }
            // The badge appears for type 4 or 11, or for either of the two course-type literals.
            // getCourseType is read only when getType is non-null, and it must then be non-null
            // unless the type is 4 or 11, because equals is called on it.
            if (datas.get(position).getType() != null && (datas.get(position).getType().equals("4") || datas.get(position).getType().equals("11")
                    || (datas.get(position).getCourseType().equals("线下")|| datas.get(position).getCourseType().equals("直播")))) {
                holder.type.setVisibility(View.VISIBLE);
                // Type 4 or the first course-type literal uses the offline image; every other
                // match uses the webcast image.
                if (datas.get(position).getType().equals("4") ||datas.get(position).getCourseType().equals("线下")) {
                    holder.type.setImageResource(R.drawable.offline);
                } else {
                    holder.type.setImageResource(R.drawable.webcast);
                }
            } else {
                holder.type.setVisibility(View.GONE);
            }

            // A null or empty play count falls back to 0 before the suffix is added.
            if (datas.get(position).getPlayCount() != null && !datas.get(position).getPlayCount().equals("")) {
                holder.person.setText(datas.get(position).getPlayCount() + "\u4eba\u6b21\u5b66\u4e60");
            } else {
                holder.person.setText("0\u4eba\u6b21\u5b66\u4e60");
            }
            holder.name.setText(datas.get(position).getTitle());
            // Picasso is asked to load only when the URL is non-empty. It shows picture_course
            // while loading and on error.
            if(datas.get(position).getUrl()!=null&&!datas.get(position).getUrl().equals("")){
                Picasso.with(mContext).load(datas.get(position).getUrl()).placeholder(R.drawable.picture_course)
                        .error(R.drawable.picture_course).into(holder.src);
            }
        }
    }

    private View footView;

    /**
     * Must be set before the footer row is created, because onCreateViewHolder passes this view
     * straight to the holder.
     */
    public void setFootView(View foot) {
        footView = foot;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == -1) {
            view = footView;
        } else {
            // 2 表示grid类型;1表示list类型
            if (type == grid) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_list_class_two, parent, false);
            } else {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_list_class, parent, false);
            }
        }
        return new MyViewHolder(view, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the footer. With 5 elements, position 4 returns -1 and
        // positions 0 to 3 return 0.
        return datas.size() - 1 == position ? -1 : 0;
    }

    /**
     * item监听
     */
    public interface OnItemClickListener {
        /**
         * item点击的回调
         *
         * @param view
         * @param position
         */
        void onItemClickListener(View view, int position);
    }

}
