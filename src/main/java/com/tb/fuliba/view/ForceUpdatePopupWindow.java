/*
 * Runs a mandatory app update. Construction starts or resumes downloading the package at
 * bo.downUrl into StorageUtils.DIR_ROOT and shows progress in a full-screen popup. Download events
 * reach the inner DownloadRequestCallBack, which updates the percentage text and progress bar. On
 * success it swaps the cancel button for an install button and starts installation. The cancel
 * button stops the download and reports code 1 through the NormalInterface, so setNormalInterface
 * must be called before that button can be clicked.
 */
package com.tb.fuliba.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.tb.fuliba.R;
import com.tb.fuliba.bo.UpdateBo;
import com.tb.fuliba.inf.NormalInterface;
import com.tb.fuliba.update.DownloadInfo;
import com.tb.fuliba.update.DownloadManager;
import com.tb.fuliba.update.DownloadService;
import com.tb.fuliba.utils.AppUtils;
import com.tb.fuliba.utils.Log;
import com.tb.fuliba.utils.PreferencesUtils;
import com.tb.fuliba.utils.StorageUtils;

import java.io.File;

public class ForceUpdatePopupWindow extends PopupWindow {

    private Context context;
    private TextView updateTv;
    private TextView actionTv;
    private ProgressBar updatePb;
    private Button button;
    private Button initBtn;
    private View mMenuView;
    private UpdateBo bo;
    private HttpHandler<File> httpHandler;
    private DownloadInfo downloadInfo;
    private DownloadManager downloadManager;

    /**
     * Replaces the update info after construction. The download was already set up from the
     * constructor's UpdateBo, so only later reads of bo.size and bo.downUrl see the new value: the
     * progress text and the install path.
     */
    public void setBo(UpdateBo bo) {
        this.bo = bo;
    }

    public void setNormalInterface(NormalInterface infe) {
        this.infe = infe;
    }

    private NormalInterface infe;

    public ForceUpdatePopupWindow(Context mcontext,UpdateBo bos) {
        super(mcontext);
        bo = bos;
        context = mcontext;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.force_update, null);
        updateTv = (TextView) mMenuView.findViewById(R.id.update_text);
        actionTv = (TextView) mMenuView.findViewById(R.id.dm_welcome_word);
        updatePb = (ProgressBar) mMenuView.findViewById(R.id.update_quick_progress);
        button = (Button) mMenuView.findViewById(R.id.cancel_btn);
        initBtn = (Button) mMenuView.findViewById(R.id.confirm_btn);
        // Local target path, built from the download root plus the file name taken from the URL.
        // The install button and onSuccess rebuild the same path.
        String filePath = StorageUtils.DIR_ROOT+AppUtils.getUrlFileName(bo.downUrl);
        downloadManager = DownloadService.getDownloadManager(context);
        downloadInfo = downloadManager.getDownloadInfoByUrl(bo.downUrl);
        // Start over when there is no record for this URL, or when the recorded progress has
        // reached the file length. For example, length 1000 with progress 1000 or length 0 with
        // progress 0 restarts. A partial record such as length 1000 with progress 400 goes to the
        // else branch and is resumed.
        if(downloadInfo == null || (downloadInfo != null && downloadInfo.getFileLength() <= downloadInfo.getProgress())) {
            File file = new File(filePath);
            if(file.exists())
                file.delete();
            try {
                // The old record is dropped and the leftover file was deleted above, so the URL is
                // registered afresh.
                if(downloadInfo != null)
                    downloadManager.removeDownload(downloadInfo);
                downloadManager.addNewDownload(bo.downUrl, "表情", filePath, true, false, null);
                downloadInfo = downloadManager.getDownloadInfoByUrl(bo.downUrl);
                httpHandler = downloadInfo.getHandler();
                if(httpHandler != null) {
                    RequestCallBack<File> callBack = httpHandler.getRequestCallBack();
                    // The progress callback is attached only when the manager wraps the handler's
                    // callback and no base callback is set yet, so an existing listener is never
                    // replaced.
                    if(callBack instanceof DownloadManager.ManagerCallBack) {
                        DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) callBack;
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
                downloadManager.resumeDownload(downloadInfo, new DownloadRequestCallBack());
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    downloadManager.stopDownload(downloadInfo);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                infe.doPost(1);
                dismiss();
            }
        });
        initBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.InstanceApk(StorageUtils.DIR_ROOT+AppUtils.getUrlFileName(bo.downUrl));
            }
        });
        this.setFocusable(false);
        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        this.setBackgroundDrawable(dw);
    }


    private class DownloadRequestCallBack extends RequestCallBack<File> {

        private boolean isSave = false;

        @Override
        public void onStart() {
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            if(!isSave) {
                // The total size is saved under appSize only on the first progress event of each
                // callback instance.
                PreferencesUtils.putLong(context, "appSize", total);
                isSave = true;
            }
            // Whole-number percentage, guarded against a zero total. For example, current 500 of
            // total 2000 gives 50000/2000 = 25.
            int percent = total > 0 ? Math.round(current*100/total) : 0;
            Log.e("update",current+"");
            updatePb.setProgress(percent);
            updateTv.setText(percent+"%,  "+bo.size);
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            actionTv.setText("下载完成，点击安装");
            button.setVisibility(View.GONE);
            initBtn.setVisibility(View.VISIBLE);
            // Installation starts on completion; the install button, now visible, lets the user
            // start it again.
            AppUtils.InstanceApk(StorageUtils.DIR_ROOT+AppUtils.getUrlFileName(bo.downUrl));
        }

        @Override
        public void onFailure(HttpException error, String msg) {}

        @Override
        public void onCancelled() {}
    }
}
