/*
 * The constructor builds three stacked children: a spinner, a message and a retry button.
 * setEmptyType shows or hides the spinner and button and sets the message for the chosen state.
 * The view starts in the no-data state. Clicks on the retry button go to whatever listener
 * setRetryClickListener installed.
 */
package com.dranorio.special.pad.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Placeholder shown by a list while it has nothing to show: loading (type 1), load failed with a
 * retry button (type 2) or no data (type 3). Whether it is visible is up to the list's
 * setEmptyView.
 */
public class NormalEmptyView extends LinearLayout {

    /**
     * These are the only values setEmptyType acts on. The constants are private, so callers pass
     * the numbers 1, 2 and 3.
     */
    private static final int TYPE_LOADING = 1;
    private static final int TYPE_FAILED = 2;
    private static final int TYPE_EMPTY = 3;

    private ProgressBar mLoadingBar;
    private TextView mMsgTextView;
    private Button mRetryBtn;

    public NormalEmptyView(Context context) {
        this(context, null);
    }

    public NormalEmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NormalEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        float density = context.getResources().getDisplayMetrics().density;

        // A ProgressBar built without a style is the platform's default spinning indicator.
        mLoadingBar = new ProgressBar(context);
        addView(mLoadingBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mMsgTextView = new TextView(context);
        mMsgTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mMsgTextView.setTextColor(Color.GRAY);
        mMsgTextView.setGravity(Gravity.CENTER);
        LayoutParams msgParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        msgParams.topMargin = (int) (12 * density);
        addView(mMsgTextView, msgParams);

        mRetryBtn = new Button(context);
        mRetryBtn.setText("重新加载");
        LayoutParams retryParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        retryParams.topMargin = (int) (12 * density);
        addView(mRetryBtn, retryParams);

        // Starting here means a view that never gets setEmptyType shows only the "no data"
        // message.
        setEmptyType(TYPE_EMPTY);
    }

    /**
     * 1 loading, 2 failed (with retry), 3 no data; other values are ignored.
     */
    public void setEmptyType(int type) {
        // In every handled case the message stays visible; only the spinner and the button change.
        switch (type) {
            case TYPE_LOADING:
                mLoadingBar.setVisibility(View.VISIBLE);
                mMsgTextView.setText("数据加载中...");
                mRetryBtn.setVisibility(View.GONE);
                break;
            case TYPE_FAILED:
                mLoadingBar.setVisibility(View.GONE);
                mMsgTextView.setText("加载失败，请检查网络后重试");
                mRetryBtn.setVisibility(View.VISIBLE);
                break;
            case TYPE_EMPTY:
                mLoadingBar.setVisibility(View.GONE);
                mMsgTextView.setText("暂无数据");
                mRetryBtn.setVisibility(View.GONE);
                break;
            // Any other value leaves the current state as it is.
            default:
                break;
        }
    }

    public void setRetryClickListener(OnClickListener listener) {
        // Replaces any earlier listener. The button is GONE outside the failed state, so clicks
        // can only arrive then.
        mRetryBtn.setOnClickListener(listener);
    }
}
