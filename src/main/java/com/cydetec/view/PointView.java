/*
 * Draws a filled, anti-aliased circle centred in the padded area, with a diameter equal to the
 * shorter padded side.
 */
package com.cydetec.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 实心圆点，颜色由 setColor 设置
 */
public class PointView extends View {

	private Paint paint;

	public PointView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// A new Paint is black by default, so the dot is black until setColor is called.
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
	}

	/** 圆点颜色（颜色值，不是资源 id） */
	public void setColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Example: a padded area of 20 x 12 gives radius 6, centred in that area.
		float radius = Math.min(width, height) / 2f;
		canvas.drawCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f, radius, paint);
	}
}
