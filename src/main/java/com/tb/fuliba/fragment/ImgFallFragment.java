package com.tb.fuliba.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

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
 * 图集的一张图片（ImgFallActivity）
 */
public class ImgFallFragment extends BaseFragment {
	private ImageLoader imageLoader;
	protected DisplayImageOptions options;
	private FrameLayout preview_layout;
	private GifImageView gifImageView;
	private ImageView img;
	private ImageBo imageBo;
	private CircleProgressBar circleProgressBar;
	private DownloadManager downloadManager;
	private HttpHandler<File> httpHandler;
	private DownloadInfo downloadInfo;

	/**
	 * 加载完成的图片，未加载完为null
	 */
	public Bitmap bitmap = null;

	public static ImgFallFragment newInstance() {
		ImgFallFragment fragment = new ImgFallFragment();
		return fragment;
	}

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
		img = getViewById(R.id.img);
	}

	@Override
	protected void setListener() {
		// 图集的title是图片id，不显示
		if (imageBo.src.endsWith(".gif")) {
			preview_layout.setVisibility(View.GONE);
			gifImageView.setVisibility(View.VISIBLE);
			img.setVisibility(View.GONE);
			loadGif();
		} else {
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
					bitmap = loadedImage;
					MatrixImageViewNoEdit matrixImageView = new MatrixImageViewNoEdit(App.getInstance(), loadedImage, false);
					matrixImageView.setCloseInf(new CloseInf() {
						@Override
						public void close() {
							// 图集单击不关闭
						}
					});
					preview_layout.addView(matrixImageView);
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
	 * 下载gif并显示
	 */
	private void loadGif() {
		String zipfilePath = StorageUtils.DIR_RESOURCE + AppUtils.getUrlFileName(imageBo.src);
		downloadManager = DownloadService.getDownloadManager(App.getInstance());
		downloadInfo = downloadManager.getDownloadInfoByUrl(imageBo.src);
		File file = new File(zipfilePath);

		if ((downloadInfo != null && downloadInfo.getState() == HttpHandler.State.SUCCESS) && file.exists()) {
			// 已下载过
			try {
				GifDrawable gifFromFile = new GifDrawable(zipfilePath);
				gifImageView.setImageDrawable(gifFromFile);
				circleProgressBar.setVisibility(View.GONE);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (downloadInfo != null && downloadInfo.getFileLength() > downloadInfo.getProgress()) {
			// 没下完，继续
			try {
				downloadManager.resumeDownload(downloadInfo, new DownloadRequestCallBack());
			} catch (DbException e) {
				e.printStackTrace();
			}
		} else {
			if (file.exists()) {
				file.delete();
			}
			try {
				if (downloadInfo != null) {
					downloadManager.removeDownload(downloadInfo);
				}
				downloadManager.addNewDownload(imageBo.src, "福利空间", zipfilePath, true, false, null);
				downloadInfo = downloadManager.getDownloadInfoByUrl(imageBo.src);
				httpHandler = downloadInfo.getHandler();
				if (httpHandler != null) {
					RequestCallBack<File> callBack = httpHandler.getRequestCallBack();
					if (callBack instanceof DownloadManager.ManagerCallBack) {
						DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) callBack;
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

	/**
	 * 文件下载回调
	 */
	private class DownloadRequestCallBack extends RequestCallBack<File> {

		@Override
		public void onStart() {

		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			circleProgressBar.setProgress((int) (100 * current / total));
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			try {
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
