package io.dcloud.common.DHInterface;

/**
 * Stand-in for the HTML5 app runtime's running web app (no registry serves the runtime).
 */
public interface IApp {
	/** The listener hears the activity's events of that type. */
	void registerSysEventListener(ISysEventListener listener, ISysEventListener.SysEventType type);

	IWebAppRootView obtainWebAppRootView();

	void setIAppStatusListener(IAppStatusListener listener);

	interface IAppStatusListener {
		void onStart();

		boolean onStop();

		void onPause(IApp oldApp, IApp newApp);
	}
}
