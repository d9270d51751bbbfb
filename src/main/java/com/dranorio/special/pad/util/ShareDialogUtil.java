/*
 * Shows small untitled dialogs with a transparent background for push and share progress and
 * results, each built from an inflated layout with a status icon. The two progress dialogs are
 * kept in static fields so a later dismiss call can close them; each show replaces the stored
 * reference, so dismiss reaches only the most recent one. The success dialogs are held only by
 * their own callbacks: the plain ones close after 2000 ms, while the positive one waits for its
 * close button. None can be cancelled with the back key.
 */
package com.dranorio.special.pad.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranorio.special.pad.R;

public class ShareDialogUtil {
	/**
	 * Set by showPushProcessDialog and closed by dismissProcessDialog; null until the first show.
	 */
	private static Dialog processDialog;
	private static Dialog shareDialog;

	public static void showPushProcessDialog(final Context context) {
		View myView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.dialog_push_process, null);

		processDialog = new Dialog(context);
		processDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The no-title feature must be requested before the window has content, so it precedes
		// both show and setContentView.
		processDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		processDialog.show();
		processDialog.setCancelable(false);
		processDialog.setContentView(myView, new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		ImageView icon = (ImageView) myView.findViewById(R.id.status_icon);
		icon.setImageResource(R.drawable.status_pushing);
	}
	
	public static void dismissProcessDialog(){
		if (processDialog != null) {
			processDialog.dismiss();
		}
	}

	/**
	 * Context must be an Activity: 2000 ms after showing, the dialog is dismissed and that
	 * activity is finished. The delay is posted on a Handler bound to the calling thread's looper,
	 * so this must be called from a thread that has one, such as the main thread.
	 */
	public static void showPushSuccessDialog(final Context context) {
		View myView = ((LayoutInflater) context.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.dialog_push_process, null);

		final Dialog dialog = new Dialog(context);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
		dialog.setCancelable(false);
		dialog.setContentView(myView, new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		ImageView icon = (ImageView) myView.findViewById(R.id.status_icon);
		icon.setImageResource(R.drawable.status_push_success);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
				((Activity) context).finish();
			}
		}, 2000);
	}

	/**
	 * Uses its own layout and stays open until tv_dialog_close is tapped, which dismisses it and
	 * finishes the context, again cast to Activity.
	 */
	public static void showPushSuccessPositiveDialog(final Context context) {
		View myView = ((LayoutInflater) context.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.dialog_push_success_positive, null);

		final Dialog dialog = new Dialog(context);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
		dialog.setCancelable(false);
		dialog.setContentView(myView, new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		TextView positionButton = (TextView) myView.findViewById(R.id.tv_dialog_close);
		positionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				((Activity) context).finish();
			}
		});
	}

	public static void showShareProcessDialog(Context context) {
		View myView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.dialog_push_process, null);

		// Shares the push progress layout; only the icon differs.
		shareDialog = new Dialog(context);
		shareDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		shareDialog.show();
		shareDialog.setCancelable(false);
		shareDialog.setContentView(myView, new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		ImageView icon = (ImageView) myView.findViewById(R.id.status_icon);
		icon.setImageResource(R.drawable.status_sharing);
	}

	public static void dismissShareDialog() {
		if (shareDialog != null) {
			shareDialog.dismiss();
		}
	}

	/**
	 * Like showPushSuccessDialog, but after 2000 ms it only dismisses itself and the hosting
	 * activity keeps running.
	 */
	public static void showShareSuccessDialog(final Context context) {
		View myView = ((LayoutInflater) context.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.dialog_push_process, null);

		final Dialog dialog = new Dialog(context);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
		dialog.setCancelable(false);
		dialog.setContentView(myView, new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		ImageView icon = (ImageView) myView.findViewById(R.id.status_icon);
		icon.setImageResource(R.drawable.status_share_success);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
			}
		}, 2000);
	}
}
