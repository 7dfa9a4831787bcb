/*
 * Connects the DCloud core to SDK_WebApp's root view. The expected order is onCoreReady, which
 * initialises the SDK, then onCoreInitEnd, which starts the web app. The webview state listener
 * inserts the app's main view hidden on type -1, loads url on the first type 0, and reveals the
 * view on type 1. A splash frame is added to rootView by onCreateSplash and removed by
 * onCloseSplash. When the app stops, its main view is removed from rootView.
 */
package com.QuareTo.integrate;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import io.dcloud.RInformation;
import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IOnCreateSplashView;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;
import io.dcloud.feature.internal.sdk.SDK;

class WebappMode implements ICore.ICoreStatusListener,IOnCreateSplashView{
	Activity activity;
	ViewGroup rootView;
	String url;
	/**
	 * Set only by the type -1 callback, so loadUrl and obtainWebview need that callback to have
	 * arrived.
	 */
	private IWebview webview;
	void loadUrl(String url){
		webview.loadUrl(url);
		webview.obtainWebview().invalidate();
	}
	IWebview getIwebview(){
		return webview;
	}
	public WebappMode(Activity activity, ViewGroup rootView,String url) {
		this.activity = activity;
		this.rootView = rootView;
		// For example, "index.html" becomes the asset app folder plus "/www/index.html", and a
		// null extra becomes ".../www/null".
		this.url="file:///android_asset/apps/H54505368/www/"+url;
	}
	View splashView = null;
	IApp app = null;
	@Override
	public void onCoreInitEnd(ICore coreHandler) {
		String appBasePath = "file:///android_asset/apps/H54505368" ;
		app = SDK.startWebApp(activity, appBasePath, url, new IWebviewStateListener() {
			@Override
			public Object onCallBack(int pType, Object pArgs) {
				switch (pType) {
				case -1:
					// webview已创建
					webview = ((IWebview) pArgs);
					//获取APP对象
					View view = webview.obtainApp().obtainWebAppRootView().obtainMainView();
					view.setVisibility(View.INVISIBLE);
					// Index 0 places the main view beneath the splash frame, which is appended at
					// the end of rootView.
					rootView.addView( view ,0);
					break;
				case 0:
					// isFirst makes only the first type 0 event load url; later ones are ignored.
					if(isFirst){
						webview.loadUrl(url);
						isFirst = false;
					}
					break; 
				case 1:
					app.obtainWebAppRootView().obtainMainView().setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
				return null;
			}
		},this);
		app.setIAppStatusListener(new IApp.IAppStatusListener() {

			@Override
			public void onStart() {
			}

			@Override
			public boolean onStop() {
				try{
					// Removal errors are ignored, and true is returned in every case.
					rootView.removeView(app.obtainWebAppRootView().obtainMainView());
				}catch(Exception e){
				}
				return true;
			}

			@Override
			public void onPause(IApp oldApp, IApp newApp) {
			}
		});
	}
	private boolean isFirst = true;
	@Override
	public void onCoreReady(ICore coreHandler) {
		SDK.initSDK(coreHandler);
		SDK.requestAllFeature();
	}

	@Override
	public boolean onCoreStop() {
		return false;
	}

	@Override
	public Object onCreateSplash(Context pContextWrapper) {
		splashView = new FrameLayout(activity);
		splashView.setBackgroundResource(RInformation.DRAWABLE_SPLASH);
		rootView.addView(splashView);
		// The splash is placed directly into rootView, and null is returned instead of a view.
		return null;
	}

	@Override
	public void onCloseSplash() {
		rootView.removeView(splashView);
	}
}
