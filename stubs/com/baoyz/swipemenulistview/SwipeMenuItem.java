package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Replacement of the swipe-menu list library's SwipeMenuItem (served by no registry): one button of a row's
 * swipe menu, with its background, width (px), title (size in sp, colour) and icon.
 */
public class SwipeMenuItem {
	Drawable background;
	int width;
	String title;
	int titleSize;
	int titleColor;
	int icon;

	/** The views of the item are made with the list's own context. */
	public SwipeMenuItem(Context context) {
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	/**
	 * Keeps only the resource id; the library's item turns the id into a drawable through its
	 * context at once.
	 */
	public void setIcon(int icon) {
		this.icon = icon;
	}
}
