/*
 * Shows the comments on one content item in a paged, pull-to-refresh list, and opens DiyCmActivity
 * to write a new comment or reply to one. onCreate reads the item from the "bo" extra, creates the
 * shared request map, Gson parser and HTTP client, wires up the views, then loads page 1 through
 * reqData. When a scroll stops on the last row, loadMore runs. It advances pageNum before its
 * request and steps it back on a failure or an empty page. A pull refresh with rows already shown,
 * or a comment coming back from the editor, calls refreshData, which fetches every loaded page
 * again in one request. All three requests reuse the same map and clear it first.
 */
package com.tb.fuliba;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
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
import com.nostra13.universalimageloader.core.ImageLoader;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CmListActivity extends Activity {

	private LinearLayoutManager linearLayoutManager;

	/**
	 * Index of the last row on screen, updated on every scroll; loadMore fires when it equals the
	 * adapter's item count minus one while the list is idle.
	 */
	private int lastVisibleItem = 0;
	/**
	 * One-based number of the last page loaded; refreshData asks for num * pageNum rows from page
	 * 1, so after two pages it requests 30 rows.
	 */
	private int pageNum = 1;
	/**
	 * Rows per page, sent as pageSize; a first page with fewer rows than this is reported to the
	 * adapter through setNoMore.
	 */
	private int num = 15;
	/**
	 * Set only at the end of onCreate, so refreshData does nothing until the first request has
	 * been sent.
	 */
	private boolean isInit = false;

	/**
	 * Query parameters shared by every request; each request clears the map and refills it before
	 * it builds its URL.
	 */
	private HashMap<String, String> map;
	private HttpUtils http;
	private Gson gson;

	private ContentBo contentBo;
	private ImageButton btnBack;
	private LinearLayout loadingLay;

	private Commentadapter2 adapter;
	private RecyclerView mDataRv;
	private SwipeRefreshLayout swipeRefreshLayout;

	private RelativeLayout cmLay;
	private List<CommentBo> list;

    private String reqType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cm_list);

		try {
			contentBo = (ContentBo) getIntent().getSerializableExtra("bo");
		} catch (Exception e) {
			finish();
		}

		// initView must run before the adapter is attached below and before reqData, because it
		// creates the adapter, mDataRv and swipeRefreshLayout; initData supplies the map and
		// client that reqData sends with.
		initData();
		initView();

		linearLayoutManager = new LinearLayoutManager(App.getInstance());
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mDataRv.setLayoutManager(linearLayoutManager);
		mDataRv.setAdapter(adapter);

		// Loads the first page with isFirst true, which shifts the refresh layout while the
		// request runs.
		reqData(true);

		isInit = true;
	}

	/**
	 *
	 * 作用：初始化数据
	 *
	 */
	private void initData() {

		map = new HashMap<String, String>();
		gson = new Gson();
		http = new HttpUtils();
		list = new ArrayList<CommentBo>();
		// A cache expiry of zero keeps HttpUtils from answering a repeated GET URL with a stored
		// response, so a refresh sees newly posted comments.
		http.configCurrentHttpCacheExpiry(0);
	}

	/**
	 *
	 * 作用：初始化View
	 *
	 */
	private void initView() {

		loadingLay = (LinearLayout) findViewById(R.id.loading);

		btnBack = (ImageButton) findViewById(R.id.title_btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		cmLay = (RelativeLayout) findViewById(R.id.cm_lay);
		cmLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty stored uid means nobody is logged in; the login flow runs first and the
				// editor opens from its callback.
				if (TextUtils.isEmpty(PreferencesUtils.getString(
						App.getInstance(), "uid", ""))) {
					LoginService.getInstance().doLogin(CmListActivity.this,
							new LoginInterface() {

								@Override
								public void login(UserInfo info) {
									Intent intent = new Intent(
											CmListActivity.this,
											DiyCmActivity.class);
									intent.putExtra("bo", contentBo);
									// An empty pid starts a top-level comment; the reply handler
									// below passes the id of the tapped comment instead.
									intent.putExtra("pid", "");
									// Request code 10090 is what onActivityResult checks before it
									// refreshes the list.
									startActivityForResult(intent, 10090);
								}
							}, false);
				} else {
					Intent intent = new Intent(CmListActivity.this,
							DiyCmActivity.class);
					intent.putExtra("bo", contentBo);
					intent.putExtra("pid", "");
					startActivityForResult(intent, 10090);
				}
			}
		});

		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
		swipeRefreshLayout.setColorSchemeResources(R.color.color_c83677);

		mDataRv = (RecyclerView) findViewById(R.id.list);
		adapter = new Commentadapter2(App.getInstance());
		adapter.setStepPraiseInterface(new StepPraiseInterface() {

			@Override
			public void doPost(int type, final int position) {

				if (TextUtils.isEmpty(PreferencesUtils.getString(
						App.getInstance(), "uid", ""))) {
					LoginService.getInstance().doLogin(CmListActivity.this,
							new LoginInterface() {

								@Override
								public void login(UserInfo info) {
									Intent intent = new Intent(
											CmListActivity.this,
											DiyCmActivity.class);
									intent.putExtra("bo", contentBo);
									intent.putExtra("pid", list.get(position).id);
									startActivityForResult(intent, 10090);
								}
							}, false);
				} else {
					Intent intent = new Intent(CmListActivity.this,
							DiyCmActivity.class);
					intent.putExtra("bo", contentBo);
					intent.putExtra("pid", list.get(position).id);
					startActivityForResult(intent, 10090);
				}
			}
		});

		swipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// With rows on screen, a refresh fetches every loaded page again; with
						// none, it repeats the page request without the first-load offset.
						if (list != null && list.size() > 0) {
							refreshData();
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

				switch (newState) {

				// Image loading pauses while the list is dragged or settling and resumes once it
				// comes to rest.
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

				// The next page loads only when scrolling stops with the last item visible; with
				// 15 items this happens when index 14 is the last visible row.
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

	/**
	 *
	 * 作用：首次请求获取数据
	 *
	 */
	private void reqData(final boolean isFirst) {
		if (isFirst) {
			// Moves the layout's content 100 pixels down so the space above the list shows during
			// the first load; both callbacks scroll it back to 0.
			swipeRefreshLayout.scrollTo(0, -100);
		}
		map.clear();
		map.put("pageSize", "" + num);
		map.put("pageNo", "" + pageNum);
		map.put("id", contentBo.id);
		String url = MyHttpUtils.getUrl(MyHttpUtils.NET_URL2, map, "comment");
		Log.e("url", url);
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String message) {
                loadingLay.setVisibility(View.GONE);
                ToastUtils.ToastShort(R.string.net_down);
                swipeRefreshLayout.setRefreshing(false);
                if(isFirst)
                    swipeRefreshLayout.scrollTo(0,0);
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                // An empty body, or one that is not JSON, is told as the server being down.
                CommentListReturnBo commentListReturnBo = null;
                try {
                    commentListReturnBo = gson.fromJson(info.result, CommentListReturnBo.class);
                } catch (JsonSyntaxException e) {
                }
                if (commentListReturnBo != null) {
                    if (commentListReturnBo.isSuccess()) {
                        // Replaces the list field with the parsed rows, so the reply handler and
                        // the refresh listener work on what is now shown.
                        list = commentListReturnBo.response;
                        if (list != null && list.size() > 0) {
                            adapter.setList(list);
                            adapter.notifyDataSetChanged();
                            // Fewer rows than num, for example 9 of 15, means this first page is
                            // also the last one, so the adapter gets setNoMore(false).
                            if(list.size() < num)
                                adapter.setNoMore(false);
                        }
                    } else {
                        ToastUtils.ToastShort(commentListReturnBo.desc);
                    }
                } else {
                    ToastUtils.ToastShort(R.string.server_down);
                }
                loadingLay.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                if(isFirst)
                    swipeRefreshLayout.scrollTo(0,0);
            }
        });
	}

	public void refreshData() {
		if (isInit) {
			map.clear();
			// Fetches all loaded pages as a single page from the start: with pageNum 3 and num 15
			// this asks for 45 rows of page 1. The list keeps its length, and pageNum stays
			// correct for the next loadMore.
			map.put("pageSize", "" + num * pageNum);
			map.put("pageNo", "1");
			map.put("id", contentBo.id);
			String url = MyHttpUtils.getUrl(MyHttpUtils.NET_URL2, map, "comment");
			Log.e("url", url);
			http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException exception, String message) {
					ToastUtils.ToastShort(R.string.net_down);
					swipeRefreshLayout.setRefreshing(false);
					if (loadingLay.getVisibility() == View.VISIBLE) {
						loadingLay.setVisibility(View.GONE);
					}

				}

				@Override
				public void onSuccess(ResponseInfo<String> info) {
					CommentListReturnBo commentListReturnBo = null;
					try {
						commentListReturnBo = gson.fromJson(info.result, CommentListReturnBo.class);
					} catch (JsonSyntaxException e) {
					}
					if (commentListReturnBo != null) {
						if (commentListReturnBo.isSuccess()) {
							if (list != null) {
								list.clear();
							}
							list = commentListReturnBo.response;
							if (list != null && list.size() > 0) {
								adapter.setList(list);
							} else {
								ToastUtils.ToastShort(R.string.please_cm);
							}
						} else {
							ToastUtils.ToastShort(commentListReturnBo.desc);
						}
					} else {
						ToastUtils.ToastShort(R.string.server_down);
					}
					// The loading view is hidden whatever the outcome, in case this request
					// finishes before the first load has hidden it.
					if (loadingLay.getVisibility() == View.VISIBLE) {
						loadingLay.setVisibility(View.GONE);
					}
					swipeRefreshLayout.setRefreshing(false);
				}
			});
		}
	}

	private void loadMore() {
		map.clear();
		// pageNum moves forward before the request, so every failure branch below steps it back to
		// the last page actually shown; if loading page 3 fails, it returns to 2 and the next
		// scroll to the end asks for page 3 again.
		pageNum++;
		map.put("pageSize", "" + num);
		map.put("pageNo", "" + pageNum);
		map.put("id", contentBo.id);
		String url = MyHttpUtils.getUrl(MyHttpUtils.NET_URL2, map, "comment");
		Log.e("url", url);
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String message) {
				ToastUtils.ToastShort(R.string.net_down);
				pageNum--;
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				CommentListReturnBo commentListReturnBo = null;
				try {
					commentListReturnBo = gson.fromJson(responseInfo.result, CommentListReturnBo.class);
				} catch (JsonSyntaxException e) {
				}
				if (commentListReturnBo != null) {
					if (commentListReturnBo.isSuccess()) {
						List<CommentBo> lists = commentListReturnBo.response;
						if (lists != null && lists.size() > 0) {
							adapter.addList(lists);
						} else {
							// An empty page means there are no more comments: pageNum goes back to
							// the last real page and the adapter gets setNoMore(false).
							pageNum--;
							adapter.setNoMore(false);
						}
					} else {
						pageNum--;
						ToastUtils.ToastShort(commentListReturnBo.desc);
					}
				} else {
					pageNum--;
					ToastUtils.ToastShort(R.string.server_down);
				}
			}
		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent e) {
		// Back finishes the activity here and then still passes the key on to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, e);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Refreshes only when the editor started with 10090 returns result code 10089 together
		// with an Intent; any other result leaves the list unchanged.
		if (requestCode == 10090 && resultCode == 10089) {
			if (data != null) {
                refreshData();
			}
		}
	}
}
