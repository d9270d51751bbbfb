/*
 * Shows one list row per theme that has downloaded resources: its picture, name, class label,
 * count of downloaded resources and a delete button. bindView inflates or reuses the row and
 * passes the cached views to bindData and setListeners. setDownloadManager must be called first,
 * because the delete action uses the ResourceManager and refresh callback it stores. Deleting goes
 * through a confirmation dialog. Tag 0 of that dialog removes the theme's downloaded resources and
 * asks the owner to refresh.
 */
package com.dranorio.special.pad.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranorio.special.pad.Constant;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.ZYAgentClass;
import com.dranorio.special.pad.activity.ResourceManagerActivity;
import com.dranorio.special.pad.data.bean.CommenData;
import com.dranorio.special.pad.data.bean.Theme;
import com.dranorio.special.pad.manager.ResourceManager;
import com.dranorio.special.pad.manager.ThemeResource;
import com.dranorio.special.pad.util.ImageLoadUtil;
import com.dranorio.special.pad.view.MyDialog;

/**
 * 下载项-已下载列表Adapter
 *
 */
public class ThemeDownloadedAdapter extends
		AbsCommenAdapter<ThemeResource> implements ThemeDownloadAdapterInterface{

	private ResourceManagerActivity.ResourceInterface callBack;
	private ResourceManager resourceManager;
	private ResourceManagerActivity.ResourceInterface mCallBack;

	public ThemeDownloadedAdapter(Context context) {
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
		// A row is inflated only when no recycled view is offered. Its views are looked up once
		// and kept in a Holder tag, so reused rows skip findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_resource_downloaded,
					null);
			holder = new Holder();
			holder.imgView = (ImageView) convertView
					.findViewById(R.id.iv_item_res_img);
			holder.fileNameView = (TextView) convertView
					.findViewById(R.id.tv_item_res_filename);
			holder.tvLoaded = (TextView) convertView
					.findViewById(R.id.tv_item_res_loaded);
			holder.ivDel = (ImageView) convertView
					.findViewById(R.id.iv_item_res_del);
			holder.tvClass = (TextView) convertView.findViewById(R.id.tv_item_res_loaded_class);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		bindData(bean, holder);
		setListeners(bean, holder);
		return convertView;
	}

	private void bindData(ThemeResource bean, Holder holder) {
		Theme theme = bean.getClassTheme();
		if (null != theme) {
			// An empty pictrueClass leaves the URL empty, and res_default is passed along as the
			// default drawable.
			String imgUrl = "";
			if (!TextUtils.isEmpty(theme.pictrueClass))
				imgUrl = theme.pictrueClass;
			ImageLoadUtil.getInstance().load(imgUrl, holder.imgView,
					R.drawable.res_default);
			holder.fileNameView.setText(theme.name);
			suitClassName(holder.tvClass,theme.classesId,theme.topicType);
			// The count is the size of the downloaded list; for example, 4 entries gives
			// "4个已下载资源".
			holder.tvLoaded.setText(bean.getDownloadedResourceList().size() + "个已下载资源");
		}
	}

	private void setListeners(final ThemeResource bean, Holder holder) {
		holder.ivDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// mCtx is cast to Activity, and the dialog is built on that Activity's parent, so
				// the list is expected to sit inside an embedded Activity.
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
						// The event is logged for every tag, before the switch, not only for tag
						// 0.
						ZYAgentClass.onEvent(mCtx, "资源管理", "已下载-删除");
						switch (tags) {
						// Only tag 0 deletes. Any other tag does nothing.
						case 0:
							if (resourceManager != null) {
								resourceManager
										.deleteDownloadedThemeResource(bean);
								if (callBack != null)
									callBack.refresh();
								if (mCallBack != null)
									mCallBack.refresh();
							}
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
	 * Joins a class label and a course name. For example, classType "584" with themeType "0" gives
	 * "[中班]精品绘本课程". An unknown class id gives only the course name, and a themeType other than "0"
	 * or "1" gives only the label. classType must not be null, since a switch on a null String
	 * throws NullPointerException.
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

	/**
	 * Caches one row's views so that each rebind reuses them.
	 */
	private class Holder {
		ImageView imgView;
		TextView fileNameView;
		TextView tvLoaded;
		ImageView ivDel;
		TextView tvClass;
	}
}
