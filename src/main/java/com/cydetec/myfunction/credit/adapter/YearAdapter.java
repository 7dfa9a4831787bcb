package com.cydetec.myfunction.credit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torneza.ljabc.R;

import java.util.ArrayList;

/**
 * The years of the credit detail's year list, one text row each.
 */
public class YearAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<String> mDatas;

    public YearAdapter(Context context, ArrayList<String> datas) {
        mContext = context;
        mDatas = datas;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.text_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.item_textview)).setText(mDatas.get(position));
        return convertView;
    }
}
