/*
 * Checks WebX5Activity's page load and how it takes the page title into its ShareBo. open()
 * requires the URL to be loaded unchanged into web_filechooser. report() feeds a title to the
 * chrome client and reads the private shareBo field by reflection. Only a bo of content type
 * "game" takes the reported title, and only when that title is non-empty; otherwise the starting
 * title set in open() stays.
 */
package com.tb.fuliba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.tb.fuliba.bo.ShareBo;
import com.tb.fuliba.view.SharePopupWindow;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WebX5ActivityTest {
	private WebX5Activity open(String path, String type) {
		String url = TestApp.server.host() + path;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebX5Activity.class).putExtra("url", url);
		if (type != null) {
			ShareBo bo = new ShareBo();
			bo.title = "旧标题";
			bo.url = url;
			bo.contenttype = type;
			intent.putExtra("bo", bo);
		}
		WebX5Activity activity = Robolectric.buildActivity(WebX5Activity.class, intent).setup().get();
		assertEquals(url, shadowOf((WebView) activity.findViewById(R.id.web_filechooser)).getLastLoadedUrl());
		return activity;
	}

	private static String report(WebX5Activity activity, String title) {
		WebView web = activity.findViewById(R.id.web_filechooser);
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, title);
		// The title is read from the activity's private field, since no accessor is used here.
		return ((ShareBo) ReflectionHelpers.getField(activity, "shareBo")).title;
	}

	@Test
	public void loadsPageAndSharesGameUnderItsTitle() throws Exception {
		WebX5Activity game = open("/fl/snake.html", "game");
		// The page's title as the server's page has it, reported as the WebView reports it.
		String title = Jsoup.connect(TestApp.server.host() + "/fl/snake.html").get().title();
		// A game's bo takes the page's own title.
		assertEquals("贪吃蛇", report(game, title));
		game.findViewById(R.id.title_btn_cm).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup instanceof SharePopupWindow && popup.isShowing());

		WebX5Activity page = open("/page/a3.html", null);
		// Without a bo there is no share button.
		assertEquals(View.GONE, page.findViewById(R.id.title_btn_cm).getVisibility());
	}

	@Test
	public void onlyAGameTakesANonEmptyPageTitle() {
		// A "jx" page keeps the old title whatever it reports, and a game keeps it when the
		// reported title is empty.
		assertEquals("旧标题", report(open("/page/a1.html", "jx"), "冬天最暖的十道家常菜"));
		assertEquals("旧标题", report(open("/fl/tetris.html", "game"), ""));
	}
}
