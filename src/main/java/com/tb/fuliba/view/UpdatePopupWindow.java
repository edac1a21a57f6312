/*
 * Presents a full-screen update prompt for an UpdateBo and acts on the user's choice. An isForce
 * of "0" marks an optional update: the prompt offers an ignore button and downloads through
 * UpgradeService in the background. Any other value marks a forced update: the prompt offers to
 * exit the app and hands the outcome to the NormalInterface as code 1 for cancel or code 2 when a
 * download is needed. Confirm installs an already downloaded APK directly when its length matches
 * the stored size.
 */
package com.tb.fuliba.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tb.fuliba.App;
import com.tb.fuliba.R;
import com.tb.fuliba.bo.UpdateBo;
import com.tb.fuliba.inf.NormalInterface;
import com.tb.fuliba.service.UpgradeService;
import com.tb.fuliba.utils.AppUtils;
import com.tb.fuliba.utils.PreferencesUtils;
import com.tb.fuliba.utils.StorageUtils;
import com.tb.fuliba.utils.ToastUtils;

import java.io.File;

public class UpdatePopupWindow extends PopupWindow {

    private Button cancelBtn;
    private Button confirmBtn;
    private TextView nameTv;
    private TextView sizeTv;
    private TextView desTv;
    private UpdateBo bo;
    private NormalInterface infe;

    /**
     * setInterface must be called before a forced prompt's buttons are used, because both handlers
     * call doPost on infe in that case.
     */
    public void setInterface(NormalInterface inf) {
        infe = inf;
    }

    /**
     * isForce must be non-null, since equals is called on it here and in both click handlers.
     */
    @SuppressWarnings("deprecation")
	public UpdatePopupWindow(Context context, UpdateBo upBo) {
        super(context);
        this.bo = upBo;
        // 加载布局
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.pop_update, null);
        nameTv = (TextView) view.findViewById(R.id.textview_name);
        sizeTv = (TextView) view.findViewById(R.id.textview_size);
        desTv = (TextView) view.findViewById(R.id.textview_desc);
        cancelBtn = (Button) view.findViewById(R.id.cancel_btn);
        confirmBtn = (Button) view.findViewById(R.id.confirm_btn);
        // 判断是否强制更新，set不同的数据
        if (this.bo.isForce.equals("0")) {// 不是强制更新
            cancelBtn.setText(R.string.update_ig);
        } else {// 是强制的话
            cancelBtn.setText(R.string.exit_app);
        }
        nameTv.setText("版本名称:" + this.bo.name);
        sizeTv.setText("大小:" + this.bo.size);
        desTv.setText(this.bo.desc);
        // 事件
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (!bo.isForce.equals("0")) {
                    infe.doPost(1);
                }
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button before dismissing keeps a second tap from starting a second
                // install or download.
                confirmBtn.setEnabled(false);
                dismiss();
                String fileName = StorageUtils.DIR_ROOT
                        + AppUtils.getUrlFileName(bo.downUrl);
                File file = new File(fileName);
                long appSize = PreferencesUtils.getLong(App.getInstance(),
                        "appSize", 0l);
                // The local file counts as complete only when its length equals the appSize
                // preference. Otherwise an optional update downloads in the service, and a forced
                // one is left to the caller.
                if (file.exists() && file.length() == appSize) {
                    AppUtils.InstanceApk(fileName);
                } else {
                    if (bo.isForce.equals("0")) {
                        Intent intent = new Intent(App.getInstance(),
                                UpgradeService.class);
                        intent.putExtra("bo", bo);
                        App.getInstance().startService(intent);
                        ToastUtils.ToastShort("正在后台升级，请稍后...");
                    } else {
                        infe.doPost(2);
                    }
                }
            }
        });
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Only the optional prompt takes focus; the forced one is left unfocusable.
        if (bo.isForce.equals("0")) {
            setFocusable(true);
        } else {
            setFocusable(false);
        }
        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置pw默认使用的背景是这个颜色
        setBackgroundDrawable(dw);
    }
}
