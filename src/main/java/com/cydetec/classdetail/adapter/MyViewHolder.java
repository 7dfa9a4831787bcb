/*
 * Holds one catalogue row's views, looked up once when the row is created so that binding a
 * recycled row needs no further lookups.
 */
package com.cydetec.classdetail.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torneza.ljabc.R;

/**
 * Views of one catalogue row (item_class_catalogue): watch progress, section name, the type tag
 * and the section's introduction.
 */
public class MyViewHolder extends RecyclerView.ViewHolder {
    ImageView img_ptrogress;
    TextView tv_name;
    TextView tv_type;
    TextView tv_introduce;

    /**
     * itemView must contain all four ids; a missing id leaves its field null, and a view of the
     * wrong class fails the cast here.
     */
    public MyViewHolder(View itemView) {
        super(itemView);
        img_ptrogress = (ImageView) itemView.findViewById(R.id.img_progress);
        tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        tv_type = (TextView) itemView.findViewById(R.id.tv_catalogue_type);
        tv_introduce = (TextView) itemView.findViewById(R.id.tv_introduce);
    }
}
