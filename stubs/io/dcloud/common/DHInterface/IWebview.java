package io.dcloud.common.DHInterface;

import android.webkit.WebView;

/**
 * Stand-in for the HTML5 app runtime's web view of a web app (no registry serves the runtime).
 */
public interface IWebview {
	void loadUrl(String url);

	WebView obtainWebview();

	IApp obtainApp();
}
