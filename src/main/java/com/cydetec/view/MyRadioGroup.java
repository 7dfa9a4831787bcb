/*
 * Fills the group with text-only radio buttons from a label array, optionally separated by colored
 * divider views. Each setNumber call appends to the existing children.
 */
package com.cydetec.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class MyRadioGroup extends RadioGroup{
	
	private int color=Color.BLACK;
	/**
	 * Button ids count up from here: two calls with three labels each give ids 256 to 258, then
	 * 259 to 261.
	 */
	public static final int DEFAULT_FIRST=256;
	/**
	 * Buttons added so far, over every setNumber call; the next one is button number buttons.
	 */
	private int buttons;
	private Context context;
	private View view;
	private String[] datas;
	private int lineColor=Color.RED;

	public MyRadioGroup(Context context) {
		super(context);
		this.context=context;
	}
	public MyRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
	}
	public void setNumber(String[] datas) {
		this.datas=datas;
		addNewView(false);
	}
	/**
	 * Applies only to buttons created by later setNumber calls.
	 */
	public void settextColor(int color) {
		this.color=color;
	}
	public void setNumber(String[] datas,int color) {
		this.lineColor=color;
		this.datas=datas;
		addNewView(true);
	}
	public void setNumber(String[] datas,View view) {
		this.datas=datas;
		this.view=view;
		addNewView(true);
	}
	
	private void addNewView(boolean hasLine){
		// Weight 1 gives every button an equal share along the group's orientation.
		LayoutParams layoutParams =new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,1);
		LayoutParams lineParams =new LayoutParams(2,
				LayoutParams.MATCH_PARENT);
		for (int i = 0; i < datas.length; i++) {
			RadioButton radioButton=new RadioButton(context);
			if (i==0) {
				// The first button of every call starts checked.
				radioButton.setChecked(true);
			}
			radioButton.setButtonDrawable(android.R.color.transparent);
			radioButton.setText(datas[i]);
			radioButton.setTextColor(color);
			radioButton.setTextSize(13);
			radioButton.setId(DEFAULT_FIRST+buttons++);
			radioButton.setGravity(Gravity.CENTER);
			radioButton.setLayoutParams(layoutParams);
			// The context must implement View.OnClickListener, or this cast throws
			// ClassCastException.
			radioButton.setOnClickListener((OnClickListener) context);
			addView(radioButton);
			// Dividers only go between buttons, so n labels get n-1 dividers, each 2 pixels wide.
			if(hasLine&&datas.length!=i+1){
				// 一个View只能添加一次，已添加过的分割线需要新建
				if (view ==null || view.getParent() != null) {
					view=new View(context);
				} 
				view.setBackgroundColor(lineColor);
				view.setLayoutParams(lineParams);
				addView(view);
			}
		}
	}

}
