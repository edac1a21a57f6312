/*
 * Shows the comments for one content item, known only by its id, in a RecyclerView and fetches
 * them page by page from the comment endpoint. processLogic depends on initData and initView
 * having run first, because it uses the map, http client, adapter and list view they create before
 * it issues the first request. reqCmData loads the current page, loadMore appends the next page
 * when scrolling stops on the last row, and refreshData reloads every page seen so far in one
 * request. pageNum, cmlist and the shared query map carry state across these calls. Both the
 * header area and each comment's reply action open the comment editor for a result, asking for
 * login first when no uid is stored.
 */
package com.tb.fuliba.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.tb.diy.DiyCmActivity;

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
import com.tb.fuliba.R;
import com.tb.fuliba.adapter.Commentadapter2;
import com.tb.fuliba.bo.CommentBo;
import com.tb.fuliba.bo.CommentListReturnBo;
import com.tb.fuliba.bo.ContentBo;
import com.tb.fuliba.bo.UserInfo;
import com.tb.fuliba.http.MyHttpUtils;
import com.tb.fuliba.inf.LoginInterface;
import com.tb.fuliba.inf.StepPraiseInterface;
import com.tb.fuliba.service.LoginService;
import com.tb.fuliba.utils.Log;
import com.tb.fuliba.utils.PreferencesUtils;
import com.tb.fuliba.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 评论列表
 * Comment list screen for one content item, with paging, pull-to-refresh and login-gated
 * replying.
 */
public class CmFragment extends BaseFragment {
    /**
     * Header area that opens the editor with an empty pid.
     */
    private RelativeLayout lay2;
    /**
     * Comments from the last full load. reqCmData and refreshData replace this reference, while
     * loadMore hands new pages only to the adapter and leaves this list unchanged.
     */
    private List<CommentBo> cmlist;

    private Gson gson;
    private ImageLoader imageLoader;
    private Commentadapter2 adapter;
    protected DisplayImageOptions options;


    /**
     * Created in processLogic; onScrolled reads it to track the last visible row.
     */
    private LinearLayoutManager linearLayoutManager;
    private LinearLayout loadingLay2;
    private RecyclerView mDataRv;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Updated on every scroll event and compared with the adapter's item count to detect that the
     * end has been reached.
     */
    private int lastVisibleItem = 0;
    /**
     * One-based number of the last page received. loadMore raises it before sending a request and
     * lowers it again on any failure or empty page, so it counts only pages that actually arrived.
     */
    private int pageNum = 1;
    /**
     * Page size; refreshData asks for num times pageNum rows at once, for example 15 × 3 = 45 rows
     * after three pages.
     */
    private int num = 15;

    /**
     * Set once the first request has been sent; refreshData does nothing until then.
     */
    private boolean isCmInit = false;
    /**
     * Stops overlapping loadMore requests and is cleared in both callbacks.
     */
    private boolean isLoading = false;
    private HttpUtils http;
    /**
     * Query parameters shared by all three request methods. Each method clears the map before
     * filling it and has finished reading it by the time getUrl returns.
     */
    private HashMap<String, String> map;

    /**
     * Only id is filled here; it is sent as the query id and passed to the editor.
     */
    private ContentBo contentBo;


    /**
     * Used when the system recreates the fragment; contentBo is then null until initData reads it
     * back from the arguments.
     */
    public CmFragment() {

    }

    public CmFragment(String id) {
        contentBo = new ContentBo();
        contentBo.id = id;
        // Kept in the arguments too, so a fragment the system recreates gets it back in initData.
        Bundle args = new Bundle();
        args.putSerializable("bo", contentBo);
        setArguments(args);
    }

    /**
     * Factory that is equivalent to calling the id constructor.
     */
    public static CmFragment newInstance(String id) {
        CmFragment contentFragment = new CmFragment(id);
        return contentFragment;
    }

