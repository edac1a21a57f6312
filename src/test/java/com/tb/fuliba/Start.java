package com.tb.fuliba;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): TestApp has started the replacement server and played the phone's part;
 * this launches the manifest's launcher activity, lets each home tab load, prints what it shows
 * and writes a screenshot of each tab under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		// The launcher is taken from the manifest, not named here, so this starts whatever the
		// package launches; the cast below assumes that class is a HomeActivity.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		ComponentName main = launch.getComponent();
		System.out.println("server: " + TestApp.server.host() + ", launcher: " + main.getClassName());
		@SuppressWarnings("unchecked")
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(
				(Class<HomeActivity>) Class.forName(main.getClassName()), launch).setup();
		HomeActivity home = controller.get();
		ViewPager pager = home.findViewById(R.id.id_viewpager);
		for (int tab = 0; tab < pager.getAdapter().getCount(); tab++) {
			pager.setCurrentItem(tab, false);
			// A final copy for the lambda, since tab changes each pass.
			final int page = tab;
			Wait.until(() -> loaded(home, page));
			// Half a second of fake clock lets posts delayed after loading run before the tab is
			// printed and drawn.
			Wait.clock(500);
			View root = home.getWindow().getDecorView();
			View shown = page(home, tab);
			android.webkit.WebView web = shown.findViewById(R.id.web_view);
			System.out.println("== tab " + tab + ": " + Wait.texts(shown)
					+ (web == null ? "" : " page " + shadowOf(web).getLastLoadedUrl()));
			String png = "target/screen-" + tab + ".png";
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screenshot: " + png);
		}
		// The activity is torn down before the shared server is stopped.
		controller.pause().stop().destroy();
		TestApp.server.stop();
	}

	/**
	 * The fragment's view, or null while that fragment has not made its view yet.
	 */
	private static View page(HomeActivity home, int tab) {
		ViewPager pager = home.findViewById(R.id.id_viewpager);
		return ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
	}

	/** A list tab has loaded when its list has rows; the game tab when its page is set. */
	private static boolean loaded(HomeActivity home, int tab) {
		View page = page(home, tab);
		if (page == null) {
			return false;
		}
		RecyclerView list = page.findViewById(R.id.list);
		// A list with one child or none counts as not loaded yet; a page with no list, as the game
		// tab, counts as loaded at once.
		return list == null || list.getChildCount() > 1;
	}
}
