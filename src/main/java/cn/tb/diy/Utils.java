/*
 * Static helpers for the DIY screens: dp-to-pixel conversion, rendering a view into an image file
 * under StorageUtils.DIR_RESOURCE, turning a bitmap into an in-memory JPEG stream, copying a
 * stream into a file, and hiding the soft keyboard. saveView2File draws the view into a new
 * bitmap, hands it to saveBitmap2Files, and then recycles it, so the bitmap lives only until the
 * file is written.
 */
package cn.tb.diy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.tb.fuliba.utils.StorageUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * DIY工具
 */
public class Utils {

	/**
	 * dp转px
	 */
	public static int dip2px(Context context, int dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel; for example, 3dp at density
		// 1.5 gives 4.5 + 0.5 = 5.0, so the result is 5 rather than 4.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 把View画成图片保存（jpg）
	 * @param name 文件名，保存在资源目录下
	 * @return 图片完整路径
	 */
	public static String saveView2File(View view, String name) {
		return saveView2File(view, name, Bitmap.CompressFormat.JPEG);
	}

	/**
	 * 把View画成图片，按给定格式保存
	 * @param name 文件名，保存在资源目录下
	 * @return 图片完整路径
	 */
	public static String saveView2File(View view, String name, Bitmap.CompressFormat format) {
		// The bitmap takes the view's current size, so the view must already be laid out; a width
		// or height of 0 makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		// The name is appended to the directory string exactly as given.
		File file = new File(StorageUtils.DIR_RESOURCE + name);
		saveBitmap2Files(bitmap, file.getAbsolutePath(), format);
		// Recycling right after the save frees the pixel memory at once, so nothing may use this
		// bitmap afterwards.
		bitmap.recycle();
		return file.getAbsolutePath();
	}

	/**
	 * 保存图片到文件
	 * @param format 为null时保存为jpg
	 */
	public static boolean saveBitmap2Files(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
		if (format == null) {
			format = Bitmap.CompressFormat.JPEG;
		}
		OutputStream os = null;
		try {
			os = new FileOutputStream(path);
			// Quality 100 is the highest setting, and PNG ignores it. The result of compress is
			// returned, and the finally block closes the stream whether compress succeeded or
			// threw.
			return bitmap.compress(format, 100, os);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 图片转输入流（jpg）
	 */
	public static InputStream Bitmap2InputStream(Bitmap bm) {
		// The whole image is compressed into memory first, and the returned stream reads a byte
		// copy of it.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return new ByteArrayInputStream(baos.toByteArray());
	}

	/**
	 * 输入流写入文件
	 */
	public static void inputstreamtofile(InputStream ins, File file) {
		OutputStream os = null;
		try {
			os = new FileOutputStream(file);
			// The loop copies in 8192-byte chunks until read returns -1. Writing only len bytes
			// keeps a short last chunk from adding stale bytes left over from the previous read.
			byte[] buffer = new byte[8192];
			int len;
			while ((len = ins.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (os != null) {
					os.close();
				}
				// The input stream is closed here as well, so the caller hands over ownership of
				// ins. Exceptions are printed and then swallowed.
				ins.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 隐藏软键盘
	 */
	public static void hideSoftInput(EditText editText) {
		InputMethodManager imm = (InputMethodManager) editText.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The edit text's window token is used, so the view must be attached to a window; flag 0
		// requests no special hide behaviour.
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
}
