/*
 * Builds a Picasso image request through chained setters. with() creates a fresh builder, the
 * setters record the URL, placeholder, error image and bitmap config, and into() applies only the
 * options that were set before loading into the view.
 */
package com.cydetec.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * 
 * Picasso封装 （待拓展）
 *
 */
public class ImageLoadUtils {
	/**
	 * Static, so every with() call replaces the context for all builders; into() does nothing
	 * while it is null.
	 */
	private static Context mContext;

	private Bitmap.Config config;
	private String url;
	/**
	 * -1 means unset; into() skips placeholder and error images left at -1.
	 */
	private int placeholderId = -1;
	private int errorId = -1;

	private ImageLoadUtils() {
	}

	public static final ImageLoadUtils with(Context context) {
		ImageLoadUtils imageLoadUtils = new ImageLoadUtils();
		mContext = context;
		return imageLoadUtils;
	}

	/**
	 * 错误时显示图片
	 */
	public ImageLoadUtils err(int drawable) {
		this.errorId = drawable;
		return this;
	}
	
	public ImageLoadUtils load(String url) {
		this.url = url;
		return this;
	}

	public ImageLoadUtils config(Bitmap.Config config) {
		this.config = config;
		return this;
	}

	public ImageLoadUtils placeholder(int imgId) {
		this.placeholderId = imgId;
		return this;
	}

	public void into(ImageView img) {
		// 可拓展Config的格式，也可以直接使用默认的格式
		if (url == null || "".equals(url)) {
			url = "11";
		}
		if (mContext != null) {
			RequestCreator load = Picasso.with(mContext).load(url);
			if (placeholderId != -1) {
				load.placeholder(placeholderId);
			}
			if (config != null) {
				load.config(config);
			}
			if (errorId != -1) {
				load.error(errorId);
			}
			load.into(img);
		}
	}
}
