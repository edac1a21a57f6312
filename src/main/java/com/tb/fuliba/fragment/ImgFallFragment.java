/*
 * Builds an ImgFragment whose close callback is empty, so any call to close from ImgFragment has
 * no effect.
 */
package com.tb.fuliba.fragment;

import com.tb.fuliba.inf.CloseInf;

/**
 * 图集的一张图片（ImgFallActivity）：同ImgFragment，单击图片不关闭
 */
public class ImgFallFragment extends ImgFragment {

	public static ImgFallFragment newInstance() {
		ImgFallFragment fragment = new ImgFallFragment();
		fragment.setCloseInf(new CloseInf() {
			@Override
			public void close() {
			}
		});
		return fragment;
	}
}
