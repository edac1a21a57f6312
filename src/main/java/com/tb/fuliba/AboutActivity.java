/*
 * Fills the about screen with the app name from resources and the version from
 * AppMobelInfo.VERSION_NAME, which must be set before this screen opens. The back button and the
 * hardware back key both finish the screen with the same slide-out animation. Page and session
 * analytics are reported between onResume and onPause.
 */
package com.tb.fuliba;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tb.fuliba.utils.AppMobelInfo;
import com.umeng.analytics.MobclickAgent;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 关于
 */
public class AboutActivity extends SwipeBackActivity {
	private ImageButton backBtn;
	private TextView nameTv;
	private TextView versionTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		backBtn = (ImageButton) findViewById(R.id.title_btn_back);
		nameTv = (TextView) findViewById(R.id.about_name);
		versionTv = (TextView) findViewById(R.id.about_version);

		nameTv.setText(R.string.app_name);
		// If VERSION_NAME is still null, string concatenation shows the text "null" after the
		// prefix.
		versionTv.setText("版本 " + AppMobelInfo.VERSION_NAME);

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutActivity.this.finish();
				AboutActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
	}

	// 统计页面
	@Override
	public void onResume() {
		super.onResume();
		// Page start and page end are keyed by the class name, so the pair in onResume and onPause
		// must pass the same string.
		MobclickAgent.onPageStart(this.getClass().getName());
		MobclickAgent.onResume(this);
	}

	// 统计页面
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getName());
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On back, the screen finishes with the slide-out animation first, and the event is then
		// still passed on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
}
