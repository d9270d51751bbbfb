/*
 * Uploads one or more local files to Qiniu storage one at a time, showing a progress dialog and
 * reporting the collected results to a listener. uploadFiles resets the batch and posts index 0 to
 * UploadHanlder, which starts uploadResourceByUri for that index. Each successful completion posts
 * the next index, until an index past the end reports success. Progress and failure also travel as
 * handler messages, so dialog updates and the listener call run on the handler's thread. One
 * shared instance holds the batch, the index and the cancelUpload flag that the SDK polls, so
 * starting a new batch overwrites the running one's state.
 */
package com.dranorio.special.pad.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.util.SystemDns;
import com.dranorio.special.pad.util.UploadProgressDialog;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 使用七牛的sdk 进行文件上传
 */
public class UploadToQiniuManager {

    /**
     * Replaced on each uploadFiles call, and used for the dialog, the progress string and the
     * isFinishing check.
     */
    private Activity activity;

    /**
     * uploadUriSet holds the paths in upload order. uploadResultSet collects a key for each
     * uploaded file and, on failure, the path of the file that failed.
     */
    private ArrayList<String> uploadUriSet = new ArrayList<String>();
    private ArrayList<String> uploadResultSet = new ArrayList<String>();

    /**
     * The same token is passed to every put in the batch.
     */
    private String qiniuToken;

    private final static int MSG_UPLOAD_TO_QINIU = 1;
    private final static int MSG_UPLOAD_TO_QINIU_FAIL = 2;
    private final static int MSG_UPLOAD_TO_QINIU_PROGRESS = 3;

    /**
     * Created in the constructor, so messages run on the looper of the thread that first called
     * getInstance.
     */
    private UploadHanlder uploadHanlder;

    private UploadResultListener uploadResultListener;

    // 总共需要上传的文件数量
    private int totalSize;
    // 当前上传到第几个文件了
    private int currentIndex;
    private String currentUploadUri;
    private UploadManager qiniuUploadManager;
    /**
     * Polled by the SDK's cancellation signal. It is set by dialog dismissal, by a failed upload
     * and by cancelUpload(), and cleared by initProgressDialog and resetCancelFlag.
     */
    private boolean cancelUpload;
    private UploadProgressDialog mUploadProgressDialog;

    private static UploadToQiniuManager instance = null;

    private UploadToQiniuManager(Activity activity) {
        this.activity = activity;
        uploadHanlder = new UploadHanlder();
        Configuration.Builder bulder = new Configuration.Builder();
        // 设置链接七牛云超时时间
        bulder.connectTimeout(15).responseTimeout(60);
        bulder.dns(SystemDns.create());
        Configuration config = bulder.build();
        qiniuUploadManager = new UploadManager(config);

    }

