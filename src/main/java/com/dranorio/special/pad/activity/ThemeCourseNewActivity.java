/*
 * Shows one theme's course plan as a five-week grid of activities, plus up to three area-activity
 * shortcuts. On creation it reads the theme extras, builds an empty 5×6 table whose first column
 * holds week labels, and requests the theme details. That reply fills the area-activity buttons
 * and yields a stage list, and each recognised stage triggers its own request into one of three
 * per-stage lists. Every stage reply redraws the grid from all three lists in feel, explore, share
 * order, so replies may arrive in any order. On each resume a cached title event carrying a guide
 * button is posted on the EventBus.
 */
package com.dranorio.special.pad.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dranorio.special.busybox.net.RequestManager;
import com.dranorio.special.pad.Constant;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.ZYAgentClass;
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

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 新主题详情布局
 */
public class ThemeCourseNewActivity extends ZYActivity {

    /**
     * Stage names from the server that getStageActiveData matches exactly; both this name and
     * STAGE_FEEL_NAME_2 feed the feel stage list.
     */
    private static final String STAGE_FEEL_NAME = "认知阶段";
    private static final String STAGE_FEEL_NAME_2 = "感知阶段";
    private static final String STAGE_EXPLORE_NAME = "探索阶段";
    private static final String STAGE_SHARE_NAME = "分享阶段";

    /**
     * Title prefixes that pick area activities out of the theme's info list and set their order
     * and background; the text after the '#' becomes the button label.
     */
    private static final String AREA_ACTIVE_FEEL_PREFIX = "感知#";
    private static final String AREA_ACTIVE_EXPLORE_PREFIX = "探索#";
    private static final String AREA_ACTIVE_SHARE_PREFIX = "分享#";


    private String selectedStr;
    private String className;
    /**
     * Concatenation of the three stage lists, rebuilt on every redraw; entry i goes to the i-th
     * activity cell.
     */
    private ArrayList<CourseActBean> mDataSet = new ArrayList<>();
    private LinearLayout mAreaActiveLayout;
    private TextView mAreaActiveTitle;
    /**
     * Info entries from the latest theme detail reply; they are handed to the guide screen and
     * scanned for area activities.
     */
    private ArrayList<InfosBean> mActiveReferences = new ArrayList<>();
    private String mThemeName;
    private ArrayList<InfosBean> mAreaActiveDatas = new ArrayList<>();

    private ArrayList<ThemeStage> mThemeStages = new ArrayList<>();

    /**
     * Per-stage activity lists, each replaced wholesale by the reply to its own request.
     */
    private ArrayList<CourseActBean> mFeelStageDataSet = new ArrayList<>();
    private ArrayList<CourseActBean> mExploreStageDataSet = new ArrayList<>();
    private ArrayList<CourseActBean> mShareStageDataSet = new ArrayList<>();

    /**
     * The 25 activity cells in row-major order (five weeks × five columns), without the week label
     * column; data index i lands in week i / 5, column i % 5 + 1.
     */
    private ArrayList<RelativeLayout> mActiveTabelCells = new ArrayList<>();

    private TableLayout mActiveTableLayout;
    /**
     * Pixel size of one dp, used as the gap between cells and below each row.
     */
    private int mOneDp2Px = 0;
    private LayoutInflater inflater;
    private String mThemeId;

    /**
     * Labels for the five table rows, indexed by row.
     */
    private String[] oneCells = {"第一周","第二周","第三周","第四周","第五周"};


    @Override
    protected void createActivityImpl() {
        // Extras must be read before the request step because the theme id drives getThemeDetails,
        // and the inflater must exist before createActiveTable inflates cells.
        setContentView(R.layout.activity_theme_course_new);
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        getDataFromIntent();
        initView();
        getThemeDetails();
    }

    /**
     * Only the name, class and theme id extras are kept.
     */
    private void getDataFromIntent() {
        Intent intent = getIntent();
        mThemeName = intent.getStringExtra("name");
        intent.getStringExtra("pic");
        className = intent.getStringExtra("class");
        mThemeId = intent.getStringExtra("theme_id_key");
    }

