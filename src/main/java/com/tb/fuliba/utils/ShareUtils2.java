/*
 * Turns several content types into a ShareBo and shares it through the ShareSDK platforms for Sina
 * Weibo, QQ, QZone, WeChat and WeChat Moments, optionally reporting each share to the app server.
 * A setBo overload stores the converted ShareBo with the isNeedPost and isImg flags. A share2*
 * method then checks the network, fills that platform's ShareParams, starts the share with an
 * AllPlatformActionListener and, if isNeedPost is set, calls postShare with a platform code. The
 * listener turns results into messages for the instance's Handler, which shows them as toasts.
 */
package com.tb.fuliba.utils;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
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
import com.tb.fuliba.App;
import com.tb.fuliba.R;
import com.tb.fuliba.bo.ContentBo;
import com.tb.fuliba.bo.DzImgBo;
import com.tb.fuliba.bo.DzTextBo;
import com.tb.fuliba.bo.JxBo;
import com.tb.fuliba.bo.ShareBo;
import com.tb.fuliba.http.MyHttpUtils;
import com.tb.fuliba.umeng.UmengUtils;

import java.util.HashMap;

/**
 * One instance keeps the last content chosen, so it can share the same ShareBo to several
 * platforms in turn; a setBo overload must run first, since every share2* method reads
 * shareBo.contenttype.
 */
public class ShareUtils2 {
    private ShareBo shareBo;
    /**
     * True only while the most recent share started was via share2Sina; onComplete reads it when
     * the callback arrives, so a later share on another platform changes what an earlier success
     * shows.
     */
    private boolean isSinaShare = false;

