/*
 * Drives DiyCmActivity under Robolectric with native graphics, starting it with a ContentBo for
 * article a1 and a "pid" extra. Helpers tap stickers in the picker popup, send synthetic one- and
 * two-finger touches to the preview canvas, and measure what the canvas draws by counting strongly
 * red, green or blue pixels. The tests cover stickers, text and gallery pictures; moving, scaling,
 * mirroring and deleting layers; saving through CutActivity; and sending the reply to the test
 * server, then reading back the server's comment list.
 */
package cn.tb.diy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tb.fuliba.R;
import com.tb.fuliba.TestApp;
import com.tb.fuliba.Wait;
import com.tb.fuliba.bo.ContentBo;
import com.tb.fuliba.http.MyHttpUtils;
import com.tb.fuliba.utils.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The picture-comment editor, started as CmFragment starts it, on article a1. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiyCmActivityTest {
	private DiyCmActivity a;
	/**
	 * The preview layout; every sticker, text or picture added becomes one child, so the child
	 * count is the number of layers.
	 */
	private FrameLayout canvas;

	private void start(String pid) {
		ContentBo bo = new ContentBo();
		bo.id = "a1";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiyCmActivity.class);
		intent.putExtra("bo", bo);
		intent.putExtra("pid", pid);
		// setup takes the activity through create to visible, so the canvas is laid out before any
		// test touches it.
		a = Robolectric.buildActivity(DiyCmActivity.class, intent).setup().get();
		canvas = a.findViewById(R.id.preview_layout);
	}

	/** Taps sticker i of the picker (desc.txt "js": 0 a red circle, 1 a blue square). */
	private void sticker(int i) {
		a.findViewById(R.id.tiezhi_tv).performClick();
		Wait.clock(500);
		// The picker opens as a popup window, which is read back as the latest one shown.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ViewGroup) ((ViewGroup) pop.getContentView().findViewById(R.id.emoji_viewPager)).getChildAt(0)).getChildAt(i).performClick();
		Wait.clock(500);
	}

	/** Pixels whose channel (0 r, 1 g, 2 b) leads the other two by 60. */
	private static int count(Bitmap b, int channel) {
		int n = 0;
		for (int x = 0; x < b.getWidth(); x++) {
			for (int y = 0; y < b.getHeight(); y++) {
				int p = b.getPixel(x, y);
				int[] c = { Color.red(p), Color.green(p), Color.blue(p) };
				// A pixel counts when the chosen channel beats both others by more than 60. For
				// example, (200,50,50) counts as red, while (200,150,50) does not, because 200 -
				// 60 = 140 is not above 150.
				n += c[channel] - 60 > Math.max(c[(channel + 1) % 3], c[(channel + 2) % 3]) ? 1 : 0;
			}
		}
		return n;
	}

	private int count(int channel) {
		// The canvas is rendered at its current size into an offscreen bitmap, so the count
		// reflects exactly what the canvas would draw.
		Bitmap b = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
		canvas.draw(new Canvas(b));
		return count(b, channel);
	}

	/** One finger on the canvas: down at the first point, moves through the next, up at the last. */
	private void drag(int... xy) {
		for (int i = 0; i < xy.length; i += 2) {
			// The first pair is DOWN, the last pair is UP, and every pair in between is MOVE; two
			// pairs make a tap. The tests repeat the final point, so the last MOVE and the UP land
			// on the same spot.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xy[i], xy[i + 1], 0));
		}
		Wait.clock(500);
	}

	private void pinch(int action, int... xy) {
		MotionEvent.PointerProperties[] pp = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] pc = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		for (int i = 0; i < 2; i++) {
			pp[i].id = i;
			pc[i].x = xy[2 * i];
			pc[i].y = xy[2 * i + 1];
		}
		// Both pointers go into one event with pointer count 2; the caller's action carries the
		// pointer index for POINTER_DOWN and POINTER_UP.
		canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** Save, then confirm on the crop screen, whose result goes back; returns the crop's path. */
	private String saveAndCrop() {
		a.findViewById(R.id.diy_save_btn).performClick();
		// Save must start the crop screen for a result; a real CutActivity is then built from that
		// same intent.
		Intent cut = shadowOf(a).getNextStartedActivityForResult().intent;
		CutActivity c = Robolectric.buildActivity(CutActivity.class, cut).setup().get();
		c.findViewById(R.id.touch_audio).performClick();
		// Finishing right after the confirm tap shows that the crop has set its result.
		assertTrue(c.isFinishing());
		// The crop's result is delivered back to the editor as if the system had returned it.
		shadowOf(a).receiveResult(cut, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		return shadowOf(c).getResultIntent().getStringExtra("url");
	}

	private static byte[] get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void stickersFromDescAreAddedToTheCanvas() {
		start("");
		sticker(0);
		sticker(1);
		// Each sticker adds exactly one child.
		assertEquals(2, canvas.getChildCount());
		// Red pixels from the circle and blue pixels from the square are both on the canvas.
		assertTrue(count(0) > 1000 && count(2) > 4000);
		View first = canvas.getChildAt(0);
		// bringToFront moves a view to the end of the child list, which is drawn last, on top.
		first.bringToFront();
		assertSame(first, canvas.getChildAt(1));
	}

	@Test
	public void textStickerFromTheDialog() {
		start("");
		a.findViewById(R.id.jiazi_tv).performClick();
		Wait.clock(500);
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.confirm_edit).performClick();
		// Confirming empty text shows the empty-input toast and keeps the dialog open.
		assertEquals("亲，输入内容不能为空~", ShadowToast.getTextOfLatestToast());
		((EditText) d.findViewById(R.id.edt_diy)).setText("好吃");
		d.findViewById(R.id.confirm_edit).performClick();
		Wait.clock(500);
		assertFalse(d.isShowing());
		assertEquals(1, canvas.getChildCount());
		assertTrue(count(0) > 100);
	}

	@Test
	public void pictureFromTheGallery() throws Exception {
		start("");
		a.findViewById(R.id.bendi_tv).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A row whose picture can't be read is told and adds nothing.
		Uri unread = a.getContentResolver().insert(pick.getData(), new ContentValues());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(unread));
		assertEquals("图片读取失败", ShadowToast.getTextOfLatestToast());
		assertEquals(0, canvas.getChildCount());
		// The picker's part: a photo in the media store, whose row names its file.
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "green.png");
		Uri row = a.getContentResolver().insert(pick.getData(), values);
		Bitmap green = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
		green.eraseColor(Color.GREEN);
		try (OutputStream out = a.getContentResolver().openOutputStream(row)) {
			// The PNG is written through the resolver, so the activity reads it back from the same
			// row Uri.
			green.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(row));
		Wait.clock(500);
		assertEquals(1, canvas.getChildCount());
		// A 100x80 picture is 8000 pixels, so at least that many green pixels means it is drawn at
		// its full size or larger.
		assertTrue(count(1) >= 100 * 80);
	}

	@Test
	public void movingScalingMirroringDeletingAndClearingLayers() {
		start("");
		sticker(0);
		// The blue 96x96 square lands at (112,25)-(208,121); its delete handle is its left-top corner.
		sticker(1);
		// Down inside the square at (135,50), away from its handles, then three moves of (10,10)
		// add up to (30,30).
		drag(135, 50, 145, 60, 155, 70, 165, 80, 165, 80);
		// Moved by (30,30): the rotate handle at the right-bottom (238,151) is dragged out to scale 1.5.
		drag(238, 151, 262, 175, 262, 175);
		// Now (118,31)-(262,175); the mirror handle at its left-bottom flips it, so delete is at the right-top.
		drag(118, 175, 118, 175);
		drag(262, 31, 262, 31);
		assertEquals(1, canvas.getChildCount());
		// No strongly blue pixel is left once the square is deleted.
		assertEquals(0, count(2));
		a.findViewById(R.id.diy_reset_btn).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Reset asks for confirmation in a popup, and confirming removes every layer.
		pop.getContentView().findViewById(R.id.diy_delete_confirm).performClick();
		assertEquals(0, canvas.getChildCount());
	}

	@Test
	public void saveRendersTheCanvasAndTheCropReturnsASquare() throws Exception {
		start("");
		sticker(1);
		a.findViewById(R.id.diy_save_btn).performClick();
		ShadowActivity.IntentForResult cut = shadowOf(a).peekNextStartedActivityForResult();
		assertEquals(CutActivity.class.getName(), cut.intent.getComponent().getClassName());
		// The request code must match the one the editor expects back from the crop.
		assertEquals(10086, cut.requestCode);
		// Reference count taken from the sticker asset; the saved image and the crop must each
		// match it within 400 pixels, which allows for edges changed by scaling.
		int blue = count(BitmapFactory.decodeStream(a.getAssets().open("diy/js/2.png")), 2);
		assertEquals(blue, count(BitmapFactory.decodeFile(cut.intent.getStringExtra("url")), 2), 400);
		Bitmap crop = BitmapFactory.decodeFile(saveAndCrop());
		// The crop is a square whose side equals the canvas height.
		assertEquals(canvas.getHeight(), crop.getWidth());
		assertEquals(crop.getWidth(), crop.getHeight());
		assertEquals(blue, count(crop, 2), 400);
		// After the crop, the preview area and the send button are both shown.
		assertEquals(View.VISIBLE, a.findViewById(R.id.review_lay).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.feedback_send_btn).getVisibility());
	}

	@Test
	public void sendPostsTheReplyAndTheServerListsIt() throws Exception {
		// Signs in on the test server as a qq user, and the returned uid is stored under the "uid"
		// preference before the activity starts.
		String login = new String(get(MyHttpUtils.NET_URL + "login?tid=t9&name=%E5%B0%8F%E7%BE%8E&icon=&source=qq"), "UTF-8");
		PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "uid",
				JsonParser.parseString(login).getAsJsonObject().getAsJsonObject("response").get("uid").getAsString());
		// pid "c2" names the comment being replied to; the listed row's toName is checked below.
		start("c2");
		sticker(1);
		String url = saveAndCrop();
		a.findViewById(R.id.feedback_send_btn).performClick();
		// Sending is asynchronous, so the test waits until the activity finishes.
		Wait.until(() -> a.isFinishing());
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// This result code is what the screen that started the editor receives after a successful
		// send.
		assertEquals(10089, shadowOf(a).getResultCode());
		String list = new String(get(MyHttpUtils.NET_URL2 + "comment?id=a1&pageNo=1&pageSize=15"), "UTF-8");
		JsonObject row = JsonParser.parseString(list).getAsJsonObject().getAsJsonArray("response").get(0).getAsJsonObject();
		assertEquals("小美", row.get("name").getAsString());
		assertEquals("厨房新手", row.get("toName").getAsString());
		// The image the server lists must equal the uploaded crop file byte for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get(url)), get(row.get("image").getAsString()));
	}

	@Test
	public void emptyCanvasAsksForASticker() {
		start("");
		a.findViewById(R.id.diy_save_btn).performClick();
		assertEquals("亲，添加一个贴纸试试", ShadowToast.getTextOfLatestToast());
		// An empty canvas starts no activity at all.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void onlyTheSelectedLayersHandlesActAndAMissFallsThrough() {
		start("");
		sticker(0);
		sticker(1);
		// The square moves 100 to the right, off the circle, which it unselected when added.
		drag(135, 50, 160, 50, 185, 50, 210, 50, 235, 50, 235, 50);
		// This spot is also the circle's delete handle, but the circle is unselected, so the tap
		// removes nothing.
		drag(112, 25, 112, 25);
		assertEquals(2, canvas.getChildCount());
		// A tap on the circle passes the square and selects the circle; now its delete handle acts.
		drag(150, 80, 150, 80);
		drag(112, 25, 112, 25);
		assertEquals(1, canvas.getChildCount());
		assertEquals(0, count(0));
	}

	@Test
	public void twoFingersScaleTheLayerAboutItsCentre() {
		start("");
		sticker(1);
		// Pointer index 1, shifted into the action's index bits, marks the second finger.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 140, 50, 0));
		// Both finger pairs share the midpoint (160,73); the spread between the fingers grows from
		// about 61 to about 92, roughly 1.5 times.
		pinch(MotionEvent.ACTION_POINTER_DOWN | second, 140, 50, 180, 96);
		pinch(MotionEvent.ACTION_MOVE, 130, 38, 190, 108);
		pinch(MotionEvent.ACTION_POINTER_UP | second, 130, 38, 190, 108);
		canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 130, 38, 0));
		// 1.5 times about (160,73): the delete handle went from (112,25) to about (88,1).
		drag(88, 1, 88, 1);
		assertEquals(0, canvas.getChildCount());
	}

	@Test
	public void leavingThePickerTextOrCropWithoutAResultChangesNothing() {
		start("");
		a.findViewById(R.id.bendi_tv).performClick();
		// A cancelled pick, with null data, must not add a layer.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		a.findViewById(R.id.jiazi_tv).performClick();
		Wait.clock(500);
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel_edit).performClick();
		assertEquals(0, canvas.getChildCount());
		sticker(1);
		a.findViewById(R.id.diy_save_btn).performClick();
		Intent cut = shadowOf(a).getNextStartedActivityForResult().intent;
		CutActivity c = Robolectric.buildActivity(CutActivity.class, cut).setup().get();
		// Leaving through btn_preview sets a result that must leave the editor as it was, with the
		// canvas shown and send hidden.
		c.findViewById(R.id.btn_preview).performClick();
		shadowOf(a).receiveResult(cut, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		assertEquals(View.VISIBLE, canvas.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.feedback_send_btn).getVisibility());
		// After a crop, re-edit goes back to the canvas and hides send again.
		saveAndCrop();
		a.findViewById(R.id.diy_reset_btn2).performClick();
		assertEquals(View.VISIBLE, canvas.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.feedback_send_btn).getVisibility());
	}

	@Test
	public void aFailedSendSaysSoAndKeepsTheScreen() {
		start("");
		sticker(1);
		saveAndCrop();
		// With the test server stopped, the send fails at the network.
		TestApp.server.stop();
		a.findViewById(R.id.feedback_send_btn).performClick();
		Wait.until(() -> "网络不给力，请稍后再试~".equals(ShadowToast.getTextOfLatestToast()));
		// After the failure toast, the screen stays open.
		assertFalse(a.isFinishing());
	}
}
