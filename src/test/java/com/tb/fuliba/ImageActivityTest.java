package com.tb.fuliba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tb.fuliba.fragment.WebFragment;
import com.tb.fuliba.utils.StorageUtils;
import com.tb.fuliba.view.MatrixImageViewNoEdit;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric tests of the image viewer, reached the way a user would from an article's image.
 * NATIVE graphics mode makes the decoded test images report real sizes, which are checked as width
 * 160. view opens the detail page, taps image i through the bridge and builds the viewer it
 * started. zoomable waits until the current page has its zoomable child and the plain img view is
 * gone. Still images close on a tap, show page labels and save to DIR_IMG, while gifs download to
 * DIR_RESOURCE with a progress ring and are reused from that file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageActivityTest {
	/** Opens article id, taps its image i on the page and runs the viewer that starts. */
	static ImageActivity view(String id, int i) {
		DetailActivity detail = DetailActivityTest.open(id);
		WebFragment.JsInteration news = DetailActivityTest.bridge(detail);
		news.getTitlePre();
		news.getBody();
		news.imgOnClick(i);
		// The viewer is built from the very intent the detail page started.
		return Robolectric.buildActivity(ImageActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
	}

	/** The current page's zoomable image, once loaded. */
	static MatrixImageViewNoEdit zoomable(ImageActivity viewer) {
		ViewPager pager = viewer.findViewById(R.id.id_viewpager);
		// getItem returns the fragment for the current position, and its view holds the preview
		// layout.
		View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
		ViewGroup preview = page.findViewById(R.id.preview_layout);
		Wait.until(() -> preview.getChildCount() > 0);
		assertEquals(View.GONE, page.findViewById(R.id.img).getVisibility());
		return (MatrixImageViewNoEdit) preview.getChildAt(0);
	}

	@Test
	public void stillImageIsShownZoomableAndTapCloses() {
		ImageActivity viewer = view("a1", 1);
		TextView pageNum = viewer.findViewById(R.id.page_num);
		assertEquals("2/2", pageNum.getText().toString());
		MatrixImageViewNoEdit image = zoomable(viewer);
		image.bringToFront();
		float x = image.getWidth() / 2f, y = image.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point and time count as a tap on the image, which finishes
		// the viewer.
		image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		assertTrue(viewer.isFinishing());
		((ViewPager) viewer.findViewById(R.id.id_viewpager)).setCurrentItem(0);
		// Even while finishing, the pager still updates the label, to 1/2 for the first image.
		assertEquals("1/2", pageNum.getText().toString());
	}

	@Test
	public void gifIsDownloadedWithRingProgressThenShown() {
		ImageActivity viewer = view("a2", 0);
		View ring = viewer.findViewById(R.id.progressBar);
		ImageView gif = viewer.findViewById(R.id.GifImageView);
		Wait.until(() -> ring.getVisibility() == View.GONE);
		// The ring's private progress field reads 100 once the download is complete.
		assertEquals(100, (int) ReflectionHelpers.getField(ring, "progress"));
		assertNotNull(gif.getDrawable());
		// The gif is stored under DIR_RESOURCE by its file name.
		File file = new File(StorageUtils.DIR_RESOURCE + "a2-1.gif");
		assertEquals(160, BitmapFactory.decodeFile(file.getPath()).getWidth());
		viewer.findViewById(R.id.save).performClick();
		// Saving a gif only shows the 图片正在下载 toast.
		assertEquals("图片正在下载", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void gifSeenBeforeIsShownFromItsFileWithoutDownloading() {
		ImageActivity first = view("a2", 0);
		Wait.until(() -> first.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		// The modification time is set to a marker value. A second download would rewrite the file
		// and change it.
		new File(StorageUtils.DIR_RESOURCE + "a2-1.gif").setLastModified(1000);
		ImageActivity again = view("a2", 0);
		// The ring is never shown, because the gif comes straight from its file.
		assertEquals(View.GONE, again.findViewById(R.id.progressBar).getVisibility());
		assertNotNull(((ImageView) again.findViewById(R.id.GifImageView)).getDrawable());
		assertEquals(1000, new File(StorageUtils.DIR_RESOURCE + "a2-1.gif").lastModified());
	}

	@Test
	public void saveWritesStillPictureToImageFolder() {
		ImageActivity viewer = view("a1", 0);
		zoomable(viewer);
		viewer.findViewById(R.id.save).performClick();
		String path = StorageUtils.DIR_IMG + "a1-1.jpg";
		assertEquals("已保存到:" + path, ShadowToast.getTextOfLatestToast());
		assertEquals(160, BitmapFactory.decodeFile(path).getWidth());
		// The file is deleted so that the save after rotation must write it again.
		new File(path).delete();
		// After a rotation the restored page shows and saves its picture.
		ImageActivity turned = Robolectric.buildActivity(ImageActivity.class, viewer.getIntent()).setup().recreate().get();
		// Waiting for the restored page's image makes sure the picture is loaded before saving.
		zoomable(turned);
		turned.findViewById(R.id.save).performClick();
		assertEquals(160, BitmapFactory.decodeFile(path).getWidth());
	}
}
