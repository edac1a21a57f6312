/*
 * Exercises UserActivity's login, logout, feedback and about paths, with a fresh UserActivity
 * opened before each test. Sign-in goes through ShareSDK.setAccount, with icons served by the
 * local server, and both platforms' accounts are cleared after each test. The login helpers pause
 * the user screen before opening LoginActivity, so a later ctl.resume() replays the return to it.
 * The saved "uid" is the main result: the server's id for the account, or "" when logged out or
 * after a failed login.
 */
package com.tb.fuliba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tb.fuliba.bo.UserInfo;
import com.tb.fuliba.http.MyHttpUtils;
import com.tb.fuliba.utils.PreferencesUtils;
import com.tb.fuliba.view.LoadingView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserActivityTest {
	/**
	 * The controller is kept so tests can pause and resume this same user screen.
	 */
	private ActivityController<UserActivity> ctl;
	private UserActivity user;

	@Before
	public void open() {
		ctl = Robolectric.buildActivity(UserActivity.class).setup();
		user = ctl.get();
	}

	/**
	 * Clears both platforms after each test, so no signed-in account reaches the next test.
	 */
	@After
	public void signOut() {
		ShareSDK.setAccount(QQ.NAME, null);
		ShareSDK.setAccount(SinaWeibo.NAME, null);
	}

	private static void signIn(String platform, String id, String name, String icon) {
		// The icon is a path on the local server, which the avatar later loads from.
		ShareSDK.setAccount(platform, new PlatformDb(id, name, TestApp.server.host() + icon, "m"));
	}

	private LoginActivity openLogin() {
		// The screen is paused as when LoginActivity covers it; tests call ctl.resume() to bring
		// it back.
		ctl.pause();
		user.findViewById(R.id.login_lay).performClick();
		Intent intent = shadowOf(user).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	private String login(int button) {
		LoginActivity login = openLogin();
		login.findViewById(button).performClick();
		// Login finishes the activity once the answer is handled, and this returns "" if no uid
		// was saved.
		Wait.until(login::isFinishing);
		return PreferencesUtils.getString(user, "uid", "");
	}

	private static String shown(UserActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int avatarWidth(UserActivity a) {
		// Only the bitmap width is compared: 80 for the logged-out picture, 160 once the server's
		// icon has loaded.
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.user_img)).getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void showsLoggedOutStateOrStoredUser() {
		assertEquals(user.getString(R.string.no_login), shown(user, R.id.title_user_tv));
		assertEquals("登入/注册", shown(user, R.id.user_name));
		assertEquals(80, avatarWidth(user));
		signIn(QQ.NAME, "qq-1", "小明", "/img/me.png");
		login(R.id.qq_login);
		assertEquals("小明", new UserInfo().getUserInfo(user).userName);
		// A new screen must read the stored user, and its avatar arrives later, hence the wait.
		UserActivity again = Robolectric.buildActivity(UserActivity.class).setup().get();
		assertEquals(user.getString(R.string.login_ed), shown(again, R.id.title_user_tv));
		assertEquals("小明", shown(again, R.id.user_name));
		Wait.until(() -> avatarWidth(again) == 160);
	}

	@Test
	public void logsInThroughQqAndWeiboAndKeepsUidPerAccount() {
		signIn(QQ.NAME, "qq-1", "小明", "/img/me.png");
		signIn(SinaWeibo.NAME, "wb-9", "微博君", "/img/wb.png");
		// Each account keeps its own uid: QQ gets u1, Weibo gets u2, and QQ again gets u1.
		assertEquals("u1", login(R.id.qq_login));
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingView);
		// A successful login must also broadcast the login action.
		assertTrue(shadowOf(user.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.tb.fuliba.login".equals(i.getAction())));
		assertEquals(user.getString(R.string.login_ed), shown(user, R.id.title_user_tv));
		assertEquals("小明", shown(user, R.id.user_name));
		Wait.until(() -> avatarWidth(user) == 160);
		// Resumed before each further login, because openLogin pauses the screen again.
		ctl.resume();
		assertEquals("u2", login(R.id.wb_login));
		assertEquals("微博君", shown(user, R.id.user_name));
		ctl.resume();
		assertEquals("u1", login(R.id.qq_login));
	}

	@Test
	public void loginErrorsAreToldAndKeepUserLoggedOut() {
		LoginActivity login = openLogin();
		// No QQ account has been set, so this login fails with a toast.
		login.findViewById(R.id.qq_login).performClick();
		Wait.until(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
		// An account with an empty id is refused with a different toast.
		signIn(SinaWeibo.NAME, "", "无名", "");
		login.findViewById(R.id.wb_login).performClick();
		Wait.until(() -> "缺少账号".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		// After each error the login screen stays open and the loading dialog is closed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// A page in place of the server's JSON, as a proxy's error page.
		String base = MyHttpUtils.NET_URL;
		MyHttpUtils.NET_URL = TestApp.server.host() + "/fl/?";
		// Reset so that the wait sees only this attempt's toast.
		ShadowToast.reset();
		login.findViewById(R.id.wb_login).performClick();
		Wait.until(() -> user.getString(R.string.server_down).equals(ShadowToast.getTextOfLatestToast()));
		MyHttpUtils.NET_URL = base;
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// None of the failed attempts saved a uid.
		assertEquals("", PreferencesUtils.getString(user, "uid", ""));
	}

	@Test
	public void cancelButtonLogsOut() {
		signIn(QQ.NAME, "qq-1", "小明", "/img/me.png");
		login(R.id.qq_login);
		ctl.resume();
		LoginActivity login = openLogin();
		// Cancel clears the saved uid and avatar path, and the user screen shows the logged-out
		// state once it is resumed.
		login.findViewById(R.id.login_cancel).performClick();
		assertTrue(login.isFinishing());
		ctl.resume();
		assertEquals("", PreferencesUtils.getString(user, "uid", ""));
		assertEquals("", PreferencesUtils.getString(user, "user_img", ""));
		assertEquals(user.getString(R.string.no_login), shown(user, R.id.title_user_tv));
		assertEquals("登入/注册", shown(user, R.id.user_name));
		Wait.until(() -> avatarWidth(user) == 80);
	}

	@Test
	public void feedbackSendsCutTextWithUid() throws Exception {
		signIn(QQ.NAME, "qq-1", "小明", "/img/me.png");
		login(R.id.qq_login);
		user.findViewById(R.id.feedback_img).performClick();
		FeedbackActivity fb = Robolectric.buildActivity(FeedbackActivity.class, shadowOf(user).getNextStartedActivity()).setup().get();
		EditText box = fb.findViewById(R.id.feedback_content);
		// 250 copies of one character; the server must receive only the first 200.
		box.setText(new String(new char[250]).replace('\0', '好'));
		fb.findViewById(R.id.feedback_send_btn).performClick();
		// The box is cleared once sending succeeds.
		Wait.until(() -> box.length() == 0);
		assertEquals(fb.getString(R.string.comment_success), ShadowToast.getTextOfLatestToast());
		assertEquals(1, TestApp.server.feedback.size());
		assertEquals(200, TestApp.server.feedback.get(0).get("content").getAsString().length());
		assertEquals("u1", TestApp.server.feedback.get(0).get("uid").getAsString());
		int toasts = ShadowToast.shownToastCount();
		// A second send with the now empty box must show no toast. The sleep and clock(0) let any
		// reply arrive and run before the count is checked.
		fb.findViewById(R.id.feedback_send_btn).performClick();
		Thread.sleep(300);
		Wait.clock(0);
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void aboutShowsNameAndVersion() {
		user.findViewById(R.id.about_img).performClick();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(user).getNextStartedActivity()).setup().get();
		// The about screen must show the app name and the version line.
		assertTrue(Wait.texts(about.getWindow().getDecorView()).containsAll(Arrays.asList("福利吧", "版本 1.0")));
	}
}
