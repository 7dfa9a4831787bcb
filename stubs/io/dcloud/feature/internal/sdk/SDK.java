package io.dcloud.feature.internal.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IOnCreateSplashView;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.DHInterface.IWebAppRootView;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;

import org.json.JSONArray;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.EnumMap;

/**
 * Stand-in for the HTML5 app runtime's integration entry (no registry serves the runtime, and it
 * can't run here): a web app is a plain WebView container. Starting one shows the splash, makes the
 * web view (state -1), then on the main thread tells it ready (0) and shown (1) and closes the
 * splash. The host activity's events, passed on by EntryProxy, go to the listeners registered for
 * them; the back key goes back in the web view's history where none handles it. Each web view
 * carries the bridge that a page's script calls (plusBridge.exec), which hands the call to a
 * feature registered in assets/data/dcloud_properties.xml.
 */
public class SDK {
	public enum IntegratedMode {
		WEBAPP, RUNTIME
	}

	private static final ArrayList<WebApp> apps = new ArrayList<WebApp>();
	private static ICore core;
	private static boolean allFeatures;

	public static void initSDK(ICore coreHandler) {
		core = coreHandler;
	}

	/** Pages may keep data (DOM storage and databases) in the web apps started after this. */
	public static void requestAllFeature() {
		allFeatures = true;
	}

	/** The web app started last that is still running. */
	public static IApp obtainCurrentApp() {
		return apps.isEmpty() ? null : apps.get(apps.size() - 1);
	}

	/**
	 * This stub never reads appBasePath or args and loads no page, so the web view stays blank
	 * until the listener calls loadUrl itself; the real runtime starts the web app found at
	 * appBasePath. The stub also reports states 0 and 1 in the same posted step, with nothing
	 * loaded, whereas the real runtime reports them as the app's page gets ready and is shown.
	 */
	public static IApp startWebApp(Activity activity, String appBasePath, String args,
			final IWebviewStateListener listener, final IOnCreateSplashView splash) {
		if (splash != null)
			splash.onCreateSplash(activity);
		final WebApp app = new WebApp(activity);
		apps.add(app);
		listener.onCallBack(-1, app.webview);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (app.statusListener != null)
					app.statusListener.onStart();
				listener.onCallBack(0, app.webview);
				listener.onCallBack(1, app.webview);
				if (splash != null)
					splash.onCloseSplash();
			}
		});
		return app;
	}

	/** A running web app; it hears the host activity's events as an ISysEventListener. */
	private static class WebApp implements IApp, IWebAppRootView, ISysEventListener {
		final Webview webview;
		IAppStatusListener statusListener;
		private final EnumMap<SysEventType, ArrayList<ISysEventListener>> listeners =
				new EnumMap<SysEventType, ArrayList<ISysEventListener>>(SysEventType.class);

		WebApp(Activity activity) {
			WebView view = new WebView(activity);
			view.getSettings().setJavaScriptEnabled(true);
			view.getSettings().setDomStorageEnabled(allFeatures);
			view.getSettings().setDatabaseEnabled(allFeatures);
			view.setWebViewClient(new WebViewClient());
			webview = new Webview(view, this);
			view.addJavascriptInterface(new Bridge(webview), "plusBridge");
		}

		@Override
		public void registerSysEventListener(ISysEventListener listener, SysEventType type) {
			if (!listeners.containsKey(type))
				listeners.put(type, new ArrayList<ISysEventListener>());
			listeners.get(type).add(listener);
		}

		@Override
		public IWebAppRootView obtainWebAppRootView() {
			return this;
		}

		@Override
		public View obtainMainView() {
			return webview.view;
		}

		@Override
		public void setIAppStatusListener(IAppStatusListener listener) {
			statusListener = listener;
		}

		@Override
		public boolean onExecute(SysEventType type, Object args) {
			if (type == SysEventType.onPause)
				webview.view.onPause();
			else if (type == SysEventType.onResume)
				webview.view.onResume();
			boolean handled = false;
			if (listeners.containsKey(type))
				for (ISysEventListener listener : new ArrayList<ISysEventListener>(listeners.get(type)))
					handled |= listener.onExecute(type, args);
			if (!handled && type == SysEventType.onKeyDown
					&& (Integer) ((Object[]) args)[0] == KeyEvent.KEYCODE_BACK && webview.view.canGoBack()) {
				webview.view.goBack();
				handled = true;
			}
			if (type == SysEventType.onStop) {
				if (statusListener != null)
					statusListener.onStop();
				webview.view.destroy();
				apps.remove(this);
			}
			return handled;
		}
	}

	/**
	 * What a page's script calls: plusBridge.exec(feature, action, JSON array of arguments) finds the
	 * feature's class in the settings file and calls its method action(IWebview, JSONArray) on the
	 * main thread.
	 */
	public static class Bridge {
		private final IWebview webview;

		Bridge(IWebview webview) {
			this.webview = webview;
		}

		@JavascriptInterface
		public void exec(final String feature, final String action, final String args) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					try {
						XmlPullParser parser = Xml.newPullParser();
						parser.setInput(webview.obtainWebview().getContext().getAssets().open("data/dcloud_properties.xml"), "UTF-8");
						String value = null;
						for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
							if (event == XmlPullParser.START_TAG && "feature".equals(parser.getName())
									&& feature.equals(parser.getAttributeValue(null, "name")))
								value = parser.getAttributeValue(null, "value");
						Class<?> type = Class.forName(value);
						type.getMethod(action, IWebview.class, JSONArray.class).invoke(type.newInstance(), webview,
								new JSONArray(args));
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			});
		}
	}

	private static class Webview implements IWebview {
		final WebView view;
		final IApp app;

		Webview(WebView view, IApp app) {
			this.view = view;
			this.app = app;
		}

		@Override
		public void loadUrl(String url) {
			view.loadUrl(url);
		}

		@Override
		public WebView obtainWebview() {
			return view;
		}

		@Override
		public IApp obtainApp() {
			return app;
		}
	}
}
