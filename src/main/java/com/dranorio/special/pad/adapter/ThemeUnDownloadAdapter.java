/*
 * Shows one list row per theme with resources not yet downloaded: its picture, name, count of
 * missing resources and a download button. bindView reuses or inflates the row and calls bindData,
 * which binds the texts and attaches the button listener. A tap checks free storage, then asks for
 * confirmation. Tag 0 of that dialog starts the theme download through the ResourceManager given
 * by setDownloadManager and asks the owner to refresh. Progress, failure and success of the
 * download are only logged.
 */
package com.dranorio.special.pad.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.dranorio.special.busybox.util.DeviceUtil;
import com.dranorio.special.busybox.util.ZYLog;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.ZYAgentClass;
import com.dranorio.special.pad.activity.ResourceManagerActivity;
import com.dranorio.special.pad.data.bean.CommenData;
import com.dranorio.special.pad.data.bean.Theme;
import com.dranorio.special.pad.manager.ResourceManager;
import com.dranorio.special.pad.manager.ThemeResource;
import com.dranorio.special.pad.util.ImageLoadUtil;
import com.dranorio.special.pad.view.MyDialog;

import java.io.File;

/**
 * 下载项-全部资源Adapter
 *
 */
public class ThemeUnDownloadAdapter extends
		AbsCommenAdapter<ThemeResource> implements ThemeDownloadAdapterInterface {

	private ResourceManagerActivity.ResourceInterface callBack;
	private ResourceManager resourceManager;
	private MyDialog dialog;

	public ThemeUnDownloadAdapter(Context context) {
		super(context);
	}

	@Override
	public void setDownloadManager(ResourceManager manager,ResourceManagerActivity.ResourceInterface rif) {
		callBack = rif;
		resourceManager = manager;
	}

	@SuppressLint("InflateParams")
	@Override
	public View bindView(CommenData data, View convertView, ViewGroup parent) {
		final ThemeResource bean = (ThemeResource) data;
		Holder holder;
		// A row is inflated only when no recycled view is offered, and its views are kept in a
		// Holder tag for reuse.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_resource_new, null);
			holder = new Holder();
			holder.imgView = (ImageView) convertView
					.findViewById(R.id.iv_item_res_img);
			holder.fileNameView = (TextView) convertView
					.findViewById(R.id.tv_item_res_filename);
			holder.btDownload = (Button) convertView
					.findViewById(R.id.bt_item_res_download);
			holder.unloadView = (TextView) convertView
					.findViewById(R.id.tv_item_res_unload);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		bindData(bean, holder);
		return convertView;
	}

	private void bindData(final ThemeResource bean, Holder holder) {
		final Theme theme = bean.getClassTheme();
		// A missing theme clears the picture and name, so a reused row shows none of its previous
		// theme.
		if (null != theme) {
			String imgUrl = "";
			if (!TextUtils.isEmpty(theme.pictrueClass))
				imgUrl = theme.pictrueClass;
			ImageLoadUtil.getInstance().load(imgUrl, holder.imgView,
					R.drawable.res_default);
			holder.fileNameView.setText(theme.name);
		} else {
			ImageLoadUtil.getInstance().load("", holder.imgView,
					R.drawable.res_default);
			holder.fileNameView.setText("");
		}
		holder.btDownload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = "";
				// A null theme shows the name 未知 in the dialog.
				if (theme == null) {
					name = "未知";
				} else {
					name = theme.name;
				}
				long themeSize = bean.getThemeSize();
				long SD_ValiatedSize = DeviceUtil.getAvaliableSdCarsSize();
				// The theme size plus a margin of 50, in whatever units both calls return, must
				// fit in the free space. Example: size 1000 with 1049 free gives 1050 > 1049, so
				// only the toast shows.
				if (themeSize + 50 <= SD_ValiatedSize) {
					showDialog("是否将[" + name + "]主题添加到下载队列", bean);
					ZYAgentClass.onEvent(mCtx, "资源管理", "点击下载");
				}else {
					showToastMsg("磁盘空间不足，请清理资源后重试");
				}
			}
		});
		// Example: 3 undownloaded entries gives "3个未下载资源".
		holder.unloadView.setText(bean.getUndownloadResourceList().size()
				+ "个未下载资源");
	}

	private void showDialog(String msg, final ThemeResource bean) {
		MyDialog.Builder builder = new MyDialog.Builder(mCtx);
		builder.setMessage(msg);
		builder.setOnClickListener(new MyDialog.ClickListener() {

			@Override
			public void onClick(int tags) {
				// Only tag 0 starts the download; any other tag does nothing here.
				switch (tags) {
				case 0:
					startLoadRes(bean);
					break;
				default:
					break;
				}
			}
		});
		builder.create().show();
	}

	private void startLoadRes(final ThemeResource bean) {
		if (resourceManager != null) {
			// The listener only logs each event. The row is not redrawn from these events.
			resourceManager.downloadThemeResource(bean,
					new ResourceManager.DownloadLitener() {

						@Override
						public void onDwonloading(long total, long current) {
							ZYLog.d(
									"com.dranorio.special.pad.adapter.ResourceUnloadAdapter:"
											+ bean.getClassTheme(), "total = "
											+ total + "current = " + current);
						}

						@Override
						public void onDownloadFail(HttpException error,
								String msg) {
							ZYLog.d(
									"com.dranorio.special.pad.adapter.ResourceUnloadAdapter",
									msg);
						}

						@Override
						public void onDownlaodSuccess(File successFile) {
							ZYLog.d(
									"com.dranorio.special.pad.adapter.ResourceUnloadAdapter",
									successFile.getName());
						}
					});

			// refresh runs right after the download is requested, not when it finishes.
			if (callBack != null) {
				callBack.refresh();
			}
		}

	}

	/**
	 * Caches one row's views so that each rebind reuses them.
	 */
	private class Holder {
		ImageView imgView;
		TextView fileNameView;
		Button btDownload;
		TextView unloadView;
	}
}
