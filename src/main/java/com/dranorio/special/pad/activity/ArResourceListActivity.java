/*
 * Shows a grid of AR picture resources for one app, found by the package name passed in the
 * launching intent, and can offer a QQ share of a zip link. KEY_SHOW_TITLE picks the mode, and it
 * defaults to true. When true, the activity keeps its own title bar, and the back button and the
 * exit broadcast can finish it. When false, it hides that bar and on every resume posts a title
 * event over EventBus that carries a share button. A share click builds a Bundle and sends it
 * through shareHandler after a 200 ms delay to doQQShare. The result reaches qqShareListener
 * directly or through onActivityResult.
 */
package com.dranorio.special.pad.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.dranorio.special.pad.Constant;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.adapter.ArResourceListAdapter;
import com.dranorio.special.pad.data.bean.ActiveResource;
import com.dranorio.special.pad.data.bean.AppArPic;
import com.dranorio.special.pad.event.Event;
import com.dranorio.special.pad.framework.ZYActivity;
import com.dranorio.special.pad.util.PhoneUtils;
import com.dranorio.special.pad.util.ZYPreference;
import com.dranorio.special.pad.view.NormalEmptyView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ArResourceListActivity extends ZYActivity {

    public static final String KEY_APP_PACKAGE = "app_package_key";
    public static final String KEY_SHOW_TITLE = "show_title_key";
    /**
     * Extra holding the zip link to share; when it is absent or empty the share button is hidden.
     */
    public static final String KEY_ZIPULR = "zip_url_key";
    /**
     * Broadcast action that closes this screen; the receiver is registered in createActivityImpl
     * and unregistered in onDestroy.
     */
    private static final String ACTION_EXIT_AR_IMAGE_LIST = "action_exit_ar_image_list";
    private GridView mArResourceGridView;
    private ArResourceListAdapter mArResourceAdapter;
    /**
     * Same list object is handed to the adapter, so notifyUI refills it in place and the adapter
     * sees the new items without being rebuilt.
     */
    private ArrayList<ActiveResource> mArResourceDataSet = new ArrayList<>();
    private TextView backBtn;
    private LinearLayout mTitleLayout;
    private String mAppPackage;
    private String appName;
    private String mZipUrl;
    private Tencent tentcent;
    private String mAppId = "YOUR_QQ_APP_ID";
    private int shareType = 1;
    private int mExtarFlag = 0;
    private NormalEmptyView emptyView;
    /**
     * Runs doQQShare on the thread that built the activity, reading the share Bundle from the
     * message data set in the click handler.
     */
    private Handler shareHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle params = msg.getData();
            doQQShare(params);
        }
    };

    @Override
    protected void createActivityImpl() {
        setContentView(R.layout.activity_ar_resource_list_activity);
        initView();
        //注册退出广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_EXIT_AR_IMAGE_LIST);
        registerReceiver(mExitReceiver, filter);

        // The Tencent instance is created once; when this activity is hosted inside a parent
        // activity, the parent is used as its context.
        if (tentcent == null) {
            Context ctx = this;
            if (getParent() != null) {
                ctx = getParent();
            }
            tentcent = Tencent.createInstance(mAppId, ctx);
        }
    }


    private void initView() {
        emptyView = (NormalEmptyView) findViewById(R.id.empty_view);
        emptyView.setEmptyType(3);
        mTitleLayout = (LinearLayout) findViewById(R.id.title_layout);
        if (findViewById(R.id.gv) != null) {
            mArResourceGridView = (GridView) findViewById(R.id.gv);
            mArResourceGridView.setEmptyView(emptyView);
        }
        mArResourceAdapter = new ArResourceListAdapter(mCtx);
        mArResourceAdapter.setDataSet(mArResourceDataSet);
        mArResourceGridView.setAdapter(mArResourceAdapter);

        backBtn = (TextView) findViewById(R.id.back_btn);
        if (backBtn != null) {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back finishes only in standalone mode; when the title is hidden the click
                    // does nothing.
                    if (ArResourceListActivity.this.getIntent().getBooleanExtra(KEY_SHOW_TITLE, true)) {
                        finish();
                    }
                }
            });
        }
        mAppPackage = getIntent().getStringExtra(KEY_APP_PACKAGE);
        mZipUrl = getIntent().getStringExtra(KEY_ZIPULR);
        // Resources come from the static map keyed by package name; the app name feeds the back
        // button text and the group title.
        AppArPic appArPic = Constant.package2AppArPicMap.get(mAppPackage);
        appName = appArPic.appName;
        notifyUI(appArPic.arPicResourceList);
        // In embedded mode the own title bar is hidden because the hosting screen shows the title
        // posted by postView2Group.
        if (!getIntent().getBooleanExtra(KEY_SHOW_TITLE, true)) {
            if (mTitleLayout != null) {
                mTitleLayout.setVisibility(View.GONE);
            }
        }

        backBtn.setText(appName);
    }

    private void notifyUI(ArrayList<ActiveResource> arPics) {
        // Clear then addAll swaps the whole content, so items from a previous package never
        // linger.
        mArResourceDataSet.clear();
        mArResourceDataSet.addAll(arPics);
        mArResourceAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posting again on every resume makes the host's title show this screen each time it comes
        // back to the front.
        if (!getIntent().getBooleanExtra(KEY_SHOW_TITLE, true)) {
            postView2Group();
        }
    }

    private void postView2Group() {
        Event.TitleEvent titleEvent = new Event.TitleEvent();
        titleEvent.showBackBtn = true;
        titleEvent.title = "AR图库 - " + appName;
        // Inflated with no parent, so layout params are set by hand here, with a right margin of
        // 40 px.
        View view = getLayoutInflater().inflate(R.layout.ar_qq_share_option_layout, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.rightMargin = 40;
        view.setLayoutParams(params);
        titleEvent.optionLayout = view;
        EventBus.getDefault().post(titleEvent);


        TextView shareQQBtn = (TextView) view.findViewById(R.id.share_to_qq_btn);
        // No zip link means there is nothing to share, so the button is hidden rather than
        // disabled.
        if (TextUtils.isEmpty(mZipUrl)) {
            shareQQBtn.setVisibility(View.GONE);
        } else {
            shareQQBtn.setVisibility(View.VISIBLE);
        }
        shareQQBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToastMsg("正在启动qq，请稍等");
                // Bundle fields read by shareToQQ: title, summary built from the app name, the zip
                // link as the target, a preview image and the sender name.
                Bundle params = new Bundle();
                params.putInt("req_type", 1);
                params.putString("title", "AR图片");
                params.putString("summary", appName + " 图片压缩包");
                params.putString("targetUrl", mZipUrl);
                params.putString("imageUrl", "http://image.media-host.example/media/material/0/283.jpg");
                params.putString("appName", "啦啦学堂");
                Message msg = shareHandler.obtainMessage();
                msg.setData(params);
                // Delaying the share by 200 ms lets the toast show before QQ is launched.
                shareHandler.sendMessageDelayed(msg, 200);
            }
        });
    }

    /**
     * Only logs outcomes under tag "qq"; a cancel is ignored and nothing is shown to the user.
     */
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete(Object response) {
            Log.i("qq", response.toString());
        }

        @Override
        public void onError(UiError e) {
            Log.i("qq", e.errorMessage + e.errorCode);
        }
    };


    private BroadcastReceiver mExitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Same mode check as the back button: an embedded instance ignores the exit broadcast.
            if (getIntent().getBooleanExtra(KEY_SHOW_TITLE, true)) {
                finish();
            }
        }
    };

    private void doQQShare(Bundle params) {
        tentcent.shareToQQ(getParent(), params, qqShareListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the returned data to the Tencent SDK so that qqShareListener gets the share
        // result.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // If this activity is the top running task, the new intent just closes it; otherwise the
        // data for the new package is reloaded, as in initView, and the title-bar visibility is
        // not checked again.
        if (PhoneUtils.topRunningTaskClass(ArResourceListActivity.this).equals("com.dranorio.special.pad.activity.ArResourceListActivity")) {
            finish();
        } else {
            mAppPackage = getIntent().getStringExtra(KEY_APP_PACKAGE);
            mZipUrl = getIntent().getStringExtra(KEY_ZIPULR);
            AppArPic appArPic = Constant.package2AppArPicMap.get(mAppPackage);
            appName = appArPic.appName;
            notifyUI(appArPic.arPicResourceList);
            backBtn.setText(appName);
        }
    }

    @Override
    protected void clearActivityImpl() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the stored AR-list-showing flag whenever this screen is destroyed.
        ZYPreference.getInstance(getApplicationContext()).storeTvControlPanelArListShow(false);
        if (mExitReceiver != null) {
            unregisterReceiver(mExitReceiver);
        }
    }
}
