/*
 * Base builder for feedback-detail dialogs, arranged as template steps. create builds a
 * non-cancelable CustomDialog, passes the template stored by setData to initData, and uses the
 * view returned by createView; subclasses override both hooks. shareOut opens a ConformDialog with
 * the same template and class name and registers this builder as its callback. A successful share
 * therefore dismisses both the confirmation and this detail dialog.
 */
package com.dranorio.special.pad.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.dranorio.special.pad.R;
import com.dranorio.special.pad.data.bean.FeedbackTemplate;

/**
 * 类功能:反馈详情Dialog
 */

public class FeedBackDialog extends AlertDialog {
    private static final String TAG = "FeedBackDialog";

    protected FeedBackDialog(@NonNull Context context) {
        super(context);
    }

    protected FeedBackDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected FeedBackDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    public static class Builder extends AlertDialog.Builder implements FeedbackImp {
        protected Context context;
        protected FeedBackDialog mDialog;
        private FeedbackTemplate feedbackTemplate;
        private ConformDialog conformDialog;
        private String className;

        public Builder(Context context, int theme) {
            super(context, theme);
            this.context = context;
        }

        public Builder(Context context) {
            super(context);
            this.context = context;
        }

        /**
         * setData must come before create, because initData reads the template here. initData runs
         * before createView, so subclass fields are ready when the view is built.
         */
        public FeedBackDialog create() {
            mDialog = new FeedBackDialog(context, R.style.CustomDialog);
            initData(feedbackTemplate);
            View view = createView();
            mDialog.setView(view,0,0,0,0);
            mDialog.setCancelable(false);
            return mDialog;
        }


        /**
         * The base returns no view; subclasses supply the content.
         */
        protected View createView() {
            return null;
        }

        public void setData(FeedbackTemplate feedbackTemplate) {
            this.feedbackTemplate = feedbackTemplate;
        }

        protected void initData(FeedbackTemplate feedbackTemplate) {


        }


        /**
         * Checks each dialog for null and for being shown, so it can be called at any time, even
         * before either dialog exists.
         */
        public void dismissDialog() {
            if (conformDialog != null && conformDialog.isShowing()) {
                conformDialog.dismiss();
            }
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }

        }

        public void setClassName(String className) {
            this.className = className;
        }

        /**
         * Each call builds a new confirmation dialog and replaces the stored reference, which
         * dismissDialog later closes.
         */
        protected void shareOut() {
            ConformDialog.Builder builder = new ConformDialog.Builder(context);
            builder.setData(feedbackTemplate);
            builder.setCallBack(this);
            builder.setClassName(className);
            conformDialog = builder.create();
            conformDialog.show();
        }

        @Override
        public void callback() {
            dismissDialog();
        }

    }
}
