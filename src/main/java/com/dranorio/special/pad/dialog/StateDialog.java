/*
 * Shows a small alert dialog whose two images show either a share in progress or a finished share.
 * Every constructor inflates the same layout and sets it as the dialog's view. setState swaps the
 * two backgrounds, and on success it starts a countdown that dismisses the dialog after two
 * seconds.
 */
package com.dranorio.special.pad.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dranorio.special.pad.R;

public class StateDialog extends AlertDialog {
    public static final String STATE_SHARING = "STATE_SHARING";
    public static final String STATE_SUCCESS = "STATE_SUCCESS";
    private Context context;
    private LayoutInflater inflater;
    private ImageView iv_img;
    private ImageView iv_txt;

    /**
     * Ticks each second are ignored; only the finish at 2000 ms matters, and it dismisses the
     * dialog.
     */
    private CountDownTimer timer = new CountDownTimer(2000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            dismiss();
        }
    };

    public StateDialog(Context context) {
        super(context, 0);
        init(context);
    }

    public StateDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        init(context);
    }

    public StateDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_feed_back, null);
        iv_img = view.findViewById(R.id.iv_dialog_feed_back_img);
        iv_txt = view.findViewById(R.id.iv_dialog_feed_back_txt);
        setView(view);
    }


    public void setState(String state) {
        // Unrecognised states change nothing, and a null state throws from the string switch.
        switch (state) {
            case STATE_SHARING:
                iv_img.setBackground(context.getResources().getDrawable(R.drawable.sharing_img));
                iv_txt.setBackground(context.getResources().getDrawable(R.drawable.sharing_txt));
                // Cancelling here keeps a pending auto-dismiss from an earlier success from
                // closing the dialog during a new share.
                timer.cancel();
                break;
            case STATE_SUCCESS:
                iv_img.setBackground(context.getResources().getDrawable(R.drawable.share_success_img));
                iv_txt.setBackground(context.getResources().getDrawable(R.drawable.share_success_txt));
                timer.start();
                break;
        }
    }
}
