/*
 * Dialog that shows a horizontal BGAProgressBar and a line of text over a transparent window
 * background. Its views are looked up in onCreate, which Dialog runs on the first show or create,
 * so setProgress and setProgressText need one of those first; before that both fields are null.
 */
package com.dranorio.special.pad.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.TextView;

import cn.bingoogolapple.progressbar.BGAProgressBar;

import com.dranorio.special.pad.R;

/***
 *
 * 显示横向进度
 */

public class UploadProgressDialog extends Dialog {
    private BGAProgressBar mProgressBar;
    private TextView mProgressTextView;
    public UploadProgressDialog(@NonNull Context context) {
        super(context);
    }

    public UploadProgressDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected UploadProgressDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.horizontal_progressdialog);
        // These ids must exist in horizontal_progressdialog, and the casts fail if the views there
        // are of other types.
        mProgressBar = (BGAProgressBar) findViewById(R.id.progressbar);
        mProgressTextView = (TextView) findViewById(R.id.progress_content);
        //点击其他地方不关闭
        setCanceledOnTouchOutside(false);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

    public void setProgress(int progress){
        mProgressBar.setProgress(progress);
    }

    public void setProgressText(String text) {
        mProgressTextView.setText(text);
    }
}
