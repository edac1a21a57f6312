/*
 * Shows the user centre screen: login state, user name and avatar, plus buttons for feedback,
 * about, a version check and a login area. The name, avatar and login label are read from
 * preferences in onResume and again after LoginService reports a login, so the screen reflects
 * what is stored there. The update button sends a GET request with this build's version code,
 * parses the reply with Gson, and, when the server offers a higher code, shows an update popup.
 * That popup can open a forced-update popup, and onKeyDown swallows the back key while either
 * popup blocks leaving.
 */
package com.tb.fuliba;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tb.fuliba.bo.UpdateBo;
import com.tb.fuliba.bo.UpdateReturnBo;
import com.tb.fuliba.bo.UserInfo;
import com.tb.fuliba.http.MyHttpUtils;
import com.tb.fuliba.inf.LoginInterface;
import com.tb.fuliba.inf.NormalInterface;
import com.tb.fuliba.service.LoginService;
import com.tb.fuliba.utils.AppMobelInfo;
import com.tb.fuliba.utils.PreferencesUtils;
import com.tb.fuliba.utils.ToastUtils;
import com.tb.fuliba.view.ForceUpdatePopupWindow;
import com.tb.fuliba.view.LoadingView;
import com.tb.fuliba.view.LoginPopupWindow;
import com.tb.fuliba.view.UpdatePopupWindow;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 用户中心
 */
public class UserActivity extends SwipeBackActivity {
    /**
     * The feedback, collect, about and update buttons, bound in initView; img5 also serves as the
     * anchor view for both update popups.
     */
    private ImageButton img2, img3, img4, img5;
    private ImageButton backBtn;
    private RelativeLayout userInfoLay;
    private ImageView userImg;
    private TextView userName;
    private TextView loginType;

