/*
 * Shows the resources an activity shares with parents in a grid, and builds the title-bar buttons
 * for pushing them to parents and for viewing parent feedback. On creation it sets up the views
 * and adapter, reads the activity id and name from the launching Intent, fetches the resource
 * list, registers three broadcast receivers and requests the feedback status. onDestroy
 * unregisters all three receivers. postView2Group uses the feedback status and the push time
 * stored by PushDataManager to decide whether the feedback button shows, whether a same-day push
 * notice appears and whether a countdown starts. It then posts the result on EventBus as a
 * TitleEvent.
 */
package com.dranorio.special.pad.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranorio.special.busybox.net.RequestManager;
import com.dranorio.special.busybox.util.CheckNetWorkStatus;
import com.dranorio.special.pad.Constant;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.ZYAgentClass;
import com.dranorio.special.pad.adapter.ActiveSharedGridViewAdapter;
import com.dranorio.special.pad.data.bean.ActiveResource;
import com.dranorio.special.pad.data.bean.Classes;
import com.dranorio.special.pad.data.bean.PushTimeData;
import com.dranorio.special.pad.data.bean.Teacher;
import com.dranorio.special.pad.data.bean.parser.ActiveSharedResourceParser;
import com.dranorio.special.pad.event.Event;
import com.dranorio.special.pad.framework.ZYActivity;
import com.dranorio.special.pad.framework.ZYActivityStackGroup;
import com.dranorio.special.pad.manager.PushDataManager;
import com.dranorio.special.pad.net.RequestBuilder;
import com.dranorio.special.pad.service.PadService;
import com.dranorio.special.pad.service.PadServiceController;
import com.dranorio.special.pad.util.ZYPreference;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动分享给家长界面
 */
public class PushToParentActivity extends ZYActivity {

    /**
     * 活动id的key
     */
    public static final String ACTIVE_ID_KEY = "active_id_key";

    /**
     * Intent extra key for the activity name, which initData reads and postView2Group uses in the
     * title.
     */
    public static final String ACTIVE_NAME_KEY = "active_name_key";

    /**
     * Both values are filled from the launching Intent in initData and stay null until then.
     */
    private String mActiveId, mActiveName;
    private GridView gridView;
    private ActiveSharedGridViewAdapter mActiveSharedResourceAdapter;
    /**
     * The adapter is handed this one list in initView, and notifyUI refills it in place rather
     * than assigning a new list.
     */
    private ArrayList<ActiveResource> mActiveSharedResourceAdapterDataSet = new ArrayList<>();
    /**
     * Built once on the first postView2Group call and reused afterwards, so later calls only
     * update visibility and timer flags before reposting it.
     */
    private Event.TitleEvent titleEvent;
    /**
     * Set from the feedback-status response, or forced true when Constant.isDataSimulate is on. If
     * a request fails, the last value is kept.
     */
    private boolean hasFeedback = false;//是否有家长对该活动分享的反馈

    //推送时间显示
    private LinearLayout mPushTimeLayout;
    private TextView mPushTimeTextView;

