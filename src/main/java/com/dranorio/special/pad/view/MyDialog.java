/*
 * A Builder gathers texts, button looks and a listener, and build assembles a vertical
 * LinearLayout: an optional title, the message and a row of one or two buttons. The finished view
 * is kept on the dialog and attached only in onCreate, which the platform calls when the dialog is
 * first created or shown. Each button closes the dialog before it calls the listener with its
 * code.
 */
package com.dranorio.special.pad.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * App-styled confirm dialog built by MyDialog.Builder: an optional title, a message and one or
 * two buttons, each a picture (image resource) or a text. A button press closes the dialog and
 * reports 0 (positive) or -1 (negative) to the ClickListener.
 */
public class MyDialog extends AlertDialog {

    /**
     * The constructor is private, so Builder.build is the only place that sets this, always before
     * the dialog can be shown.
     */
    private View mContentView;

    private MyDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the platform alert layout with the builder's own view.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(mContentView);
    }

    public interface ClickListener {
        /**
         * @param which 0 for the positive button, -1 for the negative one
         */
        void onClick(int which);
    }

    /**
     * Each setter only stores a value and returns the builder for chaining. Most values are read
     * when create or createSingleSelectionDialog runs. The click listener is the exception, since
     * it is read at click time.
     */
    public static class Builder {
        private Context mContext;
        private String mTitle;
        private String mMessage;
        /**
         * Passed to the dialog's setCancelable. When it is true the back key can close the dialog,
         * and the listener is then not called.
         */
        private boolean mCancelable = true;
        private int mMsgGravity = Gravity.CENTER;
        /**
         * Null leaves the message's own padding. Otherwise it holds left, top, right and bottom in
         * dp, converted to px at build time.
         */
        private int[] mMsgPadding;
        private int mMsgTextColor = 0xff333333;
        /**
         * A value of 0 means no picture, and the button is then drawn as a rounded text button.
         */
        private int mPositiveImgRes;
        private int mNegativeImgRes;
        private String mPositiveImgMsg;
        private String mNegativeImgMsg;
        /**
         * A value of 0 gives the default white card with 10dp corners.
         */
        private int mBackgroudRes;
        private ClickListener mClickListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setMsgGravity(int gravity) {
            mMsgGravity = gravity;
            return this;
        }

        /**
         * Padding around the message, in dp.
         */
        public Builder setMsgPadding(int left, int top, int right, int bottom) {
            mMsgPadding = new int[]{left, top, right, bottom};
            return this;
        }

        public Builder setMsgTextColor(int color) {
            mMsgTextColor = color;
            return this;
        }

        public Builder setPositiveImgRes(int resId) {
            mPositiveImgRes = resId;
            return this;
        }

        public Builder setNegativeImgRes(int resId) {
            mNegativeImgRes = resId;
            return this;
        }

        /**
         * Text written on the positive button.
         */
        public Builder setPositiveImgMsg(String msg) {
            mPositiveImgMsg = msg;
            return this;
        }

        public Builder setNegativeImgMsg(String msg) {
            mNegativeImgMsg = msg;
            return this;
        }

        public Builder setBackgroudRes(int resId) {
            mBackgroudRes = resId;
            return this;
        }

        public Builder setOnClickListener(ClickListener listener) {
            mClickListener = listener;
            return this;
        }

        /**
         * Dialog with a positive and a negative button.
         */
        public MyDialog create() {
            return build(true);
        }

        /**
         * Dialog with the positive button only.
         */
        public MyDialog createSingleSelectionDialog() {
            return build(false);
        }

        private MyDialog build(boolean withNegative) {
            final MyDialog dialog = new MyDialog(mContext);
            float density = mContext.getResources().getDisplayMetrics().density;

            LinearLayout root = new LinearLayout(mContext);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setGravity(Gravity.CENTER_HORIZONTAL);
            // Minimum width of 360dp; at density 2 this is 720px.
            root.setMinimumWidth((int) (360 * density));
            // This 20dp is used both as the card's padding and as the gap above the button row.
            int padding = (int) (20 * density);
            root.setPadding(padding, padding, padding, padding);
            if (mBackgroudRes != 0) {
                root.setBackgroundResource(mBackgroudRes);
            } else {
                GradientDrawable background = new GradientDrawable();
                background.setColor(Color.WHITE);
                background.setCornerRadius(10 * density);
                root.setBackground(background);
            }

            if (!TextUtils.isEmpty(mTitle)) {
                TextView titleView = new TextView(mContext);
                titleView.setText(mTitle);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                titleView.setTypeface(Typeface.DEFAULT_BOLD);
                titleView.setTextColor(0xff333333);
                titleView.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                titleParams.bottomMargin = (int) (12 * density);
                root.addView(titleView, titleParams);
            }

            TextView msgView = new TextView(mContext);
            // The message view is always added, empty when no message was set.
            msgView.setText(mMessage == null ? "" : mMessage);
            msgView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            msgView.setTextColor(mMsgTextColor);
            msgView.setGravity(mMsgGravity);
            if (mMsgPadding != null) {
                // Converts dp to px with the int cast truncating; for example, 10dp at density 1.5
                // gives 15px.
                msgView.setPadding((int) (mMsgPadding[0] * density), (int) (mMsgPadding[1] * density),
                        (int) (mMsgPadding[2] * density), (int) (mMsgPadding[3] * density));
            }
            root.addView(msgView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            LinearLayout buttons = new LinearLayout(mContext);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            buttons.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            buttonsParams.topMargin = padding;
            root.addView(buttons, buttonsParams);
            // The positive button reports 0. Its default text is used only when it has neither a
            // picture nor a text.
            buttons.addView(createButton(dialog, mPositiveImgRes, mPositiveImgMsg, "确定", 0, density));
            if (withNegative) {
                // The negative button reports -1 and exists only for create.
                // createSingleSelectionDialog builds the positive button alone.
                buttons.addView(createButton(dialog, mNegativeImgRes, mNegativeImgMsg, "取消", -1, density));
            }

            // Picked up by onCreate.
            dialog.mContentView = root;
            dialog.setCancelable(mCancelable);
            return dialog;
        }

        /**
         * A button shows its image resource (with msg on it, if given); without one it is a
         * rounded text button reading msg or defaultText.
         */
        private TextView createButton(final MyDialog dialog, int imgRes, String msg, String defaultText,
                                      final int which, float density) {
            TextView button = new TextView(mContext);
            button.setGravity(Gravity.CENTER);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            button.setTextColor(Color.WHITE);
            // With a picture, text shows only if msg was given.
            if (imgRes != 0) {
                button.setBackgroundResource(imgRes);
                button.setText(msg == null ? "" : msg);
            } else {
                GradientDrawable background = new GradientDrawable();
                // The fill color depends on the button code: one color for positive (0) and
                // another for negative.
                background.setColor(which == 0 ? 0xff00a3d5 : 0xffaaaaaa);
                background.setCornerRadius(6 * density);
                button.setBackground(background);
                button.setText(msg == null ? defaultText : msg);
            }
            // Padding is added only when there is text, so a picture-only button takes its size
            // from its background drawable.
            if (!TextUtils.isEmpty(button.getText())) {
                button.setPadding((int) (30 * density), (int) (8 * density), (int) (30 * density), (int) (8 * density));
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = (int) (12 * density);
            params.rightMargin = (int) (12 * density);
            button.setLayoutParams(params);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses first, so the dialog is already closed when the listener runs.
                    dialog.dismiss();
                    if (mClickListener != null) {
                        // mClickListener is read from the builder at click time, so a later
                        // setOnClickListener on the same builder also changes dialogs it has
                        // already built.
                        mClickListener.onClick(which);
                    }
                }
            });
            return button;
        }
    }
}
