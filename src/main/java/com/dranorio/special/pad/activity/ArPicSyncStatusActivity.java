/*
 * Full-screen dialog that follows one TV-to-device photo sync and lets the user close, confirm or
 * retry it. Progress arrives as "sync_progress_ACTION" broadcasts; the receiver classifies each
 * one by its total, success and failure counts and passes the result to updateSyncStatus, which
 * hides every state layout and then shows the one that matches. The activity binds to
 * SyncClientService itself so that retry can request a new sync and close can abort the running
 * one. It opens in the syncing state, or in the no-network state when the caller passed isNetwork
 * as false.
 */
package com.dranorio.special.pad.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranorio.special.busybox.util.CheckNetWorkStatus;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.ZYAgentClass;
import com.dranorio.special.pad.framework.ZYActivity;
import com.dranorio.special.pad.sync.SyncClientService;
import com.dranorio.special.pad.sync.SyncClientServiceController;
import com.dranorio.special.pad.util.ZYPreference;
import com.dranorio.special.pad.view.IconProgressBar;

public class ArPicSyncStatusActivity extends ZYActivity implements ServiceConnection {

    private LinearLayout mSyncingLayout;
    private LinearLayout mSyncingFailRetrylayout;
    private LinearLayout mSyncSuccessLayout;
    private LinearLayout mNotNeedSyncLayout;
    private LinearLayout mTvHaveNoArPicLayout;
    private View mNoNetworkLayout;

    private IconProgressBar mSyncProgressBar;
    private TextView mSyncPercentTextView;

    private Button mRetryBtn;
    private Button mConfirmBtn;
    private TextView mCloseBtn;
    private SyncClientServiceController mSyncClientServiceController;

    /**
     * Status codes are used only inside this activity to choose which layout updateSyncStatus
     * shows.
     */
    private final int SYNC_STATUS_SYNCING = 0;//正在同步
    private final int SYNC_STATUS_SYNC_SUCCESS = 1;//同步成功
    private final int SYNC_STATUS_SYNC_FAIL = 2;//同步失败
    private final int SYNC_STATUS_NOT_NEED_SYNC = 3;//不需要同步
    private final int SYNC_STATUS_TV_NO_PICS = 4;//电视端无照片
    private final int SYNC_STATUS_NO_NET = 5;//电视端无网络

    /**
     * Defaults to true, so a launch without the extra opens in the syncing state.
     */
    private boolean isNetwork = true;

    @Override
    protected void createActivityImpl() {
        setContentView(R.layout.activity_arpic_sync_status2);
        if (null != getIntent()) {
            isNetwork = getIntent().getBooleanExtra("isNetwork", true);
        }
        initView();

        // 注册广播，监听同步进度
        IntentFilter syncStatusIntentFilter = new IntentFilter("sync_progress_ACTION");
        // The receiver is registered before the bind so progress broadcasts are shown even before
        // the service connection exists; onDestroy unregisters it.
        registerReceiver(syncStatusReceiver, syncStatusIntentFilter);

        Intent i = new Intent(this, SyncClientService.class);
        // Flags 0 only attach to an already running service; retry and close check for a null
        // controller instead of assuming the binding succeeded.
        bindService(i, this, 0);
    }

    private void initView() {
        mSyncSuccessLayout = (LinearLayout) findViewById(R.id.sync_success_layout);
        mNotNeedSyncLayout = (LinearLayout) findViewById(R.id.not_need_sync_layout);
        mSyncingLayout = (LinearLayout) findViewById(R.id.syncing_layout);
        mSyncingFailRetrylayout = (LinearLayout) findViewById(R.id.syncing_fail_retry_layout);
        mTvHaveNoArPicLayout = (LinearLayout) findViewById(R.id.tv_no_pic_to_sync_layout);
        mNoNetworkLayout = findViewById(R.id.no_network_layout); //电视端网络未连接

        mCloseBtn = (TextView) findViewById(R.id.close_btn);
        mCloseBtn.setOnClickListener(onClickListener);
        mConfirmBtn = (Button) findViewById(R.id.confirm_btn);
        mConfirmBtn.setOnClickListener(onClickListener);
        mRetryBtn = (Button) findViewById(R.id.retry_btn);
        mRetryBtn.setOnClickListener(onClickListener);

        mSyncProgressBar = (IconProgressBar) findViewById(R.id.sync_progress_bar);
        mSyncPercentTextView = (TextView) findViewById(R.id.sync_percent);

        resetLayout();
        initSyncStatus();
    }

