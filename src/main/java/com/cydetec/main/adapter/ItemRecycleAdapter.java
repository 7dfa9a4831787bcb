/*
 * Lays out a grid of home shortcut tiles in a RecyclerView, each with an icon, a label and a click
 * action chosen only by adapter position. getItemCount takes the tile count from the size of the
 * string list passed in, but onBindViewHolder does not read the list's contents; labels, icons and
 * actions all come from the switch on position. Each bind also resizes the tile and its icon from
 * the current screen width, so tile size follows the screen rather than the item layout. A click
 * opens ExamActivity, loads a page through IntentChange.startHTML, or shows a RemindUtils dialog
 * when RemindUtils.isWeiBu() is true.
 */
package com.cydetec.main.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torneza.ljabc.R;
import com.cydetec.main.ExamActivity;
import com.cydetec.utils.IntentChange;
import com.cydetec.utils.RemindUtils;
import com.cydetec.utils.Utils;

import java.util.ArrayList;

public class ItemRecycleAdapter extends RecyclerView.Adapter<ItemRecycleAdapter.MyViewHolder>
{
    /**
     * Only its size is used; it decides how many positions get bound, and positions past 5 get no
     * content from the switch.
     */
    private ArrayList<String> datas;
    /**
     * Used for inflation, the screen width, starting activities and showing the RemindUtils
     * dialogs.
     */
    private Activity context;

    public ItemRecycleAdapter(Activity context, ArrayList<String> datas)
    {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getItemCount() {

        return datas.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        String name = "";
        int drawableId =0;
        // The cast holds because the item was inflated with the RecyclerView as parent. Width is
        // 2/11 of the screen width and height is 20/17 of that, in integer division: for a 1080 px
        // screen, width = 2160/11 = 196 and height = 3920/17 = 230.
        RecyclerView.LayoutParams lp = ((RecyclerView.LayoutParams) holder.itemView.getLayoutParams());
        int width = Utils.getScreenWidth(context)*2/11;
        int height = width*20/17;
        lp.width= width;
        lp.height = height;
        holder.itemView.setLayoutParams(lp);
        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) holder.img_icon.getLayoutParams();
        // The icon is a square 7/16 of the tile height; with height 230 that is 1610/16 = 100 px.
        lp1.width = height*7/16;
        lp1.height = height*7/16;
        holder.img_icon.setLayoutParams(lp1);
        View.OnClickListener onClickListener = null;
        // Each case sets label, icon and listener together; for a position outside 0 to 5 the name
        // stays empty, the drawable id stays 0 and this method attaches no listener.
        switch (position)
        {
            case 0:name = "课程表";drawableId = R.drawable.kc;
                onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When isWeiBu() is true the page is not opened and a dialog with code -1
                        // is shown instead; positions 2 and 3 use the same gate.
                        if(RemindUtils.isWeiBu()){
                            RemindUtils.remindDialog(context,-1);
                        }else{
                            // The path goes to startHTML with its three %s placeholders unfilled.
                            IntentChange.startHTML(context, "schedule.html?sessionId=%s&uId=%s&weibuUser=%s");
                        }
                    }
                };
                break;
            case 1:name = "学习晨会";drawableId = R.drawable.pencil;
                onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens ExamActivity directly, with no isWeiBu check.
                        Intent in = new Intent(context, ExamActivity.class);
                        context.startActivity(in);
                    }
                };
                break;
            case 2:
                onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(RemindUtils.isWeiBu()){
                            RemindUtils.remindDialog(context,-1);
                        }else{
                            IntentChange.startHTML(context,"learnedKnowledge.html?sessionId=%s&uId=%s&weibuUser=%s&isZSD=1");
                        }
                    }
                };
                name = "知识点";drawableId = R.drawable.zhishidian_icon;break;
            case 3:
                onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(RemindUtils.isWeiBu()){
                            // Same gate as the other pages, but passes its own message string as a
                            // third argument.
                            RemindUtils.remindDialog(context,-1,"您还不是海岸员工，没有搏学争霸成绩");
                        }else{
                            IntentChange.startHTML(context,"learnedKnowledge.html?sessionId=%s&uId=%s&weibuUser=%s&isbx=1&isZSD=0");
                        }
                    }
                };
                name = "搏学成绩";drawableId = R.drawable.book_home;break;
            case 4:
                onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       // Unlike positions 0, 2 and 3, this tile opens its page without checking
                       // isWeiBu.
                       IntentChange.startHTML(context,"lectureHall.html?sessionId=%s&uId=%s&weibuUser=%s&isZSD=0");
                    }
                };
                name = "讲堂";drawableId = R.drawable.hat;break;
            case 5:name = "敬请期待";drawableId = R.drawable.home_jqqd;
                // The listener is set but its body is empty, so tapping this tile does nothing.
                onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                };
                break;
        }
        // Every case assigns a listener, so the null check only matters for positions without a
        // case.
        if(onClickListener!=null) holder.itemView.setOnClickListener(onClickListener);
        holder.img_icon.setImageResource(drawableId);
        holder.text_name.setText(name);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the item receives RecyclerView.LayoutParams, which
        // onBindViewHolder casts and resizes.
        View view = LayoutInflater.from(context).inflate(R.layout.item_head_group,parent,false);
        return new MyViewHolder(view);
    }
    class MyViewHolder extends RecyclerView.ViewHolder
    {
        ImageView img_icon;
        TextView text_name;
        public MyViewHolder(View itemView) {
            super(itemView);
            // Both views are looked up once per holder, so each bind only sets the image, the text
            // and the sizes.
            img_icon = (ImageView) itemView.findViewById(R.id.img_icon);
            text_name = (TextView) itemView.findViewById(R.id.text_icon_name);
        }
    }
}
