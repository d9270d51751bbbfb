/*
 * Base for theme download adapters whose DownloadRequestCallBack turns each download event into a
 * list refresh. The callback walks childs and calls notifyDataSetChanged on each entry. Because
 * childs is an instance field filled in the constructor, it starts out holding only this adapter.
 * On success, the downloaded file is moved into the success directory before the refresh.
 */
package com.dranorio.special.pad.adapter;

import android.content.Context;
import android.util.Log;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dranorio.special.pad.Constant;
import com.dranorio.special.pad.manager.ThemeResource;

import java.io.File;
import java.util.ArrayList;

public abstract class ThemeDownloadBaseAdapter extends AbsCommenAdapter<ThemeResource> {

	protected ArrayList<ThemeDownloadBaseAdapter> childs;
	protected DownloadRequestCallBack downloadRequestCallback;

	public ThemeDownloadBaseAdapter(Context context) {
		super(context);
		// Fields without initializers are still null when this constructor runs, so both checks
		// create new objects for each instance.
		if (downloadRequestCallback == null) {
			downloadRequestCallback = new DownloadRequestCallBack();
		}
		if (childs == null) {
			childs = new ArrayList<ThemeDownloadBaseAdapter>();
		}
		// Registers this adapter so the callback's refresh reaches it.
		childs.add(this);
	}

	/**
	 * notify Self
	 */
	protected abstract void notifySelf();

	public class DownloadRequestCallBack extends RequestCallBack<File> {

		private void refreshListItem() {
			Log.i("size", "" + childs.size());
			for (ThemeDownloadBaseAdapter adapter : childs) {
				// Null entries are skipped.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}

		public void onStart() {
			refreshListItem();
		}

		/**
		 * Every progress report triggers a full refresh, so the list redraws as often as the
		 * download reports progress.
		 */
		public void onLoading(long total, long current, boolean isUploading) {
			refreshListItem();
		}

		public void onSuccess(ResponseInfo<File> responseInfo) {
			File file = responseInfo.result.getAbsoluteFile();
			File newFileDir = new File(Constant.DOWNLOAD_SUCCESS_PATH);
			// Creates the success directory on first use.
			if (!newFileDir.exists()) {
				newFileDir.mkdirs();
			}
			// The target path is the constant followed directly by the file name, so the constant
			// must end with a path separator for the file to land inside that directory.
			file.renameTo(new File(Constant.DOWNLOAD_SUCCESS_PATH + file.getName()));
			refreshListItem();
		}

		public void onFailure(HttpException error, String msg) {
			refreshListItem();
		}

		@Override
		public void onCancelled() {
			refreshListItem();
		}
	}

}
