/*
 * Draws an animated pie chart. setProgress takes slice angles in degrees, and a 500 ms animation
 * grows the pie clockwise from 0 to 360 degrees, filling slices in order and redrawing each frame.
 * onMeasure fits a square, inset by padding, at the center of the view. onDraw paints each
 * non-empty slice in its color, nudged outward along its middle angle. Until data is set, one full
 * circle in the first color is shown.
 */
package com.cydetec.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.cydetec.myfunction.utils.Utils;

public class CircleView extends View {
	private Paint colorPaint;

	private CircleAnimation animation;

	/**
	 * Entries are passed to ContextCompat.getColor, so they must be color resource ids. Slices
	 * past the array length reuse colors from the start.
	 */
	private int[] colors= Utils.COLORS;
	private RectF rectF;
	private int[] datas;
	private int[] progress;
	private Context context;
	private int pulledSlice=-1;
	/**
	 * Distance in pixels, halved when applied, that the slice at index pulledSlice is pushed away
	 * from the center.
	 */
	private int leave=30;
	private int padding=16;
	private int interspace=0;

	public CircleView(Context context) {
		super(context);
		init();
		this.context=context;
	}

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		this.context=context;
	}

	public CircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
		this.context=context;
	}

	private void init(){
		colorPaint=new Paint();
		colorPaint.setAntiAlias(true);
		colorPaint.setStyle(Paint.Style.FILL);
		colorPaint.setColor(Color.YELLOW);
		animation=new CircleAnimation();
		animation.setDuration(500);

	}

	public void setProgress(int[] progress){
		if (progress!=null&&progress.length>0) {
			datas=progress;
			// A fresh zero-filled array, so onDraw skips any slice the animation has not reached
			// yet.
			this.progress=new int[datas.length];
		}else {
			return;
		}
		startAnimation(animation);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int diff=getWidth()-getHeight();
		if (getWidth()>getHeight()) {
			// Width 400 and height 300 give diff 100 and a rect from 66,16 to 334,284: a 268-pixel
			// square centered horizontally.
			rectF=new RectF(diff/2+padding, padding, diff/2+getHeight()-padding, getHeight()-padding);
		}else {
			diff= getHeight()-getWidth();
			rectF=new RectF(padding,diff/2+padding, getWidth()-padding, diff/2+getWidth()-padding);
		}
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int start=0;
		if (progress==null) {
			progress=new int[]{360};
		}
		if (progress.length==0) {
			return;
		}
		for (int i = 0; i < progress.length; i++) {
			if (progress[i]==0) {
				continue;
			}
			colorPaint.setColor(ContextCompat.getColor(context,colors[i%colors.length]));
			int middle=start+progress[i]/2;
			if (i!=pulledSlice) {
				int movex=(int) (interspace*Math.cos(Math.toRadians(middle))/2);
				int movey=(int) (interspace*Math.sin(Math.toRadians(middle))/2);
				RectF rectF2=new RectF(rectF.left+movex, rectF.top+movey, rectF.right+movex, rectF.bottom+movey);
				canvas.drawArc(rectF2, start, progress[i],
						true, colorPaint);
			}else {
				int movex=(int) (leave*Math.cos(Math.toRadians(middle))/2);
				int movey=(int) (leave*Math.sin(Math.toRadians(middle))/2);
				RectF rectF2=new RectF(rectF.left+movex, rectF.top+movey, rectF.right+movex, rectF.bottom+movey);
				canvas.drawArc(rectF2, start, progress[i],
						true, colorPaint);
			}
			start+=progress[i];
		}
		// Any angle the slices do not cover yet, such as the part the animation has not reached,
		// is filled with the first color.
		if (start<360) {
			colorPaint.setColor(ContextCompat.getColor(context,colors[0]));
			RectF rectF2=new RectF(rectF.left+interspace, rectF.top+interspace, rectF.right+interspace, rectF.bottom+interspace);
			canvas.drawArc(rectF2, start, 360-start, true, colorPaint);
		}
	}

	class CircleAnimation extends Animation{
		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			// At interpolatedTime 0.5 with datas {90,180,90}, 180 degrees are shared out. Slice 0
			// gets its full 90, slice 1 gets 90 of its 180, and the loop stops, leaving slice 2 at
			// 0.
			float remaining=interpolatedTime*360;
			for (int i = 0; i < datas.length; i++) {
				remaining-=datas[i];
				if (remaining<0) {
					progress[i]=(int)remaining+datas[i];
					break;
				}else {
					progress[i]=datas[i];	
				}
			}
			invalidate();
		}
	}

}
