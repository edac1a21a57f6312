/*
 * Sets up a WebView at construction: JavaScript is on, a plain WebViewClient keeps links loading
 * in this view, and a chrome client forwards every received page title to the StringInf set
 * through setStringInf.
 */
package com.tb.fuliba.x5;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tb.fuliba.inf.StringInf;

/**
 * 内置浏览器：开启JavaScript，链接在本页面内打开，网页标题通过StringInf回传
 */
public class X5WebView extends WebView {
	private StringInf stringInf;

	public X5WebView(Context context) {
		super(context);
		init();
	}

	public X5WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		WebSettings webSetting = getSettings();
		webSetting.setJavaScriptEnabled(true);
		// With a default WebViewClient, navigation stays in this view; callers such as
		// WebGameFragment replace it with their own.
		setWebViewClient(new WebViewClient());
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// Titles that arrive before a listener is set are dropped.
				if (stringInf != null) {
					stringInf.doPost(title);
				}
			}
		});
	}

	/**
	 * 接收网页标题
	 */
	public void setStringInf(StringInf stringInf) {
		this.stringInf = stringInf;
	}
}
