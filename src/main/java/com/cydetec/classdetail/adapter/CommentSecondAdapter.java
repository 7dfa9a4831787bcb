/*
 * Shows one main message and its replies as a RecyclerView list, picking each row's layout from
 * the MainMsgBean's getType value. HEAD rows use the main-message layout. SECOND rows use the
 * reply layout, and any other type wraps the single footer view given to setFootView. Avatar,
 * name, time and text are bound from the bean. Clicks are forwarded to the registered listener
 * with a position and an action code, DELETE or ITEM. Binding reads the login id and click
 * handlers call the listener directly, so setPersonId and setOnItemClickListener should both be
 * called before rows are shown.
 */
package com.cydetec.classdetail.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torneza.ljabc.R;
import com.cydetec.classdetail.bean.MainMsgBean;
import com.cydetec.utils.DisplayUtil;
import com.cydetec.utils.ImageLoadUtils;
import com.cydetec.utils.Utils;
import com.cydetec.view.CircleImageView;

import java.util.ArrayList;

public class CommentSecondAdapter extends RecyclerView.Adapter<CommentSecondAdapter.MyViewHolder> {
    private ArrayList<MainMsgBean> mDatas;
    private Context mContext;
    private View mFootView;
    /**
     * Compared with each bean's getHpuaAskUser to decide which rows get delete or click handling.
     */
    private String mPersonId;//登陆用户id
    /**
     * HEAD, SECOND and FOOTVIEW are view types matched against MainMsgBean.getType. ITEM and
     * DELETE are action codes passed as the listener's type argument.
     */
    public static final int HEAD = 1;    //主消息
    public static final int SECOND = 2;
    public static final int FOOTVIEW = 3;
    public static final int ITEM = 4;   //点击回复
    public static final int DELETE = 48;//删除这条回复

    public void setPersonId(String personId){
        mPersonId = personId;
    }

    public CommentSecondAdapter(Context context, ArrayList<MainMsgBean> datas) {
        mContext = context;
        mDatas = datas;
    }

    @Override
    public int getItemCount() {
        // Every list entry becomes a row, so the footer appears only if the list holds an entry
        // whose type is neither HEAD nor SECOND.
        return mDatas.size();
    }

