/*
 * Shows a confirmation that asks whether to share a feedback template to a class circle. On
 * confirmation it sends the share request and reports the outcome. A caller fills the Builder with
 * setData, setCallBack and setClassName, then calls create, which inflates the view and wires its
 * two buttons. The class name is read while create builds the prompt, and the template and
 * callback are read only when OK is tapped, so all three must be set before those points. When the
 * server reports success, the Builder calls the FeedbackImp callback so the caller can close its
 * own dialogs, then shows a success dialog.
 */
package com.dranorio.special.pad.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dranorio.special.busybox.net.RequestManager;
import com.dranorio.special.busybox.util.CheckNetWorkStatus;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.data.bean.FeedbackTemplate;
import com.dranorio.special.pad.data.bean.Teacher;
import com.dranorio.special.pad.net.RequestBuilder;
import com.dranorio.special.pad.util.ShareDialogUtil;
import com.dranorio.special.pad.util.ZYPreference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类功能:反馈详情分享确认
 */

class ConformDialog extends AlertDialog {
    protected ConformDialog(@NonNull Context context) {
        super(context);
    }

    protected ConformDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected ConformDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Builds ConformDialog instances and keeps the latest one so that the button listeners can
     * dismiss it.
     */
    public static class Builder extends AlertDialog.Builder {
        protected Context context;
        private FeedbackTemplate feedbackTemplate;
        private FeedbackImp feedbackImp;
        private String className;
        /**
         * Set by create and dismissed by both button listeners, so create must run before any
         * click can happen.
         */
        private ConformDialog conformDialog;

        public Builder(@NonNull Context context) {
            super(context);
            this.context = context;
        }

        public Builder(@NonNull Context context, @StyleRes int themeResId) {
            super(context, themeResId);
            this.context = context;
        }

        /**
         * Each call makes a new dialog with the CustomDialog style and replaces the stored one.
         * Back press and outside touches are turned off, so only the two buttons close it.
         */
        public ConformDialog create() {
            conformDialog = new ConformDialog(context, R.style.CustomDialog);
            View view = createView();
            // Attaches the content with zero spacing on all four sides.
            conformDialog.setView(view,0,0,0,0);
            conformDialog.setCancelable(false);
            return conformDialog;
        }

        public void setData(FeedbackTemplate feedbackTemplate) {
            this.feedbackTemplate = feedbackTemplate;
        }

        public void setCallBack(FeedbackImp feedbackImp) {
            this.feedbackImp = feedbackImp;
        }

        public void setClassName(String className) {
            this.className = className;
        }

        private View createView() {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_feedback_share, null);
            // The fixed prefix is five characters and the suffix is four, so a color span from
            // index 5 to length minus 4 covers exactly the class name. For example, a
            // four-character class name gives 13 characters of text, and the span runs from 5 to
            // 9.
            String txt = "是否分享到" + className + "班级圈？";
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(txt);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.blue_65a7e9));
            spannableStringBuilder.setSpan(colorSpan, 5, txt.length() - 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((TextView) view.findViewById(R.id.txt)).setText(spannableStringBuilder);
            view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The network check comes first; when offline the dialog stays open, so the
                    // user can tap again.
                    if (!CheckNetWorkStatus.isNetworkAvailable(context)) {
                        Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
                    } else {
                        // The confirmation closes before the request is sent, and the progress
                        // dialog shown just below takes its place until onSuccess or onFailure
                        // dismisses it.
                        conformDialog.dismiss();
                        String feedbackTemplateId = feedbackTemplate.feedbackTemplateId;
                        // With no logged-in teacher, the request goes out with an empty teacher
                        // id.
                        String teacherId = "";
                        Teacher loginTeacher = ZYPreference.getInstance(context).getLoginTeacher();
                        if (loginTeacher != null) {
                            teacherId = loginTeacher.getId();
                        }
                        RequestManager instance = RequestManager.getInstance(context.getApplicationContext());
                        RequestManager.Request request = RequestBuilder.getShareFeedBackTemplateRequest(feedbackTemplateId, teacherId);
                        ShareDialogUtil.showShareProcessDialog(context);
                        instance.requestData(request, new RequestManager.DataLoadListener() {
                            @Override
                            public void onSuccess(int statusCode, String response) {
                                // The progress dialog is dismissed first on every success path,
                                // before any toast or follow-up dialog.
                                ShareDialogUtil.dismissShareDialog();
                                JSONObject jsonObject = null;
                                // The outcome is chosen in this order: an empty body gives the
                                // unknown-error toast, unparseable JSON gives the server-result
                                // toast, and then the error field decides. "0000" means success,
                                // "0015" means the teacher is missing, "0016" means the class is
                                // missing, and any other value gives the generic failure. A
                                // missing field also counts as generic failure, since optString
                                // then returns an empty string.
                                if (!TextUtils.isEmpty(response)) {
                                    try {
                                        jsonObject = new JSONObject(response);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    if (jsonObject != null) {
                                        String error = jsonObject.optString("error");
                                        if (error.equals("0000")) {
                                            // The callback runs before the success dialog is
                                            // shown, so the caller's dialogs are already closing
                                            // when it appears.
                                            feedbackImp.callback();
                                            ShareDialogUtil.showShareSuccessDialog(context);
                                        } else if (error.equals("0015")) {
                                            Toast.makeText(context, "分享失败,教师不存在", Toast.LENGTH_SHORT).show();
                                        } else if (error.equals("0016")) {
                                            Toast.makeText(context, "分享失败,班级不存在", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(context, "分享失败,服务器结果异常", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(context, "分享失败,未知错误", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(Throwable throwable, String s) {
                                // Transport failures show the generic failure toast and also close
                                // the progress dialog.
                                Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
                                ShareDialogUtil.dismissShareDialog();
                            }
                        }, 504);


                    }
                }
            });

            // Cancel only closes the dialog; no request is sent.
            view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    conformDialog.dismiss();
                }
            });

            return view;
        }

    }
}
