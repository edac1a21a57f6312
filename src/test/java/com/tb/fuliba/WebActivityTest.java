/*
 * Checks WebActivity's WebView handling through the chrome client it installs: the progress bar, a
 * full-screen custom view for video, back handling and the share button. Each activity is opened
 * with a "url" extra, plus a ShareBo under "bo" when sharing is wanted. The chrome client is read
 * from the WebView's shadow and called directly, as the WebView would call it.
 */
package com.tb.fuliba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.tb.fuliba.bo.ShareBo;
import com.tb.fuliba.view.SharePopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
	private static WebActivity open(String url, ShareBo bo) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", url);
		// The "bo" extra is added only when one is given; without it the share button stays
		// hidden.
		return Robolectric.buildActivity(WebActivity.class, bo == null ? intent : intent.putExtra("bo", bo)).setup().get();
	}

	private static WebChromeClient chrome(WebActivity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.web_view)).getWebChromeClient();
	}

	@Test
	public void loadsPageWithProgressVideoAndShare() {
		String host = TestApp.server.host();
		ShareBo bo = new ShareBo();
		bo.title = "手机拍出好照片的五个技巧";
		bo.url = host + "/page/a3.html";
		// The first URL carries extra markup after a quote. The activity must load only the part
		// before it, host/page/a1.html.
		WebActivity[] pages = { open(host + "/page/a1.html\" width=\"100%", null), open(bo.url, bo) };
		String[] loaded = { host + "/page/a1.html", bo.url };
		for (int i = 0; i < pages.length; i++) {
			WebActivity activity = pages[i];
			WebView web = activity.findViewById(R.id.web_view);
			assertEquals(loaded[i], shadowOf(web).getLastLoadedUrl());
			ProgressBar pb = activity.findViewById(R.id.pb);
			// At 40 the bar is shown at that value; at 100 it is hidden.
			chrome(activity).onProgressChanged(web, 40);
			assertEquals(View.VISIBLE, pb.getVisibility());
			assertEquals(40, pb.getProgress());
			chrome(activity).onProgressChanged(web, 100);
			assertEquals(View.GONE, pb.getVisibility());

			View video = new View(activity);
			boolean[] hidden = { false };
			// The video goes into the full-screen container, and the main content is hidden until
			// back.
			chrome(activity).onShowCustomView(video, () -> hidden[0] = true);
			assertSame(activity.findViewById(R.id.fullscreen_custom_content), video.getParent());
			assertEquals(View.INVISIBLE, activity.findViewById(R.id.main_content).getVisibility());
			// Back leaves full screen first: the view is removed, the callback is told, and the
			// activity stays open.
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertNull(video.getParent());
			assertTrue(hidden[0]);
			assertEquals(View.VISIBLE, activity.findViewById(R.id.main_content).getVisibility());
			assertFalse(activity.isFinishing());
		}
		assertEquals(View.GONE, pages[0].findViewById(R.id.title_btn_cm).getVisibility());
		pages[1].findViewById(R.id.title_btn_cm).performClick();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof SharePopupWindow);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void secondVideoIsRefusedAndTitleBackLeavesFullscreenFirst() {
		WebActivity activity = open(TestApp.server.host() + "/page/a2.html", null);
		View video = new View(activity);
		boolean[] refused = { false };
		chrome(activity).onShowCustomView(video, () -> { });
		// While one custom view is shown, a second is refused by calling its callback at once.
		chrome(activity).onShowCustomView(new View(activity), () -> refused[0] = true);
		assertTrue(refused[0]);
		// The title back button also leaves full screen first, and only the second press finishes
		// the activity.
		activity.findViewById(R.id.title_btn_back).performClick();
		assertNull(video.getParent());
		assertFalse(activity.isFinishing());
		activity.findViewById(R.id.title_btn_back).performClick();
		assertTrue(activity.isFinishing());
	}
}
