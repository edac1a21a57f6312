/*
 * Shows gallery entries in a two-column staggered grid, loaded page by page from the "gallery"
 * endpoint, with pull-to-refresh and loading at the end of the scroll. processLogic attaches the
 * grid manager and the adapter built in setListener, then calls reqData(true). Each response is
 * first read with org.json to check that its "response" array is non-empty, and only then mapped
 * with Gson to MnReturnBo. reqData replaces the list, loadRfresh sends page 1 to addHeadList and
 * resets paging, and loadMore appends the next page; all three share map and the fields pageNum,
 * hasMore and isLoading. Page views are reported to MobclickAgent.
 */
package com.tb.fuliba.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tb.fuliba.ImgFallActivity;
import com.tb.fuliba.R;
import com.tb.fuliba.adapter.MnAdapter;
import com.tb.fuliba.bo.MnBo;
import com.tb.fuliba.bo.MnReturnBo;
import com.tb.fuliba.http.MyHttpUtils;
import com.tb.fuliba.inf.MnInterface;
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

public class MnFragment extends BaseFragment {
	private Gson gson;
	private HttpUtils http;
	private StaggeredGridLayoutManager staggeredGridLayoutManager;
	private RecyclerView mDataRv;
	/**
	 * Highest adapter position visible in any column, computed by findMax in onScrolled.
	 */
	private int lastVisibleItem = 0;
	private MnAdapter adapter;
	private List<MnBo> list;
	private HashMap<String, String> map;
	private SwipeRefreshLayout swipeRefreshLayout;
	private TextView notifyView, loadingView;
	/**
	 * Set to "1", but only loadMore puts it in the query as "type"; reqData and loadRfresh send
	 * just "page".
	 */
	private String reqType;
	/**
	 * Page last added to the grid; loadMore raises it before sending and lowers it on failure, on
	 * an error or on an empty page, and a non-empty refresh sets it to 1.
	 */
	private int pageNum = 1;
	private int num = 15;
	/**
	 * hasMore goes false on an empty page and back to true after a non-empty refresh.
	 */
	private boolean hasMore = true;
	private boolean isLoading = false;
	private ImgPopupWindow imgPopupWindow;

	public static MnFragment newInstance() {
		MnFragment f = new MnFragment();
		return f;
	}

