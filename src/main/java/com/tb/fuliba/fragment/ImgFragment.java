/*
 * Shows one slide with its title and text, picking a display path by whether the source URL ends
 * in ".gif". GIF sources are fetched through the app's DownloadManager into a file in
 * StorageUtils.DIR_RESOURCE named after the URL, then decoded into a GifDrawable, while the
 * circular bar tracks the download. Other images go through Universal Image Loader, and each
 * loaded bitmap is wrapped in a MatrixImageViewNoEdit whose close event is forwarded to the
 * CloseInf given by the host. setListener reads imageBo and the fields filled by initData and
 * initView, so setData and those hooks must come first.
 */
package com.tb.fuliba.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tb.fuliba.App;
import com.tb.fuliba.R;
import com.tb.fuliba.bo.ImageBo;
import com.tb.fuliba.inf.CloseInf;
import com.tb.fuliba.loading.CircleProgressBar;
import com.tb.fuliba.update.DownloadInfo;
import com.tb.fuliba.update.DownloadManager;
import com.tb.fuliba.update.DownloadService;
import com.tb.fuliba.utils.AppUtils;
import com.tb.fuliba.utils.StorageUtils;
import com.tb.fuliba.view.MatrixImageViewNoEdit;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 幻灯片fragment界面（图片）
 */
public class ImgFragment extends BaseFragment {
	/**
	 * Shared Universal Image Loader singleton, fetched in initData.
	 */
	private ImageLoader imageLoader;
	/**
	 * The same placeholder drawable is used while loading, for an empty URI and on failure; images
	 * are cached in memory and on disk and decoded as RGB_565, which takes 2 bytes per pixel
	 * instead of the 4 of ARGB_8888.
	 */
	protected DisplayImageOptions options;
	private FrameLayout preview_layout;
	private GifImageView gifImageView;
	private TextView titleTv, contentTv;
	private ImageView img;
	private ImageBo imageBo;
	private CircleProgressBar circleProgressBar;
	/**
	 * Download state for the GIF path, set in loadGif and reused by its branches.
	 */
	private DownloadManager downloadManager;
	private HttpHandler<File> httpHandler;
	private DownloadInfo downloadInfo;

	/**
	 * Bitmap对象，该对象中有图片数据。
	 */
	public Bitmap bitmap = null;

	/**
	 * Receives the close event of the zoomable view built for still images.
	 */
	private CloseInf closeInf;

	public void setCloseInf(CloseInf closeInf) {
		this.closeInf = closeInf;
	}

	public static ImgFragment newInstance() {
		ImgFragment fragment = new ImgFragment();
		return fragment;
	}

	/**
	 * Must be called before setListener runs, because that method dereferences imageBo and
	 * imageBo.src with no null checks.
	 */
	public void setData(ImageBo imgBo) {
		this.imageBo = imgBo;
	}

	@Override
	protected void initData() {
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.test).showImageForEmptyUri(R.drawable.test).showImageOnFail(R.drawable.test).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		setContentView(R.layout.img_colect);

