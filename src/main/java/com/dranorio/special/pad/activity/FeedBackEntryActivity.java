/*
 * Shows the students of one activity, grouped by class, and opens a student's feedback task screen
 * when the student is tapped. On create it loads a FeedbackInfo, either from bundled test data or
 * from a request keyed by the teacher and activity ids in the launching intent. notifyUI builds
 * one clickable tab per class and fills the grid from the first class. Each time
 * updateClassTabInfo shows a class it writes mClassId, so a later student tap refers to the class
 * on screen. A receiver registered in createActivityImpl and unregistered in onDestroy reacts to
 * login and logout broadcasts.
 */
package com.dranorio.special.pad.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranorio.special.busybox.net.RequestManager;
import com.dranorio.special.pad.Constant;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.adapter.FeedbackStudentAdapter;
import com.dranorio.special.pad.data.bean.FeedbackClassInfo;
import com.dranorio.special.pad.data.bean.FeedbackInfo;
import com.dranorio.special.pad.data.bean.Student;
import com.dranorio.special.pad.event.Event;
import com.dranorio.special.pad.framework.ZYActivity;
import com.dranorio.special.pad.framework.ZYActivityStackGroup;
import com.dranorio.special.pad.net.RequestBuilder;
import com.dranorio.special.pad.util.TestUtil;
import com.dranorio.special.pad.util.ZYPreference;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 反馈入口界面
 *
 */

public class FeedBackEntryActivity extends ZYActivity {

    /**
     * Extra keys read by initData. Their string values differ from FeedBackTaskActivity's keys, so
     * each screen must be sent its own constants.
     */
    public static final String KEY_ACTIVE_ID = "active_id_key";

    public static final String KEY_TEACHER_ID = "teacher_id_key";

    public static final String KEY_ACTIVE_NAME = "active_name_key";

    private GridView mStudentGridView;

    /**
     * The adapter is given mFeedbackStudentInfoDataSet itself in initView. updateClassTabInfo
     * therefore edits that list in place and then notifies, rather than handing over a new list.
     */
    private FeedbackStudentAdapter mFeedbackStudentAdapter;

    //班级学生信息数据源
    private ArrayList<Student> mFeedbackStudentInfoDataSet = new ArrayList<>();

    //活动ID
    private String mActiveId;

    //老师ID
    private String mTeacherId;

    //班级标签容器
    private LinearLayout mClassTabContainerLayout;

    /**
     * Built on the first resume and reposted on every later resume.
     */
    private Event.TitleEvent titleEvent;

    private TextView emptyView;


    private TextView mFinishStudentNumText;

    private TextView mUnFinishStudentNumText;

    private String mActiveName;

    /**
     * Id of the class whose students are on screen, written by updateClassTabInfo; it stays null
     * until some class has been shown.
     */
    private String mClassId;

    private String mStudentId;

    /**
     * Row holding the finished and unfinished counts. It is made INVISIBLE rather than GONE when
     * the class has no students, so it keeps its space.
     */
    private View studentView;


    @Override
    protected void createActivityImpl() {
        // initView must run before loading, because notifyUI and the request callbacks use
        // emptyView, the adapter and the tab container it looks up.
        setContentView(R.layout.activity_feedbackentry_layout);
        initView();
        if (Constant.isDataSimulate) {
            testData();
        } else {
            initData();
        }

        // Both actions lead to the same handler, which checks the stored login state rather than
        // which action arrived.
        IntentFilter userStatusFilter = new IntentFilter("action_user_login");
        userStatusFilter.addAction("action_user_logout");
        registerReceiver(userLogStatusReceiver, userStatusFilter);
    }

