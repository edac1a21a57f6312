/*
 * Checks the game tab of HomeActivity. Its WebView loads MyHttpUtils.APP_URL, and its
 * WebViewClient keeps that URL in the WebView but hands each game link to WebX5Activity. The test
 * plays the WebView by fetching the page at APP_URL with Jsoup and passing each link's href to
 * shouldOverrideUrlLoading itself.
 */
package com.tb.fuliba.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tb.fuliba.HomeActivity;
import com.tb.fuliba.R;
import com.tb.fuliba.WebX5Activity;
import com.tb.fuliba.bo.ShareBo;
import com.tb.fuliba.http.MyHttpUtils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebGameFragmentTest {
	@Test
	public void gameTabShowsServerGamesAndOpensEachAsGame() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.fh_btn).performClick();
		ViewPager pager = home.findViewById(R.id.id_viewpager);
		WebView web = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView()
				.findViewById(R.id.web_view);
		assertEquals(MyHttpUtils.APP_URL, shadowOf(web).getLastLoadedUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();
		// false: the start page is loaded by the WebView itself.
		assertFalse(client.shouldOverrideUrlLoading(web, MyHttpUtils.APP_URL));
		// The test plays the WebView: it reads the page the server gives there and taps each game.
		Elements games = Jsoup.connect(MyHttpUtils.APP_URL).get().select("a[href]");
		// The server's page lists two games.
		assertEquals(2, games.size());
		for (Element game : games) {
			// true: the client took the link and started an activity instead, read next from the
			// home activity's shadow.
			assertTrue(client.shouldOverrideUrlLoading(web, game.attr("href")));
			Intent intent = shadowOf(home).getNextStartedActivity();
			assertEquals(WebX5Activity.class.getName(), intent.getComponent().getClassName());
			assertEquals(game.attr("href"), intent.getStringExtra("url"));
			ShareBo bo = (ShareBo) intent.getSerializableExtra("bo");
			// The ShareBo passed on marks the content as a game and carries the same url.
			assertEquals("game", bo.contenttype);
			assertEquals(game.attr("href"), bo.url);
		}
	}
}
