/*
 * Builds a floating TV remote-control panel that turns button presses into JSON commands sent to a
 * connected TV through PadService.instance, and reshapes itself for the kind of resource the TV is
 * showing. A caller drives it through updateFloatViewByRemoteResType, which first hides every
 * type-specific section, then turns on that type's controls, sends exit broadcasts and may
 * auto-launch the AR list or the screen-transmit activity. The view shares the ZYPreference
 * singleton with other code: the connected flag, the screen-lock flag and the "already shown"
 * flags decide which side effects run. setArPakageName must be called before an AR update, so that
 * the AR list opens for the right package.
 */
package com.dranorio.special.pad.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

/**
 * Acts as the root of the inflated layout; all buttons share one click listener and most also
 * share one touch listener, so behaviour is chosen by view id rather than per button.
 */
public class TvRemoteFloatView extends LinearLayout {
    private static final String ACTION_DISCONNECT_TV = "action_disconnect_tv";
    private static final String ACTION_EXIT_AR_IMAGE = "action_exit_ar_image";
    private static final String ACTION_EXIT_AR_IMAGE_LIST = "action_exit_ar_image_list";

    /**
     * OPEN shows the expanded panel and CLOSE shows only the small open icon;
     * updateTvRemoteControlStatus changes no visibility for NONE.
     */
    private enum SHOW_STATUS {
        OPEN,
        CLOSE,
        NONE
    }

    private Context context;
    private ImageView mTvRemoteControlOpenView;
    private RelativeLayout mTvRemoteControlPanelLayoutContainer;
    private RelativeLayout mTvRemoteControlPanelLayout;
    private TextView mBtnTvRemoteControlClose;
    private TvRemoteFloatService.RemoteResType mRemoteResType = TvRemoteFloatService.RemoteResType.NONE;
    /**
     * Starts as OPEN, so the first resource-type update shows the panel expanded; every later
     * update reapplies whatever the user last chose.
     */
    private SHOW_STATUS mCurrentFloatStatus = SHOW_STATUS.OPEN;
    private SHOW_STATUS mArListStatus = SHOW_STATUS.NONE;
    private SHOW_STATUS mScreenTransmitStatus = SHOW_STATUS.CLOSE;

    private TextView mBtnTvRemoteVolumIncrease;
    private TextView mBtnTvRemoteVolumIncrease2;
    private TextView mBtnTvRemoteVolumReduce;
    private TextView mBtnTvRemoteVolumReduce2;
    private TextView mBtnTvRemoteBeSlient;
    private TextView mBtnTvRemoteBack;
    private TextView mBtnTvRemoteMediaSeekForward;
    private TextView mBtnTvRemoteMediaSeekBack;

    private TextView mBtnTvRemoteMediaConfirm;
    private TextView mBtnTvRemoteArList;
    private TextView mBtnTvRemoteTransmitScreen;
    private TextView mBtnScreenSaver;
    private TextView mBtnScreenSaverd;
    private LinearLayout mScreenSaverLayout;
    private LinearLayout mTvDownloadDumyProgressLayout;

    private RelativeLayout mTvRemoteMediaOptionLayout;
    private LinearLayout mTvRemoteApkOrArOptionLayout;

    /**
     * Package of the last AR app whose list was auto-opened; each non-AR case resets it to "" so
     * that entering AR again can compare against a fresh value.
     */
    private String mPreArPackageName = "";

    /**
     * May still be null if setArPakageName was never called; the AR branch then compares "" with
     * null, which is unequal.
     */
    private String mArPakageName;