    /**
     * Sends bundled feedback JSON through the same notifyUI path as a network response. A parse
     * error is only printed, so notifyUI never runs and the empty view keeps its layout text.
     */
    private void testData() {
        String content = TestUtil.getFeedBackData();
        try {
            JSONObject jsonObject = new JSONObject(content);
            if (jsonObject != null) {
                FeedbackInfo feedbackInfo = FeedbackInfo.createFromJson(jsonObject);
                notifyUI(feedbackInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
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

        mStudentGridView = (GridView) findViewById(R.id.student_gridview);
        mFeedbackStudentAdapter = new FeedbackStudentAdapter(this);
        mFeedbackStudentAdapter.setDataSet(mFeedbackStudentInfoDataSet);
        mStudentGridView.setAdapter(mFeedbackStudentAdapter);
        emptyView = (TextView) findViewById(R.id.empty_txt);
        // While the adapter is empty the grid shows emptyView in its place, so the texts set in
        // notifyUI and in the request callbacks become visible then.
        mStudentGridView.setEmptyView(emptyView);

        studentView = findViewById(R.id.ll_finish_student);

        mFinishStudentNumText = (TextView) findViewById(R.id.finish_student_num);
        mUnFinishStudentNumText = (TextView) findViewById(R.id.unfinish_student_num);

        mClassTabContainerLayout = (LinearLayout) findViewById(R.id.class_tab_container);

        mFeedbackStudentAdapter.setOnItemClickListener(new FeedbackStudentAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(Student student) {
                mStudentId = student.id;
                Intent feedbackTaskIntent = new Intent(mCtx, FeedBackTaskActivity.class);

                // Uses FeedBackTaskActivity's key constants; this class's own KEY_ values are
                // different strings and would not be read there.
                feedbackTaskIntent.putExtra(FeedBackTaskActivity.KEY_ACTIVE_ID, mActiveId);
                feedbackTaskIntent.putExtra(FeedBackTaskActivity.KEY_CLASS_ID, mClassId);

                // The selected tab is a TextView made in notifyUI. Before any tab exists
                // getSelectedView returns null, and the extra falls back to an empty name.
                TextView textView = (TextView)getSelectedView();
                // FeedBackTaskActivity reads this extra under the same literal key rather than
                // under a constant.
                feedbackTaskIntent.putExtra("className", textView == null?"":textView.getText().toString());

                feedbackTaskIntent.putExtra(FeedBackTaskActivity.KEY_ACTIVE_NAME, mActiveName);
                feedbackTaskIntent.putExtra(FeedBackTaskActivity.KEY_TEACHER_ID, mTeacherId);
                feedbackTaskIntent.putExtra(FeedBackTaskActivity.KEY_STUDENT_ID, mStudentId);
                // The task screen marks a resource finished when its id appears in this list.
                feedbackTaskIntent.putStringArrayListExtra(FeedBackTaskActivity.KEY_CMS_IDS, student.cmsids);
                // The fixed test ids are put last, so they replace the real field values, which
                // simulation mode never sets.
                if (Constant.isDataSimulate) {
                    feedbackTaskIntent.putExtra(FeedBackTaskActivity.KEY_ACTIVE_ID, "1581");
                    feedbackTaskIntent.putExtra(FeedBackTaskActivity.KEY_CLASS_ID, "88344adc3dfa4c8e87d9c3bef05ab878");
                    feedbackTaskIntent.putExtra(FeedBackTaskActivity.KEY_TEACHER_ID, "59798f752e1c4662825ee34b20e0c8a9");
                    feedbackTaskIntent.putExtra(FeedBackTaskActivity.KEY_STUDENT_ID, "0f181f402752453cbe7879c4ef0d5cc8");
                }
                startGroupActivity(feedbackTaskIntent);
            }
        });
    }

    /**
     * Treats a missing stored teacher as a logout: it returns the parent group to its front screen
     * and starts Main. Any other state only shows a toast. The cast requires this activity to be
     * hosted inside a ZYActivityStackGroup.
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

        // 得到传递过来的数据
        mActiveId = getIntent().getStringExtra(KEY_ACTIVE_ID);
        mTeacherId = getIntent().getStringExtra(KEY_TEACHER_ID);
        mActiveName = getIntent().getStringExtra(KEY_ACTIVE_NAME);

        RequestManager requestManager = RequestManager.getInstance(getApplicationContext());
        // Extras missing from the intent reach the request builder as null.
        RequestManager.Request classInfoRequest = RequestBuilder.getFeedbackClassInfoRequest(mTeacherId, mActiveId);

        // A reply that cannot be parsed shows 数据异常 in the empty view, and a failed request shows
        // 请求失败. Both texts appear only while the grid is empty.
        requestManager.requestData(classInfoRequest, new RequestManager.DataLoadListener() {
            @Override
            public void onSuccess(int statusCode, String content) {

                try {
                    JSONObject jsonObject = new JSONObject(content);
                    if (jsonObject != null) {
                        FeedbackInfo feedbackInfo = FeedbackInfo.createFromJson(jsonObject);
                        notifyUI(feedbackInfo);
                    }
                } catch (JSONException e) {
                    emptyView.setText("数据异常");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String errMsg) {
                emptyView.setText("请求失败");
            }
        },504);
    }

    /**
     * Picks the empty text by case. With no classes it shows 课程还没有班级. With one or more classes the
     * first class is loaded and the text becomes 班级还没有宝宝, which is visible only if that class has
     * no students. For example, two classes whose first has 0 students give an empty grid with the
     * second text, two tabs and the first tab selected.
     */
    private void notifyUI(FeedbackInfo feedbackInfo) {

        //设置空界面显示
        emptyView.setText("课程还没有班级");

        if (feedbackInfo.feedbackClassInfos.size() > 0) {

            //设置data
            updateClassTabInfo(feedbackInfo.feedbackClassInfos.get(0));
            emptyView.setText("班级还没有宝宝");
        }

        //重建班级标签
        mClassTabContainerLayout.removeAllViews();
        // One params object is shared by every tab, and each pass sets the same margin on it.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        for (int i = 0; i < feedbackInfo.feedbackClassInfos.size(); i++) {
            //创建班级标签
            TextView classTabText = new TextView(getApplicationContext());
            classTabText.setClickable(true);
            // The tag carries the class info, so the click handler gets it from the view without
            // an index.
            classTabText.setTag(feedbackInfo.feedbackClassInfos.get(i));
            classTabText.setText(feedbackInfo.feedbackClassInfos.get(i).className);

            classTabText.setTextColor(getResources().getColorStateList(R.color.selector_txt_share));
            classTabText.setBackground(getResources().getDrawable(R.drawable.selector_share_dialog));
            //设置尺寸
            classTabText.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.feedback_tab_txt));
            classTabText.setPadding(15,5,15,5);
            layoutParams.rightMargin = 20;
            //添加到布局中
            mClassTabContainerLayout.addView(classTabText, layoutParams);

            classTabText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing every tab before selecting the tapped one leaves exactly one tab
                    // selected, which getSelectedView relies on.
                    clearTabSelected(mClassTabContainerLayout);
                    v.setSelected(true);
                    FeedbackClassInfo feedbackClassInfo = (FeedbackClassInfo) v.getTag();
                    updateClassTabInfo(feedbackClassInfo);
                }

            });
        }

        // Selects the first tab to match the class that updateClassTabInfo loaded from index 0
        // above.
        if (mClassTabContainerLayout.getChildCount() > 0){
            mClassTabContainerLayout.getChildAt(0).setSelected(true);
        }
    }

    private void clearTabSelected(ViewGroup parent){
        if (parent.getChildCount() > 0){
            for (int i = 0; i < parent.getChildCount();i++){
                View view = parent.getChildAt(i);
                view.setSelected(false);
            }
        }
    }

    /**
     * Returns the first selected child of the tab container, or null if none is selected.
     */
    private View getSelectedView(){
        for (int i = 0; i < mClassTabContainerLayout.getChildCount();i++){
            View view = mClassTabContainerLayout.getChildAt(i);
            if (view.isSelected()){
                return view;
            }
        }
        return null;
    }

    /**
     * Replaces the shared list's contents and refreshes the grid. The counts come from the class's
     * finishNum and unFinishNum fields, not from the list. It sets mClassId for the next student
     * tap and scrolls back to the top.
     */
    private void updateClassTabInfo(FeedbackClassInfo feedbackClassInfo) {
        mFeedbackStudentInfoDataSet.clear();
        mFeedbackStudentInfoDataSet.addAll(feedbackClassInfo.students);
        mFeedbackStudentAdapter.notifyDataSetChanged();
        if (mFeedbackStudentInfoDataSet.size() == 0){
            studentView.setVisibility(View.INVISIBLE);
        }else{
            studentView.setVisibility(View.VISIBLE);
        }
        mFinishStudentNumText.setText(getString(R.string.finish_student_num_text,String.valueOf(feedbackClassInfo.finishNum)));
        mUnFinishStudentNumText.setText(getString(R.string.unfinish_student_num_text,String.valueOf(feedbackClassInfo.unFinishNum)));
        mClassId = feedbackClassInfo.classId;
        mStudentGridView.smoothScrollToPosition(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title is reposted on each resume so it is correct again when this screen returns to
        // the front.
        postView2Group();
    }

    private void postView2Group() {
        if (titleEvent == null) {
            titleEvent = new Event.TitleEvent();
            titleEvent.title = mActiveName + " - 亲子任务 - 查看反馈";
            titleEvent.showBackBtn = true;
        }
        EventBus.getDefault().post(titleEvent);
    }

    private void skipToFeedBack(String teacherId, String activeId) {

    }

    @Override
    protected void clearActivityImpl() {

    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in createActivityImpl.
        if (userLogStatusReceiver != null){
            unregisterReceiver(userLogStatusReceiver);
        }
        super.onDestroy();
    }
}
