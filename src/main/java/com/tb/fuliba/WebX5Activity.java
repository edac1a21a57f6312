/*
 * Shows a web page in the custom X5WebView, taking the address from the "url" extra and an
 * optional share object from "bo". As in the plain web screen, a share button appears only when a
 * share object arrived, and it opens one share popup that is reused. For "game" content, strings
 * the view passes back replace the share title. The view follows the activity's pause and resume
 * and is destroyed with it, and back always closes the screen.
 */
package com.tb.fuliba;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.tb.fuliba.bo.ShareBo;
import com.tb.fuliba.inf.StringInf;
import com.tb.fuliba.view.SharePopupWindow;
import com.tb.fuliba.x5.X5WebView;
import com.umeng.analytics.MobclickAgent;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class WebX5Activity extends SwipeBackActivity {
    X5WebView webView;
    RelativeLayout lay;
    private String url;
    private ImageButton btnBack, btnRight;
    private SharePopupWindow sharePopupWindow;
    private ShareBo shareBo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_x5);
        url = getIntent().getStringExtra("url");
        try {
            // A missing extra, or one of another type, leaves shareBo null, so the share button is
            // not made visible and no title callback is registered.
            shareBo = (ShareBo) getIntent().getSerializableExtra("bo");
        } catch (Exception e) {
            shareBo = null;
        }
        lay = (RelativeLayout) findViewById(R.id.x5_lay);
        btnBack = (ImageButton) findViewById(R.id.title_btn_back);
        btnRight = (ImageButton) findViewById(R.id.title_btn_cm);
        btnRight.setBackgroundResource(R.drawable.btn_share);
        if (shareBo != null) {
            btnRight.setVisibility(View.VISIBLE);
        }
        webView = (X5WebView) findViewById(R.id.web_filechooser);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebX5Activity.this.finish();
                WebX5Activity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built on the first click from shareBo as it is at that moment and reused
                // afterwards, so a title already replaced by the game callback is part of the
                // object the popup receives.
                if (sharePopupWindow == null) {
                    sharePopupWindow = new SharePopupWindow(App.getInstance());
                    sharePopupWindow.setShareBo(shareBo);
                }
                if (!sharePopupWindow.isShowing())
                    sharePopupWindow.showAtLocation(btnBack, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        webView.loadUrl(url);
        // Only for "game" share objects, each non-empty string the X5WebView hands back overwrites
        // the share title, and empty ones are ignored.
        if (shareBo != null && "game".equals(shareBo.contenttype)) {
            webView.setStringInf(new StringInf() {
                @Override
                public void doPost(String str) {
                    if (!TextUtils.isEmpty(str)) {
                        if (shareBo != null) {
                            shareBo.title = str;
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Detached from its layout before destroy() so the destroyed view is no longer
            // attached to the activity.
            lay.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getName());
        MobclickAgent.onPause(this);
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getName());
        MobclickAgent.onResume(this);
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the activity at once, with no step back through page history, using the same
        // slide animation as the title back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            WebX5Activity.this.finish();
            WebX5Activity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
        return super.onKeyDown(keyCode, event);
    }
}
