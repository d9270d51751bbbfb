package com.dranorio.special.pad.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dranorio.special.busybox.net.RequestManager;
import com.dranorio.special.busybox.util.CheckNetWorkStatus;
import com.dranorio.special.pad.Constant;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.ZYAgentClass;
import com.dranorio.special.pad.adapter.ActiveResourceAdapter;
import com.dranorio.special.pad.data.bean.ActiveDetail;
import com.dranorio.special.pad.data.bean.ActiveResource;
import com.dranorio.special.pad.data.bean.Classes;
import com.dranorio.special.pad.data.bean.PushTimeData;
import com.dranorio.special.pad.data.bean.Teacher;
import com.dranorio.special.pad.data.bean.parser.ActiveDetailParser;
import com.dranorio.special.pad.event.Event;
import com.dranorio.special.pad.framework.ZYActivity;
import com.dranorio.special.pad.framework.ZYActivityStackGroup;
import com.dranorio.special.pad.manager.PushDataManager;
import com.dranorio.special.pad.manager.StatisticManager;
import com.dranorio.special.pad.net.RequestBuilder;
import com.dranorio.special.pad.service.PadService;
import com.dranorio.special.pad.util.EmptyViewUtil;
import com.dranorio.special.pad.util.StringUtils;
import com.dranorio.special.pad.util.ZYPreference;
import com.dranorio.special.pad.view.NormalEmptyView;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * Runs inside an activity group: child screens are opened with startGroupActivity, and the title
 * bar is driven by posted TitleEvents.
 */
public class ActiveDetailActivity extends ZYActivity {

    private LinearLayout mPushTimeLayout;//推送时间
    private TextView mPushTimeTextView;//时间信息
    private ListView mActiveResourceListView;
    private String mActiveId; //模板（活动）的id
    private String mActiveName;//模板（活动）的名字
    /**
     * The single list instance handed to the adapter in initView; updateUI clears and refills it
     * in place, so reassigning the field would leave the adapter showing the old list.
     */
    private ArrayList<ActiveResource> mActiveResourceDataSet = new ArrayList<>();
    /**
     * Last parsed response; null until the first successful load, and read later by helperAction
     * and by the share button.
     */
    private ActiveDetail resourceListBean;
    private NormalEmptyView emptyView;//没有网络等异常情况的显示
    private WebView mActiveContentWebView;
    private TextView emptyTextView;
    private ActiveResourceAdapter mActiveResourceAdapter;
    /**
     * Created on the first postView2Group call and reused afterwards, so later calls only replace
     * its option layout and timer flag.
     */
    private Event.TitleEvent titleEvent;
    private ImageView backBtn;
    private TextView tv_title_ac;
    private TextView tvTitle;

    private boolean hasDetailHelper = false;
    /**
     * Copied from the parsed detail in updateUI; when true, postView2Group adds the share and
     * feedback buttons to the title event.
     */
    private boolean hasShareable = false;
    private boolean hasFeedback = false;

    private String url;
    private String themeId;
    private String themeName;
    private String parentThemeName;
    private String className;

    private TextView mPushToParentBtn;

    /**
     * Only redraws the existing rows through notifyDataSetChanged; nothing is reloaded from the
     * server.
     */
    private BroadcastReceiver   //广播接收器，接收平板与电视的连接状态，刷新资源列表
            padConnectTvStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("pad_connect_tv_status_action"
                    .equals(action)) {
                if (mActiveResourceAdapter != null) {
                    mActiveResourceAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * 监听下载状态，刷新资源列表
     */
    private BroadcastReceiver downloadListenReceiver = new BroadcastReceiver() {
        // Registered for the download_listener_ACTION action in createActivityImpl; like the TV
        // status receiver, it only redraws the list.
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("downloadlistenr", intent.getAction());
            mActiveResourceAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Dispatches on view id: the push case passes the current template id and name, which are set
     * only after a successful load, to PushToParentActivity, and the back case closes this screen.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.push_to_parent_btn:
                    Intent intent = new Intent(mCtx, PushToParentActivity.class);
                    intent.putExtra("active_id_key", mActiveId);
                    intent.putExtra("active_name_key", mActiveName);
                    startGroupActivity(intent);
                    ZYAgentClass.onEvent(mCtx, "推送家长", "推送家长点击次数");
                    break;
                case R.id.back_btn:
                    finish();
                    break;
            }
        }
    };

