/*
 * Robolectric tests of the comment composer. send opens it for an article and a pid, types the
 * text and taps send. A successful post finishes the screen with result code 1 and a success
 * toast, and it stores the comment on the test server. Empty text posts nothing, and an article
 * the server rejects shows the server's message while the screen stays open.
 */
package com.tb.fuliba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.tb.fuliba.bo.ContentBo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {
	/**
	 * Returns straight after the tap. The post runs asynchronously, so callers must wait for its
	 * effects.
	 */
	private static CommentActivity send(String article, String pid, String text) {
		ContentBo bo = new ContentBo();
		bo.id = article;
		CommentActivity activity = Robolectric.buildActivity(CommentActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("bo", bo)
						.putExtra("pid", pid)).setup().get();
		((EditText) activity.findViewById(R.id.feedback_content)).setText(text);
		activity.findViewById(R.id.feedback_send_btn).performClick();
		return activity;
	}

	@Test
	public void postsTextCommentUnderArticle() {
		// Each case gives the article, the pid, the text and the toName expected on the stored
		// comment. A reply to c2 under a1 stores 厨房新手, and an empty pid stores no toName.
		String[][] cases = { { "a1", "c2", "焯水十分钟", "厨房新手" }, { "a3", "", "学到了", null } };
		for (String[] c : cases) {
			CommentActivity activity = send(c[0], c[1], c[2]);
			Wait.until(activity::isFinishing);
			assertEquals(1, shadowOf(activity).getResultCode());
			assertEquals(activity.getString(R.string.comment_success), ShadowToast.getTextOfLatestToast());
			List<JsonObject> stored = TestApp.server.comments(c[0]);
			// The newest comment is the last one in the server's list.
			JsonObject last = stored.get(stored.size() - 1);
			assertEquals(c[2], last.get("content").getAsString());
			// A missing toName field is compared as null.
			assertEquals(c[3], last.has("toName") ? last.get("toName").getAsString() : null);
		}
	}

	@Test
	public void emptyTextSendsNothingAndRefusalIsShown() {
		int before = TestApp.server.comments("a1").size();
		CommentActivity empty = send("a1", "", "");
		Wait.clock(500);
		// Empty text shows no toast at all and, as the next check shows, sends no request.
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals(before, TestApp.server.comments("a1").size());
		assertFalse(empty.isFinishing());
		// The server answers for "zz" with a refusal, whose message is shown as the toast.
		CommentActivity refused = send("zz", "", "没有这篇");
		Wait.until(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("文章不存在", ShadowToast.getTextOfLatestToast());
		assertFalse(refused.isFinishing());
	}
}
