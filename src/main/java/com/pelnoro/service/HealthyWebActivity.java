/*
 * Shows a web page in an injected WebView. On view setup it applies the optional title extra, then
 * loads the optional URL extra. Observers and messages are left unhandled.
 */
package com.pelnoro.service;

import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelnoro.appframework.LayoutInject;
import com.pelnoro.appframework.ViewInject;
import com.pelnoro.service.base.BaseActivity;
import com.pelnoro.service.constant.RouteKey;

/**
 * Web page of route "/Service/Web": loads the "url" extra, titled by "topBarTitle" when given.
 */
@LayoutInject(R.layout.activity_healthy_web)
public class HealthyWebActivity extends BaseActivity {
	@ViewInject(R.id.web_view)
	WebView webView;

	@Override
	protected void initViews() {
		super.initViews();
		String title = getIntent().getStringExtra(RouteKey.KEY_TOP_BAR_TITLE);
		if (title != null) {
			setTitle(title);
		}
		// JavaScript is enabled before loadUrl so the page's scripts run from the first load.
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links inside this WebView instead of handing them
		// to another app.
		webView.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra(RouteKey.KEY_URL);
		// With no URL extra the WebView stays blank.
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	@Override
	protected void initViewObservers() {
	}

	@Override
	public void handleMessage(Message msg) {
	}
}