    /**
     * Set by the DzImgBo overload; the other overloads clear it.
     */
    private boolean isImg = false;

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * creates this object, which must have one; listener callbacks post here so toasts appear on
     * that thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    Toast.makeText(context, msg.obj.toString(),
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Set by every setBo overload; when true, each share2* method calls postShare right after
     * starting the share.
     */
    private boolean isNeedPost;
    private App context = App.getInstance();
    private HashMap<String, String> map = new HashMap<>();
    private Gson gson = new Gson();
    private HttpUtils http = new HttpUtils();

    public ShareUtils2() {
        // Zero cache expiry keeps xUtils from answering a repeated identical GET from its cache,
        // so each postShare report is sent.
        http.configCurrentHttpCacheExpiry(0);
    }

    /**
     * Takes the ShareBo as given; no converter here sets imagePath, site or siteUrl, so those
     * reach the share methods only through this overload.
     */
    public void setBo(ShareBo shareBo, boolean isNeedPost) {
        this.shareBo = shareBo;
        this.isNeedPost = isNeedPost;
        isImg = false;
    }

    public void setBo(DzImgBo dzImgBo, boolean isNeedPost) {
        this.isNeedPost = isNeedPost;
        shareBo = dzImg2share(dzImgBo);
        isImg = true;
    }

    /**
     * The image URL doubles as titleUrl, and with no url set the WeChat methods choose their image
     * share type.
     */
    public static ShareBo dzImg2share(DzImgBo dzImgBo) {
        ShareBo shareBo = new ShareBo();
        shareBo.imageUrl = dzImgBo.img;
        shareBo.title = dzImgBo.title;
        shareBo.titleUrl = dzImgBo.img;
        shareBo.contenttype = "nh";
        return shareBo;
    }

    public void setBo(DzTextBo dzTextBo, boolean isNeedPost) {
        this.isNeedPost = isNeedPost;
        shareBo = dzText2share(dzTextBo);
        isImg = false;
    }

    /**
     * Text content has no link, so titleUrl points at MyHttpUtils.APP_DOWM, and with no url or
     * image the WeChat methods choose SHARE_TEXT.
     */
    public static ShareBo dzText2share(DzTextBo dzTextBo) {
        ShareBo shareBo = new ShareBo();
        shareBo.text = dzTextBo.text;
        shareBo.title = dzTextBo.title;
        shareBo.titleUrl = MyHttpUtils.APP_DOWM;
        shareBo.contenttype = "dz";
        return shareBo;
    }

    public void setBo(JxBo jxBo, boolean isNeedPost) {
        this.isNeedPost = isNeedPost;
        shareBo = jx2share(jxBo);
        isImg = false;
    }

    /**
     * Both titleUrl and url take the item's link, so the WeChat methods choose SHARE_WEBPAGE and
     * the Sina text ends with that link.
     */
    public static ShareBo jx2share(JxBo jxBo) {
        ShareBo shareBo = new ShareBo();
        shareBo.text = jxBo.description;
        shareBo.imageUrl = jxBo.picUrl;
        shareBo.title = jxBo.title;
        shareBo.titleUrl = jxBo.url;
        shareBo.url = jxBo.url;
        shareBo.contenttype = "jx";

        return shareBo;
    }

    public void setBo(ContentBo contentBo, boolean isNeedPost) {
        this.isNeedPost = isNeedPost;
        shareBo = contentBo2share(contentBo);
        isImg = false;
    }

    /**
     * The only converter here that sets id, which postShare sends as the id parameter.
     */
    public static ShareBo contentBo2share(ContentBo contentBo) {
        ShareBo shareBo = new ShareBo();
        shareBo.text = contentBo.intro;
        shareBo.imageUrl = contentBo.img;
        shareBo.title = contentBo.title;
        shareBo.id = contentBo.id;
        shareBo.titleUrl = MyHttpUtils.APP_DOWM;
        shareBo.url = contentBo.content;
        shareBo.contenttype = "other";

        return shareBo;
    }


    /**
     * Unlike the other share2* methods it sets isSinaShare, so onComplete shows a success toast,
     * and it shows a toast before starting the share.
     */
    public void share2Sina() {
        isSinaShare = true;
        if (!NetWorkUtil.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT)
                    .show();
        } else {
            UmengUtils.share("sina", shareBo.contenttype);
            Toast.makeText(context, "正在后台分享", Toast.LENGTH_SHORT).show();
            SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();

            sp.setShareType(Platform.SHARE_WEBPAGE);

            // The Sina post is one text line: with title A, text B and url u it becomes A->>B:u,
            // and with only text B it becomes ->>B.
            sp.text = "";
            if (!TextUtils.isEmpty(shareBo.title)) {
                sp.text = shareBo.title;
            }

            if (!TextUtils.isEmpty(shareBo.text)) {
                sp.text += "->>" + shareBo.text;
            }

            if (!TextUtils.isEmpty(shareBo.url)) {
                sp.text += ":" + shareBo.url;

            }

            if (!TextUtils.isEmpty(shareBo.imageUrl)) {
                sp.imageUrl = shareBo.imageUrl;
            }

            if (!TextUtils.isEmpty(shareBo.imagePath)) {
                sp.imagePath = shareBo.imagePath;
            }

            Platform sina = ShareSDK.getPlatform(context, SinaWeibo.NAME);
            sina.setPlatformActionListener(new AllPlatformActionListener());
            sina.share(sp);

            // The report goes out as soon as share() is called, without waiting for the listener's
            // result; 3 is Sina's category code.
            if (isNeedPost) {
                postShare("3");
            }
        }
    }

