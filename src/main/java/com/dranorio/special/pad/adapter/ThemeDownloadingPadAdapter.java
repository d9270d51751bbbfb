/*
 * Shows one list row per theme still being downloaded, with its picture, class label, a done/total
 * counter, a percent bar for the file now loading, and a state icon and message. bindView reuses
 * or inflates the row. bindData then reads each resource's DownloadInfo from the DownloadManager
 * to fill in the progress, attaches the ResourceManager's request callback to downloads that lack
 * one, and calls refreshProgressView to choose the icon and texts from the theme's status code.
 * When every resource reports SUCCESS, the row posts its own removal from the data set. Tapping
 * the picture pauses or resumes the theme, and the delete button removes it after confirmation.
 */
package com.dranorio.special.pad.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dranorio.special.busybox.download.DownloadInfo;
import com.dranorio.special.busybox.download.DownloadManager;
import com.dranorio.special.busybox.download.DownloadService;
import com.dranorio.special.pad.Constant;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.ZYAgentClass;
import com.dranorio.special.pad.data.bean.ActiveResource;
import com.dranorio.special.pad.data.bean.CommenData;
import com.dranorio.special.pad.data.bean.Theme;
import com.dranorio.special.pad.manager.ResourceManager;
import com.dranorio.special.pad.manager.ThemeResource;
import com.dranorio.special.pad.util.ImageLoadUtil;
import com.dranorio.special.pad.view.MyDialog;
import com.dranorio.special.pad.view.PercentProgressBar;

import java.io.File;
import java.util.ArrayList;

/**
 * 平板布局下载项-下载中列表Adapter
 */
