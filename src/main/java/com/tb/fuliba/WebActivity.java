/*
 * Shows a web page in a system WebView, taking the address from the "url" intent extra and an
 * optional share object from "bo". The share button appears only when a share object arrived, and
 * it opens one share popup that is reused on later clicks. MyWebChromeClient moves page-requested
 * fullscreen views, such as video, into a separate container and hides the normal content. The
 * visibility of mContentView is what both the title back button and the back key check to decide
 * between leaving fullscreen and closing the activity. The WebView is paused and resumed with the
 * activity and destroyed in onDestroy.
 */
package com.tb.fuliba;

import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.tb.fuliba.bo.ShareBo;
import com.tb.fuliba.view.SharePopupWindow;
import com.umeng.analytics.MobclickAgent;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class WebActivity extends SwipeBackActivity {
    private WebView webview;
    private LinearLayout loadingLay;
    private String url;
    private ProgressBar progressBar;

    private ImageButton btnBack, btnRight;
    private SharePopupWindow sharePopupWindow;
    private ShareBo shareBo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        url = getIntent().getStringExtra("url");
        try {
            // A missing extra, or one of another type, leaves shareBo null, and the share button
            // is then not made visible.
            shareBo = (ShareBo) getIntent().getSerializableExtra("bo");
        } catch (Exception e) {
            shareBo = null;
        }
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        int index = url.indexOf("\"");
        if (index > 0) {
            url = url.substring(0, index);
        }
        mFullscreenContainer = (FrameLayout) findViewById(R.id.fullscreen_custom_content);
        mContentView = (FrameLayout) findViewById(R.id.main_content);
        btnBack = (ImageButton) findViewById(R.id.title_btn_back);
        btnRight = (ImageButton) findViewById(R.id.title_btn_cm);
        btnRight.setBackgroundResource(R.drawable.btn_share);
        if (shareBo != null) {
            btnRight.setVisibility(View.VISIBLE);
        }
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visible mContentView means no fullscreen view is up, so the activity closes.
                // Otherwise the first press only leaves fullscreen.
                if (mContentView.getVisibility() == View.VISIBLE) {
                    WebActivity.this.finish();
                    WebActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                } else {
                    myWebChromeClient.onHideCustomView();
                }
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is built once, on the first click, with the share object received at
                // start, and later clicks reuse it unless it is already showing.
                if (sharePopupWindow == null) {
                    sharePopupWindow = new SharePopupWindow(App.getInstance());
                    sharePopupWindow.setShareBo(shareBo);
                }
                if (!sharePopupWindow.isShowing())
                    sharePopupWindow.showAtLocation(btnBack, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        loadingLay = (LinearLayout) findViewById(R.id.loading);
        loadingLay.setVisibility(View.GONE);
        webview = (WebView) findViewById(R.id.web_view);
        progressBar = (ProgressBar) findViewById(R.id.pb);
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);//支持js
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setDomStorageEnabled(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each navigated link is loaded into this same WebView instead of being handed to
                // another app.
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        myWebChromeClient = new MyWebChromeClient();
        webview.setWebChromeClient(myWebChromeClient);
        webview.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mContentView.getVisibility() != View.VISIBLE) {//判断当前显示的视图是webview还是自定义view
                myWebChromeClient.onHideCustomView();
                return true;
            }
            WebActivity.this.finish();
            WebActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
        return super.onKeyDown(keyCode, event);
    }

    // 展示全屏视频 start
    private FrameLayout mFullscreenContainer;
    /**
     * mCustomView is non-null exactly while a fullscreen view is attached to mFullscreenContainer.
     * mContentView holds the page and is made invisible during fullscreen.
     */
    private View mCustomView = null;
    private FrameLayout mContentView;
    private MyWebChromeClient myWebChromeClient;

    class MyWebChromeClient extends WebChromeClient {
        private CustomViewCallback mCustomViewCallback;
        /**
         * Holds the activity's requested orientation from the moment fullscreen starts, so
         * onHideCustomView can restore it. Until then, portrait is also what the two-argument
         * onShowCustomView requests.
         */
        private int mOriginalOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;//记录当前activity的标志 保证退出视频时设置为原型状态


        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar hides. Below that, the bar is shown and set, and the loading layout
            // is hidden once progress passes 10. For example, 5 updates only the bar, while 40
            // also hides the loading layout.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (newProgress > 10) loadingLay.setVisibility(View.GONE);
                if (progressBar.getVisibility() == View.GONE)
                    progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Delegates with mOriginalOrientation as the requested orientation, so fullscreen
            // keeps the last saved orientation (portrait at first), then lets the base class run.
            onShowCustomView(view, mOriginalOrientation, callback);
            super.onShowCustomView(view, callback);
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation,
                                     CustomViewCallback callback) {
            // Only one fullscreen view is allowed, so a second request is refused by telling its
            // callback that it is already hidden.
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            // Below API 14, including when getPhoneAndroidSDK returns 0, the request is ignored
            // and the page stays in normal view.
            if (getPhoneAndroidSDK() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                mFullscreenContainer.addView(view);
                mCustomView = view;
                mCustomViewCallback = callback;
                // The current orientation is saved before the requested one is applied, so exiting
                // returns to the state the activity had before fullscreen.
                mOriginalOrientation = getRequestedOrientation();
                mContentView.setVisibility(View.INVISIBLE);
                mFullscreenContainer.setVisibility(View.VISIBLE);
                mFullscreenContainer.bringToFront();
                setRequestedOrientation(requestedOrientation);
            }
        }

        @Override
        public void onHideCustomView() {
            // The content is made visible before the null check, so a back press always ends with
            // the page showing, even if no fullscreen view was attached.
            mContentView.setVisibility(View.VISIBLE);
            if (mCustomView == null) {
                return;
            }
            mCustomView.setVisibility(View.GONE);
            mFullscreenContainer.removeView(mCustomView);
            mCustomView = null;
            mFullscreenContainer.setVisibility(View.GONE);
            try {
                // An exception from the page's callback is swallowed, so the orientation restore
                // below still runs.
                mCustomViewCallback.onCustomViewHidden();
            } catch (Exception e) {
            }
            setRequestedOrientation(mOriginalOrientation);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is detached from its parent before destroy() so the view tree no longer
        // holds it.
        if (webview != null) {
            mContentView.removeView(webview);
            webview.removeAllViews();
            webview.destroy();
        }
    }

    /**
     * Parses the SDK string from Build.VERSION and returns 0 when it is not a number, which then
     * counts as older than any named version.
     */
    public static int getPhoneAndroidSDK() {
        int version = 0;
        try {
            version = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return version;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getName());
        MobclickAgent.onPause(this);
        // Pausing the WebView with the activity and resuming it in onResume keeps its timers and
        // media in step with the activity lifecycle.
        if (webview != null) {
            webview.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getName());
        MobclickAgent.onResume(this);
        if (webview != null) {
            webview.onResume();
        }
    }
}
