/*
 * Checks a server for newer builds of two apps, this one and a fixed companion package, then
 * downloads or installs them. checkVersion sends both version requests and starts a thread that
 * waits on a shared lock until each callback has set its response code. A handler on the
 * constructing thread then decides per app: nothing to do, install an already valid APK, or
 * download. Forced updates download behind a modal dialog whose buttons start the download or quit
 * the process, while reminder updates download silently. Downloads go through the shared
 * DownloadManager, and a callback reports progress and outcome back to the dialog, which installs
 * once every distinct download has reported.
 */
package com.dranorio.special.pad.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dranorio.special.busybox.download.DownloadInfo;
import com.dranorio.special.busybox.download.DownloadManager;
import com.dranorio.special.busybox.download.DownloadService;
import com.dranorio.special.busybox.net.RequestManager;
import com.dranorio.special.busybox.util.DeviceUtil;
import com.dranorio.special.busybox.util.FileUtil;
import com.dranorio.special.busybox.util.PlatformLog;
import com.dranorio.special.busybox.util.ZYLog;
import com.dranorio.special.pad.Constant;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.data.bean.VersionInfo;
import com.dranorio.special.pad.data.bean.parser.VersionInfoParser;
import com.dranorio.special.pad.net.RequestBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One instance serves one check: its response codes start at WAITING and nothing here resets them,
 * so a second checkVersion call on the same instance finds them already set.
 */
public class VersionUtil {
	
	/**
	 * icontrol client 包名
	 */
	public final static String PACKEAGE_CLIENT = "com.vallaria.icontrol.client"; 
	
	/**
	 * Called on the handler's thread only when neither app needs an update; it gets no call when
	 * an update is found.
	 */
	public interface CheckVersionUpdateListener{
		/**
		 * 无需更新
		 */
		public void onNoUpdate();
	}
	
	/**
	 * Bundle key under which each handler message carries its VersionInfo array.
	 */
	private static final String KEY_INFOS = "infos";
	
	/**
	 * Per-request outcome; the waiting thread proceeds once both codes have left WAITING, whether
	 * the requests succeeded or failed.
	 */
	private static final int RESPONSE_STATE_WAITING = -1;
	private static final int RESPONSE_STATE_FAILED = 0;
	private static final int RESPONSE_STATE_SUCCESS = 1;
	
	/**
	 * CHECK_UPDATE comes from the waiting thread; the other three come from the split made in
	 * checkUpdate.
	 */
	private static final int MSG_CHECK_UPDATE = 0;
	private static final int MSG_DIALOG_INSTALL = 1;
	private static final int MSG_DIALOG_LOAD = 2;
	private static final int MSG_BACKGROUND_LOAD = 3;
	
	private Context context;
	
	private VersionInfo padVersionInfo, clientVersionInfo;
	private Handler handler;
	/**
	 * Monitor the waiting thread sleeps on; the request callbacks set their response code and
	 * notify while holding it.
	 */
	private final Object lock = new Object();
	
	private int padResponseCode = RESPONSE_STATE_WAITING;
	private int clientResponseCode = RESPONSE_STATE_WAITING;

	private CheckVersionUpdateListener checkVersionUpdateListener;
	/**
	 * Counts download callbacks that reported an end state in the update dialog; it lives on the
	 * instance, so it carries over between dialogs.
	 */
	private int updateDialogPosition = 0;
	
	/**
	 * The handler binds to the looper of the constructing thread, so construct this on a looper
	 * thread such as the main thread; every message, dialogs included, is handled there.
	 */
	public VersionUtil(Context context) {
		this.context = context;
		initHandler();
	}
	
	/**
	 * The wait runs off the calling thread so that thread is not blocked; this thread holds the
	 * lock, and wait releases it so the callbacks can enter.
	 */
	private void startThread(){
		Thread waitingThread = new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				synchronized (lock) {
					waitingForResponse();
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		};
		waitingThread.start();
	}
	
