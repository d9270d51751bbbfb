/*
 * Runs a launch-time update check. On create it requests version info for this package, its
 * version code and its channel, parses the reply into a VersionInfo, and then installs, downloads
 * or goes straight to Main. backdownload writes to versionInfo.downloadPath and renames the file
 * to downloadedPath on success. When it is given a listener, its events reach the views through
 * handler messages. A failed request, an up-to-date version or a background download all end in
 * entryMain, which opens Main after one second and finishes this activity.
 */
package com.dranorio.special.pad.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.DownloadHttpResponseHandler;
import com.dranorio.special.busybox.net.RequestManager;
import com.dranorio.special.busybox.net.WebService;
import com.dranorio.special.busybox.util.DeviceUtil;
import com.dranorio.special.busybox.util.FileUtil;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.data.bean.VersionInfo;
import com.dranorio.special.pad.data.bean.parser.VersionInfoParser;
import com.dranorio.special.pad.net.RequestBuilder;
import com.dranorio.special.pad.view.IconProgressBar;
import com.dranorio.special.pad.view.MyDialog;

import java.io.File;

public class LaunchActivity extends Activity{
		private static final String TAG = "version" ;
		private static final int MSG_UPDATE_DOWNLOAD_PROGRESS = 1;
		private static final int MSG_UPDATE_DOWNLOAD_SUCCESS = 2;
		private static final int MSG_UPDATE_DOWNLOAD_FAIL = 3;
		/**
		 * These views are set in initView and updated only by handler. The layout is shown only
		 * for downloads started with a listener.
		 */
		private LinearLayout mUpdateProgressLayout;
		private IconProgressBar mUpdateProgressBar;
		private TextView mFileSizeTextView;
		private TextView mDownloadPercentTextView;
		
