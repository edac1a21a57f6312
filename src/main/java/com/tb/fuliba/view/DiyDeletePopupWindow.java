/*
 * Shows a full-screen, focusable confirmation popup for a delete action and passes the decision
 * back to the caller. The caller supplies a DiyDelete callback. The confirm button calls it and
 * then dismisses, while the cancel button only dismisses, so the callback runs once per confirm
 * click.
 */
package com.tb.fuliba.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.tb.fuliba.R;

public class DiyDeletePopupWindow extends PopupWindow {
    private Button button1;
    private Button button2;
    private View view;

    public DiyDeletePopupWindow(Context context,final DiyDelete diyDelete) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.diy_delete_pop, null);
        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.tipsAnimation);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        this.setBackgroundDrawable(dw);
        button1 = (Button) view.findViewById(R.id.diy_delete_confirm);
        button2 = (Button) view.findViewById(R.id.delete_cancel);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                diyDelete.diydelete();
                DiyDeletePopupWindow.this.dismiss();
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the popup without calling the callback.
                DiyDeletePopupWindow.this.dismiss();
            }
        });
    }

    /**
     * Callback the caller implements to do the actual deletion; it is called only from the confirm
     * button's click handler.
     */
    public interface DiyDelete {
        void diydelete(); //程序逻辑层调用并实现接口里面方法

    }

}
