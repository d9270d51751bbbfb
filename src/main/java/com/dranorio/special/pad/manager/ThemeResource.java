/*
 * Holds one theme and its resources, and sorts those resources into downloading, not downloaded
 * and downloaded lists using installed app versions, files on disk and DownloadManager records.
 * divideResourceList must run after setActiveResourceList and before getThemeSize or
 * getThemeDownloadStatus, because those two read only the sorted lists. getThemeSize sums whole
 * megabytes over the not-downloaded list. getThemeDownloadStatus turns the states of the
 * downloading list into one theme status code.
 */
package com.dranorio.special.pad.manager;

import android.content.Context;
import android.util.Log;

import com.lidroid.xutils.http.HttpHandler;
import com.dranorio.special.busybox.download.DownloadInfo;
import com.dranorio.special.busybox.download.DownloadManager;
import com.dranorio.special.busybox.util.DeviceUtil;
import com.dranorio.special.busybox.util.FileUtil;
import com.dranorio.special.pad.data.bean.ActiveResource;
import com.dranorio.special.pad.data.bean.CommenData;
import com.dranorio.special.pad.data.bean.Theme;

import java.util.ArrayList;

public class ThemeResource extends CommenData {
	private Theme classTheme;
	private int themeSize;
	/**
	 * Input list filled by the parser; divideResourceList reads it but never clears it, unlike the
	 * four derived lists.
	 */
	private ArrayList<ActiveResource> activeResourceList = new ArrayList<ActiveResource>();
	private ArrayList<ActiveResource> downloadingResourceList = new ArrayList<ActiveResource>();
	private ArrayList<ActiveResource> undownloadResourceList = new ArrayList<ActiveResource>();
	private ArrayList<ActiveResource> downloadedResourceList = new ArrayList<ActiveResource>();
	private ArrayList<ActiveResource> updateResourceList = new ArrayList<ActiveResource>();

	public Theme getClassTheme() {
		return classTheme;
	}

	public void setClassTheme(Theme classTheme) {
		this.classTheme = classTheme;
	}

	public ArrayList<ActiveResource> getActiveResourceList() {
		return activeResourceList;
	}

	public void setActiveResourceList(ArrayList<ActiveResource> list) {
		this.activeResourceList = list;
	}

	public ArrayList<ActiveResource> getDownloadingResourceList() {
		return downloadingResourceList;
	}

	public void setDownloadingResourceList(ArrayList<ActiveResource> list) {
		this.downloadingResourceList = list;
	}

	public ArrayList<ActiveResource> getUndownloadResourceList() {
		return undownloadResourceList;
	}

	public void setUndownloadResourceList(ArrayList<ActiveResource> list) {
		this.undownloadResourceList = list;
	}

	public ArrayList<ActiveResource> getDownloadedResourceList() {
		return downloadedResourceList;
	}

	public void setDownloadedResourceList(ArrayList<ActiveResource> list) {
		this.downloadedResourceList = list;
	}

	public ArrayList<ActiveResource> getUpdateResourceList() {
		return updateResourceList;
	}

	public void setUpdateResourceList(ArrayList<ActiveResource> list) {
		this.updateResourceList = list;
	}

	/**
	 * The local variable shadows the field, so the field is never updated. Each size is parsed
	 * with Long.parseLong (a non-numeric value throws NumberFormatException) and divided by
	 * 1048576 with truncation before summing: 1572864 adds 1 and 500000 adds 0.
	 */
	public int getThemeSize() {
		int themeSize = 0;
		for (ActiveResource resource : undownloadResourceList) {
			int size = (int) (Long.parseLong(resource.getFileSize()) / (1024 * 1024));
			themeSize += size;
		}
		return themeSize;
	}

