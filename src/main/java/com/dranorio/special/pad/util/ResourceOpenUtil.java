/*
 * Opens an ActiveResource in the way its type and local state call for, or queues it for download
 * when nothing local can be opened. openResourceFile checks in a fixed order: web resources go to
 * WebActivity, installed apps are launched, a finished file under Constant.DOWNLOAD_SUCCESS_PATH
 * goes to a photo, video, music or package installer screen, and otherwise addToDownlaod checks
 * free space and registers the address with the shared DownloadManager. Both the finished path and
 * the download target come from getFileName, so a download into DOWNLOAD_PATH is found here only
 * once the same name sits under DOWNLOAD_SUCCESS_PATH.
 */
package com.dranorio.special.pad.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.dranorio.special.busybox.download.DownloadInfo;
import com.dranorio.special.busybox.download.DownloadManager;
import com.dranorio.special.busybox.download.DownloadService;
import com.dranorio.special.busybox.util.DeviceUtil;
import com.dranorio.special.busybox.util.FileUtil;
import com.dranorio.special.pad.Constant;
import com.dranorio.special.pad.activity.MusicPlayActivity;
import com.dranorio.special.pad.activity.PhotoPlayAct;
import com.dranorio.special.pad.activity.VideoPlayActivity;
import com.dranorio.special.pad.activity.WebActivity;
import com.dranorio.special.pad.data.bean.ActiveResource;
import com.dranorio.special.pad.data.bean.ActiveResource.ResourceType;
import com.dranorio.special.pad.manager.ResourceManager;
import com.dranorio.special.pad.receiver.PackageChangeReceiver;

import java.io.File;

public class ResourceOpenUtil {
	public static void openResourceFile(Context mContext, ActiveResource activeResource,String themeId) {
		
		
		DownloadManager downloadManager = DownloadService .getDownloadManager(mContext.getApplicationContext());
		// The lookup is keyed by the resource address and made before branching; a non-null result
		// later means a download for this address is already recorded, so no second one is added.
		DownloadInfo clickDownloadInfo = downloadManager .getDownloadInfoByDownloadUrl(activeResource.getAddress()); 
		
		ResourceType resourceType = activeResource.getResourceType();
		String filePath = Constant.DOWNLOAD_SUCCESS_PATH+ getFileName(activeResource);
		if(resourceType==ResourceType.WEB){
			Intent intent = new Intent(mContext,WebActivity.class);
			intent.putExtra("key_web_url", activeResource.getTrdpartyURL());
			mContext.startActivity(intent);
		}
		else if(resourceType == ResourceType.APP && DeviceUtil.checkApkInstall(mContext, activeResource.getAppPackage())){
			DeviceUtil.launchApp(mContext, activeResource.getAppPackage());
		} else if (FileUtil.isFileExist(filePath)) {
			Intent intent = new Intent();
			
			
			switch (resourceType) {
				case IMG_GIF :
				case IMG_JPG :
				case IMG_PNG :
					intent.putExtra("filePath", filePath);
					intent.putExtra("originalUrl", activeResource.getAddress());
					intent.setClass(mContext,PhotoPlayAct.class);
					mContext.startActivity(intent);
	
					break;
				case VIDEO :
					intent.putExtra("path", filePath);
					intent.putExtra("originalUrl", activeResource.getAddress());
					intent.putExtra("name", activeResource.getFileName());
					intent.setClass(mContext,VideoPlayActivity.class);
					mContext.startActivity(intent);
	
					break;
				case AUDO :
	
					intent.putExtra("path", filePath);
					intent.putExtra("originalUrl", activeResource.getAddress());
					intent.putExtra("name", activeResource.getFileName());
					intent.setClass(mContext,MusicPlayActivity.class);
					mContext.startActivity(intent);
					break;
				case APP :
					// Only a package file that passes checkPackageAvailble goes to the installer;
					// otherwise the user is told the file is damaged and it is deleted, so the
					// next open downloads it again.
					if(FileUtil.checkPackageAvailble(mContext, filePath)){
						// Records which file installs this package; the first path stored for a
						// package is kept.
						if(!PackageChangeReceiver.installPackageFilePathMap.containsKey(activeResource.getAppPackage())){
							PackageChangeReceiver.installPackageFilePathMap.put(activeResource.getAppPackage(),filePath);
						}
						
						// NEW_TASK lets the installer start when mContext is not an Activity.
						intent.addFlags(Intent. FLAG_ACTIVITY_NEW_TASK);
						intent.setAction(Intent.ACTION_VIEW);
	
						intent.setDataAndType( Uri.parse("file://" + filePath), "application/vnd.android.package-archive"); // 打开安装文件  
						mContext.startActivity(intent);
						
						
					}else{//apk 压缩包损坏
						Toast.makeText(mContext, "文件损坏，请重新下载", Toast.LENGTH_SHORT).show();
						new File(filePath).delete();
					}
					break;
	
				default :
					break;
			}
		} else {
			// The theme id is cached only on this download branch, never when the resource opens
			// directly.
			if(themeId!=null){
				ResourceManager.getInstance(mContext).cachePositiveDownloadThemeId(themeId);
			}
			if(clickDownloadInfo==null){
				addToDownlaod(mContext,downloadManager, activeResource,false);
			}
			else{
				Toast.makeText(mContext, "请到下载管理中查看进度", Toast.LENGTH_SHORT).show();
			}
			
		}
	}

