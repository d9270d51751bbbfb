/*
 * Base screen for every page, whether it runs on its own or embedded in a ZYActivityGroup. The
 * final onCreate keeps the screen on, adjusts font scale, resets the ready flag and then hands
 * setup to createActivityImpl. The TAG_IN_GROUP intent extra marks a page as embedded. When it is
 * set, startLeActivity, finishZyActivity, the back key and result requests go through the parent
 * group instead of plain activity calls. It also supplies shared helpers for toasts, a reusable
 * progress dialog and an empty-view toggle.
 */
package com.dranorio.special.pad.framework;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.dranorio.special.pad.R;
import com.dranorio.special.pad.event.Event;

import de.greenrobot.event.EventBus;

import java.util.Collection;

public abstract class ZYActivity extends FragmentActivity {
    /**
     * Intent extra key that a group sets to true on every page it starts inside itself; isInGroup
     * reads it and treats its absence as false.
     */
    public static String TAG_IN_GROUP = "in group";

    /**
     * Set by notifyReady and polled by readyActivity; onCreate is the only place that clears it.
     */
    private boolean mIsReady;

    /**
     * Built lazily by showDialog and set back to null by dismissDialog, so the next showDialog
     * after a dismiss creates a fresh dialog.
     */
    private ProgressDialog progressDialog;

    protected Context mCtx;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCtx = this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕唤醒状态
        initFontScale();
        // Reset before createActivityImpl, so a notifyReady(true) made inside it stands.
        mIsReady = false;
        createActivityImpl();
    }

    protected abstract void createActivityImpl();

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected void showToastMsg(String msg) {
        // A null or empty message is replaced by a fixed placeholder text, so the toast still
        // shows something.
        msg = TextUtils.isEmpty(msg) ? "信息为空" : msg;
        Toast.makeText(mCtx, msg, Toast.LENGTH_SHORT).show();
    }

    protected void showToastMsg(int resId) {
        showToastMsg(getString(resId));
    }

    public void showDialog(String msg) {
        if (isFinishing()) return;
        if (progressDialog == null) {
            // An embedded page builds the dialog on its parent activity rather than on itself.
            progressDialog = new ProgressDialog(getParent() != null ? getParent() : mCtx);
        }
        // The custom layout is installed after show and replaces the dialog's own content; when
        // msg is empty, the layout's default text stays.
        progressDialog.show();
        View mView = LayoutInflater.from(mCtx).inflate(R.layout.common_progressdialog, null);
        if (!TextUtils.isEmpty(msg)) {
            TextView tvContent = (TextView) mView.findViewById(R.id.tv_content);
            tvContent.setText(msg);
        }
        progressDialog.setContentView(mView);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    public void dismissDialog() {
        // While finishing, this returns early and keeps the reference, so a later showDialog
        // reuses that dialog.
        if (isFinishing()) return;
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public boolean isInGroup() {
        return getIntent().getBooleanExtra(TAG_IN_GROUP, false);
    }

    /**
     * newActivity 为 true 时直接启动；否则在组内时交给父组启动
     */
    public void startLeActivity(Intent intent, boolean newActivity) {
        // The cast assumes the parent is a ZYActivityGroup. FLAG_ACTIVITY_CLEAR_TOP is added only
        // on the group path.
        if (!newActivity) {
            ZYActivityGroup mainActivitygroup;
            if (isInGroup()) {
                mainActivitygroup = (ZYActivityGroup) this.getParent();
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mainActivitygroup.startActivityInGroup(intent);
            } else {
                startActivity(intent);
            }
        } else
            startActivity(intent);
    }

    public void finishZyActivity() {
        // An embedded page lets the parent's back() decide what is shown next. A stand-alone page
        // runs its own cleanup hook before finish.
        if (isInGroup()) {

            ZYActivityGroup mainActivitygroup = (ZYActivityGroup) this.getParent();
            mainActivitygroup.back();
        } else {
            clearActivity();
            finish();
        }
    }

    public void clearActivity() {
        clearActivityImpl();

    }

    protected abstract void clearActivityImpl();

    /**
     * Called by a parent group to forward key presses; it has the same effect as onKeyDown.
     */
    public boolean notifyKeyDown(int keyCode, KeyEvent keyevent) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishZyActivity();
            flag = true;
        }
        return flag;
    }

    /**
     * super is not called. Back is consumed through finishZyActivity and returns true; every other
     * key returns false.
     */
    public boolean onKeyDown(int keyCode, KeyEvent keyevent) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishZyActivity();
            flag = true;
        }
        return flag;
    }

    public void notifyReady(boolean flag) {
        mIsReady = flag;
    }

    /**
     * For an embedded page this blocks the calling thread in 100 ms sleeps until notifyReady(true)
     * is called. A stand-alone page returns at once. An interrupt is printed, and the wait goes
     * on.
     */
    protected void readyActivity() {
        if (isInGroup()) {
            while (!mIsReady) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获得主activity
     */
    public Context getMainActivity() {
        // Climbs getParent links to the outermost group; with no parent it returns this. Example:
        // page in group A inside group B returns B. Every ancestor must be a ZYActivityGroup, or
        // the cast throws.
        Context ctx = this;
        ZYActivityGroup leg = (ZYActivityGroup) this.getParent();
        if (leg != null) {
            while (leg != null) {
                ctx = leg;
                leg = (ZYActivityGroup) leg.getParent();
            }
        }
        return ctx;
    }

    /**
     * 通过事件总线让主界面的页面组启动该页面
     */
    public void startGroupActivity(Intent intent) {
        Event.PageEvent pageEvent = new Event.PageEvent();
        pageEvent.pageIntent = intent;
        // Each registered ZYActivityStackGroup receives this on the main thread through
        // onEventMainThread and pushes the intent onto its stack.
        EventBus.getDefault().post(pageEvent);
    }

    /**
     * Hook that receives results routed down by ZYActivityGroup; subclasses override it, and the
     * group ignores the returned value.
     */
    protected boolean notifyActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }


    protected void startZyActivityForResult(Intent intent, int requestCode) {
        // For an embedded page the request goes out from the parent, so the result arrives in the
        // group's onActivityResult and is forwarded to its current page.
        if (this.getParent() != null) {
            this.getParent().startActivityForResult(intent, requestCode);
        } else {
            startActivityForResult(intent, requestCode);
        }
    }

    protected <T> void updateEmptyViewShow(View tagView, T data, View emptyView) {
        // Nothing changes unless both views are non-null; otherwise exactly one of the two ends up
        // visible.
        if (tagView != null && emptyView != null) {
            if (dataIsEmpty(data)) {
                tagView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
                tagView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Empty means null, a zero-length object array or an empty Collection. Anything else counts as
     * filled, for example int[0], which is not an Object[].
     */
    private <T> boolean dataIsEmpty(T data) {
        if (data == null) return true;
        if (data instanceof Object[] && ((Object[]) data).length == 0) return true;
        if (data instanceof Collection && ((Collection) data).size() == 0) return true;
        return false;
    }

    private void initFontScale() {
        Configuration configuration = getResources().getConfiguration();
        configuration.fontScale = (float) 0.85; //0.85 small size, 1 normal size,1.2 large size
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Example: density 2.0 gives scaledDensity 0.85 × 2.0 = 1.7.
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        // The changed configuration is applied only when the display reports exactly this width
        // and height; otherwise the computed metrics are discarded.
        if (widthPixels == 1223 && heightPixels == 800) {
            getBaseContext().getResources().updateConfiguration(configuration, metrics);
        }
    }


}
