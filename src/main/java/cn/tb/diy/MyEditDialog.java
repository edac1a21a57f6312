/*
 * A screen-wide dialog anchored to the bottom that collects a line of text. Each edit is copied
 * into a second EditText. Confirm with non-empty text saves that copy as an image through
 * Utils.saveView2File under a fixed name, hides the keyboard, passes the text to the callback,
 * then clears the field and dismisses; empty text shows a toast instead. Cancel hides the keyboard
 * and dismisses.
 */
package cn.tb.diy;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tb.fuliba.R;
import com.tb.fuliba.utils.AppMobelInfo;

public class MyEditDialog extends Dialog {

	private Button cancelbtn;
	private Button confirmbtn;
	private EditText edit;
	private EditText editview;
	private EditCallBack editCallBacks;

	private Context mcontext;

	public MyEditDialog(Context context, EditCallBack editCallBack) {
		super(context, R.style.tipsDialog_style);
		this.mcontext = context;
		this.editCallBacks = editCallBack;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_pop);// 加载自定layout文件
		setCanceledOnTouchOutside(false);
		// 设置窗口位置在底部
		getWindow().setGravity(Gravity.BOTTOM);
		// The width is set to the screen width so the dialog spans the screen.
		ViewGroup.LayoutParams lay = getWindow().getAttributes();// 获取dialog布局的参数
		lay.width = AppMobelInfo.WIDTH_PIXELS;// view的宽度就是屏幕宽度
		// The listeners are attached before edit is looked up; they read it only when clicked, and
		// by then onCreate has assigned it.
		cancelbtn = (Button) findViewById(R.id.cancel_edit);
		confirmbtn = (Button) findViewById(R.id.confirm_edit);

		cancelbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.hideSoftInput(edit);
				// 隐藏输入法
				InputMethodManager imm = (InputMethodManager) mcontext
						.getSystemService(mcontext.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
				MyEditDialog.this.dismiss();

			}
		});
		confirmbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String contentStr = edit.getText().toString();
				if (!TextUtils.isEmpty(contentStr)) {
					// Sets the copy again before rendering, so the saved image shows exactly the
					// confirmed text.
					editview.setText(contentStr);
					Utils.saveView2File(editview, "div_font_save.jpg",
							Bitmap.CompressFormat.PNG);
					// 隐藏输入法
					InputMethodManager imm = (InputMethodManager) mcontext
							.getSystemService(mcontext.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
					// The callback runs after the image file is written.
					editCallBacks.addText(contentStr);
					edit.setText("");
					MyEditDialog.this.dismiss();
				} else {
					Toast.makeText(mcontext, "亲，输入内容不能为空~", Toast.LENGTH_SHORT).show();
				}

			}
		});

		edit = (EditText) findViewById(R.id.edt_diy);
		editview = (EditText) findViewById(R.id.edt_diy_hiden);
		// Keeps the second field in step with every change, so it always mirrors the input.
		edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String editString = edit.getText().toString();
				editview.setText(editString);
				if (TextUtils.isEmpty(editString)) {

				}
			}
		});
	}

}
