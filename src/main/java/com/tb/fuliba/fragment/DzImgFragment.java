/*
 * Shows a paged list of image jokes in a RecyclerView inside a SwipeRefreshLayout, fetched by GET
 * from the "joke_pic" endpoint with an apikey header on every request. Each reply is read from
 * showapi_res_body.contentlist into DzImgBo items with ct, img, title and type. processLogic
 * starts with reqData. A pull uses reqData until one load has succeeded and loadRfresh afterwards.
 * An idle scroll that shows the last row calls loadMore. pageNum, hasMore and isLoading are shared
 * by these loaders, and tapping an item opens ImgWebActivity with it.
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
import android.widget.AbsListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tb.fuliba.ImgWebActivity;
import com.tb.fuliba.R;
import com.tb.fuliba.adapter.DzImgAdapter;
import com.tb.fuliba.bo.DzBo;
import com.tb.fuliba.bo.DzImgBo;
import com.tb.fuliba.bo.DzTextBo;
import com.tb.fuliba.http.MyHttpUtils;
import com.tb.fuliba.inf.DzInterface;
import com.tb.fuliba.utils.Log;
import com.tb.fuliba.utils.ToastUtils;
import com.tb.fuliba.view.ImgPopupWindow;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DzImgFragment extends BaseFragment {
	private RecyclerView mDataRv;
	private LinearLayoutManager linearLayoutManager;
	private DzImgAdapter adapter;
	private List<DzImgBo> list;
	/**
	 * Last visible row position, kept by onScrolled and checked against the item count when
	 * scrolling stops.
	 */
	private int lastVisibleItem = 0;
	private SwipeRefreshLayout swipeRefreshLayout;
	private TextView notifyView;
	private TextView loadingView;
	private HttpUtils http;
	private HashMap<String, String> map;
	/**
	 * The "page" value for reqData and loadMore. loadMore increments it before sending and
	 * decrements it whenever no rows are added.
	 */
	private int pageNum = 1;
	/**
	 * Set to false by loadMore on an empty page. Nothing in this class sets it back to true, so
	 * loadMore stays off from then on.
	 */
	private boolean hasMore = true;
	/**
	 * Guards loadMore against a second request while one is pending. Both of its callbacks clear
	 * it.
	 */
	private boolean isLoading = false;
	/**
	 * Set once reqData shows a non-empty page, and it switches pulls from reqData to loadRfresh.
	 */
	private boolean firstSuccess = false;
	private String reqType;
	private ImgPopupWindow imgPopupWindow;
	// hides the notify view on any message
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			notifyView.setVisibility(View.GONE);
		}
	};

	public static DzImgFragment newInstance() {
		DzImgFragment fragment = new DzImgFragment();
		return fragment;
	}

	@Override
	protected void initData() {
		reqType = "1";
		map = new HashMap<>();
		list = new ArrayList<>();
		http = new HttpUtils();
		// Same-URL GETs within 10 * 1000 ms may be answered from xUtils' cache.
		http.configCurrentHttpCacheExpiry(10 * 1000);
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_test);
		mDataRv = (RecyclerView) getViewById(R.id.list);
		swipeRefreshLayout = (SwipeRefreshLayout) getViewById(R.id.swipe_refresh_widget);
		swipeRefreshLayout.setColorSchemeResources(R.color.color_c83677);
		notifyView = (TextView) getViewById(R.id.notify_view);
		loadingView = (TextView) getViewById(R.id.tv);
	}

	@Override
	protected void setListener() {
		// The adapter is built here and only attached in processLogic, so this must run first.
		adapter = new DzImgAdapter(mApp);

		adapter.setMyInterface(new DzInterface() {

			@Override
			public void doPost(DzBo bo) {
			}

			@Override
			public void doPost(DzTextBo bo) {
			}

			@Override
			public void doPost(DzImgBo bo) {
				Intent intent = new Intent(getActivity(), ImgWebActivity.class);
				intent.putExtra("bo", bo);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
			}
		});

		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Before any successful load, a pull retries reqData with the current pageNum and
				// without the layout shift.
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
				// These constants are 0, 1 and 2, like RecyclerView's idle, dragging and settling
				// states, so image loading pauses while the list moves.
				switch (newState) {

				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// 继续加载图片
					ImageLoader.getInstance().resume();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					// 停止加载图片
					ImageLoader.getInstance().pause();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					// 停止加载图片
					ImageLoader.getInstance().pause();
					break;
				}

				// Example: with 10 items, stopping with position 9 visible gives 9 + 1 == 10 and
				// calls loadMore.
				if (newState == RecyclerView.SCROLL_STATE_IDLE
						&& lastVisibleItem + 1 == adapter.getItemCount()) {
					loadMore();
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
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
		reqData(true);
	}

	/**
	 * Replaces list with the page in pageNum when the contentlist array is non-empty, and leaves
	 * the rows alone on an empty array, an empty body or bad JSON. isFirst shifts the layout down
	 * 100 px during the load and back to 0 after it.
	 */
	private void reqData(final boolean isFirst) {
		if (isFirst) {
			swipeRefreshLayout.scrollTo(0, -100);
		}
		swipeRefreshLayout.setRefreshing(true);
		map.clear();
		map.put("page", pageNum + "");
		String url = MyHttpUtils.getUrlNoBase(MyHttpUtils.NET_URL_DZ, map,
				"joke_pic");
		RequestParams params = new RequestParams();
		// The header goes through RequestParams, which is why this send call takes params before
		// the callback.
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
						// A reply without showapi_res_body or contentlist throws JSONException,
						// which is only printed.
						JSONArray array = new JSONObject(responseInfo.result)
						.getJSONObject("showapi_res_body").getJSONArray("contentlist");
						if (array.length() > 0) {
							// Cleared only after a non-empty array parsed, so the old rows survive
							// any other reply.
							list.clear();
							for (int i = 0; i < array.length(); i++) {
								JSONObject ob = array.getJSONObject(i);
								DzImgBo bo = new DzImgBo();
								bo.ct = ob.getString("ct");
								bo.img = ob.getString("img");
								bo.title = ob.getString("title");
								bo.type = ob.getString("type");
								list.add(bo);
							}
							
							firstSuccess = true;
							adapter.setList(list);
							adapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					ToastUtils.ToastShort(R.string.server_down);
				}
				// Runs on every success path, since the catch falls through to here.
				swipeRefreshLayout.setRefreshing(false);
				if (isFirst) {
					swipeRefreshLayout.scrollTo(0, 0);
				}
			}
		});
	}

	/**
	 * Asks for page 1 and passes any non-empty result to addHeadList. It leaves list, pageNum and
	 * hasMore as they are and never shifts the layout.
	 */
	private void loadRfresh() {
		swipeRefreshLayout.setRefreshing(true);
		map.clear();
		map.put("page", "1");
		String url = MyHttpUtils.getUrlNoBase(MyHttpUtils.NET_URL_DZ, map,
				"joke_pic");
		RequestParams params = new RequestParams();
		params.addHeader("apikey", "YOUR_API_KEY");
		Log.e("url", url);
		http.send(HttpRequest.HttpMethod.GET, url,params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtils.ToastShort(R.string.net_down);
				swipeRefreshLayout.setRefreshing(false);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (!TextUtils.isEmpty(responseInfo.result)) {
					try {
						JSONArray array = new JSONObject(responseInfo.result)
						.getJSONObject("showapi_res_body").getJSONArray("contentlist");
						// A new list is used, so the list filled by reqData is not changed by a
						// refresh.
						List<DzImgBo> lists = new ArrayList<>();
						if (array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject ob = array.getJSONObject(i);
								DzImgBo bo = new DzImgBo();
								bo.ct = ob.getString("ct");
								bo.img = ob.getString("img");
								bo.title = ob.getString("title");
								bo.type = ob.getString("type");
								lists.add(bo);
							}
							adapter.addHeadList(lists);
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

	/**
	 * 加载更多的效果
	 */
	private void loadMore() {
		// Skipped while a request is pending or once an empty page has cleared hasMore.
		if (hasMore && !isLoading) {
			isLoading = true;
			map.clear();
			map.put("type", reqType);
			// Example: pageNum 3 becomes 4 for this request. Any outcome without rows sets it back
			// to 3.
			pageNum++;
			map.put("page", pageNum + "");
			String url = MyHttpUtils.getUrlNoBase(MyHttpUtils.NET_URL_DZ,
					map, "joke_pic");
			Log.e("url", url);
			RequestParams params = new RequestParams();
			params.addHeader("apikey", "YOUR_API_KEY");
			http.send(HttpRequest.HttpMethod.GET, url,params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					isLoading = false;
					ToastUtils.ToastShort(R.string.net_down);
					pageNum--;
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// Cleared first, so a later loadMore is allowed whatever this reply holds.
					isLoading = false;
					if (!TextUtils.isEmpty(responseInfo.result)) {

						try {
							JSONArray array = new JSONObject(
									responseInfo.result).getJSONObject("showapi_res_body").getJSONArray("contentlist");
							if (array.length() > 0) {
								List<DzImgBo> lists = new ArrayList<>();
								for (int i = 0; i < array.length(); i++) {
									JSONObject ob = array.getJSONObject(i);
									DzImgBo bo = new DzImgBo();
									bo.ct = ob.getString("ct");
									bo.img = ob.getString("img");
									bo.title = ob.getString("title");
									bo.type = ob.getString("type");
									lists.add(bo);
								}
								adapter.addList(lists);
							} else {
								// An empty contentlist ends paging. adapter.setNoMore(false) is
								// called and the page number is restored.
								hasMore = false;
								pageNum--;
								adapter.setNoMore(false);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A reply that cannot be parsed counts as a failure, and the same page
							// is asked for again next time.
							pageNum--;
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

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
		// onPageStart in onResume and onPageEnd in onPause share the class name, so the analytics
		// library times this screen.
		MobclickAgent.onPageStart(this.getClass().getName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getName());
	}
}
