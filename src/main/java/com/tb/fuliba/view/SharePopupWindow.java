/*
 * Shows a full-screen, focusable popup with a translucent dark background that offers share
 * targets. Each target button calls the matching ShareUtils2 method and then dismisses the popup,
 * while the cancel button only dismisses. The setters pass a content object to ShareUtils2, always
 * with false, and the share buttons act through that same ShareUtils2 instance.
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
import com.tb.fuliba.bo.ContentBo;
import com.tb.fuliba.bo.DzImgBo;
import com.tb.fuliba.bo.DzTextBo;
import com.tb.fuliba.bo.JxBo;
import com.tb.fuliba.bo.ShareBo;
import com.tb.fuliba.utils.ShareUtils2;

/**
 * 分享框
 */
public class SharePopupWindow extends PopupWindow {

	private ImageButton cancelImg;
	private ImageButton qqImg;
	private ImageButton qzoneImg;
	private ImageButton wxImg;
	private ImageButton wxmImg;
	private ImageButton wbImg;
	/**
	 * One instance is shared by every button and filled by the setters below.
	 */
	private ShareUtils2 shareUtils = new ShareUtils2();// 分享处理
	private int type;
	private ContentBo contentBo;
	private DzTextBo dzTextBo;
	private DzImgBo dzImgBo;
	private JxBo jxBo;

	@SuppressWarnings("deprecation")
	public SharePopupWindow(Context context) {
		super(context);

		// Inflated without a parent, so the root's layout parameters in the XML are not applied;
		// the popup's own width and height set below decide its size.
		View view = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.pop_share, null);
		qqImg = (ImageButton) view.findViewById(R.id.qq_share);
		qzoneImg = (ImageButton) view.findViewById(R.id.qz_share);
		wbImg = (ImageButton) view.findViewById(R.id.wb_share);
		wxImg = (ImageButton) view.findViewById(R.id.wx_share);
		wxmImg = (ImageButton) view.findViewById(R.id.pyq_share);
		cancelImg = (ImageButton) view.findViewById(R.id.share_cancel);
		cancelImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();

			}
		});
		qqImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareUtils.share2QQ();
				// Dismissed right after the share call returns.
				SharePopupWindow.this.dismiss();
			}
		});

		qzoneImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareUtils.share2Qzone();
				SharePopupWindow.this.dismiss();
			}
		});

		wbImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareUtils.share2Sina();
				SharePopupWindow.this.dismiss();
			}
		});

		wxImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareUtils.share2WX();
				SharePopupWindow.this.dismiss();
			}
		});

		wxmImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareUtils.share2WXm();
				SharePopupWindow.this.dismiss();
			}
		});

		// 设置SharePopupWindow的View
		this.setContentView(view);
		// 设置SharePopupWindow弹出窗体的宽和高
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// Both dimensions fill the parent, so the translucent background covers the whole window
		// behind the share buttons.
		this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置SharePopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置SharePopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
	}

	/**
	 * The three setContentBo overloads are chosen by the argument's compile-time type. Each keeps
	 * the object in its own field and hands it to ShareUtils2.
	 */
	public void setContentBo(DzTextBo contentBo) {
		this.dzTextBo = contentBo;
		shareUtils.setBo(this.dzTextBo, false);
	}

	public void setContentBo(DzImgBo contentBo) {
		this.dzImgBo = contentBo;
		shareUtils.setBo(this.dzImgBo, false);
	}

	public void setContentBo(ContentBo contentBo) {
		this.contentBo = contentBo;
		shareUtils.setBo(this.contentBo, false);
	}

	public void setJxBo(JxBo jxbo) {
		this.jxBo = jxbo;
		shareUtils.setBo(this.jxBo, false);
	}

	/**
	 * Unlike the other setters, this one keeps no reference of its own.
	 */
	public void setShareBo(ShareBo shareBo) {
		shareUtils.setBo(shareBo, false);
	}
}
