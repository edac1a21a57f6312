/*
 * Robolectric tests of the comment list screen, run against the test server in TestApp.server.
 * Each test first seeds comments into the server's list for one article with store, then opens the
 * activity for that article and waits on what the list shows through the Wait helpers. One test
 * pages through the list to its end, starts a reply and checks that a returned result and a
 * refresh both reload the list. The other shows that a new comment appears only when the
 * written-comment screen returns result code 10089.
 */
package com.tb.fuliba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.tb.fuliba.bo.ContentBo;
import com.tb.fuliba.utils.PreferencesUtils;

import cn.tb.diy.DiyCmActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CmListActivityTest {
	/**
	 * Appends one comment to the server's list for article, in call order. Its content is built
	 * from the name, and its time is fixed.
	 */
	private static void store(String article, String id, String name) {
		JsonObject c = new JsonObject();
		c.addProperty("id", id);
		c.addProperty("name", name);
		c.addProperty("content", name + "的评论");
		c.addProperty("time", "12-11 10:00");
		TestApp.server.comments(article).add(c);
	}

	private static CmListActivity open(String article) {
		// The "uid" preference is written before the activity is built, because setup() below runs
		// the activity's start-up at once.
		PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "uid", "u1");
		ContentBo bo = new ContentBo();
		bo.id = article;
		return Robolectric.buildActivity(CmListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CmListActivity.class).putExtra("bo", bo)).setup().get();
	}

	private static void scrollToEnd(RecyclerView list) {
		// Scrolls to the last adapter row, which is one past the comments (see the counts asserted
		// below). The 3000 ms clock advance lets the scroll and any page load it triggers finish.
		list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
		Wait.clock(3000);
	}

	@Test
	public void listsPagesRefreshesAndReplies() {
		// Sixteen comments make the first page hold fifteen (asserted as 15 + 1) and force a
		// second page.
		for (int i = 1; i <= 16; i++) {
			store("a2", "x" + i, "读者" + i);
		}
		CmListActivity activity = open("a2");
		RecyclerView list = activity.findViewById(R.id.list);
		// The first page must include 读者16. Row 0 is later shown to reply to x16.
		Wait.until(() -> Wait.texts(list).contains("读者16"));
		assertEquals(15 + 1, list.getAdapter().getItemCount());
		scrollToEnd(list);
		// 17 + 1 means all sixteen seeded comments are listed, plus the extra row.
		Wait.until(() -> list.getAdapter().getItemCount() == 17 + 1);
		scrollToEnd(list);
		Wait.until(() -> Wait.texts(list).contains("加载完了~"));

		list.scrollToPosition(0);
		Wait.clock(100);
		// Tapping row 0's cm_lay area starts a reply to that comment for a result.
		list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cm_lay).performClick();
		IntentForResult reply = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(DiyCmActivity.class.getName(), reply.intent.getComponent().getClassName());
		assertEquals(10090, reply.requestCode);
		assertEquals("x16", reply.intent.getStringExtra("pid"));
		assertEquals("a2", ((ContentBo) reply.intent.getSerializableExtra("bo")).id);
		store("a2", "x17", "新读者");
		// receiveResult takes the result code second, so 10089 here is the result code, not the
		// request code.
		shadowOf(activity).receiveResult(reply.intent, 10089, new Intent());
		Wait.until(() -> Wait.texts(list).contains("新读者"));

		store("a2", "x18", "又一位");
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(
				activity.findViewById(R.id.swipe_refresh_widget), "mListener")).onRefresh();
		Wait.until(() -> Wait.texts(list).contains("又一位"));
	}

	@Test
	public void firstCommentShowsOnlyOnResult10089() {
		CmListActivity activity = open("a3");
		RecyclerView list = activity.findViewById(R.id.list);
		// 0 is View.VISIBLE, so this waits until the loading view is hidden or gone.
		Wait.until(() -> activity.findViewById(R.id.loading).getVisibility() != 0);
		assertEquals(0, list.getAdapter().getItemCount());
		activity.findViewById(R.id.cm_lay).performClick();
		IntentForResult write = shadowOf(activity).getNextStartedActivityForResult();
		// The page-level comment button starts the composer with an empty pid, so the comment is
		// not a reply.
		assertEquals("", write.intent.getStringExtra("pid"));
		store("a3", "x1", "第一位");
		// With result code 1, nothing reloads: half a second later the list is still empty.
		shadowOf(activity).receiveResult(write.intent, 1, new Intent());
		Wait.clock(500);
		assertEquals(0, list.getAdapter().getItemCount());
		shadowOf(activity).receiveResult(write.intent, 10089, new Intent());
		Wait.until(() -> Wait.texts(list).contains("第一位"));
	}
}
