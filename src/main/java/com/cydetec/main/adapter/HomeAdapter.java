/*
 * Drives the home-page RecyclerView, where every row is a bean in one list and its showType picks
 * the row kind. The kinds are section titles, two-column course cards, one-column course rows, and
 * externally supplied header, progress and footer views. The host sets those extra views and the
 * click listener, then supplies data through the constructor or setdata. getItemViewType turns
 * showType into a view type, onCreateViewHolder builds the matching holder, and onBindViewHolder
 * fills only title and course rows. Taps on a title's more link and on course rows both go to the
 * same listener with the adapter position.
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
import com.cydetec.utils.DisplayUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 首页adapter
 */
public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.MyViewHolder> {

    /**
     * Type ranges work as follows: exactly header means the head view, values strictly between
     * header and foot mean the progress view, and exactly foot means the footer view.
     */
    public final int header = 10000;//头部的类型，大于它的为顶部progress
    public final int foot = 20000;//底部的类型

    private Context mContext;

    private ArrayList<ClassItemBean> mDatas;

    private OnItemClickListener onItemClickListener;//点击监听

    private View footView;

    private View headView, progressView;

    /**
     * construct构造器
     *
     * @param context
     * @param datas   首页具体item
     */
    public HomeAdapter(Context context, ArrayList<ClassItemBean> datas) {
        this.mContext = context;
        // Copies the given elements into the adapter's own list, so later changes to the caller's
        // list do not reach the adapter until setdata is called.
        mDatas = new ArrayList<>();
        mDatas.addAll(datas);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setdata(ArrayList<ClassItemBean> datas) {
        mDatas.clear();
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    //增加headview
    public void addHeaderView(View view) {
        // These setters do not notify. Each view must be set before a row of its type is created,
        // since RecyclerView.ViewHolder rejects a null itemView.
        headView = view;
    }

    /*增加footview*/
    public void addFootView(View view) {
        footView = view;
    }

    //增加头部progress
    public void addHeaderProgress(View view) {
        progressView = view;
    }


    //获取itemViewType
    @Override
    public int getItemViewType(int position) {
        // A showType of header or above is returned unchanged: 10000 is the head, 10001 to 19999
        // the progress view, and 20000 the footer. Below header, 1 gives a title, 2 a grid card,
        // and anything else 3, a list row.
        return mDatas.get(position).getShowType() >= header ? mDatas.get(position).getShowType() :
                mDatas.get(position).getShowType() >= foot ? foot : mDatas.get(position).getShowType() == 1 ? 1
                : mDatas.get(position).getShowType() == 2 ? 2 : 3;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder vh, final int position) {
        // Header, progress and footer rows get no binding; their views are shown as supplied.
        if (getItemViewType(position) < header && getItemViewType(position) < foot) {
            if (getItemViewType(position) == 1) {
                TitleItemHolder titleHolder = (TitleItemHolder) vh;
                // The more link is hidden for one fixed title and shown for all others. Both
                // branches are needed because title holders are recycled.
                if ("新课上架".equals(mDatas.get(position).getTitle())) {
                    titleHolder.more.setVisibility(View.GONE);
                } else {
                    titleHolder.more.setVisibility(View.VISIBLE);
                }

                // This listener is attached without a null check, so setOnItemClickListener must
                // be called before title rows are bound if the more link can be tapped.
                titleHolder.more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListener.onItemClickListener(v, position);
                    }
                });
                titleHolder.name.setText(mDatas.get(position).getTitle());
                // getType must be non-null on title rows. Types 2 and 4 get their own icons; every
                // other type gets the quality icon.
                if (mDatas.get(position).getType().equals("2")) {
                    titleHolder.image.setImageResource(R.drawable.openclass);
                } else if(mDatas.get(position).getType().equals("4")){
                    titleHolder.image.setImageResource(R.drawable.newclass);
                }else{
                    titleHolder.image.setImageResource(R.drawable.quality);
                }
            } else {
                if (getItemViewType(position) == 2) {
                    int t;
                    // t counts grid rows from the first data position, skipping the head view when
                    // one is set.
                    if (headView != null) {
                        t = position - 1;
                    } else {
                        t = position;
                    }
                    int normal = DisplayUtil.dip2px(mContext, 0f);
                    int far = DisplayUtil.dip2px(mContext, 10f);
                    // The layout params are changed in place on every bind, so a recycled card
                    // never keeps the margins of its previous position.
                    RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) vh.itemView.getLayoutParams();
                    // Alternates left and right margins so each column gets a 10dp gap on its
                    // outer side. Subtracting (t - 1) / 7 flips the parity every seven positions.
                    // For example, t = 1 gives 1 (wide right), t = 2 gives 2 (wide left), t = 8
                    // gives 8 - 1 = 7 (wide right), and t = 9 gives 9 - 1 = 8 (wide left).
                    if ((t - ((t - 1) / 7)) % 2 == 0) {
                        lp.leftMargin = far;
                        lp.rightMargin = normal;
                    } else {
                        lp.leftMargin = normal;
                        lp.rightMargin = far;
                    }
                }
                ItemViewHolder itemHolder = (ItemViewHolder) vh;
                if (onItemClickListener != null) {
                    itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onItemClickListener.onItemClickListener(v, position);
                        }
                    });
                }

                // getType must be non-null on course rows. Type 10 shows a fixed label instead of
                // the price.
                if (mDatas.get(position).getType().equals("10")) {
                    itemHolder.money.setText("\u514d\u8d39");
                } else {
                    itemHolder.money.setText("\uFFE5" + mDatas.get(position).getPrice());
                }

                // The literal string "null" is treated like an empty play count and shown as 0.
                if (mDatas.get(position).getPlayCount() != null && (!mDatas.get(position).getPlayCount().equals("")
                        && !mDatas.get(position).getPlayCount().equals("null"))) {
                    itemHolder.person.setText(mDatas.get(position).getPlayCount() + "\u4eba\u6b21\u5b66\u4e60");
                } else {
                    itemHolder.person.setText("0\u4eba\u6b21\u5b66\u4e60");
                }
                itemHolder.name.setText(mDatas.get(position).getTitle());
                if (mDatas.get(position).getUrl() != null && !mDatas.get(position).getUrl().equals("")) {

                    Picasso.with(mContext).load(mDatas.get(position).getUrl()).placeholder(R.drawable.picture_course)
                            .error(R.drawable.picture_course).into(itemHolder.src);
                }
                // Only types 4 and 11 show a badge here, offline for 4 and webcast for 11; the
                // course type is not consulted.
                if (mDatas.get(position).getType().equals("4") || mDatas.get(position).getType().equals("11")) {
                    itemHolder.type.setVisibility(View.VISIBLE);
                    if (mDatas.get(position).getType().equals("4")) {
                        itemHolder.type.setImageResource(R.drawable.offline);
                    } else {
                        itemHolder.type.setImageResource(R.drawable.webcast);
                    }
                } else {
                    itemHolder.type.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder vh;
        // The range check comes first so that all progress types strictly between header and foot
        // share the one progressView.
        if (viewType > header && viewType < foot) {
            vh = new MyViewHolder(progressView);
        } else if (viewType == header) {
            vh = new MyViewHolder(headView);
        } else if (viewType == foot) {
            vh = new MyViewHolder(footView);
        } else if (viewType == 1) {
            vh = new TitleItemHolder(LayoutInflater.from(mContext).inflate(R.layout.item_kind_title, parent, false));

        } else if (viewType == 2) {
            vh = new ItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_list_class_two, parent, false));

        } else {
            vh = new ItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_list_class, parent, false));
        }
        return vh;
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        public MyViewHolder(View itemView) {
            super(itemView);
        }
    }

    class TitleItemHolder extends MyViewHolder {
        TextView more;
        ImageView image;
        TextView name;

        public TitleItemHolder(View itemView) {
            super(itemView);
            more = (TextView) itemView.findViewById(R.id.intent_search);
            name = (TextView) itemView.findViewById(R.id.title_name);
            image = (ImageView) itemView.findViewById(R.id.title_image);
        }
    }

    class ItemViewHolder extends MyViewHolder {
        View view;
        ImageView type;
        ImageView src;
        TextView name;
        TextView person;
        TextView money;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            type = (ImageView) itemView.findViewById(R.id.type);
            name = (TextView) itemView.findViewById(R.id.title);
            person = (TextView) itemView.findViewById(R.id.person);
            money = (TextView) itemView.findViewById(R.id.money);
            src = (ImageView) itemView.findViewById(R.id.image);
        }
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
