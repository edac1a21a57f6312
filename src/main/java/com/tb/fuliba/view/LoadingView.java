/*
 * Full-screen loading dialog that inflates loading_view with dm_ContentOverlay as its style. The
 * caller decides whether touching outside cancels it, and dismiss keeps the standard Dialog
 * behaviour.
 */
package com.tb.fuliba.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tb.fuliba.R;

/**
 * 自定义样式的对话框
 */
public class LoadingView extends Dialog{
    private TextView tv;

    public LoadingView(Context context, int theme,boolean cancelOnTouchOutside) {
        super(context, R.style.dm_ContentOverlay);
        View v = LinearLayout.inflate(context, R.layout.loading_view,null);
        setCanceledOnTouchOutside(cancelOnTouchOutside);//点击对话框外部是否关闭
        setContentView(v);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
