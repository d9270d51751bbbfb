/*
 * Singleton that holds a list of ThemeResource groups and downloads their ActiveResource items
 * through the shared DownloadManager. divideResourceList re-splits each group into undownloaded,
 * downloading, downloaded and update lists based on download state. Every lookup except
 * getUpdateThemeResource re-splits all groups first, so its filters see current state. Each
 * download action works on one of those lists and then re-splits the affected group. Theme ids the
 * user started are kept as positive ids, and DownloadRequestCallBack broadcasts
 * DOWNLOAD_LISTENER_ACTION on each download event.
 */
package com.dranorio.special.pad.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.dranorio.special.busybox.download.DownloadInfo;
import com.dranorio.special.busybox.download.DownloadManager;
import com.dranorio.special.busybox.download.DownloadService;
import com.dranorio.special.busybox.util.DeviceUtil;
import com.dranorio.special.busybox.util.FileUtil;
import com.dranorio.special.pad.Constant;
import com.dranorio.special.pad.data.bean.ActiveResource;

import java.io.File;
import java.util.ArrayList;

public class ResourceManager {
	public static final String DOWNLOAD_LISTENER_ACTION = "download_listener_ACTION";// 广播地址

	private static ResourceManager instance = null;

	private DownloadManager downloadManager;
	private Context mCtx;
	private ArrayList<ThemeResource> themeResourceList = new ArrayList<ThemeResource>();
	private DownloadRequestCallBack downloadRequestCallBack;
	/**
	 * Cleared by the first downloadThemeResource call, so only that call stops all other
	 * downloads. resumeDownloadThemeResource stops all downloads on every call.
	 */
	private boolean mIsFirstResourceDownload = true;// 第一段进入时是否停止所有下载
	/**
	 * List used as a set: cachePositiveDownloadThemeId never adds an id twice, and
	 * removeDownloadingTheme removes it.
	 */
	private ArrayList<String> positiveDownloadThemeIds = new ArrayList<String>();

	private ResourceManager(Context context) {
		mCtx = context;
		// The DownloadManager is obtained with the application context. mCtx keeps whatever
		// context the first getInstance call passed.
		downloadManager = DownloadService.getDownloadManager(context.getApplicationContext());
		downloadRequestCallBack = new DownloadRequestCallBack();

	}

	public void updateResource(ArrayList<ThemeResource> resourceList) {
		// Replaces the contents but keeps the same list instance, then re-splits every group so
		// later lookups start from fresh state.
		themeResourceList.clear();
		themeResourceList.addAll(resourceList);

		for (ThemeResource themeResource : themeResourceList) {
			updateThemeResourceState(themeResource);
		}

	}

	public void updateCurrentThemeResource() {
		for (ThemeResource themeResource : themeResourceList) {
			updateThemeResourceState(themeResource);
		}
	}

	public static ResourceManager getInstance(Context context) {
		if (instance == null) {
			instance = new ResourceManager(context);
		}

		return instance;
	}

	/**
	 * 记录下载的专题id
	 */
	public void cachePositiveDownloadThemeId(String themeId) {
		Log.i("resoucemanager", "positive download theme id :  " + themeId);
		if (!positiveDownloadThemeIds.contains(themeId)) {
			positiveDownloadThemeIds.add(themeId);
		}
	}

	/**
	 * 判断当前专题是否是主动下载的
	 */
	public boolean isPositiveDownloadTheme(String themeId) {
		return positiveDownloadThemeIds.contains(themeId);
	}

	public void clearPositiveDownloadThemeId() {
		positiveDownloadThemeIds.clear();
	}

	public ThemeResource getDownloadingThemeResourceByThemeId(String themeId) {
		updateCurrentThemeResource();
		ThemeResource result = null;
		for (ThemeResource themeResource : themeResourceList) {
			// Returns the first group with this theme id that has at least one downloading item,
			// or null if none does.
			if (themeResource.getClassTheme().id.equals(themeId) && themeResource.getDownloadingResourceList().size() > 0) {
				result = themeResource;
				break;
			}
		}

		return result;
	}

	public ThemeResource getUnDownloadThemeResourceByThemeId(String themeId) {
		updateCurrentThemeResource();
		ThemeResource result = null;
		for (ThemeResource themeResource : themeResourceList) {
			if (themeResource.getClassTheme().id.equals(themeId) && themeResource.getUndownloadResourceList().size() > 0) {
				result = themeResource;
				break;
			}
		}

		return result;
	}

	/**
	 * Unlike the single-theme lookups, this collects every matching group and returns an empty
	 * list, not null, when none match.
	 */
	public ArrayList<ThemeResource> getUnDownloadThemeResourceByClassesId(String classesId) {
		updateCurrentThemeResource();
		ArrayList<ThemeResource> result = new ArrayList<ThemeResource>();
		for (ThemeResource themeResource : themeResourceList) {
			if (themeResource.getClassTheme().classesId.equals(classesId) && themeResource.getUndownloadResourceList().size() > 0) {
				result.add(themeResource);
			}
		}

		return result;
	}