    private ImageLoader imageLoader;
    protected DisplayImageOptions options;
    private LoadingView loadingView;
    private LoginPopupWindow loginPopupWindow;
    private Gson gson;
    private UpdatePopupWindow updatePopupWindow;
    private ForceUpdatePopupWindow forceUpdatePopupWindow;
    /**
     * Forced-update flag copied from the latest successful version reply. Only the value "1" makes
     * onKeyDown block back while updatePopupWindow shows; it starts as "0" so back works before
     * any check.
     */
    private String isForce = "0";
    private HttpUtils http;
    /**
     * Query parameters for the version request, reused across clicks and cleared before each fill
     * so no stale keys are sent.
     */
    private HashMap<String, String> map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        imageLoader = ImageLoader.getInstance();
        // The default avatar covers loading, an empty URI and a failed load, and images are cached
        // in memory and on disk. RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4,
        // halving bitmap memory for the avatar.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_user_img)
                .showImageForEmptyUri(R.drawable.default_user_img)
                .showImageOnFail(R.drawable.default_user_img)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();//构建完成
        initData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getName());
        MobclickAgent.onResume(this);
        // A missing or empty "uid" preference is what counts as logged out here; any non-empty
        // value shows the logged-in label.
        if (TextUtils.isEmpty(PreferencesUtils.getString(App.getInstance(), "uid", ""))) {
            loginType.setText(R.string.no_login);
        } else {
            loginType.setText(R.string.login_ed);
        }
        // Re-read each time the screen comes to the front, so a name or avatar saved while another
        // screen was open appears on return. An empty avatar URI falls back to the default image
        // set in options.
        userName.setText(PreferencesUtils.getString(App.getInstance(), "user_name", "登入/注册"));
        imageLoader.displayImage(PreferencesUtils.getString(App.getInstance(), "user_img", ""), userImg, options);
    }

    private void initData() {
        map = new HashMap<>();
        gson = new Gson();
        http = new HttpUtils();
    }

    private void initView() {
        userImg = (ImageView) findViewById(R.id.user_img);
        userName = (TextView) findViewById(R.id.user_name);
        loginType = (TextView) findViewById(R.id.title_user_tv);
        img2 = (ImageButton) findViewById(R.id.feedback_img);
        img3 = (ImageButton) findViewById(R.id.collect_img);
        img4 = (ImageButton) findViewById(R.id.about_img);
        img5 = (ImageButton) findViewById(R.id.update_img);
        backBtn = (ImageButton) findViewById(R.id.title_btn_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserActivity.this.finish();
                UserActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });

        img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserActivity.this, FeedbackActivity.class);
                UserActivity.this.startActivity(intent);
                UserActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        });

        img3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        img4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserActivity.this, AboutActivity.class);
                UserActivity.this.startActivity(intent);
                UserActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        });

        img5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new loading dialog is made for each click. It is dismissed on failure and at
                // the end of every success branch.
                loadingView = new LoadingView(UserActivity.this, R.string.loading_update, true);
                loadingView.show();
                map.clear();
                // The request carries this build's version code as "code", and the reply's code is
                // compared against the same constant below.
                map.put("code", AppMobelInfo.VERSION_CODE + "");
                String url = MyHttpUtils.getUrl(MyHttpUtils.APP_REQ_URL, map, "version");
                http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A network failure only shows a toast, so isForce keeps whatever value an
                        // earlier reply set.
                        ToastUtils.ToastShort(R.string.net_down);
                        if (loadingView != null && loadingView.isShowing()) {
                            loadingView.dismiss();
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // An empty body, "null", or one that is not valid JSON leaves the reply null.
                        UpdateReturnBo updateReturnBo = null;
                        try {
                            updateReturnBo = gson.fromJson(responseInfo.result, UpdateReturnBo.class);
                        } catch (JsonSyntaxException e) {
                        }
                        if (updateReturnBo != null) {
                            if (updateReturnBo.isSuccess()) {
                                // isForce is stored before the version comparison, so it reflects
                                // this reply even when no newer version is offered. It only
                                // matters while updatePopupWindow is showing.
                                isForce = updateReturnBo.response.isForce;
                                final UpdateBo bo = updateReturnBo.response;
                                // Example: local version code 11 with a reply code of "12" shows
                                // the update popup, while a reply of "11" or lower shows the
                                // up-to-date toast.
                                int version = Integer.valueOf(updateReturnBo.response.code);
                                if (version > AppMobelInfo.VERSION_CODE) {
                                    updatePopupWindow = new UpdatePopupWindow(UserActivity.this, updateReturnBo.response);
                                    updatePopupWindow.setInterface(new NormalInterface() {
                                        @Override
                                        public void doPost(int tag) {
                                            // Tag 2 from the update popup opens the forced-update
                                            // popup with the same UpdateBo, and other tags do
                                            // nothing here. Because this popup's own callback is
                                            // empty, nothing here closes it, and onKeyDown
                                            // swallows back while it shows.
                                            if (tag == 2) {
                                                forceUpdatePopupWindow = new ForceUpdatePopupWindow(UserActivity.this, bo);
                                                forceUpdatePopupWindow.setNormalInterface(new NormalInterface() {
                                                    @Override
                                                    public void doPost(int tag) {
                                                    }
                                                });
                                                try {
                                                    // The reply can arrive after the user has left the
                                                    // screen, so a popup is only shown while the
                                                    // activity is not finishing, and any exception from
                                                    // showing it is swallowed.
                                                    if (!UserActivity.this.isFinishing()) {
                                                        forceUpdatePopupWindow.showAtLocation(img5, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                                                    }
                                                } catch (Exception e) {

                                                }
                                            }
                                        }
                                    });
                                    try {
                                        if (!UserActivity.this.isFinishing()) {
                                            updatePopupWindow.showAtLocation(img5,
                                                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                                        }
                                    } catch (Exception e) {

                                    }
                                } else {
                                    ToastUtils.ToastShort(R.string.is_new);
                                }
                            } else {
                                // The reply parsed, but the server reported failure, so its own
                                // desc text is shown.
                                ToastUtils.ToastShort(updateReturnBo.desc);
                            }
                        } else {
                            // Parsing produced nothing usable, so a generic server-error toast is
                            // shown.
                            ToastUtils.ToastShort(R.string.server_down);
                        }
                        // Reached after every success branch, so the loading dialog closes whether
                        // a popup, a toast or nothing else was shown.
                        if (loadingView != null && loadingView.isShowing()) {
                            loadingView.dismiss();
                        }
                    }
                });
            }
        });


        userInfoLay = (RelativeLayout) findViewById(R.id.login_lay);
        userInfoLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback refreshes the same three views as onResume. It reads the name and
                // avatar back from preferences, not from the userInfo argument, and it updates the
                // screen at once instead of waiting for the next onResume.
                LoginService.getInstance().doLogin(UserActivity.this, new LoginInterface() {
                    @Override
                    public void login(UserInfo userInfo) {
                        loginType.setText(R.string.login_ed);
                        userName.setText(PreferencesUtils.getString(App.getInstance(), "user_name", "登入/注册"));
                        imageLoader.displayImage(PreferencesUtils.getString(App.getInstance(), "user_img", ""), userImg, options);
                    }
                }, false);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed when the server marked the update as forced and the update popup is
        // showing, and whenever the forced-update popup is showing. Otherwise the screen closes
        // with the same slide animation as the title back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//更新弹窗显示时屏蔽返回键
            if (isForce.equals("1")) {//1为强制更新
                if (updatePopupWindow != null && updatePopupWindow.isShowing()) {
                    return true;
                }
            }
            if (forceUpdatePopupWindow != null && forceUpdatePopupWindow.isShowing()) {
                return true;
            }
            UserActivity.this.finish();
            UserActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the page and session tracking that onResume started, keeping the analytics calls
        // paired.
        MobclickAgent.onPageEnd(this.getClass().getName());
        MobclickAgent.onPause(this);
    }
}
