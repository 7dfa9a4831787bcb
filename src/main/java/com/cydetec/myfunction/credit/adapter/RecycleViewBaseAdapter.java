/*
 * Base for the RecyclerView adapters here: it binds with plain RecyclerView.ViewHolder and holds
 * one item-click listener, stored by setOnItemClickListener in a public field that subclasses may
 * read.
 */
package com.cydetec.myfunction.credit.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView 适配器的基类，提供条目点击回调
 */
public abstract class RecycleViewBaseAdapter<ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        mOnItemClickListener = onItemClickListener;
    }


    public  interface OnItemClickListener{
        void onItemClickListener(View view,int position);
    }
}
