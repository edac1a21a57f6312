/*
 * Shows a list of images full screen in a swipeable pager, one ImgFragment per entry, opened at
 * the index passed in the intent. The page label follows the current page. The save button writes
 * the current page's loaded bitmap to the image folder. Each fragment's close callback finishes
 * the screen with a slide-out animation.
 */
package com.tb.fuliba;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.tb.diy.Utils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tb.fuliba.bo.ImageListBo;
import com.tb.fuliba.fragment.ImgFragment;
import com.tb.fuliba.inf.CloseInf;
import com.tb.fuliba.utils.AppUtils;
import com.tb.fuliba.utils.StorageUtils;
import com.tb.fuliba.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 大图
 */
public class ImageActivity extends SwipeBackActivity {
	
	private ViewPager mViewPager;
	private FragmentPagerAdapter mAdapter;
	private List<ImgFragment> mTabs = new ArrayList<ImgFragment>();
	private TextView pageTv;
	private Button saveBtn;
	private ImageListBo listBo;
	/**
	 * Index of the page on screen. It starts from the intent extra, defaulting to 0, and is
	 * updated on each page change, so save and the label always use the same entry.
	 */
	private int pageNum;
	private ImageLoader imageLoader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image);
		imageLoader  = ImageLoader.getInstance();
		listBo = (ImageListBo) getIntent().getSerializableExtra("bo");
		pageNum = getIntent().getIntExtra("pageNum", 0);
		initViewAndData();
	}

	/**
	 * 初始化View和数据
	 */
	private void initViewAndData(){
		saveBtn = (Button) findViewById(R.id.save);
		saveBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Bitmap bitmap = mTabs.get(pageNum).bitmap;
				// A null bitmap means the current page has not finished loading, so only a toast
				// is shown.
				if(bitmap != null){
					// The file name is taken from the entry's src URL and placed under
					// StorageUtils.DIR_IMG.
					String saveUrl = StorageUtils.DIR_IMG+AppUtils.getUrlFileName(listBo.list.get(pageNum).src);
					Utils.saveBitmap2Files(bitmap, saveUrl,null);
					ToastUtils.ToastShort("已保存到:"+saveUrl);
				}else{
					ToastUtils.ToastShort("图片正在下载");
				}
			}
		});
		pageTv = (TextView) findViewById(R.id.page_num);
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
				pageNum = arg0;
				pageTv.setText(listBo.list.get(arg0).pageNum);
			}
		});
		// The limit equals the list size, e.g. 8 for an 8-image list, so no page's fragment is
		// torn down while swiping.
		mViewPager.setOffscreenPageLimit(listBo.list.size());
		//添加条目
		for(int i=0;i<listBo.list.size();i++){
			// After a rotation the pager shows the restored pages it finds by tag, so mTabs keeps those.
			ImgFragment imgFragment = (ImgFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.id_viewpager + ":" + i);
			if (imgFragment == null) {
				imgFragment = ImgFragment.newInstance();
			}
			// Data and the close callback are applied to reused and new fragments alike.
			imgFragment.setData(listBo.list.get(i));
			imgFragment.setCloseInf(new CloseInf(){
				@Override
				public void close() {
					finish();
					overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				}
			});
			mTabs.add(imgFragment);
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
		mViewPager.setAdapter(mAdapter);
		// Sets the label directly because onPageSelected may not fire for the starting page, e.g.
		// when pageNum is 0.
		pageTv.setText(listBo.list.get(pageNum).pageNum);
		mViewPager.setCurrentItem(pageNum);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the slide-out animation, then still passes the key on to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}	
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
