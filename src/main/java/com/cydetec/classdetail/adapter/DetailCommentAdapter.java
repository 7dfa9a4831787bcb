/*
 * Renders a flattened list of comment threads in which each bean's getType selects the row. HEAD
 * rows are main messages; SECOND rows are replies laid out under them. MORE rows open the full
 * reply list, and other types reuse the footer view. Clicks reach one listener as a position plus
 * an action code (ITEM, DELETE, PRAISE, REPLY or MORE). A praise click updates the bean and the
 * row at once, then notifies the listener. A reply row's padding depends on whether its neighbours
 * are HEAD rows, so list order sets the thread layout.
 */
package com.cydetec.classdetail.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torneza.ljabc.R;
import com.cydetec.classdetail.bean.MainMsgBean;
import com.cydetec.utils.DisplayUtil;
import com.cydetec.utils.ImageLoadUtils;
import com.cydetec.view.CircleImageView;

import java.util.ArrayList;

public class DetailCommentAdapter extends RecyclerView.Adapter<DetailCommentAdapter.MyViewHolder> {
    private ArrayList<MainMsgBean> datas;
    private Context mContext;
    private View footview;
    /**
     * Compared with getHpuaAskUser to choose delete handling; it must be set before binding
     * because equals is called on it.
     */
    private String personId;//登陆用户id
    /**
     * View types are 1 to 4; the action codes below are multiples of 16 from 16 to 64, so no
     * action code equals a view type.
     */
    public static final int HEAD = 1;    //主消息
    public static final int SECOND = 2;
    public static final int MORE = 3;   //查看更多
    public static final int FOOTVIEW = 4;
    public static final int REPLY = 16;   //回复
    public static final int PRAISE = 32;   //点赞
    public static final int DELETE = 48;   //删除
    public static final int ITEM = 64;   //点击item

    public void setPersonId(String person) {
        personId = person;
    }

    public DetailCommentAdapter(Context context, ArrayList<MainMsgBean> msgBeen) {
        mContext = context;
        datas = msgBeen;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClickListener(View view, int position, int type);
    }

    public void setOnItemClickListener(OnItemClickListener onClickListener) {
        onItemClickListener = onClickListener;
    }

