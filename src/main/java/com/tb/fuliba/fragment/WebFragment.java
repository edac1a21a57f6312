/*
 * Shows one content item inside a WebView. reqData fetches the item by id, then HtmlThread
 * downloads the page named by its content field with Jsoup, keeps a cleaned first div, swaps each
 * image for a numbered comment marker and posts the HTML to htmlHandler. The handler stores it in
 * contentStr and loads a local asset page, whose script calls the "news" bridge: getTitlePre and
 * getBody return the markup, with getBody also filling listBo for imgOnClick, and showType starts
 * sharing. contentStr must be set before the asset loads, which is why the handler stores it
 * first.
 */
package com.tb.fuliba.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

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
import com.tb.fuliba.ImageActivity;
import com.tb.fuliba.R;
import com.tb.fuliba.WebActivity;
import com.tb.fuliba.bo.ContentBo;
import com.tb.fuliba.bo.ContentReturnBo;
import com.tb.fuliba.bo.ImageBo;
import com.tb.fuliba.bo.ImageListBo;
import com.tb.fuliba.http.MyHttpUtils;
import com.tb.fuliba.inf.NormalInterface;
import com.tb.fuliba.utils.AppMobelInfo;
import com.tb.fuliba.utils.Log;
import com.tb.fuliba.utils.PreferencesUtils;
import com.tb.fuliba.utils.ShareUtils;
import com.tb.fuliba.utils.ToastUtils;
import com.tb.fuliba.view.SharePopupWindow;
import com.tb.fuliba.x5.X5WebView;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

@SuppressLint("JavascriptInterface")
public class WebFragment extends BaseFragment { 

	private String id;
	private HttpUtils http;
	private HashMap<String, String> map;

	private X5WebView webview;
	RelativeLayout lay;
	private String titleStr;
	/**
	 * Fixed default values, not read anywhere in this class.
	 */
	private String sourceStr = "福利吧";
	private String ptime = "2015";
	private String contentStr;
	private List<ImageBo> imglist;
	private ImageListBo listBo;

	private ContentBo contentBo;
	private SharePopupWindow sharePopupWindow;
	private ShareUtils shareUtils;

	private ImageLoader imageLoader;
	protected DisplayImageOptions options;

	private Gson gson;
	private ProgressBar progressBar;

	private NormalInterface inf;
	
	public static  WebFragment newInstance(String id) {
		WebFragment fragment = new WebFragment(id) ;
		
		return fragment;
	}

	/**
	 * No-argument constructor; a fragment the system recreates this way takes its id from the
	 * arguments.
	 */
	public WebFragment() {

	}
	public WebFragment(String id) {
		this.id = id;
		// Kept in the arguments too, so a fragment the system recreates gets it back in initData.
		Bundle args = new Bundle();
		args.putString("id", id);
		setArguments(args);
	}
	public void setInf(NormalInterface inf) {
		this.inf = inf;
	}
	
