/*
 * A floating remote-control panel that lets the pad drive a connected TV. It inflates a layout and
 * wires every button to one shared click listener, which turns taps into JSON key commands or
 * screensaver commands sent through PadService.instance, or into activity launches. The owner is
 * expected to call setArPakageName before updateFloatViewByRemoteResType. That method picks which
 * option sub-panel fits the TV's current resource type and tells TvRemoteFloatServiceDelegate to
 * open or close the control. It may also auto-launch the AR list or the screen-transmit screen,
 * and then records in ZYPreference that it did so. Open/closed state and the last AR package live
 * in this view's fields, while connection and "already shown" flags live in ZYPreference.
 */
package com.dranorio.special.pad.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranorio.special.pad.R;
import com.dranorio.special.pad.activity.ArResourceListActivity;
import com.dranorio.special.pad.data.bean.ActiveResource;
import com.dranorio.special.pad.service.PadService;
import com.dranorio.special.pad.service.TvRemoteFloatService;
import com.dranorio.special.pad.service.TvRemoteFloatServiceDelegate;
import com.dranorio.special.pad.util.PhoneUtils;
import com.dranorio.special.pad.util.ZYPreference;

import org.json.JSONException;
import org.json.JSONObject;

public class TvRemoteFloatView_backup extends LinearLayout {

    private Context context;
    /**
     * Last resource type handed to updateFloatViewByRemoteResType; starts as NONE.
     */
    private TvRemoteFloatService.RemoteResType mRemoteResType = TvRemoteFloatService.RemoteResType.NONE;

    private LinearLayout mTvRemoteControlPanelLayout, mTvRemoteControlOptionPanel, mTvRemoteMediaOptionLayout, mTvRemoteArOptionLayout, mTvRemoteApkOptionLayout;
    private ImageView mTvRemoteControlOpenView;
    private TextView mBtnTvRemoteControlClose, mBtnTvRemoteVolumIncrease, mBtnTvRemoteVolumReduce, mBtnTvRemoteBeSlient, mBtnTvRemoteScreen, mBtnTvRemoteBack, mBtnTvRemoteMediaSeekForward, mBtnTvRemoteMediaSeekBack, mBtnTvRemoteMediaConfirm, mBtnTvRemoteArList, mBtnTvRemoteTransmitScreen, mBtnScreenSaver;

    /**
     * NONE is a third state that updateTvRemoteControlStatus records without changing any
     * visibility.
     */
    private enum SHOW_STATUS {OPEN, CLOSE, NONE}

    /**
     * Reapplied on every resource-type update, so the panel keeps whether the user last expanded
     * it or collapsed it to the small open icon.
     */
    private SHOW_STATUS mCurrentFloatStatus = SHOW_STATUS.OPEN;
    private SHOW_STATUS mArListStatus = SHOW_STATUS.NONE;
    private SHOW_STATUS mScreenTransmitStatus = SHOW_STATUS.CLOSE;

    /**
     * Package of the AR app whose resources ArResourceListActivity lists, passed as
     * "app_package_key"; set through setArPakageName.
     */
    private String mArPakageName;
    /**
     * Package for which the AR list was last auto-launched; it starts empty, so the first AR
     * update with a non-empty package counts as a new package.
     */
    private String mPreArPackageName = "";

    private static final String ACTION_DISCONNECT_TV = "action_disconnect_tv";//退出投屏
    private static final String ACTION_EXIT_AR_IMAGE_LIST = "action_exit_ar_image_list";//进入非AR图板时退出AR列表图板

