/*
 * Shows a swipeable banner carousel with up to five position dots. The constructor inflates the
 * layout, wires the pager and its page listener, then requests banner data. A successful,
 * parseable reply goes to changeData, which builds the shared list with a copy of the last item at
 * the front and a copy of the first at the end. The adapter renders that list. The listener maps
 * each copy back to its real page and snaps there once scrolling stops, so swiping past either end
 * wraps around. initUi and showUi set how many dots are visible and which one is lit.
 */
package com.tb.fuliba.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tb.fuliba.App;
import com.tb.fuliba.DetailActivity;
import com.tb.fuliba.R;
import com.tb.fuliba.bo.BannerBo;
import com.tb.fuliba.bo.BannerReturnBo;
import com.tb.fuliba.http.MyHttpUtils;
import com.tb.fuliba.utils.Log;
import com.tb.fuliba.utils.PreferencesUtils;
import com.tb.fuliba.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SlideShowView extends FrameLayout {

    private ViewPager viewPager;

    private MyPagerAdapter adapter;
    private Context mContext;
    private HashMap<String, String> map;
    private String reqType;
    private HttpUtils http;
    private DisplayImageOptions options;
    private Gson gson;

    /**
     * Banner items shown by the pager, padded so index 0 is a copy of the last real item and the
     * last index is a copy of the first; for n real items the size is n + 2 and the real items sit
     * at indices 1 to n.
     */
    private List<BannerBo> list;
    private ImageLoader imageLoader;
    /**
     * Five position dots; real page n lights view n.
     */
    private View view1;
    private View view2;
    private View view3;
    private View view4;
    private View view5;

    // 切换当前显示的图片
    private int currentNum = 0;
    // 切换View Page
    private boolean isChanged;

    public SlideShowView(Context context, String type) {
        super(context);
        mContext = context;
        reqType = type;
        map = new HashMap<String, String>();
        list = new ArrayList<BannerBo>();
        gson = new Gson();
        http = new HttpUtils();
        imageLoader = ImageLoader.getInstance();
        // Empty URL, failed load and loading all fall back to the same drawable; RGB_565 drops
        // alpha and uses half the memory per pixel of ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.test)
                .showImageOnFail(R.drawable.test)
                .showImageOnLoading(R.drawable.test).cacheOnDisk(true)
                .cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        LayoutInflater.from(context).inflate(R.layout.banner_view, this, true);
        view1 = findViewById(R.id.line1);
        view2 = findViewById(R.id.line2);
        view3 = findViewById(R.id.line3);
        view4 = findViewById(R.id.line4);
        view5 = findViewById(R.id.line5);
        viewPager = (ViewPager) findViewById(R.id.id_viewpager);
        adapter = new MyPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // isChanged records that a silent jump may be needed once scrolling settles. With
                // 3 banners a, b, c the list is [c, a, b, c, a] of size 5: selecting index 4 (the
                // copy of a) gives currentNum 1, selecting index 0 (the copy of c) gives 3, and
                // indices 1 to 3 map to themselves.
                isChanged = true;
                // 给点的颜色赋值
                if (arg0 > list.size() - 2) {
                    currentNum = 1;
                } else if (arg0 < 1) {
                    currentNum = list.size() - 2;
                } else {
                    currentNum = arg0;
                }
                showUi(currentNum);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                // 切换界面的时候指定 让viewpager 跳到指定的地方
                if (arg0 == ViewPager.SCROLL_STATE_IDLE && isChanged) {
                    isChanged = false;
                    // The jump waits for SCROLL_STATE_IDLE so it does not cut into the swipe
                    // animation, and it runs without smooth scrolling so the copy is swapped for
                    // the identical real page without visible movement.
                    viewPager.setCurrentItem(currentNum, false);
                }
            }
        });
        
        reqData();
    }

    /**
     * Sends one GET to the banner endpoint with the view's type and the stored uid, which is an
     * empty string when none is saved. A network failure is ignored. A body that is not valid JSON
     * leaves bannerReturnBo null and shows the server_down toast, and a reply whose isSuccess is
     * false shows its desc instead.
     */
    private void reqData() {
        map.clear();
        map.put("type", reqType);
        map.put("uid", PreferencesUtils.getString(App.getInstance(),
                "uid",""));
        String url = MyHttpUtils.getUrl(
                MyHttpUtils.NET_URL2, map, "banner");
        Log.e("url",url);
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                BannerReturnBo bannerReturnBo = null;
                try {
                    bannerReturnBo = gson.fromJson(arg0.result, BannerReturnBo.class);
                } catch (JsonSyntaxException e) {
                }
                if (bannerReturnBo != null) {
                    if(bannerReturnBo.isSuccess()){
                        changeData(bannerReturnBo);
                    }else{
                    	ToastUtils.ToastShort(bannerReturnBo.desc);
                    }
                    
                }else{
                	ToastUtils.ToastShort(R.string.server_down);
                }
            }
        });
        
    }

    /**
     * Pages map one to one onto list, copies included, so getCount is n + 2 for n banners.
     */
    private class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as its key, so an identity comparison
            // is enough.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * 加载一张图片
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View imagelayout = LayoutInflater.from(mContext).inflate(R.layout.banner_item, null);
            ImageView img = (ImageView) imagelayout.findViewById(R.id.img);
            TextView tv = (TextView) imagelayout.findViewById(R.id.title);
            tv.setText(list.get(position).name);
            imageLoader.displayImage(list.get(position).picUrl, img, options);
            imagelayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, DetailActivity.class);
                    // position is captured when the page is built, so a click on a copy page opens
                    // the same id as its real page.
                    intent.putExtra("id", list.get(position).clickId);
                    // The flag is needed because mContext may not be an Activity, and starting an
                    // activity from a non-Activity context requires a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            });
            container.addView(imagelayout);
            return imagelayout;
        }

    }

    /**
     * Pads the returned banners into list and refreshes the pager. With more than five banners,
     * the first five are appended to list and wrapped with banner 4 in front and banner 0 behind,
     * giving seven entries. With five or fewer, list becomes the returned list itself and is
     * padded in place. A null or empty banner list leaves list untouched.
     */
    @SuppressWarnings("deprecation")
    private void changeData(BannerReturnBo bannerReturnBo) {

        if (bannerReturnBo.response.banner != null && bannerReturnBo.response.banner.size() > 0) {
            if (bannerReturnBo.response.banner.size() > 5) {
                list.addAll(bannerReturnBo.response.banner.subList(0, 5));
                list.add(0, bannerReturnBo.response.banner.get(4));
                list.add(bannerReturnBo.response.banner.get(0));
            } else {
                // list 与 banner 是同一个列表，插入前先取出第一项
                BannerBo first = bannerReturnBo.response.banner.get(0);
                list = bannerReturnBo.response.banner;
                list.add(0, bannerReturnBo.response.banner.get(bannerReturnBo.response.banner.size()-1));
                list.add(first);
            }
        }

        // list is non-empty only after padding, so initUi sees 1 to 5 real items here. Starting at
        // index 1 shows the first real banner rather than its copy.
        if (list != null && list.size() > 0) {
            initUi();
            adapter.notifyDataSetChanged();
            viewPager.setCurrentItem(1);
        }

    }

    /**
     * Lights the dot for a real page index from 1 to 5 with cr_ffb958 and greys the others with
     * cr_b2b2b2; page - 1 picks the dot, so page 3 lights view3. Any other value leaves all dots
     * as they are.
     */
    private void showUi(int page) {
        int currentnum = page - 1;
        switch (currentnum) {
            case 0:
                view1.setBackgroundColor(mContext.getResources().getColor(R.color.cr_ffb958));
                view2.setBackgroundColor(mContext.getResources().getColor(R.color.cr_b2b2b2));
                view3.setBackgroundColor(mContext.getResources().getColor(R.color.cr_b2b2b2));
                view4.setBackgroundColor(mContext.getResources().getColor(R.color.cr_b2b2b2));
                view5.setBackgroundColor(mContext.getResources().getColor(R.color.cr_b2b2b2));
                break;
            case 1:
                view1.setBackgroundColor(mContext.getResources().getColor(R.color.cr_b2b2b2));
                view2.setBackgroundColor(mContext.getResources().getColor(R.color.cr_ffb958));
                view3.setBackgroundColor(mContext.getResources().getColor(R.color.cr_b2b2b2));
                view4.setBackgroundColor(mContext.getResources().getColor(R.color.cr_b2b2b2));
                view5.setBackgroundColor(mContext.getResources().getColor(R.color.cr_b2b2b2));
                break;
            case 2:
                view1.setBackgroundColor(mContext.getResources().getColor(R.color.cr_b2b2b2));
                view2.setBackgroundColor(mContext.getResources().getColor(R.color.cr_b2b2b2));
                view3.setBackgroundColor(mContext.getResources().getColor(R.color.cr_ffb958));
                view4.setBackgroundColor(mContext.getResources().getColor(R.color.cr_b2b2b2));
                view5.setBackgroundColor(mContext.getResources().getColor(R.color.cr_b2b2b2));
                break;
            case 3:
                view1.setBackgroundColor(mContext.getResources().getColor(R.color.cr_b2b2b2));
                view2.setBackgroundColor(mContext.getResources().getColor(R.color.cr_b2b2b2));
                view3.setBackgroundColor(mContext.getResources().getColor(R.color.cr_b2b2b2));
                view4.setBackgroundColor(mContext.getResources().getColor(R.color.cr_ffb958));
                view5.setBackgroundColor(mContext.getResources().getColor(R.color.cr_b2b2b2));
                break;
            case 4:
                view1.setBackgroundColor(mContext.getResources().getColor(R.color.cr_b2b2b2));
                view2.setBackgroundColor(mContext.getResources().getColor(R.color.cr_b2b2b2));
                view3.setBackgroundColor(mContext.getResources().getColor(R.color.cr_b2b2b2));
                view4.setBackgroundColor(mContext.getResources().getColor(R.color.cr_b2b2b2));
                view5.setBackgroundColor(mContext.getResources().getColor(R.color.cr_ffb958));
                break;
            default:

                break;
        }
    }

    /**
     * Shows as many dots as there are real banners, which is the list size minus the two copies.
     * With 3 real banners, views 1 to 3 are visible and views 4 and 5 are gone. A count outside 1
     * to 5 changes nothing.
     */
    private void initUi() {
        int size = list.size() - 2;
        switch (size) {
            case 1:
                view1.setVisibility(View.VISIBLE);
                view2.setVisibility(View.GONE);
                view3.setVisibility(View.GONE);
                view4.setVisibility(View.GONE);
                view5.setVisibility(View.GONE);
                break;
            case 2:
                view1.setVisibility(View.VISIBLE);
                view2.setVisibility(View.VISIBLE);
                view3.setVisibility(View.GONE);
                view4.setVisibility(View.GONE);
                view5.setVisibility(View.GONE);
                break;
            case 3:
                view1.setVisibility(View.VISIBLE);
                view2.setVisibility(View.VISIBLE);
                view3.setVisibility(View.VISIBLE);
                view4.setVisibility(View.GONE);
                view5.setVisibility(View.GONE);
                break;
            case 4:
                view1.setVisibility(View.VISIBLE);
                view2.setVisibility(View.VISIBLE);
                view3.setVisibility(View.VISIBLE);
                view4.setVisibility(View.VISIBLE);
                view5.setVisibility(View.GONE);
                break;
            case 5:
                view1.setVisibility(View.VISIBLE);
                view2.setVisibility(View.VISIBLE);
                view3.setVisibility(View.VISIBLE);
                view4.setVisibility(View.VISIBLE);
                view5.setVisibility(View.VISIBLE);
                break;
            default:

                break;
        }
    }

}
