/*
 * Shows a paged, pull-to-refresh list of content items in a RecyclerView, fetched by GET with
 * xUtils and parsed with Gson. processLogic attaches the adapter built in setListener and runs the
 * first reqData, which replaces the adapter's list. Later pulls call loadRfresh for page 1 once
 * any load has succeeded, and scrolling onto the last item calls loadMore for the next page. All
 * three requests reuse the shared map, HttpUtils and Gson, and each ends by stopping the spinner
 * or clearing isLoading.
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

public class NhFragment extends BaseFragment {
	private HomeListAdapter adapter;

	/**
	 * Sent as the "type" query parameter and also handed to the adapter in setListener.
	 */
	private String reqType;
	private int lastVisibleItem = 0;
	/**
	 * Page index sent as "pageNo"; starts at 1, so the first reqData asks for page 1.
	 */
	private int pageNum = 1;
	/**
	 * Page size sent as "pageSize", 15 items per request.
	 */
	private int num = 15;

	/**
	 * Cleared when a later page comes back empty; loadMore then requests nothing more, and nothing
	 * in this class sets it back to true.
	 */
	private boolean hasMore = true;
	/**
	 * Set while a loadMore request is in flight, so repeated idle scroll events at the bottom do
	 * not send the same page twice.
	 */
	private boolean isLoading = false;
	/**
	 * Set by the first successful reqData; until then a pull repeats the full load instead of
	 * fetching page 1 into the head of the list.
	 */
	private boolean firstSuccess = false;

	private List<ContentBo> list;
	private HttpUtils http;
	private Gson gson;
	private HashMap<String, String> map;

	private RecyclerView mDataRv;
	private SwipeRefreshLayout swipeRefreshLayout;
	private LinearLayoutManager linearLayoutManager;
	private TextView notifyView;
	private TextView loadingView;

	/**
	 * Hides notifyView whatever message it receives.
	 */
	private Handler hanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			notifyView.setVisibility(View.GONE);
		}
	};
	
	
	public static  NhFragment newInstance() {
		NhFragment fragment = new NhFragment() ;

		return fragment;
	}
	
	@Override
	protected void initData() {

		reqType = "1";
		map = new HashMap<String, String>();
		list = new ArrayList<ContentBo>();
		gson = new Gson();
		http = new HttpUtils();
		// Cache expiry is 1000 * 10 = 10,000 ms for GET responses from this HttpUtils.
		http.configCurrentHttpCacheExpiry(1000 * 10);
		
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
		
		// processLogic attaches this adapter to the RecyclerView, so it must exist before
		// processLogic runs.
		adapter = new HomeListAdapter(mApp);
		adapter.setType(reqType);
		adapter.setMyInterface(new MyInterface() {
			
			@Override
			public void doPost(ContentBo bo) {
				Intent intent = new Intent(getActivity(), DetailActivity.class);
				intent.putExtra("id", bo.id);
				// Request code 2 is the one onActivityResult checks for.
				startActivityForResult(intent, 2);
			}
		});
		
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Before any success the list is still empty, so a full reqData replaces it; after
				// that only page 1 is fetched and handed to addHeadList.
				if (firstSuccess) {
					loadRfresh();
				} else {
					reqData(false);
				}
			}
		});

		mDataRv.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
											 int newState) {
				super.onScrollStateChanged(recyclerView, newState);

				// Image loading is paused while the list is dragged or settling and resumed once
				// it stops.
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
				default:
					break;
				}

				// Loads the next page when the list stops with the last item showing, e.g. 15
				// items and last visible position 14 gives 14 + 1 == 15.
				if (newState == RecyclerView.SCROLL_STATE_IDLE
						&& lastVisibleItem + 1 == adapter.getItemCount()) {
					loadMore();
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Refreshed on every scroll so onScrollStateChanged can compare it with the item
				// count when scrolling stops.
				lastVisibleItem = linearLayoutManager
						.findLastVisibleItemPosition();
			}
		});
	}

	@Override
	protected void processLogic(Bundle savedInstanceState) {
		linearLayoutManager = new LinearLayoutManager(mApp);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mDataRv.setLayoutManager(linearLayoutManager);
		mDataRv.setAdapter(adapter);
		
		// true marks the initial load, which adds the scroll offset while the spinner shows.
		reqData(true);
	}

	@Override
	protected void onUserVisible() {
		
	}

	private void reqData(final boolean isFirst) {
		if (isFirst) {
			// The offset applied here is undone by scrollTo(0, 0) in both callbacks when isFirst
			// is set.
			swipeRefreshLayout.scrollTo(0, -100);
		}
		swipeRefreshLayout.setRefreshing(true);
		map.clear();
		map.put("type", reqType);
		map.put("pageSize", "" + num);
		map.put("pageNo", "" + pageNum);
		// An empty uid is sent when none is stored in preferences.
		map.put("uid", PreferencesUtils.getString(mApp, "uid", ""));
		String url = MyHttpUtils.getUrl(MyHttpUtils.NET_URL2, map, "list");
		Log.e("url", url);
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {
				ToastUtils.ToastShort(R.string.net_down);
				swipeRefreshLayout.setRefreshing(false);
				if (isFirst) {
					swipeRefreshLayout.scrollTo(0, 0);
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
				ContentListReturnBo contentListReturnBo = null;
				// Malformed JSON is swallowed and leaves the result null, which falls through to
				// the server_down toast.
				try {
					contentListReturnBo = gson.fromJson(responseInfo.result, ContentListReturnBo.class);
				} catch (JsonSyntaxException e) {
				}
				if (contentListReturnBo != null) {
					if (contentListReturnBo.isSuccess()) {
						firstSuccess = true;
						// Replaces the whole list rather than appending, so this path only suits
						// the first page.
						list = contentListReturnBo.getResponse();
						adapter.setList(list);
						adapter.notifyDataSetChanged();
					} else {
						ToastUtils.ToastShort(contentListReturnBo.desc);
					}
				} else {
					ToastUtils.ToastShort(R.string.server_down);
				}
				swipeRefreshLayout.setRefreshing(false);
				if (isFirst) {
					swipeRefreshLayout.scrollTo(0, 0);
				}
			}
		});
	}

	/**
	 * Pull-to-refresh after a successful load: fetches page 1 and gives its items to addHeadList,
	 * leaving pageNum and the paging flags untouched.
	 */
	private void loadRfresh() {
		swipeRefreshLayout.setRefreshing(true);
		map.clear();
		map.put("type", reqType);
		map.put("pageSize", "" + num);
		// Always page 1, not pageNum, so the position reached by loadMore is kept.
		map.put("pageNo", "1");
		map.put("uid", PreferencesUtils.getString(mApp, "uid", ""));
		String url = MyHttpUtils.getUrl(MyHttpUtils.NET_URL2, map, "list");
		Log.e("url", url);
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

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
				if (contentListReturnBo != null) {
					if (contentListReturnBo.isSuccess()) {
						// A null or empty page leaves the adapter as it was, with no toast.
						if (contentListReturnBo.getResponse() != null
								&& contentListReturnBo.getResponse().size() > 0) {
							adapter.addHeadList(contentListReturnBo
									.getResponse());
						}
					} else {
						ToastUtils.ToastShort(contentListReturnBo.desc);
					}
				} else {
					ToastUtils.ToastShort(R.string.server_down);
				}
				swipeRefreshLayout.setRefreshing(false);
			}
		});
	}

	/**
	 * pageNum is raised before the request and lowered again on every failure or empty page, so it
	 * always names the last page that loaded.
	 */
	private void loadMore() {
		if (hasMore && !isLoading) {
			isLoading = true;
			map.clear();
			map.put("type", reqType);
			// After the first load pageNum is 1, so this call asks for page 2.
			pageNum++;
			map.put("pageSize", "" + num);
			map.put("pageNo", "" + pageNum);
			map.put("uid", PreferencesUtils.getString(mApp, "uid", ""));
			String url = MyHttpUtils.getUrl(MyHttpUtils.NET_URL2, map, "list");
			Log.e("url", url);
			http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException exception, String msg) {
					isLoading = false;
					ToastUtils.ToastShort(R.string.net_down);
					pageNum--;
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					isLoading = false;
					ContentListReturnBo contentListReturnBo = null;
					try {
						contentListReturnBo = gson.fromJson(responseInfo.result, ContentListReturnBo.class);
					} catch (JsonSyntaxException e) {
					}
					if (contentListReturnBo != null) {
						if (contentListReturnBo.isSuccess()) {
							List<ContentBo> lists = contentListReturnBo
									.getResponse();
							if (lists != null && lists.size() > 0) {
								adapter.addList(lists);
							} else {
								// An empty page ends paging: hasMore goes false and the adapter is
								// told through setNoMore.
								hasMore = false;
								pageNum--;
								adapter.setNoMore(false);
							}
						} else {
							pageNum--;
							ToastUtils.ToastShort(contentListReturnBo.desc);
						}
					} else {
						pageNum--;
						ToastUtils.ToastShort(R.string.server_down);
					}
				}
			});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Both codes must be 2; the detail screen's "id" extra names the item whose state the
		// adapter changes.
		if (requestCode == 2 && resultCode == 2) {
			String id = data.getStringExtra("id");
			adapter.changeStatue(id);
		}
	}
}
