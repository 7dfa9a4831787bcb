/*
 * Sets up the WebView before loading, so the first page already runs with JavaScript and keeps its
 * links inside the view.
 */
package com.cydetec.classification;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torneza.ljabc.R;
import com.cydetec.base.BaseActivity;

/**
 * 网页：显示 extra "url" 的页面（首页广告、考试），页内的链接也在这里打开
 */
public class WebViewActivity extends BaseActivity {

	private WebView mWebView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Without a WebViewClient a tapped link would be handed to an outside browser; the default
		// client keeps it in this WebView.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(getIntent().getStringExtra("url"));
	}
}
