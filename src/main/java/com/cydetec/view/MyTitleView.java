/*
 * Builds a title bar: a centred title TextView, a clickable left ImageView and a full-width
 * divider pinned to the bottom. The three-argument constructor, which the other two chain to,
 * creates the children through init(), styles them from the MyTitleView attributes and adds them.
 * It keeps leftPadding and imagePadding so that views passed later to addRightView match the left
 * image. The context must be an Activity, because the left margin comes from the window's display
 * width.
 */
package com.cydetec.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torneza.ljabc.R;
import com.cydetec.myfunction.utils.Utils;

public class MyTitleView extends RelativeLayout {
	
	private Context mContext;
	private TextView titleView;
	private ImageView leftImage;
	private View bottomLine;
	/**
	 * Pixel value from titleLeftPadding, 3 px by default; every view passed to addRightView reuses
	 * it as its end margin.
	 */
	float leftPadding;
	/**
	 * Half the gap between the bar height and the left image height; computed in the constructor
	 * and shared with addRightView.
	 */
	private int imagePadding;

	public MyTitleView(Context context) {
		this(context,null);
	}

	public MyTitleView(Context context,AttributeSet attrs) {
		this (context,attrs,0);
	}
	
	private void init() {
		bottomLine = new View(mContext);
		leftImage = new ImageView(mContext);
		titleView = new TextView(mContext);
	}
	
	/**
	 * The listener receives the left ImageView as v, and it replaces any click listener set
	 * before.
	 */
	public void setLeftImageListener(final OnImageClickListner onImageClickListner){
		leftImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onImageClickListner.onImageClickListner(v);
			}
		});
	}
	
	public void setTitle(String title){
		titleView.setText(title);
	}
	
	/**
	 * The passed view is sized 44dp square and kept the left-padding distance from the end edge.
	 */
	public void addRightView(View view,final OnImageClickListner onImageClickListner){
		// The view is added before its params are read, so the layout gives it RelativeLayout
		// params, which the cast on the next line needs.
		addView(view);
		  LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
		  // With the default sizes at density 3, imagePadding is 53, so each side gets 53 * 3 / 4
		  // = 39 px.
		  view.setPadding(imagePadding * 3/4, imagePadding * 3/4,  imagePadding* 3/4,imagePadding * 3/4);
		  layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
		  layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		  layoutParams.width = Utils.dip2px(mContext, 44.0F);
		  layoutParams.height = Utils.dip2px(mContext, 44.0F);
		  layoutParams.rightMargin = (int) leftPadding;
		  view.setLayoutParams(layoutParams);
		  if(onImageClickListner !=null){
			  view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onImageClickListner.onImageClickListner(v);
				}
			});
		  }

	}

	public MyTitleView(Context context,AttributeSet attrs,int defStyle) {
		super(context,attrs,defStyle);
		 mContext = context;
		 init();
		 TypedArray arry = context.obtainStyledAttributes(attrs, R.styleable.MyTitleView);
		 
		 String title = arry.getString(R.styleable.MyTitleView_titleText);
		 // These defaults are raw pixels (42 px text, 2 px line, 3 px padding, 26 px image),
		 // unlike the 44dp height default.
		 int titleSize = (int) arry.getDimension(R.styleable.MyTitleView_titleSize, 42);
		 int titleColor = arry.getColor(R.styleable.MyTitleView_titleColor, Color.BLACK);
		 // Colour 0 is fully transparent, so the divider stays invisible unless titleBottomColor
		 // is set.
		 int bottomColor = arry.getColor(R.styleable.MyTitleView_titleBottomColor, 0);
		 int bottomHeight = arry.getDimensionPixelOffset(R.styleable.MyTitleView_titleBottomHeight, 2);
		 leftPadding = arry.getDimensionPixelOffset(R.styleable.MyTitleView_titleLeftPadding, 3);
		 
		 Drawable drawable = arry.getDrawable(R.styleable.MyTitleView_titleLeftSrc);
		 int leftImageHeight = arry.getDimensionPixelOffset(R.styleable.MyTitleView_titleImageHeight, 26);
		 int height = arry.getDimensionPixelOffset(R.styleable.MyTitleView_titleHeight, Utils.dip2px(mContext, 44.0F));
		 
		 arry.recycle();
		 
		 LayoutParams layoutPrams = new  LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		 layoutPrams.addRule(RelativeLayout.CENTER_IN_PARENT);
		 titleView.setLayoutParams(layoutPrams);
		 
		 
		 
		 LayoutParams leftLayoutPrams = new  LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		 leftLayoutPrams.addRule(RelativeLayout.CENTER_VERTICAL);
		 
		 
		 // Example: a height of 132 px (44dp at density 3) and an image height of 26 px give (132
		 // - 26) / 2 = 53.
		 imagePadding = (height - leftImageHeight) / 2;
		 
		 // The left image is 3/4 as wide as the bar is tall: 132 px gives 99 px.
		 leftLayoutPrams.width = height * 3/4;
		 leftLayoutPrams.height = height;
		 
		 // A context that is not an Activity, such as an application context, throws
		 // ClassCastException here.
		 Activity activity = (Activity) context;
		 
		 Point outSize = new Point();
		 
		 activity.getWindowManager().getDefaultDisplay().getSize(outSize);
		 
		 // The left inset is 1/45 of the display width: 1080 px gives 24 px.
		 leftLayoutPrams.leftMargin = outSize.x / 45;
		 leftImage.setLayoutParams(leftLayoutPrams);
		 leftImage.setPadding(imagePadding / 2, imagePadding / 2, imagePadding / 2,imagePadding / 2);
		 
		 
		 LayoutParams bottomParams = new  LayoutParams(LayoutParams.MATCH_PARENT, bottomHeight);
		 bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		 
		 bottomLine.setLayoutParams(bottomParams);
		 
		 if(title!=null){
			 titleView.setText(title);
		 }
		 titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
		 titleView.setTextColor(titleColor);
		 leftImage.setImageDrawable(drawable);
		 bottomLine.setBackgroundColor(bottomColor);
		 
		 addView(titleView);
		 addView(leftImage);
		 addView(bottomLine);
	}
	
	public interface OnImageClickListner{
		
		public void onImageClickListner(View v);
		
	}

}
