/*
 * Opens the system share chooser to send one local file as an image with empty text. If no
 * activity can be started, it builds the intent again with the raw path parsed as a Uri and a JPEG
 * type, then logs the exception.
 */
package cn.tb.diy;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class ShareUtils {

	public static void getShareDia(Context context, String path) {

		File f = new File(path);
		Uri u = Uri.fromFile(f);

		String shareMsg = "";
		try {

			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra("sms_body", Uri.decode(shareMsg + ""));
			intent.putExtra(Intent.EXTRA_TEXT, shareMsg + "");
			intent.putExtra(Intent.EXTRA_STREAM, u);
			intent.putExtra("subject", "diy");
			intent.setType("text/plain");
			// setType replaces the earlier text/plain, so the intent carries image/png.
			intent.setType("image/png");
			context.startActivity(Intent.createChooser(intent, "友情分享"));
		} catch (ActivityNotFoundException ex) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra("sms_body", Uri.decode(shareMsg + ""));
			intent.putExtra(Intent.EXTRA_TEXT, shareMsg + "");
			// Uri.parse of a plain path gives a Uri with no file scheme, unlike Uri.fromFile
			// above.
			intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
			intent.putExtra("subject", "diy");
			intent.setType("text/plain");
			intent.setType("image/jpeg");
			context.startActivity(Intent.createChooser(intent, "友情分享"));

			ex.printStackTrace();
		}

	}

}