    @Override
    protected void initData() {
        // Falls back to the saved arguments when the no-argument constructor was used.
        if (contentBo == null) {
            contentBo = (ContentBo) getArguments().getSerializable("bo");
        }
        cmlist = new ArrayList<>();

        map = new HashMap<>();
        gson = new Gson();
        http = new HttpUtils();
        // A cache expiry of zero stops repeated GETs for the same page from being answered out of
        // xUtils' response cache.
        http.configCurrentHttpCacheExpiry(0);
        imageLoader = ImageLoader.getInstance();
        // Uses the default avatar while loading, for an empty address and on failure; RGB_565
        // takes 2 bytes per pixel instead of 4.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_user_img).showImageForEmptyUri(R.drawable.default_user_img).showImageOnFail(R.drawable.default_user_img)
                .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.layout_cm_list);
        loadingLay2 = (LinearLayout) getViewById(R.id.loading2);
        lay2 = (RelativeLayout) getViewById(R.id.cm_lay);
        lay2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // An empty "uid" preference means no login. In that case the editor opens only
                // from the login callback; otherwise it opens at once, and both paths send the
                // same extras.
                if (TextUtils.isEmpty(PreferencesUtils.getString(App.getInstance(), "uid", ""))) {

                    LoginService.getInstance().doLogin(getActivity(), new LoginInterface() {
                        @Override
                        public void login(UserInfo userInfo) {
                            Intent intent = new Intent(getActivity(), DiyCmActivity.class);
                            intent.putExtra("bo", contentBo);
                            // pid is empty here, while the reply path below passes the tapped
                            // comment's id.
                            intent.putExtra("pid", "");
                            startActivityForResult(intent, 10090);
                        }
                    }, false);
                } else {
                    Intent intent = new Intent(getActivity(), DiyCmActivity.class);
                    intent.putExtra("bo", contentBo);
                    intent.putExtra("pid", "");
                    startActivityForResult(intent, 10090);
                }

            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) getViewById(R.id.swipe_refresh_widget);
        swipeRefreshLayout.setColorSchemeResources(R.color.color_c83677);

        mDataRv = (RecyclerView) getViewById(R.id.list);
        adapter = new Commentadapter2(App.getInstance());
        // type is ignored; position indexes into cmlist to find the comment being replied to.
        adapter.setStepPraiseInterface(new StepPraiseInterface() {
            @Override
            public void doPost(int type, int position) {
                if (TextUtils.isEmpty(PreferencesUtils.getString(App.getInstance(), "uid", ""))) {

                    LoginService.getInstance().doLogin(getActivity(), new LoginInterface() {
                        @Override
                        public void login(UserInfo userInfo) {
                            Intent intent = new Intent(getActivity(), DiyCmActivity.class);
                            intent.putExtra("bo", contentBo);
                            // cmlist is read when the login finishes, not at the tap, so position
                            // must still be in range at that later time.
                            intent.putExtra("pid", cmlist.get(position).id);
                            startActivityForResult(intent, 10090);
                        }
                    }, false);
                } else {
                    Intent intent = new Intent(getActivity(), DiyCmActivity.class);
                    intent.putExtra("bo", contentBo);
                    intent.putExtra("pid", cmlist.get(position).id);
                    startActivityForResult(intent, 10090);
                }


            }
        });
        // When comments are already shown, pull-to-refresh reloads every page seen so far;
        // otherwise it repeats the plain page request without the temporary scroll offset.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (cmlist.size() > 0) {
                    refreshData();
                } else {
                    reqCmData(false);
                }


            }
        });


        // Pauses image loading while the list is dragged or settling and resumes it when idle, so
        // images are not decoded during fast scrolling.
        mDataRv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        ImageLoader.getInstance().pause();
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        ImageLoader.getInstance().resume();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        ImageLoader.getInstance().pause();
                        break;
                }

                // Fires only when scrolling stops with the last row visible. For example, with 15
                // rows and last visible index 14, 14 + 1 == 15, so page 2 is requested.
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
    protected void setListener() {

    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // Attached along with the adapter before the first request, so the reply has a place to
        // render.
        linearLayoutManager = new LinearLayoutManager(App.getInstance());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mDataRv.setLayoutManager(linearLayoutManager);
        mDataRv.setAdapter(adapter);
        // The first load passes true so the refresh widget gets its temporary offset.
        reqCmData(true);
        // Set as soon as the request is sent, not when it returns.
        isCmInit = true;
    }


    /**
     * Requests page pageNum with num rows and, on success, replaces the adapter's list. When
     * isFirst is true, the widget's content is shifted down 100 pixels with scrollTo, and both
     * callbacks shift it back to 0.
     */
    private void reqCmData(final boolean isFirst) {
        String url = null;
        try {
            if (isFirst) {
                swipeRefreshLayout.scrollTo(0, -100);
            }
            // Each request starts from an empty map so no parameters are left over from the
            // previous call.
            map.clear();
            map.put("pageSize", "" + num);
            map.put("pageNo", "" + pageNum);
            map.put("id", contentBo.id);
            url = MyHttpUtils.getUrl(MyHttpUtils.NET_URL2, map, "comment");
            Log.e("url", url);
        } catch (Exception e) {
            // Any exception while building the URL ends the call with no request and no change to
            // the UI.
            return;
        }

        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                loadingLay2.setVisibility(View.GONE);
                ToastUtils.ToastShort(R.string.net_down);
                swipeRefreshLayout.setRefreshing(false);
                if (isFirst) {
                    swipeRefreshLayout.scrollTo(0, 0);
                }

            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                // A parse failure leaves this null, which is reported as a server error below.
                CommentListReturnBo returnBo = null;
                try {
                    returnBo = gson.fromJson(info.result, CommentListReturnBo.class);
                } catch (JsonSyntaxException e) {
                }
                if (returnBo != null) {
                    if (returnBo.isSuccess()) {
                        // Replaces the list; a reply with no list leaves an empty one.
                        cmlist = returnBo.response != null ? returnBo.response : new ArrayList<CommentBo>();
                        // When the page is empty, the adapter keeps whatever it was showing
                        // before.
                        if (cmlist != null && cmlist.size() > 0) {

                            adapter.setList(cmlist);
                            adapter.notifyDataSetChanged();
                            // Fewer rows than num, for example 9 of 15, means this was the last
                            // page, and the adapter is told so through setNoMore(false).
                            if (cmlist.size() < num) {
                                adapter.setNoMore(false);
                            }
                        }
                    } else {
                        ToastUtils.ToastShort(returnBo.desc);
                    }
                } else {
                    ToastUtils.ToastShort(R.string.server_down);
                }
                // Runs after every parsed or unparsed reply, so the loading view and refresh
                // spinner are always cleared on success.
                loadingLay2.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                if (isFirst) {
                    swipeRefreshLayout.scrollTo(0, 0);
                }

            }
        });
    }

    /**
     * Reloads everything paged in so far as page 1 with pageSize num × pageNum, so pageNum stays
     * valid for the next loadMore. It is public and does nothing before processLogic has run.
     */
    public void refreshData() {
        if (isCmInit) {
            map.clear();
            map.put("pageSize", "" + num * (pageNum));
            map.put("pageNo", 1 + "");
            map.put("id", contentBo.id);
            String url = MyHttpUtils.getUrl(MyHttpUtils.NET_URL2, map, "comment");
            Log.e("url", url);
            http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    ToastUtils.ToastShort(R.string.net_down);
                    swipeRefreshLayout.setRefreshing(false);
                    if (loadingLay2.getVisibility() == View.VISIBLE) {
                        loadingLay2.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onSuccess(ResponseInfo<String> info) {
                    CommentListReturnBo returnBo = null;
                    try {
                        returnBo = gson.fromJson(info.result, CommentListReturnBo.class);
                    } catch (JsonSyntaxException e) {
                    }
                    if (returnBo != null) {
                        if (returnBo.isSuccess()) {
                            // Empties the old list object before the reference is replaced.
                            cmlist.clear();
                            cmlist = returnBo.response != null ? returnBo.response : new ArrayList<CommentBo>();
                            // Unlike reqCmData, an empty result shows the please_cm prompt instead
                            // of passing anything to the adapter.
                            if (cmlist != null && cmlist.size() > 0) {
                                adapter.setList(cmlist);
                            } else {
                                ToastUtils.ToastShort(R.string.please_cm);
                            }
                        } else {

                            ToastUtils.ToastShort(returnBo.desc);
                        }
                    } else {
                        ToastUtils.ToastShort(R.string.server_down);
                    }
                    // Hides the loading view only if it is still showing; this runs for every
                    // parsed or unparsed reply.
                    if (loadingLay2.getVisibility() == View.VISIBLE) {
                        loadingLay2.setVisibility(View.GONE);
                    }
                    swipeRefreshLayout.setRefreshing(false);
                }
            });

        }

    }

    /**
     * Appends the next page to the adapter. pageNum is raised before the URL is built so the
     * request asks for the next page, and every failure path lowers it again. For example, with
     * pageNum at 2 the request is for page 3; an empty reply returns it to 2 and calls
     * setNoMore(false), so the next attempt asks for page 3 again.
     */
    private void loadMore() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        map.clear();
        pageNum++;
        map.put("pageSize", "" + num);
        map.put("pageNo", "" + pageNum);
        map.put("id", contentBo.id);
        String url = MyHttpUtils.getUrl(MyHttpUtils.NET_URL2, map, "comment");
        Log.e("url", url);
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                isLoading = false;
                ToastUtils.ToastShort(R.string.net_down);
                pageNum--;
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                isLoading = false;
                CommentListReturnBo returnBo = null;
                try {
                    returnBo = gson.fromJson(responseInfo.result, CommentListReturnBo.class);
                } catch (JsonSyntaxException e) {
                }
                if (returnBo != null) {
                    if (returnBo.isSuccess()) {
                        List<CommentBo> lists = returnBo.response;
                        if (lists != null && lists.size() > 0) {
                            // Appends to the adapter only; cmlist is not extended.
                            adapter.addList(lists);
                        } else {
                            pageNum--;
                            adapter.setNoMore(false);
                        }

                    } else {
                        pageNum--;
                        ToastUtils.ToastShort(returnBo.desc);
                    }
                } else {
                    pageNum--;
                    ToastUtils.ToastShort(R.string.server_down);
                }
            }
        });
    }

    @Override
    protected void onUserVisible() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng page timing keyed by class name; onPause closes the same page with onPageEnd.
        MobclickAgent.onPageStart(this.getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getName());
    }
}