    /**
     * Only the first caller's activity reaches the constructor; later calls ignore the argument,
     * but uploadFiles replaces the activity for each batch.
     */
    public static UploadToQiniuManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new UploadToQiniuManager(activity);
        }
        return instance;
    }

    private void initProgressDialog(Activity activity) {
        this.activity = activity;
        // Clearing the flag here stops a cancellation from the previous batch from aborting the
        // new one.
        this.cancelUpload = false;

        mUploadProgressDialog = new UploadProgressDialog(activity, R.style.UploadProssDialog);
        mUploadProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });

        // Any dismissal of the dialog, whether by the user or by the handler at the end, sets
        // cancelUpload, so closing it aborts the upload in progress.
        mUploadProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                cancelUpload = true;
            }
        });
    }

    public void uploadFiles(Activity activity, String qiniuToken, String fileUri, UploadResultListener uploadResultListener) {
        ArrayList<String> fileUris = new ArrayList<String>();
        // A null or empty path gives an empty list; the handler then finds no index 0 and reports
        // success with an empty result list.
        if (!TextUtils.isEmpty(fileUri)) {
            fileUris.add(fileUri);
        }
        uploadFiles(activity, qiniuToken, fileUris, uploadResultListener);
    }

    public void uploadFiles(Activity activity, String qiniuToken, ArrayList<String> fileUris, UploadResultListener uploadResultListener) {
        initProgressDialog(activity);
        this.qiniuToken = qiniuToken;
        uploadUriSet.clear();
        uploadResultSet.clear();
        // The paths are copied into the manager's own list, so the caller's list can change after
        // this call.
        uploadUriSet.addAll(fileUris);
        this.uploadResultListener = uploadResultListener;
        totalSize = fileUris.size();
        currentIndex = 0;
        // Index 0 goes through the same handler path as every later index.
        Message msg = uploadHanlder.obtainMessage(MSG_UPLOAD_TO_QINIU);
        msg.arg1 = currentIndex;
        uploadHanlder.sendMessage(msg);
    }

    private void updateUploadProgress(int progress) {
        mUploadProgressDialog.setProgress(progress);
        // The position is 1-based: while the second of three files uploads, the string gets 2 and
        // 3.
        mUploadProgressDialog.setProgressText(activity.getString(R.string.upload_progress_str, currentIndex + 1, totalSize));
    }

    private void uploadResourceByUri(final String resourceUri) {
        final File file = new File(resourceUri);
        if (file.exists() && file.isFile()) {
            // The key is only the file name, so two files with the same name in different folders
            // get the same key.
            String key = getSimpleName(file.getAbsolutePath());
            qiniuUploadManager.put(file, key, qiniuToken,
                    new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo rinfo, JSONObject response) {
                            switch (rinfo.statusCode) {
                                // These three status codes all count as success: the key is
                                // recorded and the next index is posted.
                                case 200:
                                case 579:
                                case 614:
                                    Log.i("upload", "upload success : " + rinfo.statusCode + " url : " + resourceUri + "  response : " + response.toString());
                                    uploadResultSet.add(key);
                                    currentIndex++;
                                    Message msg = uploadHanlder.obtainMessage(MSG_UPLOAD_TO_QINIU);
                                    msg.arg1 = currentIndex;
                                    uploadHanlder.sendMessage(msg);
                                    break;
                                default:
                                    Log.i("upload", "upload fail : " + rinfo.statusCode + " uri : " + resourceUri);
                                    // On failure the local path is recorded instead of a key, and
                                    // the batch stops here with no further index posted.
                                    uploadResultSet.add(resourceUri);
                                    uploadHanlder.sendEmptyMessage(MSG_UPLOAD_TO_QINIU_FAIL);
                                    cancelUpload = true;
                                    break;
                            }
                        }
                    }, new UploadOptions(null, null, false,
                    new UpProgressHandler() {
                        @Override
                        public void progress(String s, double v) {
                            Log.i("upload", "file :" + s + "  upload progress : " + v);
                            Message msg = uploadHanlder.obtainMessage(MSG_UPLOAD_TO_QINIU_PROGRESS);
                            // The SDK's fraction is scaled to a whole percent, so 0.375 becomes
                            // 37.
                            msg.arg1 = (int) (v * 100);
                            uploadHanlder.sendMessage(msg);
                        }
                    }, new UpCancellationSignal() {
                @Override
                public boolean isCancelled() {
                    Log.i("upload", "isCancelled : " + cancelUpload);
                    return cancelUpload;
                }
            }));
        } else {
            // A missing path or a directory fails the whole batch at once, without any network
            // call.
            uploadResultSet.add(resourceUri);
            uploadHanlder.sendEmptyMessage(MSG_UPLOAD_TO_QINIU_FAIL);
        }
    }

    public void cancelUpload() {
        cancelUpload = true;
    }

    public void resetCancelFlag() {
        cancelUpload = false;
    }

    /**
     * @param filePath app/sdfsdf/aaa.png
     * @return aaa.png
     */
    private String getSimpleName(String filePath) {
        // With no separator, lastIndexOf gives -1 and substring(0) returns the whole string.
        int lastSeparator = filePath.lastIndexOf(File.separator);
        return filePath.substring(lastSeparator + 1);
    }

    private class UploadHanlder extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPLOAD_TO_QINIU:
                    // This local shadows the field, but it holds the value the field had when the
                    // message was posted.
                    int currentIndex = msg.arg1;
                    // An index past the last entry means every file succeeded.
                    if (currentIndex <= uploadUriSet.size() - 1) {
                        currentUploadUri = uploadUriSet.get(currentIndex);
                        uploadResourceByUri(currentUploadUri);
                        // The dialog is shown only while the activity is not finishing; the upload
                        // has already started either way.
                        if (!activity.isFinishing()) {
                            mUploadProgressDialog.show();
                            updateUploadProgress(0);
                        }
                    } else {
                        mUploadProgressDialog.dismiss();
                        uploadResultListener.onUploadResult(true, uploadResultSet);
                    }
                    break;
                case MSG_UPLOAD_TO_QINIU_FAIL:
                    mUploadProgressDialog.dismiss();
                    uploadResultListener.onUploadResult(false, uploadResultSet);
                    break;
                case MSG_UPLOAD_TO_QINIU_PROGRESS:
                    int progress = msg.arg1;
                    updateUploadProgress(progress);
                    break;
            }
        }
    }

    /**
     * 上传结果回调监听器
     */
    public interface UploadResultListener {
        /**
         * When isSuccess is false, the list's last entry is the path that failed, and the earlier
         * entries are keys of files already uploaded.
         */
        public void onUploadResult(boolean isSuccess, ArrayList<String> resultSet);
    }
}
