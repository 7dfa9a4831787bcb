package com.gensee.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the live-video SDK's video view (no registry serves the SDK, and no live video
 * reaches this device): a plain black view.
 */
public class GSVideoView extends View {
	private RenderMode renderMode = RenderMode.RM_FILL_XY;

	public GSVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.BLACK);
	}

	/** How the video would fill the view. */
	public void setRenderMode(RenderMode renderMode) {
		// Only stored; the SDK's view scales video by it, this one stays black.
		this.renderMode = renderMode;
	}

	public enum RenderMode {
		RM_FILL_XY
	}
}