	public ThemeResource getDownloadedThemeResourceByThemeId(String themeId) {
		updateCurrentThemeResource();
		ThemeResource result = null;
		for (ThemeResource themeResource : themeResourceList) {
			if (themeResource.getClassTheme().id.equals(themeId) && themeResource.getDownloadedResourceList().size() > 0) {
				result = themeResource;
				break;
			}
		}

		return result;
	}

	public ArrayList<ThemeResource> getDownloadingThemeResource() {
		updateCurrentThemeResource();
		ArrayList<ThemeResource> result = new ArrayList<ThemeResource>();
		for (ThemeResource themeResource : themeResourceList) {
			if (themeResource.getDownloadingResourceList().size() > 0) {
				result.add(themeResource);
			}
		}

		return result;
	}

	public ArrayList<ThemeResource> getDwonloadedThemeResource() {
		updateCurrentThemeResource();

		ArrayList<ThemeResource> result = new ArrayList<ThemeResource>();
		for (ThemeResource themeResource : themeResourceList) {
			if (themeResource.getDownloadedResourceList().size() > 0) {
				result.add(themeResource);
			}
		}

		return result;
	}

	/**
	 * No re-split here, so the result reflects update lists as of the last divideResourceList
	 * call.
	 */
	public ArrayList<ThemeResource> getUpdateThemeResource() {
		ArrayList<ThemeResource> result = new ArrayList<ThemeResource>();
		for (ThemeResource themeResource : themeResourceList) {
			if (themeResource.getUpdateResourceList().size() > 0) {
				result.add(themeResource);
			}
		}

		return result;
	}

	public void downloadThemeResource(ThemeResource themeResource, DownloadLitener downloadListener) {

		if (mIsFirstResourceDownload) {
			try {
				downloadManager.stopAllDownload();
			} catch (DbException e) {
				e.printStackTrace();
			}
			mIsFirstResourceDownload = false;
		}

		// Each undownloaded item is queued or restarted by addToDownlaod. The theme is then
		// recorded as positive and re-split so lookups see the new state.
		ArrayList<ActiveResource> undownloadList = themeResource.getUndownloadResourceList();
		for (ActiveResource activeResource : undownloadList) {
			addToDownlaod(activeResource);
		}
		cachePositiveDownloadThemeId(themeResource.getClassTheme().id);
		updateThemeResourceState(themeResource);
	}

	public void removeDownloadingTheme(ThemeResource themeResource) {
		ArrayList<ActiveResource> downloadingList = themeResource.getDownloadingResourceList();
		for (ActiveResource activeResource : downloadingList) {
			removeDownload(activeResource);
			// After the task is removed from the manager, any partial file at the download path is
			// deleted too.
			if (FileUtil.isFileExist(activeResource.getDownloadPath())) {
				File file = new File(activeResource.getDownloadPath());
				file.delete();
			}
		}

		if (positiveDownloadThemeIds.contains(themeResource.getClassTheme().id)) {
			positiveDownloadThemeIds.remove(themeResource.getClassTheme().id);
		}

		updateThemeResourceState(themeResource);
	}

