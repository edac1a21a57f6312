/*
 * Chooses the cache folders once, placing them on external storage when it is mounted and under
 * the app's files folder otherwise, then creates the resource and image folders if absent. The
 * static path fields stay null until initCacheDir runs, so it must be called before they are read.
 */
package com.tb.fuliba.utils;

import android.os.Environment;

import com.tb.fuliba.App;

import java.io.File;

/**
 * 存储设备相关
 */
public class StorageUtils {
	// 应用标识，用于新建不同软件的缓存文件
	public static String APP_FLAG = ".fuliba";

	// 获取的SDCARD路径
	public static String SDCARD_ROOT;

	// 获取缓存文件目录
	public static String DIR_ROOT;

	public static String DIR_IMG;

	// 资源存储目录
	public static String DIR_RESOURCE;

	/**
	 * 检查目录是否存在,不存在则创建目录
	 */
	public static void initCacheDir() {
		// 检测存储设备是否已经挂载sdcard,否则使用内置storage
		String state = Environment.getExternalStorageState();

		/*
		 * MEDIA_MOUNTED表明在SDCARD可用,已经挂载
		 */
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			// When no card is mounted, every path falls back to the app's own files folder.
			SDCARD_ROOT = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			DIR_ROOT = Environment.getExternalStorageDirectory() + "/"
					+ APP_FLAG + "/";
			DIR_IMG = Environment.getExternalStorageDirectory() + "/福利速递/";
		} else {
			SDCARD_ROOT = App.getInstance().getFilesDir().getAbsolutePath();
			DIR_ROOT = App.getInstance().getFilesDir() + "/" + APP_FLAG + "/";
			DIR_IMG = App.getInstance().getFilesDir() + "/福利速递/";
		}
		// DIR_ROOT already ends in a slash, so with root R this gives R/.fuliba//resource/; File
		// treats the repeated separator as one.
		DIR_RESOURCE = DIR_ROOT + "/resource/";

		File diyDir = new File(DIR_RESOURCE);
		if (!diyDir.exists()) {
			diyDir.mkdirs();
		}

		File dirImg = new File(DIR_IMG);
		if (!dirImg.exists()) {
			dirImg.mkdirs();
		}
	}
}
