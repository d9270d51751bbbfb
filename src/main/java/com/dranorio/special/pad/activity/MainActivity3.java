/*
 * Shows a grid of themes for one of three class levels, chosen by three tabs. On creation it
 * requests a top-level list and stores entries with the three level names in classBeans slots 0 to
 * 2, then selects slot 0. A selected class takes two more requests: its theme list is searched for
 * the entry named "角色主题课程", and that entry's contents fill the grid. The tab clicks, the retry
 * button and the theme clicks all share classBeans and classSelected. Theme clicks post a
 * PageEvent carrying an Intent over EventBus instead of starting an activity here.
 */
package com.dranorio.special.pad.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dranorio.special.busybox.net.RequestManager;
import com.dranorio.special.pad.Constant;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.adapter.ThemeClassCourseAdapter;
import com.dranorio.special.pad.data.bean.Classes;
import com.dranorio.special.pad.data.bean.Theme;
import com.dranorio.special.pad.data.bean.parser.ThemeListParser;
import com.dranorio.special.pad.event.Event;
import com.dranorio.special.pad.framework.ZYActivity;
import com.dranorio.special.pad.net.RequestBuilder;
import com.dranorio.special.pad.view.NormalEmptyView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.velvoNo.util.Logger;

/**
 * 统一三班课页（小班课、中班课、大班课）
 */
