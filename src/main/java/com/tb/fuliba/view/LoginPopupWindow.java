/*
 * Offers login choices in a full-screen popup and passes the result to the caller. The popup
 * implements LoginInterface itself and hands itself to LoginUtils. The qq_login and wb_login
 * buttons start loginByqq and loginBySina. When LoginUtils reports back through login, the user
 * info goes to the interface set with setInterface and the popup closes.
 */
package com.tb.fuliba.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.tb.fuliba.R;
import com.tb.fuliba.bo.UserInfo;
import com.tb.fuliba.inf.LoginInterface;
import com.tb.fuliba.utils.LoginUtils;

public class LoginPopupWindow extends PopupWindow implements LoginInterface {

    private LoginInterface intface;

    /**
     * Must be set before a login completes, because login calls it without a null check.
     */
    public void setInterface(LoginInterface intface) {
        this.intface = intface;
    }

    private ImageButton wbImg;
    private ImageButton wxImg;
    private ImageButton qqImg;
    private ImageButton exitImg;
    private LoginUtils loginUtils;

    public LoginPopupWindow(Context context) {
        super(context);
        View view = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_login, null);
        wbImg = (ImageButton) view.findViewById(R.id.wb_login);
        wxImg = (ImageButton) view.findViewById(R.id.wx_login);
        qqImg = (ImageButton) view.findViewById(R.id.qq_login);
        exitImg = (ImageButton) view.findViewById(R.id.login_cancel);
        exitImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // LoginUtils gets this popup as its LoginInterface, so results arrive in login below
        // rather than at the caller directly.
        loginUtils = new LoginUtils(this);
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

        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        this.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);
    }

    @Override
    public void login(UserInfo info) {
        // Forwards first and dismisses after, so the caller receives the user info before the
        // popup closes.
        intface.login(info);
        dismiss();
    }
}
