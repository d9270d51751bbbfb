/*
 * Shows a confirmation-type feedback template: the student name, an optional scrollable
 * description and a close button. initData keeps the template only if it is a
 * FeedbackTemplateConfirm. createView, which create calls right after initData, reads the name and
 * description from that template.
 */
package com.dranorio.special.pad.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dranorio.special.pad.R;
import com.dranorio.special.pad.data.bean.FeedbackTemplate;
import com.dranorio.special.pad.data.bean.FeedbackTemplateConfirm;

/**
 * 类功能:确认类型反馈详情
 */

public class ShareConfirmBuilder extends FeedBackDialog.Builder {
    private FeedbackTemplateConfirm feedbackTemplateConfirm;
    private TextView tvName;
    private TextView tvDescribes;

    public ShareConfirmBuilder(Context context, int theme) {
        super(context, theme);
    }

    public ShareConfirmBuilder(Context context) {
        super(context);
    }



    @Override
    protected View createView() {
        // This layout has no share button; the only action wired is close.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_share_confirm, null);
        tvName = (TextView) view.findViewById(R.id.tv_dialog_confirm_name);
        tvDescribes = (TextView) view.findViewById(R.id.tv_dialog_confirm_describes);
        tvDescribes.setMovementMethod(ScrollingMovementMethod.getInstance());
        tvName.setText(feedbackTemplateConfirm.studentName);
        // A null or empty description hides its view entirely. Otherwise the text is set and
        // scrolled back to the top, so long text starts at its first line.
        if (TextUtils.isEmpty(feedbackTemplateConfirm.describes)) {
            tvDescribes.setVisibility(View.GONE);
        } else {
            tvDescribes.setText(feedbackTemplateConfirm.describes);
            tvDescribes.scrollTo(0, 0);
        }
        view.findViewById(R.id.tv_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        return view;
    }

    @Override
    protected void initData(FeedbackTemplate feedbackTemplate) {
        // A null template or any other type returns early and leaves feedbackTemplateConfirm
        // unchanged, so createView relies on setData having received a FeedbackTemplateConfirm.
        if (feedbackTemplate == null || !(feedbackTemplate instanceof FeedbackTemplateConfirm)) {
            return;
        }
        feedbackTemplateConfirm = (FeedbackTemplateConfirm) feedbackTemplate;
    }
}
