/*
 * Hosts the main tabbed screen: a ViewPager of content fragments with a row of four buttons whose
 * selected state and underline follow the current page. On creation it starts push registration,
 * marks itself alive in preferences, builds the views, then fills the pager. Whether a fourth page
 * exists depends on the stored showMn flag. From onResume, after a two-second delay, a version
 * request runs until isReqSuccess is set. Its reply may show an update popup or a forced-update
 * popup, or may change showMn for the next creation. Back is blocked while a forced update is
 * shown and otherwise needs two presses within two seconds to exit.
 */
package com.tb.fuliba;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tb.fuliba.bo.UpdateBo;
import com.tb.fuliba.bo.UpdateReturnBo;
import com.tb.fuliba.fragment.DzFragment;
import com.tb.fuliba.fragment.DzImgFragment;
import com.tb.fuliba.fragment.DzTextFragment;
import com.tb.fuliba.fragment.JxFragment;
import com.tb.fuliba.fragment.MnFragment;
import com.tb.fuliba.fragment.WebGameFragment;
import com.tb.fuliba.http.MyHttpUtils;
import com.tb.fuliba.inf.NormalInterface;
import com.tb.fuliba.utils.AppMobelInfo;
import com.tb.fuliba.utils.Log;
import com.tb.fuliba.utils.PreferencesUtils;
import com.tb.fuliba.view.ForceUpdatePopupWindow;
import com.tb.fuliba.view.UpdatePopupWindow;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @Description:首页
 */
public class HomeActivity extends FragmentActivity {
	
	private ViewPager mViewPager;
	private FragmentPagerAdapter mAdapter;
	/**
	 * Pages in pager order; the adapter reads this list directly, so its order fixes which button
	 * index maps to which fragment.
	 */
	private List<Fragment> mTabs = new ArrayList<Fragment>();
	private DzFragment dzFragment;
	private MnFragment mnFragment;
	private JxFragment jxFragment;
	private WebGameFragment webGameFragment;
	private ImageButton userImg;
	private HashMap<String, String> map;
	private Gson gson;
	private HttpUtils http;
	private UpdatePopupWindow updatePopupWindow;
	private ForceUpdatePopupWindow forceUpdatePopupWindow;
	/**
	 * Time in milliseconds of the last back press that showed the exit toast; zero until the first
	 * one.
	 */
	private long exitTime;
	private MyReceiver myReceiver;
	private PushAgent mPushAgent;
	
