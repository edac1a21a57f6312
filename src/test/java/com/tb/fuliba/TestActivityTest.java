/*
 * Checks TestActivity's sample article as the page script would see it. The activity must load the
 * newspage.html asset into its WebView and register an object named "news", and the tests call
 * that object's methods by reflection, as the page would. One test reads the title and body
 * strings. The other clicks an image and follows the started intent into ImageActivity.
 */
package com.tb.fuliba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.tb.fuliba.bo.ImageListBo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {
	/** The page's part, as newspage.html plays it: the title, then the body. */
	private static Object[] page(TestActivity activity) throws Exception {
		WebView web = activity.findViewById(R.id.web_view);
		// The calls below only mean something if this is the page that was loaded, so the helper
		// fails first on any other URL.
		assertEquals("file:///android_asset/newspage.html", shadowOf(web).getLastLoadedUrl());
		Object news = shadowOf(web).getJavascriptInterface("news");
		// Returns the object and its getTitlePre and getBody results in slots 0, 1 and 2. The
		// methods are looked up by name because the object's class is never referenced here.
		return new Object[] { news, news.getClass().getMethod("getTitlePre").invoke(news),
				news.getClass().getMethod("getBody").invoke(news) };
	}

	@Test
	public void showsSampleArticleFromAssets() throws Exception {
		Object[] page = page(Robolectric.buildActivity(TestActivity.class).setup().get());
		assertTrue(((String) page[1]).contains(">周末去湖边走走，这些风景送给你</p>"));
		assertTrue(((String) page[1]).contains("福利吧") && ((String) page[1]).contains("2015-06-20 10:30:00"));
		String body = (String) page[2];
		// Each image must be inlined as a link with its pre-src on the local host, followed
		// directly by its caption paragraph.
		assertTrue(body.contains("pre-src=\"http://127.0.0.1/img/1.jpg\"></a><p style=\"font-size: 14px;\">清晨的湖面</p>"));
		assertTrue(body.contains("pre-src=\"http://127.0.0.1/img/2.jpg\"></a><p style=\"font-size: 14px;\">傍晚的晚霞</p>"));
		// Every image marker in the raw article must have been replaced.
		assertFalse(body.contains("<!--IMG#"));
	}

	@Test
	public void imageViewerShowsPictureWithPlainTitle() throws Exception {
		TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
		Object news = page(activity)[0];
		// Index 1 is the second image: the bo's list holds it at 1, and the viewer counts from
		// one, so it shows "2/2" for two pictures.
		news.getClass().getMethod("imgOnClick", int.class).invoke(news, 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("http://127.0.0.1/img/2.jpg", ((ImageListBo) intent.getSerializableExtra("bo")).list.get(1).src);
		ImageActivity viewer = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
		assertEquals("2/2", ((TextView) viewer.findViewById(R.id.page_num)).getText().toString());
		// The viewer must show the article title as plain text, not the markup that getTitlePre
		// wraps it in.
		assertTrue(Wait.texts(viewer.findViewById(R.id.id_viewpager)).contains("周末去湖边走走，这些风景送给你"));
	}
}
