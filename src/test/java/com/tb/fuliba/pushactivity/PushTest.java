/*
 * Plays notification clicks by passing a UMessage built from key and value extras to the push
 * agent's click handler, then checks which screens start. An id extra opens PushDetailActivity for
 * that article, and a url extra opens PushWebActivity. When no HomeActivity has been built,
 * HomeActivity is started next so it sits under the pushed screen. The second test builds a home
 * screen first and checks that only the pushed screen opens. It also checks that a click carrying
 * only a title starts nothing.
 */
package com.tb.fuliba.pushactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.tb.fuliba.HomeActivity;
import com.tb.fuliba.R;
import com.tb.fuliba.TestApp;
import com.tb.fuliba.Wait;
import com.tb.fuliba.view.SharePopupWindow;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Plays the push service: a click on a notification carrying these extras. */
	private Intent click(String... extras) {
		UMessage msg = new UMessage();
		// extras are key, value pairs; an odd count throws ArrayIndexOutOfBoundsException at the
		// last key.
		for (int i = 0; i < extras.length; i += 2) {
			msg.extra.put(extras[i], extras[i + 1]);
		}
		PushAgent.getInstance(app).getNotificationClickHandler().handleMessage(app, msg);
		// The handler starts activities from the application, so the first started intent is taken
		// from the app's shadow; null if none was started.
		return shadowOf(app).getNextStartedActivity();
	}

	private void assertHomeUnder() {
		// Consumes the next started intent, which must be for HomeActivity.
		assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void clickOpensArticleOrPageOverHome() throws Exception {
		String[][] articles = { { "a1", "冬天最暖的十道家常菜" }, { "a2", "周末去哪儿：城市里的小众公园" } };
		for (String[] a : articles) {
			PushDetailActivity detail = Robolectric.buildActivity(PushDetailActivity.class, click("id", a[0])).setup().get();
			assertHomeUnder();
			WebView web = detail.findViewById(R.id.web_view);
			// The article is shown in the local newspage.html, with its text reached through the
			// news JavaScript interface.
			Wait.until(() -> "file:///android_asset/newspage.html".equals(shadowOf(web).getLastLoadedUrl()));
			Object news = shadowOf(web).getJavascriptInterface("news");
			// The interface's class is not visible here, so getTitlePre is called by reflection.
			assertTrue(((String) news.getClass().getMethod("getTitlePre").invoke(news)).contains(a[1]));
			ViewPager pager = detail.findViewById(R.id.id_viewpager);
			List<com.google.gson.JsonObject> stored = TestApp.server.comments(a[0]);
			// The name on the last stored comment must show in the comment list, proving the
			// comments loaded.
			String newest = stored.get(stored.size() - 1).get("name").getAsString();
			Wait.until(() -> Wait.texts(pager.findViewById(R.id.list)).contains(newest));
			detail.findViewById(R.id.title_btn_cm).performClick();
			// The comment button turns the pager to page 1; the first back turns it to 0, and only
			// a second back finishes the screen.
			assertEquals(1, pager.getCurrentItem());
			KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
			detail.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			assertEquals(0, pager.getCurrentItem());
			assertFalse(detail.isFinishing());
			detail.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			assertTrue(detail.isFinishing());
		}
		String url = TestApp.server.host() + "/page/a3.html";
		PushWebActivity page = Robolectric.buildActivity(PushWebActivity.class,
				click("url", url, "title", "手机拍出好照片的五个技巧")).setup().get();
		assertHomeUnder();
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.web_filechooser)).getLastLoadedUrl());
		page.findViewById(R.id.title_btn_cm).performClick();
		// With both url and title, the comment button opens the share popup.
		assertTrue(shadowOf(app).getLatestPopupWindow() instanceof SharePopupWindow);
		assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
	}

	@Test
	public void withHomeOnlyTheScreenOpensAndOnlyATitledPageShares() {
		Robolectric.buildActivity(HomeActivity.class).setup();
		String url = TestApp.server.host() + "/page/a1.html";
		PushWebActivity page = Robolectric.buildActivity(PushWebActivity.class, click("url", url)).setup().get();
		// HomeActivity already exists, so nothing is started under the page.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.web_filechooser)).getLastLoadedUrl());
		// Without a title, the button is hidden.
		assertEquals(View.GONE, page.findViewById(R.id.title_btn_cm).getVisibility());
		assertNull(click("title", "没有内容"));
	}
}
