/*
 * Shows a single image from a URL in a full-screen dialog that closes when the image is tapped.
 * The builder takes the URL through setUrl; create then inflates the layout, starts a Glide load
 * into the image view and attaches the view to a new dialog. setUrl must therefore be called
 * before create. Every constructor registers the given context as the dialog's owner activity.
 */
package com.dranorio.special.pad.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dranorio.special.pad.R;

/**
 * 类功能:查看图片bigger dialog
 */

public class ImageAlertDialog extends AlertDialog {


    protected ImageAlertDialog(@NonNull Context context) {
        super(context);
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        setOwnerActivity((Activity) context);
    }

    protected ImageAlertDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        setOwnerActivity((Activity) context);
    }

    protected ImageAlertDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        setOwnerActivity((Activity) context);
    }


    public static class ImageDialogBuilder extends AlertDialog.Builder {

        private ImageAlertDialog alertDialog;
        private Context mCtx;
        private String url;

        private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(false)
                .cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageOnLoading(R.drawable.res_default).bitmapConfig(Bitmap.Config.RGB_565).build();

        public ImageDialogBuilder(@NonNull Context context) {
            super(context);
            this.mCtx = context;
        }

        public ImageDialogBuilder(@NonNull Context context, @StyleRes int themeResId) {
            super(context, themeResId);
            this.mCtx = context;
        }

        @Override
        public ImageAlertDialog create() {
            // Each create builds a new full-screen dialog and stores it, so the click listener
            // dismisses the most recent one.
            alertDialog = new ImageAlertDialog(mCtx, R.style.Dialog_Fullscreen);
            final View view = LayoutInflater.from(mCtx).inflate(R.layout.dialog_img_bigger, null);
            ImageView iv = (ImageView) view.findViewById(R.id.iv_dialog_bigger);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            // Glide caches both the source and the transformed image on disk, and shows the
            // default drawable while loading and when the load fails.
            Glide.with(mCtx).load(url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.res_default)
                    .error(R.drawable.res_default)
                    .into(iv);
            alertDialog.setView(view,0,0,0,0);
            return alertDialog;
        }

        /**
         * Returns the builder so that create can be chained after it.
         */
        public ImageDialogBuilder setUrl(String url) {
            this.url = url;
            return this;
        }
    }

}