		@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.activity_launch_activity);
				initView();
				// initView must run first, since the request callbacks lead to handler and
				// backdownload, which use the views it assigns.
				requestVersionUpdateInfo();
			}
		
		private void initView(){
			 mUpdateProgressLayout = (LinearLayout) findViewById(R.id.progress_layout);
			 mUpdateProgressBar = (IconProgressBar) findViewById(R.id.download_progress_bar);
			 mDownloadPercentTextView = (TextView) findViewById(R.id.download_percent);
			 mFileSizeTextView = (TextView) findViewById(R.id.file_size);
		}
		/**
		 * Created on the main thread, so download events posted here update views on that thread.
		 * It also runs entryMain's delayed start of Main.
		 */
		private Handler handler = new Handler(){

		
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				// arg1 holds the total size and arg2 the bytes so far, both narrowed to int by
				// onProgressUpdate. The percent is read back from the bar: a total of 2000 with
				// 500 done gives 0.25, shown as 25%.
				case  MSG_UPDATE_DOWNLOAD_PROGRESS:
					int totalSize = msg.arg1 ;  
					int currentSize =  msg.arg2 ;
					mUpdateProgressBar.setMax(totalSize);  
					mUpdateProgressBar.setProgress(currentSize);
					float num = (float) mUpdateProgressBar.getProgress()  
					/ (float) mUpdateProgressBar
							.getMax();  
					int result = (int) (num * 100);
					mDownloadPercentTextView.setText(result + "%");; 
					mFileSizeTextView.setText("("+ DeviceUtil.formatAppSize(currentSize) +"/" + DeviceUtil.formatAppSize(totalSize)+")");
					break;
				case MSG_UPDATE_DOWNLOAD_SUCCESS:
					mUpdateProgressLayout.setVisibility(View.GONE);
					break;
				// Only a toast, since backdownload itself restarts the download after reporting
				// the failure.
				case MSG_UPDATE_DOWNLOAD_FAIL:
					Toast.makeText(LaunchActivity.this, "下载失败，重新下载", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		
		};

		/**
		 * Builds the request from the package name, the installed version code and the
		 * HRZY_CHANNEL manifest metadata, then passes it to RequestManager with 504 as the last
		 * argument.
		 */
		private void requestVersionUpdateInfo() {

			RequestManager requestManager = RequestManager
					.getInstance(getApplicationContext());
			String channel = DeviceUtil.getMetaData(this, "HRZY_CHANNEL");
			RequestManager.Request versionPadRequest = RequestBuilder
					.getVersionUpdateRequest(this.getPackageName(),
							DeviceUtil.getVersionCode(this), channel);
			requestManager.requestData(versionPadRequest,
					new RequestManager.DataLoadListener() {

						@Override
						public void onSuccess(int statusCode, String response) {
							VersionInfo versionInfo = VersionInfoParser
									.parseJsonToVersionInfo(response);
							updateUI(versionInfo);
						}

						@Override
						public void onFailure(Throwable error, String errMsg) {
							// A failed version check skips updating and opens Main.
							entryMain();

						}
					},504);

		}

		/**
		 * Acts only when the server version is higher than the installed code. With updateType 3
		 * it shows the non-cancelable dialog. Otherwise a file already at downloadedPath is
		 * offered for install; if there is none, a silent download starts while the app moves on
		 * to Main.
		 */
		private void updateUI(final VersionInfo versionInfo) {
			if (DeviceUtil.getVersionCode(this) < versionInfo.version) {
				if(versionInfo.updateType == 3){
				showUpdateDialog(this, versionInfo);
				}else{
					if (FileUtil.isFileExist(versionInfo.downloadedPath)) {
						chooseUpdateDialog(this,versionInfo);
					}else {
						backdownload(versionInfo, null);
						entryMain();
					}
				}
				
			} else {
				entryMain();
			}
		}

		/**
		 * The AlertDialog cannot be cancelled, so the user must pick either the install button or
		 * the close button.
		 */
		private void showUpdateDialog(final Context context , final VersionInfo versionInfo) {
			final AlertDialog dialog = new AlertDialog.Builder(context).create();
			View view =  LayoutInflater.from(context).inflate(R.layout.dialog_double, null);
			TextView tvTitle  = (TextView) view.findViewById(R.id.tv_title);
			TextView tvMsg = (TextView) view.findViewById(R.id.tv_msg);
			Button  ivLeft = (Button) view.findViewById(R.id.bt_left);
			Button ivRight = (Button) view.findViewById(R.id.bt_right);
			tvMsg.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			tvMsg.setPadding(40, 0, 40, 0);
			ivLeft.setBackgroundResource(R.drawable.update_at_once);
			ivRight.setBackgroundResource(R.drawable.update_close);
			final ProgressBar bar = (ProgressBar) view.findViewById(R.id.pb_dialog);
			tvTitle.setText("发现新版本");
			String remarks = versionInfo.remarks;
			tvMsg.setText(remarks);
			dialog.setCancelable(false);
			// On success it installs the renamed file and finishes; the other events become
			// handler messages.
			final DownloadProgressListenr progressListenr = new DownloadProgressListenr() {
				
				@Override
				public void onSuccess(String content) {
					DeviceUtil.installApk(context, versionInfo.downloadedPath);
					finish();
					Message msg = handler.obtainMessage(MSG_UPDATE_DOWNLOAD_SUCCESS);
					handler.sendMessage(msg);
				}
				
				@Override
				public void onProgressUpdate(long totalSize, long currentSize) {
					Message msg = handler.obtainMessage(MSG_UPDATE_DOWNLOAD_PROGRESS, (int)totalSize , (int)currentSize);
					handler.sendMessage(msg);
				}
				
				@Override
				public void onFail(String content) {
					Message msg = handler.obtainMessage(MSG_UPDATE_DOWNLOAD_FAIL);
					handler.sendMessage(msg);
				}
			};
			ivLeft.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// An existing downloaded file is installed directly. Otherwise a download with
					// visible progress starts.
					if (FileUtil.isFileExist(versionInfo.downloadedPath)) {
						DeviceUtil.installApk(context, versionInfo.downloadedPath);
						finish();
					}else {
						backdownload(versionInfo, progressListenr);
					}
					dialog.dismiss();					
				}
			});
			// Closing finishes without calling entryMain, so Main is never opened.
			ivRight.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(dialog!=null && dialog.isShowing()){
						dialog.dismiss();
					}
					finish();
				}
			});
			dialog.setView(view, 0, 0, 0, 0);
			dialog.show();
			
		}
		
		
		/**
		 * Used when the update is already downloaded. Tag -1 enters Main, tag 0 installs from
		 * downloadedPath, and any other tag does nothing.
		 */
		public void chooseUpdateDialog(final Context context,final VersionInfo versionInfo)
		{
			MyDialog.Builder builder=new  MyDialog.Builder(context);
			 builder.setTitle("发现新版本");
			 builder.setMessage(versionInfo.remarks);
			 builder.setCancelable(false);
			 builder.setMsgGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			 builder.setMsgPadding(30,0,30,0);
			 builder.setMsgTextColor(context.getResources().getColor(R.color.blue_00a3d5));
			 builder.setPositiveImgRes(R.drawable.update_at_once);
			 builder.setNegativeImgRes(R.drawable.update_ignore) ;
			builder.setOnClickListener(new MyDialog.ClickListener() {
				
				@Override
				public void onClick(int tags) {
					switch (tags) {
						case -1:						
							entryMain();
							finish();
							break;
						case 0:
								DeviceUtil.installApk(context, versionInfo.downloadedPath);
								finish();
								break;
							
					}
					
				}
			});			
			builder.create().show();			
		};

		/**
		 * Downloads versionInfo.address into a temporary file at downloadPath, creating its parent
		 * directories first. With a null listener the progress layout stays hidden and events are
		 * only logged.
		 */
		private void backdownload(VersionInfo versionInfo,final DownloadProgressListenr progressListener) {
			if(progressListener != null)
			mUpdateProgressLayout.setVisibility(View.VISIBLE);
			String url = versionInfo.address;
			log("update url : " + url);
			final File file = new File(versionInfo.downloadPath);
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			DownloadHttpResponseHandler responseHandler = new DownloadHttpResponseHandler(file) {

				@Override
				public void onSuccess(int statusCode, String header,
						String content) {
					super.onSuccess(statusCode, header, content);
					log("download update apk  onSuccess :  " + content);
					File dest = new File(versionInfo.downloadedPath);
					if (!dest.getParentFile().exists()) {
						dest.getParentFile().mkdirs();
					}
					// The file appears at downloadedPath only after this rename, and that is the
					// path updateUI and the install button check.
					file.renameTo(dest);
					
					if(progressListener!=null){
						progressListener.onSuccess(content);
					}

				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					log("download update apk  onFailure :  " + content);
					if(progressListener!=null){
						progressListener.onFail(content);
					}
					// Deletes the partial file and restarts with the same listener, so each
					// failure gives one onFail followed by a new attempt.
					if (file.exists())
						file.delete();
					backdownload(versionInfo,progressListener);

				}

				@Override
				public void onProgressUpdate(long totalSize, long currentSize) {
					log("download update apk onProgressUpdate   totalsize :"+ totalSize +"  currentSize : " +currentSize);
					if(progressListener!=null)
						progressListener.onProgressUpdate(totalSize, currentSize);
				}

			};

			WebService.requestGet(url, responseHandler);

		}
		
		public static interface DownloadProgressListenr{
			public void onProgressUpdate(long totalSize , long currentSize);
			public void onSuccess(String content);
			public void onFail(String content);
		}

		/**
		 * Waits one second through handler, then starts Main and finishes. Callers may run it
		 * while a background download continues.
		 */
		private void entryMain() {
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					Intent mainIntent = new Intent();
					mainIntent.setClass(LaunchActivity.this, Main.class);
					startActivity(mainIntent);
					LaunchActivity.this.finish();
					
				}
			}, 1000);	
		}
		
		private void log(String msg){
			Log.i(TAG, msg);
		}
}
