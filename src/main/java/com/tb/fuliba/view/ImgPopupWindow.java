/*
 * Shows an image full-screen over a translucent dark background and can save it to the image
 * directory. The constructor loads the URL through Universal Image Loader into img. When loading
 * completes, the bitmap is kept in a field and a message to handler replaces img with a
 * MatrixImageViewNoEdit built from it. Tapping img dismisses the popup. loadImg and the inner
 * DownloadRequestCallBack save the same URL to StorageUtils.DIR_IMG through the shared
 * DownloadManager, showing progress in circleProgressBar and then a toast with the saved path.
 */
package com.tb.fuliba.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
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
import com.tb.fuliba.loading.CircleProgressBar;
import com.tb.fuliba.update.DownloadInfo;
import com.tb.fuliba.update.DownloadManager;
import com.tb.fuliba.update.DownloadService;
import com.tb.fuliba.utils.AppUtils;
import com.tb.fuliba.utils.StorageUtils;
import com.tb.fuliba.utils.ToastUtils;

import java.io.File;

public class ImgPopupWindow extends PopupWindow {
    private CircleProgressBar circleProgressBar;
    private DownloadInfo downloadInfo;
    private String filePath;
    private DownloadManager downloadManager;
    private ImageView img;
    private String url = "";
    private ImageLoader imageLoader;
    protected DisplayImageOptions options;
    private TextView tv;
    private FrameLayout preview_layout;
    /**
     * Passes the bitmap from the image-loading listener to handler: it is written in
     * onLoadingComplete before the message is sent and read in handleMessage.
     */
    private Bitmap bitmap = null;
    private HttpHandler<File> httpHandler;
    /**
     * Created without an explicit Looper, so it is bound to the thread that constructs the popup,
     * and handleMessage runs there. The message content is ignored; only its arrival matters.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            MatrixImageViewNoEdit matrixImageViewNoEdit = new MatrixImageViewNoEdit(
                    App.getInstance(),bitmap,false
            );
            preview_layout.addView(matrixImageViewNoEdit);
            // Hiding img leaves only the new zoomable view visible, and a GONE img no longer
            // receives the taps that would dismiss the popup.
            img.setVisibility(View.GONE);
        }
    };

    public ImgPopupWindow(Context context, String url) {
        super(context);
        this.url = url;
        View view = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_img, null);
        imageLoader = ImageLoader.getInstance();
        // The same placeholder drawable is shown while loading, for an empty URI and on failure.
        // Decoded bitmaps use RGB_565 and are cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.test)
                .showImageForEmptyUri(R.drawable.test)
                .showImageOnFail(R.drawable.test)
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        img = (ImageView) view.findViewById(R.id.img_id);
        tv = (TextView) view.findViewById(R.id.page_num);
        circleProgressBar = (CircleProgressBar) view.findViewById(R.id.progressBar);
        preview_layout = (FrameLayout) view.findViewById(R.id.preview_layout);
        // The save path and any existing download record are looked up here, then looked up again
        // in loadImg before use.
        filePath = StorageUtils.DIR_IMG+AppUtils.getUrlFileName(url);
        downloadManager = DownloadService.getDownloadManager(App.getInstance());
        downloadInfo = downloadManager.getDownloadInfoByUrl(url);
        imageLoader.displayImage(url, img, options, new ImageLoadingListener(){
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                bitmap = loadedImage;
                handler.sendMessage(new Message());
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        this.setFocusable(true);
        // ARGB colour with alpha 0xb0, giving a translucent black behind the image.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);
    }
    /**
     * Chooses one of three save paths from the download record and the file on disk. It rereads
     * both first so the choice reflects their current state.
     */
    private void loadImg() {
        filePath = StorageUtils.DIR_IMG+AppUtils.getUrlFileName(url);
        downloadManager = DownloadService.getDownloadManager(App.getInstance());
        downloadInfo = downloadManager.getDownloadInfoByUrl(url);
        File file = new File(filePath);
        // Already downloaded and the file is still present: nothing is fetched, only the location
        // is reported.
        if(downloadInfo != null && downloadInfo.getState().value() == HttpHandler.State.SUCCESS.value() && file.exists()) {
            circleProgressBar.setVisibility(View.GONE);
            tv.setVisibility(View.GONE);
            ToastUtils.ToastShort("已保存到:"+filePath);
        } else if(downloadInfo == null || (downloadInfo != null && downloadInfo.getFileLength() <= downloadInfo.getProgress())) {
            if(file.exists())
                file.delete();
            try {
                if(downloadInfo != null)
                    downloadManager.removeDownload(downloadInfo);
                downloadManager.addNewDownload(url, "福利空间", filePath, true, false, null);
                downloadInfo = downloadManager.getDownloadInfoByUrl(url);
                httpHandler = downloadInfo.getHandler();
                if(httpHandler != null) {
                    RequestCallBack<File> callBack = httpHandler.getRequestCallBack();
                    if(callBack instanceof DownloadManager.ManagerCallBack) {
                        DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) callBack;
                        // This popup's progress callback is attached only if the manager's wrapper
                        // has no base callback yet.
                        if(managerCallBack.getBaseCallBack() == null) {
                            managerCallBack.setBaseCallBack(new DownloadRequestCallBack());
                        }
                    }
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // A partial record, for example 400 of 1000 bytes, is resumed with a fresh
                // callback.
                downloadManager.resumeDownload(downloadInfo, new DownloadRequestCallBack());
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    private class DownloadRequestCallBack extends RequestCallBack<File> {
        private boolean isSave = false;
        @Override
        public void onStart() {
            circleProgressBar.setVisibility(View.VISIBLE);
            tv.setVisibility(View.GONE);
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            // Makes sure the progress ring is showing whenever progress events arrive, even if it
            // was hidden.
            if(circleProgressBar.getVisibility() != View.VISIBLE) {
                circleProgressBar.setVisibility(View.VISIBLE);
                tv.setVisibility(View.GONE);
            }
            // Whole-number percentage; for example, 250 of 1000 bytes gives 25000/1000 = 25.
            int percent = (int) (current*100/total);
            circleProgressBar.setProgress(percent);
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            circleProgressBar.setVisibility(View.GONE);
            tv.setVisibility(View.GONE);
            // Hides the progress UI and reports the saved path, the same result as the
            // already-saved case in loadImg.
            ToastUtils.ToastShort("已保存到:" + filePath);
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            ToastUtils.ToastShort("图片保存失败，请重试");
        }

        @Override
        public void onCancelled() {
        }
    }
}
