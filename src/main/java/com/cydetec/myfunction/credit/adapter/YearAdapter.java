/*
 * Binds each year string to the item_textview of one text_item row; ArrayAdapter keeps the given
 * list, so changes to it show after notifyDataSetChanged.
 */
package com.cydetec.myfunction.credit.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.torneza.ljabc.R;

import java.util.ArrayList;

/**
 * The years of the credit detail's year list, one text row each.
 */
public class YearAdapter extends ArrayAdapter<String> {

    public YearAdapter(Context context, ArrayList<String> datas) {
        super(context, R.layout.text_item, R.id.item_textview, datas);
    }
}
