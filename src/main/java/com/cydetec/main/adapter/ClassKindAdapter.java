/*
 * Shows a category list in a RecyclerView with three row kinds, chosen from each bean's type: a
 * header image, section titles and clickable entries. getItemViewType maps the bean type to a view
 * type, onCreateViewHolder builds the matching holder, and onBindViewHolder fills it. Title dot
 * colors come from a running counter. Binding the header resets the counter and each title bind
 * advances it, so colors follow bind order rather than position. The header ImageView is kept in
 * mImg so setImgUrl can reload it after it has been created.
 */
package com.cydetec.main.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torneza.ljabc.R;
import com.cydetec.main.bean.ClassKindBean;
import com.cydetec.utils.DisplayUtil;
import com.cydetec.utils.ImageLoadUtils;
import com.cydetec.utils.Utils;
import com.cydetec.view.PointView;

import java.util.ArrayList;

/**
 * 类别适配器
 */
public class ClassKindAdapter extends RecyclerView.Adapter<ClassKindAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<ClassKindBean> mDatas;
    private OnItemClickListener onItemClickListener;//点击监听

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public ClassKindAdapter(Context context, ArrayList<ClassKindBean> datas) {
        mContext = context;
        mDatas = datas;
    }

    /**
     * Counts the titles bound since the header was last bound. It is added to mStart*6 to pick the
     * next entry of COLORS.
     */
    private int mColorPosition = 0;

    private int mStart = 0;

    /**
     * Stores the argument times six, and the bind step multiplies by six again. For example,
     * setmStart(1) stores 6, so the first title after the header uses COLORS[(36 + 0) % 15] =
     * COLORS[6].
     */
    public void setmStart(int mStart) {
        this.mStart = mStart*6;
    }

    /**
     * Fifteen color resources. The index is always wrapped with % COLORS.length, so any counter
     * value stays in range.
     */
    private final int COLORS[] = {R.color.bright_green, R.color.shallow_yellow, R.color.shallow_pink, R.color.normal_yellow, R.color.normal_purple, R.color.bright_blue
            , R.color.bright1_blue, R.color.less_red, R.color.normal_blue, R.color.less_pink, R.color.shallow_blue, R.color.less_yellow, R.color.slive_blue, R.color.dark_yellow, R.color.slive1_blue};
    public static final int HEAD = -1;//头部
    /**
     * Holds the most recently created header view so setImgUrl can load into it. It is null until
     * a header row is created.
     */
    private ImageView mImg;
    /**
     * Read by onCreateViewHolder when the header is built, so a URL passed to setImgUrl before
     * creation still applies.
     */
    private String mUrl = "w";

    @Override
    public int getItemCount() {

        return mDatas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Bean type HEAD maps to view type HEAD, type 1 maps to 0 (section title), and every other
        // type maps to 1 (entry). onCreateViewHolder and onBindViewHolder both rely on these three
        // values.
        return mDatas.get(position).getType() == HEAD ? HEAD : mDatas.get(position).getType() == 1 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        if (getItemViewType(position) == HEAD) {

            // Restarting the counter here makes the titles bound after the header start again from
            // color offset zero.
            mColorPosition = 0;
        } else if (getItemViewType(position) == 0) {
            TitleViewHolder title = (TitleViewHolder) holder;
            // Splits the name into single-character pieces so that each one is followed by two
            // spaces. With a leading pad of two spaces and a trailing space, the title is spread
            // out letter by letter.
            String[] strings = mDatas.get(position).getName().split("");
            StringBuffer sb = new StringBuffer();
            sb.append("  ");
            for (int i = 0; i < strings.length; i++) {
                sb.append(strings[i]);
                sb.append("  ");
            }
            sb.append(" ");
            title.textView.setText(sb.toString());
            // Only the row at adapter position 1 hides the line_show view. The else branch is
            // needed because title holders are recycled and may arrive with the view hidden.
            if(position==1){
                title.view.setVisibility(View.GONE);
            }else{
                title.view.setVisibility(View.VISIBLE);
            }
            title.pointView.setColor(ContextCompat.getColor(mContext, COLORS[(mStart*6+mColorPosition) % COLORS.length]));
            mColorPosition++;
        } else {
            ItemViewHolder item = (ItemViewHolder) holder;
            item.textView.setText(mDatas.get(position).getName());
            // The listener is captured only when a row is bound, so setting it later affects rows
            // only on their next bind. The callback receives the position from that bind.
            if (onItemClickListener != null) {
                item.textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListener.onItemClickListener(v, position);

                    }
                });
            }
        }
    }

    public void setImgUrl(String url){
        mUrl = url;
        // If the header has not been created yet, only mUrl is stored, and onCreateViewHolder
        // loads it later.
        if(mImg!=null){
            ImageLoadUtils.with(mContext).placeholder(R.drawable.img_gray_e).err(R.drawable.img_gray_e).load(mUrl).into(mImg);
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder vh;
        if (viewType == HEAD) {
            mImg = new ImageView(mContext);
            int padding = DisplayUtil.dip2px(mContext, 6f);
            // Header width is 9/13 of the screen and its height is 4/9 of that, in integer math. A
            // 1080 px screen gives 9720 / 13 = 747 px wide and 2988 / 9 = 332 px high.
            int width = Utils.getScreenWidth(mContext) * 9 / 13;
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(width, width * 4 / 9);
            // Vertical padding is 11/4 of the 6dp side padding. For example, 18 px sides give 198
            // / 4 = 49 px top and bottom.
            mImg.setPadding(padding, padding * 11 / 4, padding, padding * 11 / 4);
            ImageLoadUtils.with(mContext).placeholder(R.drawable.img_gray_e).err(R.drawable.img_gray_e).load(mUrl).into(mImg);
            mImg.setLayoutParams(lp);
            vh = new MyViewHolder(mImg);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_class_kind, parent, false);
            vh = new ItemViewHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_class_kind_title, parent, false);
            vh = new TitleViewHolder(view);
        }
        return vh;
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        public MyViewHolder(View itemView) {
            super(itemView);

        }
    }

    class ItemViewHolder extends MyViewHolder {
        TextView textView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.sun_name);
        }

    }
    /**
     * Holds the title text, the colored dot and the line_show view that onBindViewHolder hides at
     * position 1.
     */
    class TitleViewHolder extends MyViewHolder {
        TextView textView;
        PointView pointView;
        View view;

        public TitleViewHolder(View itemView) {
            super(itemView);
            pointView = (PointView) itemView.findViewById(R.id.point_color);
            view = itemView.findViewById(R.id.line_show);
            textView = (TextView) itemView.findViewById(R.id.title);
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
