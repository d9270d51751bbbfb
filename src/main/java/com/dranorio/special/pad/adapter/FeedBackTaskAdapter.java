/*
 * Binds each FeedbackTask row to a list item showing the resource's name, type, label, comment,
 * preview image and a feedback status label. Views are recycled through a ViewHolder kept in the
 * view's tag, so bindData first resets the status label and image layout and then applies this
 * row's state. Tapping the image area does one of two things. For a finished task with no
 * template, it asks the registered RefreshTemplateDataEvent to reload template data. Otherwise it
 * opens a feedback dialog whose builder is picked by the template type, and the last builder made
 * is kept in a field that callers can read back.
 */
package com.dranorio.special.pad.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.data.bean.ActiveResource;
import com.dranorio.special.pad.data.bean.CommenData;
import com.dranorio.special.pad.data.bean.FeedbackTask;
import com.dranorio.special.pad.data.bean.FeedbackTemplate;
import com.dranorio.special.pad.data.bean.FeedbackTemplateMedia;
import com.dranorio.special.pad.dialog.FeedBackDialog;
import com.dranorio.special.pad.dialog.ShareConfirmBuilder;
import com.dranorio.special.pad.dialog.ShareImgBuilder;
import com.dranorio.special.pad.dialog.ShareQuestionBuilder;
import com.dranorio.special.pad.dialog.ShareResultBuilder;
import com.dranorio.special.pad.dialog.ShareStarBuilder;
import com.dranorio.special.pad.dialog.ShareVideoBuilder;

public class FeedBackTaskAdapter extends AbsCommenAdapter<CommenData> {

	/**
	 * Image options for every row: results are cached in memory and on disk and decoded as
	 * RGB_565, and the share placeholder is shown while loading, for an empty URI and on failure.
	 */
	private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(false).cacheInMemory(true).cacheOnDisk(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT).showImageOnLoading(R.drawable.icon_share_default).showImageForEmptyUri(R.drawable.icon_share_default)
			.showImageOnFail(R.drawable.icon_share_default).bitmapConfig(Bitmap.Config.RGB_565).build();
	/**
	 * Builder of the most recently opened dialog; it stays null until the first tap on a row that
	 * has a template, and each such tap replaces it.
	 */
	private FeedBackDialog.Builder alertDialogBuilder;
	private String className;
	/**
	 * Optional callback; while it is null, tapping a row without a template does nothing.
	 */
	private RefreshTemplateDataEvent refreshTemplateDataEvent;

	public FeedBackTaskAdapter(Context context) {
		super(context);
	}

	/**
	 * Returns the builder of the last dialog opened from any row, or null if none has been opened
	 * yet.
	 */
	public FeedBackDialog.Builder getAlertDialogBuilder() {
		return alertDialogBuilder;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	/**
	 * Rows are built only by the overload that takes a position; this one returns null.
	 */
	@Override
	public View bindView(CommenData data, View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public View bindView(CommenData data, View convertView, ViewGroup parent, int position) {
		// The cast assumes every item handed to this adapter is a FeedbackTask.
		final FeedbackTask feedbackTask = (FeedbackTask) data;
		ViewHolder viewHolder;
		if (convertView == null)
		{
			convertView = View.inflate(mCtx, R.layout.adapter_feedback_task_layout, null);
			viewHolder = createHolder(convertView);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		bindData(feedbackTask, viewHolder);

		// A new listener is attached on every bind, so it captures this row's task rather than the
		// one the recycled view showed before.
		viewHolder.resourceImgLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FeedbackTemplate feedbackTemplate = feedbackTask.feedbackTemplate;
				if (feedbackTemplate == null) {
					if (refreshTemplateDataEvent != null && feedbackTask.isFinish) {
						refreshTemplateDataEvent.refreshTemplateData();
					}
				} else {
					// MEDIA splits on mediaType: "0" opens the image builder, and any other value,
					// including null, opens the video builder. Template types without a case fall
					// back to the image builder.
					switch (feedbackTemplate.feedbackTemplateType) {
						case MEDIA:
							String mediaType = ((FeedbackTemplateMedia) feedbackTemplate).mediaType;
							if ("0".equals(mediaType)) {
								// mCtx is cast to Activity, so the adapter must be built with an
								// Activity context; each builder receives that activity's parent.
								alertDialogBuilder = new ShareImgBuilder(((Activity) mCtx).getParent());
							} else {
								alertDialogBuilder = new ShareVideoBuilder(((Activity) mCtx).getParent());
							}
							break;
						case OPTION:
							alertDialogBuilder = new ShareQuestionBuilder(((Activity) mCtx).getParent());
							break;
						case JOURNEY:
							alertDialogBuilder = new ShareResultBuilder(((Activity) mCtx).getParent());
							break;
						case MARK:
							alertDialogBuilder = new ShareStarBuilder(((Activity) mCtx).getParent());
							break;
						case CONFIRM:
							alertDialogBuilder = new ShareConfirmBuilder(((Activity) mCtx).getParent());
							break;
						default:
							alertDialogBuilder = new ShareImgBuilder(((Activity) mCtx).getParent());
							break;
					}
					// Template and class name are set before create(), so the dialog is built with
					// this row's data.
					alertDialogBuilder.setData(feedbackTemplate);
					alertDialogBuilder.setClassName(className);
					alertDialogBuilder.create().show();
				}
			}
		});
		return convertView;
	}

