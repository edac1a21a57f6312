/*
 * App helpers: the last path segment of a URL, opening the system installer for an apk file, byte
 * counts as text, and full-width to half-width conversion.
 */
package com.tb.fuliba.utils;

import android.content.Intent;
import android.net.Uri;

import com.tb.fuliba.App;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 应用工具
 */
public class AppUtils {

	/**
	 * 取链接最后一个"/"后的文件名
	 */
	public static String getUrlFileName(String url) {
		// With no "/" in the URL, lastIndexOf gives -1 and the whole string comes back; a URL
		// ending in "/" gives "". A query string stays attached.
		return url.substring(url.lastIndexOf("/") + 1);
	}

	/**
	 * 打开安装界面安装apk
	 * @param path apk的完整路径
	 */
	public static void InstanceApk(String path) {
		// The apk is given as a file Uri. The intent starts from the application instance, which
		// is why it needs NEW_TASK.
		Uri uri = Uri.fromFile(new File(path));
		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
		App.getInstance().startActivity(installIntent);
	}

	/**
	 * 字节数转成可读的大小，如 1.50MB
	 */
	public static String size(long bytes) {
		// Each threshold is a power of 1024. For example, 1572864 bytes gives "1.50MB", while 1023
		// gives "1023B" with no decimals.
		DecimalFormat df = new DecimalFormat("0.00");
		if (bytes < 1024) {
			return bytes + "B";
		} else if (bytes < 1024 * 1024) {
			return df.format(bytes / 1024f) + "KB";
		} else if (bytes < 1024 * 1024 * 1024) {
			return df.format(bytes / (1024f * 1024f)) + "MB";
		} else {
			return df.format(bytes / (1024f * 1024f * 1024f)) + "GB";
		}
	}

	/**
	 * 全角转半角，长度不变（TextView排版时半角全角混排会乱）
	 */
	public static String toDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				// 全角空格
				c[i] = (char) 32;
			} else if (c[i] > 65280 && c[i] < 65375) {
				// Characters strictly between 65280 and 65375 move down by 65248, so 65281 becomes
				// 33; each character maps to one character, and all others stay as they are.
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}
}