	/**
	 * Rebuilds the derived lists from scratch on each call. WEB resources land in no list. An
	 * installed APP goes to undownloaded when its installed version code is lower than the
	 * resource's, otherwise to downloaded.
	 */
	public void divideResourceList(Context context,
			DownloadManager downloadManager) {
		downloadingResourceList.clear();
		undownloadResourceList.clear();
		downloadedResourceList.clear();
		updateResourceList.clear();
		
		for(ActiveResource resource : activeResourceList){
			// Looked up for every resource. The record matters only when neither the finished nor
			// the partial file exists: no record or a SUCCESS record means not downloaded, and any
			// other state counts as downloading.
			DownloadInfo temp = downloadManager.getDownloadInfoByDownloadUrl(resource.getAddress());
			if (resource.getResourceType() == ActiveResource.ResourceType.WEB) {
//				如果是网页
				
			} else {
				if (resource.getResourceType() == ActiveResource.ResourceType.APP) {
//					如果是安装程序
					if (DeviceUtil.checkApkInstall(context, resource.getAppPackage())) {
//						己安装
						int installedVersion = DeviceUtil.getVersionCodeByPackage(context, resource.getAppPackage());
						if (installedVersion < resource.getVersionCode()) {
//							可更新
							undownloadResourceList.add(resource);
						} else {
//							已更新
							downloadedResourceList.add(resource);
						}
					} else {
//						未安装
						if (FileUtil.isFileExist(resource
								.getDownloadedPath())) {
//							如果己下载
							if(!downloadedResourceList.contains(resource)){
								downloadedResourceList.add(resource);
							}
						} else {
//							如果未下载
							if (FileUtil.isFileExist(resource.getDownloadPath())) {
//								如果正在下载
								downloadingResourceList.add(resource);
							} else {
								// Example: the APK file is missing and a FAILURE record exists, so
								// the resource counts as downloading, not undownloaded.
								if ((temp == null || temp
										.getState() == HttpHandler.State.SUCCESS)) {
									undownloadResourceList.add(resource);
								} else {
									downloadingResourceList.add(resource);
								}
							}
						}
					}
				} else {
//					如果是文件
					if (FileUtil.isFileExist(resource
							.getDownloadedPath())) {
//						如果己下载
						if(!downloadedResourceList.contains(resource)){
							downloadedResourceList.add(resource);
						}
					} else {
//						如果未下载
						if (FileUtil.isFileExist(resource.getDownloadPath())) {
//							如果正在下载
							downloadingResourceList.add(resource);
						} else {
							if ((temp == null || temp
									.getState() == HttpHandler.State.SUCCESS)) {
								undownloadResourceList.add(resource);
							} else {
								downloadingResourceList.add(resource);
							}
						}
					}
				}
			}
		}

	}

	public static final int THEME_STATUS_WAITING = 2;
	public static final int THEME_STATUS_DOWNLOADING = 3;
	public static final int THEME_STATUS_PAUSE = 4;
	public static final int THEME_STATUS_FAIL = 5;

	/**
	 * Example: 3 downloading resources, all WAITING, give WAITING; 2 LOADING and 1 FAILURE match
	 * no all-same rule and give DOWNLOADING only if ResourceManager reports the theme as actively
	 * downloading, otherwise PAUSE.
	 */
	public int getThemeDownloadStatus(DownloadManager downloadManager,
			Context context) {

		int themeStatus = THEME_STATUS_PAUSE;

		int waitingCount = 0;
		int loadingCount = 0;
		int cancelledCount = 0;
		int successCount = 0;
		int pauseCount = 0;
		int failCount = 0;

		// A resource with no DownloadManager record adds to pauseCount, which no rule below reads.
		for (ActiveResource resource : downloadingResourceList) {
			DownloadInfo temp = downloadManager
					.getDownloadInfoByDownloadUrl(resource
							.getAddress());
			if (temp != null) {
				HttpHandler.State status = temp.getState();
				switch (status) {
				case WAITING:
					waitingCount++;
					break;
				case LOADING:
					loadingCount++;
					break;
				case CANCELLED:
					cancelledCount++;
					break;
				case FAILURE:
					failCount++;
					break;
				case SUCCESS:
					successCount++;
					break;
				default:
					break;
				}
			} else  {
				pauseCount++;
			}

		}
		Log.i("themestatus",
				"downloadingResourceList.size()   "
						+ downloadingResourceList.size() + "      "
						+ "waitingCount: " + waitingCount + "  loadingCount: "
						+ loadingCount + "    cancelCount:   "
						+ cancelledCount + "   failCount: " + failCount
						+ "   loadingCount: " + loadingCount
						+ "  successCount:  " + successCount);
		// An empty downloading list makes waitingCount equal its size of 0, so the result is
		// WAITING. The checks run in order, and the first rule that matches decides the status.
		if (waitingCount == downloadingResourceList.size()) {
			themeStatus = THEME_STATUS_WAITING;
		} else {
			if (cancelledCount == downloadingResourceList.size()) {
				themeStatus = THEME_STATUS_PAUSE;
			} else {
				if (failCount == downloadingResourceList.size()) {
					themeStatus = THEME_STATUS_FAIL;
				} else {
					// classTheme must be set here, or this throws NullPointerException.
					if (ResourceManager.getInstance(context).isPositiveDownloadTheme(classTheme.id)) {
						themeStatus = THEME_STATUS_DOWNLOADING;
					}
				}
			}
		}
		
		return themeStatus;
	}


}
