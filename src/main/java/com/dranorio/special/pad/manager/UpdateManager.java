/*
 * Checks a server for a newer build of the running app and, when one is offered, walks the user
 * through a dialog, a download, a package check and an install. checkUpdate sends the request, and
 * both its success and failure callbacks feed a VersionInfo into notifyUpdate. notifyUpdate either
 * tells the CheckUpdateListener that nothing is needed or opens the dialog. The confirm button
 * calls downloadUpdateVersion, whose DownloadRequestCallBack posts progress and completion
 * messages to handler; handler verifies the file, may queue a second download and finally calls
 * invokeInstall. pkgToVersionInfoMap, rebuilt when the dialog opens, is the lookup by package name
 * that the button, handler and invokeInstall all share.
 */
package com.dranorio.special.pad.manager;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dranorio.special.busybox.download.DownloadInfo;
import com.dranorio.special.busybox.download.DownloadManager;
import com.dranorio.special.busybox.download.DownloadService;
import com.dranorio.special.busybox.net.RequestManager;
import com.dranorio.special.busybox.util.DeviceUtil;
import com.dranorio.special.busybox.util.FileUtil;
import com.dranorio.special.pad.Constant;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.data.bean.VersionInfo;
import com.dranorio.special.pad.data.bean.parser.VersionInfoParser;
import com.dranorio.special.pad.net.RequestBuilder;
import com.dranorio.special.pad.util.VersionDialogs;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class UpdateManager {

    private static final String TAG = "UpdateMangaer";

    /**
     * The what values for handler: progress carries total and current in arg1 and arg2; success
     * carries the finished package name in obj.
     */
    private final int MSG_UPDATE_PROGRESS = 0;
    private final int MSG_DOWNLOAD_SUCCESS = 1;
    private final int MSG_INVOKE_INSTALL = 2;

    /**
     * When the map holds an entry for this package, it is downloaded before the running app's own
     * package and installed first.
     */
    private final String PACKEAGE_CLIENT = "com.vallaria.icontrol.client";

    /**
     * Set by checkUpdate, and used for the dialog, the running package name and the download and
     * install helpers.
     */
    private Context mCtx;
    /**
     * Responses for the current check; checkUpdate clears the list, so the first result added
     * afterwards is the one notifyUpdate acts on.
     */
    private ArrayList<VersionInfo> versionUpdateInfos = new ArrayList<VersionInfo>();
    /**
     * Maps each non-empty package name from the check to its VersionInfo; showUpdateDialog
     * rebuilds it, and handler later looks up finished packages in it.
     */
    private HashMap<String, VersionInfo> pkgToVersionInfoMap = new HashMap<String, VersionInfo>();

    /**
     * These views are looked up in showUpdateDialog and written by handler, so they must be set
     * before any progress message arrives.
     */
    private LinearLayout mProgressLayout;
    private ProgressBar progressBar;
    private TextView downloadPercentTextView;
    private Dialog updateDialog;

    private CheckUpdateListener checkUpdateListener;

    public interface CheckUpdateListener {
        public void onNoNeedUpdate();
    }

    private UpdateManager(Context mCtx) {
        this.mCtx = mCtx;
    }

    /**
     * Leaves mCtx null; checkUpdate sets it before any other method reads it.
     */
    public UpdateManager() {

    }

    /**
     * 检测当前版本是否需要更新
     */
    public void checkUpdate(Context context, final CheckUpdateListener checkUpdateListener) {
        // Both fields must be stored before the request goes out, because the callbacks, the
        // dialog and the buttons read them later.
        this.mCtx = context;
        this.checkUpdateListener = checkUpdateListener;
        //清空上一次请求的结果
        versionUpdateInfos.clear();
        RequestManager requestManager = RequestManager.getInstance(context.getApplicationContext());
        String channelName = DeviceUtil.getMetaData(context, "HRZY_CHANNEL");
        // The request sends the package name, the installed version code and the channel read from
        // the manifest meta-data key "HRZY_CHANNEL".
        RequestManager.Request padUpdateRequest = RequestBuilder.getVersionUpdateRequest(context.getPackageName(), DeviceUtil.getVersionCode(context), channelName);
        requestManager.requestData(padUpdateRequest, new RequestManager.DataLoadListener() {

            @Override
            public void onSuccess(int statusCode, String response) {
                VersionInfo padVersionInfo = VersionInfoParser.parseJsonToVersionInfo(response);
                notifyUpdate(padVersionInfo);
            }

            @Override
            public void onFailure(Throwable error, String errMsg) {
                log("pad update request error : " + errMsg);
                // A failed request is reported as a fresh VersionInfo, so the flow continues; if
                // its packageName is null or empty, notifyUpdate reports that no update is needed.
                notifyUpdate(new VersionInfo());
            }
        }, 504);
    }

    /**
     * 有目标包名为空，代表不需要更新
     */
    private void notifyUpdate(VersionInfo versionInfo) {
        versionUpdateInfos.add(versionInfo);
        // Only the result that makes the size exactly 1 is handled; a later add before the next
        // checkUpdate grows the list but triggers nothing.
        if (versionUpdateInfos.size() == 1) {
            // TextUtils.isEmpty is true for both null and "", so either value means no update.
            if (TextUtils.isEmpty(versionUpdateInfos.get(0).packageName)) {
                checkUpdateListener.onNoNeedUpdate();
            } else {
                showUpdateDialog(versionUpdateInfos);
            }
        }
    }


    /**
     * 选择下载
     *
     * @param versionUpdateInfos
     */
    private void showUpdateDialog(ArrayList<VersionInfo> versionUpdateInfos) {
        pkgToVersionInfoMap.clear();
        // Force mode is read from the first entry only, and it decides the cancel button's text
        // and behaviour.
        boolean isForceUpdate = (versionUpdateInfos.get(0).updateType == VersionInfo.UPDATE_TYPE_FORCE);
        for (VersionInfo vInfo : versionUpdateInfos) {
            if (!TextUtils.isEmpty(vInfo.packageName)) {
                pkgToVersionInfoMap.put(vInfo.packageName, vInfo);
            }
        }

        updateDialog = new Dialog(mCtx);
        // A ColorDrawable of 0 is fully transparent, so only the inflated layout's own background
        // shows.
        updateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        updateDialog.show();
        View view = LayoutInflater.from(mCtx).inflate(R.layout.dialog_version_update_layout, null);
        TextView updateMsgTextView = (TextView) view.findViewById(R.id.update_msg_textview);
        TextView updateConfirmBtn = (TextView) view.findViewById(R.id.update_confirm_btn);
        TextView updateCancelBtn = (TextView) view.findViewById(R.id.update_cancel_btn);
        if (isForceUpdate) {
            // The button text also marks the mode: the cancel listener compares against this exact
            // string, so both places must change together.
            updateCancelBtn.setText("关闭应用");
        } else {
            updateCancelBtn.setText("取消");
        }
        mProgressLayout = (LinearLayout) view.findViewById(R.id.progress_layout);
        progressBar = (ProgressBar) view.findViewById(R.id.download_progress_bar);
        downloadPercentTextView = (TextView) view.findViewById(R.id.download_percent);
        String updateMessage;
        // The message shown is the remarks of the running package's entry; without such an entry a
        // generic text is shown.
        if (pkgToVersionInfoMap.get(mCtx.getPackageName()) != null) {
            updateMessage = pkgToVersionInfoMap.get(mCtx.getPackageName()).remarks;
        } else {
            updateMessage = "版本升级";
        }
        updateMsgTextView.setText(updateMessage);


        // With the dialog not cancelable, back and outside touches cannot close it, so the user
        // must press one of the two buttons.
        updateDialog.setCancelable(false);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        updateDialog.setContentView(view, params);
        updateConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When both packages are offered, the client package is fetched first; handler
                // then chains to the running app's own package after it succeeds.
                if (pkgToVersionInfoMap.get(PACKEAGE_CLIENT) != null) {
                    downloadUpdateVersion(pkgToVersionInfoMap.get(PACKEAGE_CLIENT));
                } else {
                    downloadUpdateVersion(pkgToVersionInfoMap.get(mCtx.getPackageName()));
                }
            }
        });

        updateCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CharSequence confirmText = ((TextView) v).getText();
                if (confirmText.equals("关闭应用")) {
                    updateDialog.dismiss();
                    // Refusing a forced update ends the whole process.
                    System.exit(0);
                } else {
                    updateDialog.dismiss();
                    // For an optional update, cancelling continues as if no update had been found.
                    checkUpdateListener.onNoNeedUpdate();
                }
            }
        });

    }

    /**
     * 下载最新版本到sdcard
     */
    private void downloadUpdateVersion(VersionInfo versionUpdateInfo) {

        // Any other active downloads are stopped so that the update runs alone; a DbException is
        // only printed, and the method still goes on.
        DownloadManager downloadManager = DownloadService.getDownloadManager(mCtx.getApplicationContext());
        try {
            downloadManager.stopAllDownload();
        } catch (DbException e) {
            e.printStackTrace();
        }
        DownloadRequestCallBack callBack = new DownloadRequestCallBack(versionUpdateInfo);
        // An entry without a package name is ignored, and nothing is sent to handler.
        if (!TextUtils.isEmpty(versionUpdateInfo.packageName)) {
            // If a finished file already exists at downloadedPath, the download is skipped and the
            // file goes straight to verification through MSG_DOWNLOAD_SUCCESS.
            if (!FileUtil.isFileExist(versionUpdateInfo.downloadedPath)) {
                // A leftover file at downloadPath is removed so that the new download starts from
                // an empty target.
                if (FileUtil.isFileExist(versionUpdateInfo.downloadPath)) {
                    File file = new File(versionUpdateInfo.downloadPath);
                    file.delete();
                }
                // 判断SD卡剩余空间是否可以容纳当前包
                int updateFileSize = versionUpdateInfo.appSize != null ? (int) (Long.parseLong(versionUpdateInfo.appSize) / 1024 / 1024) : 0;
                // appSize is divided twice by 1024 with integer division, so "157286400" gives
                // 150; with 180 available, the download is refused because 150 > 130, keeping a
                // 50-unit margin. A null appSize skips the check, and a non-numeric one makes
                // Long.parseLong throw.
                if (versionUpdateInfo.appSize != null && updateFileSize > (DeviceUtil.getAvaliableSdCarsSize() - 50)) {
                    // For a forced update the warning cannot be dismissed.
                    boolean isCancelable = versionUpdateInfo.updateType != VersionInfo.UPDATE_TYPE_FORCE;
                    VersionDialogs.alertSimpleDialog(mCtx, isCancelable, "更新提示", "下载更新包所需的空间不足");
                } else {
                    // An existing record for the same URL is removed first, so addNewDownload
                    // creates a fresh record instead of finding a stale one.
                    DownloadInfo downInfo = downloadManager.getDownloadInfoByDownloadUrl(versionUpdateInfo.address);
                    if (downInfo != null) {
                        try {
                            downloadManager.removeDownload(downInfo);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        downloadManager.addNewDownload(versionUpdateInfo.address, "", versionUpdateInfo.downloadPath, true, false, callBack);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // obj carries the package name, which handler uses as the key into
                // pkgToVersionInfoMap.
                Message successMsg = handler.obtainMessage(MSG_DOWNLOAD_SUCCESS);
                successMsg.obj = versionUpdateInfo.packageName;
                handler.sendMessage(successMsg);
            }
        }

    }

    /**
     * Turns download events for one VersionInfo into handler messages; start, failure and cancel
     * only call the empty refreshListItem, so on failure the dialog stays at its last progress.
     */
    private class DownloadRequestCallBack extends RequestCallBack<File> {

        VersionInfo versionInfo;

        public DownloadRequestCallBack(VersionInfo versionInfo) {
            this.versionInfo = versionInfo;
        }

        // 目前不做任何处理
        private void refreshListItem() {
        }

        @Override
        public void onStart() {
            refreshListItem();
        }


        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            Message progressMsg = handler.obtainMessage(MSG_UPDATE_PROGRESS);
            // Message args are int, so both long byte counts are narrowed; values above
            // Integer.MAX_VALUE do not survive the cast.
            progressMsg.arg1 = (int) total;
            progressMsg.arg2 = (int) current;
            handler.sendMessage(progressMsg);
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            File file = responseInfo.result.getAbsoluteFile();
            File newFileDir = new File(Constant.DOWNLOAD_SUCCESS_PATH);
            if (!newFileDir.exists()) {
                newFileDir.mkdirs();
            }
            //从缓存目录转移到目标目录下面
            file.renameTo(new File(Constant.DOWNLOAD_SUCCESS_PATH + file.getName()));
            refreshListItem();
            Message successMsg = handler.obtainMessage(MSG_DOWNLOAD_SUCCESS);
            successMsg.obj = versionInfo.packageName;
            handler.sendMessage(successMsg);
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            refreshListItem();
        }

        @Override
        public void onCancelled() {
            refreshListItem();
        }
    }

    /**
     * 调用系统安装更新
     *
     * @param pkgToVersionInfoMap
     */
    private void invokeInstall(HashMap<String, VersionInfo> pkgToVersionInfoMap) {
        // The client package is installed before the running app's own package, and each only when
        // the map holds it.
        if (pkgToVersionInfoMap.get(PACKEAGE_CLIENT) != null) {
            DeviceUtil.installApk(mCtx, pkgToVersionInfoMap.get(PACKEAGE_CLIENT).downloadedPath);
        }
        if (pkgToVersionInfoMap.get(mCtx.getPackageName()) != null) {
            DeviceUtil.installApk(mCtx, pkgToVersionInfoMap.get(mCtx.getPackageName()).downloadedPath);
        }
        updateDialog.dismiss();
    }

    /**
     * 消息管理
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // handler is bound to the looper of the thread that built this object, so download
            // callbacks reach the dialog views on that thread.
            switch (msg.what) {
                case MSG_UPDATE_PROGRESS:
                    //更新下载进度条
                    int total = msg.arg1;
                    int current = msg.arg2;
                    mProgressLayout.setVisibility(View.VISIBLE);
                    progressBar.setMax(total);
                    progressBar.setProgress(current);
                    // The percentage is read back from the bar: total 2000 and current 500 give
                    // 0.25, shown as 25%. With total 0 the division is 0/0, NaN casts to 0, and 0%
                    // is shown.
                    float num = (float) progressBar.getProgress() / (float) progressBar.getMax();
                    int result = (int) (num * 100); // 百分比
                    // 显示当前的进度
                    downloadPercentTextView.setText(result + "%");
                    break;
                case MSG_DOWNLOAD_SUCCESS:
                    // The file at the entry's downloadedPath is checked; when the check fails it
                    // is deleted and downloaded again, and this repeats on each success until the
                    // check passes.
                    String downloadSuccessPkg = (String) msg.obj;
                    //校验应用合法性，
                    if (!FileUtil.checkPackageAvailble(mCtx, pkgToVersionInfoMap.get(downloadSuccessPkg).downloadedPath)) {
                        //如果检测到安装包不可用，则删除老文件，同时重新提交下载请求
                        new File(pkgToVersionInfoMap.get(downloadSuccessPkg).downloadedPath).delete();
                        downloadUpdateVersion(pkgToVersionInfoMap.get(downloadSuccessPkg));
                    } else {
                        //如果检测应用正常，则安装
                        if (downloadSuccessPkg.equals(PACKEAGE_CLIENT)) {
                            if (pkgToVersionInfoMap.get(mCtx.getPackageName()) != null) {
                                downloadUpdateVersion(pkgToVersionInfoMap.get(mCtx.getPackageName()));
                            } else {
                                invokeInstall(pkgToVersionInfoMap);
                            }
                        } else {
                            invokeInstall(pkgToVersionInfoMap);
                        }
                    }
                    break;
                // Goes straight to installation without a download or check.
                case MSG_INVOKE_INSTALL:
                    invokeInstall(pkgToVersionInfoMap);
                    break;
                default:
                    break;
            }
        }

    };


    private void log(String msg) {
        Log.i(TAG, msg);
    }

}
