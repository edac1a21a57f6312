/*
 * Shows a paged list of items parsed from a JSON endpoint in a RecyclerView, with pull-to-refresh
 * and automatic loading at the bottom. Three request methods share the HttpUtils client, the
 * reused parameter map and pageNum. reqData replaces the list and sets firstSuccess, loadRfresh
 * fetches page 1 and hands it to adapter.addHeadList, and loadMore fetches the next page and
 * appends it. Tapping an item opens WebX5Activity with its URL and share data. setListener creates
 * the adapter that processLogic later attaches, so it must run first.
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
import com.tb.fuliba.WebX5Activity;
import com.tb.fuliba.adapter.JxAdapter;
import com.tb.fuliba.bo.JxBo;
import com.tb.fuliba.http.MyHttpUtils;
import com.tb.fuliba.inf.JxInterface;
import com.tb.fuliba.utils.Log;
import com.tb.fuliba.utils.ShareUtils2;
import com.tb.fuliba.utils.ToastUtils;
import com.tb.fuliba.view.ImgPopupWindow;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 精选fragment界面
 */
public class JxFragment extends BaseFragment {
	private RecyclerView mDataRv;
	private TextView loadingView, notifyView;
	private SwipeRefreshLayout swipeRefreshLayout;
	private LinearLayoutManager linearLayoutManager;
	private JxAdapter adapter;
	/**
	 * One client shared by all three request methods, so they all use the cache expiry set in
	 * initData.
	 */
	private HttpUtils http;
	private Gson gson;
	private List<JxBo> list;
	private String reqType;
	/**
	 * Refreshed on every scroll and compared against the adapter's item count to detect the
	 * bottom.
	 */
	private int lastVisibleItem = 0;
	private ImgPopupWindow imgPopupWindow;
	/**
	 * 显示页数
	 */
	private int pageNum = 1, num = 15;

	/**
	 * 是否有下一页
	 */
	private boolean hasMore = true, firstSuccess = false;
	/**
	 * Blocks overlapping loadMore calls; both callbacks clear it.
	 */
	private boolean isLoading = false;
	/**
	 * Reused for every request and cleared first, so only the "page" entry is sent.
	 */
	private HashMap<String, String> map;

	/**
	 * newInstance构造法.
	 * @return JxFragment
	 */
	public static JxFragment newInstance() {
		JxFragment fragment = new JxFragment();
		return fragment;
	}

	@Override
	protected void initData() {
		reqType = "1";
		map = new HashMap<String, String>();
		list = new ArrayList<JxBo>();
		gson = new Gson();
		http = new HttpUtils();
		// Cache expiry is set to 10 * 1000 = 10000 ms for this client.
		http.configCurrentHttpCacheExpiry(10 * 1000);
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
		// Built with the application context rather than the activity.
		adapter = new JxAdapter(mApp);
		adapter.setMyInterface(new JxInterface() {
			@Override
			public void doPost(JxBo bo) {
				Intent intent = new Intent(getActivity(), WebX5Activity.class);
				intent.putExtra("url", bo.url);
				// Item data is converted by ShareUtils2 so the web page can be shared.
				intent.putExtra("bo", ShareUtils2.jx2share(bo));
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});

		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			public void onRefresh() {
				// Until a load has succeeded, a pull repeats reqData on the current page,
				// replacing the list with no scroll offset; after that it fetches page 1 through
				// loadRfresh.
				if (firstSuccess) {
					loadRfresh();
				} else {
					reqData(false);
				}
			}
		});

