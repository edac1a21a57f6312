/*
 * Runs HomeActivity against the test server and reads the server's lists from
 * stubs/server/data.json to know what each tab should show. Helpers reach a tab's RecyclerView
 * through the pager adapter. They drive it with touch flings or by calling the refresh listener
 * directly. They read any position by binding it into a fresh holder, so rows off screen can be
 * checked too. Tests cover paging and refresh on three tabs, taps and long presses that start
 * screens or copy text, recovery after the server stops, and the gallery tab shown after a version
 * check sets showMn.
 */
package com.tb.fuliba.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tb.fuliba.HomeActivity;
import com.tb.fuliba.ImgFallActivity;
import com.tb.fuliba.ImgWebActivity;
import com.tb.fuliba.R;
import com.tb.fuliba.TestApp;
import com.tb.fuliba.Wait;
import com.tb.fuliba.WebX5Activity;
import com.tb.fuliba.bo.DzImgBo;
import com.tb.fuliba.bo.MnBo;
import com.tb.fuliba.utils.Constants;
import com.tb.fuliba.utils.PreferencesUtils;
import com.tb.fuliba.utils.StorageUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import server.LocalServer;

/** The home tabs through HomeActivity and the replacement server (3 items a page). */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {
	/**
	 * Each list is scrolled to its end, pulled back to page 1 and scrolled to its end again: it
	 * then shows every item of the server's list once, in order, and the jokes and the galleries
	 * end with the end message.
	 */
	@Test
	public void listsPageToTheEndAgainAfterRefresh() throws Exception {
		// Setting showMn up front makes the galleries tab usable without waiting for the version
		// check.
		PreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(), "showMn", true);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")),
				StandardCharsets.UTF_8)).getAsJsonObject();
		String[] names = {"featured", "jokes", "galleries"};
		// For each list name in the same order: its index in the pager and the button that selects
		// it.
		int[] tabs = {0, 1, 3}, buttons = {R.id.nh_btn, R.id.dz_btn, R.id.xemh_btn};
		for (int t = 0; t < 3; t++) {
			home.findViewById(buttons[t]).performClick();
			RecyclerView list = list(home, tabs[t]);
			JsonArray items = data.getAsJsonArray(names[t]);
			// The featured footer keeps its load-more text even at the end; the other two lists
			// switch to the end text.
			String end = t > 0 ? "加载完了~" : "加载更多";
			// 4 items: the first page's 3 plus the footer.
			Wait.until(() -> count(list) == 4);
			pageToEnd(list, items.size(), end);
			// After the pull the list is back to its first page, and paging must again reach every
			// item.
			pull(list);
			Wait.until(() -> count(list) == 4);
			pageToEnd(list, items.size(), end);
			// row() binds each position, so items scrolled away are checked too, each against the
			// server's title at the same index.
			for (int i = 0; i < items.size(); i++) {
				assertTrue(row(list, i).contains(items.get(i).getAsJsonObject().get("title").getAsString()));
			}
		}
	}

	@Test
	public void featuredTapOpensPageWithShareButton() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		RecyclerView list = list(home, 0);
		// Child 1 is the second featured item, whose page is a2.html.
		Wait.until(() -> list.getChildCount() > 1);
		list.getChildAt(1).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		String url = TestApp.server.host() + "/page/a2.html";
		assertEquals(url, intent.getStringExtra("url"));
		WebX5Activity web = Robolectric.buildActivity(WebX5Activity.class, intent).setup().get();
		// The comment button is shown on this web screen, and the page's url is loaded into its
		// WebView.
		assertEquals(View.VISIBLE, web.findViewById(R.id.title_btn_cm).getVisibility());
		assertEquals(url, shadowOf((WebView) web.findViewById(R.id.web_filechooser)).getLastLoadedUrl());
	}

	@Test
	public void jokesCopyTextOnLongPressAndOpenImageOnTap() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.dz_btn).performClick();
		RecyclerView list = list(home, 1);
		Wait.until(() -> list.getChildCount() > 1);
		// Row 0 is a text joke, row 1 a joke with a picture.
		View text = list.getChildAt(0), image = list.getChildAt(1);
		assertEquals("闹钟响了三次，我终于决定起床——关掉它。", ((TextView) text.findViewById(R.id.des)).getText());
		assertEquals("猫主子", ((TextView) image.findViewById(R.id.title)).getText());
		ImageView picture = image.findViewById(R.id.item_image_0);
		// An intrinsic width of 160 means the downloaded picture has been decoded into the
		// ImageView, matching the width checked for the saved file later.
		Wait.until(() -> picture.getDrawable().getIntrinsicWidth() == 160);
		text.performLongClick();
		ClipboardManager clip = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
		// The long press copies the joke text with Constants.TAIL_STR appended.
		assertEquals("闹钟响了三次，我终于决定起床——关掉它。" + Constants.TAIL_STR,
				clip.getPrimaryClip().getItemAt(0).getText().toString());
		image.performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(ImgWebActivity.class.getName(), intent.getComponent().getClassName());
		DzImgBo bo = (DzImgBo) intent.getSerializableExtra("bo");
		assertEquals(TestApp.server.host() + "/img/joke-cat.jpg", bo.img);
		assertEquals("猫主子", bo.title);
	}

	/** A failed load leaves the list usable: a pull loads it, and a failed next page is asked for again. */
	@Test
	public void featuredRetriesAfterFailures() throws Exception {
		// With the server stopped, the first load shows the net_down toast and leaves the refresh
		// spinner off, so a pull can still start.
		TestApp.server.stop();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		RecyclerView list = list(home, 0);
		Wait.until(() -> home.getString(R.string.net_down).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(((SwipeRefreshLayout) list.getParent()).isRefreshing());
		restartServer();
		pull(list);
		Wait.until(() -> count(list) == 4);
		TestApp.server.stop();
		// Clearing the earlier toast lets the next wait see only the one from the failed next
		// page.
		ShadowToast.reset();
		fling(list);
		Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
		restartServer();
		// 7 items = 6 + footer: the page that failed is asked for again rather than skipped.
		fling(list);
		Wait.until(() -> count(list) == 7);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void galleryShownAfterVersionCheckOpensAndSavesPictures() throws Exception {
		// A first HomeActivity run through to destroy performs the version check that stores
		// showMn; the second one built afterwards reads it at setup.
		Robolectric.buildActivity(HomeActivity.class).setup().pause().stop().destroy();
		Wait.until(() -> PreferencesUtils.getBoolean(RuntimeEnvironment.getApplication(), "showMn", false));
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals(View.VISIBLE, home.findViewById(R.id.mn_lay).getVisibility());
		home.findViewById(R.id.xemh_btn).performClick();
		RecyclerView list = list(home, 3);
		Wait.until(() -> list.getChildCount() > 1);
		View first = list.getChildAt(0), second = list.getChildAt(1);
		// The first two gallery items sit side by side, one beside the other on the same row.
		assertTrue(first.getRight() <= second.getLeft() && first.getTop() == second.getTop());
		first.performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals("g1", ((MnBo) intent.getSerializableExtra("bo")).id);
		ImgFallActivity fall = Robolectric.buildActivity(ImgFallActivity.class, intent).setup().get();
		ViewPager pager = fall.findViewById(R.id.id_viewpager);
		Wait.until(() -> pager.getAdapter() != null);
		// Gallery g1 has three pictures, and page_num reads position 1 of 3.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("1/3", ((TextView) fall.findViewById(R.id.page_num)).getText().toString());
		ImgFallFragment page = (ImgFallFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
		// The save below writes this loaded bitmap to DIR_IMG as g1-1.jpg.
		Wait.until(() -> page.bitmap != null);
		fall.findViewById(R.id.save).performClick();
		File saved = new File(StorageUtils.DIR_IMG + "g1-1.jpg");
		byte[] b = Files.readAllBytes(saved.toPath());
		// Decoding the written bytes back to a 160-wide bitmap shows real image data was saved.
		assertEquals(160, BitmapFactory.decodeByteArray(b, 0, b.length).getWidth());
	}

	/**
	 * The tab's list, found inside the view of the fragment the pager adapter gives for that
	 * index.
	 */
	private static RecyclerView list(HomeActivity home, int tab) {
		ViewPager pager = home.findViewById(R.id.id_viewpager);
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.list);
	}

	private static int count(RecyclerView list) {
		return list.getAdapter().getItemCount();
	}

	private static void restartServer() throws Exception {
		// Replaces TestApp.server with a new LocalServer and calls pointApp on it.
		TestApp.server = new LocalServer();
		TestApp.server.pointApp();
	}

	/** Flings until all items have come, then once more, which gets the empty page and the footer's end text. */
	private static void pageToEnd(RecyclerView list, int items, String end) {
		// The footer makes the count items + 1 once every item has come, ending the loop; for
		// example, with 7 items and 3 a page the count goes 4, 7, then 8.
		while (count(list) <= items) {
			int before = count(list);
			fling(list);
			// Each fling must add rows before the next one.
			Wait.until(() -> count(list) > before);
		}
		// One more fling fetches the empty page; position items is then the footer, which must
		// show the end text.
		fling(list);
		Wait.until(() -> row(list, items).contains(end));
	}

	/** The texts that the list's adapter binds into row i. */
	private static List<String> row(RecyclerView list, int i) {
		RecyclerView.Adapter adapter = list.getAdapter();
		// A fresh holder for each call, so the list's attached rows are left as they are.
		RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
		adapter.bindViewHolder(holder, i);
		return Wait.texts(holder.itemView);
	}

	/** What a pull on the list's refresh layout fires: its OnRefreshListener. */
	private static void pull(RecyclerView list) throws Exception {
		// mListener is private in SwipeRefreshLayout, so it is read by reflection.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(list.getParent())).onRefresh();
	}

	/** A quick finger drag up the list (a fling to its end), then the frames of the fling. */
	private static void fling(RecyclerView list) {
		// Events go to the SwipeRefreshLayout parent, so it sees the drag first, as it would a
		// finger.
		View v = (View) list.getParent();
		long t = SystemClock.uptimeMillis();
		// The drag starts 20 px above the bottom and moves up 30 px every 10 ms: 300 px in 100 ms,
		// fast enough to fling.
		float x = v.getWidth() / 2f, y = v.getHeight() - 20;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - 30 * i, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y - 300, 0));
		// Two seconds let the fling run out and any load it started come back.
		Wait.clock(2000);
	}
}
