/*
 * Shows one content item, whose id arrives in the "id" extra, in a two-page ViewPager: page 0 is a
 * WebFragment and page 1 a CmFragment, both built from that same id. numPage tracks the selected
 * page. The comment button jumps to page 1 and is shown only on page 0. The title back button and
 * the Back key return to page 0 first, and close the activity with a slide animation only from
 * there. A receiver for the login broadcast is registered in onCreate and unregistered on Back and
 * in onDestroy; onResume and onPause are reported to MobclickAgent.
 */
package com.tb.fuliba;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.tb.fuliba.fragment.CmFragment;
import com.tb.fuliba.fragment.WebFragment;
import com.tb.fuliba.inf.NormalInterface;
import com.tb.fuliba.utils.Log;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class DetailActivity extends SwipeBackActivity {

	private ViewPager mViewPager;

	private ImageButton btnBack, btnCm;

	private FragmentPagerAdapter mAdapter;
	/**
	 * Order matters: index 0 is the web page and index 1 the comments, and numPage and both
	 * buttons rely on it.
	 */
	private List<Fragment> mTabs = new ArrayList<Fragment>();

	private CmFragment cmFragment;
	private WebFragment webFragment;

	/**
	 * Index of the selected page, 0 or 1, updated by onPageSelected.
	 */
	private int numPage = 0;

	private String id;

	private MyReceiver myReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("DetailActivity", "onCreate");
		setContentView(R.layout.activity_detail);

		try {
			id = getIntent().getStringExtra("id");
		} catch (Exception e) {
			finish();
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_right_out);
		}
		// A list that opened this page with request code 2 marks the item with this id as read.
		setResult(2, new Intent().putExtra("id", id));

		myReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.tb.fuliba.login");
		registerReceiver(myReceiver, filter);

		// initView must run first, because initData sets the adapter on the mViewPager that
		// initView looks up.
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		Log.e("DetailActivity", "onResume");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 返回键之外的退出方式也需要注销广播
		try {
			// If Back has already unregistered the receiver, this second call throws
			// IllegalArgumentException, which the empty catch absorbs.
			unregisterReceiver(myReceiver);
		} catch (Exception ex) {
		}
		Log.e("DetailActivity", "onDestroy");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.e("DetailActivity", "onRestart");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.e("DetailActivity", "onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e("DetailActivity", "onStop");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		Log.e("DetailActivity", "onPause");
	}

	/**
	 *
	 * 作用：初始化 View
	 *
	 */
	private void initView() {

		btnBack = (ImageButton) findViewById(R.id.title_btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (numPage == 1) {
					mViewPager.setCurrentItem(0);
				} else {
					finish();
					overridePendingTransition(R.anim.slide_left_in,
							R.anim.slide_right_out);
				}
			}
		});

		btnCm = (ImageButton) findViewById(R.id.title_btn_cm);
		btnCm.setVisibility(View.VISIBLE);
		btnCm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(1);
			}
		});

		mViewPager = (ViewPager) findViewById(R.id.id_viewpager);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				numPage = arg0;
				if (numPage == 0) {
					btnCm.setVisibility(View.VISIBLE);
				} else {
					btnCm.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 *
	 * 作用：初始化数据
	 *
	 */
	private void initData() {

		webFragment = WebFragment.newInstance(id);
		webFragment.setInf(new NormalInterface() {

			@Override
			public void doPost(int type) {
				// The web fragment calls this to close the detail page with the same slide-out
				// animation that Back uses.
				finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
			}
		});
		cmFragment = CmFragment.newInstance(id);

		mTabs.add(webFragment);
		mTabs.add(cmFragment);

		// Returns the prebuilt fragments from mTabs by position instead of creating new ones, so
		// both pages keep the id they were built with.
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return mTabs.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mTabs.get(position);
			}
		};
		mViewPager.setAdapter(mAdapter);
	}

	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the login action registered in onCreate leads to refreshData; any other intent
			// is ignored.
			if (intent != null&&intent.getAction().equals("com.tb.fuliba.login")) {
				refreshData();
			}
		}
	}

	private void refreshData() {

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 键盘事件监听
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (numPage != 0) {
				mViewPager.setCurrentItem(0);
				// On the comments page, Back is consumed and returns to the web page instead of
				// closing the activity.
				return true;
			} else {
				try{
					// Unregistered here because this path closes the page; onDestroy repeats the
					// call inside its own catch.
					unregisterReceiver(myReceiver);
				} catch(Exception ex){

				}
				finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
			}
		}

		return super.onKeyDown(keyCode, e);
	}
}