		mDataRv.setOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);

				// Image loading is paused while the list is dragged or settling and resumed when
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

				// With 15 items, resting with position 14 visible gives 14 + 1 == 15 and triggers
				// loadMore.
				if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount()) {
					loadMore();
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// linearLayoutManager is created in processLogic, before any scrolling can happen.
				lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
			}
		});
	}

	/**
	 * 处理逻辑.
	 * @param savedInstanceState
	 */
	@Override
	protected void processLogic(Bundle savedInstanceState) {
		linearLayoutManager = new LinearLayoutManager(mApp);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mDataRv.setLayoutManager(linearLayoutManager);
		mDataRv.setAdapter(adapter);
		// Passing true offsets the refresh layout so the spinner shows during the first load.
		reqData(true);
	}

	/**
	 * 刷新数据
	 */
	private void reqData(final boolean isFirst) {
		if (isFirst) {
			// Shifts the layout so the spinner is visible; both callbacks scroll back to 0 when
			// isFirst is set.
			swipeRefreshLayout.scrollTo(0, -100);
		}
		swipeRefreshLayout.setRefreshing(true);
		//加载数据
		map.clear();
		map.put("page", pageNum + "");
		// The URL is assembled by MyHttpUtils from its base, the page map and the "weixinhot"
		// endpoint.
		String url = MyHttpUtils.getUrlNoBase(MyHttpUtils.NET_URL_NATIVE, map, "weixinhot");
		RequestParams params = new RequestParams();
		params.addHeader("apikey", "YOUR_API_KEY");
		Log.e("url", url);
		http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtils.ToastShort(R.string.net_down);
				swipeRefreshLayout.setRefreshing(false);
				if (isFirst) {
					swipeRefreshLayout.scrollTo(0, 0);
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (!TextUtils.isEmpty(responseInfo.result)) {
					try {
						// Each element must have all five string keys; a missing one throws
						// JSONException, which skips the adapter update and leaves firstSuccess
						// unchanged.
						JSONArray array = new JSONObject(responseInfo.result).getJSONArray("response");
						// An empty array leaves the shown list and firstSuccess unchanged.
						if (array.length() > 0) {
							list.clear();
							for (int i = 0; i < array.length(); i++) {
								JSONObject ob = array.getJSONObject(i);
								JxBo bo = new JxBo();
								bo.statue = false;
								bo.hottime = ob.getString("hottime");
								bo.title = ob.getString("title");
								bo.description = ob.getString("description");
								bo.picUrl = ob.getString("picUrl");
								bo.url = ob.getString("url");
								list.add(bo);
							}
							firstSuccess = true;
							// The adapter gets the fragment's own list object, which is cleared
							// and refilled on later reqData calls.
							adapter.setList(list);
							adapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Log.e("result", responseInfo.result);
					}
				} else {
					ToastUtils.ToastShort(R.string.server_down);
				}
				// Runs on every success path, including an empty body or a parse error.
				swipeRefreshLayout.setRefreshing(false);
				if (isFirst) {
					swipeRefreshLayout.scrollTo(0, 0);
				}
			}
		});
	}

	/**
	 * 刷新数据
	 */
	private void loadRfresh() {
		swipeRefreshLayout.setRefreshing(true);
		//加载数据
		map.clear();
		// A refresh always asks for page 1; once it replaces the list, paging starts again from
		// there.
		map.put("page", "1");
		String url = MyHttpUtils.getUrlNoBase(MyHttpUtils.NET_URL_NATIVE, map, "weixinhot");
		RequestParams params = new RequestParams();
		params.addHeader("apikey", "YOUR_API_KEY");
		Log.e("url", url);
		http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtils.ToastShort(R.string.net_down);
				swipeRefreshLayout.setRefreshing(false);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (!TextUtils.isEmpty(responseInfo.result)) {
					try {
						JSONArray array = new JSONObject(responseInfo.result).getJSONArray("response");
						if (array.length() > 0) {
							List<JxBo> lists = new ArrayList<JxBo>();
							for (int i = 0; i < array.length(); i++) {
								JSONObject ob = array.getJSONObject(i);
								JxBo bo = new JxBo();
								bo.statue = false;
								bo.hottime = ob.getString("hottime");
								bo.title = ob.getString("title");
								bo.description = ob.getString("description");
								bo.picUrl = ob.getString("picUrl");
								bo.url = ob.getString("url");
								lists.add(bo);
							}
							// pageNum is reset only when page 1 brought items, so an empty reply
							// keeps the current paging position.
							adapter.addHeadList(lists);
							pageNum = 1;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					ToastUtils.ToastShort(R.string.server_down);
				}
				swipeRefreshLayout.setRefreshing(false);
			}
		});
	}

	private void loadMore() {
		// hasMore starts true, so only isLoading gates further pages here.
		if (hasMore && !isLoading) {
			isLoading = true;
			map.clear();
			// Advanced before sending and stepped back on failure or an empty body; if page 3
			// fails, pageNum returns to 2, so the next attempt asks for 3 again.
			pageNum++;
			map.put("page", pageNum + "");
			String url = MyHttpUtils.getUrlNoBase(MyHttpUtils.NET_URL_NATIVE, map, "weixinhot");
			Log.e("url", url);
			RequestParams params = new RequestParams();
			params.addHeader("apikey", "YOUR_API_KEY");
			http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException error, String msg) {
					isLoading = false;
					ToastUtils.ToastShort(R.string.net_down);
					pageNum--;
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// Cleared before parsing so a parse error still allows another attempt.
					isLoading = false;
					if (!TextUtils.isEmpty(responseInfo.result)) {
						try {
							JSONArray array = new JSONObject(responseInfo.result).getJSONArray("response");
							// An empty array appends nothing and leaves pageNum on the requested
							// page.
							if (array.length() > 0) {
								List<JxBo> lists = new ArrayList<JxBo>();
								for (int i = 0; i < array.length(); i++) {
									JSONObject ob = array.getJSONObject(i);
									JxBo bo = new JxBo();
									bo.statue = false;
									bo.hottime = ob.getString("hottime");
									bo.title = ob.getString("title");
									bo.description = ob.getString("description");
									bo.picUrl = ob.getString("picUrl");
									bo.url = ob.getString("url");
									lists.add(bo);
								}
								adapter.addList(lists);
							}
						} catch (JSONException e) {
							e.printStackTrace();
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
	protected void onUserVisible() {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same class name, so page time is measured per
		// visible period.
		MobclickAgent.onPageStart(getClass().getName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
	}

	/**
	 * Any message hides notifyView, whatever it carries.
	 */
	private Handler hanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			notifyView.setVisibility(View.GONE);
		}
	};
}
