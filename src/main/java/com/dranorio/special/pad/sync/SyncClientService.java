/*
 * Keeps a local picture folder in step with a remote host over HTTP. A timer regularly appends any
 * picture found on disk to a line-per-JSON index file, and a bound client starts a sync by passing
 * a host IP. A sync rebuilds that index, loads it into memory, downloads the remote index and
 * compares the two; pictures missing locally are then fetched one at a time. Each download result
 * posts a handler message that starts the next one, and progress goes out as broadcasts. The
 * in-memory lists and counters are shared between the sync entry point, the download callbacks and
 * the handler.
 */
package com.dranorio.special.pad.sync;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.DownloadHttpResponseHandler;
import com.dranorio.special.busybox.net.WebService;
import com.dranorio.special.pad.manager.MediaScanner;
import com.dranorio.special.pad.util.PhoneUtils;
import com.dranorio.special.pad.util.ZYPreference;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncClientService extends Service {

    /**
     * Ends with a slash because every path below is built by appending names directly to this
     * string.
     */
    public static final String LOCAL_AR_DIR = Environment.getExternalStorageDirectory() + "/yoyosync/arpic/";
    public static final String ACTION_SYNC_PROGRESS = "sync_progress_ACTION";
    public static final String KEY_SYNC_SIZE = "key_sync_size";
    public static final String KEY_SYNC_SUCCESS_SIZE = "key_sync_success_size";
    public static final String KEY_SYNC_FAIL_SIZE = "key_sync_fail_size";
    private final String TAG = "SyncClient";
    /**
     * Five minutes in milliseconds; the index refresh timer first fires one second after creation
     * and then repeats at this interval.
     */
    private final long SYNC_REMOTE_ARPIC_PERIOD = 5 * 60 * 1000;
    private static final int MSG_GET_REMOTE_INFO_SUCCESS = 1;
    private static final int MSG_DOWNLOAD_PIC_SUCCESS = 2;
    private static final int MSG_DOWNLOAD_PIC_FAIL = 3;
    private static final int MSG_PALL_TIME = 4;
    private static final int MSG_PALL_URL = 5;
    /**
     * Snapshot of the index taken at the start of a sync; remote entries not contained here are
     * queued for download.
     */
    private ArrayList<ArPicture> localArPicInfos = new ArrayList<ArPicture>();
    /**
     * Queue consumed by the download chain: element 0 is the picture in flight, and it is removed
     * when its callback fires.
     */
    private ArrayList<ArPicture> needSyncArPicInfos = new ArrayList<ArPicture>();
    private Context mCtx;
    private MediaScanner mediaScanner;
    private Timer mSyncRemoteArPicTimer;
    private PallThread mPallThread;
    private String SERVER_URL = "http://192.168.1.105:8080/";
    private String PORT = ":8080/";
    /**
     * Checked only before each download starts, so a request already in flight still completes
     * before the chain stops.
     */
    private boolean mAbortSync = false;

    /**
     * Number of pictures queued for this sync; success plus fail reaches this value when the queue
     * empties without an abort.
     */
    private int mSyncSize = 0;
    private int mSyncSuccessSize = 0;
    private int mSyncFailSize = 0;


    @Override
    public IBinder onBind(Intent intent) {
        return new SyncClientServiceController.Stub() {

            @Override
            public void syncTvPics(String hostIp) throws RemoteException {
                SERVER_URL = "http://" + hostIp + PORT;
                log("hostIp :  " + SERVER_URL);
                // Runs on the service's looper, where the download chain uses the same lists.
                syncClientServiceHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        syncTvArPics();
                    }
                });
            }

            @Override
            public void abortSync() throws RemoteException {
                mAbortSync = true;
            }
        };
    }


    @Override
    public void onCreate() {
        super.onCreate();
        mCtx = getApplicationContext();
        log("SyncClientService  create");
        mediaScanner = new MediaScanner(mCtx);
        mPallThread = new PallThread(mCtx);
        mSyncRemoteArPicTimer = new Timer();
        // Runs on the timer's own background thread, not on the handler's looper.
        mSyncRemoteArPicTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                updateClientPicIndexFile();
            }
        }, 1000, SYNC_REMOTE_ARPIC_PERIOD);

        // Starts the thread only when no success date is stored or the stored date string differs
        // from today's, so it runs at most once per day while the stored date stays current.
        if (TextUtils.isEmpty(ZYPreference.getInstance(mCtx).getLastPallThreadSuccessTime())
                || !ZYPreference.getInstance(mCtx).getLastPallThreadSuccessTime().equals(PhoneUtils.getDateByTimeStamp(System.currentTimeMillis()))) {
            mPallThread.start();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 更新客户端ar图片索引文件
     */
    private void updateClientPicIndexFile() {
        log("update index file start***********");
        File indexFile = new File(LOCAL_AR_DIR + "index.txt");
        ArrayList<ArPicture> indexArPics = getIndexPics();
        log("index file size : " + indexArPics.size());

        ArrayList<ArPicture> physicsArPics = getPhysicsPics();
        log("physics file size : " + physicsArPics.size());

        for (ArPicture arpic : physicsArPics) {
            if (!indexArPics.contains(arpic)) {
                log("update to index file : " + arpic.toJsonObject().toString());
                FileUtil.writeLine(arpic.toJsonObject().toString(), indexFile);
            }
        }
        log("update index file end***********");
    }


    /**
     * Resets the abort flag and the counters, then refreshes the index before reading it, so
     * pictures already on disk are not downloaded again. The actual work continues asynchronously
     * once the remote index arrives.
     */
    private void syncTvArPics() {
        updateClientPicIndexFile();
        mAbortSync = false;
        mSyncFailSize = 0;
        mSyncSuccessSize = 0;
        mSyncSize = 0;
        log("SyncTvArPics");
        localArPicInfos.clear();
        needSyncArPicInfos.clear();
        // 获取本地图片信息
        localArPicInfos.addAll(getIndexPics());
        log("localArPicInfos  size : " + localArPicInfos.size());
        for (ArPicture pic : localArPicInfos) {
            log(pic.getName());
        }


        // 获取远程图片信息
        getRemoteArPicInfo();

    }


    /**
     * 获取 服务器图片信息
     */
    private void getRemoteArPicInfo() {

        String url = SERVER_URL + "updateInfo";
        final File file = new File(LOCAL_AR_DIR + "remote_ar_file_index");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        DownloadHttpResponseHandler responseHandler = new DownloadHttpResponseHandler(file) {

            @Override
            public void onSuccess(int statusCode, String header, String content) {
                super.onSuccess(statusCode, header, content);
                log("getRemoteArPicInfo  onSuccess :  " + content);

                // content is used as the location of the downloaded file, the same way the picture
                // download passes it to the media scanner.
                String remoteArPicsContent = ArPicUtil.readFromFile(content);
                ArrayList<ArPicture> remoteArPics = ArPicInfoParser.parseContentToArPics(remoteArPicsContent);
                Message msg = syncClientServiceHandler.obtainMessage(MSG_GET_REMOTE_INFO_SUCCESS);
                msg.obj = remoteArPics;
                syncClientServiceHandler.sendMessage(msg);

            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                log("getRemoteArPicInfo  onFailure :  " + content);
                if (file.exists()) {
                    file.delete();
                }

                ArrayList<ArPicture> remoteArPics = new ArrayList<>();
                Message msg = syncClientServiceHandler.obtainMessage(MSG_GET_REMOTE_INFO_SUCCESS);
                msg.obj = remoteArPics;
                syncClientServiceHandler.sendMessage(msg);
            }

            @Override
            public void onProgressUpdate(long totalsize, long currentSize) {

                Log.i("sync", "onProgressUpdate   totalsize : " + totalsize + "  currentSize : " + currentSize);
                log("getRemoteArPicInfo onProgressUpdate   totalsize :" + totalsize + "  currentSize : " + currentSize);

            }
        };

        WebService.requestGet(url, responseHandler);
    }

    /**
     * 从index文件获取图片
     */
    private ArrayList<ArPicture> getIndexPics() {
        ArrayList<ArPicture> indexPics = new ArrayList<ArPicture>();
        File indexFile = new File(LOCAL_AR_DIR + "index.txt");
        ArrayList<String> indexPicStrs = FileUtil.readLine(indexFile);
        for (String indexPic : indexPicStrs) {
            try {
                indexPics.add(ArPicture.createFromJson(new JSONObject(indexPic)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return indexPics;
    }

    /**
     * 遍历本地目录获取图片信息
     */
    private ArrayList<ArPicture> getPhysicsPics() {
        ArrayList<ArPicture> localArPicInfos = new ArrayList<ArPicture>();
        File rootDirectory = new File(LOCAL_AR_DIR);
        if (!rootDirectory.exists()) {
            rootDirectory.mkdirs();
        }
        File[] files = rootDirectory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) { // 日期文件夹
                    File[] pics = file.listFiles();
                    if (pics != null) {
                        for (File pic : pics) {
                            if (pic.getName().endsWith("jpg") | pic.getName().endsWith("png") | pic.getName().endsWith("jpeg")) {
                                ArPicture arPicBean = new ArPicture();
                                arPicBean.setName(pic.getName());
                                localArPicInfos.add(arPicBean);
                            }
                        }
                    }
                } else {
                    if (file.getName().endsWith("jpg") | file.getName().endsWith("png") | file.getName().endsWith("jpeg")) {
                        ArPicture arPicBean = new ArPicture();
                        arPicBean.setName(file.getName());
                        localArPicInfos.add(arPicBean);
                    }
                }
            }
        }

        return localArPicInfos;

    }


    /**
     * 从服务器下载图片
     */
    private void downlaodRemotePics(final ArrayList<ArPicture> needSyncPics) {
        if (needSyncPics.size() == 0) {
            sendSyncProgressBroadCast(mSyncSize, mSyncSuccessSize, mSyncFailSize);
            updateClientPicIndexFile();
            return;
        }
        if (!mAbortSync) {
            final ArPicture arPicBean = needSyncPics.get(0);
            String url = SERVER_URL + arPicBean.getPath() + arPicBean.getName();
            log("download pic --->  :  " + url);
            // The file lands in a subfolder named after the picture's modify day, which matches
            // the date folders getPhysicsPics scans.
            final File file = new File(LOCAL_AR_DIR + formatDate(arPicBean.getModifyTime()) + "/" + arPicBean.getName());

            // A name or path containing ".." could resolve outside the picture folder; such an
            // entry counts as a failure and the chain moves on without any network request.
            if (!isInsideLocalArDir(file)) {
                log("download pic failure  :  " + arPicBean.getName());
                needSyncPics.remove(arPicBean);
                mSyncFailSize++;
                sendSyncProgressBroadCast(mSyncSize, mSyncSuccessSize, mSyncFailSize);
                Message msg = syncClientServiceHandler.obtainMessage(MSG_DOWNLOAD_PIC_FAIL);
                syncClientServiceHandler.sendMessage(msg);
                return;
            }

            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            DownloadHttpResponseHandler responseHandler = new DownloadHttpResponseHandler(file) {

                @Override
                public void onSuccess(int statusCode, String header, String content) {
                    super.onSuccess(statusCode, header, content);
                    log("download pic success  :  " + content);
                    // 更新到多媒体库
                    mediaScanner.scanFile(new File(content));
                    needSyncPics.remove(arPicBean);
                    mSyncSuccessSize++;
                    sendSyncProgressBroadCast(mSyncSize, mSyncSuccessSize, mSyncFailSize);
                    Message msg = syncClientServiceHandler.obtainMessage(MSG_DOWNLOAD_PIC_SUCCESS);
                    syncClientServiceHandler.sendMessage(msg);
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    log("download pic failure  :  " + content);
                    needSyncPics.remove(arPicBean);
                    mSyncFailSize++;
                    sendSyncProgressBroadCast(mSyncSize, mSyncSuccessSize, mSyncFailSize);
                    // Deletes any partial file so that a later index refresh does not record a
                    // broken picture as present.
                    if (file.exists()) {
                        file.delete();
                    }
                    Message msg = syncClientServiceHandler.obtainMessage(MSG_DOWNLOAD_PIC_FAIL);
                    syncClientServiceHandler.sendMessage(msg);
                }

                @Override
                public void onProgressUpdate(long totalsize, long currentSize) {
                    log("download pic onProgressUpdate  totalsize :  " + totalsize + "  currentSize : " + currentSize);
                }
            };

            WebService.requestGet(url, responseHandler);
        }
    }


    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that creates the
     * service. The sync and the download callbacks all meet on that thread.
     */
    private Handler syncClientServiceHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_GET_REMOTE_INFO_SUCCESS:

                    needSyncArPicInfos.clear();
                    //获取到最新的图片信息
                    ArrayList<ArPicture> remoteArPics = (ArrayList<ArPicture>) msg.obj;
                    // An empty remote list, which includes a failed index download, is reported
                    // with syncSize -1 and no downloads.
                    if (remoteArPics.size() == 0) {
                        sendSyncProgressBroadCast(-1, mSyncSuccessSize, mSyncFailSize);
                    } else {

                        for (ArPicture arpic : remoteArPics) {
                            if (!localArPicInfos.contains(arpic)) {
                                needSyncArPicInfos.add(arpic);
                            }
                        }

                        // If the remote list is not empty but nothing is missing, this is 0, and
                        // the next call immediately broadcasts 0/0/0.
                        mSyncSize = needSyncArPicInfos.size();
                        log("MSG_GET_REMOTE_INFO_SUCCESS   :  " + remoteArPics.size());
                        log("need to sync pics   :  " + needSyncArPicInfos.size());

                        downlaodRemotePics(needSyncArPicInfos);
                    }

                    break;

                case MSG_DOWNLOAD_PIC_SUCCESS:
                // Success and failure advance the queue in the same way; the callbacks have
                // already adjusted the counters.
                case MSG_DOWNLOAD_PIC_FAIL:
                    downlaodRemotePics(needSyncArPicInfos);

                    break;

                case MSG_PALL_TIME:
                    // obj holds milliseconds, and integer division truncates them to whole
                    // seconds, so 2500 is shown as 2.
                    long pallTime = (Long) msg.obj;
                    Toast.makeText(mCtx, "离线下载用时: " + pallTime / 1000 + " 秒", Toast.LENGTH_SHORT).show();

            }
        }
    };


    /**
     * Receivers read the three values under the KEY_SYNC_* names. A syncSize of -1 means the
     * remote list was empty.
     */
    private void sendSyncProgressBroadCast(int syncSize, int syncSuccessSize, int syncFailSize) {

        Intent syncProgressIntent = new Intent(ACTION_SYNC_PROGRESS);
        syncProgressIntent.putExtra(KEY_SYNC_SIZE, syncSize);
        syncProgressIntent.putExtra(KEY_SYNC_SUCCESS_SIZE, syncSuccessSize);
        syncProgressIntent.putExtra(KEY_SYNC_FAIL_SIZE, syncFailSize);

        sendBroadcast(syncProgressIntent);

    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first. The trailing
     * separator keeps a sibling folder whose name starts with "arpic" from passing the prefix
     * test. Any IOException while resolving counts as outside.
     */
    private boolean isInsideLocalArDir(File file) {
        try {
            String base = new File(LOCAL_AR_DIR).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Formats the modify time as a year-month-day folder name in the device's default time zone. A
     * new formatter is created on each call.
     */
    private String formatDate(long modifyTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(modifyTime);
        return sdf.format(date);
    }


    @Override
    public void onDestroy() {
        // Cancels the periodic index refresh; a run already in progress is allowed to finish.
        if (mSyncRemoteArPicTimer != null) {
            mSyncRemoteArPicTimer.cancel();
            mSyncRemoteArPicTimer = null;
        }
        mPallThread.stop();
        log("SyncClientService  onDestroy");
        super.onDestroy();
    }

    /**
     * 程序是否在后台运行
     */
    public static boolean isBackground(Context context) {

        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                /*
                BACKGROUND=400 EMPTY=500 FOREGROUND=100
                GONE=1000 PERCEPTIBLE=130 SERVICE=300 VISIBLE=200
                 */
                Log.i(context.getPackageName(), "此appimportace =" +
                        appProcess.importance + ",context.getClass().getName()=" + context.getClass().getName());
                if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    Log.i(context.getPackageName(), "处于后台" + appProcess.processName);
                    return true;
                } else {
                    Log.i(context.getPackageName(), "处于前台" + appProcess.processName);
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * All service logging goes through the "SyncClient" tag.
     */
    private void log(String msg) {
        Log.i(TAG, msg);
    }


}
