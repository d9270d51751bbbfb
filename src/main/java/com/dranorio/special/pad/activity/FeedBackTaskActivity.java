/*
 * Shows the feedback tasks of one activity for one student and class, reading all ids from the
 * launching intent. It loads the activity's shared resources and wraps each in a FeedbackTask. A
 * task is marked finished when its resource id is among the passed cms ids. notifyUI then fetches
 * feedback templates and attaches each to the task whose resource id equals the template's cmsId.
 * The adapter holds the same task list, so both steps edit it in place and notify. onDestroy
 * unregisters the login receiver and dismisses any dialog the adapter's builder holds.
 */
package com.dranorio.special.pad.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.GridView;

import com.dranorio.special.busybox.net.RequestManager;
import com.dranorio.special.busybox.util.CheckNetWorkStatus;
import com.dranorio.special.pad.Constant;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.adapter.FeedBackTaskAdapter;
import com.dranorio.special.pad.data.bean.ActiveResource;
import com.dranorio.special.pad.data.bean.FeedbackTask;
import com.dranorio.special.pad.data.bean.FeedbackTemplate;
import com.dranorio.special.pad.data.bean.parser.ActiveSharedResourceParser;
import com.dranorio.special.pad.data.bean.parser.FeedbackTemplateDataParser;
import com.dranorio.special.pad.dialog.FeedBackDialog;
import com.dranorio.special.pad.event.Event;
import com.dranorio.special.pad.framework.ZYActivity;
import com.dranorio.special.pad.framework.ZYActivityStackGroup;
import com.dranorio.special.pad.net.RequestBuilder;
import com.dranorio.special.pad.util.TestUtil;
import com.dranorio.special.pad.util.ZYPreference;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class FeedBackTaskActivity extends ZYActivity {

    /**
     * The key strings differ from FeedBackEntryActivity's, so senders must use these constants.
     */
    public static final String KEY_ACTIVE_ID = "key_active_id";

    public static final String KEY_TEACHER_ID = "key_teacher_id";

    public static final String KEY_ACTIVE_NAME = "key_active_name";

    public static final String KEY_CLASS_ID = "key_class_id";

    public static final String KEY_STUDENT_ID = "key_student_id";

    public static final String KEY_CMS_IDS= "key_cms_id";

    /**
     * Read from the literal className extra and given to the adapter in initView.
     */
    private String className;

    private GridView gridView;

    private FeedBackTaskAdapter mFeedBackTaskAdapter;

    //反馈任务数据源
    private ArrayList<FeedbackTask> mFeedBackTaskAdapterDataSet = new ArrayList<>();

    //活动ID
    private String mActiveId;

    //老师ID
    private String mTeacherId;

    private Event.TitleEvent titleEvent;

    private String mActiveName;

    private String mClassId;

    private String mStudentId;

    /**
     * Ids of the resources this student has finished. It starts empty so the matching loop in
     * initData runs even without the extra.
     */
    private ArrayList<String> mCmsIds = new ArrayList<>();

    @Override
    protected void createActivityImpl() {
        setContentView(R.layout.activity_feedback_task_layout);

        // 得到传递过来的数据
        mActiveId = getIntent().getStringExtra(KEY_ACTIVE_ID);
        mActiveName = getIntent().getStringExtra(KEY_ACTIVE_NAME);
        mTeacherId = getIntent().getStringExtra(KEY_TEACHER_ID);
        mClassId = getIntent().getStringExtra(KEY_CLASS_ID);
        className = getIntent().getStringExtra("className");
        mStudentId = getIntent().getStringExtra(KEY_STUDENT_ID);
        // getStringArrayListExtra returns null when the extra is absent; the empty list from the
        // field initializer is kept then, so no task is marked finished.
        ArrayList<String> cmsIds = getIntent().getStringArrayListExtra(KEY_CMS_IDS);
        if (cmsIds != null) {
            mCmsIds = cmsIds;
        }

        // initView runs after the extras are read because it passes className to the adapter.
        initView();
        if (Constant.isDataSimulate) {
            testData();
        } else {
            initData();
        }
        IntentFilter userStatusFilter = new IntentFilter("action_user_login");
        userStatusFilter.addAction("action_user_logout");
        registerReceiver(userLogStatusReceiver, userStatusFilter);

        // Only shows a toast; the load above has already been started.
        if (!CheckNetWorkStatus.isNetworkAvailable(this)){
            showToastMsg("网络未连接");
        }
    }

    /**
     * Wraps the bundled resources the same way initData does, but skips cms id matching, so no
     * task is marked finished here.
     */
    private void testData() {
        String content = TestUtil.getFromAssets("feed_back_task_data_test.txt");
        ArrayList<ActiveResource> activeResources = ActiveSharedResourceParser.parseJsonToActiveResourceList(content);
        ArrayList<FeedbackTask> feedbackTasks = new ArrayList<>();

        for (ActiveResource activeResource : activeResources){
            FeedbackTask feedbackTask = new FeedbackTask();
            feedbackTask.activeResource = activeResource;
            feedbackTasks.add(feedbackTask);
        }
        notifyUI(feedbackTasks);
    }

    private BroadcastReceiver userLogStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            notifyFeedbackUI();
        }
    };

    /**
     * 初始化 view
     */
    private void initView() {

        gridView = (GridView) findViewById(R.id.gridview);
        mFeedBackTaskAdapter = new FeedBackTaskAdapter(this);
        mFeedBackTaskAdapter.setDataSet(mFeedBackTaskAdapterDataSet);
        mFeedBackTaskAdapter.setClassName(className);
        gridView.setAdapter(mFeedBackTaskAdapter);


        //刷新模板数据
        mFeedBackTaskAdapter.setRefreshTemplateDataEvent(new FeedBackTaskAdapter.RefreshTemplateDataEvent() {
            @Override
            public void refreshTemplateData() {
                showToastMsg("模板数据请求中...");
                requestTaskFeedBackStatus();
            }
        });
    }

    /**
     * Treats a missing stored teacher as a logout: it returns the parent group to its front screen
     * and starts Main. Any other state only shows a toast. The cast requires a
     * ZYActivityStackGroup parent.
     */
    private void notifyFeedbackUI() {

        if (ZYPreference.getInstance(getApplication()).getLoginTeacher() == null){
            showToastMsg("用户登出");
            ((ZYActivityStackGroup)getParent()).backToFront();
            Intent mainIntent = new Intent();
            mainIntent.setClass(this, Main.class);
            startActivity(mainIntent);
        }else{
            showToastMsg("用户登陆");
        }
    }


    /**
     * 进行http请求数据
     */
    private void initData() {
        RequestManager requestManager = RequestManager.getInstance(getApplicationContext());
        RequestManager.Request sharedResourceRequest = RequestBuilder.getActiveSharedResource(mActiveId);

        requestManager.requestData(sharedResourceRequest, new RequestManager.DataLoadListener() {
            @Override
            public void onSuccess(int statusCode, String content) {

                ArrayList<ActiveResource> activeResources = ActiveSharedResourceParser.parseJsonToActiveResourceList(content);
                ArrayList<FeedbackTask> feedbackTasks = new ArrayList<>();

                for (ActiveResource activeResource : activeResources){
                    FeedbackTask feedbackTask = new FeedbackTask();
                    feedbackTask.activeResource = activeResource;
                    feedbackTasks.add(feedbackTask);

                    // Checks every cms id with no early exit. For example, cms ids [a, c] against
                    // resources a, b, c mark a and c finished and leave b as created.
                    for (String cmsId : mCmsIds){
                        if (activeResource.getId().equals(cmsId)){
                            feedbackTask.isFinish = true;
                        }
                    }
                }
                notifyUI(feedbackTasks);
            }

            @Override
            public void onFailure(Throwable error, String errMsg) {

            }
        },506);
    }

    private void requestTaskFeedBackStatus() {
        RequestManager requestManager = RequestManager.getInstance(getApplicationContext());
        // Keyed by all four ids, so the templates belong to this student in this class for this
        // activity.
        RequestManager.Request feedbackStatusRequest = RequestBuilder.getFeedbackStatusRequest(mActiveId, mTeacherId,mClassId,mStudentId);

        requestManager.requestData(feedbackStatusRequest, new RequestManager.DataLoadListener() {
            @Override
            public void onSuccess(int statusCode, String content) {

                //更新状态信息
                ArrayList<FeedbackTemplate> feedbackTemplates = FeedbackTemplateDataParser.parseJsonToFeedbackTemplateList(content);

                // Matches against the adapter's current list. A template whose cmsId equals a
                // task's resource id is attached to that task. If several templates match, the
                // last one wins. Tasks with no match keep whatever template they had.
                for (FeedbackTask feedbackTask : mFeedBackTaskAdapterDataSet){
                    ActiveResource activeResource = feedbackTask.activeResource;

                    for (FeedbackTemplate feedbackTemplate : feedbackTemplates){
                        if (activeResource.getId().equals(feedbackTemplate.cmsId)){
                            feedbackTask.feedbackTemplate = feedbackTemplate;
                        }
                    }
                }
                mFeedBackTaskAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Throwable error, String errMsg) {
                showToastMsg("模版数据请求失败,请稍后重新点击查看！");
            }
        },504);
    }

    /**
     * Replaces the shared list and then always starts the template lookup, so templates are
     * fetched after every resource load.
     */
    private void notifyUI(ArrayList<FeedbackTask> feedbackTasks) {
        mFeedBackTaskAdapterDataSet.clear();
        mFeedBackTaskAdapterDataSet.addAll(feedbackTasks);
        mFeedBackTaskAdapter.notifyDataSetChanged();
        if (Constant.isDataSimulate) {
            requestTaskFeedBackStatusTest();
        } else {
            requestTaskFeedBackStatus();
        }

    }

    /**
     * Does the same matching as requestTaskFeedBackStatus, but from a bundled asset and without a
     * network call.
     */
    private void requestTaskFeedBackStatusTest() {
        String content = TestUtil.getFromAssets("feed_back_template_list_test.txt");
        ArrayList<FeedbackTemplate> feedbackTemplates = FeedbackTemplateDataParser.parseJsonToFeedbackTemplateList(content);

        for (FeedbackTask feedbackTask : mFeedBackTaskAdapterDataSet) {
            ActiveResource activeResource = feedbackTask.activeResource;

            for (FeedbackTemplate feedbackTemplate : feedbackTemplates) {

                if (activeResource.getId().equals(feedbackTemplate.cmsId)) {
                    feedbackTask.feedbackTemplate = feedbackTemplate;
                }
            }
        }
        mFeedBackTaskAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        postView2Group();
    }

    private void postView2Group() {
        // The title is built once from mActiveName and the same event is reposted afterwards.
        if (titleEvent == null) {
            titleEvent = new Event.TitleEvent();
            titleEvent.title = mActiveName + " - 亲子任务 - 查看反馈 - 反馈详情";
            titleEvent.showBackBtn = true;
        }
        EventBus.getDefault().post(titleEvent);
    }

    private void skipToFeedBackTemplate(String teacherId, String activeId) {

    }

    @Override
    protected void clearActivityImpl() {

    }

    @Override
    protected void onDestroy() {
        if (userLogStatusReceiver != null){
            unregisterReceiver(userLogStatusReceiver);
        }

        // The adapter's builder may be null when no dialog was ever built. Dismissing here closes
        // a dialog opened from a task card before the activity's window goes away.
        if (mFeedBackTaskAdapter != null){
            FeedBackDialog.Builder builder = mFeedBackTaskAdapter.getAlertDialogBuilder();
            if (builder != null){
                builder.dismissDialog();
            }
        }
        super.onDestroy();
    }
}
