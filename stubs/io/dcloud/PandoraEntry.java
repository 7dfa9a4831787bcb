package io.dcloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.ISysEventListener.SysEventType;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;
import io.dcloud.feature.internal.sdk.SDK;

import java.io.IOException;

/**
 * Stand-in for the HTML5 app runtime's launcher activity (no registry serves the runtime, and it
 * can't run here): a WebView container that opens the first web app bundled under assets/apps/ at
 * its www/index.html, and passes its key, result and lifecycle events to it through EntryProxy.
 */
public class PandoraEntry extends Activity {
	private EntryProxy entryProxy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final FrameLayout root = new FrameLayout(this);
		setContentView(root);
		final String appBasePath = bundledApp();
		entryProxy = EntryProxy.init(this, new ICore.ICoreStatusListener() {
			@Override
			public void onCoreReady(ICore coreHandler) {
				SDK.initSDK(coreHandler);
				SDK.requestAllFeature();
			}

			@Override
			public void onCoreInitEnd(ICore coreHandler) {
				SDK.startWebApp(PandoraEntry.this, appBasePath, null, new IWebviewStateListener() {
					@Override
					public Object onCallBack(int type, Object args) {
						IWebview webview = (IWebview) args;
						if (type == -1)
							root.addView(webview.obtainApp().obtainWebAppRootView().obtainMainView());
						else if (type == 0)
							webview.loadUrl(appBasePath + "/www/index.html");
						return null;
					}
				}, null);
			}

			@Override
			public boolean onCoreStop() {
				return false;
			}
		});
		entryProxy.onCreate(savedInstanceState, root, SDK.IntegratedMode.RUNTIME, null);
	}

	/** The base path of the first app under assets/apps/; the folder itself where it holds none. */
	private String bundledApp() {
		String base = "file:///android_asset/apps";
		try {
			String[] apps = getAssets().list("apps");
			if (apps != null && apps.length > 0)
				base += "/" + apps[0];
		} catch (IOException e) {
			e.printStackTrace();
		}
		return base;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return entryProxy.onActivityExecute(this, SysEventType.onKeyDown, new Object[] {keyCode, event})
				|| super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		entryProxy.onActivityExecute(this, SysEventType.onActivityResult, new Object[] {requestCode, resultCode, data});
	}

	@Override
	protected void onPause() {
		super.onPause();
		entryProxy.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		entryProxy.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		entryProxy.onStop(this);
	}
}