    public void setFootView(View view) {
        footview = view;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // 10dp converted to pixels is the base unit for reply padding; at density 3 it is 30 px.
        final int padding = DisplayUtil.dip2px(mContext, 10);
        if (getItemViewType(position) == HEAD) {
            final MainViewHolder h = ((MainViewHolder) holder);
            String path;
            // Face values containing "http" are used unchanged; others, including null, are
            // appended to a fixed host prefix.
            if (datas.get(position).getUserFace() != null && datas.get(position).getUserFace().contains("http")) {
                path = datas.get(position).getUserFace();
            } else {
                path = "http://app.sample-host.example" + datas.get(position).getUserFace();
            }
            ImageLoadUtils.with(mContext).load(path).err(R.drawable.comment_head).placeholder(R.drawable.comment_head).into(h.circleImageView);
            // The divider is hidden on the first row and shown on every other main message.
            if (position == 0) {
                h.line.setVisibility(View.GONE);
            } else {
                h.line.setVisibility(View.VISIBLE);
            }
            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClickListener(v, position, ITEM);
                }
            });
            h.comment.setText(datas.get(position).getHpuaAskQues());
            h.time.setText(datas.get(position).getHpuaUpdateTime());
            // Only the author sees the delete button; it reports DELETE with the bind-time
            // position.
            if (personId.equals(datas.get(position).getHpuaAskUser())) {
                h.delete.setVisibility(View.VISIBLE);
                h.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListener.onItemClickListener(v, position, DELETE);
                    }
                });
            } else {
                h.delete.setVisibility(View.GONE);
            }

            // A praise value of 0 means not yet praised by this user; any other value shows the
            // selected icon.
            if (datas.get(position).getPraise() == 0) {
                h.imgPraise.setImageResource(R.drawable.comment_zan_normal);

            } else {
                h.imgPraise.setImageResource(R.drawable.comment_zan_selected);
            }

            //点赞
            h.imgPraise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles locally before notifying: a count of 5 that is not praised becomes 6
                    // with the selected icon and praise 1, and a second click returns it to 5.
                    // Writing into the bean keeps the state when the row is rebound.
                    if (datas.get(position).getPraise() == 0) {
                        datas.get(position).setClickpraiseCnt(datas.get(position).getClickpraiseCnt() + 1);
                        h.tvPraise.setText(datas.get(position).getClickpraiseCnt() + "");
                        h.imgPraise.setImageResource(R.drawable.comment_zan_selected);
                        datas.get(position).setPraise(1);
                    } else {
                        datas.get(position).setClickpraiseCnt(datas.get(position).getClickpraiseCnt() - 1);
                        h.tvPraise.setText(datas.get(position).getClickpraiseCnt() + "");
                        datas.get(position).setPraise(0);
                        h.imgPraise.setImageResource(R.drawable.comment_zan_normal);
                    }
                    onItemClickListener.onItemClickListener(v, position, PRAISE);
                }
            });
            h.imgReply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClickListener(v, position, REPLY);
                }
            });
            h.perName.setText(datas.get(position).getSyusName());
            // Praise and reply counts are rewritten on every bind so recycled holders do not show
            // another row's numbers.
            h.tvPraise.setText(datas.get(position).getClickpraiseCnt() + "");
            h.tvReply.setText(datas.get(position).getAnserCnt() + "");
        }
        if (getItemViewType(position) == SECOND) {
            SecondViewHolder h = ((SecondViewHolder) holder);
            // The top image is hidden first and shown again below only for the first reply, since
            // holders are recycled.
            h.top.setVisibility(View.GONE);

            // The name and " : " prefix is coloured gray_99 and the rest gray_33. For the name
            // "Bo", the prefix "Bo : " is 5 characters, so characters 0 to 4 get the first span
            // and the text after them gets the second.
            int headLength = (datas.get(position).getSyusName() + " : ").length();
            String text = datas.get(position).getSyusName() + " : " + datas.get(position).getHpuaAskQues();
            Spannable spannableString = new SpannableString(text);
            ForegroundColorSpan spanOne = new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.gray_99));
            spannableString.setSpan(spanOne, 0, headLength, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            ForegroundColorSpan spanTwo = new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.gray_33));
            spannableString.setSpan(spanTwo, headLength, text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            h.comment.setText(spannableString);
            // A click on the user's own reply reports DELETE; a click on anyone else's reports
            // ITEM.
            if(personId.equals(datas.get(position).getHpuaAskUser())){
                h.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListener.onItemClickListener(v, position, DELETE);
                    }
                });
            }else {
                h.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListener.onItemClickListener(v, position, ITEM);
                    }
                });
            }

            // A reply directly after a HEAD row is the first in its thread and gets the full top
            // padding. With padding 30 px, the left padding is 30*75/100 = 22 px and the top is 30
            // px, and the bottom is 30*3/8 = 11 px if the thread continues.
            if (getItemViewType(position - 1) == HEAD) {
                //第一条第二消息
                h.top.setVisibility(View.VISIBLE);
                h.comment.setPadding(padding * 75 / 100, padding, 0, padding * 3 / 8);
                // The thread counts as ending when there is no next row or the next row is HEAD.
                // The reply then gets 30*12/10 = 36 px of outer bottom padding, and its comment
                // gets a full 30 px bottom padding. A following MORE row counts as continuing.
                if (position + 1 < datas.size() && getItemViewType(position + 1) != HEAD) {
                    h.itemView.setPadding(0, 0, padding, 0);
                } else {
                    h.itemView.setPadding(0, 0, padding, padding * 12 / 10);
                    h.comment.setPadding(padding * 75 / 100, padding, 0, padding);
                }
            } else if (position + 1 < datas.size() && getItemViewType(position + 1) != HEAD) {
                //中间位置
                h.itemView.setPadding(0, 0, padding, 0);
                h.comment.setPadding(padding * 75 / 100, padding * 3 / 8, 0, padding * 3 / 8);
            } else {
                //最后一条
                h.itemView.setPadding(0, 0, padding, padding * 12 / 10);
                h.comment.setPadding(padding * 75 / 100, padding * 3 / 8, 0, padding);
            }
        }
        if (getItemViewType(position) == MORE) {
            MoreViewHolder h = ((MoreViewHolder) holder);
            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClickListener(v, position, MORE);
                }
            });
            // The label shows the thread's total reply count from getAnserCnt, e.g. "查看全部8条回复 >".
            h.tvBack.setText("查看全部" + datas.get(position).getAnserCnt() + "条回复 >");
        }
    }

    @Override
    public int getItemViewType(int position) {
        return datas.get(position).getType();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HEAD) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_comment_main_chat, parent, false);
            return new MainViewHolder(view);
        } else if (viewType == MORE) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_comment_more, parent, false);
            return new MoreViewHolder(view);
        } else if (viewType == SECOND) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_comment_second_chat, parent, false);
            return new SecondViewHolder(view);
        } else {
            // Every remaining type, FOOTVIEW included, is wrapped around the one footer view from
            // setFootView.
            return new MyViewHolder(footview);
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
        TextView tvPraise;
        TextView tvReply;
        ImageView imgPraise;
        ImageView imgReply;
        View line;

        public MainViewHolder(View itemView) {
            super(itemView);
            line = itemView.findViewById(R.id.view_line);
            circleImageView = (CircleImageView) itemView.findViewById(R.id.img_per_head);
            perName = (TextView) itemView.findViewById(R.id.tv_frist_name);
            comment = (TextView) itemView.findViewById(R.id.tv_comment);
            time = (TextView) itemView.findViewById(R.id.tv_time);
            delete = (TextView) itemView.findViewById(R.id.tv_delete);
            tvPraise = (TextView) itemView.findViewById(R.id.tv_praise);
            tvReply = (TextView) itemView.findViewById(R.id.tv_reply_number);

            imgPraise = (ImageView) itemView.findViewById(R.id.img_praise);
            imgReply = (ImageView) itemView.findViewById(R.id.image_reply);

        }
    }

    class SecondViewHolder extends MyViewHolder {
        ImageView top;
        TextView comment;

        public SecondViewHolder(View itemView) {
            super(itemView);
            // The first-reply marker is looked up by img_top and shown only on the first reply of
            // a thread.
            top = (ImageView) itemView.findViewById(R.id.img_top);
            comment = (TextView) itemView.findViewById(R.id.tv_second_comment);
        }
    }

    class MoreViewHolder extends MyViewHolder {
        TextView tvBack;

        public MoreViewHolder(View itemView) {
            super(itemView);
            tvBack = (TextView) itemView.findViewById(R.id.tv_msg_number);
        }
    }
}