	private void bindData(FeedbackTask feedbackTask, ViewHolder viewHolder) {
		ActiveResource resourceData = feedbackTask.activeResource;
		// Status and image layout are reset on every bind because a recycled view may still show
		// the previous task's state.
		viewHolder.feedbackStatus.setText("未完成");
		viewHolder.feedbackStatus.setVisibility(View.INVISIBLE);
		viewHolder.resourceImgLayout.setVisibility(View.VISIBLE);


		viewHolder.resourceName.setText(resourceData.getFileName());
		viewHolder.resourceType.setText(resourceData.getResourceTypeName());
		viewHolder.resourceLabel.setText(resourceData.getLabel());
		viewHolder.resourceComment.setText(resourceData.getComment());
		// A fixed sizing query is appended to the preview URL before loading, so the server is
		// asked for a smaller image.
		ImageLoader.getInstance().displayImage(resourceData.getFilePreview()+"?imageView2/0/w/250/h/180", viewHolder.resourceImg, imageOptions);

		// An unknown resource type hides the type label; a known one shows it again.
		if ("[未知]".equals(resourceData.getResourceTypeName())) {
			viewHolder.resourceType.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.resourceType.setVisibility(View.VISIBLE);
		}

		// Visibility and text are decided separately. A finished task whose template id is "0"
		// gets the finished text, but its label stays invisible.
		if (!resourceData.getFeedbackTemplateId().equals("0"))
		{
			viewHolder.feedbackStatus.setVisibility(View.VISIBLE);
		}

		if (feedbackTask.isFinish) {
			viewHolder.feedbackStatus.setText("查看反馈");
		}
	}

	/**
	 * Looks up each child view once, so later binds reuse the references through the tag.
	 */
	private ViewHolder createHolder(View convertView) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.resourceName = (TextView) convertView.findViewById(R.id.resource_name);
		viewHolder.resourceType = (TextView) convertView.findViewById(R.id.resource_type);
		viewHolder.resourceImg = (ImageView) convertView.findViewById(R.id.resource_img);
		viewHolder.resourceLabel = (TextView) convertView.findViewById(R.id.resource_label);
		viewHolder.resourceComment = (TextView) convertView.findViewById(R.id.resource_comment);
		viewHolder.resourceImgLayout = (RelativeLayout) convertView.findViewById(R.id.resource_img_layout);
		viewHolder.feedbackStatus = (TextView) convertView.findViewById(R.id.feedback_status);
		return viewHolder;
	}

	public class ViewHolder {
		public TextView resourceName;
		public TextView resourceType;
		public ImageView resourceImg;
		public TextView resourceLabel;
		public TextView resourceComment;
		public RelativeLayout resourceImgLayout;
		public TextView feedbackStatus;
	}

	public void setRefreshTemplateDataEvent(RefreshTemplateDataEvent refreshTemplateDataEvent) {
		this.refreshTemplateDataEvent = refreshTemplateDataEvent;
	}

	/**
	 * Called when a finished task is tapped but has no template, so the listener can reload
	 * template data.
	 */
	public interface RefreshTemplateDataEvent {

		void refreshTemplateData();
	}
}