    /**
     * 点击播放按钮传送资源到电视的监听
     */
    private ActiveResourceAdapter.PlayResourceToTvListener mPlayResourceToTvListener = new ActiveResourceAdapter.PlayResourceToTvListener() {
        @Override
        public void playResourceToTv(ActiveResource activeResource) {
            //给乔视讯端发送资源信息
            if (PadService.instance != null) {
                // Skipped without a message when the service instance is null; the statistics
                // upload and broadcast below still run.
                PadService.instance.sendPadCommand2Tv(activeResource.toJsonStr());
            }
            //统计资源上播次数
            StatisticManager.getInstance(ActiveDetailActivity.this).uploadDailyStatistcData();
            //遥控模式
            if (activeResource.getResourceType() == ActiveResource.ResourceType.APP
                    && !Constant.package2AppArPicMap.containsKey(activeResource.getAppPackage())) {
                try {
                    //跳转到乔传屏那边的应用
                    Intent intent = new Intent("com.vallaria.icontrol.client.ACTION_TRANSMIT");
                    intent.putExtra("config_params", ZYPreference.getInstance(mCtx).getServerHostJson());
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    showToastMsg("缺少传屏组件");
                }
                //记录下打开传屏了
                ZYPreference.getInstance(mCtx.getApplicationContext()).storeTvControlPanelScreenTransmitShow(true);
                //锁屏
                ZYPreference.getInstance(mCtx.getApplicationContext()).screenLocked();
                Log.i("l", "locked");
            }

            // Sent on every play, whatever the resource type.
            sendBroadcast(new Intent("actcion_expand_floatview"));

            // The no-argument Handler binds to the calling thread's looper, so the unlock runs on
            // that thread 5000 ms later; it is scheduled on every play, including those where no
            // lock was taken.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //解锁
                    ZYPreference.getInstance(mCtx.getApplicationContext()).screenUnlock();
                    Log.i("l", "unlocked");
                }
            }, 5000);
        }
    };

    @Override
    protected void createActivityImpl() {
        // initView must run before the receivers are registered, because both receivers call into
        // the adapter that initView creates.
        setContentView(R.layout.act_active_detail2);
        initView();
        //注册广播
        IntentFilter filter = new IntentFilter("download_listener_ACTION");
        registerReceiver(downloadListenReceiver, filter);

        IntentFilter filter2 = new IntentFilter("pad_connect_tv_status_action");
        registerReceiver(padConnectTvStatusReceiver, filter2);


        // Passing true skips the logged-out redirect; hasFeedback is set only if hasShareable is
        // already true at this point.
        notifyFeedbackUI(true);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the rows and re-posts the title event each time the screen returns, so the
        // group's title bar and push countdown reflect this screen again.
        mActiveResourceAdapter.notifyDataSetChanged();
        postView2Group();
    }

    /**
     * 模板（也叫活动）列表界面初始化 view （模板即老版的活动，活动这里变成模板的名字了）
     */
    protected void initView() {
        mPushTimeTextView = (TextView) findViewById(R.id.push_time_textview);
        mPushTimeLayout = (LinearLayout) findViewById(R.id.push_time_textview_layout);
        mActiveResourceListView = (ListView) findViewById(R.id.active_resource_listview);
        addRightEmptyView();

        emptyView = (NormalEmptyView) findViewById(R.id.empty_view);
        // Values used in this class: 1 while loading, 2 after a failure, 3 for the idle or empty
        // state, matching the texts set in getHuoDongList.
        emptyView.setEmptyType(3);//开始为空图片
        emptyView.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries with the url extra, which is assigned further down in initView, before
                // the user can click retry.
                getHuoDongList(StringUtils.replaceString(url));
            }
        });
        tv_title_ac = (TextView) findViewById(R.id.tv_title_ac);
        backBtn = (ImageView) findViewById(R.id.back_btn);
        if (backBtn != null) {
            backBtn.setOnClickListener(onClickListener);
        }
        mActiveContentWebView = (WebView) findViewById(R.id.active_content_webview);
        initWebView(mActiveContentWebView);

        // url is the data source, themeid goes to the adapter, category becomes the title, and
        // theme and className feed the title event and the assistant screen.
        Intent i = getIntent();
        url = i.getStringExtra("url");
        themeId = i.getStringExtra("themeid");
        themeName = i.getStringExtra("category");
        parentThemeName = i.getStringExtra("theme");
        className = i.getStringExtra("className");

        setTitle(themeName);

        // Built after the extras are read, because it needs themeId.
        mActiveResourceAdapter = new ActiveResourceAdapter(mCtx, themeId);
        mActiveResourceAdapter.setDataSet(mActiveResourceDataSet);
        mActiveResourceAdapter.setPlayResourceToTvListener(mPlayResourceToTvListener);
        mActiveResourceListView.setAdapter(mActiveResourceAdapter);

        //从服务器获取数据
        getHuoDongList(StringUtils.replaceString(url));
    }

    /**
     * 当数据为空时显示一个空布局
     */
    private void addRightEmptyView() {
        EmptyViewUtil emptyViewUtil = new EmptyViewUtil(mCtx.getApplicationContext());
        emptyTextView = emptyViewUtil.createTextView(EmptyViewUtil.ID_RELATIVE_LAYOUT);
        // The text view is shown by the ListView whenever the adapter has no rows.
        EmptyViewUtil.setEmptyView(mActiveResourceListView, emptyTextView);
    }

    protected void initWebView(final WebView webView) {
        //设置属性
        webView.setVerticalScrollBarEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.requestFocus();
        webView.requestFocusFromTouch();
        webView.setHorizontalScrollBarEnabled(false);
        // Exposes this activity's @JavascriptInterface methods (jsLog and updatePic) to page
        // scripts under the name Comment; this needs JavaScript, which is enabled above.
        webView.addJavascriptInterface(this, "Comment");
        //点击跳转到播放行为上面
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (TextUtils.isEmpty(url))
                    return false;
                if (url.contains("yoyo://resource")) {   //跳转到相应得播放资源
                    Map<String, String> map = StringUtils.getParamFromGetUrl(url);
                    if (map.containsKey("id")) {
                        if (ZYPreference.getInstance(mCtx).getConnectedTv()) {
                            playResource2TvById(map.get("id"));
                        } else {
                            showToastMsg("请连接电视后再进行资源查看");
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        // Returning true consumes long presses, so the WebView starts no text selection or context
        // menu.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    /**
     * 根据id播放后台传过来的相应id的资源
     *
     * @param id
     */
    private void playResource2TvById(String id) {

        if (!TextUtils.isEmpty(id)) {
            ActiveResource resource = null;
            // Linear scan over the loaded list; the loop never breaks, so if ids repeat, the last
            // match wins.
            for (int i = 0; i < mActiveResourceDataSet.size(); i++) {
                if (id.equals(mActiveResourceDataSet.get(i).getId())) {
                    resource = mActiveResourceDataSet.get(i);
                }
            }
            //执行播放动作
            if (resource != null) {
                // Reuses the list rows' listener, so a play started from a link behaves exactly
                // like one started from a row.
                mPlayResourceToTvListener.playResourceToTv(resource);
            } else {
                showToastMsg("连接对应资源为空");
            }
        }

    }

    //WebView JS
    @JavascriptInterface
    public void jsLog(String log) {
    }

    @JavascriptInterface
    public String updatePic(String url) {
        // Echoes the given URL back to the page unchanged.
        return url;
    }

    /**
     * 设置标题
     *
     * @param arg
     */
    private void setTitle(String arg) {
        if (!TextUtils.isEmpty(arg) && tvTitle != null) {
            tvTitle.setText(arg);
        }
    }

    /**
     * 点击了助教的
     *
     * @param view
     */
    public void helperAction(View view) {
        // If no detail is loaded, or it has no assistant list, ActiveHelperActivity is still
        // opened, but without extras.
        Intent intent = new Intent(this, ActiveHelperActivity.class);
        if (resourceListBean != null) {
            ArrayList<ActiveResource> activeResources = resourceListBean.getActiveAssistantResourceList();
            if (activeResources != null) {
                Bundle bundle = new Bundle();
                // activeId and activeName come from the response, while themeId, themeName and
                // className come from this screen's extras.
                bundle.putParcelableArrayList("data", activeResources);
                bundle.putString("title", resourceListBean.appName);
                bundle.putBoolean("shareable", resourceListBean.shareable);
                bundle.putString("activeId", resourceListBean.id);
                bundle.putString("activeName", resourceListBean.appName);
                bundle.putString("themeId", themeId);
                bundle.putString("themeName", parentThemeName);
                bundle.putString("className", className);
                intent.putExtras(bundle);
            }
        }
        startGroupActivity(intent);
    }

    /**
     * 更换内容
     *
     * @param activeDetail
     */

    private void updateUI(ActiveDetail activeDetail) {
        // Copies the id, name and share flag into fields that the click handlers and
        // postView2Group read later.
        mActiveId = activeDetail.id;
        mActiveName = activeDetail.appName;
        hasShareable = activeDetail.shareable;
        if (activeDetail.shareable) {
            // Re-posts the title event now that hasShareable is known, so the share buttons
            // appear.
            postView2Group();
        }
        // Cleared first, so a reload replaces the rows instead of appending to them.
        mActiveResourceDataSet.clear();
        if (activeDetail != null) {
            tv_title_ac.setText(activeDetail.appName + "  (主题生成课)");
            // Remarks are rendered as HTML with a null base URL, so relative links in them have no
            // site to resolve against; yoyo links are handled by the WebViewClient.
            mActiveContentWebView.loadDataWithBaseURL(null, activeDetail.remarks, "text/html", "utf-8", null);

        }


        if (activeDetail.resourceList.size() != 0) {
            mActiveResourceDataSet.addAll(activeDetail.resourceList);
        }
        // Notifies even when the list stays empty, so old rows disappear and the empty view shows.
        mActiveResourceAdapter.notifyDataSetChanged();
        // resourceListBean is the object just passed in from getHuoDongList; a non-empty assistant
        // list sets the helper flag and re-posts the title.
        if (resourceListBean != null && resourceListBean.getActiveAssistantResourceList() != null && resourceListBean.getActiveAssistantResourceList().size() > 0) {
            hasDetailHelper = true;
            postView2Group();
        }
    }

    /**
     * 网络获取活动
     */
    private void getHuoDongList(String url) {
        // The loading state is shown before the request is sent. Both callbacks switch the empty
        // view and call updateEmptyViewShow, but only success calls updateUI, so after a failure
        // the previous list and page stay as they were.
        RequestManager requestManager = RequestManager.getInstance(getApplicationContext());
        RequestManager.Request resourceListRequest = RequestBuilder.getResourceList(url);
        emptyView.setEmptyType(1); //显示加载中动画
        emptyTextView.setText("加载中...");
        requestManager.requestData(resourceListRequest, new RequestManager.DataLoadListener() {
            @Override
            public void onSuccess(int statusCode, String content) {

                // Overwritten on each success, so helperAction and the share button always see the
                // latest response.
                resourceListBean = ActiveDetailParser.parseJsonToActiveDetail(content);
                emptyView.setEmptyType(3);
                emptyTextView.setText("暂无数据");
                updateEmptyViewShow(mActiveContentWebView, resourceListBean, emptyView);
                updateUI(resourceListBean);
            }

            @Override
            public void onFailure(Throwable error, String errMsg) {
                emptyView.setEmptyType(2);
                emptyTextView.setText("加载失败");
                updateEmptyViewShow(mActiveContentWebView, resourceListBean, emptyView);
            }
        }, 506);
    }

    private void postView2Group() {
        if (titleEvent == null) {
            titleEvent = new Event.TitleEvent();
            // For example, the class name constant, a theme Animals and a category Birds give
            // "<class> - Animals - Birds"; the title is fixed after the first call.
            titleEvent.title = Constant.CLASS_NAME + " - " + parentThemeName + " - " + themeName;
            titleEvent.showBackBtn = true;
        }
        // Without the share flag, the event is posted with only the title and the back button.
        if (hasShareable) {
            //分享
            LinearLayout optionLayout = new LinearLayout(mCtx);
            optionLayout.setOrientation(LinearLayout.HORIZONTAL);
            optionLayout.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins and padding are raw pixels, not dp; the text size is read as a pixel
            // dimension and applied with COMPLEX_UNIT_PX, so it keeps the resource's density
            // scaling.
            params.rightMargin = 30;
            //推送家长
            TextView pushToParentBtn = new TextView(this);
            pushToParentBtn.setId(R.id.push_to_parent_btn);
            pushToParentBtn.setPadding(14, 8, 14, 8);
            pushToParentBtn.setBackground(getResources().getDrawable(R.drawable.shape_corner_white_trans));
            pushToParentBtn.setTextColor(getResources().getColor(R.color.white));
            pushToParentBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.post_txt_size));
            pushToParentBtn.setText("推送亲子任务");
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.rightMargin = 30;
            pushToParentBtn.setLayoutParams(layoutParams);
            pushToParentBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ZYAgentClass.onEvent(mCtx, "分享", "推送页面分享点击次数");
                    // Without a network, only a toast is shown.
                    if (CheckNetWorkStatus.isNetworkAvailable(mCtx)) {
                        Teacher teacher = ZYPreference.getInstance(mCtx).getLoginTeacher();
                        // A missing teacher, or one with no classes, is treated as a broken login:
                        // the stored teacher is cleared, action_user_logout is broadcast and this
                        // screen closes.
                        if (teacher == null) {
                            showToastMsg("教师不存在");
                            ZYPreference.getInstance(getApplicationContext()).clearLoginTeacher();
                            Intent logout = new Intent("action_user_logout");
                            sendBroadcast(logout);
                            finish();
                        } else {
                            if (teacher != null && teacher.getClasses().size() == 0) {
                                showToastMsg("您还没有所属班级，无法进行分享");
                                ZYPreference.getInstance(getApplicationContext()).clearLoginTeacher();
                                Intent logout = new Intent("action_user_logout");
                                sendBroadcast(logout);
                                finish();
                            } else {
                                //专门用来存放可分享的资源的数组
                                ArrayList<ActiveResource> shareResourceList = new ArrayList<>();
                                // Keeps resources whose share status is "1" or "2" and then
                                // appends every text resource; for example, statuses 0, 1 and 2
                                // keep two resources before the text ones are added.
                                for (ActiveResource activeResource : resourceListBean.resourceList) {
                                    if("1".equals(activeResource.getShareStatus())
                                            || "2".equals(activeResource.getShareStatus())){
                                        shareResourceList.add(activeResource);
                                    }
                                }
                                shareResourceList.addAll(resourceListBean.textResourceList);
                                //填充资源列表
                                SharedDialogActivity.startActivity(ActiveDetailActivity.this, shareResourceList, mActiveName, mActiveId);
                            }
                        }
                    } else {
                        showToastMsg("网络未连接");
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
                    // In simulated-data mode, fixed literal ids replace the logged-in teacher's id
                    // and the current template.
                    if (Constant.isDataSimulate) {
                        skipToFeedBack("59798f752e1c4662825ee34b20e0c8a9", "e0f26e167fa26dfffce1bbcf0c99aa30", "1");
                    } else {
                        skipToFeedBack(teacher.getId(), mActiveId, mActiveName);
                    }
                }
            });
            //添加视图
            optionLayout.addView(feedbackBtn, params);
            optionLayout.addView(pushToParentBtn, params);
            titleEvent.optionLayout = optionLayout;
            //暂时不显示查看反馈按钮
            titleEvent.optionLayout.findViewById(R.id.btn_feedback).setVisibility(View.GONE);

            if (Constant.isDataSimulate) {
                hasFeedback = true;
            }
            Teacher teacher = ZYPreference.getInstance(getApplicationContext()).getLoginTeacher();
            Classes classes = ZYPreference.getInstance(getApplicationContext()).getCurrentClasses();
            if (teacher != null) {
                //计算倒计时
                PushTimeData data = PushDataManager.getInstance(this).getPushData(teacher.getId(), classes.classId, mActiveId);
                //设置推送时时间
                if (data.pushTime != -1) {
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                    Date pushdate = new Date(data.pushTime);
                    Date now = new Date(System.currentTimeMillis());
                    // The row is shown only when the push happened on today's date in the default
                    // time zone, formatted as HH:mm; for example, a push at 09:05 today shows
                    // 09:05, while a push yesterday hides the row.
                    if (sdf2.format(now).equals(sdf2.format(pushdate))) {
                        mPushTimeLayout.setVisibility(View.VISIBLE);
                        mPushTimeTextView.setText(getString(R.string.active_push_text, sdf.format(pushdate)));
                    } else {
                        mPushTimeLayout.setVisibility(View.GONE);
                    }
                }
                ZYPreference.getInstance(getApplicationContext()).storeCurrentActiveId(mActiveId);
                // Seconds left in a 62 s countdown since the push: pushed 20 s ago gives 62 - 20 =
                // 42, so the timer starts; pushed 70 s ago gives -8, so it does not. A pushTime of
                // -1 gives a large elapsed time and a negative result, and a value of 70 or more
                // occurs only when pushTime lies more than 8 s in the future.
                int time = 62 - (int) ((System.currentTimeMillis() - data.pushTime) / 1000);
                if (time > 0 && time < 70) {
                    titleEvent.startTimer = true;
                    ZYPreference.getInstance(getApplicationContext()).storeCurrentActiveId(mActiveId);
                } else {
                    titleEvent.startTimer = false;
                }
            }
        }
        // Posted on every call, including from onResume, so the group can redraw its title bar
        // from this screen's current state.
        EventBus.getDefault().post(titleEvent);
    }

    /**
     * When init is false and no teacher is logged in, it pops the group's stack with backToFront
     * and starts Main; getParent must be a ZYActivityStackGroup or the cast throws. Otherwise,
     * with a teacher and a shareable template, it sets hasFeedback.
     */
    private void notifyFeedbackUI(boolean init) {
        if (ZYPreference.getInstance(getApplication()).getLoginTeacher() == null && !init) {
            showToastMsg("用户登出");
            ((ZYActivityStackGroup) getParent()).backToFront();
            Intent mainIntent = new Intent();
            mainIntent.setClass(this, Main.class);
            startActivity(mainIntent);


        } else if (ZYPreference.getInstance(getApplication()).getLoginTeacher() != null && hasShareable) {
            hasFeedback = true;
        }
    }

    /**
     * Opens the feedback screen inside the group, with the teacher id, template id and name under
     * the *_key extras.
     */
    private void skipToFeedBack(String teacherId, String activeId, String activeName) {
        Intent intent = new Intent(mCtx, FeedBackEntryActivity.class);
        intent.putExtra("teacher_id_key", teacherId);
        intent.putExtra("active_id_key", activeId);
        intent.putExtra("active_name_key", activeName);
        startGroupActivity(intent);
    }

    @Override
    protected void clearActivityImpl() {
        if (downloadListenReceiver != null) {
            unregisterReceiver(downloadListenReceiver);
        }
        if (padConnectTvStatusReceiver != null) {
            unregisterReceiver(padConnectTvStatusReceiver);
        }
    }
}
