package io.dcloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IOnCreateSplashView;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.DHInterface.ISysEventListener.SysEventType;
import io.dcloud.feature.internal.sdk.SDK;

/**
 * Stand-in for the HTML5 app runtime's entry for a host activity (no registry serves the runtime,
 * and it can't run here). Creating it brings the core up at once: its listener hears onCoreReady,
 * then onCoreInitEnd, where it starts its web app through SDK.startWebApp (which shows the splash
 * and makes the view the listener places in root). The activity's events then go to that web app.
 */
public class EntryProxy {
	private final ICore.ICoreStatusListener listener;
	private ISysEventListener app;

	private EntryProxy(ICore.ICoreStatusListener listener) {
		this.listener = listener;
	}

	public static EntryProxy init(Activity activity, ICore.ICoreStatusListener listener) {
		return new EntryProxy(listener);
	}

	public void onCreate(Bundle savedInstanceState, ViewGroup root, SDK.IntegratedMode mode,
			IOnCreateSplashView splash) {
		ICore core = new ICore() {
		};
		listener.onCoreReady(core);
		listener.onCoreInitEnd(core);
		app = (ISysEventListener) SDK.obtainCurrentApp();
	}

	/** Passes the activity's event to the web app; answers whether it was handled. */
	public boolean onActivityExecute(Activity activity, SysEventType type, Object args) {
		return app.onExecute(type, args);
	}

	public void onPause(Activity activity) {
		app.onExecute(SysEventType.onPause, null);
	}

	public void onResume(Activity activity) {
		app.onExecute(SysEventType.onResume, null);
	}

	public void onNewIntent(Activity activity, Intent intent) {
		app.onExecute(SysEventType.onNewIntent, intent);
	}

	/** The activity is gone: the web app stops. */
	public void onStop(Activity activity) {
		app.onExecute(SysEventType.onStop, null);
	}

	public void onConfigurationChanged(Activity activity, int orientation) {
		app.onExecute(SysEventType.onConfigurationChanged, orientation);
	}
}