    /**
     * Every constructor stores the context before init(), because init inflates from it and the
     * handlers later use it for preferences, toasts, broadcasts and activity starts.
     */
    public TvRemoteFloatView_backup(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public TvRemoteFloatView_backup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public TvRemoteFloatView_backup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        // Inflating with this view as the root attaches the layout's children here, so the
        // findViewById lookups below search inside this view.
        View rootView = LayoutInflater.from(context).inflate(R.layout.tv_remote_floatview_layout_backup, this);

        mTvRemoteControlOpenView = rootView.findViewById(R.id.tv_remote_control_open);
        mTvRemoteControlPanelLayout = rootView.findViewById(R.id.tv_remote_control_panel);

        mBtnTvRemoteControlClose = rootView.findViewById(R.id.btn_tv_remote_control_close);
        mBtnTvRemoteVolumIncrease = rootView.findViewById(R.id.btn_tv_control_volum_increase);
        mBtnTvRemoteVolumReduce = rootView.findViewById(R.id.btn_tv_control_volum_reduce);
        mBtnTvRemoteBeSlient = rootView.findViewById(R.id.btn_tv_remote_control_silent);
        mBtnTvRemoteScreen = rootView.findViewById(R.id.btn_tv_remote_control_screen);
        mBtnTvRemoteBack = rootView.findViewById(R.id.btn_tv_remote_control_back);
        mBtnScreenSaver = rootView.findViewById(R.id.btn_screen_saver);

        mTvRemoteControlOptionPanel = rootView.findViewById(R.id.tv_remote_control_option_panel);
        mTvRemoteMediaOptionLayout = rootView.findViewById(R.id.tv_remote_media_option_layout);
        mTvRemoteApkOptionLayout = rootView.findViewById(R.id.tv_remote_apk_option_layout);
        mTvRemoteArOptionLayout = rootView.findViewById(R.id.tv_remote_ar_option_layout);

        mBtnTvRemoteMediaSeekForward = rootView.findViewById(R.id.btn_tv_remote_media_seek_forward);
        mBtnTvRemoteMediaSeekBack = rootView.findViewById(R.id.btn_tv_remote_media_seek_back);
        mBtnTvRemoteMediaConfirm = rootView.findViewById(R.id.btn_tv_remote_media_pause_resume);
        mBtnTvRemoteArList = rootView.findViewById(R.id.btn_ar_list);
        mBtnTvRemoteTransmitScreen = rootView.findViewById(R.id.btn_transmit_screen);


        // All views share one listener that dispatches on view ID, so any view added here also
        // needs a matching case in its switch.
        mTvRemoteControlOpenView.setOnClickListener(onClickListener);

        mBtnTvRemoteControlClose.setOnClickListener(onClickListener);
        mBtnTvRemoteVolumIncrease.setOnClickListener(onClickListener);
        mBtnTvRemoteVolumReduce.setOnClickListener(onClickListener);
        mBtnTvRemoteBeSlient.setOnClickListener(onClickListener);
        mBtnTvRemoteScreen.setOnClickListener(onClickListener);
        mBtnTvRemoteBack.setOnClickListener(onClickListener);

        mBtnTvRemoteMediaSeekForward.setOnClickListener(onClickListener);
        mBtnTvRemoteMediaSeekBack.setOnClickListener(onClickListener);
        mBtnTvRemoteMediaConfirm.setOnClickListener(onClickListener);

        mBtnTvRemoteArList.setOnClickListener(onClickListener);
        mBtnTvRemoteTransmitScreen.setOnClickListener(onClickListener);

        mBtnScreenSaver.setOnClickListener(onClickListener);
    }

    /**
     * Baseline for each type branch: the option panel is visible but all its sub-layouts and the
     * screensaver button are hidden, so each case only turns on what it needs.
     */
    private void resetResourceOptionLayout() {
        mTvRemoteControlOptionPanel.setVisibility(VISIBLE);
        mTvRemoteMediaOptionLayout.setVisibility(GONE);
        mTvRemoteArOptionLayout.setVisibility(GONE);
        mTvRemoteApkOptionLayout.setVisibility(GONE);
        mBtnScreenSaver.setVisibility(GONE);
    }