	@Override
	protected void initData() {
		reqType = "1";
		map = new HashMap<String, String>();
		list = new ArrayList<MnBo>();
		gson = new Gson();
		http = new HttpUtils();
		// Identical GETs within 10 * 1000 ms (10 s) may be served from the client's cache.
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
		// Created here; processLogic attaches it to the grid, so this method must run before
		// processLogic.
		adapter = new MnAdapter(mApp);
		adapter.setMyInterface(new MnInterface() {

			@Override
			public void doPost(MnBo bo) {
				Intent it = new Intent(getActivity(), ImgFallActivity.class);
				// The whole entry goes in the "bo" extra and the activity is started without
				// asking for a result, so onActivityResult here only calls the parent.
				it.putExtra("bo", bo);
				startActivity(it);
				// Slides the new screen in from the right and this one out to the left.
				getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});

		// Until reqData has shown a non-empty page, a pull reloads through reqData; after that it
		// fetches page 1 through loadRfresh.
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
				// Image loading pauses while the grid is dragged or settling and resumes at rest.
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
				// Example: with 30 items and findMax giving 29, 29 + 1 == 30, so the next page is
				// requested when scrolling stops.
				if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount()) {
					loadMore();
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				int[] lastVisiblePositions = new int[staggeredGridLayoutManager.getSpanCount()];
				// Each column reports its own last visible position, and the one furthest down the
				// data can be in either column.
				staggeredGridLayoutManager.findLastVisibleItemPositions(lastVisiblePositions);
				lastVisibleItem = findMax(lastVisiblePositions);// 瀑布流的布局情况下，通过这个方法获取到数组，数组长度等于列数
			}
		});
	}

	/**
	 * Returns the largest value, e.g. [12, 13] gives 13; the array needs at least one element,
	 * which holds because it has one slot per column.
	 */
	private int findMax(int[] lastPositions) {
		int max = lastPositions[0];
		for (int value : lastPositions) {
			if (value > max) {
				max = value;
			}
		}
		return max;
	}

	private boolean firstSuccess = false;
	/**
	 * Hides the notice view whenever it handles a message, ignoring what the message holds.
	 */
	private Handler hanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			notifyView.setVisibility(View.GONE);
		}
	};

	@Override
	protected void processLogic(Bundle savedInstanceState) {
		// Two columns, scrolling vertically; onScrolled reads the per-column positions from this
		// manager.
		staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
		mDataRv.setLayoutManager(staggeredGridLayoutManager);
		mDataRv.setAdapter(adapter);

		new SpacesItemDecoration(16);

		reqData(true);
	}

	/**
	 * Loads page pageNum and replaces the grid's list; an empty "response" array leaves the list
	 * as it was and firstSuccess false, so the next pull calls reqData again.
	 */
	private void reqData(boolean isFirst) {
		if (isFirst) {
			// Moves the refresh layout's content by -100 pixels while the first load runs; both
			// callbacks scroll it back to 0.
			swipeRefreshLayout.scrollTo(0, -100);
		}
		swipeRefreshLayout.setRefreshing(true);
		map.clear();
		map.put("page", "" + pageNum);
		String url = MyHttpUtils.getUrlNoBase(MyHttpUtils.NET_URL_NATIVE, map, "gallery");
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
				if (!TextUtils.isEmpty(responseInfo.result)) {
					try {
						JSONObject obj = new JSONObject(responseInfo.result);
						// A body without a "response" array throws JSONException here, which is
						// only logged; no toast is shown, but the spinner is still stopped below.
						JSONArray jsonArray = obj.getJSONArray("response");
						if (jsonArray.length() > 0) {
							// The body is parsed twice: org.json only checks the array length, and
							// Gson builds the entries.
							MnReturnBo fuliListReturnBo = gson.fromJson(responseInfo.result, MnReturnBo.class);
							firstSuccess = true;
							list = fuliListReturnBo.response;
							adapter.setList(list);
							adapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else {
					ToastUtils.ToastShort(R.string.server_down);
				}
				swipeRefreshLayout.setRefreshing(false);
				if (isFirst) {
					swipeRefreshLayout.scrollTo(0, 0);// 不动
				}
			}
		});
	}

	private void loadRfresh() {
		swipeRefreshLayout.setRefreshing(true);
		map.clear();
		// Always requests page 1 and replaces the list through addHeadList. The paging state used
		// by loadMore starts again from page 1.
		map.put("page", "1");
		String url = MyHttpUtils.getUrlNoBase(MyHttpUtils.NET_URL_NATIVE, map, "gallery");
		Log.e("url", url);
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastUtils.ToastShort(R.string.net_down);
				swipeRefreshLayout.setRefreshing(false);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (!TextUtils.isEmpty(responseInfo.result)) {
					try {
						JSONObject obj = new JSONObject(responseInfo.result);
						JSONArray jsonArray = obj.getJSONArray("response");
						if (jsonArray.length() > 0) {
							MnReturnBo fuliListReturnBo = gson.fromJson(responseInfo.result, MnReturnBo.class);
							adapter.addHeadList(fuliListReturnBo.response);
							// These resets happen only when page 1 comes back non-empty. Example:
							// loadMore asked for page 3, got an empty page and left pageNum 2 and
							// hasMore false; a successful refresh sets pageNum 1 and hasMore true,
							// so the next scroll to the end asks for page 2.
							pageNum = 1;
							hasMore = true;
							adapter.setNoMore(true);
						}
					} catch (JSONException e) {
						e.printStackTrace();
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
	 * Requests page pageNum + 1 with the "type" value; the guard drops calls while a load is in
	 * flight or after paging has ended.
	 */
	private void loadMore() {
		if (hasMore && !isLoading) {
			isLoading = true;
			map.clear();
			map.put("type", reqType);
			pageNum++;
			map.put("page", "" + pageNum);
			String url = MyHttpUtils.getUrlNoBase(MyHttpUtils.NET_URL_NATIVE, map, "gallery");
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
					// Cleared first, so every outcome, including a parse error, allows the next
					// attempt.
					isLoading = false;
					if (!TextUtils.isEmpty(responseInfo.result)) {
						try {
							JSONObject obj = new JSONObject(responseInfo.result);
							JSONArray jsonArray = obj.getJSONArray("response");
							if (jsonArray.length() > 0) {
								MnReturnBo fuliListReturnBo = gson.fromJson(responseInfo.result, MnReturnBo.class);
								adapter.addList(fuliListReturnBo.response);
							}
							else {
								// An empty "response" array ends paging for this fragment until a
								// refresh sets hasMore back to true.
								hasMore = false;
								pageNum--;// 恢复
								adapter.setNoMore(false);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A missing or malformed "response" array also rolls the page number
							// back.
							pageNum--;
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
	}

	public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
		private int space;

		public SpacesItemDecoration(int space) {
			this.space = space;
		}

		/**
		 * Puts space pixels left, right and below every item, so with equal left and right insets
		 * neighbouring columns end up twice the space apart.
		 */
		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			outRect.left = space;
			outRect.right = space;
			outRect.bottom = space;

			// Add top margin only for the first item to avoid double space
			// between items
			if (parent.getChildPosition(view) == 0)
				outRect.top = space;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts page tracking under this class's full name; onPause ends it under the same name,
		// so the two calls must stay paired.
		MobclickAgent.onPageStart(this.getClass().getName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getName());
	}
}
