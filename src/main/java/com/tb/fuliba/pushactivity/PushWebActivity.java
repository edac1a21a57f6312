/*
 * Hosts an in-app browser: it loads the "url" extra into an X5WebView and, when a ShareBo arrives
 * as the "bo" extra, offers a share button. The share button lazily creates one SharePopupWindow
 * and reuses it. Pause and resume are forwarded both to the web view and to MobclickAgent page
 * tracking. On destroy the web view is detached from its layout and then destroyed.
 */
package com.tb.fuliba.pushactivity;

import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.tb.fuliba.App;
import com.tb.fuliba.R;
import com.tb.fuliba.bo.ShareBo;
import com.tb.fuliba.view.SharePopupWindow;
import com.tb.fuliba.x5.X5WebView;
import com.umeng.analytics.MobclickAgent;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 内部浏览器
 */
public class PushWebActivity extends SwipeBackActivity {
	private X5WebView webview;
	private ImageButton btnBack,btnRight;
	private String url;
	private SharePopupWindow sharePopupWindow;
	/**
	 * Stays null when the "bo" extra is absent or is not a ShareBo; the share button is made
	 * visible only when it is non-null.
	 */
	private ShareBo shareBo; // 分享信息
	private RelativeLayout lay;
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_x5);
		url = getIntent().getStringExtra("url");
		try {
			shareBo = (ShareBo) getIntent().getSerializableExtra("bo");
		} catch (Exception e) {
			// A failed cast falls back to null, so the page still opens, just without enabling
			// sharing.
			shareBo = null;
		}
		lay=(RelativeLayout)findViewById(R.id.x5_lay);
		btnBack = (ImageButton) findViewById(R.id.title_btn_back);
		btnRight = (ImageButton) findViewById(R.id.title_btn_cm);
		btnRight.setBackgroundResource(R.drawable.btn_share);
		if (shareBo != null) {
			btnRight.setVisibility(View.VISIBLE);
		}
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sharePopupWindow == null) {
					// The popup is built once, with the application context. The ShareBo is set
					// only at creation, which is fine because shareBo never changes after
					// onCreate.
					sharePopupWindow = new SharePopupWindow(App.getInstance());
					sharePopupWindow.setShareBo(shareBo);
				}
				if (!sharePopupWindow.isShowing()) {
					// The isShowing check stops a second tap from showing the popup again. btnBack
					// is only the anchor the window is attached through; the popup sits at the
					// bottom, centred.
					sharePopupWindow.showAtLocation(btnBack, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			}
		});
		webview=(X5WebView)findViewById(R.id.web_filechooser);
		webview.loadUrl(url);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			// Back closes the whole page at once; it does not step back through the web view's
			// history.
			finish();
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override  
	protected void onDestroy() {  
	        super.onDestroy();  
	    // 释放系统资源  
	    if(webview!= null){  
	    	// Removes the web view from its parent before removeAllViews and destroy, so it is no
	    	// longer attached when destroyed.
	    	lay.removeView(webview);  
	    	webview.removeAllViews();
	    	webview.destroy();
	    }  
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		// Closes the page started in onResume. Both calls use the class name as the page key, so
		// the names must match.
		MobclickAgent.onPageEnd(getClass().getName());
		MobclickAgent.onPause(this);
		if (webview != null) {
			webview.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getName());
		MobclickAgent.onResume(this);
		if (webview != null) {
			webview.onResume();
		}
	}
	
	
	
	
	/**得到当前手机sdk版本号*/
	public static int getPhoneAndroidSDK(){ 
        int version = 0; 
        try { 
            // Parses the string form of the SDK level. If parsing fails, it logs the error and
            // returns 0.
            version = Integer.valueOf(Build.VERSION.SDK); 
        } catch (NumberFormatException e) { 
            e.printStackTrace(); 
        }
        return version; 
    }
}