    /**
     * The order matters: store the type, reapply the open/closed state, reset the layouts, then
     * let the branch show its sub-layout. For example, MEDIA broadcasts exit for screen cast and
     * the AR list, opens the control and shows only the seek and pause row.
     */
    public void updateFloatViewByRemoteResType(TvRemoteFloatService.RemoteResType remoteResType) {
        mRemoteResType = remoteResType;
        updateTvRemoteControlStatus(mCurrentFloatStatus);
        resetResourceOptionLayout();

        switch (remoteResType) {
            case AR:
                sendExitTransmitScreenCast();
                TvRemoteFloatServiceDelegate.openTvRemoteControl();
                mTvRemoteArOptionLayout.setVisibility(VISIBLE);
                // The AR list auto-opens only when the package differs from the last one
                // auto-launched for and the preference flag says it has not been shown. Both are
                // then updated, so repeated AR updates for the same package do not relaunch it.
                if (!mPreArPackageName.equals(mArPakageName)) {
                    if (!ZYPreference.getInstance(context.getApplicationContext()).tvControlPanelHasShowArList()) {

                        mPreArPackageName = mArPakageName;

                        Intent intent = new Intent();
                        intent.setClass(context, ArResourceListActivity.class);
                        // NEW_TASK is needed because the context is not guaranteed to be an
                        // Activity, and Android requires this flag to start an activity from a
                        // non-Activity context.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("app_package_key", mArPakageName);
                        intent.putExtra("show_title_key", true);
                        context.startActivity(intent);

                        ZYPreference.getInstance(context.getApplicationContext()).storeTvControlPanelArListShow(true);

                    }

                }
                // The button icon reflects whether the AR list is the top task, found by comparing
                // its full class name with the string PhoneUtils returns.
                if ("com.dranorio.special.pad.activity.ArResourceListActivity".equals(PhoneUtils.topRunningTaskClass(context))) {
                    mBtnTvRemoteArList.setBackgroundResource(R.drawable.tv_remote_arlist_open);

                } else {
                    mBtnTvRemoteArList.setBackgroundResource(R.drawable.tv_remote_arlist_close);

                }

                break;

            case APK:

                TvRemoteFloatServiceDelegate.openTvRemoteControl();
                sendExitArImageList();
                mTvRemoteApkOptionLayout.setVisibility(VISIBLE);
                // The transmit screen auto-opens only when the client is not already transmitting
                // and the panel has not shown it yet. The flag is stored only after startActivity
                // succeeds, so a missing component gives a toast and the next APK update tries
                // again.
                if ((!ZYPreference.getInstance(context.getApplicationContext()).getClientTransmitScreenStatus()) && (!ZYPreference.getInstance(context.getApplicationContext()).tvControlPanelHasShowScreenTransmit())) {
                    Log.i("s","transmit screen status   "+ZYPreference.getInstance(context.getApplicationContext()).getClientTransmitScreenStatus()+"     panleHasShowScreenTransmit    "+ZYPreference.getInstance(context.getApplicationContext()).tvControlPanelHasShowScreenTransmit());
                    try {
                        Intent intent = new Intent("com.vallaria.icontrol.client.ACTION_TRANSMIT");
                        intent.putExtra("config_params", ZYPreference.getInstance(context).getServerHostJson());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        ZYPreference.getInstance(context.getApplicationContext()).storeTvControlPanelScreenTransmitShow(true);
                    } catch (ActivityNotFoundException e) {
                        showToastMsg("缺少传屏组件");
                    }
                }
                Log.i("ar",PhoneUtils.topRunningTaskClass(context));
                // The icon follows the stored transmit status, not whether the launch above
                // succeeded.
                if (ZYPreference.getInstance(context.getApplicationContext()).getClientTransmitScreenStatus()) {
                    Log.i("ar","open");
                    mBtnTvRemoteTransmitScreen.setBackgroundResource(R.drawable.tv_remote_transmit_screen_open);

                } else {
                    Log.i("ar","close");
                    mBtnTvRemoteTransmitScreen.setBackgroundResource(R.drawable.tv_remote_transmit_screen_close);

                }

                break;
            case MEDIA:
                sendExitTransmitScreenCast();
                sendExitArImageList();
                TvRemoteFloatServiceDelegate.openTvRemoteControl();
                mTvRemoteMediaOptionLayout.setVisibility(VISIBLE);

                break;
            // SCREEN hides the whole option panel, and it is the only type that shows the
            // screensaver button.
            case SCREEN:
                sendExitArImageList();
                TvRemoteFloatServiceDelegate.openTvRemoteControl();
                mTvRemoteControlOptionPanel.setVisibility(GONE);

                mBtnScreenSaver.setVisibility(VISIBLE);
                break;
            // DOWNLOAD closes the control and the AR list but leaves any screen cast running.
            case DOWNLOAD:
                sendExitArImageList();
                TvRemoteFloatServiceDelegate.closeTvRemoteControl();
                break;
            case NONE:
                // For NONE, screen cast exit and the preference reset run only while the screen is
                // unlocked. The AR list exit and the control close run in both cases.
                Log.i("l","lock status    "+ZYPreference.getInstance(context.getApplicationContext()).getScreenLocked());
            if(!ZYPreference.getInstance(context.getApplicationContext()).getScreenLocked()) {
                sendExitTransmitScreenCast();
                ZYPreference.getInstance(context.getApplicationContext()).resetTvControlPanelStatus();
            }
            sendExitArImageList();
            TvRemoteFloatServiceDelegate.closeTvRemoteControl();
            break;
        }
    }

    /**
     * OPEN shows the full panel and hides the icon, CLOSE does the reverse; any other status is
     * only recorded.
     */
    private void updateTvRemoteControlStatus(SHOW_STATUS floatStatus) {
        mCurrentFloatStatus = floatStatus;
        if (floatStatus == SHOW_STATUS.OPEN) {
            mTvRemoteControlOpenView.setVisibility(GONE);
            mTvRemoteControlPanelLayout.setVisibility(VISIBLE);

        } else if (floatStatus == SHOW_STATUS.CLOSE) {
            mTvRemoteControlPanelLayout.setVisibility(GONE);
            mTvRemoteControlOpenView.setVisibility(VISIBLE);
        }

    }

    /**
     * Volume, mute, back and media buttons go through sendPadKeyCommandToTv, which warns with a
     * toast when no TV is connected. The screensaver buttons instead skip silently when no TV is
     * connected.
     */
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.tv_remote_control_open:
                    updateTvRemoteControlStatus(SHOW_STATUS.OPEN);