public class ThemeDownloadingPadAdapter extends
		AbsCommenAdapter<ThemeResource> {

	private DownloadManager downloadManager;
	private ResourceManager resourceManager;

	public ThemeDownloadingPadAdapter(Context context) {
		super(context);
		// Both managers are fetched once per adapter from mCtx and shared by every row and
		// listener.
		downloadManager = DownloadService.getDownloadManager(mCtx);
		resourceManager = ResourceManager.getInstance(mCtx);
	}

	@SuppressLint("InflateParams")
	@Override
	public View bindView(CommenData data, View convertView, ViewGroup parent) {
		final ThemeResource bean = (ThemeResource) data;
		Holder holder;
		// A new row looks its views up once and keeps them in a Holder tag. Recycled rows reuse
		// that tag.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.item_resource_downloading_pad, null);
			holder = new Holder();
			holder.vImgView = convertView.findViewById(R.id.rl_item_res_img);
			holder.imgView = (ImageView) convertView
					.findViewById(R.id.iv_item_res_img);
			holder.imgState = (ImageView) convertView
					.findViewById(R.id.iv_res_item_loading_state);
			holder.tvState = (TextView) convertView
					.findViewById(R.id.tv_res_item_loading_state);
			holder.fileNameView = (TextView) convertView
					.findViewById(R.id.tv_item_res_filename);
			holder.ivDel = (ImageView) convertView
					.findViewById(R.id.iv_item_res_del);
			holder.resourceProgressBar = (PercentProgressBar) convertView.findViewById(R.id.ppb_bar);
			holder.downloadingItem = (TextView) convertView.findViewById(R.id.downloading_item);
			holder.themeItemProgress = (TextView) convertView.findViewById(R.id.theme_item_progress);
			holder.tvMsg = (TextView) convertView.findViewById(R.id.iv_res_item_msg);
			holder.vProgress = convertView.findViewById(R.id.ll_res_item_progress);
			holder.tvClass = (TextView) convertView.findViewById(R.id.tv_item_res_loading_class);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		bindData(bean, holder);
		setListeners(bean, holder);
		return convertView;
	}

	/**
	 * Runs on every getView; a theme found finished here is removed from the list only after the
	 * list has finished binding.
	 */
	private void bindData(final ThemeResource bean, Holder holder) {

		Theme theme = bean.getClassTheme();
		if (null != theme) {
			// An empty pictrueClass leaves the URL empty, and res_default is passed as the default
			// drawable.
			String imgUrl = "";
			if (!TextUtils.isEmpty(theme.pictrueClass))
				imgUrl = theme.pictrueClass;
			ImageLoadUtil.getInstance().load(imgUrl, holder.imgView,
					R.drawable.res_default);
			holder.fileNameView.setText(theme.name);
			suitClassName(holder.tvClass,theme.classesId,theme.topicType);
		}

		// Counts resources whose handler reports SUCCESS. It stays 0 unless the theme status is 3.
		int hasDownloadedCount = 0;
		ArrayList<ActiveResource> downloadingList = bean
				.getDownloadingResourceList();
		// 3: downloading
		if (bean.getThemeDownloadStatus(downloadManager,mCtx) == 3) {
			// Each resource is matched to its DownloadInfo by address. A resource with no
			// DownloadInfo or no handler adds nothing to the count, so it keeps the row from being
			// removed.
			for (ActiveResource resource : downloadingList) {
				DownloadInfo downloadInfo = downloadManager
						.getDownloadInfoByDownloadUrl(resource.getAddress());
				if (downloadInfo != null) {
					HttpHandler<File> httpHandler = downloadInfo
							.getHandler();
					if (null != httpHandler) {
	
						// Only a LOADING handler writes the file name and the bar. If several are
						// LOADING, the last in list order wins. If none is, both keep whatever
						// they showed before.
						if (downloadInfo != null && downloadInfo.getHandler().getState() == HttpHandler.State.LOADING) {
							holder.downloadingItem.setText("正在下载："+downloadInfo.getFileName());
	                        // Integer percent of bytes. Example: 300 of 1200 gives 300*100/1200 =
	                        // 25. A file length still 0 shows 0.
	                        holder.resourceProgressBar.setProgress(downloadInfo.getFileLength() > 0 ? (int) (downloadInfo.getProgress() * 100L / downloadInfo.getFileLength()) : 0);
						}
						
						// Only SUCCESS counts as done; LOADING and every other state count as
						// unfinished.
						if (downloadInfo != null && downloadInfo.getHandler().getState() == HttpHandler.State.SUCCESS) {//当前任务是否下载完成
							hasDownloadedCount++;
						}
						
						// This is checked inside the loop, so the row is removed as soon as the
						// running count reaches the list size. If the list is empty the loop never
						// runs and the row is never removed. The removal is posted, so the list
						// does not shrink while it is binding.
						if (hasDownloadedCount == downloadingList.size()) {//当所有任务下载完成时刷新总界面
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									getDataSet().remove(bean);
									notifyDataSetChanged();
								}
							});
						}
					}
				}
				
				// A download whose callback is a ManagerCallBack without a base callback gets the
				// ResourceManager's request callback. This check repeats on every bind but sets
				// the callback only while it is missing.
				if (downloadInfo != null) {
					HttpHandler<File> httpHandler = downloadInfo
							.getHandler();
					if (null != httpHandler) {
						RequestCallBack<File> cb = httpHandler.getRequestCallBack();
						if (cb instanceof DownloadManager.ManagerCallBack) {
							DownloadManager.ManagerCallBack callBack = (DownloadManager.ManagerCallBack) cb;
							if (callBack.getBaseCallBack() == null) {
								callBack.setBaseCallBack(resourceManager.getDownloadRequestCallBack());
							}
						}
					}
				}
				
			}
		} else {
			// Any status other than 3 skips the loop, so the counter below shows 0 done.
			holder.downloadingItem.setText("下载资源加载中...");
		}

		// Example: 2 of 5 resources finished shows "2/5".
		holder.themeItemProgress.setText(hasDownloadedCount +"/"+ downloadingList.size());
		Log.i("themestatus"," themestatus: " + bean.getThemeDownloadStatus(downloadManager,mCtx));
		// refreshProgressView asks for the status again. For status 4 it also overwrites the
		// downloadingItem text set above.
		refreshProgressView(bean,holder);
	}
	
	/**
	 * Builds the class label plus course name the same way as the downloaded list. For example,
	 * "678" with "1" gives "[小班]" followed by Constant.CLASS_NAME. classType must not be null.
	 */
	private void suitClassName(TextView textView, String classType, String themeType) {
        String themeName = "";
        if("0".equals(themeType)){
            themeName = "精品绘本课程";
        }
        if("1".equals(themeType)){
            themeName = Constant.CLASS_NAME;
        }
        String className = "";
        switch (classType) {
            case "513":
                className = "[大班]";
                break;
            case "584":
                className = "[中班]";
                break;
            case "678":
                className = "[小班]";
                break;

            default:
                break;
        }
        textView.setText(className+themeName);
    }

	private void setListeners(final ThemeResource bean, Holder holder) {
		
		// Status 3 stops the whole theme, and any other status resumes it. notifyDataSetChanged
		// then rebinds every row so the icon and texts follow the new status.
		holder.vImgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZYAgentClass.onEvent(mCtx, "资源管理", "状态切换");
				if (bean.getThemeDownloadStatus(downloadManager, mCtx) == 3) {
					resourceManager.stopDownloadThemeResource(bean);
				} else {
					resourceManager.resumeDownloadThemeResource(bean);
				}
				notifyDataSetChanged();
			}
		});
		
		holder.ivDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ZYAgentClass.onEvent(mCtx, "资源管理", "下载中-删除");
				// mCtx is cast to Activity, and the dialog is built on that Activity's parent.
				MyDialog.Builder builder = new MyDialog.Builder(((Activity) mCtx).getParent());
				builder.setMessage("是否删除主题资源:"
						+ bean.getClassTheme().name);
				builder.setBackgroudRes(R.drawable.dialog_bg4);
				builder.setPositiveImgRes(R.drawable.selector_textview_corner2)
				.setNegativeImgRes(R.drawable.selector_textview_corner2)
				.setPositiveImgMsg("确定").setNegativeImgMsg("取消");
				builder.setOnClickListener(new MyDialog.ClickListener() {

					@Override
					public void onClick(int tags) {
						switch (tags) {
						// Tag 0 drops the theme from the ResourceManager and from this adapter's
						// list at once, then redraws. Any other tag does nothing.
						case 0:
							resourceManager.removeDownloadingTheme(bean);
							getDataSet().remove(bean);
							ThemeDownloadingPadAdapter.this.notifyDataSetChanged();
							break;

						default:
							break;
						}
					}
				});
				Dialog dialog = builder.create();
				dialog.show();
			}
		});
		
	}

	/**
	 * The status code picks the icon, label, message and whether the progress area shows. Status 3
	 * shows progress and hides the message. Statuses 5, 2 and 4 hide progress and show the
	 * paused-network, paused-queue or paused-state string. Any other code changes nothing.
	 */
	private void refreshProgressView(ThemeResource bean, Holder holder) {
		int state = bean.getThemeDownloadStatus(downloadManager,mCtx);
        switch (state) {
        case 3:
            holder.imgState.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.res_loading_icon));
            holder.tvState.setText(mCtx.getResources().getString(R.string.res_download_state_loading));
            // Only status 3 sets the delete button visible. The other branches leave its
            // visibility as it was.
            holder.ivDel.setVisibility(View.VISIBLE);
            holder.tvMsg.setVisibility(View.INVISIBLE);
            holder.vProgress.setVisibility(View.VISIBLE);
            break;
        case 5:
            holder.imgState.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.res_paused_icon));
            holder.tvState.setText(mCtx.getResources().getString(R.string.res_download_start));
            holder.tvMsg.setText(mCtx.getResources().getString(R.string.res_download_paused_network));
            holder.tvMsg.setVisibility(View.VISIBLE);
            holder.vProgress.setVisibility(View.INVISIBLE);
            break;
        case 2:
            holder.imgState.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.res_paused_icon));
            holder.tvState.setText(mCtx.getResources().getString(R.string.res_download_start));
            holder.tvMsg.setText(mCtx.getResources().getString(R.string.res_download_paused_queue));
            holder.tvMsg.setVisibility(View.VISIBLE);
            holder.vProgress.setVisibility(View.INVISIBLE);
            break;
        case 4:
            holder.imgState.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.res_paused_icon));
            holder.tvState.setText(mCtx.getResources().getString(R.string.res_download_start));
            // Status 4 also replaces the "now downloading" label with the paused text.
            holder.downloadingItem.setText(mCtx.getResources().getString(R.string.res_download_state_paused));
            holder.tvMsg.setVisibility(View.VISIBLE);
            holder.tvMsg.setText(mCtx.getResources().getString(R.string.res_download_state_paused));
            holder.vProgress.setVisibility(View.INVISIBLE);
            break;
        default:
            break;
        }
	}

	/**
	 * Caches one row's views so that each rebind and status refresh reuses them.
	 */
	private class Holder {
		View vImgView;
		ImageView imgView;
		ImageView imgState;
		TextView tvState;
		TextView fileNameView;
		ImageView ivDel;
		TextView downloadingItem;
		TextView themeItemProgress;
		PercentProgressBar resourceProgressBar;
		TextView tvMsg;
		View vProgress;
		TextView tvClass;
	}
}
