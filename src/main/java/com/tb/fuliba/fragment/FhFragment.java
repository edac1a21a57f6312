/*
 * Shows a pull-to-refresh content list of type "3" for the stored user, fetched in pages that Gson
 * parses into ContentListReturnBo. processLogic attaches the adapter and calls reqData(true).
 * Until one load has succeeded, a pull calls reqData again; after that it calls loadRfresh to put
 * page 1 at the top, and an idle scroll to the last row calls loadMore for the next page. Tapping
 * a row opens DetailActivity with request code 2, and onActivityResult passes the id it returns to
 * the adapter. The requests share the map, the http client, pageNum and the loading flags.
 */
package com.tb.fuliba.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tb.fuliba.DetailActivity;
import com.tb.fuliba.R;
import com.tb.fuliba.adapter.HomeListAdapter;
import com.tb.fuliba.bo.ContentBo;
import com.tb.fuliba.bo.ContentListReturnBo;
import com.tb.fuliba.http.MyHttpUtils;
import com.tb.fuliba.inf.MyInterface;
import com.tb.fuliba.utils.Log;
import com.tb.fuliba.utils.PreferencesUtils;
import com.tb.fuliba.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FhFragment extends BaseFragment{

    private HomeListAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView mDataRv;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Last visible adapter position, refreshed by onScrolled and checked when scrolling stops.
     */
    private int lastVisibleItem = 0;
    private List<ContentBo> list;
    private Gson gson;
    /**
     * Last page requested; loadMore raises it before sending and lowers it again on every
     * unsuccessful outcome.
     */
    private int pageNum = 1;
    /**
     * Page size sent as pageSize on every request.
     */
    private int num = 15;
    private boolean hasMore = true;
    /**
     * Guards loadMore so only one next-page request runs at a time.
     */
    private boolean isLoading = false;
    private HashMap<String,String> map;
    private HttpUtils http;
    /**
     * Sent as the type query parameter and also passed to the adapter in setListener.
     */
    private String reqType;
    /**
     * Set by the first successful reqData; after that a pull calls loadRfresh instead of
     * reloading.
     */
    private boolean firstSuccess = false;
    private TextView notifyView;
    private TextView loadingView;

    public static FhFragment newInstance() {
        FhFragment fragment = new FhFragment();
        return fragment;
    }


    @Override
    protected void initData() {
        reqType = "3";
        map = new HashMap<>();
        list = new ArrayList<>();
        gson = new Gson();
        http = new HttpUtils();
        // GET responses are cached for 10000 ms by xUtils, so a repeated URL within that window
        // may be served from the cache.
        http.configCurrentHttpCacheExpiry(10000);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_test);
        mDataRv = getViewById(R.id.list);
        swipeRefreshLayout = getViewById(R.id.swipe_refresh_widget);
        swipeRefreshLayout.setColorSchemeResources(R.color.color_c83677);
        notifyView = getViewById(R.id.notify_view);
        loadingView = getViewById(R.id.tv);
    }

    @Override
    protected void setListener() {
        adapter = new HomeListAdapter(mApp);
        adapter.setType(reqType);
        adapter.setMyInterface(new MyInterface() {
            @Override
            public void doPost(ContentBo bo) {
                Intent intent = new Intent(getActivity(),DetailActivity.class);
                intent.putExtra("id",bo.id);
                // Request code 2 is the value onActivityResult checks before it reads the returned
                // id.
                startActivityForResult(intent, 2);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Before any successful load there is nothing to put rows above, so the gesture
                // repeats the full load.
                if(firstSuccess){
                    loadRfresh();
                }else{
                    reqData(false);
                }
            }
        });

        mDataRv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Pausing the image loader during drag and fling and resuming it at rest avoids
                // loading images for rows that only scroll past.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        ImageLoader.getInstance().resume();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        ImageLoader.getInstance().pause();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        ImageLoader.getInstance().pause();
                        break;
                }
                // Triggers only when the list comes to rest with its last adapter position
                // visible; for example, 30 items with lastVisibleItem 29.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount()) {
                    loadMore();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });



    }

    /**
     * Must run after setListener, because it attaches the adapter created there.
     */
    @Override
    protected void processLogic(Bundle savedInstanceState) {
        //创建并设置Adapter
        linearLayoutManager = new LinearLayoutManager(mApp);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mDataRv.setLayoutManager(linearLayoutManager);
        mDataRv.setAdapter(adapter);
        reqData(true);
    }

    /**
     * Replaces the adapter's list with the response for the page at pageNum. If the body can't be
     * parsed, or is empty (fromJson returns null for empty input), a server_down toast is shown. A
     * parsed response that is not successful shows its desc instead.
     */
    private void reqData(final boolean isFirst){
        if(isFirst){
            // Offsets the refresh layout 100 pixels so the spinner is visible during the first
            // load; both callbacks scroll it back to 0,0.
            swipeRefreshLayout.scrollTo(0,-100);
        }
        swipeRefreshLayout.setRefreshing(true);
        map.clear();
        map.put("type",reqType);
        map.put("pageSize",""+ num);
        map.put("pageNo",""+pageNum);
        // The stored uid, or "" when none is saved, is sent with every request.
        map.put("uid", PreferencesUtils.getString(mApp,"uid",""));
        String url = MyHttpUtils.getUrl(MyHttpUtils.NET_URL2, map, "list");
        Log.e("url",url);
        http.send(HttpRequest.HttpMethod.GET, url,new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String msg) {
                ToastUtils.ToastShort(R.string.net_down);
                swipeRefreshLayout.setRefreshing(false);
                if(isFirst){
                    swipeRefreshLayout.scrollTo(0,0);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                ContentListReturnBo contentListReturnBo = null;
                try {
                    // A JsonSyntaxException is swallowed and leaves the result null, which leads
                    // to the server_down toast below.
                    contentListReturnBo = gson.fromJson(responseInfo.result, ContentListReturnBo.class);
                } catch (JsonSyntaxException e) {
                }
                if(contentListReturnBo != null){
                    if(contentListReturnBo.isSuccess()){
                        firstSuccess = true;
                        // The response list replaces the list field as well as the adapter's
                        // content.
                        list = contentListReturnBo.getResponse();
                        adapter.setList(list);
                        adapter.notifyDataSetChanged();
                    }else{
                        ToastUtils.ToastShort(contentListReturnBo.desc);
                    }
                }else{
                    ToastUtils.ToastShort(R.string.server_down);
                }
                swipeRefreshLayout.setRefreshing(false);
                if(isFirst){
                    swipeRefreshLayout.scrollTo(0,0);
                }
            }
        });
    }


    /**
     * Puts page 1 at the top through addHeadList, but only when the response holds at least one
     * item. pageNum is left alone, so paging continues from where it stopped.
     */
    private void loadRfresh(){
        swipeRefreshLayout.setRefreshing(true);
        map.clear();
        map.put("type",reqType);
        map.put("pageSize",""+ num);
        map.put("pageNo","1");
        map.put("uid", PreferencesUtils.getString(mApp, "uid",""));
        String url = MyHttpUtils.getUrl(MyHttpUtils.NET_URL2, map, "list");
        Log.e("url",url);
        http.send(HttpRequest.HttpMethod.GET, url,new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String msg) {
                ToastUtils.ToastShort(R.string.net_down);
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                ContentListReturnBo contentListReturnBo = null;
                try {
                    contentListReturnBo = gson.fromJson(responseInfo.result, ContentListReturnBo.class);
                } catch (JsonSyntaxException e) {
                }
                if(contentListReturnBo != null){
                    if(contentListReturnBo.isSuccess()){
                        if(contentListReturnBo.getResponse()!=null&&contentListReturnBo.getResponse().size()>0){
                            adapter.addHeadList(contentListReturnBo.getResponse());
                            adapter.notifyDataSetChanged();
                        }
                    }else{
                        ToastUtils.ToastShort(contentListReturnBo.desc);
                    }
                }else{
                    ToastUtils.ToastShort(R.string.server_down);
                }
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Loads page pageNum + 1 and appends it. hasMore and isLoading guard it, so a burst of idle
     * events at the bottom sends only one request.
     */
    private void loadMore(){
        if(hasMore && !isLoading){
            isLoading = true;
            map.clear();
            map.put("type",reqType);
            // Raised before the URL is built, then lowered again on a network failure, an
            // unparsable or unsuccessful response, and an empty page. So pageNum only stays raised
            // when a page was actually appended.
            pageNum++;
            map.put("pageSize",""+ num);
            map.put("pageNo",""+pageNum);
            map.put("uid", PreferencesUtils.getString(mApp, "uid",""));
            String url = MyHttpUtils.getUrl(MyHttpUtils.NET_URL2, map, "list");
            Log.e("url",url);
            http.send(HttpRequest.HttpMethod.GET, url,new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException exception, String msg) {
                    isLoading = false;
                    ToastUtils.ToastShort(R.string.net_down);
                    pageNum--;
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // Cleared before the response is checked, so every outcome below lets the next
                    // scroll load again.
                    isLoading = false;
                    ContentListReturnBo contentListReturnBo = null;
                    try {
                        contentListReturnBo = gson.fromJson(responseInfo.result, ContentListReturnBo.class);
                    } catch (JsonSyntaxException e) {
                    }
                    if(contentListReturnBo != null){
                        if(contentListReturnBo.isSuccess()){
                            List<ContentBo> lists = contentListReturnBo.getResponse();
                            if(lists!=null&&lists.size()>0){
                                adapter.addList(lists);
                            }else{
                                // A null or empty page ends paging: hasMore blocks further calls,
                                // and the adapter is told there is no more.
                                hasMore = false;
                                pageNum--;
                                adapter.setNoMore(false);
                            }
                        }else{
                            pageNum--;
                            ToastUtils.ToastShort(contentListReturnBo.desc);
                        }
                    }else{
                        pageNum--;
                        ToastUtils.ToastShort(R.string.server_down);
                    }
                }
            });
        }
    }


    @Override
    protected void onUserVisible() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and the result code must equal 2; the id returned by the detail
        // screen is then passed to adapter.changeStatue.
        if(requestCode==2&&resultCode== 2){
            String id = data.getStringExtra("id");
            adapter.changeStatue(id);
        }
    }

    /**
     * Hides notifyView on any message it receives.
     */
    private Handler hanlder = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            notifyView.setVisibility(View.GONE);
        }
    };

}