	private void initHandler(){
		handler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				
				// Messages sent without data, such as CHECK_UPDATE, give an empty bundle, so
				// versionInfos is null for them.
				Bundle data = msg.getData();
				VersionInfo[] versionInfos = (VersionInfo[]) data.getParcelableArray(KEY_INFOS);
				
				switch (msg.what) {
				case MSG_CHECK_UPDATE:
					// With a null listener the else branch still runs checkUpdate, which then
					// finds nothing to do.
					if(!isInfoNeed(padVersionInfo) && !isInfoNeed(clientVersionInfo)
							&& checkVersionUpdateListener != null){
						checkVersionUpdateListener.onNoUpdate();
					}else{
						checkUpdate(padVersionInfo, clientVersionInfo);
					}
					break;

				case MSG_DIALOG_INSTALL:
					VersionDialogs.alertInstallDialog(context, versionInfos);
					break;
					
				case MSG_DIALOG_LOAD:
					if(versionInfos != null && versionInfos.length > 0){
						showUpdateDialog(context, versionInfos);
					}
					break;
					
				case MSG_BACKGROUND_LOAD:
					if(versionInfos != null && versionInfos.length > 0){
						for(VersionInfo versionInfo : versionInfos){
							downloadUpdateFile(context, versionInfo);
						}
					}
					break;
				default:
					
					break;
				}
				
				return false;
			}
		});
	}
	
	/**
	 * Loops on the condition rather than waiting once, and the one-second timeout makes it recheck
	 * even if no notify arrives.
	 */
	private void waitingForResponse(){
		while(!isAllResponseBack()){
			try {
				lock.wait(1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		handler.sendEmptyMessage(MSG_CHECK_UPDATE);
	}
	
	private boolean isAllResponseBack(){
		return padResponseCode != RESPONSE_STATE_WAITING && clientResponseCode != RESPONSE_STATE_WAITING;
	}
	
	/**
	 * Null entries and apps already current are skipped. For example, installed code 12 and server
	 * version 13 need an update, which goes to the install list if a valid APK already sits at
	 * downloadedPath, else to the download list.
	 */
	private void checkUpdate(VersionInfo... versionInfos){
		if(versionInfos != null && versionInfos.length > 0){
			List<VersionInfo> infoInstall = new ArrayList<VersionInfo>();
			List<VersionInfo> infoDowload = new ArrayList<VersionInfo>();
			
			for(VersionInfo versionInfo : versionInfos){
				boolean isNeedUpdate = isInfoNeed(versionInfo);
				boolean isApkExist = isApkExist(versionInfo);
			
				if(isNeedUpdate){
					if(isApkExist){
						infoInstall.add(versionInfo);
					}else{
						infoDowload.add(versionInfo);
					}
				}
			}
			// Download messages are posted before the install message, so the handler processes
			// them in that order.
			if(infoDowload.size() > 0){
				doIfApkNotExist(infoDowload.toArray(new VersionInfo[infoDowload.size()]));
			}
			if(infoInstall.size() > 0){
				doIfApkExist(infoInstall.toArray(new VersionInfo[infoInstall.size()]));
			}
		}
	}
	
	/**
	 * Side effect: a file at downloadedPath that is not a usable package is deleted, so the next
	 * check downloads it again.
	 */
	private boolean isApkExist(VersionInfo info){
		if(info != null){
			final String path = info.downloadedPath;
			boolean isFileExist = FileUtil.isFileExist(path);
			if(isFileExist){
				boolean isApk = FileUtil.checkPackageAvailble(context, path);
				if(isApk){
					return true;
				}else{
					File file = new File(path);
					if(file.isFile()){
						file.delete();
					}
				}
			}
			return false;
		}
		return false;
	}
	
	/**
	 * Compares the installed version code with the server's version; equal or higher means no
	 * update. A null info or an empty package name counts as not needed.
	 */
	private boolean isInfoNeed(VersionInfo info){
		if(info != null && !TextUtils.isEmpty(info.packageName)){
			int locateCode = DeviceUtil.getVersionCodeByPackage(context, info.packageName);
			return locateCode < info.version;
		}
		return false;
	}
	
	/**
	 * Forced updates go to the dialog, the two reminder types download in the background, and any
	 * other update type is dropped here.
	 */
	private void doIfApkNotExist(VersionInfo... info){
		if(info != null && info.length > 0){
			Message msg = new Message();
			Bundle bundle = new Bundle();
			
			ArrayList<VersionInfo> dataForce = new ArrayList<VersionInfo>();//强制在前台下载
			ArrayList<VersionInfo> dataUnForce = new ArrayList<VersionInfo>();//非强制在后台下载
			for(VersionInfo versionInfo : info){
				switch (versionInfo.updateType) {
				case VersionInfo.UPDATE_TYPE_FORCE://强制更新
					dataForce.add(versionInfo);
					break;
					
				case VersionInfo.UPDATE_TYPE_REMIND_START:
				case VersionInfo.UPDATE_TYPE_REMIND_DATE:
					dataUnForce.add(versionInfo);
					break;

				default:
					break;
				}
			}
			// Each group travels in its own Message and Bundle, since a Message cannot be sent
			// twice.
			if(dataUnForce.size() > 0){
				msg.what = MSG_BACKGROUND_LOAD;
				bundle.putSerializable(KEY_INFOS,
						dataUnForce.toArray(new VersionInfo[dataUnForce.size()]));
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
			
			if(dataForce.size() > 0){
				msg = new Message();
				bundle = new Bundle();
				msg.what = MSG_DIALOG_LOAD;
				bundle.putSerializable(KEY_INFOS,
						dataForce.toArray(new VersionInfo[dataForce.size()]));
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
			
		}
	}
	
	private void doIfApkExist(VersionInfo... info){
		if(info != null && info.length > 0){
			Message msg = new Message();
			Bundle bundle = new Bundle();
			msg.what = MSG_DIALOG_INSTALL;
			bundle.putSerializable(KEY_INFOS, info);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * 检测版本信息
	 */
	public void checkVersion(CheckVersionUpdateListener checkVersionUpdateListener){
		this.checkVersionUpdateListener = checkVersionUpdateListener;
		RequestManager requestManager = RequestManager.getInstance(context
				.getApplicationContext());
		// This app's request carries the channel value read from its metadata; the companion
		// request passes a fixed host string instead.
		String metaData = DeviceUtil.getMetaData(context, "HRZY_CHANNEL");
		RequestManager.Request versionPad = RequestBuilder.getVersionUpdateRequest(
				context.getPackageName(), DeviceUtil.getVersionCode(context),
				metaData);
		RequestManager.Request versionClient = RequestBuilder.getVersionUpdateRequest(
				PACKEAGE_CLIENT, DeviceUtil.getVersionCodeByPackage(context,
						PACKEAGE_CLIENT), "www.vendor.example");
		// The waiting thread starts before either request is issued, so it is already waiting when
		// the callbacks arrive.
		startThread();
		// Failure still sets a final code so the waiting thread can finish; a failed app keeps a
		// null info and is skipped later.
		requestManager.requestData(versionPad, new RequestManager.DataLoadListener() {

			@Override
			public void onSuccess(int returnCode, String data) {
				padVersionInfo = VersionInfoParser.parseJsonToVersionInfo(data);
				synchronized (lock) {
					padResponseCode = RESPONSE_STATE_SUCCESS;
					lock.notify();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				ZYLog.d("获取版本信息失败");
				synchronized (lock) {
					padResponseCode = RESPONSE_STATE_FAILED;
					lock.notify();
				}
			}
		}, 504);

		requestManager.requestData(versionClient, new RequestManager.DataLoadListener() {
			@Override
			public void onSuccess(int returnCode, String data) {
				clientVersionInfo = VersionInfoParser
						.parseJsonToVersionInfo(data);
				synchronized (lock) {
					clientResponseCode = RESPONSE_STATE_SUCCESS;
					lock.notify();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				ZYLog.d("获取版本信息失败");
				synchronized (lock) {
					clientResponseCode = RESPONSE_STATE_FAILED;
					lock.notify();
				}
			}
		}, 504);
	}

	/**
	 * 下载文件
	 * @param info
	 */
	private void downloadUpdateFile(Context context, VersionInfo... info){
		// Background path: no dialog listener is given, so progress and results are reported
		// nowhere.
		downloadUpdateFile(context, null, info);
	}
	
	/**
	 * 下载文件
	 * @param info 
	 */
	private void downloadUpdateFile(Context context, UpdateDialogInterface listener, VersionInfo... info) {
		if(info == null || info.length <= 0){
			return;
		}

		DownloadManager downloadManager = DownloadService
				.getDownloadManager(context.getApplicationContext());
		// One callback instance is shared by every download started in this call, so a dialog sees
		// all their events through one listener.
		DownloadRequestCallBack downloadRequestCallBack = new DownloadRequestCallBack();
		downloadRequestCallBack.setUpdateDialogListener(listener);
		for(VersionInfo versionInfo : info){
			
			// appSize is a byte count turned into whole megabytes, e.g. "104857600" gives 100;
			// with 120 free, 100 > 120 - 50, so the space dialog shows. A non-numeric appSize
			// makes Long.parseLong throw.
			int size = versionInfo.appSize != null ? (int) (Long.parseLong(versionInfo.appSize) / 1024 / 1024) : 0;
			long sdSize = DeviceUtil.getAvaliableSdCarsSize();
			if(versionInfo.appSize != null && size > sdSize - 50){//最小空间为50M
				VersionDialogs.alertSimpleDialog(context,versionInfo.updateType != VersionInfo.UPDATE_TYPE_FORCE, "更新提示", "下载更新包所需的空间不足");
				// Returning rather than continuing also skips every later entry in info.
				return;
			}
			DownloadInfo downInfo = downloadManager.getDownloadInfoByDownloadUrl(versionInfo.address);
			String target = versionInfo.downloadPath;
			
			// No record for this URL: any leftover file at downloadPath is removed so the download
			// starts from scratch.
			if(downInfo == null){ // 该条下载信息查询不到
				if(FileUtil.isFileExist(versionInfo.downloadPath)){
					File file = new File(versionInfo.downloadPath);
					file.delete();
				}
				try {
					downloadManager.addNewDownload(versionInfo.address, "", target, true, false,
							downloadRequestCallBack);
				} catch (DbException e) {
				}
			}else{//已有下载信息
				
				// A record exists but neither file does, so the record is replaced by a fresh
				// download; if that throws, the error is logged and control falls through to
				// resume the old record.
				if (FileUtil.isFileExist(versionInfo.downloadPath) || FileUtil.isFileExist(versionInfo.downloadedPath)) {
					// 该文件存在
				} else {
					try {
						downloadManager.removeDownload(downInfo);
						downloadManager.addNewDownload(versionInfo.address, "", target, true, false, downloadRequestCallBack);
						continue;
					} catch (DbException e) {
						PlatformLog.logToPlatformError(context, e.getMessage());
					}
				}
				HttpHandler.State state = downInfo.getState();
				// Unfinished or failed records are resumed; SUCCESS needs nothing here.
				switch (state) {
				case WAITING:
				case STARTED:
				case LOADING:
				case CANCELLED:
				case FAILURE:
					try {
						downloadManager.resumeDownload(downInfo, downloadRequestCallBack);
					} catch (DbException e) {
					}
					break;
				case SUCCESS:
					break;
				default:
					break;
				}
			}
		}
	}
	
    /**
     * Relays download events to an optional dialog listener; with none set, a finished download is
     * only moved.
     */
    private class DownloadRequestCallBack extends RequestCallBack<File> {

    	private UpdateDialogInterface dialogInterface;

    	public void setUpdateDialogListener(UpdateDialogInterface dialogInterface){
    		this.dialogInterface = dialogInterface;
    	}

        private void refreshListItem() {

        }

        @Override
        public void onStart() {
            refreshListItem();
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
        	refreshListItem();
        	if(dialogInterface != null){
        		// Byte counts are cast to int to fit the progress bar's int range.
        		dialogInterface.progress((int)total, (int)current);
        	}
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            File file = responseInfo.result.getAbsoluteFile();
            // The file is moved into the success directory by joining path and name, so
            // DOWNLOAD_SUCCESS_PATH has to end with a separator.
            File newFileDir = new File(Constant.DOWNLOAD_SUCCESS_PATH);
			if (!newFileDir.exists()) {
				newFileDir.mkdirs();
			}
            
			file.renameTo(new File(Constant.DOWNLOAD_SUCCESS_PATH + file.getName()));
            refreshListItem();
            if(dialogInterface != null){
            	dialogInterface.invoke(UpdateDialogInterface.STATE_SUCCESS);
            }
        }


        @Override
        public void onFailure(HttpException error, String msg) {
            refreshListItem();
            if(dialogInterface != null){
            	dialogInterface.invoke(UpdateDialogInterface.STATE_FAILED);
            }
        }

        @Override
        public void onCancelled() {
        	refreshListItem();
        	if(dialogInterface != null){
        		dialogInterface.invoke(UpdateDialogInterface.STATE_CANCEL);
        	}
        }
    }
    
	/**
	 * Shows a non-cancelable dialog for forced updates, using the first entry's remarks as its
	 * text; the left button starts the downloads and the right one quits.
	 */
	@SuppressLint({ "InflateParams", "RtlHardcoded" })
	private void showUpdateDialog(final Context context, final VersionInfo... info) {
		if(info == null || info.length <= 0){
			return;
		}
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dialog_double, null);
		
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
		TextView tvMsg = (TextView) view.findViewById(R.id.tv_msg);
		final Button ivLeft = (Button) view.findViewById(R.id.bt_left);
		Button ivRight = (Button) view.findViewById(R.id.bt_right);
		tvMsg.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		tvMsg.setPadding(40, 0, 40, 0);
		ivLeft.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.update_at_once));
		ivRight.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.update_close));
		
		final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.pb_dialog);
		
		tvTitle.setText("发现新版本");
		tvMsg.setText(info[0].remarks);
		dialog.setCancelable(false);
		// Number of distinct download URLs, used to tell when the last download has reported.
		final int size = getDownloadSize(info);
		final UpdateDialogInterface dialogInterface = new UpdateDialogInterface() {
			@Override
			void progress(int total, int current) {
				progressBar.setMax(total);
				progressBar.setProgress(current);
			}
			
			@Override
			void invoke(int state) {
				// Acts on the last report: with size 2, the first report moves the position from 0
				// to 1, and the second sees 1 >= 1, then installs and dismisses. Success installs
				// every entry, failure installs only entries whose APK passes isApkExist, and
				// cancel just dismisses.
				if(updateDialogPosition >= size - 1){
					if(state == STATE_SUCCESS){
						//下载成功
						for(VersionInfo versionInfo : info){
							DeviceUtil.installApk(context, versionInfo.downloadedPath);
						}
					}else if(state == STATE_FAILED){
						//下载失败
						for(VersionInfo version : info){
							if(isApkExist(version)){
								DeviceUtil.installApk(context, version.downloadedPath);
							}
						}
					}
					
					if(dialog != null && dialog.isShowing()){
						dialog.dismiss();
					}
				}else{
					updateDialogPosition++;
				}
				
			}
		};
		ivLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				progressBar.setVisibility(View.VISIBLE);
				downloadUpdateFile(context, dialogInterface, info);
				// Clearing the listener keeps repeated taps from starting the downloads again.
				ivLeft.setOnClickListener(null);
			}
		});
		ivRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				// Declining a forced update ends the app.
				exit(context);
			}
		});
		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();
	}
	
	/**
	 * Duplicate addresses count once; empty or null input gives 0.
	 */
	private int getDownloadSize(VersionInfo... info){
		int size = 0;
		if(info != null && info.length > 0){
			Set<String> hosts = new HashSet<String>();
			for(VersionInfo version : info){
				hosts.add(version.address);
			}
			size = hosts.size();
		}
		return size;
	}
	
			
	/**
	 * Stops all downloads, logging a database error without aborting, then ends the process with
	 * status 0.
	 */
	public static void exit(Context context){
        DownloadManager downloadManager = DownloadService.getDownloadManager(context);
		try {
			downloadManager.stopAllDownload();
		} catch (DbException e) {
			e.printStackTrace();
		}
	    System.exit(0);
	}
}
