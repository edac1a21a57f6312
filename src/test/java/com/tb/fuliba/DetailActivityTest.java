/*
 * Robolectric tests of the article detail screen. open starts DetailActivity for an article id.
 * bridge waits until the web view has loaded the bundled newspage.html and returns the "news"
 * JavaScript interface registered on it. Tests call the bridge methods directly, in the order the
 * page would: title, then body, then taps or share types. They check image placeholders, the image
 * viewer and video links, switching to comments and back, sharing recorded per article and channel
 * on the test server, and error toasts.
 */
package com.tb.fuliba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.tb.fuliba.bo.ImageListBo;
import com.tb.fuliba.fragment.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
	/**
	 * Package-visible so ImageActivityTest can reach the detail page the same way.
	 */
	static DetailActivity open(String id) {
		return Robolectric.buildActivity(DetailActivity.class,
				new Intent(App.getInstance(), DetailActivity.class).putExtra("id", id)).setup().get();
	}

	/** The page's part: newspage.html calls the bridge once the page has loaded. */
	static WebFragment.JsInteration bridge(DetailActivity detail) {
		WebView web = detail.findViewById(R.id.web_view);
		// The fragment loads its URL asynchronously, so the test waits for it before asserting it.
		Wait.until(() -> shadowOf(web).getLastLoadedUrl() != null);
		assertEquals("file:///android_asset/newspage.html", shadowOf(web).getLastLoadedUrl());
		return (WebFragment.JsInteration) shadowOf(web).getJavascriptInterface("news");
	}

	@Test
	public void articlePageGivesTitleAndBodyWithAnImageBoxPerImage() {
		WebFragment.JsInteration news = bridge(open("a1"));
		// The title comes wrapped in two styled paragraphs. The second paragraph is empty for a1.
		assertEquals("<p style=\"font-size: 22px;\">冬天最暖的十道家常菜</p><p style=\"font-size: 14px;\"></p>", news.getTitlePre());
		String body = news.getBody();
		String host = TestApp.server.host();
		assertTrue(body, body.contains("class=\"src-box\" pre-src=\"" + host + "/img/a1-1.jpg\""));
		assertTrue(body, body.contains("class=\"src-box\" pre-src=\"" + host + "/img/a1-2.jpg\""));
		assertTrue(body, body.contains("萝卜炖排骨，小火慢炖一个小时。"));
		// Images arrive as src-box placeholders carrying pre-src, never as raw img tags, and the
		// text 福利吧 is not in the body.
		assertFalse(body, body.contains("<img") || body.contains("福利吧"));
	}

	@Test
	public void pageWithNoDivShowsItsWholeBody() throws Exception {
		WebFragment.JsInteration news = bridge(open("a1"));
		// Builds the fragment's private inner HtmlThread by reflection. The outer instance is the
		// fragment, read from the bridge's this$0 field, and the URL is the server's /fl/ page.
		// run() executes it on the test thread.
		Thread html = (Thread) ReflectionHelpers.callConstructor(Class.forName(WebFragment.class.getName() + "$HtmlThread"),
				ClassParameter.from(WebFragment.class, ReflectionHelpers.getField(news, "this$0")),
				ClassParameter.from(String.class, TestApp.server.host() + "/fl/"));
		html.run();
		Wait.clock(100);
		assertTrue(news.getBody().contains(">贪吃蛇</a>"));
	}

	@Test
	public void rotatedArticleKeepsItsPageAndComments() {
		// recreate() destroys and rebuilds the activity, as a rotation would.
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
				new Intent(App.getInstance(), DetailActivity.class).putExtra("id", "a1")).setup().recreate().get();
		assertTrue(bridge(detail).getTitlePre().contains("冬天最暖的十道家常菜"));
		// The comments page is the second fragment held by the activity's fragment manager.
		RecyclerView list = detail.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.list);
		Wait.until(() -> list.getAdapter().getItemCount() == 4);
	}

	@Test
	public void imageTapOpensViewerOnThatImage() {
		DetailActivity detail = open("a1");
		WebFragment.JsInteration news = bridge(detail);
		// Title and body are read first, as the page would read them before any tap.
		news.getTitlePre();
		news.getBody();
		news.imgOnClick(1);
		Intent viewer = shadowOf(detail).getNextStartedActivity();
		assertEquals(ImageActivity.class.getName(), viewer.getComponent().getClassName());
		// The tapped index is passed on unchanged as pageNum, while the image's own label "2/2"
		// counts from 1.
		assertEquals(1, viewer.getIntExtra("pageNum", -1));
		ImageListBo list = (ImageListBo) viewer.getSerializableExtra("bo");
		assertEquals(2, list.list.size());
		assertEquals(TestApp.server.host() + "/img/a1-2.jpg", list.list.get(1).src);
		assertEquals("2/2", list.list.get(1).pageNum);
	}

	@Test
	public void videoPlaceholderOpensWebPage() {
		DetailActivity detail = open("a3");
		WebFragment.JsInteration news = bridge(detail);
		news.getTitlePre();
		// a3's body holds a video placeholder whose click calls videoClick with an empty argument.
		// That argument becomes the url extra.
		assertTrue(news.getBody().contains("src=\"img/logo.png\" onclick=\"videoClick('')\""));
		news.videoClick("");
		Intent web = shadowOf(detail).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("", web.getStringExtra("url"));
	}

	@Test
	public void commentButtonShowsCommentsAndBackReturnsToArticleFirst() {
		DetailActivity detail = open("a1");
		ViewPager pager = detail.findViewById(R.id.id_viewpager);
		View cm = detail.findViewById(R.id.title_btn_cm);
		// The comment button moves the pager to page 1 and hides itself.
		cm.performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(View.GONE, cm.getVisibility());
		detail.findViewById(R.id.title_btn_back).performClick();
		assertEquals(0, pager.getCurrentItem());
		cm.performClick();
		// The first back press is consumed, returning to the article page. The second one finishes
		// the activity.
		assertTrue(detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(0, pager.getCurrentItem());
		assertEquals(View.VISIBLE, cm.getVisibility());
		assertFalse(detail.isFinishing());
		detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(detail.isFinishing());
	}

	@Test
	public void shareButtonsShareArticleAndServerCountsEach() {
		DetailActivity detail = open("a2");
		WebFragment.JsInteration news = bridge(detail);
		// Share type 1 first shows a background-sharing toast and later a success toast.
		news.showType(1);
		assertEquals("正在后台分享", ShadowToast.getTextOfLatestToast());
		Wait.until(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		news.showType(2);
		news.showType(3);
		// Types 1, 2 and 3 each add a distinct server key: a2:1, a2:3 and a2:4.
		Wait.until(() -> TestApp.server.shares.size() == 3);
		assertEquals(1, (int) TestApp.server.shares.get("a2:3"));
		assertEquals(1, (int) TestApp.server.shares.get("a2:4"));
		assertEquals(1, (int) TestApp.server.shares.get("a2:1"));
		// Type 4 opens the share popup instead of sharing.
		news.showType(4);
		PopupWindow popup = shadowOf(App.getInstance()).getLatestPopupWindow();
		assertNotNull(popup);
		assertTrue(popup.isShowing());
		ShadowToast.reset();
		// wb_share closes the popup and shares in the background, like type 1.
		popup.getContentView().findViewById(R.id.wb_share).performClick();
		assertFalse(popup.isShowing());
		assertEquals("正在后台分享", ShadowToast.getTextOfLatestToast());
		Wait.until(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		// Each remaining button also closes the popup. As the final check shows, the server still
		// holds only three distinct keys.
		for (int id : new int[] { R.id.qq_share, R.id.qz_share, R.id.wx_share, R.id.pyq_share }) {
			news.showType(4);
			assertTrue(popup.isShowing());
			popup.getContentView().findViewById(id).performClick();
			assertFalse(popup.isShowing());
		}
		assertEquals(3, TestApp.server.shares.size());
	}

	@Test
	public void unknownArticleShowsServersMessage() {
		open("zz");
		Wait.until(() -> "文章不存在".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void serverDownToastsAndEndsCommentLoading() {
		// With the server stopped, both the article request and the comment request fail.
		TestApp.server.stop();
		DetailActivity detail = open("a1");
		View loading = detail.findViewById(R.id.loading2);
		Wait.until(() -> loading.getVisibility() == View.GONE);
		assertEquals("网络不给力，请稍后再试~", ShadowToast.getTextOfLatestToast());
		// A second failure toast follows the first.
		Wait.until(() -> ShadowToast.shownToastCount() == 2);
	}
}