	private DzImgFragment dzImgFragment;
	private DzTextFragment dzNoImgFragment;
	private Button btnNh;
	private Button btnDz;
	private Button btnFh;
	private Button btnXemh;
	private RelativeLayout mnLay;
	private View veNh ;
	private View veDz ;
	private View veFh ;
	private View veXemh ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("activity_live", "oncreate");
		setContentView(R.layout.activity_home);
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		mPushAgent.enable(new IUmengRegisterCallback() {
			@Override
			public void onRegistered(String resp) {
			}
		});
		// Set true here and false in onDestroy, so the preference tells other code whether this
		// screen currently exists.
		PreferencesUtils.putBoolean(App.getInstance(), "home_create", true);
		map = new HashMap<String, String>();
		gson = new Gson();
		http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(10*1000*60);//10分钟缓存
		initView();
		initData();	
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.e("activity_live", "onRestart");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Log.e("activity_live", "onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e("activity_live", "onStop");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.e("activity_live", "onPause");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		Log.e("activity_live", "onResume");
		// Retries the version check on every resume until one reply has been handled. The thread
		// waits 2000 ms and then calls the handler's handleMessage itself, so reqUpdate is started
		// from that thread.
		if(!isReqSuccess){
			new Thread(){
	        	public void run() {
	        		try {
						sleep(2000);
						updateHandler.handleMessage(new Message());
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
	        	};
	        }.start();
		}
	}

	/**
	 * 初始化View
	 */
	private void initView(){
		userImg = (ImageButton) findViewById(R.id.title_btn_user);
		userImg.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this, UserActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
		mnLay = (RelativeLayout) findViewById(R.id.mn_lay);
		btnNh = (Button) findViewById(R.id.nh_btn);
		btnDz = (Button) findViewById(R.id.dz_btn);
		btnFh = (Button) findViewById(R.id.fh_btn);
		btnXemh = (Button) findViewById(R.id.xemh_btn);
		veNh = findViewById(R.id.nh_ve);
		veDz = findViewById(R.id.dz_ve);
		veFh = findViewById(R.id.fh_ve);
		veXemh = findViewById(R.id.xemh_ve);
		// Each button jumps to a fixed page index from 0 to 3, and pressing the already-selected
		// button does nothing. Index 3 exists only when the fourth tab was added in initData.
		btnNh.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!btnNh.isSelected()){
					mViewPager.setCurrentItem(0);
				}
			}
		});
		btnDz.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!btnDz.isSelected()){
					mViewPager.setCurrentItem(1);
				}
			}
		});
		btnFh.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!btnFh.isSelected()){
					mViewPager.setCurrentItem(2);
				}
			}
		});
		btnXemh.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!btnXemh.isSelected()){
					mViewPager.setCurrentItem(3);
				}
			}
		});
		mViewPager = (ViewPager) findViewById(R.id.id_viewpager);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// Keeps the buttons in step with swipes as well as with button taps.
				selectNum(arg0);
			}
		});
		
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		dzFragment = DzFragment.newInstance();
		mnFragment = MnFragment.newInstance();
		jxFragment = JxFragment.newInstance();
		webGameFragment = WebGameFragment.newInstance();
		
		// This order gives button 0 the JxFragment, button 1 the DzFragment and button 2 the
		// WebGameFragment.
		mTabs.add(jxFragment);
		mTabs.add(dzFragment);
		mTabs.add(webGameFragment);
		// showMn is read only here, at creation. reqUpdate may change it later, so a change shows
		// up the next time this activity is created.
		if(PreferencesUtils.getBoolean(this, "showMn", false)){
			mTabs.add(mnFragment);
			mnLay.setVisibility(View.VISIBLE);
		}else{
			mnLay.setVisibility(View.GONE);
		}
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager())
		{

			@Override
			public int getCount()
			{
				return mTabs.size();
			}

			@Override
			public Fragment getItem(int position)
			{
				return mTabs.get(position);
			}

		};
		// With at most four pages, a limit of 3 keeps every page attached instead of rebuilding it
		// on a swipe.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(0);
		// setCurrentItem(0) on a fresh pager may not trigger onPageSelected, so the first button
		// is selected explicitly.
		selectNum(0);
	}
	/**
	 * 导航选中
	 */
	private void selectNum(int position){
		// Marks only the button and underline for the given position; a position outside 0 to 3
		// leaves them unchanged.
		switch(position){
		case 0:
			btnNh.setSelected(true);
			btnDz.setSelected(false);
			btnFh.setSelected(false);
			btnXemh.setSelected(false);
			veNh.setVisibility(View.VISIBLE);
			veDz.setVisibility(View.GONE);
			veFh.setVisibility(View.GONE);
			veXemh.setVisibility(View.GONE);
			break;
		case 1:
			btnNh.setSelected(false);
			btnDz.setSelected(true);
			btnFh.setSelected(false);
			btnXemh.setSelected(false);
			veNh.setVisibility(View.GONE);
			veDz.setVisibility(View.VISIBLE);
			veFh.setVisibility(View.GONE);
			veXemh.setVisibility(View.GONE);
			break;
		case 2:
			btnNh.setSelected(false);
			btnDz.setSelected(false);
			btnFh.setSelected(true);
			btnXemh.setSelected(false);
			veNh.setVisibility(View.GONE);
			veDz.setVisibility(View.GONE);
			veFh.setVisibility(View.VISIBLE);
			veXemh.setVisibility(View.GONE);
			break;
		case 3:
			btnNh.setSelected(false);
			btnDz.setSelected(false);
			btnFh.setSelected(false);
			btnXemh.setSelected(true);
			veNh.setVisibility(View.GONE);
			veDz.setVisibility(View.GONE);
			veFh.setVisibility(View.GONE);
			veXemh.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	private Handler updateHandler = new Handler(){
    	public void handleMessage(android.os.Message msg) {
    		reqUpdate();
    	};
    };
    
    /**
     * Server flag for a forced update, stored from the last successful version reply. onKeyDown
     * blocks back while it is "1" and the update popup is up.
     */
    private String isForce = "0"; 
    
    /**
	 * 刷新数据
	 */
	private void refreshData(){
		
	}
	
    /**
     * 升级请求
     */
    private boolean isReqSuccess = false;
    /**
     * Asks the version endpoint with code=0, and a network failure changes nothing, so onResume
     * will try again. On a success reply the server's version code is compared with the installed
     * one. Server 12 against installed 11 shows the update popup, while 11 against 11 shows
     * nothing but still counts as handled.
     */
    private void reqUpdate(){
		map.clear();
		map.put("code", "0");
		String url = MyHttpUtils.getUrl(MyHttpUtils.APP_REQ_URL, map, "version");
		Log.e("url", url);
		http.send(HttpRequest.HttpMethod.GET, url,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				UpdateReturnBo updateReturnBo = null;
				try {
					updateReturnBo = gson.fromJson(info.result, UpdateReturnBo.class);
				} catch (JsonSyntaxException e) {
				}
				if(updateReturnBo != null){
					if(updateReturnBo.isSuccess()){
						isReqSuccess = true;
						isForce = updateReturnBo.response.isForce;
						final UpdateBo bo = updateReturnBo.response;
						int sverCode = Integer.valueOf(updateReturnBo.response.code);
						int cverCode = AppMobelInfo.VERSION_CODE;
						if(sverCode > cverCode){
							updatePopupWindow = new UpdatePopupWindow(HomeActivity.this, updateReturnBo.response);
							// The popup reports a choice as a code. Code 2 opens the forced-update
							// popup, whose own callback exits the app on any code, and every other
							// code exits right away.
							updatePopupWindow.setInterface(new NormalInterface() {
								@Override
								public void doPost(int code) {
									if(code == 2){
										forceUpdatePopupWindow = new ForceUpdatePopupWindow(HomeActivity.this, bo);
										forceUpdatePopupWindow.setNormalInterface(new NormalInterface() {
											@Override
											public void doPost(int code) {
												exitApp();
											}
										});
										try {
											if(!isFinishing()){
												forceUpdatePopupWindow.showAtLocation(userImg, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);	
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}else{
										exitApp();
									}
								}
							});
							// If showing the popup throws, the flag is reset so the next onResume
							// asks again.
							try {
								if(!isFinishing()){
									updatePopupWindow.showAtLocation(userImg, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);	
								}
							} catch (Exception e) {
								updatePopupWindow = null;
								isReqSuccess = false;
								e.printStackTrace();
							}
						}
					}else{
						// Non-success replies with codes 10003, 10000 or 20000 also stop the
						// retries, and any other code leaves isReqSuccess false. Codes 10000 and
						// 20000 also set the showMn flag that initData reads.
						if(updateReturnBo.code.equals("10003")){
							isReqSuccess = true;
						}
						if(updateReturnBo.code.equals("10000")){
							isReqSuccess = true;
							PreferencesUtils.putBoolean(HomeActivity.this, "showMn", true);
						}
						if(updateReturnBo.code.equals("20000")){
							isReqSuccess = true;
							PreferencesUtils.putBoolean(HomeActivity.this, "showMn", false);
						}
					}
				}
			}
			
		});
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Unregisters the receiver only if one was stored, then closes this screen.
	 */
	private void exitApp(){
		if(myReceiver != null){
			unregisterReceiver(myReceiver);
		}
		finish();
	}

	/**
	 * 广播类
	 */
	public class MyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reacts only to the login broadcast action.
			if(intent != null && intent.getAction().equals("com.tb.fuliba.login")){
				refreshData();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is swallowed while the forced-update popup is showing. It is also swallowed while
		// the normal popup is showing for a reply whose isForce was "1".
		if((keyCode == KeyEvent.KEYCODE_BACK) && ((isForce.equals("1") && updatePopupWindow != null && updatePopupWindow.isShowing()) || (forceUpdatePopupWindow != null && forceUpdatePopupWindow.isShowing()))){
			return true;
		}else{
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) { 
	            // Two presses are needed. A press at 10000 ms shows the toast and stores 10000,
	            // and a second at 11500 ms is 1500 ms later, within 2000, so it exits. Any press
	            // more than 2000 ms after the stored time just restarts the wait.
	            if ((System.currentTimeMillis() - exitTime) > 2000) { 
	            	Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show(); 
	                exitTime = System.currentTimeMillis(); 
	            } else { 
	            	exitApp();
	            } 
	            return true; 
			} 
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("activity_live", "onDestroy");
		PreferencesUtils.putBoolean(App.getInstance(), "home_create", false);
	}
	
}
