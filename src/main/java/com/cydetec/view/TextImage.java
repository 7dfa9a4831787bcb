/*
 * Builds a RelativeLayout holding one TextView and one ImageView, both created in init from the
 * TextImage attributes. The three-argument constructor, which the other two chain to, passes the
 * AttributeSet to init. The text gets a fixed id so that the image's layout rule can name it as
 * its anchor, and both children share one centring rule so they line up on the same axis.
 */
package com.cydetec.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torneza.ljabc.R;

/**
 * Text plus image, arranged by the drawableShow attribute: 1 puts the text right and the image
 * left, 3 text left and image right, 4 text top and image below; any other value puts the text at
 * the bottom with the image above. The margin sits on the text's side facing the image.
 */
public class TextImage extends RelativeLayout {

	private TextView textview;
	private ImageView drawableView;
	private Context mContext;

	public TextImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init(attrs);
	}

	public TextImage(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TextImage(Context context) {
		this(context, null);
	}

	private void init(AttributeSet attrs) {
		// Every read must come before the recycle at the end.
		TypedArray arry = mContext.obtainStyledAttributes(attrs,
				R.styleable.TextImage);

		// The size defaults to 42 raw pixels and is applied in pixels below.
		int textSize = (int) arry.getDimension(R.styleable.TextImage_contextSize, 42);
		String text = arry.getString(R.styleable.TextImage_contextText);
		int textcolor = arry.getColor(R.styleable.TextImage_contextColor, Color.BLACK);
		// 初始化TextView
		textview = new TextView(mContext);
		textview.setText(text);
		textview.setId(0xAAAAAA);
		textview.setTextColor(textcolor);
		textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

		LayoutParams textLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// 初始化imageview
		drawableView = new ImageView(mContext);
		Drawable drawable = arry.getDrawable(R.styleable.TextImage_drawableSrc);
		drawableView.setImageDrawable(drawable);
		// -1 marks a missing attribute. It must be swapped for WRAP_CONTENT, because -1 equals
		// MATCH_PARENT and would make the image fill the parent.
		int height = arry.getDimensionPixelOffset(R.styleable.TextImage_imageHeight, -1);
		int width = arry.getDimensionPixelOffset(R.styleable.TextImage_imageWidth, -1);
		if (height == -1) {
			height = LayoutParams.WRAP_CONTENT;
		}
		if (width == -1) {
			width = LayoutParams.WRAP_CONTENT;
		}
		LayoutParams imageLp = new LayoutParams(width, height);

		// The gap between text and image defaults to 26 px.
		int drawablepadding = arry.getDimensionPixelOffset(R.styleable.TextImage_drawablePadding, 26);

		// A missing drawableShow gives 0, which takes the default branch.
		int drawableshow = arry.getInt(R.styleable.TextImage_drawableShow, 0);

		int textCenter;
		int textShow;
		int imageShow;
		switch (drawableshow) {
		// Example for 1: the text hugs the right edge, the image sits to its left, and the 26 px
		// margin lies between them.
		case 1:
			textCenter = RelativeLayout.CENTER_VERTICAL;
			textShow = RelativeLayout.ALIGN_PARENT_RIGHT;
			imageShow = RelativeLayout.LEFT_OF;
			textLp.leftMargin = drawablepadding;
			break;
		case 3:
			textCenter = RelativeLayout.CENTER_VERTICAL;
			textShow = RelativeLayout.ALIGN_PARENT_LEFT;
			imageShow = RelativeLayout.RIGHT_OF;
			textLp.rightMargin = drawablepadding;
			break;
		case 4:
			textCenter = RelativeLayout.CENTER_HORIZONTAL;
			textShow = RelativeLayout.ALIGN_PARENT_TOP;
			imageShow = RelativeLayout.BELOW;
			textLp.bottomMargin = drawablepadding;
			break;

		default:
			textCenter = RelativeLayout.CENTER_HORIZONTAL;
			textShow = RelativeLayout.ALIGN_PARENT_BOTTOM;
			imageShow = RelativeLayout.ABOVE;
			textLp.topMargin = drawablepadding;
			break;
		}
		// The image is anchored to the text by its id, and the same centring rule on both keeps
		// them aligned.
		imageLp.addRule(imageShow, 0xAAAAAA);
		imageLp.addRule(textCenter);
		textLp.addRule(textCenter);
		textLp.addRule(textShow);

		addView(drawableView);
		addView(textview);
		// The params are set after adding; RelativeLayout reads them on the next layout pass.
		textview.setLayoutParams(textLp);
		drawableView.setLayoutParams(imageLp);
		arry.recycle();

	}
}
