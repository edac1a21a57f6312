/*
 * Builds ShareSDK share requests from the app's four content types and sends them to Sina Weibo,
 * QQ, QZone, WeChat or WeChat Moments, after first checking that a network is available. Each
 * method fills a platform-specific ShareParams, cutting titles and texts to that platform's length
 * limits, then attaches an AllPlatformActionListener and calls share. The listener turns each
 * outcome into a Message, and the Handler shows that message as a toast. The shared isSinaShare
 * flag decides whether success is announced. For a ContentBo whose id is not "-1", the method also
 * reports the share to the server through postShare, with a category code per platform.
 */
package com.tb.fuliba.utils;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.tb.fuliba.App;
import com.tb.fuliba.R;
import com.tb.fuliba.bo.ContentBo;
import com.tb.fuliba.bo.DzImgBo;
import com.tb.fuliba.bo.DzTextBo;
import com.tb.fuliba.bo.JxBo;
import com.tb.fuliba.http.MyHttpUtils;

import java.util.HashMap;

public class ShareUtils {
	/**
	 * Written by every share method except share2QQ(), and read by onComplete. It therefore
	 * reflects the most recent share call, not the platform whose callback arrives.
	 */
	private boolean isSinaShare = false;
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs ShareUtils, so
	 * construction must happen on a thread with a Looper. Listener callbacks post here so the
	 * toast is shown on that thread, whichever thread the callback runs on.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2:
				Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT)
						.show();
				break;

			default:
				break;
			}
		}
	};
	/**
	 * The application instance is used as the Context for toasts, platform lookup and the
	 * OnekeyShare UI, so this object holds no Activity reference.
	 */
	private App context;
	private Md5FileNameGenerator md5FileNameGenerator;
	private HttpUtils http;
	/**
	 * Reused for every statistics request and cleared at the start of each postShare call, so
	 * parameters from an earlier call never leak into the next one.
	 */
	private HashMap<String, String> map;
	private Gson gson;

	/**
	 * All collaborators are created up front. Since the Handler field is initialised here too,
	 * this constructor carries the Looper requirement.
	 */
	public ShareUtils() {
		super();
		context = App.getInstance();
		md5FileNameGenerator = new Md5FileNameGenerator();
		map = new HashMap<String, String>();
		gson = new Gson();
		http = new HttpUtils();
		// A cache expiry of 0 keeps xUtils from answering the statistics GET from cache, so each
		// postShare call reaches the network.
		http.configCurrentHttpCacheExpiry(0);
	}

	/**
	 * Unlike share2Sina, this skips the network check and opens the OnekeyShare editor locked to
	 * Sina Weibo. The user sends the post from that editor.
	 */
	public void share2Sina2(DzTextBo contentBo) {
		isSinaShare = true;
		OnekeyShare oks = new OnekeyShare();
		oks.setCallback(new AllPlatformActionListener());
		oks.setPlatform(SinaWeibo.NAME);
		String str = contentBo.text;
		// Text over 140 characters keeps its first 136 and gains "...". A 200-character text
		// therefore becomes 139 characters, under the limit.
		if(str.length()>140){
			str = str.substring(0,136);
			str +="...";
		}
		oks.setTitle(contentBo.title);
		oks.setText(str);
		// setSilent(false) makes OnekeyShare show its edit page instead of posting directly.
		oks.setSilent(false);
		oks.show(context);
	}
	
	/**
	 * Posts directly without a UI, after showing a background-sharing toast. The web-page post
	 * carries the title, the address and the item image.
	 */
	public void share2Sina(ContentBo contentBo) {
		isSinaShare = true;
		if (NetWorkUtil.isNetworkAvailable(context)) {
			Toast.makeText(context, "正在后台分享", Toast.LENGTH_SHORT).show();
			SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
			sp.setShareType(Platform.SHARE_WEBPAGE);
			String str = contentBo.title;
			// Same 140 → 136 + "..." cut as share2Sina2, applied to the title here.
			if(str.length()>140){
				str = str.substring(0,136);
				str +="...";
			}
			// An id of "-1" marks an item with no server id. Its post text becomes title + ":" +
			// intro + addr, and no statistics are posted for it.
			if (contentBo.id.equals("-1")) {
				sp.text = str+":"+contentBo.intro + contentBo.addr;
			} else
				sp.text = str+contentBo.addr ;
			sp.imageUrl = contentBo.img;
			Platform sina = ShareSDK.getPlatform(context,
					SinaWeibo.NAME);
			sina.setPlatformActionListener(new AllPlatformActionListener());
			sina.share(sp);
			// Category "3" is the Sina code in the postShare scheme; the WeChat, Moments, QQ and
			// QZone methods use "1", "2", "4" and "5".
			if (!contentBo.id.equals("-1")) {
				postShare(contentBo, "3");
			}
		} else {
			Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * JxBo carries url and picUrl instead of addr and img. This overload never reports statistics.
	 */
	public void share2Sina(JxBo contentBo) {
		isSinaShare = true;
		if (NetWorkUtil.isNetworkAvailable(context)) {
			Toast.makeText(context, "正在后台分享", Toast.LENGTH_SHORT).show();
			SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
			sp.setShareType(Platform.SHARE_WEBPAGE);
			String str = contentBo.title;
			if(str.length()>140){
				str = str.substring(0,136);
				str +="...";
			}
			sp.text = str+contentBo.url;
			sp.imageUrl =contentBo.picUrl;
			Platform sina = ShareSDK.getPlatform(context,
					SinaWeibo.NAME);
			sina.setPlatformActionListener(new AllPlatformActionListener());
			sina.share(sp);
		} else {
			Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	/**
	 * Only the image is attached for an image item.
	 */
	public void share2Sina(DzImgBo contentBo) {
		isSinaShare = true;
		if (NetWorkUtil.isNetworkAvailable(context)) {
			Toast.makeText(context, "正在后台分享", Toast.LENGTH_SHORT).show();
			SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
			sp.setShareType(Platform.SHARE_WEBPAGE);
			String str = contentBo.title;
			if(str.length()>140){
				str = str.substring(0,136);
				str +="...";
			}
			sp.imageUrl = contentBo.img;
			Platform sina = ShareSDK.getPlatform(context,
					SinaWeibo.NAME);
			sina.setPlatformActionListener(new AllPlatformActionListener());
			sina.share(sp);
		} else {
			Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * QQ limits are tighter than Sina's: the title is cut at 30 (26 + "..." = 29 characters) and
	 * the text at 40 (36 + "..." = 39).
	 */
	public void share2qq(ContentBo contentBo) {
		isSinaShare = false;
		if (NetWorkUtil.isNetworkAvailable(context)) {
			QQ.ShareParams sp = new QQ.ShareParams();
			// titleUrl is the link the QQ card opens, here the item address.
			sp.titleUrl = contentBo.addr;
			String str = contentBo.title;
			if(str.length()>30){
				str = str.substring(0,26);
				str +="...";
			}
			sp.title = str;
			String strtext = contentBo.intro;
			if(strtext.length()>40){
				strtext = strtext.substring(0,36);
				strtext +="...";
			}
			sp.text = strtext;
			sp.imageUrl = contentBo.img;
			Platform qq = ShareSDK.getPlatform(context, QQ.NAME);
			qq.setPlatformActionListener(new AllPlatformActionListener());
			qq.share(sp);
			// Statistics code "4" for QQ, skipped for the "-1" id as in the other ContentBo
			// overloads.
			if (!contentBo.id.equals("-1")) {
				postShare(contentBo, "4");
			}
		} else {
			Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	/**
	 * Same truncation as the ContentBo overload, using JxBo's description as the text and url as
	 * the link.
	 */
	public void share2qq(JxBo contentBo) {
		isSinaShare = false;
		if (NetWorkUtil.isNetworkAvailable(context)) {
			QQ.ShareParams sp = new QQ.ShareParams();
			sp.titleUrl = contentBo.url;
			String str = contentBo.title;
			if(str.length()>30){
				str = str.substring(0,26);
				str +="...";
			}
			sp.title = str;
			String strtext = contentBo.description;
			if(strtext.length()>40){
				strtext = strtext.substring(0,36);
				strtext +="...";
			}
			sp.text = strtext;
			sp.imageUrl = contentBo.picUrl;
			Platform qq = ShareSDK.getPlatform(context, QQ.NAME);
			qq.setPlatformActionListener(new AllPlatformActionListener());
			qq.share(sp);
		} else {
			Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	/**
	 * A text item has no link or image, so only title and text are set.
	 */
	public void share2qq(DzTextBo contentBo) {
		isSinaShare = false;
		if (NetWorkUtil.isNetworkAvailable(context)) {
			QQ.ShareParams sp = new QQ.ShareParams();
			String str = contentBo.title;
			if(str.length()>30){
				str = str.substring(0,26);
				str +="...";
			}
			sp.title = str;
			String strtext = contentBo.text;
			if(strtext.length()>40){
				strtext = strtext.substring(0,36);
				strtext +="...";
			}
			sp.text = strtext;
			Platform qq = ShareSDK.getPlatform(context, QQ.NAME);
			qq.setPlatformActionListener(new AllPlatformActionListener());
			qq.share(sp);
		} else {
			Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Only the title (same 30-character cut) and the image are sent.
	 */
	public void share2qq(DzImgBo contentBo) {
		isSinaShare = false;
		if (NetWorkUtil.isNetworkAvailable(context)) {
			QQ.ShareParams sp = new QQ.ShareParams();
			String str = contentBo.title;
			if(str.length()>30){
				str = str.substring(0,26);
				str +="...";
			}
			sp.title = str;
			sp.imageUrl =contentBo.img;
			Platform qq = ShareSDK.getPlatform(context, QQ.NAME);
			qq.setPlatformActionListener(new AllPlatformActionListener());
			qq.share(sp);
		} else {
			Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	/**
	 * Shares a fixed local JPEG under StorageUtils.DIR_RESOURCE. This is the only share method
	 * that leaves isSinaShare unchanged, so whether success is toasted depends on the previous
	 * call.
	 */
	public void share2QQ() {
		if (NetWorkUtil.isNetworkAvailable(context)) {
			QQ.ShareParams sp = new QQ.ShareParams();
			sp.imagePath = StorageUtils.DIR_RESOURCE + "1441613442704diy_save"
					+ ".jpg";
			Platform qq = ShareSDK.getPlatform(context, QQ.NAME);
			qq.setPlatformActionListener(new AllPlatformActionListener());
			qq.share(sp);

		} else {
			Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * QZone allows longer content: the title is cut at 200 (196 + "..." = 199) and the text at 600
	 * (596 + "..." = 599). It also requires site and siteUrl, filled with the app name and
	 * MyHttpUtils.APP_DOWM.
	 */
	public void share2qqzone(ContentBo contentBo) {
		isSinaShare = false;
		if (NetWorkUtil.isNetworkAvailable(context)) {
			QZone.ShareParams sp = new QZone.ShareParams();
			sp.titleUrl = contentBo.addr;
			String str = contentBo.title;
			if(str.length()>200){
				str = str.substring(0,196);
				str +="...";
			}
			sp.title = str;
			String strtext = contentBo.intro;
			if(strtext.length()>600){
				strtext = strtext.substring(0,596);
				strtext +="...";
			}
			sp.text = strtext;
			sp.site = App.getInstance().getResources()
					.getString(R.string.app_name);
			sp.siteUrl = MyHttpUtils.APP_DOWM;
			sp.imageUrl = contentBo.img;
			Platform qq = ShareSDK.getPlatform(context, QZone.NAME);
			qq.setPlatformActionListener(new AllPlatformActionListener());
			qq.share(sp);
			// Statistics code "5" for QZone.
			if (!contentBo.id.equals("-1")) {
				postShare(contentBo, "5");
			}
		} else {
			Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	/**
	 * JxBo version of the QZone share, with url as the link and description as the text.
	 */
	public void share2qqzone(JxBo contentBo) {
		isSinaShare = false;
		if (NetWorkUtil.isNetworkAvailable(context)) {
			QZone.ShareParams sp = new QZone.ShareParams();
			sp.titleUrl = contentBo.url;
			String str = contentBo.title;
			if(str.length()>200){
				str = str.substring(0,196);
				str +="...";
			}
			sp.title = str;
			String strtext = contentBo.description;
			if(strtext.length()>600){
				strtext = strtext.substring(0,596);
				strtext +="...";
			}
			sp.text = strtext;
			sp.site = App.getInstance().getResources()
					.getString(R.string.app_name);
			sp.siteUrl = MyHttpUtils.APP_DOWM;
			sp.imageUrl = contentBo.picUrl;
			Platform qq = ShareSDK.getPlatform(context, QZone.NAME);
			qq.setPlatformActionListener(new AllPlatformActionListener());
			qq.share(sp);
		} else {
			Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	/**
	 * A text item has no address of its own, so MyHttpUtils.APP_DOWM serves as the link.
	 */
	public void share2qqzone(DzTextBo contentBo) {
		isSinaShare = false;
		if (NetWorkUtil.isNetworkAvailable(context)) {
				QZone.ShareParams sp = new QZone.ShareParams();
			sp.titleUrl = MyHttpUtils.APP_DOWM;
			String str = contentBo.title;
			if(str.length()>200){
				str = str.substring(0,196);
				str +="...";
			}
			sp.title = str;
			String strtext = contentBo.text;
			if(strtext.length()>600){
				strtext = strtext.substring(0,596);
				strtext +="...";
			}
			sp.text = strtext;
			sp.site = App.getInstance().getResources()
					.getString(R.string.app_name);
			sp.siteUrl = MyHttpUtils.APP_DOWM;
			// With no picture in a text item, MyHttpUtils.APP_LOGO is sent as the image.
			sp.imageUrl = MyHttpUtils.APP_LOGO;
			Platform qq = ShareSDK.getPlatform(context, QZone.NAME);
			qq.setPlatformActionListener(new AllPlatformActionListener());
			qq.share(sp);
		} else {
			Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	/**
	 * Image item: title with the 200-character cut, link from MyHttpUtils.APP_DOWM, and the item
	 * image. No text is set.
	 */
	public void share2qqzone(DzImgBo contentBo) {
		isSinaShare = false;
		if (NetWorkUtil.isNetworkAvailable(context)) {
			QZone.ShareParams sp = new QZone.ShareParams();
			sp.titleUrl = MyHttpUtils.APP_DOWM;
			String str = contentBo.title;
			if(str.length()>200){
				str = str.substring(0,196);
				str +="...";
			}
			sp.title = str;
			sp.site = App.getInstance().getResources()
					.getString(R.string.app_name);
			sp.siteUrl = MyHttpUtils.APP_DOWM;
			sp.imageUrl = contentBo.img;
			Platform qq = ShareSDK.getPlatform(context, QZone.NAME);
			qq.setPlatformActionListener(new AllPlatformActionListener());
			qq.share(sp);
		} else {
			Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Shares to WeChat as a web page with title, text, image and link; no truncation is
	 * applied for WeChat.
	 */
	public void share2wx(ContentBo contentBo) {
		isSinaShare = false;
		if (NetWorkUtil.isNetworkAvailable(context)) {
			Wechat.ShareParams sp = new Wechat.ShareParams();
			sp.shareType = Platform.SHARE_WEBPAGE;
			// Statistics code "1" for WeChat friends.
			sp.title = contentBo.title;
			sp.text = contentBo.intro;
			sp.imageUrl = contentBo.img;
			sp.url = contentBo.addr;
			Platform wechat = ShareSDK.getPlatform(context,
					Wechat.NAME);
			wechat.setPlatformActionListener(new AllPlatformActionListener());
			wechat.share(sp);
			if (!contentBo.id.equals("-1")) {
				postShare(contentBo, "1");
			}
		} else {
			Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	/**
	 * JxBo version of the WeChat web-page share, with no statistics call.
	 */
	public void share2wx(JxBo contentBo) {
		isSinaShare = false;
		if (NetWorkUtil.isNetworkAvailable(context)) {
			Wechat.ShareParams sp = new Wechat.ShareParams();
			sp.shareType = Platform.SHARE_WEBPAGE;
			sp.title = contentBo.title;
			sp.text = contentBo.description;
			sp.imageUrl = contentBo.picUrl;
			sp.url = contentBo.url;
			Platform wechat = ShareSDK.getPlatform(context,
					Wechat.NAME);
			wechat.setPlatformActionListener(new AllPlatformActionListener());
			wechat.share(sp);
		} else {
			Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	public void share2wx(DzTextBo contentBo) {
		isSinaShare = false;
		if (NetWorkUtil.isNetworkAvailable(context)) {
			Wechat.ShareParams sp = new Wechat.ShareParams();
			// Plain text only, since a text item carries no image or link.
			sp.shareType = Platform.SHARE_TEXT;
			sp.title = contentBo.title;
			sp.text = contentBo.text;
			Platform wechat = ShareSDK.getPlatform(context, Wechat.NAME);
			wechat.setPlatformActionListener(new AllPlatformActionListener());
			wechat.share(sp);
		} else {
			Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	/**
	 * The share type is set to 9 with the title and image URL, with no text or link.
	 */
	public void share2wx(DzImgBo contentBo) {
		isSinaShare = false;
		if (NetWorkUtil.isNetworkAvailable(context)) {
			Wechat.ShareParams sp = new Wechat.ShareParams();
			sp.shareType = 9;
			sp.title = contentBo.title;
			sp.imageUrl =contentBo.img;
			Platform wechat = ShareSDK.getPlatform(context, Wechat.NAME);
			wechat.setPlatformActionListener(new AllPlatformActionListener());
			wechat.share(sp);
		} else {
			Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Moments text share, mirroring share2wx(DzTextBo) on the WechatMoments platform.
	 */
	public void share2wxm(DzTextBo contentBo) {
		isSinaShare = false;
		if (NetWorkUtil.isNetworkAvailable(context)) {
			WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
			sp.shareType = Platform.SHARE_TEXT;
			sp.title = contentBo.title;
			sp.text = contentBo.text;
			Platform wechat = ShareSDK.getPlatform(context,
					WechatMoments.NAME);
			wechat.setPlatformActionListener(new AllPlatformActionListener());
			wechat.share(sp);
		} else {
			Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	/**
	 * Moments web-page share. Like WeChat, no truncation is applied; statistics code "2" is posted
	 * for items whose id is not "-1".
	 */
	public void share2wxm(ContentBo contentBo) {
		isSinaShare = false;
		if (NetWorkUtil.isNetworkAvailable(context)) {
			WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
			sp.shareType = Platform.SHARE_WEBPAGE;
			sp.title = contentBo.title;
			sp.text = contentBo.intro;
			sp.imageUrl = contentBo.img;
			sp.url = contentBo.addr;
			Platform wechat = ShareSDK.getPlatform(context,
					WechatMoments.NAME);
			wechat.setPlatformActionListener(new AllPlatformActionListener());
			wechat.share(sp);
			if (!contentBo.id.equals("-1")) {
				postShare(contentBo, "2");
			}
		} else {
			Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	/**
	 * JxBo version of the Moments web-page share.
	 */
	public void share2wxm(JxBo contentBo) {
		isSinaShare = false;
		if (NetWorkUtil.isNetworkAvailable(context)) {
			WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
			sp.shareType = Platform.SHARE_WEBPAGE;
			sp.title = contentBo.title;
			sp.text = contentBo.description;
			sp.imageUrl = contentBo.picUrl;
			sp.url = contentBo.url;
			Platform wechat = ShareSDK.getPlatform(context,
					WechatMoments.NAME);
			wechat.setPlatformActionListener(new AllPlatformActionListener());
			wechat.share(sp);
		} else {
			Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	/**
	 * Same share type 9 image share as share2wx(DzImgBo), sent to Moments instead.
	 */
	public void share2wxm(DzImgBo contentBo) {
		isSinaShare = false;
		if (NetWorkUtil.isNetworkAvailable(context)) {
			WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
			sp.shareType = 9;
			sp.title = contentBo.title;
			sp.imageUrl =contentBo.img;
			Platform wechat = ShareSDK.getPlatform(context, WechatMoments.NAME);
			wechat.setPlatformActionListener(new AllPlatformActionListener());
			wechat.share(sp);
		} else {
			Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * One instance is created per share call. Every outcome becomes a what=2 Message, the only
	 * case the Handler displays.
	 */
	class AllPlatformActionListener implements PlatformActionListener {

		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> data) {
			Message msg = new Message();
			msg.what = 2;
			msg.obj = "分享成功";
			// Success is toasted only while isSinaShare is true, so shares on the other platforms
			// complete silently.
			if (isSinaShare) {
				handler.sendMessage(msg);
			}
		}

		@Override
		public void onError(Platform platform, int action, Throwable throwable) {
			// A null platform produces no toast.
			if (platform != null) {
				Message msg = new Message();
				msg.what = 2;
				// Client problems are told apart by the exception's simple class name. A missing
				// or unsupported WeChat client, or a missing QQ client, gets an install prompt.
				// Any other error shows a failure text with the exception message appended.
				String expName = throwable.getClass().getSimpleName();
				if ("WechatClientNotExistException".equals(expName)
						|| "WechatTimelineNotSupportedException".equals(expName)
						|| "WechatFavoriteNotSupportedException"
								.equals(expName)) {
					msg.obj = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
				}

				else if ("QQClientNotExistException".equals(expName)) {
					msg.obj = "目前您的QQ版本过低或未安装QQ，需要安装QQ才能使用";
				} else if (throwable.getMessage() != null) {

					// A message containing the "unsupported protocol" text is replaced by a fixed
					// failure message instead of being appended in full.
					if (throwable.getMessage().contains("不支持该协议")) {
						msg.obj = "分享失败不支持该协议";
					} else
						msg.obj = "分享失败" + throwable.getMessage();
				} else {
					msg.obj = "分享失败";
				}
				handler.sendMessage(msg);
			}
		}

		/**
		 * Cancellation is always toasted for a non-null platform, regardless of isSinaShare.
		 */
		@Override
		public void onCancel(Platform platform, int action) {
			if (platform != null) {
				Message msg = new Message();
				msg.what = 2;
				msg.obj = "取消分享";
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * 分享统计
	 */
	private void postShare(ContentBo contentBo, String category) {
		// Cleared first because map is a shared field reused across calls.
		map.clear();
		// Type "3" is sent with every share report, and the category argument names the platform.
		map.put("type", "3");
		map.put("id", contentBo.id);
		map.put("category", category);
		// A missing uid preference is sent as an empty string instead of being left out.
		map.put("uid", PreferencesUtils.getString(App.getInstance(), "uid", ""));
		String url = MyHttpUtils.getUrl(MyHttpUtils.NET_URL, map, "behavior");
		Log.e("url", url);
		// Fire-and-forget: both callbacks are empty, so a failed report never reaches the user and
		// never affects the share itself.
		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
					}
				});
	}

}
