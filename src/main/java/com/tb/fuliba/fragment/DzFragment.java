/*
 * Shows a paged list of jokes in a RecyclerView inside a SwipeRefreshLayout, fetched by HTTP GET
 * from the "joke" endpoint as JSON whose "response" array is read into DzBo items. processLogic
 * attaches the adapter and calls reqData for the first page. A pull calls reqData again until one
 * load has succeeded, and loadRfresh after that. An idle scroll that shows the last row calls
 * loadMore. pageNum, hasMore and isLoading are shared by these loaders, and tapping an item opens
 * ImgWebActivity.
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
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tb.fuliba.ImgWebActivity;
import com.tb.fuliba.R;
import com.tb.fuliba.adapter.DzAdapter;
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

/**
 * Joke list screen. The first page is loaded on start, pull-to-refresh loads the first page again,
 * and scrolling to the last row loads the next page. pageNum always holds the last page that
 * loaded.
 */
public class DzFragment extends BaseFragment {
	private RecyclerView mDataRv;
	private LinearLayoutManager linearLayoutManager;
	private DzAdapter adapter;
	private List<DzBo> list;
	/**
	 * Position of the last row on screen. onScrolled updates it, and when scrolling stops it is
	 * compared with the adapter's item count to decide whether to load the next page.
	 */
	private int lastVisibleItem = 0;
	private SwipeRefreshLayout swipeRefreshLayout;
	private TextView notifyView;
	private TextView loadingView;
	private HttpUtils http;
	private HashMap<String, String> map;
	/**
	 * Sent as the "page" query value by reqData and loadMore. loadMore raises it before its
	 * request and lowers it again on every outcome that adds no rows.
	 */
	private int pageNum = 1;
	/**
	 * Cleared by loadMore when a page comes back empty. Only a loadRfresh that gets a non-empty
	 * page sets it back to true.
	 */
	private boolean hasMore = true;
	/**
	 * Set while a loadMore request is in flight, so repeated idle events at the bottom do not send
	 * a second request for the same next page. Both loadMore callbacks clear it; reqData and
	 * loadRfresh ignore it.
	 */
	private boolean isLoading = false;
	/**
	 * Becomes true once reqData has shown a non-empty page. Until then a pull retries reqData
	 * instead of loadRfresh.
	 */
	private boolean firstSuccess = false;
	/**
	 * Sent as the "type" query value, but only by loadMore.
	 */
	private String reqType;
	private ImgPopupWindow imgPopupWindow;
	// hides the notify view on any message
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			notifyView.setVisibility(View.GONE);
		}
	};

	public static DzFragment newInstance() {
		DzFragment fragment = new DzFragment();
		return fragment;
	}

	@Override
	protected void initData() {
		reqType = "1";
		map = new HashMap<>();
		list = new ArrayList<>();
		http = new HttpUtils();
		// The expiry is in milliseconds, so a GET to the same URL within ten seconds may be
		// answered from xUtils' cache.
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
		// The adapter is created here, and processLogic only sets it on the RecyclerView, so
		// setListener has to run before processLogic.
		adapter = new DzAdapter(mApp);

		adapter.setMyInterface(new DzInterface() {

			@Override
			public void doPost(DzBo bo) {
				// A plain joke opens the same image page: its time, content, title and type are
				// copied into the ct, img, title and type of a DzImgBo, which goes in the "bo"
				// extra.
				DzImgBo bos = new DzImgBo();
				bos.ct = bo.time;
				bos.img = bo.content;
				bos.title = bo.title;
				bos.type = bo.type;
				Intent intent = new Intent(getActivity(), ImgWebActivity.class);
				intent.putExtra("bo", bos);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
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
				// After a first success, a pull goes to page 1 through loadRfresh. Before that,
				// reqData retries with the current pageNum, and with isFirst false, so the layout
				// is not shifted.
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
				// The AbsListView constants have the values 0, 1 and 2, the same as RecyclerView's
				// idle, dragging and settling states. So images load only while the list is at
				// rest.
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

				// Example: with 20 items, a last visible position of 19 gives 19 + 1 == 20 and
				// triggers loadMore. A stop at position 18 does not.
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
		// The first load passes isFirst so the refresh layout is pulled down while the spinner
		// shows.
		reqData(true);
	}

	/**
	 * Fetches the page in pageNum and, if the array is non-empty, replaces list with it and hands
	 * it to the adapter. An empty array, an empty body or bad JSON keep the old rows. isFirst only
	 * shifts the layout down by 100 px while loading and back to 0 afterwards.
	 */
	private void reqData(final boolean isFirst) {
		if (isFirst) {
			swipeRefreshLayout.scrollTo(0, -100);
		}
		swipeRefreshLayout.setRefreshing(true);
		map.clear();
		map.put("page", pageNum + "");
		String url = MyHttpUtils.getUrlNoBase(MyHttpUtils.NET_URL_NATIVE, map,
				"joke");
		Log.e("url", url);
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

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
						JSONArray array = new JSONObject(responseInfo.result)
								.getJSONArray("response");
						if (array.length() > 0) {
							// list is cleared only once a non-empty array has parsed, so a failed
							// or empty reply never blanks the screen.
							list.clear();
							for (int i = 0; i < array.length(); i++) {
								JSONObject ob = array.getJSONObject(i);
								DzBo bo = new DzBo();
								bo.content = ob.getString("content");
								bo.time = ob.getString("time");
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
				// Reached on every success path, including a JSONException, because the catch only
				// prints the trace and falls through.
				swipeRefreshLayout.setRefreshing(false);
				if (isFirst) {
					swipeRefreshLayout.scrollTo(0, 0);
				}
			}
		});
	}

	/**
	 * Always asks for page 1 and hands the items to addHeadList, which replaces what is loaded, so
	 * pageNum and hasMore start again from page 1.
	 */
	private void loadRfresh() {
		swipeRefreshLayout.setRefreshing(true);
		map.clear();
		map.put("page", "1");
		String url = MyHttpUtils.getUrlNoBase(MyHttpUtils.NET_URL_NATIVE, map,
				"joke");
		Log.e("url", url);
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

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
								.getJSONArray("response");
						// A new list is built rather than reusing list, so the rows shown by
						// reqData are left as they were.
						List<DzBo> lists = new ArrayList<>();
						if (array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject ob = array.getJSONObject(i);
								DzBo bo = new DzBo();
								bo.content = ob.getString("content");
								bo.time = ob.getString("time");
								bo.title = ob.getString("title");
								bo.type = ob.getString("type");
								lists.add(bo);
							}
							adapter.addHeadList(lists);
							// pageNum and hasMore are reset only when the page has items. An empty
							// or unparsable reply keeps the current paging state.
							pageNum = 1;
							hasMore = true;
							adapter.setNoMore(true);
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
		// Does nothing while a request is pending or after an empty page, so an idle scroll at the
		// bottom can be repeated freely.
		if (hasMore && !isLoading) {
			isLoading = true;
			map.clear();
			map.put("type", reqType);
			// Example: with pageNum 1, the request asks for page 2. If no rows are added, the
			// decrement brings it back to 1, so the next attempt asks for page 2 again.
			pageNum++;
			map.put("page", pageNum + "");
			String url = MyHttpUtils.getUrlNoBase(MyHttpUtils.NET_URL_NATIVE,
					map, "joke");
			Log.e("url", url);
			http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					isLoading = false;
					ToastUtils.ToastShort(R.string.net_down);
					pageNum--;
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// Cleared before any parsing, so every success path, even an empty or bad
					// reply, allows the next loadMore.
					isLoading = false;
					if (!TextUtils.isEmpty(responseInfo.result)) {

						try {
							JSONArray array = new JSONObject(
									responseInfo.result)
									.getJSONArray("response");
							if (array.length() > 0) {
								List<DzBo> lists = new ArrayList<>();
								for (int i = 0; i < array.length(); i++) {
									JSONObject ob = array.getJSONObject(i);
									DzBo bo = new DzBo();
									bo.content = ob.getString("content");
									bo.time = ob.getString("time");
									bo.title = ob.getString("title");
									bo.type = ob.getString("type");
									lists.add(bo);
								}
								adapter.addList(lists);
							} else {
								// An empty page means the end was reached. hasMore stays false, and
								// loadMore does nothing, until a refresh.
								hasMore = false;
								pageNum--;
								adapter.setNoMore(false);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A reply that cannot be parsed is treated like a failure, and the
							// same page is asked for next time.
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
		// onPageStart here and onPageEnd in onPause use the same class name, so the analytics
		// library times this screen from resume to pause.
		MobclickAgent.onPageStart(this.getClass().getName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getName());
	}
}
