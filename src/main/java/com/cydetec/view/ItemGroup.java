/*
 * Builds a row of three children from the ItemGroup styled attributes: a background image aligned
 * to the end edge, a square logo, and a text placed to the right of the logo with a configurable
 * gap.
 */
package com.cydetec.view;

import android.annotation.SuppressLint;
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
import com.cydetec.utils.DisplayUtil;

/**
 * 带图标、文字和背景图的条目
 * 
 * 
 ***/
public class ItemGroup extends RelativeLayout {
	private ImageView backImage;
	private ImageView logoImage;
	private TextView textView;

	public ItemGroup(Context context) {
		this(context, null);
	}

	public ItemGroup(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ItemGroup(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	@SuppressLint("InlinedApi")
	@SuppressWarnings({ "deprecation"})
	private void init(Context context, AttributeSet attrs) {
		TypedArray array = context.obtainStyledAttributes(attrs,R.styleable.ItemGroup);
		int textColor = array.getColor(R.styleable.ItemGroup_itemContextColor,
				Color.BLACK);
		// The default of 42 is in pixels, and the size is applied with COMPLEX_UNIT_PX so the
		// dimension value is not scaled a second time.
		int textSize = (int) array.getDimension(R.styleable.ItemGroup_itemContextSize,
				42);
		String text = array.getString(R.styleable.ItemGroup_itemContextText);
		Drawable back = array.getDrawable(R.styleable.ItemGroup_drawableBack);
		Drawable logo = array.getDrawable(R.styleable.ItemGroup_drawableLogo);
		// Used as both the width and the height of the logo; the default is 18dp converted to
		// pixels.
		int logoSize = (int) array.getDimension(R.styleable.ItemGroup_drawableLogoHeight,
				DisplayUtil.dip2px(context, 18));
		int textMargin=array.getDimensionPixelOffset(R.styleable.ItemGroup_itemDrawablePadding, 26);
		// All values have been read into locals above, so the TypedArray can be recycled before
		// the views are built.
		array.recycle();
		textView = new TextView(context);
		textView.setText(text);
		textView.setTextColor(textColor);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		backImage = new ImageView(context);
		backImage.setImageDrawable(back);
		logoImage = new ImageView(context);
		logoImage.setImageDrawable(logo);
		// The same id anchors the RIGHT_OF rule below; changing one without the other breaks the
		// text placement.
		logoImage.setId(0x22dd);
		LayoutParams textPraParams=new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		textPraParams.leftMargin=textMargin;
		textPraParams.addRule(RelativeLayout.RIGHT_OF, 0x22dd);
		LayoutParams praParams = new LayoutParams(logoSize, logoSize);
		logoImage.setLayoutParams(praParams);
		praParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		praParams.addRule(RelativeLayout.ALIGN_PARENT_END);
		backImage.setLayoutParams(praParams);
		// Children draw in the order they are added, so the background image goes first to stay
		// beneath the logo and text.
		addView(backImage);
		addView(logoImage);
		addView(textView);
		textView.setLayoutParams(textPraParams);
	};

}
