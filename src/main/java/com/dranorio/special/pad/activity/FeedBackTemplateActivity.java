/*
 * Shows a grid of feedback tasks for one activity, identified by ids passed as Intent extras. The
 * task list comes either from a network request or, when Constant.isDataSimulate is set, from an
 * asset file. Each parsed ActiveResource is wrapped in a FeedbackTask, and notifyUI refills the
 * list that the adapter shares. On each resume, a TitleEvent carrying the title and a
 * push-to-parents button is posted through EventBus. A receiver registered in createActivityImpl
 * and unregistered in onDestroy shows a toast when login or logout broadcasts arrive.
 */
package com.dranorio.special.pad.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranorio.special.busybox.net.RequestManager;
import com.dranorio.special.pad.Constant;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.ZYAgentClass;
import com.dranorio.special.pad.adapter.FeedBackTaskAdapter;
import com.dranorio.special.pad.data.bean.ActiveResource;
import com.dranorio.special.pad.data.bean.FeedbackTask;
import com.dranorio.special.pad.data.bean.Teacher;
import com.dranorio.special.pad.data.bean.parser.ActiveSharedResourceParser;
import com.dranorio.special.pad.event.Event;
import com.dranorio.special.pad.framework.ZYActivity;
import com.dranorio.special.pad.net.RequestBuilder;
import com.dranorio.special.pad.util.TestUtil;
import com.dranorio.special.pad.util.ZYPreference;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class FeedBackTemplateActivity extends ZYActivity {

    /**
     * Extra keys callers put on the launching Intent; createActivityImpl reads each with
     * getStringExtra, so a missing extra leaves the matching field null.
     */
    public static final String KEY_ACTIVE_ID = "key_active_id";
    public static final String KEY_TEACHER_ID = "key_teacher_id";
    public static final String KEY_ACTIVE_NAME = "key_active_name";
    public static final String KEY_STUDENT_ID = "key_student_id";
    public static final String KEY_CLASS_ID = "key_class_id";

    private GridView gridView;
    private FeedBackTaskAdapter mFeedBackTaskAdapter;
    /**
     * The adapter is given this instance in initView, and notifyUI changes it in place rather than
     * assigning a new list, so the adapter and this field always refer to the same list.
     */
    private ArrayList<FeedbackTask> mFeedBackTaskAdapterDataSet = new ArrayList<>();
    /**
     * Built lazily on the first resume and reposted on every later resume, so the option button
     * view is created only once.
     */
    private Event.TitleEvent titleEvent;
    private String mActiveId, mActiveName, mTeacherId, mStudentId, mClassId;

    @Override
    protected void createActivityImpl() {

        setContentView(R.layout.activity_feedback_task_layout);

        // If no active name was passed, mActiveName is null and string concatenation makes the
        // title read "null - 亲子任务".
        mActiveId = getIntent().getStringExtra(KEY_ACTIVE_ID);
        mActiveName = getIntent().getStringExtra(KEY_ACTIVE_NAME);
        mTeacherId = getIntent().getStringExtra(KEY_TEACHER_ID);
        mClassId = getIntent().getStringExtra(KEY_CLASS_ID);
        mStudentId = getIntent().getStringExtra(KEY_STUDENT_ID);

        // initView must run before loading data, because testData calls notifyUI synchronously and
        // notifyUI calls the adapter that initView creates.
        initView();
        if (Constant.isDataSimulate) {
            testData();
        } else {
            initData();
        }

        // Both custom actions go to one receiver, whose only work is to show a login or logout
        // toast through notifyFeedbackUI.
        IntentFilter userStatusFilter = new IntentFilter("action_user_login");
        userStatusFilter.addAction("action_user_logout");
        registerReceiver(userLogStatusReceiver, userStatusFilter);
    }

    private void initView() {
        gridView = (GridView) findViewById(R.id.gridview);

        mFeedBackTaskAdapter = new FeedBackTaskAdapter(this);
        // Hands the shared field list to the adapter; later changes are made to that list and then
        // announced with notifyDataSetChanged.
        mFeedBackTaskAdapter.setDataSet(mFeedBackTaskAdapterDataSet);
        gridView.setAdapter(mFeedBackTaskAdapter);
    }

    /**
     * 用户登录状态发生改变
     */
    private void notifyFeedbackUI() {
        // Login state is read from preferences when the broadcast arrives; a null teacher counts
        // as logged out.
        Teacher teacher = ZYPreference.getInstance(getApplication()).getLoginTeacher();
        if (teacher == null) {
            showToastMsg("用户登出");
        } else {
            showToastMsg("用户登陆");
        }
    }

    /**
     * As a field initializer this runs at construction, before createActivityImpl registers it, so
     * registerReceiver gets a non-null receiver.
     */
    private BroadcastReceiver userLogStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            notifyFeedbackUI();
        }
    };

    private void initData() {
        // Requests the shared resources of mActiveId asynchronously; on success, each parsed
        // ActiveResource becomes a FeedbackTask with only activeResource set, in the same order,
        // and the grid is refilled.
        RequestManager requestManager = RequestManager.getInstance(getApplicationContext());
        RequestManager.Request sharedResourceRequest = RequestBuilder.getActiveSharedResource(mActiveId);
        requestManager.requestData(sharedResourceRequest, new RequestManager.DataLoadListener() {
            @Override
            public void onSuccess(int tag, String jsonData) {
                ArrayList<ActiveResource> activeResources = ActiveSharedResourceParser.parseJsonToActiveResourceList(jsonData);
                ArrayList<FeedbackTask> feedbackTasks = new ArrayList<>();
                for (ActiveResource activeResource : activeResources) {
                    FeedbackTask feedbackTask = new FeedbackTask();
                    feedbackTask.activeResource = activeResource;
                    feedbackTasks.add(feedbackTask);
                }
                notifyUI(feedbackTasks);
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {

            }
        }, 506);
    }

    /**
     * Does the same conversion as initData on JSON read from an asset file, but synchronously, so
     * the grid is filled before createActivityImpl returns.
     */
    private void testData() {
        String jsonData = TestUtil.getFromAssets("feed_back_template_list_test.txt");
        ArrayList<ActiveResource> activeResources = ActiveSharedResourceParser.parseJsonToActiveResourceList(jsonData);
        ArrayList<FeedbackTask> feedbackTasks = new ArrayList<>();
        for (ActiveResource activeResource : activeResources) {
            FeedbackTask feedbackTask = new FeedbackTask();
            feedbackTask.activeResource = activeResource;
            feedbackTasks.add(feedbackTask);
        }
        notifyUI(feedbackTasks);
    }

    /**
     * Builds a feedback status request from all four ids that were read from the Intent.
     */
    private void requestTaskFeedBackStatus() {
        RequestManager requestManager = RequestManager.getInstance(getApplicationContext());
        RequestManager.Request feedbackStatusRequest = RequestBuilder.getFeedbackStatusRequest(mActiveId,
                mTeacherId, mClassId, mStudentId);
        requestManager.requestData(feedbackStatusRequest, new RequestManager.DataLoadListener() {
            @Override
            public void onSuccess(int tag, String jsonData) {

            }

            @Override
            public void onFailure(Throwable t, String strMsg) {

            }
        }, 506);
    }

    /**
     * Clears and refills the shared list, then notifies the adapter; passing an empty list empties
     * the grid.
     */
    private void notifyUI(ArrayList<FeedbackTask> feedbackTasks) {
        mFeedBackTaskAdapterDataSet.clear();
        mFeedBackTaskAdapterDataSet.addAll(feedbackTasks);
        mFeedBackTaskAdapter.notifyDataSetChanged();
    }

    @Override
    protected void clearActivityImpl() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reposted on every resume so that the hosting view shows this screen's title again after
        // another screen has replaced it.
        postView2Group();
    }

    private void postView2Group() {
        if (titleEvent == null) {
            titleEvent = new Event.TitleEvent();
            titleEvent.title = mActiveName + " - 亲子任务";
            titleEvent.showBackBtn = true;

            LinearLayout optionLayout = new LinearLayout(mCtx);
            optionLayout.setOrientation(LinearLayout.HORIZONTAL);
            optionLayout.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams optionLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins and padding here are raw pixel values, not dp.
            optionLayoutParams.rightMargin = 30;
            TextView textView = new TextView(this);
            textView.setPadding(14, 8, 14, 8);
            textView.setBackground(getResources().getDrawable(R.drawable.shape_corner_white_trans));
            textView.setTextColor(getResources().getColor(R.color.white));
            // getDimension already returns pixels, so COMPLEX_UNIT_PX keeps the resource size
            // without scaling it a second time.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.post_txt_size));
            textView.setText("全部推送家长");
            LinearLayout.LayoutParams item1Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            item1Params.rightMargin = 30;
            // The addView call below passes optionLayoutParams, and these become the text view's
            // layout params in place of item1Params.
            textView.setLayoutParams(item1Params);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logs a click event first; a user who is not logged in gets a toast and the
                    // user center screen, a teacher with no classes gets a toast, and a teacher
                    // with classes gets no further action in this handler.
                    ZYAgentClass.onEvent(mCtx, "分享", "推送页面分享点击次数");
                    Teacher teacher = ZYPreference.getInstance(mCtx).getLoginTeacher();
                    if (teacher == null) {
                        showToastMsg("请先登录");
                        startActivity(new Intent(FeedBackTemplateActivity.this, UserCenterActivity.class));
                    } else if (teacher != null && teacher.getClasses().size() == 0) {
                        showToastMsg("您还没有所属班级，无法进行分享");
                    }
                }
            });

            optionLayout.addView(textView, optionLayoutParams);
            titleEvent.optionLayout = optionLayout;
        }
        // Posted on the default EventBus; whichever subscriber handles TitleEvent applies the
        // title, the back button flag and the option layout.
        EventBus.getDefault().post(titleEvent);
    }

    private void skipToFeedBackTemplate(String activeResourceId, String activeResourceName) {
    }

    @Override
    protected void onDestroy() {
        // Matches the registerReceiver call in createActivityImpl; this runs before
        // super.onDestroy.
        if (userLogStatusReceiver != null) {
            unregisterReceiver(userLogStatusReceiver);
        }
        super.onDestroy();
    }
}
