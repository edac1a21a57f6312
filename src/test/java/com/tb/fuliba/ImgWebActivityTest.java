/*
 * Robolectric tests of the joke-picture page. The main test switches the home screen to its second
 * tab, skips rows without item_image_0 and opens two picture rows, checking for each the page's
 * title and body, the single-image viewer and sharing. The bridge object's methods are invoked by
 * name through reflection. Two more tests build the page from a DzImgBo that has only an image:
 * one checks that rotation keeps the picture, the other that qz_share closes the popup without a
 * title.
 */
package com.tb.fuliba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tb.fuliba.bo.DzImgBo;
import com.tb.fuliba.bo.ImageListBo;
import com.tb.fuliba.view.SharePopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImgWebActivityTest {
	@Test
	public void jokePictureOpensItsPageViewerAndShare() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.dz_btn).performClick();
		ViewPager pager = home.findViewById(R.id.id_viewpager);
		RecyclerView list = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.list);
		// More than one child means the list has bound rows beyond a first one.
		Wait.until(() -> list.getChildCount() > 1);
		int opened = 0;
		// pos advances on every pass, and opened counts only rows that contain an image, until two
		// are opened.
		for (int pos = 0; opened < 2; pos++) {
			list.scrollToPosition(pos);
			// The clock advance lets the list bind the row at pos before it is looked up.
			Wait.clock(100);
			View row = list.findViewHolderForAdapterPosition(pos).itemView;
			if (row.findViewById(R.id.item_image_0) == null) {
				continue;
			}
			opened++;
			row.findViewById(R.id.root_lay).performClick();
			Intent intent = shadowOf(home).getNextStartedActivity();
			DzImgBo bo = (DzImgBo) intent.getSerializableExtra("bo");
			ImgWebActivity page = Robolectric.buildActivity(ImgWebActivity.class, intent).setup().get();
			WebView web = page.findViewById(R.id.web_view);
			assertEquals("file:///android_asset/newspage.html", shadowOf(web).getLastLoadedUrl());
			Object news = shadowOf(web).getJavascriptInterface("news");
			// The title text sits between tags in the title markup, and the body refers to the
			// picture by pre-src.
			assertTrue(((String) news.getClass().getMethod("getTitlePre").invoke(news)).contains(">" + bo.title + "<"));
			assertTrue(((String) news.getClass().getMethod("getBody").invoke(news)).contains("pre-src=\"" + bo.img + "\""));

			news.getClass().getMethod("imgOnClick", int.class).invoke(news, 0);
			Intent img = shadowOf(page).getNextStartedActivity();
			// The viewer gets a one-image list holding the row's picture, so its label reads 1/1.
			assertEquals(bo.img, ((ImageListBo) img.getSerializableExtra("bo")).list.get(0).src);
			ImageActivity viewer = Robolectric.buildActivity(ImageActivity.class, img).setup().get();
			assertEquals("1/1", ((TextView) viewer.findViewById(R.id.page_num)).getText().toString());

			// The reset keeps a success toast from the previous row from satisfying the wait
			// below.
			ShadowToast.reset();
			news.getClass().getMethod("showType", int.class).invoke(news, 1);
			Wait.until(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
			news.getClass().getMethod("showType", int.class).invoke(news, 4);
			// Type 4 shows a SharePopupWindow rather than sharing at once.
			assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof SharePopupWindow);
			assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		}
	}

	@Test
	public void rotatedJokePageKeepsItsPicture() throws Exception {
		DzImgBo bo = new DzImgBo();
		// Only the image is set: the bo has no title.
		bo.img = TestApp.server.host() + "/img/joke-cat.jpg";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImgWebActivity.class).putExtra("bo", bo);
		// recreate() rebuilds the activity, as a rotation would, before the body is read.
		ImgWebActivity page = Robolectric.buildActivity(ImgWebActivity.class, intent).setup().recreate().get();
		Object news = shadowOf((WebView) page.findViewById(R.id.web_view)).getJavascriptInterface("news");
		assertTrue(((String) news.getClass().getMethod("getBody").invoke(news)).contains(bo.img));
	}

	@Test
	public void pictureWithNoTitleSharesToQzone() throws Exception {
		DzImgBo bo = new DzImgBo();
		bo.img = TestApp.server.host() + "/img/joke-cat.jpg";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImgWebActivity.class).putExtra("bo", bo);
		ImgWebActivity page = Robolectric.buildActivity(ImgWebActivity.class, intent).setup().get();
		Object news = shadowOf((WebView) page.findViewById(R.id.web_view)).getJavascriptInterface("news");
		news.getClass().getMethod("showType", int.class).invoke(news, 4);
		PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// qz_share closes the popup even though the bo has no title.
		share.getContentView().findViewById(R.id.qz_share).performClick();
		assertFalse(share.isShowing());
	}
}