    public TvRemoteFloatView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public TvRemoteFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public TvRemoteFloatView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    /**
     * Inflates the layout with this view as parent, so the returned view is this view itself and
     * every findViewById searches its own children.
     */
    private void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.tv_remote_floatview_layout, this);
        mTvRemoteControlOpenView = (ImageView) view.findViewById(R.id.tv_remote_control_open);
        mTvRemoteControlPanelLayoutContainer = (RelativeLayout) view.findViewById(R.id.media_control_option_panel_container);
        mTvRemoteControlPanelLayout = (RelativeLayout) view.findViewById(R.id.media_control_option_panel);
        mBtnTvRemoteControlClose = (TextView) view.findViewById(R.id.click_to_small_btn);

        mBtnTvRemoteVolumIncrease = (TextView) view.findViewById(R.id.control_media_volume_up);
        mBtnTvRemoteVolumIncrease2 = (TextView) view.findViewById(R.id.control_volume_up);

        mBtnTvRemoteVolumReduce = (TextView) view.findViewById(R.id.control_media_volume_down);
        mBtnTvRemoteVolumReduce2 = (TextView) view.findViewById(R.id.control_volume_down);

        mBtnTvRemoteBeSlient = (TextView) view.findViewById(R.id.control_mute);
        mBtnTvRemoteBack = (TextView) view.findViewById(R.id.control_back);

        mBtnScreenSaver = (TextView) view.findViewById(R.id.control_screen_saver);
        mBtnScreenSaverd = (TextView) view.findViewById(R.id.control_screen_saverd_btn);
        mScreenSaverLayout = (LinearLayout) view.findViewById(R.id.screen_saver_layout);
        mTvDownloadDumyProgressLayout = (LinearLayout) view.findViewById(R.id.tv_download_dumyprogress_layout);


        mTvRemoteMediaOptionLayout = (RelativeLayout) view.findViewById(R.id.media_control_media_switch_panel_meida);
        mTvRemoteApkOrArOptionLayout = (LinearLayout) view.findViewById(R.id.media_control_media_switch_panel_not_meida);
        mBtnTvRemoteMediaSeekForward = (TextView) view.findViewById(R.id.control_media_forward);
        mBtnTvRemoteMediaSeekBack = (TextView) view.findViewById(R.id.control_media_backward);
        mBtnTvRemoteMediaConfirm = (TextView) view.findViewById(R.id.control_media_confirm);
        mBtnTvRemoteArList = (TextView) view.findViewById(R.id.control_arlist);
        mBtnTvRemoteTransmitScreen = (TextView) view.findViewById(R.id.control_screen_transimt);

        // The open icon and the collapse button get only a click listener, so they keep the
        // framework's normal click detection.
        mTvRemoteControlOpenView.setOnClickListener(onClickListener);
        mBtnTvRemoteControlClose.setOnClickListener(onClickListener);


        mBtnTvRemoteVolumIncrease.setOnClickListener(onClickListener);
        mBtnTvRemoteVolumReduce.setOnClickListener(onClickListener);
        mBtnTvRemoteVolumIncrease2.setOnClickListener(onClickListener);
        mBtnTvRemoteVolumReduce2.setOnClickListener(onClickListener);

        mBtnTvRemoteBeSlient.setOnClickListener(onClickListener);
        mBtnTvRemoteBack.setOnClickListener(onClickListener);
        mBtnTvRemoteMediaSeekForward.setOnClickListener(onClickListener);
        mBtnTvRemoteMediaSeekBack.setOnClickListener(onClickListener);
        mBtnTvRemoteMediaConfirm.setOnClickListener(onClickListener);
        mBtnTvRemoteArList.setOnClickListener(onClickListener);
        mBtnTvRemoteTransmitScreen.setOnClickListener(onClickListener);
        mBtnScreenSaver.setOnClickListener(onClickListener);
        mBtnScreenSaverd.setOnClickListener(onClickListener);

        mBtnTvRemoteVolumIncrease.setOnClickListener(onClickListener);
        mBtnTvRemoteVolumReduce.setOnClickListener(onClickListener);
        mBtnTvRemoteVolumIncrease2.setOnClickListener(onClickListener);
        mBtnTvRemoteVolumReduce2.setOnClickListener(onClickListener);

        mBtnTvRemoteBeSlient.setOnClickListener(onClickListener);
        mBtnTvRemoteBack.setOnClickListener(onClickListener);
        mBtnTvRemoteMediaSeekForward.setOnClickListener(onClickListener);
        mBtnTvRemoteMediaSeekBack.setOnClickListener(onClickListener);
        mBtnTvRemoteMediaConfirm.setOnClickListener(onClickListener);
        mBtnTvRemoteArList.setOnClickListener(onClickListener);
        mBtnTvRemoteTransmitScreen.setOnClickListener(onClickListener);
        mBtnScreenSaver.setOnClickListener(onClickListener);
        mBtnScreenSaverd.setOnClickListener(onClickListener);

        // onTouchListener consumes every event, so for these buttons the click listener runs only
        // through its performClick call on ACTION_UP.
        mBtnTvRemoteVolumIncrease.setOnTouchListener(onTouchListener);
        mBtnTvRemoteVolumReduce.setOnTouchListener(onTouchListener);
        mBtnTvRemoteVolumIncrease2.setOnTouchListener(onTouchListener);
        mBtnTvRemoteVolumReduce2.setOnTouchListener(onTouchListener);

        mBtnTvRemoteBeSlient.setOnTouchListener(onTouchListener);
        mBtnTvRemoteBack.setOnTouchListener(onTouchListener);
        mBtnTvRemoteMediaSeekForward.setOnTouchListener(onTouchListener);
        mBtnTvRemoteMediaSeekBack.setOnTouchListener(onTouchListener);
        mBtnTvRemoteMediaConfirm.setOnTouchListener(onTouchListener);
        mBtnTvRemoteArList.setOnTouchListener(onTouchListener);
        mBtnTvRemoteTransmitScreen.setOnTouchListener(onTouchListener);
        mBtnScreenSaver.setOnTouchListener(onTouchListener);
        mBtnScreenSaverd.setOnTouchListener(onTouchListener);

        mBtnTvRemoteVolumIncrease.setOnTouchListener(onTouchListener);
        mBtnTvRemoteVolumReduce.setOnTouchListener(onTouchListener);
        mBtnTvRemoteVolumIncrease2.setOnTouchListener(onTouchListener);
        mBtnTvRemoteVolumReduce2.setOnTouchListener(onTouchListener);

        mBtnTvRemoteBeSlient.setOnTouchListener(onTouchListener);
        mBtnTvRemoteBack.setOnTouchListener(onTouchListener);
        mBtnTvRemoteMediaSeekForward.setOnTouchListener(onTouchListener);
        mBtnTvRemoteMediaSeekBack.setOnTouchListener(onTouchListener);
        mBtnTvRemoteMediaConfirm.setOnTouchListener(onTouchListener);
        mBtnTvRemoteArList.setOnTouchListener(onTouchListener);
        mBtnTvRemoteTransmitScreen.setOnTouchListener(onTouchListener);
        mBtnScreenSaver.setOnTouchListener(onTouchListener);
        mBtnScreenSaverd.setOnTouchListener(onTouchListener);
    }

    /**
     * Hides every type-specific section and shows the main panel, so each switch case only needs
     * to turn on its own parts and never has to undo the previous type's layout.
     */
    private void resetResourceOptionLayout() {
        mTvRemoteControlPanelLayout.setVisibility(View.VISIBLE);
        mTvRemoteMediaOptionLayout.setVisibility(View.GONE);
        mTvRemoteApkOrArOptionLayout.setVisibility(View.GONE);
        mScreenSaverLayout.setVisibility(View.GONE);
        mBtnTvRemoteArList.setVisibility(View.GONE);
        mBtnTvRemoteTransmitScreen.setVisibility(GONE);
        mTvDownloadDumyProgressLayout.setVisibility(View.GONE);
    }

    /**
     * Reapplies the open/closed state, resets the layout, then runs the branch for the new type.
     * Every branch except NONE calls openTvRemoteControl; NONE closes it.
     */
    public void updateFloatViewByRemoteResType(TvRemoteFloatService.RemoteResType remoteResType) {
        this.mRemoteResType = remoteResType;
        // Runs before the reset so the container's visibility follows the user's last choice no
        // matter which type arrives.
        updateTvRemoteControlStatus(mCurrentFloatStatus);
        resetResourceOptionLayout();
        switch (remoteResType) {
            case APK:
                mPreArPackageName = "";
                TvRemoteFloatServiceDelegate.openTvRemoteControl();
                sendExitArImageList();
                mTvRemoteApkOrArOptionLayout.setVisibility(View.VISIBLE);
                mBtnTvRemoteTransmitScreen.setVisibility(View.VISIBLE);
                // Auto-launches screen transmit only when the client is not already transmitting
                // and the panel has not shown it before. The flag is stored only after
                // startActivity returns, so if the activity is missing, a toast is shown and the
                // next APK update tries again.
                if (!ZYPreference.getInstance(context.getApplicationContext()).getClientTransmitScreenStatus()
                        && !ZYPreference.getInstance(context.getApplicationContext()).tvControlPanelHasShowScreenTransmit()) {
                    Log.i("s", "transmit screen status   " + ZYPreference.getInstance(context.getApplicationContext()).getClientTransmitScreenStatus() + "     panleHasShowScreenTransmit    " +
                            ZYPreference.getInstance(context.getApplicationContext()).tvControlPanelHasShowScreenTransmit());
                    // ActivityNotFoundException is thrown when no installed component handles the
                    // transmit action; it is caught so the update still completes.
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
                Log.i("ar", PhoneUtils.topRunningTaskClass(context));
                break;
            case MEDIA:
                mPreArPackageName = "";
                // While the screen is locked, the exit broadcasts are skipped, so an active screen
                // cast and an AR list survive a switch to media.
                if (!ZYPreference.getInstance(context.getApplicationContext()).getScreenLocked()) {
                    sendExitTransmitScreenCast();
                    sendExitArImageList();
                }
                TvRemoteFloatServiceDelegate.openTvRemoteControl();
                mTvRemoteMediaOptionLayout.setVisibility(View.VISIBLE);
                break;
            case AR:
                // Unlike the other branches, AR sends no exit-AR-list broadcast, so a list opened
                // for this app stays up.
                if (!ZYPreference.getInstance(context.getApplicationContext()).getScreenLocked()) {
                    sendExitTransmitScreenCast();
                }
                TvRemoteFloatServiceDelegate.openTvRemoteControl();
                mTvRemoteApkOrArOptionLayout.setVisibility(View.VISIBLE);
                mBtnTvRemoteArList.setVisibility(View.VISIBLE);
                // Example: previous "" and current "x" with the preference flag false, so the list
                // opens, previous becomes "x" and the flag is stored true. A second AR update for
                // "x" fails the first test and opens nothing; the stored flag also blocks a
                // different package.
                if (!mPreArPackageName.equals(mArPakageName)
                        && !ZYPreference.getInstance(context.getApplicationContext()).tvControlPanelHasShowArList()) {
                    mPreArPackageName = mArPakageName;
                    Intent intent = new Intent();
                    intent.setClass(context, ArResourceListActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("app_package_key", mArPakageName);
                    intent.putExtra("show_title_key", true);
                    context.startActivity(intent);
                    ZYPreference.getInstance(context.getApplicationContext()).storeTvControlPanelArListShow(true);
                }
                break;
            // The screen-saver layout replaces the main button panel; its two buttons both send
            // the screensaver command.
            case SCREEN:
                mPreArPackageName = "";
                sendExitArImageList();
                TvRemoteFloatServiceDelegate.openTvRemoteControl();
                mTvRemoteControlPanelLayout.setVisibility(View.GONE);
                mScreenSaverLayout.setVisibility(View.VISIBLE);
                break;
            // Unlike MEDIA and NONE, this branch ignores the screen-lock flag: it always ends a
            // screen cast and resets the panel preferences before showing the progress layout.
            case DOWNLOAD:
                mPreArPackageName = "";
                sendExitTransmitScreenCast();
                ZYPreference.getInstance(context.getApplicationContext()).resetTvControlPanelStatus();
                sendExitArImageList();
                TvRemoteFloatServiceDelegate.openTvRemoteControl();
                mTvRemoteControlPanelLayout.setVisibility(View.GONE);
                mTvDownloadDumyProgressLayout.setVisibility(View.VISIBLE);
                break;
            // The exit-AR-list broadcast is sent even when locked, but the screen cast and the
            // panel preferences are left alone in that case.
            case NONE:
                mPreArPackageName = "";
                Log.i("l", "lock status    " + ZYPreference.getInstance(context.getApplicationContext()).getScreenLocked());
                if (!ZYPreference.getInstance(context.getApplicationContext()).getScreenLocked()) {
                    sendExitTransmitScreenCast();
                    ZYPreference.getInstance(context.getApplicationContext()).resetTvControlPanelStatus();
                }
                sendExitArImageList();
                TvRemoteFloatServiceDelegate.closeTvRemoteControl();
                break;
        }
    }

    /**
     * Stores the status even for NONE, and that stored value is what
     * updateFloatViewByRemoteResType reapplies on the next update.
     */
    private void updateTvRemoteControlStatus(SHOW_STATUS floatStatus) {
        this.mCurrentFloatStatus = floatStatus;
        if (floatStatus == SHOW_STATUS.OPEN) {
            mTvRemoteControlOpenView.setVisibility(View.GONE);
            mTvRemoteControlPanelLayoutContainer.setVisibility(View.VISIBLE);

        } else if (floatStatus == SHOW_STATUS.CLOSE) {
            mTvRemoteControlPanelLayoutContainer.setVisibility(View.GONE);
            mTvRemoteControlOpenView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Changes only the field, not visibility; the panel appears expanded on the next
     * updateFloatViewByRemoteResType call.
     */
    public void updateCurrentFloatViewStatusToOpen() {
        this.mCurrentFloatStatus = SHOW_STATUS.OPEN;
    }

    /**
     * Dispatches on view id; both volume-up ids and both volume-down ids share one case each, so
     * duplicate buttons on different sub-panels behave the same.
     */
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_remote_control_open:
                    updateTvRemoteControlStatus(SHOW_STATUS.OPEN);
                    break;
                case R.id.click_to_small_btn:
                    updateTvRemoteControlStatus(SHOW_STATUS.CLOSE);
                    break;
                case R.id.control_mute:
                    sendPadKeyCommandToTv(KeyEvent.KEYCODE_VOLUME_MUTE);
                    break;
                case R.id.control_back:
                    sendPadKeyCommandToTv(KeyEvent.KEYCODE_BACK);
                    break;
                case R.id.control_media_forward:
                    // These three values are not KeyEvent constants; they go into the JSON
                    // unchanged like any other key code.
                    sendPadKeyCommandToTv(1001);
                    break;
                case R.id.control_media_backward:
                    sendPadKeyCommandToTv(1002);
                    break;
                case R.id.control_media_confirm:
                    sendPadKeyCommandToTv(1000);
                    break;
                case R.id.control_media_volume_up:
                case R.id.control_volume_up:
                    sendPadKeyCommandToTv(KeyEvent.KEYCODE_VOLUME_UP);
                    break;
                case R.id.control_media_volume_down:
                case R.id.control_volume_down:
                    sendPadKeyCommandToTv(KeyEvent.KEYCODE_VOLUME_DOWN);
                    break;
                // A manual open ignores mPreArPackageName and the preference flag, so the list
                // opens on every tap, with whatever package was last set.
                case R.id.control_arlist:
                    Intent intent = new Intent();
                    intent.setClass(context, ArResourceListActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("app_package_key", mArPakageName);
                    intent.putExtra("show_title_key", true);
                    context.startActivity(intent);
                    break;
                // Same launch as the APK auto-launch, but it stores no flag, so tapping it never
                // affects the automatic path.
                case R.id.control_screen_transimt:
                    try {
                        Intent intent2 = new Intent("com.vallaria.icontrol.client.ACTION_TRANSMIT");
                        intent2.putExtra("config_params", ZYPreference.getInstance(context).getServerHostJson());
                        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent2);
                    } catch (ActivityNotFoundException e) {
                        showToastMsg("缺少传屏组件");
                    }
                    break;
                case R.id.control_screen_saver:
                case R.id.control_screen_saverd_btn:
                    // Requires both a running PadService and a connected TV; otherwise the tap
                    // does nothing and, unlike key commands, shows no toast.
                    if (PadService.instance != null && ZYPreference.getInstance(context).getConnectedTv()) {
                        ActiveResource resource = new ActiveResource();
                        // The command is an ActiveResource whose file type is the screensaver
                        // type, serialized with toJsonStr, not the key-code JSON used by
                        // sendPadKeyCommandToTv.
                        resource.setFileType(ActiveResource.ResourceType.SCREENSAVER.getResourceType());
                        PadService.instance.sendPadCommand2Tv(resource.toJsonStr());
                        Log.i("screen", resource.toJsonStr());
                    }
                    break;
            }
        }
    };

    /**
     * Replaces normal click detection: pressed state is set on ACTION_DOWN and cleared on
     * ACTION_UP, where the click fires. A release outside the button still clicks, and a gesture
     * ending with ACTION_CANCEL leaves the button pressed.
     */
    private OnTouchListener onTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setPressed(true);
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                v.setPressed(false);
                v.performClick();
            }
            // Returning true for every action keeps the following MOVE and UP events coming to
            // this listener.
            return true;
        }
    };


    /**
     * Sends one key to the TV as a single-field JSON object, for example KEYCODE_VOLUME_UP (24)
     * becomes {"sendKeyDownUpSync":24}. When the preference says no TV is connected, it shows a
     * toast and sends nothing. When connected but PadService.instance is null, the command is
     * dropped without notice, though the key code is still logged.
     */
    private void sendPadKeyCommandToTv(int keyCode) {
        if (!ZYPreference.getInstance(this.context).getConnectedTv()) {
            showToastMsg("连接电视后使用");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sendKeyDownUpSync", keyCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (PadService.instance != null) {
            PadService.instance.sendPadCommand2Tv(jsonObject.toString());
        }
        Log.i("mute", "" + keyCode);
    }

    /**
     * Uses the view's context with a short duration; all callers pass fixed messages.
     */
    private void showToastMsg(String str) {
        Toast.makeText(this.context, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * Only stores the name; it takes effect on the next AR update or AR-list tap, so call it
     * before updateFloatViewByRemoteResType(AR).
     */
    public void setArPakageName(String arPakageName) {
        mArPakageName = arPakageName;
    }

    /**
     * Broadcasts an action with no extras; whatever has registered for it decides what ending the
     * screen cast means.
     */
    private void sendExitTransmitScreenCast() {
        Intent intent = new Intent(ACTION_DISCONNECT_TV);
        context.sendBroadcast(intent);
    }

    /**
     * Broadcast sent on every type change except AR, so an open AR list is asked to close once the
     * TV leaves AR content.
     */
    private void sendExitArImageList() {
        Intent intent = new Intent(ACTION_EXIT_AR_IMAGE_LIST);
        context.sendBroadcast(intent);
    }

    /**
     * Clears the pressed look on every button from outside, for buttons the touch listener left
     * pressed because their gesture never reached ACTION_UP.
     */
    public void resetBtnsState() {
        mBtnTvRemoteVolumIncrease.setPressed(false);
        mBtnTvRemoteVolumReduce.setPressed(false);
        mBtnTvRemoteVolumIncrease2.setPressed(false);
        mBtnTvRemoteVolumReduce2.setPressed(false);
        mBtnTvRemoteBeSlient.setPressed(false);
        mBtnTvRemoteBack.setPressed(false);
        mBtnTvRemoteMediaSeekForward.setPressed(false);
        mBtnTvRemoteMediaSeekBack.setPressed(false);

        mBtnTvRemoteMediaConfirm.setPressed(false);
        mBtnTvRemoteArList.setPressed(false);
        mBtnTvRemoteTransmitScreen.setPressed(false);
        mBtnScreenSaver.setPressed(false);
        mBtnScreenSaverd.setPressed(false);

        mBtnTvRemoteVolumIncrease.setPressed(false);
        mBtnTvRemoteVolumReduce.setPressed(false);
        mBtnTvRemoteVolumIncrease2.setPressed(false);
        mBtnTvRemoteVolumReduce2.setPressed(false);
        mBtnTvRemoteBeSlient.setPressed(false);
        mBtnTvRemoteBack.setPressed(false);
        mBtnTvRemoteMediaSeekForward.setPressed(false);
        mBtnTvRemoteMediaSeekBack.setPressed(false);

        mBtnTvRemoteMediaConfirm.setPressed(false);
        mBtnTvRemoteArList.setPressed(false);
        mBtnTvRemoteTransmitScreen.setPressed(false);
        mBtnScreenSaver.setPressed(false);
        mBtnScreenSaverd.setPressed(false);

    }
}
