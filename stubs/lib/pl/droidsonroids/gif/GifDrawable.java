/* Stand-in for android-gif-drawable's GifDrawable (the real aar's native decoder does not load on the JVM):
 * the file's image, decoded by BitmapFactory (for a GIF, its first frame), not animated. */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class GifDrawable extends BitmapDrawable {

	public GifDrawable(String filePath) throws IOException {
		super(Resources.getSystem(), decode(filePath));
	}

	private static Bitmap decode(String filePath) throws IOException {
		if (!new File(filePath).isFile()) {
			throw new FileNotFoundException(filePath);
		}
		Bitmap bitmap = BitmapFactory.decodeFile(filePath);
		if (bitmap == null) {
			throw new IOException("Cannot decode " + filePath);
		}
		return bitmap;
	}
}
