/*
 * Login screen offering QQ and Sina Weibo login through LoginUtils, plus a cancel/logout button
 * whose role depends on whether a "uid" is stored in preferences. As the LoginInterface, login()
 * receives the third-party user, saves it locally, and sends it to the server's "login" endpoint.
 * On a successful reply it stores the returned uid, sends the "com.tb.fuliba.login" broadcast,
 * calls LoginService's callback and closes. The "uid" preference is the shared state: a non-empty
 * value means logged in, and both the button's background and its click action read it.
 */
package com.tb.fuliba;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tb.fuliba.bo.LoginReturnBo;
import com.tb.fuliba.bo.UserInfo;
import com.tb.fuliba.http.MyHttpUtils;
import com.tb.fuliba.inf.LoginInterface;
import com.tb.fuliba.service.LoginService;
import com.tb.fuliba.utils.Log;
import com.tb.fuliba.utils.LoginUtils;
import com.tb.fuliba.utils.PreferencesUtils;
import com.tb.fuliba.utils.ToastUtils;
import com.tb.fuliba.view.LoadingView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 登录页面
 */
public class LoginActivity extends SwipeBackActivity implements LoginInterface {

    // 覆盖视图
    private LoadingView loadingView;

    /**
     * Created with this activity as its context; the QQ and Weibo buttons start their logins
     * through it.
     */
    private LoginUtils loginUtils;

    // 取消或退出登录按钮
    private ImageButton exitImg;

    /**
     * Top-left button; it only closes the screen, whatever the login state.
     */
    private ImageButton exitImg2;

    // QQ登录
    private ImageButton qqImg;

    // 微信登录
    private ImageButton wxImg;

    // 微博登录
    private ImageButton wbImg;

    // 网络框架
    private HttpUtils http;

    /**
     * Query parameters for the login request, cleared before each use.
     */
    private HashMap<String, String> map;

    /**
     * Parses the login reply body into LoginReturnBo.
     */
    private Gson gson;

    private LoginInterface intface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_login);

        map = new HashMap<String, String>();
        gson = new Gson();
        http = new HttpUtils();
        
        wbImg = (ImageButton) findViewById(R.id.wb_login);
        wxImg = (ImageButton) findViewById(R.id.wx_login);
        qqImg = (ImageButton) findViewById(R.id.qq_login);
        // The same "uid" check decides here which background the button gets and, in its click
        // handler, whether a click only closes the screen or also logs out.
        exitImg = (ImageButton) findViewById(R.id.login_cancel);

        // 根据情况设置按钮背景
        if (TextUtils.isEmpty(PreferencesUtils.getString(App.getInstance(), "uid", ""))) {
            exitImg.setBackgroundResource(R.drawable.btn_share_cancel);
        }
        else {
            exitImg.setBackgroundResource(R.drawable.btn_login_out);
        }

        exitImg2 = (ImageButton) findViewById(R.id.imgbtn_left);
        exitImg2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });

        // 关闭界面
        exitImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 如果没有用户登录或者用户退出登录时执行
                if (TextUtils.isEmpty(PreferencesUtils.getString(App.getInstance(), "uid", ""))) {
                    finish();
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                }
                else {
                    // 删除保存的用户信息
                    PreferencesUtils.remove(App.getInstance(), "uid");
                    // Removing both the uid preference and the saved UserInfo is what makes the
                    // next opening of this screen show the cancel background.
                    new UserInfo().removeUserInfo(App.getInstance());
                    finish();
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                }
            }
        });

        loginUtils = new LoginUtils(LoginActivity.this);

        qqImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginUtils.loginByqq();
            }
        });

        wbImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginUtils.loginBySina();
            }
        });
    }

    @Override
    public void login(final UserInfo userInfo) {
       
        // A loading view covers the screen for the whole request and is dismissed on every outcome
        // below.
        loadingView = new LoadingView(LoginActivity.this, R.string.login_ing, true);
        loadingView.show();
        // The user is saved locally before the server answers, so a failed request still leaves
        // this UserInfo saved.
        userInfo.saveUserInfo(App.getInstance());
        
        map.clear();
        map.put("tid", userInfo.userId);
        map.put("name", userInfo.userName);
        map.put("icon", userInfo.userIcon);
        map.put("source", userInfo.userType);
        
        // Sent as a GET, so tid, name, icon and source all travel in the query string built by
        // MyHttpUtils.getUrl.
        String url = MyHttpUtils.getUrl(MyHttpUtils.NET_URL, map, "login");
        Log.e("url", url);
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtils.ToastShort(R.string.net_down);
                if (loadingView != null && loadingView.isShowing()) {
                    loadingView.dismiss();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                // An empty body, or one that is not valid JSON, leaves bo null.
                LoginReturnBo bo = null;
                try {
                    bo = gson.fromJson(info.result, LoginReturnBo.class);
                } catch (JsonSyntaxException e) {
                }
                if (bo != null) {
                    if (bo.isSuccess()) {
                        // The uid is stored before the broadcast and the callback, so anything
                        // they trigger that reads the preference already sees the user as logged
                        // in.
                        PreferencesUtils.putString(App.getInstance(), "uid", bo.response.uid);
                        Intent intent = new Intent("com.tb.fuliba.login");
                        sendBroadcast(intent);
                        LoginService.getInstance().doCallBack(userInfo);
                        finish();
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                    }
                    else {
                        // The server refused the login; its desc text is shown and the screen
                        // stays open for another try.
                        ToastUtils.ToastShort(bo.desc);
                    }
                }
                else {
                    ToastUtils.ToastShort(R.string.server_down);
                }
                if (loadingView != null && loadingView.isShowing()) {
                    loadingView.dismiss();
                }
            }
        });
    }

    // 统计页面
    @Override
    public void onResume() {
        super.onResume();
        // Umeng page tracking by class name, paired with onPageEnd in onPause, alongside the
        // session calls.
        MobclickAgent.onPageStart(this.getClass().getName());
        MobclickAgent.onResume(this);
    }

    // 统计页面
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getName());
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
        return super.onKeyDown(keyCode, event);
    }

}
