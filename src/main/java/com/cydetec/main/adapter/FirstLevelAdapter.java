/*
 * Feeds a ListView of first-level categories and draws the entry at the stored position as
 * selected. getView inflates a fresh row on each call and styles it by comparing its index with
 * that position. Callers change the selection with setPosition and then redraw the list.
 */
package com.cydetec.main.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torneza.ljabc.R;
import com.cydetec.main.bean.ClassFirstBean;

import java.util.ArrayList;

/**
 * 一级分类列表adapter
 */
public class FirstLevelAdapter extends BaseAdapter {

    /**
     * Replaced by the constructor's list, which is used as given.
     */
    private ArrayList <ClassFirstBean> datas = new ArrayList<>();

    private Context context;

    /**
     * construct 构造器
     * @param context
     * @param datas
     */
    public FirstLevelAdapter(Context context, ArrayList <ClassFirstBean> datas) {
        this.context = context;
        this.datas = datas;
    }

    /**
     * Index of the highlighted row. It defaults to 0, so the first row is selected until
     * setPosition is called.
     */
    private int position;

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated each time and convertView is ignored, which the SuppressLint
        // covers. The layout root must be a TextView because it is cast below.
        View  view = LayoutInflater.from(context).inflate(R.layout.item_class_level_1, parent, false);

        ( ( TextView ) view).setText( datas.get( position ).getName() );

        // The selected row uses main_color at 17sp; all other rows use black at 14sp.
        if( this.position == position ){
            ( ( TextView ) view).setTextColor( ContextCompat.getColor(context , R.color.main_color) );
            ( ( TextView ) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        }else {
            ( ( TextView ) view).setTextColor( ContextCompat.getColor(context , R.color.black) );
            ( ( TextView ) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
        return view;
    }

}