		preview_layout = getViewById(R.id.preview_layout);
		gifImageView = getViewById(R.id.GifImageView);
		circleProgressBar = getViewById(R.id.progressBar);
		titleTv = getViewById(R.id.title);
		contentTv = getViewById(R.id.img_content);
		img = getViewById(R.id.img);
	}

	@Override
	protected void setListener() {
		// An empty or null title keeps whatever text the layout already holds; the content text
		// below works the same way.
		if (!TextUtils.isEmpty(imageBo.title)) {
			titleTv.setText(imageBo.title);
		}

		if (!TextUtils.isEmpty(imageBo.content)) {
			contentTv.setText(imageBo.content);
		}

		// The match is case-sensitive, so "a.gif" takes the GIF path while "a.GIF" is loaded as a
		// still image.
		if (imageBo.src.endsWith(".gif")) {
			preview_layout.setVisibility(View.GONE);
			gifImageView.setVisibility(View.VISIBLE);
			img.setVisibility(View.GONE);
			loadGif();
		} else {
			// Still images report no download progress, so the bar is hidden at once.
			circleProgressBar.setVisibility(View.GONE);
			preview_layout.setVisibility(View.VISIBLE);
			gifImageView.setVisibility(View.GONE);

			imageLoader.displayImage(imageBo.src, img, options, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// Kept in the public field so code holding this fragment can reach the decoded
					// image.
					bitmap = loadedImage;
					// Built with the application context, so the view does not depend on the
					// hosting activity.
					MatrixImageViewNoEdit matrixImageView = new MatrixImageViewNoEdit(App.getInstance(), loadedImage, false);
					matrixImageView.setCloseInf(new CloseInf() {
						@Override
						public void close() {
							// Reads the fragment's closeInf when the close happens, not when the
							// listener is made.
							closeInf.close();
						}
					});
					preview_layout.addView(matrixImageView);
					// The placeholder ImageView is hidden so only the zoomable view stays visible.
					img.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}
			});
		}
	}

	@Override
	protected void processLogic(Bundle savedInstanceState) {

	}

	/**
	 * 更新界面
	 */
	private void loadGif() {
		// This path must match the one rebuilt in DownloadRequestCallBack.onSuccess, which decodes
		// the finished file.
		String filePath = StorageUtils.DIR_RESOURCE + AppUtils.getUrlFileName(imageBo.src);
		downloadManager = DownloadService.getDownloadManager(App.getInstance());
		downloadInfo = downloadManager.getDownloadInfoByUrl(imageBo.src);
		File file = new File(filePath);

		// Reuses the cached file only when the manager's record is in state SUCCESS and the file
		// is on disk; a file without a record, or a record without its file, goes to the other
		// branches.
		if ((downloadInfo != null && downloadInfo.getState().value() == HttpHandler.State.SUCCESS.value()) && file.exists()) {
			try {
				GifDrawable gifFromFile = new GifDrawable(filePath);
				gifImageView.setImageDrawable(gifFromFile);
				circleProgressBar.setVisibility(View.GONE);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (downloadInfo != null && downloadInfo.getFileLength() > downloadInfo.getProgress()) {
			try {
				downloadManager.resumeDownload(downloadInfo, new DownloadRequestCallBack());
			} catch (DbException e) {
				e.printStackTrace();
			}
		} else {
			// Any stale file and old record are dropped before the URL is queued again, so the new
			// download starts clean.
			if (file.exists()) {
				file.delete();
			}
			try {
				if (downloadInfo != null) {
					downloadManager.removeDownload(downloadInfo);
				}

				downloadManager.addNewDownload(imageBo.src, "福利空间", filePath, true, false, null);
				// The record is read again after addNewDownload to reach the handler it created.
				downloadInfo = downloadManager.getDownloadInfoByUrl(imageBo.src);
				httpHandler = downloadInfo.getHandler();
				if (httpHandler != null) {
					RequestCallBack<File> callBack = httpHandler.getRequestCallBack();
					if (callBack instanceof DownloadManager.ManagerCallBack) {
						DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) callBack;
						// Our callback is attached only when the manager's callback has no base
						// callback yet, so an existing listener is not replaced.
						if (managerCallBack.getBaseCallBack() == null) {
							managerCallBack.setBaseCallBack(new DownloadRequestCallBack());
						}
					}
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onUserVisible() {

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * 文件下载回调
	 */
	private class DownloadRequestCallBack extends RequestCallBack<File> {
		private boolean isSave = false;

		@Override
		public void onStart() {

		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			// Math is done in long before the int cast, with the multiply first so the result is
			// not cut to zero; current 250 of total 1000 gives 25.
			circleProgressBar.setProgress((int) (100 * current / total));
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			try {
				// Rebuilds the same path as loadGif and decodes the finished file into the GIF
				// view.
				GifDrawable gifFromFile = new GifDrawable(StorageUtils.DIR_RESOURCE + AppUtils.getUrlFileName(imageBo.src));
				gifImageView.setImageDrawable(gifFromFile);
				circleProgressBar.setVisibility(View.GONE);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {

		}

		@Override
		public void onCancelled() {

		}
	}
}