	/**
	 * Takes the part of the address from its last slash on, slash included; an address without a
	 * slash falls back to the resource's own file name.
	 */
	private static String getFileName(ActiveResource activeResource) {
		int subIndex = activeResource.getAddress().lastIndexOf("/");
		return subIndex!=-1?activeResource.getAddress().substring(subIndex):activeResource.getFileName();
	}
	
	/**
	 * The file size must parse as a number, or parseLong throws.
	 */
	private static void addToDownlaod(Context mContext,DownloadManager downloadManager, ActiveResource resource,boolean mIsFirstResourceDownload) {
		// Integer division turns the byte size into whole megabytes and 50 is added as headroom:
		// 104857600 bytes gives 100 + 50 = 150, compared with getAvaliableSdCarsSize.
		if(Long.parseLong(resource.getFileSize()) / (1024 * 1024) + 50 > DeviceUtil.getAvaliableSdCarsSize()){
			Toast.makeText(mContext, "磁盘空间不足，请清理资源后重试", Toast.LENGTH_SHORT).show();
		}else {
			// When set, every running download is stopped first; a DbException from that is
			// printed and the new download still goes ahead.
			if(mIsFirstResourceDownload){
				try {
					downloadManager.stopAllDownload();
				} catch (DbException e1) {
					e1.printStackTrace();
				}
			}
			
			String targetPath = Constant.DOWNLOAD_PATH+getFileName(resource);
			try {
				downloadManager.addNewDownload(resource.getAddress(), resource.getFileName(), targetPath,
					true, false, null);
				
				Toast.makeText(mContext, "开始进行下载"+"  "+"请到下载管理中查看进度", Toast.LENGTH_SHORT).show();
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
			}
			// This runs even when addNewDownload threw. The ResourceManager callback is attached
			// as base callback only when the manager's callback has none, so one already set
			// elsewhere is not replaced.
			DownloadInfo downloadInfo = downloadManager.getDownloadInfoByDownloadUrl(resource.getAddress());
			if (downloadInfo != null) {
				HttpHandler<File> handler = downloadInfo.getHandler();
				if (handler != null) {
					RequestCallBack<File> callback = handler.getRequestCallBack();
					if (callback instanceof DownloadManager.ManagerCallBack) {
						DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) callback;
						if (managerCallBack.getBaseCallBack() == null) {
							managerCallBack.setBaseCallBack(ResourceManager.getInstance(mContext).getDownloadRequestCallBack());
						}
					}
				}
			}
		}
	}
}
