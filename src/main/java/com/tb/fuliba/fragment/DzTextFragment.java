/*
 * Shows a pull-to-refresh list of text jokes that keeps loading as you scroll, fetched page by
 * page from a JSON endpoint that takes an apikey header. processLogic attaches the adapter and
 * calls reqData(true) for the first page. Until one load has succeeded (firstSuccess), a pull
 * calls reqData again; after that it calls loadRfresh, which puts page 1 at the top. Reaching the
 * last row while idle calls loadMore for the next page. All three requests share the map, the http
 * client and pageNum, and each turns showapi_res_body.contentlist into DzTextBo rows through
 * array2list.
 */
package com.tb.fuliba.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tb.fuliba.R;
import com.tb.fuliba.adapter.DzTextAdapter;
import com.tb.fuliba.bo.DzBo;
import com.tb.fuliba.bo.DzImgBo;
import com.tb.fuliba.bo.DzTextBo;
import com.tb.fuliba.http.MyHttpUtils;
import com.tb.fuliba.inf.DzInterface;
import com.tb.fuliba.utils.Log;
import com.tb.fuliba.utils.ToastUtils;
import com.tb.fuliba.view.SharePopupWindow;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DzTextFragment extends BaseFragment{

    private DzTextAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView mDataRv;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Adapter position of the last visible row. onScrolled updates it on every scroll, and it is
     * compared with the item count when scrolling stops.
     */
    private int lastVisibleItem = 0;
    private List<DzTextBo> list;
    private Gson gson;
    /**
     * Page last requested by loadMore. It is raised before the request and lowered again on each
     * failure path, so a failed load asks for the same page next time.
     */
    private int pageNum = 1;
    private int num = 15;
    /**
     * Cleared once a loadMore page comes back empty; after that loadMore does nothing.
     */
    private boolean hasMore = true;
    /**
     * True while a loadMore request is in flight, so repeated idle scroll events at the bottom
     * don't send duplicate page requests.
     */
    private boolean isLoading = false;
    /**
     * Query map shared by all requests; each request clears it first so parameters from another
     * request don't end up in its URL.
     */
    private HashMap<String,String> map;
    private HttpUtils http;
    private String reqType;
    /**
     * Becomes true once reqData has shown a non-empty page, which switches the pull gesture from a
     * full reload to loadRfresh.
     */
    private boolean firstSuccess = false;
    private TextView notifyView;
    private TextView loadingView;
    private SharePopupWindow sharePopupWindow;

    public static DzTextFragment newInstance() {
        DzTextFragment fragment = new DzTextFragment();
        return fragment;
    }


    @Override
    protected void initData() {
        reqType = "1";
        map = new HashMap<>();
        list = new ArrayList<>();
        gson = new Gson();
        http = new HttpUtils();
        // xUtils caches GET responses for 10000 ms, so the same URL requested again within that
        // time can be answered from the cache.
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
        // The adapter is built here. processLogic attaches it to the list, so processLogic must
        // run after this method.
        adapter = new DzTextAdapter(mApp);
        adapter.setMyInterface(new DzInterface() {
            @Override
            public void doPost(DzTextBo bo) {

            }

            @Override
            public void doPost(DzImgBo bo) {

            }

            @Override
            public void doPost(DzBo bo) {

            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Until a first page has loaded there is nothing to put rows above, so the pull
                // repeats the full load instead.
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
                // Image loading is paused while the list is dragged or flinging and resumed when
                // it comes to rest.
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
                // Fires only when scrolling stops with the final adapter position visible: with 15
                // items, lastVisibleItem 14 gives 14 + 1 == 15, which calls loadMore.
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

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        //创建并设置Adapter
        linearLayoutManager = new LinearLayoutManager(mApp);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mDataRv.setLayoutManager(linearLayoutManager);
        mDataRv.setAdapter(adapter);
        // First load; passing true makes reqData offset the refresh layout so the spinner shows
        // while the request runs.
        reqData(true);
    }

    /**
     * Replaces the whole list with the page at pageNum. An empty contentlist or an unparsable body
     * leaves the rows already shown. Both callbacks stop the spinner and, on the first load, undo
     * the offset.
     */
    private void reqData(final boolean isFirst){
        if(isFirst){
            // Shifts the refresh layout's content 100 pixels down; scrollTo(0,0) in either
            // callback puts it back.
            swipeRefreshLayout.scrollTo(0,-100);
        }
        swipeRefreshLayout.setRefreshing(true);
        map.clear();
        // Unlike loadMore, this request sends no type parameter.
        map.put("page",""+pageNum);
        final String url = MyHttpUtils.getUrlNoBase(MyHttpUtils.NET_URL_DZ, map,"joke_text");
        RequestParams params = new RequestParams();
        params.addHeader("apikey","YOUR_API_KEY");
        Log.e("url",url);
        http.send(HttpRequest.HttpMethod.GET, url,params,new RequestCallBack<String>() {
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
                if(!TextUtils.isEmpty(responseInfo.result)){
                    try {
                        // getJSONObject and getJSONArray throw JSONException when a key is
                        // missing; the catch then leaves the current rows unchanged.
                        JSONArray array = new JSONObject(responseInfo.result).getJSONObject("showapi_res_body").getJSONArray("contentlist");
                        if(array.length()>0){
                            list.clear();
                            list.addAll(array2list(array));
                            // Set only when rows are actually shown, so an empty first response
                            // keeps the pull gesture on reqData.
                            firstSuccess = true;
                            adapter.setList(list);
                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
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
     * Fetches page 1 again and hands its rows to adapter.addHeadList. pageNum is left unchanged,
     * so scrolling continues from the page it had reached.
     */
    private void loadRfresh(){
        swipeRefreshLayout.setRefreshing(true);
        map.clear();
        map.put("page","1");
        final String url = MyHttpUtils.getUrlNoBase(MyHttpUtils.NET_URL_DZ, map,"joke_text");
        RequestParams params = new RequestParams();
        params.addHeader("apikey","YOUR_API_KEY");
        Log.e("url",url);
        http.send(HttpRequest.HttpMethod.GET, url,params,new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String msg) {
                ToastUtils.ToastShort(R.string.net_down);
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if(!TextUtils.isEmpty(responseInfo.result)){
                    try {
                        JSONArray array = new JSONObject(responseInfo.result).getJSONObject("showapi_res_body").getJSONArray("contentlist");
                        if(array.length()>0){
                            adapter.addHeadList(array2list(array));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    ToastUtils.ToastShort(R.string.server_down);
                }
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Requests the page after pageNum, but only when no other loadMore is running and the feed has
     * not ended. The refresh spinner is not used here.
     */
    private void loadMore(){
        if(hasMore && !isLoading){
            isLoading = true;
            map.clear();
            map.put("type",reqType);
            // Raised before the URL is built: with pageNum 3 the request asks for page 4, and any
            // failure sets it back to 3.
            pageNum++;
            map.put("page",""+pageNum);
            final String url = MyHttpUtils.getUrlNoBase(MyHttpUtils.NET_URL_DZ, map,"joke_text");
            Log.e("url",url);
            RequestParams params = new RequestParams();
            params.addHeader("apikey","YOUR_API_KEY");
            http.send(HttpRequest.HttpMethod.GET, url,params,new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException exception, String msg) {
                    isLoading = false;
                    ToastUtils.ToastShort(R.string.net_down);
                    pageNum--;
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // Cleared first so that, whatever the outcome below, the next scroll can load
                    // again.
                    isLoading = false;
                    if(!TextUtils.isEmpty(responseInfo.result)){
                        try {
                            JSONArray array = new JSONObject(responseInfo.result).getJSONObject("showapi_res_body").getJSONArray("contentlist");
                            if(array.length()>0){
                                adapter.addList(array2list(array));
                            }else{
                                // An empty page marks the end. pageNum goes back to the last page
                                // that had rows, hasMore blocks further calls, and the adapter is
                                // told there is no more.
                                hasMore = false;
                                pageNum--;
                                adapter.setNoMore(false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            pageNum--;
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
    }

    /**
     * Hides notifyView whenever it receives any message.
     */
    private Handler hanlder = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            notifyView.setVisibility(View.GONE);
        }
    };




    /**
     * Maps each item's ct, text, title and type into DzTextBo; the text's <p> tags are removed and
     * each </p> becomes a newline. Any missing field makes the whole result empty, not a partial
     * list.
     */
    private List<DzTextBo> array2list(JSONArray array){
        List<DzTextBo> lists = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject ob = array.getJSONObject(i);
                DzTextBo bo = new DzTextBo();
                bo.ct = ob.getString("ct");
                // Closing tags are replaced before opening tags are removed: "<p>a</p><p>b</p>"
                // first becomes "<p>a\n<p>b\n", then "a\nb\n".
                bo.text = ob.getString("text").replaceAll("</p>","\n").replaceAll("<p>","");
                bo.title = ob.getString("title");
                bo.type = ob.getString("type");
                lists.add(bo);
            }
        } catch (JSONException e) {
            lists.clear();
            e.printStackTrace();
        }
        return lists;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same class name, so the analytics agent
        // records how long this fragment is in the foreground.
        MobclickAgent.onPageStart(getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
    }
}