    /**
     * Redraws the grid whenever a "download_listener_ACTION" broadcast arrives, so items can
     * reflect download progress held outside this activity.
     */
    private BroadcastReceiver downloadListenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("downloadlistenr", intent.getAction());
            mActiveSharedResourceAdapter.notifyDataSetChanged();
        }
    };

    //broadcast receiver to run action when  user login / logout
    private BroadcastReceiver userLogStatusReceiver = new BroadcastReceiver() {

        // Runs on both login and logout broadcasts. Passing false lets a logout send the user back
        // to Main, while a login re-requests the feedback status.
        @Override
        public void onReceive(Context context, Intent intent) {
            notifyFeedbackUI(false);
        }
    };

    //接收pad和tv连接状态
    private BroadcastReceiver padConnectTvStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Redraws the grid when the pad-to-TV connection changes. The null check covers a
            // broadcast arriving before initView has created the adapter.
            if ("pad_connect_tv_status_action".equals(action)) {
                if (mActiveSharedResourceAdapter != null) {
                    mActiveSharedResourceAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Called by the adapter when a grid item is to be played on the TV.
     */
    private ActiveSharedGridViewAdapter.GridPlayResourceToTvListener mPlayResourceToTvListener = new ActiveSharedGridViewAdapter.GridPlayResourceToTvListener() {
        @Override
        public void playResourceToTv(ActiveResource activeResource) {
            //向TV发送指令
            if (PadService.instance != null) {
                // The command goes out only while a PadService instance exists; otherwise this
                // step is silently skipped and the steps below still run.
                PadService.instance.sendPadCommand2Tv(activeResource.toJsonStr());
            }

            //如果是应用
            if (activeResource.getResourceType() == ActiveResource.ResourceType.APP) {
                try {
                    // For app resources, an external screen-transmit component is launched by
                    // action name and handed the server host settings as JSON. If nothing handles
                    // the action, a toast reports the missing component instead of crashing.
                    Intent mIntent = new Intent("com.vallaria.icontrol.client.ACTION_TRANSMIT");

                    mIntent.putExtra("config_params", ZYPreference.getInstance(mCtx).getServerHostJson());

                    startActivity(mIntent);
                } catch (ActivityNotFoundException e) {
                    showToastMsg("缺少传屏组件");
                }
            }

            // Sent for every resource type, whether or not the TV command or app launch happened.
            sendBroadcast(new Intent("actcion_expand_floatview"));
        }
    };

    private PadServiceController mPadServiceController;

    @Override
    protected void createActivityImpl() {
        // initView must run before initData, because the request callback's notifyUI uses the
        // adapter. initData must run before notifyFeedbackUI, which reads mActiveId.
        setContentView(R.layout.layout_gridview);
        initView();
        initData();
        registerReceiver(downloadListenReceiver, new IntentFilter("download_listener_ACTION"));
        IntentFilter userStatusFilter = new IntentFilter("action_user_login");
        userStatusFilter.addAction("action_user_logout");
        registerReceiver(userLogStatusReceiver, userStatusFilter);
        registerReceiver(padConnectTvStatusReceiver, new IntentFilter("pad_connect_tv_status_action"));
        // With init true and no logged-in teacher, nothing happens here. The logout redirect
        // applies only to later broadcasts.
        notifyFeedbackUI(true);
    }

    private void initView() {
        gridView = (GridView) findViewById(R.id.gridview);
        mPushTimeTextView = (TextView) findViewById(R.id.push_time_textview);
        mPushTimeLayout = (LinearLayout) findViewById(R.id.push_time_textview_layout);
        mActiveSharedResourceAdapter = new ActiveSharedGridViewAdapter(this);
        mActiveSharedResourceAdapter.setDataSet(mActiveSharedResourceAdapterDataSet);
        mActiveSharedResourceAdapter.setPlayResourceToTvListener(mPlayResourceToTvListener);
        gridView.setAdapter(mActiveSharedResourceAdapter);
    }

    /**
     * 根据当前用户登录状态请求反馈信息
     *
     * @param init 是否为初始化方法
     */
    private void notifyFeedbackUI(boolean init) {
        // Three cases: not initialising and no teacher means a logout, so the group is unwound and
        // Main is started. A logged-in teacher gets a feedback-status request. Initialising with
        // no teacher does nothing.
        if (ZYPreference.getInstance(getApplication()).getLoginTeacher() == null && !init) {
            showToastMsg("用户登出");
            ((ZYActivityStackGroup) getParent()).backToFront();
            Intent mainIntent = new Intent();
            mainIntent.setClass(this, Main.class);
            startActivity(mainIntent);
        } else if (ZYPreference.getInstance(getApplication()).getLoginTeacher() != null) {
            RequestManager requestManager = RequestManager.getInstance(getApplicationContext());
            // Request handle 504 distinguishes this call from the resource request, which uses
            // 506.
            RequestManager.Request req = RequestBuilder.getFeedbackStatusRequest(mActiveId, ZYPreference.getInstance(getApplication()).getLoginTeacher().getId());
            requestManager.requestData(req, new RequestManager.DataLoadListener() {
                @Override
                public void onSuccess(int requestHandle, String response) {
                    JSONObject jsonObject;
                    // An empty response or invalid JSON leaves hasFeedback and the title
                    // untouched.
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            jsonObject = new JSONObject(response);
                            if (jsonObject != null) {
                                // The key is read as spelled. optBoolean yields false when it is
                                // absent, which hides the feedback button.
                                hasFeedback = jsonObject.optBoolean("feedbacksatuts");
                                // The title is reposted so the feedback button's visibility
                                // follows the new value.
                                postView2Group();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Throwable error, String errMsg) {
                }
            }, 504);
        }
    }

    /**
     * 获取活动分享的资料
     */
    private void initData() {
        // A missing extra leaves the id or name null, and both are then used as-is in the request
        // and the title.
        mActiveId = getIntent().getStringExtra(ACTIVE_ID_KEY);
        mActiveName = getIntent().getStringExtra(ACTIVE_NAME_KEY);
        RequestManager requestManager = RequestManager.getInstance(getApplicationContext());
        RequestManager.Request req = RequestBuilder.getActiveSharedResource(mActiveId);
        requestManager.requestData(req, new RequestManager.DataLoadListener() {
            @Override
            public void onSuccess(int requestHandle, String response) {
                // The parsed list replaces the grid contents. A failed request leaves the previous
                // contents unchanged.
                ArrayList<ActiveResource> activeResource = ActiveSharedResourceParser.parseJsonToActiveResourceList(response);
                notifyUI(activeResource);
            }

            @Override
            public void onFailure(Throwable error, String errMsg) {
            }
        }, 506);
    }

    /**
     * 网络请求成功后刷新数据
     *
     * @param activeResourceList 接口返回数据
     */
    private void notifyUI(ArrayList<ActiveResource> activeResourceList) {
        mActiveSharedResourceAdapterDataSet.clear();
        // Any null returned by the parser would fail here, since addAll needs a collection.
        mActiveSharedResourceAdapterDataSet.addAll(activeResourceList);
        mActiveSharedResourceAdapter.notifyDataSetChanged();
    }

    /**
     * 弹出分享对话框设置分享信息
     */
    private void showSharedDialog() {
        // Passes the currently shown resources, so what the dialog gets depends on whether the
        // fetch has finished.
        SharedDialogActivity.startActivity(this, mActiveSharedResourceAdapterDataSet, mActiveName, mActiveId);
    }

    @Override
    protected void clearActivityImpl() {
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes items and reposts the title on every resume, so the push notice and countdown
        // are recalculated after returning from the share dialog.
        mActiveSharedResourceAdapter.notifyDataSetChanged();
        postView2Group();
    }

    /**
     * 发送事件给ZYActivity设置title
     */
    private void postView2Group() {
        if (titleEvent == null) {
            titleEvent = new Event.TitleEvent();
            titleEvent.title = mActiveName + " - 亲子任务";
            titleEvent.showBackBtn = true;

            // The option layout holds the two title-bar buttons, with the feedback button first
            // and then the push button, each with a 30px right margin.
            LinearLayout optionLayout = new LinearLayout(mCtx);
            optionLayout.setOrientation(LinearLayout.HORIZONTAL);
            optionLayout.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            contentParams.rightMargin = 30;

            //全部推送家长按钮
            TextView pushToParentButton = new TextView(this);
            pushToParentButton.setId(R.id.push_to_parent_btn);
            pushToParentButton.setPadding(14, 8, 14, 8);
            pushToParentButton.setBackground(getResources().getDrawable(R.drawable.shape_corner_white_trans));
            pushToParentButton.setTextColor(getResources().getColor(R.color.white));
            pushToParentButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.post_txt_size));
            pushToParentButton.setText("全部推送家长");
            LinearLayout.LayoutParams pushToParentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            pushToParentLayoutParams.rightMargin = 30;
            pushToParentButton.setLayoutParams(pushToParentLayoutParams);
            pushToParentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ZYAgentClass.onEvent(mCtx, "分享", "推送页面分享点击次数");
                    // A share is allowed only with network, a logged-in teacher and at least one
                    // class. Each failed check shows its own toast.
                    if (!CheckNetWorkStatus.isNetworkAvailable(mCtx)) {
                        showToastMsg("网络未连接");
                    } else {
                        Teacher teacher = ZYPreference.getInstance(mCtx).getLoginTeacher();
                        if (teacher == null) {
                            showToastMsg("教师不存在");
                        } else if (teacher != null && teacher.getClasses().size() == 0) {
                            showToastMsg("您还没有所属班级，无法进行分享");
                        } else {
                            showSharedDialog();
                        }
                    }
                }
            });

            //查看反馈按钮
            TextView feedbackBtn = new TextView(this);
            feedbackBtn.setId(R.id.btn_feedback);
            feedbackBtn.setPadding(14, 8, 14, 8);
            feedbackBtn.setBackground(getResources().getDrawable(R.drawable.shape_corner_white_trans));
            feedbackBtn.setTextColor(getResources().getColor(R.color.white));
            feedbackBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.post_txt_size));
            feedbackBtn.setText("查看反馈");
            feedbackBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ZYAgentClass.onEvent(mCtx, "分享", "查看反馈");
                    Teacher teacher = ZYPreference.getInstance(mCtx).getLoginTeacher();
                    // In simulation mode fixed ids are passed instead of the teacher's id and this
                    // activity's id and name.
                    if (Constant.isDataSimulate) {
                        skipToFeedBack("59798f752e1c4662825ee34b20e0c8a9", "e0f26e167fa26dfffce1bbcf0c99aa30", "1");
                    } else {
                        skipToFeedBack(teacher.getId(), mActiveId, mActiveName);
                    }
                }
            });

            optionLayout.addView(feedbackBtn, contentParams);
            optionLayout.addView(pushToParentButton, contentParams);

            titleEvent.optionLayout = optionLayout;

        }

        //默认隐藏查看反馈按钮
        titleEvent.optionLayout.findViewById(R.id.btn_feedback).setVisibility(View.GONE);
        if (Constant.isDataSimulate) {
            hasFeedback = true;
        }
        if (hasFeedback) {
            titleEvent.optionLayout.findViewById(R.id.btn_feedback).setVisibility(View.VISIBLE);
        }

        //根据推送时间显示推送提示并处理倒计时
        Teacher teacher = ZYPreference.getInstance(getApplicationContext()).getLoginTeacher();
        Classes classes = ZYPreference.getInstance(getApplicationContext()).getCurrentClasses();
        if (teacher != null) {
            // Push data is looked up by teacher, current class and activity. A pushTime of -1
            // means no push was recorded, and the notice is left as it was.
            PushTimeData pushTimeData = PushDataManager.getInstance(this).getPushData(teacher.getId(), classes.classId, mActiveId);
            //处理推送时间显示
            if (pushTimeData.pushTime == -1) {
            } else {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                SimpleDateFormat simpleDateDayFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date date = new Date(pushTimeData.pushTime);
                Date nowDate = new Date(System.currentTimeMillis());
                String pushTimeDay = simpleDateDayFormat.format(nowDate);
                String pushDay = simpleDateDayFormat.format(date);
                // Both dates are formatted as yyyy-MM-dd in the default time zone, so the notice
                // shows only when the push happened on today's calendar day, with its HH:mm time.
                if (pushTimeDay.equals(pushDay)) {
                    mPushTimeLayout.setVisibility(View.VISIBLE);
                    mPushTimeTextView.setText(getString(R.string.active_push_text, simpleDateFormat.format(date)));
                } else {
                    mPushTimeLayout.setVisibility(View.GONE);
                }
            }


            //倒计时处理
            int secondsLeft = 62 - (int) ((System.currentTimeMillis() - pushTimeData.pushTime) / 1000);
            if (secondsLeft > 0 && secondsLeft < 70) {
                //开始倒计时
                titleEvent.startTimer = true;
                // The activity id is stored while the countdown runs, tying the running timer to
                // this activity.
                ZYPreference.getInstance(getApplicationContext()).storeCurrentActiveId(mActiveId);
            } else {
                titleEvent.startTimer = false;
            }
        }

        // Posted even when no teacher is logged in. In that case the timer flag keeps its previous
        // value.
        EventBus.getDefault().post(titleEvent);
    }

    /**
     * 切换到反馈页面
     *
     * @param teachId    Tid
     * @param activeid   Aid
     * @param activeName AName
     */
    private void skipToFeedBack(String teachId, String activeid, String activeName) {
        // The extra keys match the values of ACTIVE_ID_KEY and ACTIVE_NAME_KEY. The intent is
        // opened with startGroupActivity from ZYActivity rather than startActivity.
        Intent intent = new Intent(mCtx, FeedBackEntryActivity.class);
        intent.putExtra("teacher_id_key", teachId);
        intent.putExtra("active_id_key", activeid);
        intent.putExtra("active_name_key", activeName);
        startGroupActivity(intent);
    }

    @Override
    protected void onDestroy() {

        // All three receivers are field initialisers registered in createActivityImpl, so each is
        // unregistered here before super.onDestroy.
        if (downloadListenReceiver != null) {
            unregisterReceiver(downloadListenReceiver);
        }

        if (userLogStatusReceiver != null) {
            unregisterReceiver(userLogStatusReceiver);
        }

        if (padConnectTvStatusReceiver != null) {
            unregisterReceiver(padConnectTvStatusReceiver);
        }

        super.onDestroy();
    }

    public static String IPStr;


}
