/*
 * Shows the pictures of one gallery as swipeable pages, with a page counter and a button that
 * saves the current page's bitmap to storage. onCreate reads the gallery from the intent extra
 * "bo", prepares the request objects, wires the views, then sends one GET for the gallery details.
 * On success the JSON "response.pictures" array fills list, and initReqData builds one fragment
 * per entry in mTabs and attaches the adapter. list, mTabs and pageNum work as one: the same index
 * selects the fragment, its ImageBo and the counter text.
 */
package com.tb.fuliba;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.tb.diy.Utils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tb.fuliba.bo.ImageBo;
import com.tb.fuliba.bo.MnBo;
import com.tb.fuliba.fragment.ImgFallFragment;
import com.tb.fuliba.http.MyHttpUtils;
import com.tb.fuliba.utils.AppUtils;
import com.tb.fuliba.utils.Log;
import com.tb.fuliba.utils.StorageUtils;
import com.tb.fuliba.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImgFallActivity extends SwipeBackActivity {

    private LinearLayout loading;
    private Button saveBtn;

    private HttpUtils http;
    /**
     * Query parameters for the detail request, cleared and refilled each time reqData runs.
     */
    private HashMap<String, String> map;
    private ViewPager mViewPager;
    private FragmentPagerAdapter mAdapter;
    // 存储数据
    private List<ImageBo> list;
    /**
     * One fragment per list entry, in the same order, so index i in either collection refers to
     * the same picture.
     */
    private List<ImgFallFragment> mTabs = new ArrayList<ImgFallFragment>();

    private TextView pageTv;
    /**
     * Zero-based index of the page on screen; starts at 0 and is updated by the page-change
     * listener, then read by the save button.
     */
    private int pageNum;

    /**
     * Gallery passed in by the caller; its id is sent as the galleryId parameter.
     */
    private MnBo bo;
    
    private ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_img_fall);
        
        imageLoader = ImageLoader.getInstance();

        try {
            bo = (MnBo) getIntent().getSerializableExtra("bo");
        }
        catch (Exception e) {
            finish();
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
        pageNum = 0;
        
        initData();
        initView();
        reqData();
    }

    private void initData() {

        map = new HashMap<String, String>();
        list = new ArrayList<ImageBo>();
        http = new HttpUtils();
        // Sets the xUtils HTTP cache expiry for GET responses to 10000 ms, that is 10 seconds.
        http.configCurrentHttpCacheExpiry(10000);
    }

    private void initView() {

        loading = (LinearLayout) findViewById(R.id.loading);

        // 设置下载保存按钮
        saveBtn = (Button) findViewById(R.id.save);
        // The button stays hidden until initReqData has filled mTabs, so mTabs.get(pageNum) always
        // has an entry when it can be clicked.
        saveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A null bitmap means the current fragment has no image yet, so only a short
                // "downloading" toast is shown; otherwise the file name comes from the src of the
                // list entry at the same index, placed under StorageUtils.DIR_IMG.
                Bitmap b = mTabs.get(pageNum).bitmap;
                if (b != null) {
                    String filePath = StorageUtils.DIR_IMG + AppUtils.getUrlFileName(list.get(pageNum).src);
                    Utils.saveBitmap2Files(b, filePath, null);
                    ToastUtils.ToastShort("已保存到:" + filePath);
                }
                else {
                    ToastUtils.ToastShort("图片正在下载");
                }
            }
        });

        // 页码显示
        pageTv = (TextView) findViewById(R.id.page_num);

        // 初始化隐藏保存按钮和页码
        saveBtn.setVisibility(View.GONE);
        pageTv.setVisibility(View.GONE);

        mViewPager = (ViewPager) findViewById(R.id.id_viewpager);

        // 分页监听事件
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int num) {
                pageNum = num;
                // ImageBo.pageNum holds the 1-based position as text, so index 0 of 12 pictures
                // shows "1/12".
                pageTv.setText(list.get(num).pageNum + "/" + list.size());
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // 初始化分页适配器
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                // Stays 0 until initReqData fills mTabs, which is also when the adapter is
                // attached.
                return mTabs.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mTabs.get(position);
            }
        };
    }

    private void reqData() {
        map.clear();
        map.put("galleryId", bo.id);
        String url = MyHttpUtils.getUrlNoBase(MyHttpUtils.NET_URL_NATIVE, map, "gallerydetail");
        Log.e("url", url);
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtils.ToastShort(R.string.net_down);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // An empty body shows the server-down toast; a JSON error is only logged, and the
                // loading view stays visible in both cases.
                if (!TextUtils.isEmpty(responseInfo.result)) {
                    try {
                        JSONObject o = new JSONObject(responseInfo.result);
                        JSONArray arr = o.getJSONObject("response").getJSONArray("pictures");
                        int l = arr.length();
                        // An empty pictures array changes nothing: the old list is kept and the
                        // loading view stays.
                        if (l > 0) {
                            list.clear();
                            for (int i = 0; i < l; i++) {
                                JSONObject ob = arr.getJSONObject(i);
                                ImageBo imageBo = new ImageBo();
                                imageBo.src = ob.getString("src");
                                // The picture's "id" field is stored as its title; pageNum is i +
                                // 1, so the first picture gets "1".
                                imageBo.title = ob.getString("id");
                                imageBo.pageNum = i + 1 + "";
                                list.add(imageBo);
                            }
                            
                            initReqData();
                            loading.setVisibility(View.GONE);
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("result", responseInfo.result);
                    }
                }
                else {
                    ToastUtils.ToastShort(R.string.server_down);
                }
            }
        });
    }

    /**
     * reqData runs only once, from onCreate, so mTabs is empty when this starts and ends with
     * exactly list.size() fragments.
     */
    private void initReqData() {

        saveBtn.setVisibility(View.VISIBLE);
        pageTv.setVisibility(View.VISIBLE);

        for (int i = 0; i < list.size(); i++) {
            ImgFallFragment imgFragment = ImgFallFragment.newInstance();
            imgFragment.setData(list.get(i));
            mTabs.add(imgFragment);
        }

        mViewPager.setAdapter(mAdapter);
        // pageNum is still 0 on first load, and setCurrentItem on the page already shown does not
        // fire onPageSelected, so the counter text is set here directly.
        pageTv.setText(list.get(pageNum).pageNum + "/" + list.size());
        mViewPager.setCurrentItem(pageNum);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
        return super.onKeyDown(keyCode, event);
    }

    // 统计页面
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    // 统计页面
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
