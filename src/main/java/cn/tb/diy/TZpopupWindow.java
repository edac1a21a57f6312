/*
 * Builds a full-width, content-high, focusable popup on a translucent dark background that hosts
 * an emoji grid. The constructor inflates the layout and adds the grid to its inner LinearLayout.
 * It then loads JSON from the asset diy/desc.txt into three lists and hands the js list to the
 * grid. An emoji picked in the grid is passed on to the listener given through
 * setEmojiSelectListener.
 */
package cn.tb.diy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.tb.diy.EmojiGridView.EmojiSelectListener;

import com.google.gson.Gson;
import com.tb.fuliba.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TZpopupWindow extends PopupWindow {
	private Context mContext;
	private View view;

	public TZpopupWindow(Context context) {
		super(context);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.tz_popup, null);
		this.setContentView(view);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);

		// 0xB0000000 is black at alpha 0xB0, 176 of 255, about 69% opaque.
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		this.setBackgroundDrawable(dw);
		gson =new Gson();
		allDIYDescXmBO =new DIYDescXmBO();
		
		linearLayout= (LinearLayout)view.findViewById(R.id.fragment_tz);
	
		emojiGridView = new EmojiGridView(mContext);
		emojiGridView.setEmojiSelectListener(new EmojiSelectListener() {
			
			@Override
			public void showMore(boolean isShow) {
				
			}
			
			@Override
			public void emojiChoosed(Bitmap emoji) {
				// The outer listener is read at pick time, so it may be set after construction but
				// must be set before the first pick.
				emojiSelectListener.emojiChoosed(emoji);
			}
		});
		linearLayout.addView(emojiGridView);
		// getData must run before init, because it fills the js list the grid receives; if loading
		// fails, that list is empty rather than null.
		getData();
		emojiGridView.init(allDIYDescXmBO.js);
	}
	
	public void setEmojiSelectListener(EmojiSelectListener emojiSelectListener) {
		this.emojiSelectListener = emojiSelectListener;
	}
	
	private EmojiSelectListener emojiSelectListener;
	private EmojiGridView emojiGridView;

	public Gson gson;
	private DIYDescXmBO  allDIYDescXmBO;
	private LinearLayout linearLayout;
	private void getData() {
		// The lists are created before the file is read, so they stay empty when the asset is
		// missing or its text is rejected.
		allDIYDescXmBO.db= new ArrayList<>();
		allDIYDescXmBO.js= new ArrayList<>();
		allDIYDescXmBO.dj= new ArrayList<>();
		
		
		String resultData = "";
		try {

			InputStream instr = mContext.getAssets().open(
					"diy/desc.txt"); // 读取assets中的desc文件
			InputStreamReader isr = new InputStreamReader(instr);
			BufferedReader br = new BufferedReader(isr);
			String str = "";
			while ((str = br.readLine()) != null) {
				// Lines are joined with no separator, so the line breaks of the file are dropped
				// before parsing.
				resultData += str;
			}
			isr.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

		// Only text that parses as a JSON object reaches Gson; empty text or a top-level array
		// leaves the lists empty.
		if (!TextUtils.isEmpty(resultData) && isJson(resultData)) {

			DIYDescXmBO   diyDescXmBO	= gson.fromJson(resultData,
					DIYDescXmBO.class);
			allDIYDescXmBO.db.addAll(diyDescXmBO.db);
			allDIYDescXmBO.js.addAll(diyDescXmBO.js)  ;
			allDIYDescXmBO.dj.addAll(diyDescXmBO.dj);
			
		}
		
	
		
	}
	
	
	/**
	 * Returns true when org.json can parse the text as an object: "{}" gives true, "[1]" gives
	 * false.
	 */
	public static boolean isJson(String json) {
		boolean isJson = true;
		try {
			new JSONObject(json);
		} catch (JSONException e) {
			isJson = false;
		}
		return isJson;
	}

}