    private OnItemClickListener mOnItemClickListener;
    public interface OnItemClickListener {
        void onItemClickListener(View view, int position,int type);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * The same view instance is wrapped by every holder created for a non-HEAD, non-SECOND type.
     */
    public void setFootView(View view) {
        mFootView = view;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        if (getItemViewType(position) == HEAD) {
            MainViewHolder h = ((MainViewHolder)holder);
            String path;
            // A face value containing "http" is used as is; anything else is appended to a fixed
            // host prefix, so "/a.png" becomes prefix + "/a.png" and a null face, by Java string
            // concatenation, becomes prefix + "null".
            if(mDatas.get(position).getUserFace() != null && mDatas.get(position).getUserFace().contains("http")){
                path = mDatas.get(position).getUserFace();
            }else {
                path = "http://app.sample-host.example" + mDatas.get(position).getUserFace();
            }
            // The same default head drawable is shown while loading and when loading fails.
            ImageLoadUtils.with(mContext).load(path).err(R.drawable.comment_head).placeholder(R.drawable.comment_head).into(h.circleImageView);
            h.comment.setText(mDatas.get(position).getHpuaAskQues());
            h.time.setText(mDatas.get(position).getHpuaUpdateTime());
            // Only the author of the main message sees the delete button; a click reports DELETE
            // with the position captured at bind time.
            if(mPersonId.equals(mDatas.get(position).getHpuaAskUser())){
                h.delete.setVisibility(View.VISIBLE);
                h.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onItemClickListener(v,position,DELETE);
                    }
                });
            }else {
                h.delete.setVisibility(View.GONE);
            }
            h.perName.setText(mDatas.get(position).getSyusName());
        }
        if (getItemViewType(position) == SECOND) {
            final SecondViewHolder h = ((SecondViewHolder) holder);
            // Position 1 shows the top image and hides the plain top view; every other reply does
            // the reverse. Both are set each time because holders are recycled.
            if (position == 1) {
                h.top.setVisibility(View.GONE);
                h.imgTop.setVisibility(View.VISIBLE);
            } else {
                h.imgTop.setVisibility(View.GONE);
                h.top.setVisibility(View.VISIBLE);
            }

            String path;
            if(mDatas.get(position).getUserFace() != null && mDatas.get(position).getUserFace().contains("http")){
                path = mDatas.get(position).getUserFace();
            }else {
                path = "http://app.sample-host.example" + mDatas.get(position).getUserFace();
            }
            ImageLoadUtils.with(mContext).load(path).err(R.drawable.comment_head).placeholder(R.drawable.comment_head).into(h.circleImageView);
            h.perName.setText(mDatas.get(position).getSyusName() + " : ");
            h.time.setText(mDatas.get(position).getHpuaUpdateTime());
            // The comment gets a negative top margin of one font height minus 2 pixels, e.g. font
            // height 40 gives topMargin -38, shifting it up by nearly a text line. It is
            // recomputed on every bind from the current text size.
            int height = Utils.getFontHeight(h.comment.getTextSize()) - 2;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) h.comment.getLayoutParams();
            layoutParams.topMargin = -height;
            h.comment.setLayoutParams(layoutParams);
            h.comment.setText(mDatas.get(position).getHpuaAskQues());
            // Own replies report ITEM with getAdapterPosition, the position at click time rather
            // than bind time. Other rows have their listener cleared so a recycled holder does not
            // keep a previous row's handler.
            if(mPersonId.equals(mDatas.get(position).getHpuaAskUser())){
                h.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onItemClickListener(v, holder.getAdapterPosition(),ITEM);
                    }
                });
            }else {
                h.itemView.setOnClickListener(null);
            }
            // Only the last row gets 12dp of bottom padding; the others reset to zero because a
            // recycled holder may carry the extra padding.
            if (position + 1 == mDatas.size()) {
                h.itemView.setPadding(0, 0, 0,  DisplayUtil.dip2px(mContext, 12));
            } else {
                h.itemView.setPadding(0, 0, 0, 0);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mDatas.get(position).getType();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than HEAD and SECOND falls through to the footer holder.
        if (viewType == HEAD) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_second_comment_main, parent, false);
            return new MainViewHolder(view);
        } else if (viewType == SECOND) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_comment_second, parent, false);
            return new SecondViewHolder(view);
        } else {
            return new MyViewHolder(mFootView);
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        public MyViewHolder(View itemView) {
            super(itemView);
        }
    }

    class MainViewHolder extends MyViewHolder {
        CircleImageView circleImageView;
        TextView perName;
        TextView comment;
        TextView time;
        TextView delete;

        public MainViewHolder(View itemView) {
            super(itemView);
            circleImageView = (CircleImageView) itemView.findViewById(R.id.img_per_head);
            perName = (TextView) itemView.findViewById(R.id.tv_frist_name);
            comment = (TextView) itemView.findViewById(R.id.tv_comment);
            time = (TextView) itemView.findViewById(R.id.tv_time);
            delete = (TextView) itemView.findViewById(R.id.tv_delete);
        }
    }

    class SecondViewHolder extends MyViewHolder {
        ImageView circleImageView;
        TextView perName;
        TextView comment;
        TextView time;
        View top;
        ImageView imgTop;

        public SecondViewHolder(View itemView) {
            super(itemView);
            // The view is cast to CircleImageView but stored in a field typed ImageView.
            circleImageView = (CircleImageView) itemView.findViewById(R.id.img_per_head);
            perName = (TextView) itemView.findViewById(R.id.tv_frist_name);
            comment = (TextView) itemView.findViewById(R.id.tv_comment);
            time = (TextView) itemView.findViewById(R.id.tv_time);
            top = itemView.findViewById(R.id.view_top);
            imgTop = (ImageView) itemView.findViewById(R.id.img_top);
        }
    }
}