                    break;
                case R.id.btn_tv_remote_control_close:
                    updateTvRemoteControlStatus(SHOW_STATUS.CLOSE);

                    break;
                case R.id.btn_tv_control_volum_increase:
                    sendPadKeyCommandToTv(KeyEvent.KEYCODE_VOLUME_UP);
                    break;
                case R.id.btn_tv_control_volum_reduce:
                    sendPadKeyCommandToTv(KeyEvent.KEYCODE_VOLUME_DOWN);
                    break;
                case R.id.btn_tv_remote_control_silent:
                    sendPadKeyCommandToTv(KeyEvent.KEYCODE_VOLUME_MUTE);
                    break;
                case R.id.btn_tv_remote_control_screen:
                // Both buttons send the same JSON-serialized ActiveResource typed SCREENSAVER.
                // Nothing is sent, and no toast is shown, if PadService is not running or no TV is
                // connected.
                case R.id.btn_screen_saver:

                    if (PadService.instance != null) {
                        if(ZYPreference.getInstance(context).getConnectedTv()) {
                            ActiveResource activeResource = new ActiveResource();
                            activeResource.setFileType(ActiveResource.ResourceType.SCREENSAVER.getResourceType());
                            PadService.instance.sendPadCommand2Tv(activeResource.toJsonStr());
                            Log.i("screen", activeResource.toJsonStr());
                        }
                    }
                    break;
                case R.id.btn_tv_remote_control_back:
                    sendPadKeyCommandToTv(KeyEvent.KEYCODE_BACK);
                    break;
                case R.id.btn_tv_remote_media_seek_forward:
                    // These numeric codes travel in the same "sendKeyDownUpSync" field as the
                    // standard Android keycodes above.
                    sendPadKeyCommandToTv(1001);//快进
                    break;
                case R.id.btn_tv_remote_media_seek_back:
                    sendPadKeyCommandToTv(1002);//快退
                    break;

                case R.id.btn_tv_remote_media_pause_resume:
                    sendPadKeyCommandToTv(1000);//暂停 继续
                    break;
                case R.id.btn_ar_list:

                    // Opening the list by hand checks no preference and does not update
                    // mPreArPackageName, so it does not affect the auto-launch guard.
                    Intent intent = new Intent();
                    intent.setClass(context, ArResourceListActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("app_package_key", mArPakageName);
                    intent.putExtra("show_title_key", true);
                    context.startActivity(intent);
                    break;
                case R.id.btn_transmit_screen:
                    try {

                        // Same launch as the automatic APK path, but this one does not set the
                        // "already shown" flag.
                        Intent intent1 = new Intent("com.vallaria.icontrol.client.ACTION_TRANSMIT");
                        intent1.putExtra("config_params", ZYPreference.getInstance(context).getServerHostJson());
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent1);
                    } catch (ActivityNotFoundException e) {
                        showToastMsg("缺少传屏组件");
                    }

                    break;
            }
        }
    };


    /**
     * Changes only the field, not visibility; the next updateFloatViewByRemoteResType applies it,
     * so the panel then appears expanded.
     */
    public void updateCurrentFloatViewStatusToOpen() {
        mCurrentFloatStatus = SHOW_STATUS.OPEN;
    }

    /**
     * Builds {"sendKeyDownUpSync": keycode}; volume up, for example, gives
     * {"sendKeyDownUpSync":24}. The connection check comes first, and when PadService.instance is
     * null the command is dropped without a message.
     */
    private void sendPadKeyCommandToTv(int keycode) {
        if (!ZYPreference.getInstance(context).getConnectedTv()) {
            showToastMsg("连接电视后使用");
        } else {
            JSONObject keyCommandJson = new JSONObject();
            try {
                keyCommandJson.put("sendKeyDownUpSync", keycode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (PadService.instance != null)
                PadService.instance.sendPadCommand2Tv(keyCommandJson.toString());

            Log.i("mute", keycode + "");
        }
    }

    /**
     * Short toast shown through the view's context.
     */
    private void showToastMsg(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Call this before an AR update, since both the auto-launch guard and the AR list button read
     * this package.
     */
    public void setArPakageName(String arPakageName) {
        mArPakageName = arPakageName;
    }

    /**
     * Implicit broadcast by action string; whatever receivers are registered for it handle the
     * disconnect.
     */
    private void sendExitTransmitScreenCast() {
        Intent intent = new Intent(ACTION_DISCONNECT_TV);
        context.sendBroadcast(intent);
    }

    /**
     * Implicit broadcast that registered receivers can use to close an open AR list.
     */
    private void sendExitArImageList() {
        Intent intent = new Intent(ACTION_EXIT_AR_IMAGE_LIST);
        context.sendBroadcast(intent);
    }
}