    /**
     * Passes syncSuccessSize -1 as a marker for "not started", which makes the syncing branch show
     * 0% and never equal the total of 0.
     */
    private void initSyncStatus() {
        if (!isNetwork) {
            updateSyncStatus(SYNC_STATUS_NO_NET, 0, -1, 0);
        } else {
            updateSyncStatus(SYNC_STATUS_SYNCING, 0, -1, 0);
        }
    }

    private void resetLayout() {
        mCloseBtn.setVisibility(View.GONE);
        mSyncSuccessLayout.setVisibility(View.GONE);
        mNotNeedSyncLayout.setVisibility(View.GONE);
        mSyncingLayout.setVisibility(View.GONE);
        mSyncingFailRetrylayout.setVisibility(View.GONE);
        mTvHaveNoArPicLayout.setVisibility(View.GONE);
        mNoNetworkLayout.setVisibility(View.GONE);
    }

    /**
     * Each call starts from resetLayout, so the previous state's layout and the close button are
     * hidden before the new state's views are shown.
     */
    private void updateSyncStatus(int syncStatus, int syncSize, int syncSuccessSize, int syncFailSize) {
        resetLayout();
        switch (syncStatus) {
        case SYNC_STATUS_SYNCING:
            mCloseBtn.setVisibility(View.VISIBLE);
            mSyncingLayout.setVisibility(View.VISIBLE);
            mSyncProgressBar.setMax(syncSize);
            mSyncProgressBar.setProgress(syncSuccessSize);

            if (syncSuccessSize == -1) {
                mSyncPercentTextView.setText("0%");
            } else {
                // Percent is truncated to an int, e.g. 3 of 8 gives 37.5, shown as "37%".
                mSyncPercentTextView
                        .setText((int) ((float) syncSuccessSize / (float) syncSize * 100) + "%");
            }
            // When every item has succeeded, e.g. 8 of 8, the method calls itself once with the
            // success status, and that call resets the layout again so the syncing views are
            // hidden.
            if (syncSize == syncSuccessSize) {
                updateSyncStatus(SYNC_STATUS_SYNC_SUCCESS, syncSize, syncSuccessSize, syncFailSize);
            }
            break;
        case SYNC_STATUS_SYNC_SUCCESS:
            ZYAgentClass.onEvent(mCtx, "AR拍照照片同步-同步成功");
            mSyncSuccessLayout.setVisibility(View.VISIBLE);
            break;
        case SYNC_STATUS_SYNC_FAIL:
            ZYAgentClass.onEvent(mCtx, "AR拍照照片同步-同步失败");
            // The failure layout has its own progress bar and percent text, separate from the
            // syncing ones, so they are looked up here and filled with how far the sync got before
            // failing.
            IconProgressBar progressBar = (IconProgressBar) findViewById(R.id.syncing_progress_bar);
            TextView percentTextView = (TextView) findViewById(R.id.syncing_percent);
            progressBar.setMax(syncSize);
            progressBar.setProgress(syncSuccessSize);
            percentTextView.setText((int) ((float) syncSuccessSize / (float) syncSize * 100) + "%");

            mCloseBtn.setVisibility(View.VISIBLE);
            mSyncingFailRetrylayout.setVisibility(View.VISIBLE);
            break;
        case SYNC_STATUS_NOT_NEED_SYNC:
            ZYAgentClass.onEvent(mCtx, "AR拍照照片同步-不需要同步");
            mCloseBtn.setVisibility(View.VISIBLE);
            mNotNeedSyncLayout.setVisibility(View.VISIBLE);
            break;
        case SYNC_STATUS_TV_NO_PICS:
            ZYAgentClass.onEvent(mCtx, "AR拍照照片同步-TV端无拍照照照片");
            mCloseBtn.setVisibility(View.VISIBLE);
            mTvHaveNoArPicLayout.setVisibility(View.VISIBLE);
            break;
        case SYNC_STATUS_NO_NET:
            mSyncingLayout.setVisibility(View.GONE);
            mNoNetworkLayout.setVisibility(View.VISIBLE);
            mCloseBtn.setVisibility(View.VISIBLE);
            break;
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.close_btn:
                closeAction(v);
                break;
            case R.id.confirm_btn:
                finish();
                break;
            case R.id.retry_btn:
                try {
                    // Local network, a TV connection and the bound service are checked before
                    // retrying, so a retry never starts without them.
                    if (!CheckNetWorkStatus.isNetworkAvailable(mCtx)) {
                        // Checks run in order and the first missing condition decides the toast;
                        // only when all pass is the screen put back into syncing and a new sync
                        // requested for the saved TV IP.
                        showToastMsg("网络未连接");
                    } else if (!ZYPreference.getInstance(mCtx).getConnectedTv()) {
                        showToastMsg("请连接电视后重试");
                    } else if (mSyncClientServiceController == null) {
                        showToastMsg("同步服务没有启动");
                    } else {
                        initSyncStatus();
                        mSyncClientServiceController.syncTvPics(ZYPreference.getInstance(mCtx)
                                .getTvIPAddress());
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
            }
        }
    };

    public void closeAction(View view) {
        try {
            // Without a connected service there is no sync to abort.
            if (mSyncClientServiceController != null) {
                // A RemoteException here is only logged, and the screen still closes.
                mSyncClientServiceController.abortSync();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        finish();
    }

    private BroadcastReceiver syncStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras default to 0, so a broadcast without counts is treated as needing no
            // sync.
            int syncSize = intent.getIntExtra("key_sync_size", 0);//同步总大小
            int syncSuccessSize = intent.getIntExtra("key_sync_success_size", 0);//同步成功大小
            int syncFailSize = intent.getIntExtra("key_sync_fail_size", 0);//同步失败大小

            //同步失败
            if (syncFailSize > 0 && syncFailSize + syncSuccessSize == syncSize) {
                updateSyncStatus(SYNC_STATUS_SYNC_FAIL, syncSize, syncSuccessSize, syncFailSize);
            }
            //无需同步
            else if (syncSize == 0) {
                updateSyncStatus(SYNC_STATUS_NOT_NEED_SYNC, syncSize, syncSuccessSize, syncFailSize);
            }
            //电视端无照片
            else if (syncSize == -1) {
                updateSyncStatus(SYNC_STATUS_TV_NO_PICS, syncSize, syncSuccessSize, syncFailSize);
            }
            else {
                //更新同步状态
                updateSyncStatus(SYNC_STATUS_SYNCING, syncSize, syncSuccessSize, syncFailSize);
            }
        }
    };

    /**
     * Back is ignored so the screen can only be left through close, which also aborts the sync, or
     * through confirm.
     */
    @Override
    public void onBackPressed() {
        // 屏蔽返回按键
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        mSyncClientServiceController = SyncClientServiceController.Stub.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        mSyncClientServiceController = null;
    }

    @Override
    protected void onDestroy() {
        // The receiver is always unregistered, while the service is unbound only when a connection
        // is held at destroy time.
        if (mSyncClientServiceController != null) {
            unbindService(this);
        }
        if (syncStatusReceiver != null) {
            unregisterReceiver(syncStatusReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void clearActivityImpl() {
    }
}
