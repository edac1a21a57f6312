/*
 * Shows a vertically scrolling list of content items fetched page by page from the "list"
 * endpoint, sending type 4, 15 items per page and the stored uid. processLogic attaches the
 * LinearLayoutManager and the adapter built in setListener to the RecyclerView, then calls
 * reqData(true) for the first page. Pull-to-refresh calls reqData again until one load has
 * succeeded (firstSuccess), and loadRfresh for page 1 after that. Scrolling to the last item and
 * stopping calls loadMore for the next page. All three requests share map and the paging fields
 * pageNum, hasMore and isLoading, and a tapped item opens DetailActivity whose returned id goes
 * back to the adapter.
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
import com.tb.fuliba.adapter.MhListAdapter;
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

public class MhFragment extends BaseFragment {
	private Gson gson;
	private HttpUtils http;
	private LinearLayoutManager linearLayoutManager;
	private RecyclerView mDataRv;
	/**
	 * Adapter position of the last visible row, updated in onScrolled and compared with the item
	 * count when scrolling stops.
	 */
	private int lastVisibleItem = 0;
	private MhListAdapter adapter;
	private List<ContentBo> list;
	/**
	 * Query parameters reused by every request; each method clears and refills it, and the URL is
	 * built from it at once, so a later clear cannot change a request already sent.
	 */
	private HashMap<String, String> map;
	private SwipeRefreshLayout swipeRefreshLayout;
	private TextView notifyView, loadingView;
	private String reqType;
	/**
	 * Page last requested; loadMore raises it before sending and lowers it again when that page
	 * fails, is rejected or comes back empty, so it names the last page added to the list.
	 */
	private int pageNum = 1;
	private int num = 15;
	/**
	 * hasMore turns false on the first empty page and no method in this class sets it back;
	 * isLoading stops a second loadMore while one is in flight.
	 */
	private boolean hasMore = true;
	private boolean isLoading = false;

	public static MhFragment newInstance() {
		MhFragment f = new MhFragment();
		return f;
	}

	@Override
	protected void initData() {
		// Sent as the "type" query value of every request.
		reqType = "4";
		map = new HashMap<String, String>();
		list = new ArrayList<ContentBo>();
		gson = new Gson();
		http = new HttpUtils();
		// The expiry is 10 * 1000 ms, so an identical GET repeated within 10 seconds may be
		// answered from the client's cache.
		http.configCurrentHttpCacheExpiry(10 * 1000);
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_test);// 加载布局

		mDataRv = getViewById(R.id.list);
		swipeRefreshLayout = getViewById(R.id.swipe_refresh_widget);
		swipeRefreshLayout.setColorSchemeResources(R.color.color_c83677);

		notifyView = getViewById(R.id.notify_view);
		loadingView = getViewById(R.id.tv);
	}

	@Override
	protected void setListener() {
		// The adapter is created here, and processLogic attaches it to the RecyclerView, so
		// processLogic relies on this method having run first.
		adapter = new MhListAdapter(mApp);
		adapter.setMyInterface(new MyInterface() {

			@Override
			public void doPost(ContentBo bo) {
				Intent it = new Intent(getActivity(), DetailActivity.class);
				it.putExtra("id", bo.id);
				// Request code 2 is the one matched in onActivityResult.
				startActivityForResult(it, 2);
			}
		});

		// firstSuccess stays false until reqData gets a successful response, so a failed first
		// load is retried as a full reload, not as a head insert.
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (firstSuccess) {// 说明已经刷新过
					loadRfresh();
				}
				else {// 没有刷新过，首次进来
					reqData(false);
				}
			}
		});
		mDataRv.setOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				switch (newState) {
				// Image loading is paused while the list is dragged or settling and resumed once
				// it comes to rest.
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
				// Example: with 15 items and position 14 last visible, 14 + 1 == 15 and the next
				// page is requested; loadMore itself drops the call if a load is running or no
				// pages remain.
				if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount()) {
					loadMore();
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Uses linearLayoutManager from processLogic; it returns -1 when no row is
				// visible, so if the adapter then reports 0 items, -1 + 1 == 0 and an idle scroll
				// also calls loadMore.
				lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
			}
		});
	}

	private boolean firstSuccess = false;
	/**
	 * Hides the notice view for any message it handles, whatever the message holds.
	 */
	private Handler hanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			notifyView.setVisibility(View.GONE);
		}
	};

	@Override
	protected void processLogic(Bundle savedInstanceState) {
		linearLayoutManager = new LinearLayoutManager(mApp);// 纵向
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

		mDataRv.setLayoutManager(linearLayoutManager);
		mDataRv.setAdapter(adapter);
		// The first page loads with isFirst true, so the layout is offset while the request runs.
		reqData(true);
	}

	/**
	 * Loads page pageNum and, on success, replaces the adapter's whole list; it serves the first
	 * load and every pull-to-refresh until one load succeeds.
	 */
	private void reqData(boolean isFirst) {
		if (isFirst) {
			// Moves the refresh layout's content by -100 pixels during the first load; both
			// callbacks scroll it back to 0.
			swipeRefreshLayout.scrollTo(0, -100);
		}
		swipeRefreshLayout.setRefreshing(true);
		map.clear();
		map.put("type", reqType);
		map.put("pageSize", "" + num);
		map.put("pageNo", "" + pageNum);
		map.put("uid", PreferencesUtils.getString(mApp, "uid", ""));
		String url = MyHttpUtils.getUrl(MyHttpUtils.NET_URL2, map, "list");
		Log.e("url", url);
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastUtils.ToastShort(R.string.net_down);
				swipeRefreshLayout.setRefreshing(false);
				if (isFirst) {
					swipeRefreshLayout.scrollTo(0, 0);// 不动
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				ContentListReturnBo fuliListReturnBo = null;
				// A malformed body is swallowed here and leaves the result null, which falls
				// through to the server_down toast.
				try {
					fuliListReturnBo = gson.fromJson(responseInfo.result, ContentListReturnBo.class);
				} catch (JsonSyntaxException e) {
				}
				if (fuliListReturnBo != null) {
					if (fuliListReturnBo.isSuccess()) {
						// From now on a pull-to-refresh calls loadRfresh instead of this method.
						firstSuccess = true;
						list = fuliListReturnBo.getResponse();
						adapter.setList(list);
						adapter.notifyDataSetChanged();
					}
					else {
						ToastUtils.ToastShort(fuliListReturnBo.desc);
					}
				}
				else {
					ToastUtils.ToastShort(R.string.server_down);
				}
				// The spinner stops on every path, including a rejected or unparsable response.
				swipeRefreshLayout.setRefreshing(false);
				if (isFirst) {
					swipeRefreshLayout.scrollTo(0, 0);// 不动
				}
			}
		});
	}

	/**
	 * Fetches page 1 again and passes only a non-empty result to addHeadList; an empty page
	 * changes nothing, and pageNum, hasMore and the list field keep their values.
	 */
	private void loadRfresh() {
		swipeRefreshLayout.setRefreshing(true);
		map.clear();
		map.put("type", reqType);
		map.put("pageSize", "" + num);
		map.put("pageNo", "1");
		map.put("uid", PreferencesUtils.getString(mApp, "uid", ""));
		String url = MyHttpUtils.getUrl(MyHttpUtils.NET_URL2, map, "list");
		Log.e("url", url);
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastUtils.ToastShort(R.string.net_down);
				swipeRefreshLayout.setRefreshing(false);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				ContentListReturnBo fuliListReturnBo = null;
				try {
					fuliListReturnBo = gson.fromJson(responseInfo.result, ContentListReturnBo.class);
				} catch (JsonSyntaxException e) {
				}
				if (fuliListReturnBo != null) {
					if (fuliListReturnBo.isSuccess()) {
						if (fuliListReturnBo.getResponse() != null && fuliListReturnBo.getResponse().size() > 0) {
							adapter.addHeadList(fuliListReturnBo.getResponse());
						}
					}
					else {
						ToastUtils.ToastShort(fuliListReturnBo.desc);
					}
				}
				else {
					ToastUtils.ToastShort(R.string.server_down);
				}
				swipeRefreshLayout.setRefreshing(false);
			}
		});
	}

	/**
	 * Requests page pageNum + 1. Example: pageNum 1 becomes 2 and pageNo=2 is sent; if that page
	 * fails, is rejected or is empty, pageNum returns to 1, and an empty page also sets hasMore
	 * false so later calls return at once.
	 */
	private void loadMore() {
		if (hasMore && !isLoading) {
			isLoading = true;
			map.clear();
			map.put("type", reqType);
			pageNum++;
			map.put("pageSize", "" + num);
			map.put("pageNo", pageNum + "");
			map.put("uid", PreferencesUtils.getString(mApp, "uid", ""));
			String url = MyHttpUtils.getUrl(MyHttpUtils.NET_URL2, map, "list");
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
					// Cleared before parsing, so any outcome, even a bad body, lets the next
					// scroll try again.
					isLoading = false;
					ContentListReturnBo fuliListReturnBo = null;
					try {
						fuliListReturnBo = gson.fromJson(responseInfo.result, ContentListReturnBo.class);
					} catch (JsonSyntaxException e) {
					}
					if (fuliListReturnBo != null) {
						if (fuliListReturnBo.isSuccess()) {
							List<ContentBo> lists = fuliListReturnBo.getResponse();
							if (lists != null && lists.size() > 0) {
								adapter.addList(lists);
							}
							else {
								hasMore = false;
								pageNum--;// 恢复
								adapter.setNoMore(false);
							}
						}
						else {
							pageNum--;// 恢复
							ToastUtils.ToastShort(fuliListReturnBo.desc);
						}
					}
					else {
						pageNum--;// 恢复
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
		// Only request code 2 from doPost together with result code 2 is handled; the returned
		// "id" extra is passed to adapter.changeStatue.
		if (requestCode == 2 && resultCode == 2) {
			String id = data.getStringExtra("id");
			adapter.changeStatue(id);
		}
	}
}
