/*
 * Keeps one shared LoginService that opens LoginActivity with a slide-in animation. It stores the
 * caller's LoginInterface so that a later doCallBack can pass the resulting UserInfo back to that
 * caller. Each doLogin replaces the stored context and callback.
 */
package com.tb.fuliba.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tb.fuliba.LoginActivity;
import com.tb.fuliba.R;
import com.tb.fuliba.bo.UserInfo;
import com.tb.fuliba.inf.LoginInterface;

public class LoginService {
    private Context mContext;
    private LoginInterface loginInterface;
    private boolean mIsBackground;
    private static LoginService loginProxy = null;

    /**
     * Created on the first call and then shared by every caller.
     */
    public static LoginService getInstance() {
        if (loginProxy == null) {
            loginProxy = new LoginService();
        }
        return loginProxy;
    }

    public void doLogin(Context mContext, LoginInterface callBack, boolean isBackground) {
        this.mContext = mContext;
        this.loginInterface = callBack;
        this.mIsBackground = isBackground;
        mContext.startActivity(new Intent(mContext,LoginActivity.class));
        ((Activity)mContext).overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
    }

    public void doCallBack(UserInfo info){
        // Does nothing if doLogin has never been called with a non-null callback.
        if (loginInterface != null) {
            loginInterface.login(info);
        }
    }
}
