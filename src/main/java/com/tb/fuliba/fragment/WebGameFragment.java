/*
 * Shows a web page in an X5WebView. The list page at MyHttpUtils.APP_URL loads in place, while any
 * other URL the page navigates to opens in WebX5Activity, together with a ShareBo describing it.
 * The web view follows the fragment's lifecycle: onResume and onPause are forwarded to it, and
 * onDestroy detaches and destroys it.
 */
package com.tb.fuliba.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.tb.fuliba.R;
import com.tb.fuliba.WebX5Activity;
import com.tb.fuliba.bo.ShareBo;
import com.tb.fuliba.http.MyHttpUtils;
import com.tb.fuliba.x5.X5WebView;
import com.umeng.analytics.MobclickAgent;

/**
 * 首页游戏页：加载游戏列表网页，点开的游戏在WebX5Activity里打开
 */
public class WebGameFragment extends BaseFragment {
	private X5WebView webview;
	private RelativeLayout lay;

	public static WebGameFragment newInstance() {
		WebGameFragment fragment = new WebGameFragment();
		return fragment;
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_web);
		lay = getViewById(R.id.x5_lay);
		webview = getViewById(R.id.web_view);
	}

	@Override
	protected void setListener() {
		// This replaces the WebViewClient set in X5WebView's init, so its default in-place
		// navigation no longer applies here.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 游戏列表页本身在这里加载
				if (url.equals(MyHttpUtils.APP_URL)) {
					// Returning false lets this view load the list itself. Only an exact string
					// match counts, so the same page with another query string goes to the new
					// screen instead.
					return false;
				}
				// 其他链接是游戏，打开新页面
				ShareBo bo = new ShareBo();
				// getTitle still returns the title of the page being left, not of the link being
				// opened.
				bo.title = view.getTitle();
				bo.titleUrl = url;
				bo.url = url;
				bo.contenttype = "game";
				Intent intent = new Intent(getActivity(), WebX5Activity.class);
				intent.putExtra("url", url);
				intent.putExtra("bo", bo);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				// Returning true stops this web view from loading the link itself.
				return true;
			}
		});
	}

	@Override
	protected void processLogic(Bundle savedInstanceState) {
		webview.loadUrl(MyHttpUtils.APP_URL);
	}

	@Override
	protected void onUserVisible() {

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getName()); // 统计页面
		// webview stays null if initView never ran, so each lifecycle forward is guarded.
		if (webview != null) {
			webview.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
		if (webview != null) {
			webview.onPause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (webview != null) {
			// The view is taken out of its parent layout before it is destroyed.
			lay.removeView(webview);
			webview.removeAllViews();
			webview.destroy();
		}
	}
}
