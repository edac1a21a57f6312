/*
 * Shows one DzImgBo item in a web view by loading a bundled HTML page and supplying its content
 * through a JavaScript bridge. initData restores the item and creates the image list, and
 * processLogic wraps the item into one ImageBo before loading the page. Page script then calls
 * JsInteration for the encoded title and body markup, to open a video URL or the image viewer, and
 * to start sharing. The lifecycle overrides forward pause and resume to the web view and
 * analytics, and tear the view down on destroy.
 */
package com.tb.fuliba.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tb.fuliba.App;
import com.tb.fuliba.ImageActivity;
import com.tb.fuliba.R;
import com.tb.fuliba.WebActivity;
import com.tb.fuliba.bo.DzImgBo;
import com.tb.fuliba.bo.ImageBo;
import com.tb.fuliba.bo.ImageListBo;
import com.tb.fuliba.inf.NormalInterface;
import com.tb.fuliba.utils.AppMobelInfo;
import com.tb.fuliba.utils.Log;
import com.tb.fuliba.utils.ShareUtils2;
import com.tb.fuliba.view.ImgPopupWindow;
import com.tb.fuliba.view.SharePopupWindow;
import com.tb.fuliba.x5.X5WebView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class WebImgFragment extends BaseFragment {

	private X5WebView webview;
	private ProgressBar progressBar;
	private ImgPopupWindow imgPopupWindow;
	private SharePopupWindow sharePopupWindow;
	private ShareUtils2 shareUtils;
	private Gson gson;

	private String titleStr;// 标题
	private String contentStr;// 内容网页body
	private List<ImageBo> imglist;
	private ImageListBo listBo;

	private String sourceStr = "福利吧";
	private String ptime = "2015";

	private NormalInterface inf;

	private RelativeLayout lay;
	private DzImgBo dzImgBo;


	/**
	 * Used when the system recreates the fragment, so dzImgBo stays null here until initData reads
	 * it back from the "bo" argument.
	 */
	public WebImgFragment(){}
	/**
	 * The DzImgBo is kept in the arguments too, so a fragment the system recreates gets it back.
	 */
	public WebImgFragment(DzImgBo dzImgBo) {
		this.dzImgBo = dzImgBo;
		Bundle args = new Bundle();
		args.putSerializable("bo", dzImgBo);
		setArguments(args);
	}
	
	public static WebImgFragment newInstance(DzImgBo dzImgBo) {
		WebImgFragment fragment = new WebImgFragment(dzImgBo);
		return fragment;
	}

	public void setInf(NormalInterface inf) {
		this.inf = inf;
	}

	@Override
	protected void onUserVisible() {

	}

	@Override
	protected void initData() {
		// A recreated fragment arrives here with dzImgBo null, so the item is taken from the
		// arguments that the other constructor stored.
		if (dzImgBo == null) {
			dzImgBo = (DzImgBo) getArguments().getSerializable("bo");
		}
		imglist = new ArrayList<ImageBo>();
		listBo = new ImageListBo();
	}

	private String id;

	@Override
	protected void initView(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_web);

		lay = (RelativeLayout) getViewById(R.id.x5_lay);

		webview = (X5WebView) getViewById(R.id.web_view);
		progressBar = (ProgressBar) getViewById(R.id.pb);
		
		// Page script reaches JsInteration's annotated methods through the global object named
		// news.
		webview.addJavascriptInterface(new JsInteration(), "news");
	}

	@Override
	protected void setListener() {

	}

	/**
	 * Needs initData to have run first, because it uses imglist and dzImgBo; the one entry gets
	 * page "1/1" and the item's img as its source.
	 */
	@Override
	protected void processLogic(Bundle savedInstanceState) {

		ImageBo bo = new ImageBo();
		bo.title = dzImgBo.title;
		bo.pageNum = "1/1";
		bo.src = dzImgBo.img;
		imglist.add(bo);
		webview.loadUrl("file:///android_asset/newspage.html");
	}

	public class JsInteration {

		@JavascriptInterface
		public void toastMessage(String message) {
			Toast.makeText(App.getInstance(), message, Toast.LENGTH_LONG)
					.show();
		}

		@JavascriptInterface
		public String getTitlePre() {
			// String.valueOf turns a null title into the text "null", and htmlEncode escapes it,
			// so a title of A&B is sent as A&amp;B.
			titleStr = "<p style=\"font-size: 22px;\">" + TextUtils.htmlEncode(String.valueOf(dzImgBo.title))
					+ "</p><p style=\"font-size: 14px;\"></p>";
			return titleStr;
		}

		@JavascriptInterface
		public String getBody() {
			int wp = AppMobelInfo.WIDTH_PIXELS; // 像素宽
			int dp = (int) (wp / AppMobelInfo.DENSITY); // dp宽
			// contentStr is reassigned on each pass, so the returned markup is the last image's;
			// with the one image from processLogic that is a single anchor whose pre-src holds the
			// encoded source.
			for (int i = 0; i < imglist.size(); i++) {
				String str = "<p><a href=\"javascript:void(0)\" style=\"width:100%;height:100px\" class=\"src-box\" pre-src=\""
						+ TextUtils.htmlEncode(String.valueOf(imglist.get(i).src)) + "\"></a></p>";
				contentStr = str;
			}
			// listBo points at the same list object, so imgOnClick hands ImageActivity the images
			// built here.
			listBo.list = imglist;
			System.out.println(contentStr);
			return contentStr;
		}

		@JavascriptInterface
		public int getTextSize() {
			return 2;
		}

		@JavascriptInterface
		public void videoClick(String src) {
			Intent intent = new Intent(getActivity(), WebActivity.class);
			intent.putExtra("url", src);
			Log.e("webview", src);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
		}

		@JavascriptInterface
		public void imgOnClick(int num) {
			// The viewer opens only when the image name does not end in _0, and num becomes its
			// starting page.
			if (!dzImgBo.img.endsWith("_0")) {
				Intent intent = new Intent(getActivity(), ImageActivity.class);
				intent.putExtra("pageNum", num);
				intent.putExtra("bo", listBo);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
			}
		}

		@JavascriptInterface
		public void showType(int type) {
			// Cases 1 to 3 create one ShareUtils2 from dzImgBo on first use and reuse it
			// afterwards, and any other value does nothing.
			switch (type) {
			case 1:// 新浪微博分享
				if (shareUtils == null) {
					shareUtils = new ShareUtils2();
					shareUtils.setBo(dzImgBo, false);
				}
				shareUtils.share2Sina();
				break;
			case 2:// QQ分享
				if (shareUtils == null) {
					shareUtils = new ShareUtils2();
					shareUtils.setBo(dzImgBo, false);
				}
				shareUtils.share2QQ();
				break;
			case 3:// 微信分享
				if (shareUtils == null) {
					shareUtils = new ShareUtils2();
					shareUtils.setBo(dzImgBo, false);
				}
				shareUtils.share2WX();
				break;
			case 4:
				// The popup is made and shown on the UI thread.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The popup is built once and reused, and it is not shown again while
						// already on screen; it sits at the bottom centre of the web view.
						if (sharePopupWindow == null) {
							sharePopupWindow = new SharePopupWindow(App.getInstance());
							sharePopupWindow.setContentBo(dzImgBo);
						}
						if (!sharePopupWindow.isShowing()) {
							sharePopupWindow
									.showAtLocation(webview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						}
					}
				});
				break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The class name serves as the page key, and onPause ends that same page, so the two calls
		// stay paired.
		MobclickAgent.onPageStart(getClass().getName());
		if (webview != null) {
			webview.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
		if (webview != null) {
			webview.onPause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The web view is detached from lay before being destroyed; initView sets both of them.
		if (webview != null) {
			lay.removeView(webview);
			webview.removeAllViews();
			webview.destroy();
		}
	}

}
