/*
 * Drives the app's update check against the local server. Each test sets the release the server
 * offers, opens a screen, and runs the main looper until the popup, toast, service or installer
 * intent that the answer brings has appeared. Popups are found as the application's latest popup
 * window, so waitPopup also checks which screen a popup belongs to. Tests that point the static
 * MyHttpUtils base URLs elsewhere put the saved value back once the request has gone out, so later
 * requests reach the local server again. Downloads are checked through the APK file under
 * StorageUtils.DIR_ROOT, by length or byte for byte against what the server sends.
 */
package com.tb.fuliba;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.tb.fuliba.http.MyHttpUtils;
import com.tb.fuliba.service.UpgradeService;
import com.tb.fuliba.utils.PreferencesUtils;
import com.tb.fuliba.utils.StorageUtils;
import com.tb.fuliba.view.ForceUpdatePopupWindow;
import com.tb.fuliba.view.LoadingView;
import com.tb.fuliba.view.UpdatePopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * This is where the download is expected to land; tests compare its length or bytes with the
	 * server's APK.
	 */
	private static File apk() {
		return new File(StorageUtils.DIR_ROOT + "fuliba-1.1.apk");
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The popup of type that screen shows (a screen left by an earlier test may still answer its check late). */
	private static PopupWindow waitPopup(Activity screen, Class<?> type) {
		Wait.until(() -> type.isInstance(popup()) && popup().isShowing() && popup().getContentView().getContext() == screen);
		return popup();
	}

	private static View view(PopupWindow pop, int id) {
		return pop.getContentView().findViewById(id);
	}

	private static HomeActivity home() {
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	private static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Each call consumes the next started activity, so two calls check two separate installer
	 * starts. Each must view the downloaded file with the APK mime type.
	 */
	private static void assertInstaller() {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("application/vnd.android.package-archive", i.getType());
		assertEquals(apk().getAbsolutePath(), i.getData().getPath());
	}

	/**
	 * True if any message logged under tag "url" matches; the argument is a regular expression, so
	 * callers escape "?".
	 */
	private static boolean asked(String urlPart) {
		return ShadowLog.getLogsForTag("url").stream().anyMatch(l -> l.msg.matches(".*" + urlPart + ".*"));
	}

	@Test
	public void homeChecksTwoSecondsAfterResumeAndShowsNewerRelease() {
		TestApp.server.setRelease(2, "0");
		// Timing starts before the activity is built, so the two seconds cover setup plus the
		// delay after resume.
		long start = System.currentTimeMillis();
		HomeActivity home = home();
		PopupWindow pop = waitPopup(home, UpdatePopupWindow.class);
		assertTrue(System.currentTimeMillis() - start >= 2000);
		// The version request must carry code=0, either as the first parameter or after another
		// one.
		assertTrue(asked("/version\\?(.*&)?code=0(&.*)?"));
		List<String> texts = Wait.texts(pop.getContentView());
		assertTrue(texts.toString(), texts.containsAll(List.of("版本名称:福利吧 1.1", "大小:0.3M", "修复已知问题，图集浏览更流畅")));
	}

	@Test
	public void gallerySettingDecidesNextStartsTabs() {
		// Starts from a saved true, so the first start below, with show false, shows 4 tabs.
		PreferencesUtils.putBoolean(app(), "showMn", true);
		for (boolean show : new boolean[] { false, true, false }) {
			TestApp.server.setShowGallery(show);
			// This start shows the tabs the previous answer saved, then saves its own ("20000" hides, "10000" shows).
			HomeActivity home = home();
			int tabs = ((ViewPager) home.findViewById(R.id.id_viewpager)).getAdapter().getCount();
			// Trace: saved true gives 4 tabs and a visible mn_lay, and that start's answer saves
			// false. The next start, with show true, then shows 3 tabs and hides mn_lay. Because
			// the values alternate, the previous save always equals !show.
			assertEquals(show ? 3 : 4, tabs);
			assertEquals(show ? View.GONE : View.VISIBLE, home.findViewById(R.id.mn_lay).getVisibility());
			// The default !show keeps the wait from passing before this start's answer has
			// actually been saved.
			Wait.until(() -> PreferencesUtils.getBoolean(app(), "showMn", !show) == show);
		}
	}

	@Test
	public void userUpdateButtonSaysNewestOrShowsRelease() {
		UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
		user.findViewById(R.id.update_img).performClick();
		Dialog loading = ShadowDialog.getLatestDialog();
		// The check shows a LoadingView dialog at once, before the server answers.
		assertTrue(loading instanceof LoadingView && loading.isShowing());
		Wait.until(() -> !loading.isShowing());
		assertEquals(user.getString(R.string.is_new), ShadowToast.getTextOfLatestToast());

		// With "1" as the second argument, back no longer closes the popup and cancel finishes the
		// screen, as the asserts below and the forced tests show.
		TestApp.server.setRelease(2, "1");
		UserActivity user2 = Robolectric.buildActivity(UserActivity.class).setup().get();
		user2.findViewById(R.id.update_img).performClick();
		PopupWindow pop = waitPopup(user2, UpdatePopupWindow.class);
		assertTrue(Wait.texts(pop.getContentView()).contains("版本名称:福利吧 1.1"));
		back(user2);
		assertTrue(pop.isShowing() && !user2.isFinishing());
		// Confirm replaces the popup with the progress popup, and back leaves that one up as well.
		view(pop, R.id.confirm_btn).performClick();
		waitPopup(user2, ForceUpdatePopupWindow.class);
		back(user2);
		assertFalse(user2.isFinishing());
	}

	@Test
	public void userUpdateCheckAnsweredWithAPageSaysServerIsDown() {
		String base = MyHttpUtils.APP_REQ_URL;
		// The server answers this path with a page instead of JSON, which the app must report as
		// the server being down.
		MyHttpUtils.APP_REQ_URL = TestApp.server.host() + "/fl/?";
		UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
		user.findViewById(R.id.update_img).performClick();
		Dialog loading = ShadowDialog.getLatestDialog();
		Wait.until(() -> !loading.isShowing());
		// Restored only after the loading dialog closes, so the request has already used the page
		// URL.
		MyHttpUtils.APP_REQ_URL = base;
		assertEquals(user.getString(R.string.server_down), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void confirmDownloadsInServiceThenInstalls() {
		TestApp.server.setRelease(2, "0");
		view(waitPopup(home(), UpdatePopupWindow.class), R.id.confirm_btn).performClick();
		// Robolectric only records a started service, so the test builds it and delivers the start
		// command itself.
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpgradeService.class.getName(), start.getComponent().getClassName());
		Robolectric.buildService(UpgradeService.class, start).create().startCommand(0, 1);
		// The service starts the installer only once the file is complete, so this waits out the
		// whole download.
		Wait.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		assertInstaller();
		int length = TestApp.server.apkBytes().length;
		assertEquals(length, apk().length());
		// The service saves the full size under "appSize".
		assertEquals(length, PreferencesUtils.getLong(app(), "appSize", 0));
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(R.layout.item_upgrate_notification, n.contentView.getLayoutId());
		View shown = n.contentView.apply(app(), new FrameLayout(app()));
		// This is the same file that the popup listed as 0.3M.
		assertTrue(Wait.texts(shown).contains("100%(292.97KB/292.97KB)"));
		assertEquals("已完成，请点击安装", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(Intent.ACTION_VIEW, shadowOf(n.contentIntent).getSavedIntent().getAction());

		// The complete file is there now: confirm opens the installer at once.
		view(waitPopup(home(), UpdatePopupWindow.class), R.id.confirm_btn).performClick();
		assertInstaller();
		// No service start means nothing is downloaded again.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void forcedCancelExitsAndConfirmDownloadsWithPercentBar() {
		TestApp.server.setRelease(2, "1");
		HomeActivity home = home();
		PopupWindow pop = waitPopup(home, UpdatePopupWindow.class);
		// Two backs on a forced release leave the screen open.
		back(home);
		back(home);
		assertFalse(home.isFinishing());
		// Cancel on a forced release finishes the screen.
		view(pop, R.id.cancel_btn).performClick();
		assertTrue(home.isFinishing());

		HomeActivity home2 = home();
		view(waitPopup(home2, UpdatePopupWindow.class), R.id.confirm_btn).performClick();
		PopupWindow force = waitPopup(home2, ForceUpdatePopupWindow.class);
		back(home2);
		back(home2);
		assertTrue(force.isShowing() && !home2.isFinishing());
		// The confirm button only shows once the download is done, and by then the bar is at 100.
		Wait.until(() -> view(force, R.id.confirm_btn).getVisibility() == View.VISIBLE);
		assertEquals(100, ((ProgressBar) view(force, R.id.update_quick_progress)).getProgress());
		assertTrue(Wait.texts(force.getContentView()).contains("100%,  0.3M"));
		assertEquals(TestApp.server.apkBytes().length, apk().length());
		// The first installer start came when the download finished; the confirm click below must
		// start it again.
		assertInstaller();
		view(force, R.id.confirm_btn).performClick();
		assertInstaller();
	}

	@Test
	public void failedCheckIsAskedAgainAtNextResume() {
		TestApp.server.setRelease(2, "0");
		String base = MyHttpUtils.APP_REQ_URL;
		// A base the check cannot reach. The wait below only needs the request logged, and the
		// failed check then leaves no popup.
		MyHttpUtils.APP_REQ_URL = "http://127.0.0.1:1/client/u/v1/";
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		Wait.until(() -> asked("http://127.0.0.1:1/client/u/v1/version\\?"));
		MyHttpUtils.APP_REQ_URL = base;
		// Resuming runs the check again, now against the local server, and its popup must appear.
		c.pause().resume();
		waitPopup(c.get(), UpdatePopupWindow.class);
	}

	@Test
	public void exitDuringForcedDownloadThenNextStartResumesIt() throws Exception {
		TestApp.server.setRelease(2, "1");
		// The server stops sending at 100000 bytes, and the wait below sees the partial file reach
		// exactly that size.
		TestApp.server.holdApk(100000);
		HomeActivity home = home();
		view(waitPopup(home, UpdatePopupWindow.class), R.id.confirm_btn).performClick();
		PopupWindow force = waitPopup(home, ForceUpdatePopupWindow.class);
		Wait.until(() -> apk().length() == 100000);
		// Cancel during the forced download finishes the screen and leaves the partial file
		// behind.
		view(force, R.id.cancel_btn).performClick();
		assertTrue(home.isFinishing());
		// From now on a download from the start stays held: only the rest may come.
		TestApp.server.releaseApk();
		TestApp.server.holdApk(100000);
		HomeActivity home2 = home();
		view(waitPopup(home2, UpdatePopupWindow.class), R.id.confirm_btn).performClick();
		PopupWindow force2 = waitPopup(home2, ForceUpdatePopupWindow.class);
		Wait.until(() -> view(force2, R.id.confirm_btn).getVisibility() == View.VISIBLE);
		// The file can only match if the second download fetched the rest after byte 100000, since
		// a request from the start stays held.
		assertArrayEquals(TestApp.server.apkBytes(), Files.readAllBytes(apk().toPath()));
	}
}
