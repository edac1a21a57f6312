/*
 * Lets the user write a comment on the content item passed as "bo", or a reply when a non-empty
 * "pid" extra is given, and sends it as a GET request. The screen shows the stored user name. On
 * send, empty text is ignored and longer text is cut to 200 characters. The text, pid, item id and
 * stored uid go into the shared map. A parsed success clears the box, shows a toast and closes
 * with result code 1; a server-side failure shows its desc, and an unparsable answer shows the
 * server-down message.
 */
package com.tb.fuliba;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tb.fuliba.bo.ContentBo;
import com.tb.fuliba.bo.NormalReturnBo;
import com.tb.fuliba.http.MyHttpUtils;
import com.tb.fuliba.utils.Log;
import com.tb.fuliba.utils.PreferencesUtils;
import com.tb.fuliba.utils.ToastUtils;

import java.util.HashMap;

public class CommentActivity extends Activity {

	private Button cancelBtn, sendBtn;
	private EditText et;
	private TextView tv;
	private ContentBo contentBo;
	private String pid;

	private HashMap<String, String> map;
	private HttpUtils http;
	private Gson gson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);

		map = new HashMap<String, String>();
		gson = new Gson();
		http = new HttpUtils();

		contentBo = (ContentBo) getIntent().getSerializableExtra("bo");
        try{
            pid = getIntent().getStringExtra("pid");
        }catch(Exception e){
            pid = "";
        }

		cancelBtn = (Button) findViewById(R.id.feedback_cancel_btn);
		sendBtn = (Button) findViewById(R.id.feedback_send_btn);
		et = (EditText) findViewById(R.id.feedback_content);
		tv = (TextView) findViewById(R.id.feedback_username);
		tv.setText(PreferencesUtils.getString(App.getInstance(), "user_name",
				""));

		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		sendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String str = et.getText().toString();
				if (!TextUtils.isEmpty(str)) {
					// Length is counted in UTF-16 units, so 250 typed characters send only the
					// first 200.
					if (str.length() > 200) {
						str = str.substring(0, 200);
					}
					map.clear();
					map.put("content", str);
                    map.put("pid",pid);
					map.put("id", contentBo.id);
					map.put("uid",
							PreferencesUtils.getString(App.getInstance(),
									"uid", ""));
					// Posting builds on NET_URL, while the comment list in CmListActivity reads
					// from NET_URL2.
					String url = MyHttpUtils.getUrl(MyHttpUtils.NET_URL, map,
							"comment");
					Log.e("url", url);
					http.send(HttpRequest.HttpMethod.GET, url,
							new RequestCallBack<String>() {

								@Override
								public void onFailure(HttpException exception,
										String message) {
									ToastUtils.ToastShort(R.string.net_down);
								}

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									NormalReturnBo normalReturnBo = null;
									try {
										normalReturnBo = gson.fromJson(responseInfo.result,
												NormalReturnBo.class);
									} catch (JsonSyntaxException e) {
									}
									if (normalReturnBo != null) {
										if (normalReturnBo.isSuccess()) {
											et.setText("");
											ToastUtils
													.ToastShort(R.string.comment_success);
											exti();
										} else {
											ToastUtils
													.ToastShort(normalReturnBo.desc);
										}
									} else {
										ToastUtils
												.ToastShort(R.string.server_down);
									}
								}
							});
				}
			}
		});
	}

	private void exti() {
		// Sends result code 1 with an empty Intent back to whichever activity started this one for
		// a result, then closes.
		setResult(1, new Intent());
		finish();
	}

	// 键盘事件监听
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, e);
	}
}
