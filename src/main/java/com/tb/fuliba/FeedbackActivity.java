/*
 * Lets a user send a feedback text to the server and shows the outcome as a toast. onCreate shows
 * the stored user name and wires cancel to close the screen with a slide-out animation. It wires
 * send to trim the text, build a GET URL from the content and the stored uid, and send it with
 * xUtils. The reply is parsed as NormalReturnBo: a success empties the box, a failure reply shows
 * its desc, and an unparseable reply or a network error shows a fixed message.
 */
package com.tb.fuliba;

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
import com.tb.fuliba.bo.NormalReturnBo;
import com.tb.fuliba.http.MyHttpUtils;
import com.tb.fuliba.utils.Log;
import com.tb.fuliba.utils.PreferencesUtils;
import com.tb.fuliba.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 意见反馈
 */
public class FeedbackActivity extends SwipeBackActivity {
	
	/**
	 * Query parameters for the feedback request; cleared and refilled on each send so no earlier
	 * values carry into the next URL.
	 */
	private HashMap<String, String> map;
	private Gson gson;
	private HttpUtils http;
	private Button cancelBtn;
	private Button sendBtn;
	private EditText et;
	private TextView tv;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_comment);
		map = new HashMap<String, String>();
		gson = new Gson();
		http = new HttpUtils();
		cancelBtn = (Button) findViewById(R.id.feedback_cancel_btn);
		sendBtn = (Button) findViewById(R.id.feedback_send_btn);
		et = (EditText) findViewById(R.id.feedback_content);
		tv = (TextView) findViewById(R.id.feedback_username);
		// Shows the user name saved in preferences, or nothing if none was saved.
		tv.setText(PreferencesUtils.getString(App.getInstance(), "user_name", ""));
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = et.getText().toString();
				// Empty input sends nothing and shows no message.
				if(!TextUtils.isEmpty(content)){
					// Caps the text at 200 characters: a 250-character entry is cut to its first
					// 200 before it goes into the URL.
					if(content.length()>200){
						content = content.substring(0, 200);
					}
					map.clear();
					map.put("content", content);
					map.put("uid", PreferencesUtils.getString(App.getInstance(), "uid", ""));
					String url = MyHttpUtils.getUrl(MyHttpUtils.NET_URL, map, "feedback");
					Log.e("url", url);
					http.send(HttpRequest.HttpMethod.GET, url,new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							ToastUtils.ToastShort(R.string.net_down);
						}

						@Override
						public void onSuccess(ResponseInfo<String> info) {
							NormalReturnBo normalReturnBo = null;
							// A body that is not valid JSON leaves normalReturnBo null, which
							// falls through to the server_down toast below.
							try {
								normalReturnBo = gson.fromJson(info.result, NormalReturnBo.class);
							} catch (JsonSyntaxException e) {
							}
							if(normalReturnBo != null){
								// On success the box is cleared so the same text is not resent by
								// accident, otherwise the server's desc is shown.
								if(normalReturnBo.isSuccess()){
									et.setText("");
									ToastUtils.ToastShort(R.string.comment_success);
								}else{
									ToastUtils.ToastShort(normalReturnBo.desc);
								}
							}else{
								ToastUtils.ToastShort(R.string.server_down);
							}
						}
						
					});
				}
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the page with the same animation as the cancel button; the call still goes
		// on to the default key handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}	
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getName());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
		MobclickAgent.onPause(this);
	}
}