public class MainActivity3 extends ZYActivity implements
        View.OnClickListener {
    public static final String TAG = "MainActivity3";

    /**
     * 小班课程、中班课程、大班课程
     */
    private TextView tvSmall, tvMiddle, tvBig;
    // 服务器端返回的GridView数据集
    private List<Theme> data;
    // GridView与数据绑定的Adapter
    private ThemeClassCourseAdapter adapter;
    // GridView控件
    private GridView gridView;
    private NormalEmptyView mEmptyView;
    /**小、中、大班三个bean对象*/
    private Classes[] classBeans = new Classes[3];
    /**当前选中*/
    private int classSelected = 0;

    @Override
    protected void createActivityImpl() {
        Logger.d(TAG, "调用了createActivityImpl");
        setContentView(R.layout.activity_main_layout3);
        findviews();
        initAdapter();
        setListeners();
        requestDataFromServer();
    }

    private void findviews() {
        gridView = (GridView) findViewById(R.id.gv_act_main3);
        tvSmall = (TextView) findViewById(R.id.tv_class_small);
        tvMiddle = (TextView) findViewById(R.id.tv_class_middle);
        tvBig = (TextView) findViewById(R.id.tv_class_big);
        mEmptyView = (NormalEmptyView) findViewById(R.id.empty_view);
        mEmptyView.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the first list request succeeds, classBeans[0] stays null, so a retry
                // repeats the top-level request, as it does while the selected class never came
                // back from the server; otherwise it re-requests only the currently selected class.
                if (classBeans[0] == null || classBeans[classSelected] == null){
                    requestDataFromServer();//如果前一次数据都没有请求回来，则重新开始一级页面的请求
                }else{
                    requestDataByClassId(classBeans[classSelected].classId);
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Posted on every resume rather than once, so the title is sent again each time this page
        // comes back to the front.
        postView2Group();
    }

    /**
     * onResume时调用，通知标题栏更新标题并隐藏返回按钮
     */
    private void postView2Group() {
        Event.TitleEvent titleEvent = new Event.TitleEvent();
        titleEvent.title = Constant.CLASS_NAME;
        titleEvent.showBackBtn = false;
        EventBus.getDefault().post(titleEvent);
    }

    /**
     * 设置监听器
     */
    private void setListeners() {
        tvSmall.setOnClickListener(this);
        tvMiddle.setOnClickListener(this);
        tvBig.setOnClickListener(this);
    }

    /**
     * Builds the same extras as the adapter's theme listener, but when Constant.IS_FINE_CLASS is
     * false it targets ThemeCourseNewActivity instead of ThemeCourseGroupActivity.
     */
    private void itemClick(int position) {
        Event.PageEvent event = new Event.PageEvent();
        Intent i = null;
        if (Constant.IS_FINE_CLASS){
            i = new Intent(this, ThemeCourseActivity.class);
        }else{
            i = new Intent(this, ThemeCourseNewActivity.class);
        }
        Theme theme = data.get(position);
        i.putExtra("theme_id_key", theme.id);
        i.putExtra("name", theme.name);
        i.putExtra("pic", theme.pictrueClass);
        // The "class" extra is the first two characters of the selected class name; for example,
        // "小班课程" gives "小班".
        i.putExtra("class",  classBeans[classSelected].name.substring(0, 2));
        event.pageIntent = i;
        EventBus.getDefault().post(event);
    }

    /**
     * 初始化数据集，和适配器，并设置适配器
     */
    private void initAdapter() {
        data = new ArrayList<Theme>();
        adapter = new ThemeClassCourseAdapter(this);
        // The adapter holds this same list instance, so later clear and addAll calls followed by
        // notifyDataSetChanged refresh the grid without setting the adapter again.
        adapter.setDataSet(data);
        // The grid shows mEmptyView whenever the adapter has no items, so the empty view types set
        // by the requests are visible only while data is empty.
        gridView.setEmptyView(mEmptyView);
        gridView.setAdapter(adapter);
        adapter.setOnThemeClickListener(new ThemeClassCourseAdapter.OnThemeClickListener() {
            @Override
            public void onThemeClickListener(Theme theme) {
                Event.PageEvent event = new Event.PageEvent();
                Intent i = null;
                if (Constant.IS_FINE_CLASS){
                    i = new Intent(MainActivity3.this, ThemeCourseActivity.class);
                }else{
                    i = new Intent(MainActivity3.this, ThemeCourseGroupActivity.class);
                }
                i.putExtra("theme_id_key", theme.id);
                i.putExtra("name", theme.name);
                i.putExtra("pic", theme.pictrueClass);
                i.putExtra("class",  classBeans[classSelected].name.substring(0, 2));
                event.pageIntent = i;
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * 从服务端获取数据
     */
    private void requestDataFromServer() {
        RequestManager mRequestManager = RequestManager.getInstance(mCtx.getApplicationContext());
        // Constant.IS_FINE_CLASS picks one of two fixed request arguments, so both modes share the
        // parsing and selection flow below.
        RequestManager.Request request  = RequestBuilder.getThemeOrDrawBookDataRequest(Constant.IS_FINE_CLASS ? "914&td=353355" : "3281&td=353365");
        mEmptyView.setEmptyType(1);
        mRequestManager.requestData(request, new RequestManager.DataLoadListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                mEmptyView.setEmptyType(3);
                // The empty view type is set before the list is parsed, so it changes even when
                // the content later turns out to be unusable.
                parseServerData(content);
            }

            @Override
            public void onFailure(Throwable error, String msg) {
                mEmptyView.setEmptyType(2);
            }
        }, 506);
    }

    /**
     * 解析数据
     *
     * @param content
     */
    private void parseServerData(String content) {
        // Empty content leaves classBeans, classSelected and the grid as they were.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(content);
            JSONObject object = (JSONObject) jsonObject.opt("object");
            JSONArray jsonArray = object.optJSONArray("specials");
            for (int i = 0; i < jsonArray.length(); i++) {
                String className = jsonArray.getJSONObject(i).getString("name");
                Classes _tempClass = new Classes();
                _tempClass.classId = jsonArray.getJSONObject(i).getString("id");
                _tempClass.name = className;
                // Names other than the three levels are ignored, and if a level name appears
                // twice, the later entry overwrites the earlier one in its slot.
                switch (className){
                    case "小班课程":
                        classBeans[0] = _tempClass;
                        break;
                    case  "中班课程":
                        classBeans[1] = _tempClass;
                        break;
                    case "大班课程":
                        classBeans[2] = _tempClass;
                        break;

                }
            }
            // After a successful parse, the page always opens on the small class.
            classSelected = 0;
            selectClass(0);
        } catch (Exception e) {
        }
    }

    /**
     * The parameter shadows the field of the same name. The method highlights the tab, then either
     * empties the grid or starts the two-step request for that class.
     */
    private void selectClass(int classSelected){
        selectView(classSelected);
        // An empty slot or an empty id updates the tab highlight and empties the grid, as that
        // class has no themes to show.
        if (classBeans[classSelected] == null || TextUtils.isEmpty(classBeans[classSelected].classId)) {
            data.clear();
            adapter.notifyDataSetChanged();
            return;
        }
        requestDataByClassId(classBeans[classSelected].classId);
    }
    /**
     * All three tabs are cleared first so that exactly one is highlighted; a position outside 0 to
     * 2 leaves none highlighted.
     */
    private void selectView(int position){
        tvSmall.setSelected(false);
        tvMiddle.setSelected(false);
        tvBig.setSelected(false);
        switch (position){
            case 0:
                tvSmall.setSelected(true);
                break;
            case 1:
                tvMiddle.setSelected(true);
                break;
            case 2:
                tvBig.setSelected(true);
                break;
        }

    }

    /**
     * The first step fetches the class's theme list only to find the entry named "角色主题课程" and pass
     * its id to requestThemeById. If there is no match or the list is empty, the grid keeps
     * whatever it showed before.
     */
    private void requestDataByClassId(String classId){
        RequestManager mRequestManager = RequestManager.getInstance(getApplicationContext());
        RequestManager.Request request  = RequestBuilder.getThemeByClassIdRequest(classId);
        mEmptyView.setEmptyType(1);
        mRequestManager.requestData(request, new RequestManager.DataLoadListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                mEmptyView.setEmptyType(3);
                List<Theme> list = ThemeListParser.parseJsonToThemeListl(content);
                if (list != null && list.size() > 0) {
                    for (Theme theme : list) {
                        //我们只请求id 为 ”角色主题课程“的那一个
                        if("角色主题课程".equals(theme.name)){
                            requestThemeById(theme.id);
                            break;
                        }
                    }
                }
            }
            @Override
            public void onFailure(Throwable error, String msg) {
                mEmptyView.setEmptyType(2);

            }
        }, 506);
    }

    /**
     * The second step replaces the grid's whole data set with the themes returned for the given
     * id.
     */
    private void requestThemeById(String themeId){
        RequestManager mRequestManager = RequestManager.getInstance(getApplicationContext());
        RequestManager.Request request  = RequestBuilder.getThemeByClassIdRequest(themeId);
        mEmptyView.setEmptyType(1);
        mRequestManager.requestData(request, new RequestManager.DataLoadListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                mEmptyView.setEmptyType(3);
                // Clearing before adding keeps themes from a previously selected class from mixing
                // with the new ones; an empty or unparsed result leaves the grid empty, which
                // brings up mEmptyView.
                data.clear();
                List<Theme> list = ThemeListParser.parseJsonToThemeListl(content);
                if (list == null || list.size() == 0){
                    //没有解析到结果
                }else{
                    data.addAll(list);
                }
                adapter.notifyDataSetChanged();
                // Scrolls back to the first item so that a new class does not open at the previous
                // scroll position.
                gridView.setSelection(0);
            }

            @Override
            public void onFailure(Throwable error, String msg) {
                mEmptyView.setEmptyType(2);

            }
        }, 506);
    }

    @Override
    protected void clearActivityImpl() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_class_small:
                clickClassByPosition(0);
                break;
            case R.id.tv_class_middle:
                clickClassByPosition(1);
                break;
            case R.id.tv_class_big:
                clickClassByPosition(2);
                break;
        }
    }

    /**
     * Tapping the tab that is already selected does nothing, so it never re-requests; the retry
     * button covers that case.
     */
    private void clickClassByPosition(int position){
        if (classSelected != position){
            classSelected = position;
            selectClass(classSelected);
        }
    }
}
