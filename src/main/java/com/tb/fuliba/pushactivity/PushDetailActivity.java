/*
 * Shows a pushed item, chosen by the "id" extra, as two swipeable pages: page 0 is a WebFragment
 * and page 1 is a CmFragment, both built from that id. numPage mirrors the selected page and is
 * written only by the page-change listener. The title back button and the hardware back key both
 * read numPage. On page 1 they return to page 0, and otherwise they close the activity with a
 * slide-out animation. A receiver for the "com.tb.fuliba.login" broadcast is registered in
 * onCreate and unregistered when back closes the activity or in onDestroy.
 */
package com.tb.fuliba.pushactivity;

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

import com.tb.fuliba.R;
import com.tb.fuliba.fragment.CmFragment;
import com.tb.fuliba.fragment.WebFragment;
import com.tb.fuliba.inf.NormalInterface;
import com.tb.fuliba.utils.Log;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class PushDetailActivity extends SwipeBackActivity {
	/**
	 * btnCm opens page 1 and is shown only while page 0 is selected.
	 */
	private ImageButton btnBack, btnCm;
	private ViewPager mViewPager;
	private FragmentPagerAdapter mAdapter;
	/**
	 * Page order matters: index 0 must be the web page and index 1 the CmFragment, because the
	 * numPage checks assume it.
	 */
	private List<Fragment> mTabs = new ArrayList<Fragment>();

	private WebFragment webFragment;
	private CmFragment cmFragment;
	private String id;
	/**
	 * Holds the selected page index, 0 or 1. It starts at 0 because the ViewPager opens on its
	 * first page.
	 */
	private int numPage = 0;
	private MyReceiver myReceiver;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("DetailActivity", "onCreate");
		setContentView(R.layout.activity_detail);
		try {
			// If reading the extra throws, finish() is called, but finish() does not return from
			// onCreate, so the receiver and views are still set up.
			id = getIntent().getStringExtra("id");
		}catch (Exception e){
			finish();
			overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
		}
		myReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.tb.fuliba.login");
		// Registered here and unregistered in onKeyDown or onDestroy. Whichever runs second throws
		// IllegalArgumentException, which both callers catch and ignore.
		registerReceiver(myReceiver, filter);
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
		try {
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

	private void initView() {
		btnBack = (ImageButton) findViewById(R.id.title_btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// From page 1, back returns to page 0 instead of closing, matching the hardware
				// back key in onKeyDown.
				if (numPage == 1) {
					mViewPager.setCurrentItem(0);
				} else {
					finish();
					overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				}
			}
		});
		btnCm = (ImageButton) findViewById(R.id.title_btn_cm);
		// Starts visible for page 0. The page-change listener hides it on page 1 and shows it
		// again on page 0.
		btnCm.setVisibility(View.VISIBLE);
		btnCm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				mViewPager.setCurrentItem(1);
			}
		});
		mViewPager = (ViewPager) findViewById(R.id.id_viewpager);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int arg0) {
				// The only place numPage changes, so it stays in sync with swipes as well as
				// setCurrentItem calls.
				numPage = arg0;
				if (numPage == 0) {
					btnCm.setVisibility(View.VISIBLE);
				} else {
					btnCm.setVisibility(View.GONE);
				}
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	private void initData() {
		// Both fragments get the same id. It is null if the intent carried no "id" extra.
		webFragment = WebFragment.newInstance(id);
		webFragment.setInf(new NormalInterface() {
			// Any doPost call from the web page closes this activity; the type argument is
			// ignored.
			public void doPost(int type) {
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		cmFragment = CmFragment.newInstance(id);
		mTabs.add(webFragment);
		mTabs.add(cmFragment);
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			public int getCount() {
				// Serves mTabs directly, so the adapter always has exactly the two fragments added
				// above, in that order.
				return mTabs.size();
			}

			public Fragment getItem(int position) {
				return mTabs.get(position);
			}
		};
		mViewPager.setAdapter(mAdapter);
	}

	private void refreshData() {

	}

	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the login action triggers refreshData; intents with other actions are ignored.
			if (intent != null && intent.getAction().equals("com.tb.fuliba.login")) {
				refreshData();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Consumes the key on page 1, so the activity stays open and only the page changes.
			if (numPage != 0) {
				mViewPager.setCurrentItem(0);
				return true;
			}
			try {
				// Unregisters early because the activity is about to finish. The swallowed
				// exception covers a receiver that is already unregistered.
				unregisterReceiver(myReceiver);
			} catch (Exception e) {
			}
			finish();
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
}