	public void stopDownloadThemeResource(ThemeResource themeResource) {
		ArrayList<ActiveResource> downloadingList = themeResource.getDownloadingResourceList();
		for (ActiveResource resource : downloadingList) {

			DownloadInfo downloadInfo = downloadManager.getDownloadInfoByDownloadUrl(resource.getAddress());
			if (downloadInfo != null) {
				// Only waiting, started or loading tasks are stopped. Tasks in any other state are
				// left untouched.
				switch (downloadInfo.getState()) {
				case WAITING:
				case STARTED:
				case LOADING:
					try {
						downloadManager.stopDownload(downloadInfo);
					} catch (DbException e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			}
		}
		updateThemeResourceState(themeResource);

	}

	public void resumeDownloadThemeResource(ThemeResource themeResource) {

		try {

			// Stopping everything first means that after this call only this theme's downloading
			// items are re-queued below.
			downloadManager.stopAllDownload();
		} catch (DbException e) {
			e.printStackTrace();
		}

		ArrayList<ActiveResource> downloadingList = themeResource.getDownloadingResourceList();
		for (ActiveResource activeResource : downloadingList) {
			addToDownlaod(activeResource);
		}
		cachePositiveDownloadThemeId(themeResource.getClassTheme().id);
		updateThemeResourceState(themeResource);
	}

	public void deleteDownloadedThemeResource(ThemeResource themeResource) {
		ArrayList<ActiveResource> downloadedList = themeResource.getDownloadedResourceList();
		for (final ActiveResource activeResource : downloadedList) {
			// Deletes from getDownloadedPath, the location a finished file reaches after onSuccess
			// moves it, not the in-progress download path.
			File file = new File(activeResource.getDownloadedPath());
			if (file.exists()) {
				file.delete();
			}

			DownloadInfo downloadInfo = downloadManager.getDownloadInfoByDownloadUrl(activeResource.getAddress());
			if (downloadInfo != null) {
				try {
					downloadManager.removeDownload(downloadInfo);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}

			// 是否已经安装
			if (DeviceUtil.checkApkInstall(mCtx, activeResource.getAppPackage())) {// 已经安装

				new Thread() {
					@Override
					public void run() {

						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_DELETE);
						intent.setData(Uri.parse("package:" + activeResource.getAppPackage()));
						mCtx.startActivity(intent);
					}
				}.start();
			}
		}
		updateThemeResourceState(themeResource);
	}

	public void updateThemeResourceState(ThemeResource themeResource) {
		themeResource.divideResourceList(mCtx, downloadManager);
	}

	private void addToDownlaod(ActiveResource activeResource) {

		DownloadInfo downInfo = downloadManager.getDownloadInfoByDownloadUrl(activeResource.getAddress());
		String target = activeResource.getDownloadPath();

		// With no existing record a new download is added to target with no callback. The block
		// after the switch attaches this manager's callback.
		if (downInfo == null) {
			try {

				downloadManager.addNewDownload(activeResource.getAddress(), activeResource.getFileName(), target, true, false, null);
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
			}
		} else {

			HttpHandler.State state = downInfo.getState();
			// Ended tasks (cancelled, succeeded or failed) are restarted with this manager's
			// callback. Tasks that are waiting or running are left alone.
			switch (state) {
			case CANCELLED:
			case SUCCESS:
			case FAILURE:
				try {
					downloadManager.resumeDownload(downInfo, downloadRequestCallBack);
				} catch (DbException e) {
					LogUtils.e(e.getMessage(), e);
				}
				break;
			default:
				break;
			}

		}
		// Re-read because addNewDownload has just created the record. If its handler's callback is
		// a ManagerCallBack with no base callback, downloadRequestCallBack is attached so progress
		// reaches refreshListItem.
		downInfo = downloadManager.getDownloadInfoByDownloadUrl(activeResource.getAddress());
		if (downInfo != null) {
			HttpHandler<File> handler = downInfo.getHandler();
			if (null != handler) {
				RequestCallBack<File> callback = handler.getRequestCallBack();
				if (callback instanceof DownloadManager.ManagerCallBack) {
					DownloadManager.ManagerCallBack mcallback = (DownloadManager.ManagerCallBack) callback;
					if (mcallback.getBaseCallBack() == null) {
						mcallback.setBaseCallBack(downloadRequestCallBack);
					}
				}
			}
		}

	}

	public void removeDownload(ActiveResource activeResource) {
		DownloadInfo downInfo = downloadManager.getDownloadInfoByDownloadUrl(activeResource.getAddress());

		if (downInfo != null) {
			try {
				downloadManager.removeDownload(downInfo);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}

	}

	public DownloadRequestCallBack getDownloadRequestCallBack() {
		return downloadRequestCallBack;
	}

	/**
	 * The private constructor means only ResourceManager creates it, and the one instance is
	 * shared by every download started here.
	 */
	public class DownloadRequestCallBack extends RequestCallBack<File> {
		private DownloadRequestCallBack() {
		}

		// 发送下载状态变化广播
		private void refreshListItem() {
			// The broadcast has no extras, so receivers must query the manager again to learn what
			// changed.
			Intent listenIntent = new Intent(DOWNLOAD_LISTENER_ACTION);
			if (mCtx != null) {
				mCtx.sendBroadcast(listenIntent);
			}
		}

		@Override
		public void onStart() {
			refreshListItem();
			Log.i("download", "download onstart");
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			refreshListItem();
			Log.i("download", "download onloding: total:  " + total + "    current: " + current);

		}

		@Override
		public void onSuccess(final ResponseInfo<File> responseInfo) {

			// Moves the finished file into DOWNLOAD_SUCCESS_PATH under the same name, creating
			// that directory first if it does not exist.
			File file = responseInfo.result.getAbsoluteFile();
			File newFileDir = new File(Constant.DOWNLOAD_SUCCESS_PATH);
			if (!newFileDir.exists()) {
				newFileDir.mkdirs();
			}
			file.renameTo(new File(Constant.DOWNLOAD_SUCCESS_PATH + file.getName()));

			refreshListItem();
			Log.i("download", "download onSuccess  " + responseInfo.result.getAbsolutePath());
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			refreshListItem();
			Log.i("download", "download onFailure     " + msg);
		}

		@Override
		public void onCancelled() {
			refreshListItem();
		}

	}

	public interface DownloadLitener {
		void onDwonloading(long current, long total);

		void onDownlaodSuccess(File result);

		void onDownloadFail(HttpException e, String msg);
	}

}
