/*
 * Shows one area activity whose InfosBean arrives in the intent, rendering its HTML in a WebView.
 * The stage label comes from the title's prefix. It is combined with the class name and the theme
 * name from the intent into a title that is posted through EventBus on each resume.
 */
package com.dranorio.special.pad.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.dranorio.special.pad.Constant;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.data.bean.InfosBean;
import com.dranorio.special.pad.event.Event;
import com.dranorio.special.pad.framework.ZYActivity;

import de.greenrobot.event.EventBus;

import java.net.URLDecoder;
import java.util.ArrayList;

public class AreaActiveActivity extends ZYActivity {

    public static final String AREA_ACTIVE_DATA="area_active_data";
    public static final String THEME_NAME_KEY="theme_name_key";
    private static final String AREA_ACTIVE_FEEL_PREFIX = "感知#";//感知阶段
    private static final String AREA_ACTIVE_EXPLORE_PREFIX = "探索#";  //探索阶段
    private static final String AREA_ACTIVE_SHARE_PREFIX = "分享#"; //分享阶段
    private LinearLayout containerLayout;
    private WebView mWebView;
    private InfosBean mInfoBean;
    private ArrayList<InfosBean> infosList;
    private Event.TitleEvent titleEvent;
    private String stage;
    private String mThemeName;
    private final String mimeType = "text/html; charset=UTF-8";

    @Override
    protected void createActivityImpl() {
        setContentView(R.layout.activity_area_active);
        mInfoBean = (InfosBean) getIntent().getSerializableExtra(AREA_ACTIVE_DATA);
        mThemeName = getIntent().getStringExtra(THEME_NAME_KEY);
        // The stage is chosen by which prefix the title starts with; it stays null if none of the
        // three match.
        if(mInfoBean.title.startsWith(AREA_ACTIVE_FEEL_PREFIX)){
            stage = "感知阶段";
        }else if(mInfoBean.title.startsWith(AREA_ACTIVE_EXPLORE_PREFIX)){
            stage = "探索阶段";
        }else if(mInfoBean.title.startsWith(AREA_ACTIVE_SHARE_PREFIX)){
            stage = "分享阶段";
        }

        findViews();
        decoderWebView(mInfoBean);

    }

    private void findViews() {
        mWebView = (WebView) findViewById(R.id.webView);
        // Returning true consumes the long press, so the WebView does its default long-press
        // handling only if this listener does not claim the event.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        containerLayout = (LinearLayout)findViewById(R.id.container_layout);
    }

    @Override
    protected void clearActivityImpl() {

    }

    private void gotoCourseGuideByName(String runtimeCourseGuideName) {
        if(infosList != null && infosList.size() != 0){
            for(int i = 0; i < infosList.size(); i++){
                InfosBean infosBean = infosList.get(i);
                if(infosBean.title.equals(runtimeCourseGuideName)){
                    decoderWebView(infosBean);
                }
            }
        }
    }

    private void decoderWebView(InfosBean info) {
        // A null html is treated as an empty string. URL decoding also turns "+" into spaces.
        String data = URLDecoder.decode(info.html == null ? "" : info.html);
        // Only content longer than 20 characters is loaded; shorter or empty content leaves the
        // WebView as it was.
        if (data != null && !data.equals("") && data.length() > 20) {
            mWebView.loadDataWithBaseURL(null, data, mimeType, null, null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        postView2Group();
    }

    private void postView2Group() {
        // The title event is built once, on the first resume, and the same object is reposted on
        // later resumes.
        if(titleEvent == null) {
            titleEvent = new Event.TitleEvent();
            titleEvent.title = Constant.CLASS_NAME + " - " + mThemeName + " - " + stage + "区域活动";
            titleEvent.showBackBtn = true;
        }
        EventBus.getDefault().post(titleEvent);
    }
}
