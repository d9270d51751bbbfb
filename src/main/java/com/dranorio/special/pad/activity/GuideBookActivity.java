/*
 * Shows a theme guide book as a row of eight tab TextViews inside containerLayout, with the chosen
 * content in a fragment container. Seven tabs look up an InfosBean by title in the list passed
 * through the extras and open a CourseAnalysisFragment with it. The eighth tab opens a
 * DemonstrateResourceFragment with the stage id. The chosen tab is marked selected and disabled
 * until another tab is clicked, and the screen title is posted through EventBus on resume.
 */
package com.dranorio.special.pad.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranorio.special.pad.Constant;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.data.bean.InfosBean;
import com.dranorio.special.pad.event.Event;
import com.dranorio.special.pad.fragment.CourseAnalysisFragment;
import com.dranorio.special.pad.fragment.DemonstrateResourceFragment;
import com.dranorio.special.pad.framework.ZYActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class GuideBookActivity extends ZYActivity implements View.OnClickListener {

    private LinearLayout containerLayout;
    private TextView analyseTxt;
    private TextView targetTxt;
    private TextView netTxt;
    private TextView collectiveMaterial;
    private TextView areaMaterial;
    private TextView areaRules;
    private TextView pointTxt;
    private TextView activeAnalysisTxt;

    /**
     * From the "infosList" extra; it stays null when no extras were passed, and
     * gotoCourseGuideByName then returns without opening anything.
     */
    private ArrayList<InfosBean> infosList;
    private String mThemeName;

    private String mDemonstrateId;

    private Event.TitleEvent titleEvent;


    @Override
    protected void createActivityImpl() {
        // Extras are read before the layout is set, since mThemeName and infosList are needed for
        // the title and the first tab.
        getDataFromIntent();
        setContentView(R.layout.activity_guide_book);
        findViews();
        setLinsteners();

        // Opens the "主题解读" entry at startup and marks the first child of containerLayout as
        // selected, but does not disable it, unlike tabs chosen by a click.
        gotoCourseGuideByName("主题解读");
        containerLayout.getChildAt(0).setSelected(true);
    }

    private void getDataFromIntent() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            infosList = (ArrayList<InfosBean>) bundle.getSerializable("infosList");
            // The default "" applies when a key is missing; both fields stay null if there are no
            // extras at all.
            mThemeName = bundle.getString("theme", "");
            mDemonstrateId = bundle.getString("stageid", "");
        }
    }

    private void setLinsteners() {
        analyseTxt.setOnClickListener(this);
        targetTxt.setOnClickListener(this);
        collectiveMaterial.setOnClickListener(this);
        areaMaterial.setOnClickListener(this);
        netTxt.setOnClickListener(this);
        areaRules.setOnClickListener(this);
        pointTxt.setOnClickListener(this);
        activeAnalysisTxt.setOnClickListener(this);
    }


    private void findViews() {
        analyseTxt = (TextView) findViewById(R.id.theme_analyse);
        targetTxt = (TextView) findViewById(R.id.theme_target);
        netTxt = (TextView) findViewById(R.id.theme_net);
        collectiveMaterial = (TextView) findViewById(R.id.collective_material);
        areaMaterial = (TextView) findViewById(R.id.area_material);
        areaRules = (TextView) findViewById(R.id.area_rules);
        pointTxt = (TextView) findViewById(R.id.theme_point);
        activeAnalysisTxt = (TextView) findViewById(R.id.active_analysis);
        containerLayout = (LinearLayout) findViewById(R.id.container_layout);
    }

    @Override
    protected void clearActivityImpl() {

    }

    @Override
    public void onClick(View v) {

        // Every child is reset first, so exactly the clicked view ends up selected and disabled;
        // disabling it means clicking the open tab again does nothing.
        for (int i = 0; i < containerLayout.getChildCount(); i++) {
            containerLayout.getChildAt(i).setSelected(false);
            containerLayout.getChildAt(i).setEnabled(true);
        }

        switch (v.getId()) {
            // Each case matches an InfosBean.title exactly; when no entry has that title, no
            // fragment opens, but the clicked tab is still selected below.
            case R.id.theme_analyse:
                gotoCourseGuideByName("主题解读");
                break;

            case R.id.theme_target:
                gotoCourseGuideByName("主题目标");
                break;

            case R.id.theme_net:
                gotoCourseGuideByName("主题网络");
                break;
            case R.id.collective_material:
                gotoCourseGuideByName("集体材料");
                break;
            case R.id.area_material:
                gotoCourseGuideByName("区域材料");
                break;
            case R.id.area_rules:
                gotoCourseGuideByName("区域总则");
                break;
            case R.id.theme_point:
                gotoCourseGuideByName("主题要点");
                break;


            case R.id.active_analysis:
                DemonstrateResourceFragment demonstrateResourceFragment = new DemonstrateResourceFragment();
                Bundle args = new Bundle();
                // The stage id String is stored with putSerializable under the "key_theme_id" key.
                args.putSerializable("key_theme_id", mDemonstrateId);
                demonstrateResourceFragment.setArguments(args);
                open(demonstrateResourceFragment);
                break;

        }
        v.setSelected(true);
        v.setEnabled(false);
    }

    private void gotoCourseGuideByName(String name) {
        // Only the first entry whose title matches is opened.
        if (infosList == null || infosList.size() == 0) return;
        for (int i = 0; i < infosList.size(); i++) {
            InfosBean infosBean = infosList.get(i);
            if (infosBean.title.equals(name)) {
                CourseAnalysisFragment courseAnalysisFragment = new CourseAnalysisFragment();
                Bundle args = new Bundle();
                args.putSerializable("key_argument_data", infosBean);
                courseAnalysisFragment.setArguments(args);
                open(courseAnalysisFragment);
                break;
            }
        }
    }

    /**
     * 开始一个新的fragment
     */
    private void open(Fragment fragment) {
        // Each call adds a back stack entry named after the fragment class, so Back returns to the
        // previous fragment before it leaves the activity.
        String tag = fragment.getClass().getName();
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction().addToBackStack(tag)
                .replace(R.id.content_container_layout, fragment)
                .commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        postView2Group();
    }

    private void postView2Group() {
        // The title is built once, from the values of Constant.CLASS_NAME and mThemeName at the
        // first resume; the same event object is reposted on later resumes.
        if (titleEvent == null) {
            titleEvent = new Event.TitleEvent();
            titleEvent.title = Constant.CLASS_NAME + " - " + mThemeName + " - 主题综述";
            titleEvent.showBackBtn = true;
        }
        EventBus.getDefault().post(titleEvent);
    }

}