    private void initView() {
        mActiveTableLayout = (TableLayout) findViewById(R.id.active_table_layout);
        mAreaActiveLayout = (LinearLayout) findViewById(R.id.area_active_root_layout);
        mAreaActiveTitle = (TextView) findViewById(R.id.area_active_title);

        createActiveTable(mActiveTableLayout);

    }

    private void createActiveTable(TableLayout activeTableLayout) {
        // Dimensions are read in pixels, so gaps and cell heights follow screen density.
        mOneDp2Px = (int) getResources().getDimension(R.dimen.one_dp);
        int tableCellHeight = (int) getResources().getDimension(R.dimen.active_table_cell_height);
        TableRow.LayoutParams tableRowParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        TableRow.LayoutParams tableCellParams;
        TableRow.LayoutParams lastTableCellParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT);
        lastTableCellParams.weight = 1;
        lastTableCellParams.rightMargin = 0;
        TableRow tableRow;
        RelativeLayout tableCell;
        TextView textview;

        // Builds five rows of six cells: column 0 gets weight 0.8 and the week label, columns 1 to
        // 5 get weight 1 each, so a row splits 0.8 : 5 of its width; every cell except the last
        // has a one-dp right margin as a divider.
        for (int i = 0; i < 5; i++) {
            tableRow = new TableRow(this);
            tableRow.setPadding(mOneDp2Px, 0, mOneDp2Px, mOneDp2Px);
            for (int j = 0; j < 6; j++) {
                tableCellParams = new TableRow.LayoutParams(0, tableCellHeight);
                if (j == 0) {
                    tableCellParams.weight = 0.8f;
                } else {
                    tableCellParams.weight = 1;
                }
                if (j == 5) {
                    tableCellParams.rightMargin = 0;
                } else {
                    tableCellParams.rightMargin = mOneDp2Px;
                }
                tableCell = (RelativeLayout) inflater.inflate(R.layout.active_table_cel, null);
                textview = (TextView) tableCell.findViewById(R.id.actviename_text);
                if (j == 0) {
                    textview.setText(oneCells[i]);
                    textview.setVisibility(View.VISIBLE);
                    //设置粗体
                    textview.getPaint().setFakeBoldText(true);
                    textview.setTextColor(getResources().getColor(R.color.active_table_cell_bold));
                } else {
                    // Only activity cells are recorded, so mActiveTabelCells ends with 5 × 5 = 25
                    // entries whose text stays empty until data arrives.
                    mActiveTabelCells.add(tableCell);
                    textview.setTextColor(getResources().getColor(R.color.active_table_cell_normal));
                    textview.setTextSize(18);
                }
                tableRow.addView(tableCell, tableCellParams);
            }
            activeTableLayout.addView(tableRow, tableRowParams);
        }
    }

    /**
     * Built on the first resume and then re-posted unchanged.
     */
    private Event.TitleEvent titleEvent;

    @Override
    protected void onResume() {
        super.onResume();
        // Posted on every resume, not only at creation, so the title event goes out each time the
        // screen returns to the front.
        postView2Group();
    }

    private void postView2Group() {
        if (titleEvent == null) {
            titleEvent = new Event.TitleEvent();
            // The title reads "<class> - <theme>"; mThemeName is already set from the intent
            // extras by the first resume.
            titleEvent.title = Constant.CLASS_NAME + " - " + mThemeName;
            titleEvent.showBackBtn = true;
            LinearLayout containerLayout = new LinearLayout(this);
            containerLayout.setOrientation(LinearLayout.HORIZONTAL);
            TextView textView = new TextView(this);
            textView.setPadding(14, 8, 14, 8);
            textView.setBackground(getResources().getDrawable(R.drawable.shape_corner_white_trans));
            textView.setTextColor(getResources().getColor(R.color.white));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.post_txt_size));
            textView.setText("下载全部课件");

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // One LayoutParams instance is shared by the container and both text views and is
            // changed after the first assignment, so the 30px right margin applies to all three.
            containerLayout.setLayoutParams(params);
            params.rightMargin = 30;
            textView.setLayoutParams(params);

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On a limited device downloading is refused. Otherwise a not-yet-downloaded
                    // resource for the theme starts downloading, a resource already downloading
                    // only gets a notice, and when neither exists the theme counts as fully
                    // downloaded.
                    if (Constant.IS_LIMIT_DEVICE) {
                        showToastMsg(R.string.limit_device_download_text);
                        return;
                    }
                    ResourceManager resManager = ResourceManager.getInstance(getApplicationContext());
                    ThemeResource themeResource = resManager.getUnDownloadThemeResourceByThemeId(mThemeId);
                    if (themeResource != null) {
                        showToastMsg("添加下载成功");
                        resManager.downloadThemeResource(themeResource, null);
                    } else {
                        ThemeResource downloadingThemeResource = resManager.getDownloadingThemeResourceByThemeId(mThemeId);
                        if (downloadingThemeResource != null) {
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
            tvGuide.setText("主题综述");
            tvGuide.setLayoutParams(params);
            tvGuide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 跳转到综述界面
                    Intent intent = new Intent(ThemeCourseNewActivity.this, GuideBookActivity.class);
                    Bundle bundle = new Bundle();
                    // The guide screen receives the info list from the last theme reply; before
                    // that reply arrives the list is still empty.
                    bundle.putSerializable("infosList", mActiveReferences);
                    bundle.putString("theme", mThemeName);
                    intent.putExtras(bundle);
                    startGroupActivity(intent);
                }
            });
            containerLayout.addView(tvGuide);

            titleEvent.optionLayout = containerLayout;
        }
        EventBus.getDefault().post(titleEvent);
    }


    private void getThemeDetails() {
        // Without a theme id no request is made, and the table keeps only its week labels.
        if (!TextUtils.isEmpty(mThemeId)) {
            RequestManager requestManager = RequestManager.getInstance(getApplicationContext());
            RequestManager.Request courseRequest = RequestBuilder.getThemeDetailRequest(mThemeId);
            requestManager.requestData(courseRequest, new RequestManager.DataLoadListener() {
                @Override
                public void onSuccess(int errCode, String data) {
                    // Area activities are shown from the info list first; then each stage in the
                    // reply is fetched separately.
                    ClassInfosDataBean classInfosDataBean = ClassInfosDataBean.parseJson(data);
                    mActiveReferences.clear();
                    mActiveReferences.addAll(classInfosDataBean.infosList);
                    notifyAreaActiveDataToUI(mActiveReferences);

                    mThemeStages.clear();
                    mThemeStages.addAll(classInfosDataBean.themeStages);
                    getStageActiveData(mThemeStages);

                }

                @Override
                public void onFailure(Throwable ex, String errMsg) {

                }
            }, 506);
        }


    }

    /**
     * Routes each stage to its list by exact name and ignores any other name. Each match issues
     * its own request. If the reply holds both feel names, both requests write into the same list
     * and the later reply replaces the earlier one.
     */
    private void getStageActiveData(ArrayList<ThemeStage> themeStages) {
        for (ThemeStage themeStage : themeStages) {
            switch (themeStage.name) {
                case STAGE_FEEL_NAME:
                case STAGE_FEEL_NAME_2:
                    getActiveDataToDataSet(themeStage.id, mFeelStageDataSet);
                    break;
                case STAGE_EXPLORE_NAME:
                    getActiveDataToDataSet(themeStage.id, mExploreStageDataSet);
                    break;
                case STAGE_SHARE_NAME:
                    getActiveDataToDataSet(themeStage.id, mShareStageDataSet);
                    break;
            }
        }
    }

    /**
     * 按感知、探索、分享前缀筛选并显示区域活动
     */
    private void notifyAreaActiveDataToUI(ArrayList<InfosBean> activeReferences) {
        // Matching entries get sort 1, 2 or 3 by prefix, and the comparator uses these values to
        // put feel entries before explore and share entries. Entries without a known prefix are
        // left out. The sort value is written onto the same bean objects held in
        // mActiveReferences.
        mAreaActiveDatas.clear();
        for (InfosBean infoBean : activeReferences) {
            if (infoBean.title.startsWith(AREA_ACTIVE_FEEL_PREFIX)) {
                infoBean.sort = 1;
                mAreaActiveDatas.add(infoBean);
            } else if (infoBean.title.startsWith(AREA_ACTIVE_EXPLORE_PREFIX)) {
                infoBean.sort = 2;
                mAreaActiveDatas.add(infoBean);
            } else if (infoBean.title.startsWith(AREA_ACTIVE_SHARE_PREFIX)) {
                infoBean.sort = 3;
                mAreaActiveDatas.add(infoBean);
            }
            Collections.sort(mAreaActiveDatas, new Comparator<InfosBean>() {
                @Override
                public int compare(InfosBean infosBean, InfosBean t1) {
                    return infosBean.sort - t1.sort;
                }
            });
        }
        // There are only three fixed buttons, so at most the first three sorted entries are shown.
        ArrayList<TextView> textViews = new ArrayList<>();
        TextView textview1 = (TextView) findViewById(R.id.textview1);
        TextView textview2 = (TextView) findViewById(R.id.textview2);
        TextView textview3 = (TextView) findViewById(R.id.textview3);
        textViews.add(textview1);
        textViews.add(textview2);
        textViews.add(textview3);

        // With no area activity, the section keeps the visibility set by the layout.
        if (mAreaActiveDatas.size() > 0) {
            mAreaActiveLayout.setVisibility(View.VISIBLE);
            mAreaActiveTitle.setVisibility(View.VISIBLE);

            TextView textview;
            InfosBean info;
            for (int i = 0; i < mAreaActiveDatas.size() && i < textViews.size(); i++) {
                if (mAreaActiveDatas.get(i) == null) {
                    continue;
                }
                info = mAreaActiveDatas.get(i);
                textview = textViews.get(i);
                textview.setVisibility(View.VISIBLE);
                if (info.title.startsWith(AREA_ACTIVE_FEEL_PREFIX)) {
                    textview.setBackgroundResource(R.drawable.area_active_feel_text_bg);
                } else if (info.title.startsWith(AREA_ACTIVE_EXPLORE_PREFIX)) {
                    textview.setBackgroundResource(R.drawable.area_active_explore_text_bg);
                } else if (info.title.startsWith(AREA_ACTIVE_SHARE_PREFIX)) {
                    textview.setBackgroundResource(R.drawable.area_active_share_text_bg);
                }
                // For a title like "探索#xyz" the label becomes "xyz"; a title with nothing after
                // the '#' splits into one part and leaves the button's text unchanged.
                String[] titles = info.title.split("#");
                if (titles != null && titles.length > 1) {
                    textview.setText(titles[1]);
                }
                // The bean is stored as the tag so that areaActiveClickListener can open it.
                textview.setTag(mAreaActiveDatas.get(i));
                textview.setOnClickListener(areaActiveClickListener);
            }
        }
    }

    /**
     * Uses the same request builder as the theme detail, here with the stage id. The target list
     * is cleared before filling, so a repeated reply replaces rather than appends. A null or empty
     * result still triggers a redraw with the list empty.
     */
    private void getActiveDataToDataSet(String id, final ArrayList<CourseActBean> activeDataSet) {

        RequestManager requestManager = RequestManager.getInstance(getApplicationContext());
        RequestManager.Request stageActiveDateRequest = RequestBuilder.getThemeDetailRequest(id);
        requestManager.requestData(stageActiveDateRequest, new RequestManager.DataLoadListener() {
            @Override
            public void onSuccess(int errCode, String data) {
                CourseActListBean courseActBeanList = CourseActListBean.parseJson(data);
                activeDataSet.clear();
                if (courseActBeanList == null || courseActBeanList.resourceBeans == null || courseActBeanList.resourceBeans.size() == 0) {
                } else {
                    activeDataSet.addAll(courseActBeanList.resourceBeans);
                }
                notifyDataToView();
            }

            @Override
            public void onFailure(Throwable ex, String errMsg) {

            }
        }, 506);

    }

    /**
     * Gives each activity a background segment and edge insets, so every stage reads as a bar that
     * breaks at row ends, then flattens the stages into mDataSet and paints the grid. Positions
     * count from 1 across all stages, and rows hold five cells, so position % 5 == 1 is a row
     * start and % 5 == 0 a row end.
     */
    private void notifyDataToView() {
        mDataSet.clear();
        int paddingLeft = (int) getResources().getDimension(R.dimen.theme_course_cell_left_padding);
        int paddingRight = (int) getResources().getDimension(R.dimen.theme_course_cell_right_padding);

        // The feel stage starts at position 1. A row-start item gets the left piece, or the full
        // piece if it is the stage's last item; a row-end item or the stage's last item gets the
        // right piece; all others get the middle piece. Three items give left, middle, right; six
        // give left, middle, middle, middle, right, full.
        for (int i = 0; i < mFeelStageDataSet.size() && mFeelStageDataSet.size() != 0; i++) {
            CourseActBean active = mFeelStageDataSet.get(i);
            // Insets are reset first because the same beans are laid out again on every redraw.
            active.paddingLeft = 0;
            active.paddingRight = 0;
            if ((i + 1) % 5 == 1) {
                if (i + 1 == mFeelStageDataSet.size()) {
                    active.stageBgRes = R.drawable.theme_course_bg_feel_stage_full;
                    active.paddingLeft = paddingLeft;
                    active.paddingRight = paddingRight;
                } else {
                    active.stageBgRes = R.drawable.theme_course_bg_feel_stage_left;
                    active.paddingLeft = paddingLeft;
                }
            } else if ((i + 1) % 5 == 0) {
                active.stageBgRes = R.drawable.theme_course_bg_feel_stage_right;
                active.paddingRight = paddingRight;
            } else {
                if (i + 1 == mFeelStageDataSet.size()) {
                    active.stageBgRes = R.drawable.theme_course_bg_feel_stage_right;
                    active.paddingRight = paddingRight;
                } else {
                    active.stageBgRes = R.drawable.theme_course_bg_feel_stage_middle;
                }

            }
        }

        int feelStageSize = mFeelStageDataSet.size();
        for (CourseActBean active : mFeelStageDataSet) {
            active.stage = 1;
        }

        mDataSet.addAll(mFeelStageDataSet);

        // Explore positions continue after the feel items. The first explore item gets the full
        // piece when it falls on a row end and the left piece otherwise. With four feel items it
        // lands at position 5 and gets full; with three it lands at position 4 and gets left, and
        // the next item at position 5 gets right.
        for (int i = 0; i < mExploreStageDataSet.size() && mExploreStageDataSet.size() != 0; i++) {
            CourseActBean active = mExploreStageDataSet.get(i);
            active.paddingLeft = 0;
            active.paddingRight = 0;
            if (i == 0) {
                if ((feelStageSize + (i + 1)) % 5 == 0) {
                    active.stageBgRes = R.drawable.theme_course_bg_explore_stage_full;
                    active.paddingLeft = paddingLeft;
                    active.paddingRight = paddingRight;
                } else {
                    active.stageBgRes = R.drawable.theme_course_bg_explore_stage_left;
                    active.paddingLeft = paddingLeft;
                }

            } else {
                if ((feelStageSize + (i + 1)) % 5 == 1) {
                    if (i + 1 == mExploreStageDataSet.size()) {
                        active.stageBgRes = R.drawable.theme_course_bg_explore_stage_full;
                        active.paddingLeft = paddingLeft;
                        active.paddingRight = paddingRight;
                    } else {
                        active.stageBgRes = R.drawable.theme_course_bg_explore_stage_left;
                        active.paddingLeft = paddingLeft;
                    }
                } else if ((feelStageSize + (i + 1)) % 5 == 0) {
                    active.stageBgRes = R.drawable.theme_course_bg_explore_stage_right;
                    active.paddingRight = paddingRight;
                } else {
                    if (i + 1 == mExploreStageDataSet.size()) {
                        active.stageBgRes = R.drawable.theme_course_bg_explore_stage_right;
                        active.paddingRight = paddingRight;
                    } else {
                        active.stageBgRes = R.drawable.theme_course_bg_explore_stage_middle;
                    }
                }
            }
        }
        int exploreSize = mExploreStageDataSet.size();
        for (CourseActBean active : mExploreStageDataSet) {
            active.stage = 2;
        }
        mDataSet.addAll(mExploreStageDataSet);

        // Share positions follow both earlier stages under the same rules; with 4 feel and 5
        // explore items, the first share item sits at position 10, a row end, and gets the full
        // piece.
        for (int i = 0; i < mShareStageDataSet.size() && mShareStageDataSet.size() != 0; i++) {
            CourseActBean active = mShareStageDataSet.get(i);
            active.paddingLeft = 0;
            active.paddingRight = 0;
            if (i == 0) {
                if ((exploreSize + feelStageSize + (i + 1)) % 5 == 0) {
                    active.stageBgRes = R.drawable.theme_course_bg_share_stage_full;
                    active.paddingLeft = paddingLeft;
                    active.paddingRight = paddingRight;
                } else {
                    active.stageBgRes = R.drawable.theme_course_bg_share_stage_left;
                    active.paddingLeft = paddingLeft;
                }
            } else {
                if ((exploreSize + feelStageSize + (i + 1)) % 5 == 1) {
                    if (i + 1 == mShareStageDataSet.size()) {
                        active.stageBgRes = R.drawable.theme_course_bg_share_stage_full;
                        active.paddingLeft = paddingLeft;
                        active.paddingRight = paddingRight;
                    } else {
                        active.stageBgRes = R.drawable.theme_course_bg_share_stage_left;
                        active.paddingLeft = paddingLeft;
                    }
                } else if ((exploreSize + feelStageSize + (i + 1)) % 5 == 0) {
                    active.stageBgRes = R.drawable.theme_course_bg_share_stage_right;
                    active.paddingRight = paddingRight;
                } else {
                    if (i + 1 == mShareStageDataSet.size()) {
                        active.stageBgRes = R.drawable.theme_course_bg_share_stage_right;
                        active.paddingRight = paddingRight;
                    } else {
                        active.stageBgRes = R.drawable.theme_course_bg_share_stage_middle;
                    }
                }
            }
        }

        for (CourseActBean active : mShareStageDataSet) {
            active.stage = 3;
        }
        mDataSet.addAll(mShareStageDataSet);

        updateActiveDataSetToTable(mDataSet);


    }

    /**
     * Fills cells in order until either the data or the 25 cells run out, so items past position
     * 25 are not shown. Each bean's left and right insets become the stage image's margins,
     * pulling the bar in at its segment ends.
     */
    private void updateActiveDataSetToTable(ArrayList<CourseActBean> dataSet) {
        for (int i = 0; i < dataSet.size() && i < mActiveTabelCells.size(); i++) {
            ImageView stageImg = (ImageView) mActiveTabelCells.get(i).findViewById(R.id.stage_img);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) stageImg.getLayoutParams();
            params.leftMargin = dataSet.get(i).paddingLeft;
            params.rightMargin = dataSet.get(i).paddingRight;
            stageImg.setVisibility(View.VISIBLE);
            stageImg.setBackgroundResource(dataSet.get(i).stageBgRes);

            TextView nameTextView = (TextView) mActiveTabelCells.get(i).findViewById(R.id.actviename_text);
            nameTextView.setText(dataSet.get(i).appName);

            nameTextView.setVisibility(View.VISIBLE);
            nameTextView.setTag(dataSet.get(i));
            nameTextView.setClickable(true);
            nameTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CourseActBean courseActBean = (CourseActBean) view.getTag();
                    // The first character of url is dropped before passing it on, so url needs at
                    // least one character or substring throws.
                    String url = courseActBean.url.substring(1);
                    Intent intent = new Intent();
                    intent.setClass(ThemeCourseNewActivity.this, ActiveDetailActivity.class);
                    intent.putExtra("themeid", mThemeId);
                    intent.putExtra("url", url);
                    intent.putExtra("category", courseActBean.appName);
                    intent.putExtra("theme", mThemeName);
                    intent.putExtra("className", className);
                    startGroupActivity(intent);
                    ZYAgentClass.onEvent(ThemeCourseNewActivity.this, "主题点击", courseActBean.activityName);
                }
            });
        }
    }

    /**
     * 区域活动点击，跳转到区域活动界面
     */
    private View.OnClickListener areaActiveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only the three area buttons carry an InfosBean tag, so the id check keeps the cast
            // to those views.
            switch (view.getId()) {
                case R.id.textview1:
                case R.id.textview2:
                case R.id.textview3:
                    InfosBean info = (InfosBean) view.getTag();
                    Intent intent = new Intent(ThemeCourseNewActivity.this, AreaActiveActivity.class);
                    intent.putExtra("area_active_data", info);
                    intent.putExtra("theme_name_key", mThemeName);
                    startGroupActivity(intent);
                    break;
            }
        }
    };

    @Override
    protected void clearActivityImpl() {
    }
}
