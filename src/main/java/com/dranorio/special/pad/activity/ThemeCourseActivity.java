/*
 * Shows a theme's course activities in a grid, filtered by stage. createActivityImpl reads the
 * theme from the intent, binds the views and adapter, then getThemeDetails fetches the stage list.
 * On success it calls getGridViewData with the default stage names, which finds the matching stage
 * ids and has getHongdongList load the items into mData for the adapter. The three stage buttons
 * rerun getGridViewData with other names and move the selected state. Each onResume posts a title
 * event over EventBus that carries a download-all button and a guide button. The empty view's type
 * follows each request: 1 before it, 3 on success, 2 on failure.
 */
package com.dranorio.special.pad.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranorio.special.busybox.net.RequestManager;
import com.dranorio.special.pad.Constant;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.ZYAgentClass;
import com.dranorio.special.pad.adapter.ThemeCourseAdapter;
import com.dranorio.special.pad.data.bean.ClassInfosDataBean;
import com.dranorio.special.pad.data.bean.CourseActBean;
import com.dranorio.special.pad.data.bean.CourseActListBean;
import com.dranorio.special.pad.data.bean.InfosBean;
import com.dranorio.special.pad.data.bean.ThemeStage;
import com.dranorio.special.pad.event.Event;
import com.dranorio.special.pad.framework.ZYActivity;
import com.dranorio.special.pad.manager.ResourceManager;
import com.dranorio.special.pad.manager.ThemeResource;
import com.dranorio.special.pad.net.RequestBuilder;
import com.dranorio.special.pad.view.NormalEmptyView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ThemeCourseActivity extends ZYActivity implements View.OnClickListener {

    private GridView gridView;
    private ThemeCourseAdapter adapter;
    /**
     * getHongdongList clears and refills this same instance, which initAdapter hands to the
     * adapter, and then calls notifyDataSetChanged.
     */
    private List<CourseActBean> mData;
    /**
     * Filled from the theme details response and passed to GuideBookActivity; it is still null if
     * the guide button is tapped before the details arrive.
     */
    private ArrayList<InfosBean> infosList;

    private String mThemeName;
    private String mThemeId;
    private String className;

    /**
     * Stages from the theme details; while this is null, getGridViewData requests nothing.
     */
    private ArrayList<ThemeStage> specialList;
    /**
     * Id of the stage last requested, null until a stage matches. The retry listener uses it to
     * choose between reloading the theme details and reloading that stage.
     */
    private String selectedStr;

    private ImageButton perceptionBtn, exploreBtn, shareBtn;
    /**
     * Built on the first onResume and reposted unchanged on later ones.
     */
    private Event.TitleEvent titleEvent;
    private NormalEmptyView emptyView;

    @Override
    protected void createActivityImpl() {
        setContentView(R.layout.activity_theme_course);
        // Order matters: the extras must be read before getThemeDetails uses mThemeId, and
        // findViews must run before initAdapter and getThemeDetails touch gridView and emptyView.
        getDataFromIntent();
        findViews();
        initAdapter();
        setLinsteners();
        getThemeDetails();
        // Marks the perception button to match the default stage names that are requested once the
        // details load.
        perceptionBtn.setSelected(true);
    }

    private void getDataFromIntent() {
        Intent i = getIntent();
        mThemeName = i.getStringExtra("name");
        i.getStringExtra("pic");
        className = i.getStringExtra("class");
        mThemeId = i.getStringExtra("theme_id_key");
    }

    private void findViews() {
        gridView = (GridView) findViewById(R.id.theme_gridview);
        emptyView = (NormalEmptyView) findViewById(R.id.empty_view);
        // Starts at type 3, the same type that each successful request sets.
        emptyView.setEmptyType(3);
        emptyView.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedStr == null) {
                    getThemeDetails();
                } else {
                    getHongdongList(selectedStr);
                }
            }
        });
        // The grid shows emptyView whenever the adapter has no items, so a cleared mData reveals
        // it.
        gridView.setEmptyView(emptyView);
        perceptionBtn = (ImageButton) findViewById(R.id.imagebtn_perception);
        exploreBtn = (ImageButton) findViewById(R.id.imagebtn_explore);
        shareBtn = (ImageButton) findViewById(R.id.imagebtn_share);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reposted on every resume, so subscribers receive this screen's title again each time it
        // comes back to the front.
        postView2Group();
    }

    private void postView2Group() {
        // The views are created only once; later calls post the same event and option layout.
        if (titleEvent == null) {
            titleEvent = new Event.TitleEvent();
            titleEvent.title = Constant.CLASS_NAME + " - " + mThemeName;
            titleEvent.showBackBtn = true;
            final LinearLayout containerLayout = new LinearLayout(this);
            containerLayout.setOrientation(LinearLayout.HORIZONTAL);
            TextView tvDownloadAll = new TextView(this);
            tvDownloadAll.setPadding(14, 8, 14, 8);
            tvDownloadAll.setBackground(getResources().getDrawable(R.drawable.shape_corner_white_trans));
            tvDownloadAll.setTextColor(getResources().getColor(R.color.white));
            tvDownloadAll.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.post_txt_size));
            tvDownloadAll.setText("下载全部课件");
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            containerLayout.setLayoutParams(params);
            // The same params object is also given to both text views, so each of them gets a
            // right margin of 30 px.
            params.rightMargin = 30;
            tvDownloadAll.setLayoutParams(params);
            tvDownloadAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On a limited device the user gets a toast and no download starts.
                    if (Constant.IS_LIMIT_DEVICE) {
                        showToastMsg(R.string.limit_device_download_text);
                        return;
                    }
                    ResourceManager resManager = ResourceManager.getInstance(getApplicationContext());
                    ThemeResource unDownloadThemeResource = resManager.getUnDownloadThemeResourceByThemeId(mThemeId);
                    // A theme resource that is still to be downloaded is queued with a null second
                    // argument. Otherwise the toast tells whether a download is already in
                    // progress or everything has finished.
                    if (unDownloadThemeResource != null) {
                        showToastMsg("添加下载成功");
                        resManager.downloadThemeResource(unDownloadThemeResource, null);
                    } else {
                        if (resManager.getDownloadingThemeResourceByThemeId(mThemeId) != null) {
                            showToastMsg("已添加下载");
                        } else {
                            showToastMsg("已全部下载完成");
                        }
                    }
                }
            });

            TextView tvGuide = new TextView(this);
            tvGuide.setPadding(14, 8, 14, 8);
            tvGuide.setBackground(getResources().getDrawable(R.drawable.shape_corner_white_trans));
            tvGuide.setTextColor(getResources().getColor(R.color.white));
            tvGuide.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.post_txt_size));
            tvGuide.setText("活动教参");
            tvGuide.setLayoutParams(params);
            tvGuide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ThemeCourseActivity.this, GuideBookActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("infosList", infosList);
                    bundle.putString("theme", mThemeName);
                    intent.putExtras(bundle);
                    startGroupActivity(intent);
                }
            });
            containerLayout.addView(tvDownloadAll);
            containerLayout.addView(tvGuide);
            titleEvent.optionLayout = containerLayout;
        }
        EventBus.getDefault().post(titleEvent);
    }

    private void initAdapter() {
        adapter = new ThemeCourseAdapter(mCtx);
        mData = new ArrayList<>();
        adapter.setDataSet(mData);
        gridView.setAdapter(adapter);
        adapter.SetOnItemClickListener(new ThemeCourseAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListenr(CourseActBean courseActBean) {
                // Drops the first character of the URL, so "/a/b.html" becomes "a/b.html". An
                // empty url would throw StringIndexOutOfBoundsException.
                String postfix = courseActBean.url.substring(1);
                Intent i = new Intent();
                i.setClass(ThemeCourseActivity.this, ActiveDetailActivity.class);
                i.putExtra("themeid", mThemeId);
                i.putExtra("url", postfix);
                i.putExtra("category", courseActBean.appName);
                i.putExtra("theme", mThemeName);
                i.putExtra("className", className);
                startGroupActivity(i);
                // Logs an analytics event with the activity name after the detail screen is
                // started.
                ZYAgentClass.onEvent(ThemeCourseActivity.this, "主题点击", courseActBean.activityName);
            }
        });
    }

    private void setLinsteners() {
        perceptionBtn.setOnClickListener(this);
        exploreBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
    }


    /**
     * 根据主题id获取主题详情
     */
    private void getThemeDetails() {
        // With an empty theme id no request is made, and the empty view keeps its current type.
        if (!TextUtils.isEmpty(mThemeId)) {
            RequestManager requestManager = RequestManager.getInstance(getApplicationContext());
            RequestManager.Request courseRequest = RequestBuilder.getThemeDetailRequest(mThemeId);
            emptyView.setEmptyType(1);
            requestManager.requestData(courseRequest, new RequestManager.DataLoadListener() {
                @Override
                public void onSuccess(int method, String rspData) {
                    emptyView.setEmptyType(3);
                    ClassInfosDataBean classInfosDataBean = ClassInfosDataBean.parseJson(rspData);
                    //获取有效信息：阶段列表，班级列表，
                    infosList = classInfosDataBean.infosList;
                    specialList = classInfosDataBean.themeStages;
                    // In fine-class mode the layout holding the stage buttons is hidden, so only
                    // the default stages can be shown.
                    if (Constant.IS_FINE_CLASS) {
                        findViewById(R.id.stage_layout).setVisibility(View.GONE);
                    }
                    // Loads the default stages as soon as the details arrive, matching the
                    // preselected perception button.
                    getGridViewData("认知阶段", "感知阶段");
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    emptyView.setEmptyType(2);
                }
            }, 506);
        }
    }

    /**
     * 获取主题详情后调用该方法
     *
     * @param typeName 要显示的阶段，传不同数量的参数可显示相应数量显示的
     */
    private void getGridViewData(String... typeName) {
        if (specialList != null) {
            // The inner break only stops checking names for one stage, so every matching stage
            // starts its own request. If both default names match, two requests run and each
            // clears mData on success. The grid then shows whichever answers last, and selectedStr
            // holds the later stage in the list.
            for (ThemeStage specialsBean : specialList) {
                for (String str : typeName) {
                    if (str.equals(specialsBean.name)) {
                        selectedStr = specialsBean.id;
                        getHongdongList(specialsBean.id);
                        break;
                    }
                }
            }
        }
    }

    /**
     * 根据主题id获取课程列表
     */
    private void getHongdongList(String themeId) {
        RequestManager requestManager = RequestManager.getInstance(getApplicationContext());
        // The stage id goes through the same request builder that getThemeDetails uses for the
        // theme id.
        RequestManager.Request groupActRequest = RequestBuilder.getThemeDetailRequest(themeId);
        emptyView.setEmptyType(1);
        requestManager.requestData(groupActRequest, new RequestManager.DataLoadListener() {

            @Override
            public void onSuccess(int method, String rspData) {
                emptyView.setEmptyType(3);
                CourseActListBean courseActListBean = CourseActListBean.parseJson(rspData);
                // Cleared even when parsing yields nothing, so an empty or unparsable response
                // leaves an empty grid and the empty view shows.
                mData.clear();
                if (courseActListBean != null && courseActListBean.resourceBeans != null && courseActListBean.resourceBeans.size() != 0) {
                    for (CourseActBean bean : courseActListBean.resourceBeans) {
                        mData.add(bean);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // On failure mData keeps its previous items.
                emptyView.setEmptyType(2);
            }
        }, 506);
    }

    private void clearSelected() {
        // All three are reset first so that exactly one button is selected after each click.
        perceptionBtn.setSelected(false);
        exploreBtn.setSelected(false);
        shareBtn.setSelected(false);
    }

    @Override
    protected void clearActivityImpl() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imagebtn_perception:
                // The new stage is requested before the selection moves to its button.
                getGridViewData("认知阶段", "感知阶段");
                clearSelected();
                perceptionBtn.setSelected(true);
                break;
            case R.id.imagebtn_explore:
                getGridViewData("探索阶段");
                clearSelected();
                exploreBtn.setSelected(true);
                break;
            case R.id.imagebtn_share:
                getGridViewData("分享阶段");
                clearSelected();
                shareBtn.setSelected(true);
                break;
        }
    }
}
