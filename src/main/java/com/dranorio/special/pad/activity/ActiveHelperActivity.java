/*
 * Shows an activity's assistant resources as a snaking grid of numbered course items and remembers
 * for an hour which ones were opened. createActivityImpl reads the intent extras, then loadData
 * either uses the resource list passed in the intent or fetches it from the server. refreshData
 * turns that list into CourseBean entries (mData), and refreshViews rebuilds the row views from
 * them. Tapping an item stores a timestamp in the "CourseMode" preferences and plays the resource
 * on a connected TV or opens it locally. A separate request fetches the shared resources that the
 * end marker hands to the sharing dialog, and onResume posts the page title and an optional
 * collect button over EventBus.
 */
package com.dranorio.special.pad.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranorio.special.busybox.net.RequestManager;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.ZYAgentClass;
import com.dranorio.special.pad.data.bean.ActiveDetail;
import com.dranorio.special.pad.data.bean.ActiveResource;
import com.dranorio.special.pad.data.bean.CourseBean;
import com.dranorio.special.pad.data.bean.Teacher;
import com.dranorio.special.pad.data.bean.parser.ActiveDetailParser;
import com.dranorio.special.pad.data.bean.parser.ActiveSharedResourceParser;
import com.dranorio.special.pad.event.Event;
import com.dranorio.special.pad.framework.ZYActivity;
import com.dranorio.special.pad.imp.PlayResourceToTvListener;
import com.dranorio.special.pad.imp.PlayResourceToTvListenerImpl;
import com.dranorio.special.pad.net.RequestBuilder;
import com.dranorio.special.pad.service.PadServiceController;
import com.dranorio.special.pad.util.ResourceOpenUtil;
import com.dranorio.special.pad.util.ZYPreference;
import com.dranorio.special.pad.view.NormalEmptyView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ActiveHelperActivity extends ZYActivity{
    private static final String TAG = ActiveHelperActivity.class.getSimpleName();

    /**
     * Child 0 is a blank spacer view and child r+1 is the wrapper of grid row r, so row lookups
     * always offset by one.
     */
    private LinearLayout layoutContent;

    /**
     * One entry per displayed resource that has a non-null id, in list order; an entry's index
     * here is the item's position and its displayed number minus one.
     */
    private List<CourseBean> mData = new ArrayList<CourseBean>();

    /**
     * Number of items per grid row; row and item positions are computed from it.
     */
    private int columNum = 3;
    private int row;

    /**
     * How long a clicked item stays marked done: 1000 * 60 * 60 = 3,600,000 ms, one hour.
     */
    private long availableTime = 1000 * 60 * 60;

    private String activeId;
    /**
     * 活动名称
     */
    private String activeName;
    /**
     * 班级名称
     */
    private String className;

    /**
     * This default is overwritten by getDataFromIntent before first use; the value is passed to
     * ResourceOpenUtil when a resource is opened locally.
     */
    private String themeId = "819";
    private String themeName;

    /**
     * The list currently shown, taken either from localResources or from the server response.
     */
    ArrayList<ActiveResource> activeResources;

    /**
     * Shared resources from getPushDataFromServer that startMission passes to
     * SharedDialogActivity; this stays null until that request succeeds.
     */
    private ArrayList<ActiveResource> activeResource;
    /**
     * Resources handed in through the "data" extra; when non-null, loadData skips the server
     * request.
     */
    private ArrayList<ActiveResource> localResources;
    public static final String KEY_SHOW_COLLECT_BTN = "show_collectbtn_key";
    /**
     * True shows the collect button and the back button, and reports the assistant page as not
     * selected in onResume.
     */
    private boolean showCollectBtn = true;

    private NormalEmptyView emptyView;

    /**
     * Maps a resource id to the time in milliseconds when that resource was last clicked.
     */
    private SharedPreferences sp;

    @Override
    protected void createActivityImpl() {
        // The layout must be set before findViews looks up its views.
        setContentView(R.layout.activity_active_helper);
        EventBus.getDefault().register(this);
        findViews();

        mPlayResourceToTvListener = new PlayResourceToTvListenerImpl(ActiveHelperActivity.this);
        // sp must exist before loadData, because refreshData reads timestamps from it.
        sp = getSharedPreferences("CourseMode", Context.MODE_PRIVATE);

        // Extras are read first because loadData depends on localResources and the requests use
        // activeId.
        getDataFromIntent();
        loadData();
        //查询是否有推送
        getPushDataFromServer();
    }

    /**
     * Intent data is shown at once; otherwise the result of the asynchronous server call drives
     * refreshData and refreshViews.
     */
    private void loadData(){
        if(localResources != null){
            updateEmptyViewShow(layoutContent, localResources, emptyView);
            activeResources = localResources;
            refreshData();
            refreshViews();
        }else{
            getDataFromServer();
        }
    }

    /**
     * EventBus delivers this on the main thread. It reloads the page for the new intent's extras,
     * its resources included.
     */
    public void onEventMainThread(Event.MainPageEvent event) {
        Intent intent = event.pageIntent;
        if (intent != null) {
            activeId = intent.getStringExtra("activeId");
            activeName = intent.getStringExtra("activeName");
            className = intent.getStringExtra("className");
            themeId = intent.getStringExtra("themeId");
            themeName = intent.getStringExtra("themeName");
            localResources = intent.getParcelableArrayListExtra("data");
            showCollectBtn = intent.getBooleanExtra(KEY_SHOW_COLLECT_BTN, true);
            // Rebuilding is safe to repeat, since refreshData clears mData and refreshViews
            // removes all rows first.
            loadData();
            getPushDataFromServer();
        }
    }

    /**
     * showCollectBtn defaults to true when the extra is absent.
     */
    private void getDataFromIntent() {
        Intent i = getIntent();
        activeId = i.getStringExtra("activeId");
        activeName = i.getStringExtra("activeName");
        className = i.getStringExtra("className");
        themeId = i.getStringExtra("themeId");
        themeName = i.getStringExtra("themeName");
        localResources = i.getParcelableArrayListExtra("data");
        showCollectBtn = i.getBooleanExtra(KEY_SHOW_COLLECT_BTN, true);
    }

    /**
     * Clears everything and rebuilds the spacer plus one wrapper per row, so the rows always match
     * the current mData.
     */
    private void refreshViews() {
        layoutContent.removeAllViews();

        View topView = new View(this);
        // With COMPLEX_UNIT_PX, applyDimension returns the value unchanged, so height equals the
        // dimension's pixel size.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX
                , getResources().getDimensionPixelSize(R.dimen.active_helper_blank_height),
                getResources().getDisplayMetrics());
        LinearLayout.LayoutParams topParam = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, height);
        topView.setLayoutParams(topParam);
        layoutContent.addView(topView);

        // Integer division plus one always leaves a trailing row for the end marker: 5 items give
        // 5/3+1 = 2 rows, 6 items give 3 rows with the last holding no items, and 0 items give 1
        // row.
        row = mData.size() / columNum + 1;
        for (int i = 0; i < row; i++) {
            addRowLayout(i,i == row - 1);
        }

    }

    /**
     * Retry reruns the server fetch; setEmptyType receives the same codes that getDataFromServer
     * sets around its request.
     */
    private void findViews() {
        layoutContent = (LinearLayout) findViewById(R.id.layout_content);
        emptyView = (NormalEmptyView) findViewById(R.id.empty_view);
        emptyView.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDataFromServer();
            }
        });
        emptyView.setEmptyType(3);
    }

    /**
     * Derives each item's done flag from its stored click time; an empty or null list leaves mData
     * empty.
     */
    private void refreshData(){
        mData.clear();
        if (activeResources == null || activeResources.size() == 0) {
            return;
        }

        for (ActiveResource resource : activeResources) {
            CourseBean item = new CourseBean();
            item.setResource(resource);
            long interval = 0;
            if(resource.getId() != null){
                // A missing key reads as 0, so interval becomes the current time, far above an
                // hour, and the item is not done.
                interval = System.currentTimeMillis() - sp.getLong(resource.getId(),0);
            }else{
                // Resources without an id are dropped, so mData indices can differ from
                // activeResources indices.
                continue;
            }

            // For example, a click 10 minutes ago gives 600,000 < 3,600,000, so the item is done;
            // a click 2 hours ago gives 7,200,000, and its key is removed.
            if(interval < availableTime){
                item.setDone(true);
            }else if(interval != 0){
                SharedPreferences.Editor editor = sp.edit();
                editor.remove(resource.getId()).commit();
            }

            mData.add(item);
        }
    }

    private PlayResourceToTvListener mPlayResourceToTvListener;

    private PadServiceController mPadServiceController;

    /**
     * Clears every done flag and its stored timestamp, so the whole grid shows as not yet opened.
     */
    public void startCourseAction(View view) {
        SharedPreferences.Editor editor = sp.edit();
        for (CourseBean bean: mData) {
            bean.setDone(false);
            editor.remove(bean.getResource().getId()).commit();
        }
        refreshViews();
        ZYAgentClass.onEvent(this, "活动助手", "点击了开始课程");
    }

    /**
     * The empty view is set to code 1 while loading, to 3 on success and to 2 on failure. On
     * failure activeResources keeps its previous value, so the current grid remains.
     */
    private void getDataFromServer() {
        RequestManager requestManager = RequestManager.getInstance(getApplicationContext());
        RequestManager.Request request= RequestBuilder.getActiveDetailByIdRequest(activeId);
        emptyView.setEmptyType(1);
        requestManager.requestData(request, new RequestManager.DataLoadListener() {
            @Override
            public void onSuccess(int actionId, String response) {
                ActiveDetail resourceListBean = ActiveDetailParser.parseJsonToActiveDetail(response);

                // The response replaces the shown list wholesale before the rows are rebuilt.
                activeResources = resourceListBean.getActiveAssistantResourceList();
                emptyView.setEmptyType(3);

                updateEmptyViewShow(layoutContent, activeResources, emptyView);

                refreshData();
                refreshViews();
            }

            @Override
            public void onFailure(Throwable error, String msg) {
                emptyView.setEmptyType(2);
                updateEmptyViewShow(layoutContent, activeResources, emptyView);
            }
        }, 506);
    }

    /**
     * Links the login launched by collectListener to the result handled in notifyActivityResult.
     */
    private static final int LOGIN_REQUEST_CODE = 100;

    private void addRowLayout(int row,boolean isEndRow) {
        // Subtracting the spacer gives the number of row wrappers already present; after
        // refreshViews this starts at 0.
        int childSize = layoutContent.getChildCount() - 1;
        // Rows are requested in increasing order, so each call here creates exactly the one
        // missing wrapper for this row.
        if (row > childSize - 1) {
            for (int i = childSize; i <= row; i++) {
                RelativeLayout rowLayout = new RelativeLayout(this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                rowLayout.setLayoutParams(layoutParams);
                // Backgrounds alternate by row parity, and the first row uses its own drawable.
                int rawId = (i % 2 == 0 ? R.drawable.active_bg_2 : R.drawable.active_bg_1);
                if (row == 0) {
                    rawId = R.drawable.active_bg_0;
                }
                rowLayout.setBackground(getResources().getDrawable(rawId));
                // Every row layout gets the same id; the end marker's alignment rule resolves it
                // only among siblings in its own wrapper.
                rowLayout.setId(R.id.id_active_item_layout);

                RelativeLayout rootLayout = new RelativeLayout(this);
                //走居中方式
                rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                rootLayout.addView(rowLayout);
                // Without this, the end marker's negative margins would be clipped by the wrapper.
                rootLayout.setClipChildren(false);
                layoutContent.addView(rootLayout);
            }
        }

        // The +1 skips the spacer at child 0.
        ViewGroup root = (ViewGroup) layoutContent.getChildAt(row + 1);
        RelativeLayout rowLayout = (RelativeLayout) root.getChildAt(0);
        rowLayout.removeAllViews();

        // Only the first row carries the leading icon and the start label, whose click resets all
        // progress through startCourseAction.
        if (row == 0) {
            ImageView image = new ImageView(this);
            image.setBackground(getResources().getDrawable(R.drawable.active_icon));
            RelativeLayout.LayoutParams iParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            iParam.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX
                    , getResources().getDimensionPixelSize(R.dimen.active_helper_start_margin_top),
                    getResources().getDisplayMetrics());
            image.setLayoutParams(iParam);
            image.setId(R.id.id_active_icon);
            rowLayout.addView(image);


            ImageView startLabel = new ImageView(this);
            startLabel.setBackground(getResources().getDrawable(R.drawable.active_icon_start));
            RelativeLayout.LayoutParams startParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            startParam.addRule(RelativeLayout.RIGHT_OF, R.id.id_active_icon);
            startParam.topMargin = 5;

            startLabel.setLayoutParams(startParam);
            startLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startCourseAction(v);
                }
            });
            rowLayout.addView(startLabel);
        }

        // The marker goes where the snake ends: even rows run left to right and end on the right,
        // while odd rows are reversed and end on the left. It is added to the wrapper as a sibling
        // of the row layout so that it can align to the row's edge.
        if(isEndRow){
            View endLayout = createActiveEndView();

            RelativeLayout.LayoutParams endParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int direction = RelativeLayout.ALIGN_LEFT;
            if(row % 2 == 0){
                direction = RelativeLayout.ALIGN_RIGHT;
                endParam.rightMargin = -10;
            }else{
                endParam.leftMargin = - 10;
            }
            endParam.addRule(direction,R.id.id_active_item_layout);
            endParam.topMargin = 20;

            endLayout.setLayoutParams(endParam);
            ((ViewGroup)rowLayout.getParent()).addView(endLayout);
        }
        // The items are added last, so on row 0 they come after the icon and start label.
        rowLayout.addView(createRowItemLayout(row));
    }

    /**
     * Builds a vertical column with an icon above the end label; tapping the end label starts
     * sharing through startMission. Both images share one params object, so both get the 10 px
     * bottom margin.
     */
    private View createActiveEndView(){
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ImageView startLabel = new ImageView(this);
        startLabel.setBackground(getResources().getDrawable(R.drawable.active_icon));
        params.bottomMargin = 10;
        startLabel.setLayoutParams(params);

        ImageView endLabel = new ImageView(this);
        endLabel.setBackground(getResources().getDrawable(R.drawable.active_icon_end));
        endLabel.setLayoutParams(params);
        endLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMission();
            }
        });

        root.addView(startLabel);
        root.addView(endLabel);

        return root;
    }

    /**
     * 启动推送任务
     * */
    private void startMission() {
        // Three outcomes: no teacher opens login, a teacher with no classes gets a message, and
        // otherwise the sharing dialog opens. The analytics event is logged in all three cases.
        Teacher teacher = ZYPreference.getInstance(mCtx).getLoginTeacher();
        if(teacher == null){
            showToastMsg("请先登录");
            startActivity(new Intent(this, UserCenterActivity.class));
        }else if(teacher != null && teacher.getClasses().size() == 0){
            showToastMsg("您还没有所属班级，无法进行分享");
        }else{
            SharedDialogActivity.startActivity(this, activeResource, activeName, activeId);
        }
        ZYAgentClass.onEvent(mCtx,"推送家长", "推送家长点击次数");
    }

    /**
     *查询是否存在推送的数据
     */
    private void getPushDataFromServer() {
        // Runs alongside the detail request. On failure activeResource is left as it was.
        RequestManager requestManager = RequestManager.getInstance(getApplicationContext());
        RequestManager.Request request= RequestBuilder.getActiveSharedResource(activeId);
        requestManager.requestData(request, new RequestManager.DataLoadListener() {
            @Override
            public void onSuccess(int actionId, String response) {
                activeResource = ActiveSharedResourceParser.parseJsonToActiveResourceList(response);
            }

            @Override
            public void onFailure(Throwable error, String msg) {
            }
        }, 506);
    }

    /**
     * Builds one horizontal strip of columNum items. Odd rows map columns right to left so the
     * numbering snakes: for row 1 and i = 0, realI = 2, position = 3*1+2 = 5, and the number shown
     * is "6".
     */
    private View createRowItemLayout(int row) {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX
                , getResources().getDimensionPixelSize(R.dimen.active_helper_item_move_size),
                getResources().getDisplayMetrics());

        layout.setLayoutParams(params);

        LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        itemParam.leftMargin = 6;
        itemParam.rightMargin = 6;

        for (int i = 0; i < columNum; i++) {
            LinearLayout item = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_active_item, null);

            Holder holder = new Holder();
            holder.titleView = (TextView) item.findViewById(R.id.active_item_title);
            holder.dotView = item.findViewById(R.id.active_item_dot);
            holder.lineView01 = item.findViewById(R.id.active_item_line01);
            holder.numView = (TextView) item.findViewById(R.id.active_item_num);
            holder.lineView02 = item.findViewById(R.id.active_item_line02);
            holder.descView = (TextView) item.findViewById(R.id.active_item_desc);
            // One params object is shared by all items in the strip, giving each a 6 px margin on
            // both sides.
            item.setLayoutParams(itemParam);

            boolean reverse = row % 2 != 0;

            int realI = i;
            if (reverse) {
                realI = columNum - i - 1;
            }

            holder.position =  columNum * row +  realI;

            CourseBean bean = getDataByRowPosition(row,realI);
            // Slots past the end of mData stay invisible, which keeps the remaining items in their
            // columns.
            if (bean == null) {
                item.setVisibility(View.INVISIBLE);
            } else {
                holder.numView.setText("" + (holder.position + 1 ));
                ActiveResource resource = bean.getResource();

                holder.titleView.setText(resource == null ? "":resource.getFileName());
                holder.descView.setText(resource == null ? "":resource.getHelperIntro());

                if(bean.isDone()){
                    viewSelectedShow(holder);
                }
            }

            item.setOnClickListener(itemClickListener);
            // The holder lets the shared click listener find the item's views and its index in
            // mData.
            item.setTag(holder);
            layout.addView(item);
        }
        return layout;
    }

    /**
     * Returns null when the flat index 3*row+position is at or beyond mData's size.
     */
    private CourseBean getDataByRowPosition(int row, int position) {

        int p = columNum * row + position;
        if(p < mData.size()){
            return mData.get(p);
        }
        return null;
    }

    /**
     * Highlights the item and records its click time so it still shows as done after a rebuild
     * within the hour. It then sends the resource to the TV when one is connected, and otherwise
     * opens the file.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getTag() !=  null){
                Holder holder = (Holder) v.getTag();
                CourseBean resource = mData.get(holder.position);

                viewSelectedShow(holder);
                // Any exception raised while building the analytics label is ignored, so the click
                // still proceeds.
                try {
                    ZYAgentClass.onEvent(ActiveHelperActivity.this, "活动助手", "点击了课程:" + resource.getResource().getActivityName());
                } catch (Exception e) {
                }

                resource.setDone(true);

                SharedPreferences.Editor edit = sp.edit();
                edit.putLong(resource.getResource().getId(), System.currentTimeMillis()).commit();

                if (ZYPreference.getInstance(ActiveHelperActivity.this).getConnectedTv()) {
                    mPlayResourceToTvListener.playResourceToTv(resource.getResource());
                } else {
                    ResourceOpenUtil.openResourceFile(ActiveHelperActivity.this, resource.getResource(),themeId);
                }

            }
        }
    };

    /**
     * Paints the item's title, lines and description in the highlight color and selects the dot
     * and number views, which then show their selected state.
     */
    private void viewSelectedShow(Holder holder) {
        int color = getResources().getColor(R.color.red_ed867a);

        holder.titleView.setTextColor(color);
        holder.dotView.setSelected(true);

        holder.lineView01.setBackgroundColor(color);

        holder.numView.setSelected(true);

        holder.lineView02.setBackgroundColor(color);

        holder.descView.setBackgroundColor(color);
    }

    /**
     * Caches an item's subviews; position is the item's index in mData.
     */
    class Holder{
        TextView titleView;
        View dotView;
        TextView numView;
        View lineView01;
        View lineView02;
        TextView descView;

        int position;
    }

    /**
     * Title and page-selection events are posted on every resume so that the hosting screen
     * reflects this page again after returning from another screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        postView2Group();
        Event.AssaintPageSelectedEvent assaintPageSelectedEvent = new Event.AssaintPageSelectedEvent();
        if (showCollectBtn) {
            // The selected flag is always the inverse of showCollectBtn.
            assaintPageSelectedEvent.selectedAssaintPage = false;
        } else {
            assaintPageSelectedEvent.selectedAssaintPage = true;
        }
        EventBus.getDefault().post(assaintPageSelectedEvent);
    }

    /**
     * Builds the title from whichever names are present: with themeName "A" and no activeName it
     * is "角色主题课程 - A - 活动助手", and with neither it is just "活动助手".
     */
    private void postView2Group() {
        Event.TitleEvent titleEvent = new Event.TitleEvent();
        StringBuffer sb = new StringBuffer();
        if (!TextUtils.isEmpty(themeName) || !TextUtils.isEmpty(activeName)) {
            sb.append("角色主题课程");
            if (!TextUtils.isEmpty(themeName)) {
                sb.append(" - " + themeName);
            }
            if (!TextUtils.isEmpty(activeName)) {
                sb.append(" - " + activeName);
            }
            sb.append(" - ");
        }
        sb.append("活动助手");
        titleEvent.title = sb.toString();
        titleEvent.showBackBtn = showCollectBtn;

        TextView textView = new TextView(this);
        textView.setBackground(getResources().getDrawable(R.drawable.shape_corner_white_trans));
        textView.setText("点击收藏");
        textView.setPadding(20, 10, 20, 10);
        textView.setOnClickListener(collectListener);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.post_txt_size));
        textView.setTextColor(getResources().getColor(R.color.white));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
        params.rightMargin = 20;
        textView.setLayoutParams(params);
        // The collect button view is always built but is attached to the event only when
        // showCollectBtn is true.
        if (showCollectBtn) {
            titleEvent.optionLayout = textView;
        }

        EventBus.getDefault().post(titleEvent);
    }

    /**
     * A user who is not logged in is sent to login with LOGIN_REQUEST_CODE, and the collect
     * request is sent once that login returns OK.
     */
    private View.OnClickListener collectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 判断是否登陆，否则进行登陆
            if (!ZYPreference.getInstance(mCtx).isLogin()) {
                showToastMsg("需要登陆后收藏");
                startZyActivityForResult(new Intent(ActiveHelperActivity.this, UserCenterActivity.class), LOGIN_REQUEST_CODE);
            } else {
                addToCollected();

            }
        }
    };

    /**
     * Reads the teacher id directly, so it is called only after an isLogin check or a successful
     * login result.
     */
    private void addToCollected() {
        Teacher teacher = ZYPreference.getInstance(mCtx).getLoginTeacher();
        RequestManager requestManager = RequestManager.getInstance(mCtx.getApplicationContext());
        RequestManager.Request request = RequestBuilder.getCollectActiveRequest(teacher.getId(),
                activeId, activeName, themeName, className);
        requestManager.requestData(request, new RequestManager.DataLoadListener() {
            @Override
            public void onSuccess(int actionId, String response) {
                showToastMsg("收藏成功");
            }

            @Override
            public void onFailure(Throwable error, String msg) {
                showToastMsg("收藏失败，请稍后重试");
            }
        }, 504);
    }

    /**
     * Returns true only when the result is the login started for collecting and it succeeded.
     */
    @Override
    protected boolean notifyActivityResult(int requestCode, int resultCode, Intent data) {
        super.notifyActivityResult(requestCode, resultCode, data);
        if (requestCode == LOGIN_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            addToCollected();
            return true;
        }
        return false;
    }

    @Override
    protected void clearActivityImpl() {
        // Pairs with the register call in createActivityImpl so that onEventMainThread stops
        // receiving events.
        EventBus.getDefault().unregister(this);
    }
}
