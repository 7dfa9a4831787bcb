package io.dcloud.common.DHInterface;

import android.view.View;

/**
 * Stand-in for the HTML5 app runtime's root view of a web app (no registry serves the runtime).
 */
public interface IWebAppRootView {
	View obtainMainView();
}
