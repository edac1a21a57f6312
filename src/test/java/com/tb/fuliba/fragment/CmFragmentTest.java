/*
 * Drives the comment page of DetailActivity against the test server's per-article comment lists.
 * open builds the activity for an article id, switches to the comment tab and waits for the first
 * load. rows renders each attached row as its holder class name plus its texts. Tests add comments
 * on TestApp.server before open or before a refresh. They then compare the rows, the adapter's
 * item count or the intents the page starts for logging in and writing. Every test needs open to
 * have run first, since it sets detail, page and list.
 */
package com.tb.fuliba.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.tb.fuliba.App;
import com.tb.fuliba.DetailActivity;
import com.tb.fuliba.LoginActivity;
import com.tb.fuliba.R;
import com.tb.fuliba.TestApp;
import com.tb.fuliba.Wait;
import com.tb.fuliba.bo.ContentBo;
import com.tb.fuliba.utils.PreferencesUtils;

import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.tb.diy.DiyCmActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CmFragmentTest {
	/**
	 * Set by open and read by the tests and rows; null until open runs.
	 */
	DetailActivity detail;
	View page;
	RecyclerView list;

	void open(String id) {
		detail = Robolectric.buildActivity(DetailActivity.class,
				new Intent(App.getInstance(), DetailActivity.class).putExtra("id", id)).setup().get();
		// The comment button switches to the comment page, which is then taken as the second
		// fragment in the activity's fragment manager, so the next line depends on this click.
		detail.findViewById(R.id.title_btn_cm).performClick();
		page = detail.getSupportFragmentManager().getFragments().get(1).getView();
		list = page.findViewById(R.id.list);
		// The loading view goes away once the first page has come back; the 100 ms that follow
		// give the list time to lay out its rows before getChildCount is read.
		Wait.until(() -> page.findViewById(R.id.loading2).getVisibility() == View.GONE);
		Wait.clock(100);
	}

	/**
	 * One comment as the server stores it, always dated 12-11 10:00; a null image or toName is
	 * stored by Gson as JSON null.
	 */
	static JsonObject comment(String id, String name, String content, String image, String toName) {
		JsonObject c = new JsonObject();
		c.addProperty("id", id);
		c.addProperty("name", name);
		c.addProperty("content", content);
		c.addProperty("time", "12-11 10:00");
		c.addProperty("image", image);
		c.addProperty("toName", toName);
		return c;
	}

	/** Each shown row: its layout's holder type and texts. */
	List<String> rows() {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Only attached children are read, so rows scrolled off screen are missing; a text row
			// gives, for example, "ItemViewHolder2[name, time, content]".
			out.add(list.getChildViewHolder(row).getClass().getSimpleName() + Wait.texts(row));
		}
		return out;
	}

	/**
	 * The 1200dp-tall screen lets all six rows be attached at once, so rows() also sees the
	 * footer.
	 */
	@Test
	@Config(qualifiers = "h1200dp")
	public void firstPageShowsTextPictureAndReplyRowsInTheirLayouts() {
		String img = TestApp.server.host() + "/img/cm.jpg";
		// Both added comments carry a picture and empty content; only c9 names someone to reply
		// to.
		TestApp.server.comments("a1").add(comment("c8", "画手", "", img, null));
		TestApp.server.comments("a1").add(comment("c9", "画手", "", img, "吃货小王"));
		open("a1");
		// Newest first: c9, with a reply target, is drawn by ItemViewHolder3 and c8 by
		// ItemViewHolder. The three comments a1 already has are text rows in ItemViewHolder2, and
		// the footer with its end text comes last.
		assertEquals(Arrays.asList("ItemViewHolder3[画手, 12-11 10:00, 回复 吃货小王: ]",
				"ItemViewHolder[画手, 12-11 10:00]",
				"ItemViewHolder2[吃货小王, 12-10 09:30, 回复 厨房新手: 要的,去血沫。]",
				"ItemViewHolder2[厨房新手, 12-10 09:00, 排骨要先焯水吗?]",
				"ItemViewHolder2[吃货小王, 12-10 08:00, 看饿了!]",
				"FootViewHolder[加载完了~]"), rows());
	}

	@Test
	public void pullToRefreshShowsNewComment() {
		open("a2");
		// One comment plus the footer.
		assertEquals(2, list.getChildCount());
		TestApp.server.comments("a2").add(comment("c9", "路人", "我也想去", null, null));
		SwipeRefreshLayout swipe = page.findViewById(R.id.swipe_refresh_widget);
		// Calls the refresh listener held in SwipeRefreshLayout's private mListener field, which
		// is what a pull fires, instead of faking a drag.
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
		// The new comment, the old one and the footer.
		Wait.until(() -> list.getAdapter().getItemCount() == 3);
		Wait.clock(100);
		assertEquals("ItemViewHolder2[路人, 12-11 10:00, 我也想去]", rows().get(0));
	}

	@Test
	public void pullToRefreshWithNoCommentsKeepsTheScreen() {
		open("a3");
		SwipeRefreshLayout swipe = page.findViewById(R.id.swipe_refresh_widget);
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
		// A fixed wait, since with nothing to load there is no count change to wait for; the
		// adapter then holds no rows and no footer.
		Wait.clock(500);
		assertEquals(0, list.getAdapter().getItemCount());
	}

	@Test
	public void scrollingToTheEndLoadsNextPage() {
		// With 17 comments on a3, the first page shows 15 plus the footer, making 16 items.
		for (int i = 0; i < 17; i++) {
			TestApp.server.comments("a3").add(comment("n" + i, "读者" + i, "第" + i + "条", null, null));
		}
		open("a3");
		assertEquals(16, list.getAdapter().getItemCount());
		// Reaching the footer loads the next page: 17 comments plus the footer.
		list.smoothScrollToPosition(15);
		Wait.until(() -> list.getAdapter().getItemCount() == 18);
		list.smoothScrollToPosition(17);
		// Reaching the end again fetches an empty page, after which the footer shows its end text.
		Wait.until(() -> rows().contains("FootViewHolder[加载完了~]"));
		// n0, the first one added, sits just above the footer, so the list stays newest first
		// across both pages.
		assertEquals("ItemViewHolder2[读者0, 12-11 10:00, 第0条]", rows().get(rows().size() - 2));
	}

	@Test
	public void writeBarAsksForLogInThenOpensEditor() {
		// No uid is stored here, so a tap on the page's second child opens LoginActivity before
		// any editor.
		open("a1");
		((ViewGroup) page).getChildAt(1).performClick();
		Intent login = shadowOf(detail).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The QQ platform's showUser reports this account; the finally clears it so no later code
		// sees a signed-in account.
		ShareSDK.setAccount(QQ.NAME, new PlatformDb("qq-7", "小七", "", "m"));
		try {
			LoginActivity la = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
			la.findViewById(R.id.qq_login).performClick();
			// The platform reports on a background thread, so the test waits for LoginActivity to
			// finish.
			Wait.until(() -> la.isFinishing());
		} finally {
			ShareSDK.setAccount(QQ.NAME, null);
		}
		// After login the write bar opens the editor for article a1, with an empty pid because the
		// comment is not a reply.
		Intent editor = shadowOf(detail).getNextStartedActivity();
		assertEquals(DiyCmActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals("a1", ((ContentBo) editor.getSerializableExtra("bo")).id);
		assertEquals("", editor.getStringExtra("pid"));
	}

	@Test
	public void tapOnCommentRepliesToIt() {
		// A stored uid is enough for the tap to go straight to the editor.
		PreferencesUtils.putString(App.getInstance(), "uid", "u1");
		open("a1");
		// The second row is comment c2, whose id is handed on as pid, making the new comment a
		// reply to it.
		list.getChildAt(1).findViewById(R.id.cm_lay).performClick();
		Intent editor = shadowOf(detail).getNextStartedActivity();
		assertEquals(DiyCmActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals("a1", ((ContentBo) editor.getSerializableExtra("bo")).id);
		assertEquals("c2", editor.getStringExtra("pid"));
	}
}
