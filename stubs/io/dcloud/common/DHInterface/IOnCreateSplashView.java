package io.dcloud.common.DHInterface;

import android.content.Context;

/**
 * Stand-in for the HTML5 app runtime's splash maker (no registry serves the runtime): shown while a
 * web app starts, closed once it shows.
 */
public interface IOnCreateSplashView {
	Object onCreateSplash(Context context);

	void onCloseSplash();
}