    public void share2QQ() {
        isSinaShare = false;

        if (!NetWorkUtil.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        UmengUtils.share("qq", shareBo.contenttype);

        QQ.ShareParams sp = new QQ.ShareParams();

        // For image content only imageUrl is set below; titleUrl, title, text and imagePath are
        // left out.
        if (!isImg) {
            if (!TextUtils.isEmpty(shareBo.titleUrl)) {
                sp.titleUrl = shareBo.titleUrl;
            }
            if (!TextUtils.isEmpty(shareBo.title)) {
                String title = shareBo.title;
                // Titles over 30 characters become their first 26 plus three dots, 29 in all; text
                // below is capped the same way, with anything over 40 becoming 36 plus dots, 39 in
                // all.
                if (title.length() > 30) {
                    title = title.substring(0, 26) + "...";
                }
                sp.title = title;
            }

            if (!TextUtils.isEmpty(shareBo.text)) {
                String text = shareBo.text;
                if (text.length() > 40) {
                    text = text.substring(0, 36) + "...";
                }
                sp.text = text;
            }

            if (!TextUtils.isEmpty(shareBo.imagePath)) {
                sp.imagePath = shareBo.imagePath;
            }
        }

        if (!TextUtils.isEmpty(shareBo.imageUrl)) {
            sp.imageUrl = shareBo.imageUrl;
        }

        Platform qq = ShareSDK.getPlatform(context, QQ.NAME);
        qq.setPlatformActionListener(new AllPlatformActionListener());
        qq.share(sp);

        if (isNeedPost) {
            postShare("4");
        }
    }

    public void share2Qzone() {
        isSinaShare = false;

        if (!NetWorkUtil.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        UmengUtils.share("qzone", shareBo.contenttype);
        QZone.ShareParams sp = new QZone.ShareParams();

        // titleUrl, title, site and siteUrl are copied even when empty or null, unlike the fields
        // guarded by TextUtils.isEmpty.
        sp.titleUrl = shareBo.titleUrl;

        String title = shareBo.title;
        // Titles over 200 characters become 196 plus three dots, 199 in all, and text over 600
        // becomes 599; the isEmpty check keeps a null title from reaching length().
        if (!TextUtils.isEmpty(title) && title.length() > 200) {
            title = title.substring(0, 200 - 4) + "...";
        }
        sp.title = title;

        if (!TextUtils.isEmpty(shareBo.text)) {
            String text = shareBo.text;
            if (text.length() > 600) {
                text = text.substring(0, 600 - 4) + "...";
            }
            sp.text = text;
        }

        sp.site = shareBo.site;
        sp.siteUrl = shareBo.siteUrl;

        if (!TextUtils.isEmpty(shareBo.imageUrl)) {
            sp.imageUrl = shareBo.imageUrl;
        }

        if (!TextUtils.isEmpty(shareBo.imagePath)) {
            sp.imagePath = shareBo.imagePath;
        }

        Platform qzone = ShareSDK.getPlatform(context, QZone.NAME);
        qzone.setPlatformActionListener(new AllPlatformActionListener());
        qzone.share(sp);

        if (isNeedPost) {
            postShare("5");
        }
    }

    public void share2WX() {
        isSinaShare = false;

        if (!NetWorkUtil.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        UmengUtils.share("wx", shareBo.contenttype);
        Wechat.ShareParams sp = new Wechat.ShareParams();
        // Any url gives SHARE_WEBPAGE; with no url, an imageUrl or imagePath gives shareType 9;
        // with none of the three, SHARE_TEXT. A dzImg2share ShareBo has imageUrl but no url, so it
        // takes shareType 9.
        if (!TextUtils.isEmpty(shareBo.imageUrl)
                || !TextUtils.isEmpty(shareBo.imagePath)
                || !TextUtils.isEmpty(shareBo.url)) {
            if (TextUtils.isEmpty(shareBo.url)
                    && (!TextUtils.isEmpty(shareBo.imageUrl) || !TextUtils
                    .isEmpty(shareBo.imagePath))) {
                sp.shareType = 9;

            } else {
                sp.shareType = Platform.SHARE_WEBPAGE;
            }

        } else {
            sp.shareType = Platform.SHARE_TEXT;
        }
        sp.title = shareBo.title;

        if (!TextUtils.isEmpty(shareBo.text)) {
            sp.text = shareBo.text;
        }

        if (!TextUtils.isEmpty(shareBo.imageUrl)) {
            sp.imageUrl = shareBo.imageUrl;
        }

        if (!TextUtils.isEmpty(shareBo.imagePath)) {
            sp.imagePath = shareBo.imagePath;
        }

        if (!TextUtils.isEmpty(shareBo.url)) {
            sp.url = shareBo.url;
        }

        Platform wechat = ShareSDK.getPlatform(context, Wechat.NAME);
        wechat.setPlatformActionListener(new AllPlatformActionListener());
        wechat.share(sp);

        if (isNeedPost) {
            postShare("1");
        }
    }

    public void share2WXm() {
        isSinaShare = false;

        if (!NetWorkUtil.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        UmengUtils.share("wxm", shareBo.contenttype);

        WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
        // Same choice as share2WX, except the image case uses Platform.SHARE_IMAGE; postShare gets
        // category 2.
        if (!TextUtils.isEmpty(shareBo.imageUrl)
                || !TextUtils.isEmpty(shareBo.imagePath)
                || !TextUtils.isEmpty(shareBo.url)) {
            if (TextUtils.isEmpty(shareBo.url)
                    && (!TextUtils.isEmpty(shareBo.imageUrl) || !TextUtils
                    .isEmpty(shareBo.imagePath))) {
                sp.shareType = Platform.SHARE_IMAGE;

            } else {
                sp.shareType = Platform.SHARE_WEBPAGE;
            }

        } else {
            sp.shareType = Platform.SHARE_TEXT;
        }
        sp.title = shareBo.title;

        if (!TextUtils.isEmpty(shareBo.text)) {
            sp.text = shareBo.text;
        }

        if (!TextUtils.isEmpty(shareBo.imageUrl)) {
            sp.imageUrl = shareBo.imageUrl;
        }

        if (!TextUtils.isEmpty(shareBo.imagePath)) {
            sp.imagePath = shareBo.imagePath;
        }

        if (!TextUtils.isEmpty(shareBo.url)) {
            sp.url = shareBo.url;
        }

        Platform wechat = ShareSDK.getPlatform(context, WechatMoments.NAME);
        wechat.setPlatformActionListener(new AllPlatformActionListener());
        wechat.share(sp);

        if (isNeedPost) {
            postShare("2");
        }
    }


    // 分享完成通知事件
    class AllPlatformActionListener implements PlatformActionListener {

        /**
         * Only Sina shares, as judged by isSinaShare at callback time, get a success toast; other
         * platforms complete without one.
         */
        @Override
        public void onComplete(Platform platform, int action,
                               HashMap<String, Object> data) {
            Message msg = new Message();
            msg.what = 2;
            msg.obj = "分享成功";
            if (isSinaShare) {
                handler.sendMessage(msg);
            }
        }

        /**
         * Errors are matched by the exception's simple class name, so no reference to those WeChat
         * or QQ classes is needed; a null platform shows nothing.
         */
        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            if (platform != null) {
                Message msg = new Message();
                msg.what = 2;
                String expName = throwable.getClass().getSimpleName();
                if ("WechatClientNotExistException".equals(expName)
                        || "WechatTimelineNotSupportedException".equals(expName)
                        || "WechatFavoriteNotSupportedException".equals(expName)) {
                    msg.obj = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
                } else if ("QQClientNotExistException".equals(expName)) {
                    msg.obj = "目前您的QQ版本过低或未安装QQ，需要安装QQ才能使用";
                } else if (throwable.getMessage() != null) {
                    // A message holding that protocol phrase gets a fixed toast, any other message
                    // is appended to the failure text, and a null message leaves the failure text
                    // alone.
                    if (throwable.getMessage().contains("不支持该协议")) {
                        msg.obj = "分享失败不支持该协议";
                    } else {
                        msg.obj = "分享失败" + throwable.getMessage();
                    }
                } else {
                    msg.obj = "分享失败";
                }
                handler.sendMessage(msg);
            }
        }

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
     * Reports a share as a GET with type 3, the ShareBo id, the platform category (1 WeChat, 2
     * Moments, 3 Sina, 4 QQ, 5 QZone, per the callers) and the stored uid, or an empty string if
     * none is stored.
     */
    private void postShare(String category) {
        // The map is a shared field, so clearing it keeps keys from an earlier report out of this
        // one.
        map.clear();
        map.put("type", "3");
        map.put("id", shareBo.id);
        map.put("category", category);
        map.put("uid", PreferencesUtils.getString(App.getInstance(),
                "uid", ""));

        String url = MyHttpUtils.getUrl(MyHttpUtils.NET_URL, map,
                "behavior");
        Log.e("url", url);

        // Both callbacks are empty, so the report's outcome never reaches the user or changes the
        // share.
        http.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {

                    }
                });
    }
}
