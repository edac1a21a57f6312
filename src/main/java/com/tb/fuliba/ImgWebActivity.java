/*
 * Hosts the detail screen of an image post. It reads the post from the "bo" intent extra and adds
 * a WebImgFragment built from it into fragment_lay. The back button and the back key both close
 * the screen with the slide-out animation, and onResume and onPause drive the analytics session.
 */
package com.tb.fuliba;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.tb.fuliba.bo.DzImgBo;
import com.tb.fuliba.fragment.WebImgFragment;
import com.umeng.analytics.MobclickAgent;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 图片段子详情
 */
public class ImgWebActivity extends SwipeBackActivity {
	private ImageButton btnBack;
	private DzImgBo bo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_img_web);
		// The extra is read without a check, so a missing "bo" reaches the fragment as null.
		bo = (DzImgBo) getIntent().getSerializableExtra("bo");

		btnBack = (ImageButton) findViewById(R.id.title_btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});

		getSupportFragmentManager().beginTransaction()
				.add(R.id.fragment_lay, WebImgFragment.newInstance(bo)).commit();
	}

	// 统计页面
	@Override
	protected void onResume() {
		super.onResume();
		// Only the session calls are made here; this activity reports no page name.
		MobclickAgent.onResume(this);
	}

	// 统计页面
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
}