	@Override
	protected void initData() {
		if (id == null) {
			id = getArguments().getString("id");
		}
		imglist = new ArrayList<ImageBo>();
		listBo = new ImageListBo();
		map = new HashMap<String, String>();
		gson = new Gson();
		http = new HttpUtils();
		// Expiry 0 means each info request goes to the network.
		http.configCurrentHttpCacheExpiry(0);

		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_user_img)
				.showImageForEmptyUri(R.drawable.default_user_img)
				.showImageOnFail(R.drawable.default_user_img).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_web);
		lay = getViewById(R.id.x5_lay);
		webview = getViewById(R.id.web_view);
		progressBar = getViewById(R.id.pb);
		// The asset page reaches JsInteration's methods through the name "news".
		webview.addJavascriptInterface(new JsInteration(), "news");
	}

	private void reqData() {
		map.clear();
		map.put("id", id);
		map.put("uid", PreferencesUtils.getString(App.getInstance(), "uid", ""));
		String url;
		// Any exception while building the URL ends reqData without sending a request.
		try {
			url = MyHttpUtils.getUrl(MyHttpUtils.NET_URL2, map, "info");
			Log.e("url", url);
		} catch (Exception e) {
			return ;
		}
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {
				ToastUtils.ToastShort(R.string.net_down);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				ContentReturnBo bo = null;
				try {
					bo = gson.fromJson(responseInfo.result, ContentReturnBo.class);
				} catch (JsonSyntaxException e) {
				}
				if (bo != null) {
					if (bo.isSuccess()) {
						contentBo = bo.response;
						// The item's content field is used as a page URL, downloaded off the main
						// thread by HtmlThread.
						new HtmlThread(contentBo.content).start();
					} else {
						ToastUtils.ToastShort(bo.desc);
					}
				} else {
					ToastUtils.ToastShort(R.string.server_down);
				}
			}
		});
	}

	/**
	 * Built when the fragment is created, so it runs on that thread's looper, which lets the
	 * WebView be touched from here rather than from HtmlThread.
	 */
	private Handler htmlHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			contentStr = (String) msg.obj;
			// contentStr is set just above, so getBody has the markup when the asset page asks for
			// it.
			webview.loadUrl("file:///android_asset/newspage.html");
		}
	};

	class HtmlThread extends Thread {
		private String url;

		public HtmlThread(String path) {
			this.url = path;
		}

		@Override
		public void run() {
			super.run();
			Document doc;
			try {
				doc = Jsoup.connect(url).get();
				titleStr = doc.select("title").text();
				// Only the first div is kept; a page with none keeps its whole body.
				Element link = doc.select("div").first();
				if (link == null) {
					link = doc.body();
				}
				// Using the page URL as base URI lets relative links be resolved while the relaxed
				// whitelist, plus object, strips other tags and attributes.
				link = Jsoup.parseBodyFragment(
						Jsoup.clean(link.html(), url, Whitelist.relaxed().addTags("object")))
						.body();
				// Width in density-independent pixels, 92% of the screen; e.g. 1080 pixels at
				// density 3 gives 360 × 0.92 = 331.2, cast to 331.
				int width = (int) (((AppMobelInfo.WIDTH_PIXELS) / AppMobelInfo.DENSITY) * 0.92);
				
				Log.e("s", width+"");
				// Each image is replaced by a comment marker that getBody() later swaps for the lazy-load markup
				Elements imgs = link.select("img");
				for (int i = 0; i < imgs.size(); i++) {
					ImageBo bo = new ImageBo();
					bo.title = titleStr;
					bo.content = "";
					// Position label such as "3/5" for the third of five images.
					bo.pageNum = (i + 1) + "/" + imgs.size();
					bo.src = imgs.get(i).attr("src");
					// Non-GIF images on the content host are served through a thumbnail script at
					// the computed width; GIFs and other hosts keep their own URL.
					if(bo.src.startsWith("http://www.content.example/")) {
						if(bo.src.endsWith(".gif")) {
							bo.phoneSrc = bo.src;
						} else {
							bo.phoneSrc = bo.src.replace("http://www.content.example/", "http://www.content.example/wp-content/themes/Play-LM/timthumb.php?src=/");
							bo.phoneSrc += "&w=" + width +"&zc=1";
						}
						 
					} else {
						bo.phoneSrc = bo.src;
					}
					
					// The closing "-->" keeps marker IMG#1 from matching inside IMG#10 when
					// getBody replaces markers.
					bo.ref = "<!--IMG#" + i + "-->";
					imgs.get(i).after(bo.ref);
					imglist.add(bo);
				}
				// Removes every img element at once; the markers inserted after them stay in
				// place.
				imgs.remove();

				link.getElementsByTag("p").removeAttr("style");

				try {
					final String objSrc;
					// With no object element first() gives null and the catch leaves the HTML
					// unchanged; otherwise the first object is replaced by a 140px-high logo image
					// whose onclick calls videoClick.
					Element linkobj = link.getElementsByTag("object").first();
					objSrc = "";

					String videoimg = "<img style=\"width:" + width
							+ "px;height:140px\" src=\"img/logo.png\" onclick=\"videoClick('"
							+ objSrc + "')\" />";
					linkobj.after(videoimg);
					linkobj.remove();
				} catch (Exception e) {
				}

				String linkInnerH = link.html();

				Message msg = new Message();
				msg.obj = linkInnerH;
				htmlHandler.sendMessage(msg);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void setListener() {
		
	}

	@Override
	protected void processLogic(Bundle savedInstanceState) {
		reqData();
		
	}

	@Override
	protected void onUserVisible() {
		
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getName()); // 统计页面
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
		if (webview != null) {
			lay.removeView(webview);
			webview.removeAllViews();
			webview.destroy();
		}
	}

	public class JsInteration {

		@JavascriptInterface
		public void toastMessage(String message) {
			Toast.makeText(App.getInstance(),
					message, Toast.LENGTH_LONG).show();
		}

		@JavascriptInterface
		public String getTitlePre() {
			// The title is HTML-encoded, wrapped in a 22px paragraph plus an empty 14px one, and
			// the wrapped form is stored back in titleStr.
			titleStr = "<p style=\"font-size: 22px;\">" + TextUtils.htmlEncode(titleStr)
					+ "</p><p style=\"font-size: 14px;\"></p>";
			return titleStr;
		}

		@JavascriptInterface
		public void imgOnClick(int num) {
			Intent intent = new Intent(getActivity(), ImageActivity.class);
			intent.putExtra("pageNum", num);
			// listBo.list is filled by getBody, so the image viewer receives the images once the
			// page has asked for its body.
			intent.putExtra("bo", listBo);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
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
		public void showType(int type) {
			// 1, 2 and 3 pick a share method on one lazily created ShareUtils; 4 shows the share
			// popup; any other value does nothing.
			switch (type) {
			case 1:
				if (shareUtils == null) {
					shareUtils = new ShareUtils();
				}
				shareUtils.share2Sina(contentBo);
				break;
			case 2:
				if (shareUtils == null) {
					shareUtils = new ShareUtils();
				}
				shareUtils.share2qq(contentBo);
				break;
			case 3:
				if (shareUtils == null) {
					shareUtils = new ShareUtils();
				}
				shareUtils.share2wx(contentBo);
				break;
			case 4:
				// The popup is made and shown on the UI thread.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (sharePopupWindow == null) {
							sharePopupWindow = new SharePopupWindow(App.getInstance());
							sharePopupWindow.setContentBo(contentBo);
						}
						if (!sharePopupWindow.isShowing()) {
							sharePopupWindow.showAtLocation(webview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						}
					}
				});
				break;

			}
		}

		@JavascriptInterface
		public String getBody() {
			// Each marker becomes an empty link whose pre-src holds the encoded phone-sized image
			// URL, followed by a caption paragraph (empty, since HtmlThread sets content to "");
			// contentStr is replaced in place, so later calls find no markers left.
			for (int index = 0; index < imglist.size(); index++) {
				String co = "<a href=\"javascript:void(0)\" style=\"width:100%;height:100px\" class=\"src-box\" pre-src=\""
						+ TextUtils.htmlEncode(imglist.get(index).phoneSrc) + "\"></a>";
				co += "<p style=\"font-size: 14px;\">" + TextUtils.htmlEncode(imglist.get(index).content)
						+ "</p>";
				contentStr = contentStr.replace(imglist.get(index).ref, co);

			}
			listBo.list = imglist;
			System.out.println(contentStr);
			return contentStr;
		}

		@JavascriptInterface
		public int getTextSize() {
			// Constant size value given to the page script.
			return 2;
		}

	}
}
