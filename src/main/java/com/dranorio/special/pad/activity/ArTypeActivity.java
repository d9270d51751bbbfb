/*
 * Shows a grid of AR pictures split into three class tabs, with a letter index bar that narrows
 * the current tab to one starting letter. Data comes from the shared Constant.package2AppArPicMap
 * cache if it already holds entries; otherwise it is fetched over the network and then cached.
 * notifyUI sorts the cached pictures into three per-tab lists. Tab clicks and letter changes set
 * currentClass or currentIndexChar, then pick a DataSetStrategy whose result is copied into the
 * list the grid displays. Each onResume posts a title event that carries a sync button.
 */
package com.dranorio.special.pad.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lwkandroid.indexbar.IndexBar;
import com.dranorio.special.busybox.net.RequestManager;
import com.dranorio.special.pad.Constant;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.adapter.ArTypeImagesAdapter;
import com.dranorio.special.pad.data.bean.AppArPic;
import com.dranorio.special.pad.data.bean.parser.AppArPicParser;
import com.dranorio.special.pad.event.Event;
import com.dranorio.special.pad.framework.ZYActivity;
import com.dranorio.special.pad.net.RequestBuilder;
import com.dranorio.special.pad.view.NormalEmptyView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class ArTypeActivity extends ZYActivity {

    private TextView backBtn;
    private ArTypeImagesAdapter mAdapter;
    private NormalEmptyView emptyView;
    private GridView mArGridView;
    /**
     * The list handed to the adapter. updateGridDataByStrategy refills it in place and never
     * reassigns the field.
     */
    private ArrayList<AppArPic> mArDataSet = new ArrayList<>();

    private TextView tvSmall, tvMiddle, tvBig;
    private IndexBar mIndexBar;
    private TextView mIndicateTextView;

    /**
     * Per-tab buckets that notifyUI rebuilds from the cache. classSwitchStrategy returns these
     * list objects themselves, not copies.
     */
    private ArrayList<AppArPic> mClassSmallArList = new ArrayList<>();
    private ArrayList<AppArPic> mClassMiddleArList = new ArrayList<>();
    private ArrayList<AppArPic> mClassBigArList = new ArrayList<>();

    /**
     * "#" is the first entry and means no letter filter: indexLetterStrategy returns the whole
     * current tab for it.
     */
    private static final CharSequence[] INDEX_ARRAY = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
            "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    private static final String CLASS_SMALL = "小班";
    private static final String CLASS_MIDDLE = "中班";
    private static final String CLASS_BIG = "大班";

    /**
     * Together these hold the current filter. Each is updated before a strategy runs, because the
     * strategies read these fields rather than taking arguments.
     */
    private String currentClass = CLASS_SMALL;
    private String currentIndexChar = "#";

    private Button mArTvPicBtn;
    @Override
    protected void createActivityImpl() {
        setContentView(R.layout.act_ar_type2);
        initView();
    }

    private void initView() {
        mArGridView = (GridView) findViewById(R.id.gv);
        tvSmall = (TextView) findViewById(R.id.tv_class_small);
        tvMiddle = (TextView) findViewById(R.id.tv_class_middle);
        tvBig = (TextView) findViewById(R.id.tv_class_big);

        mIndexBar = (IndexBar) findViewById(R.id.indexBar);
        mIndexBar.setTextArray(INDEX_ARRAY);
        mIndexBar.setOnIndexLetterChangedListener(onIndexLetterChangedListener);
        mIndicateTextView = (TextView) findViewById(R.id.tv_indicate);

        tvSmall.setOnClickListener(clickListener);
        tvMiddle.setOnClickListener(clickListener);
        tvBig.setOnClickListener(clickListener);

        mAdapter = new ArTypeImagesAdapter(this);
        mArGridView.setAdapter(mAdapter);
        mAdapter.setArPicDataSet(mArDataSet);

        addEmptyView();

        backBtn = (TextView) findViewById(R.id.back_btn);
        if(backBtn != null){
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        if(mArTvPicBtn != null){
            mArTvPicBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ArTypeActivity.this, ArPicSyncActivity.class);
                    startActivity(intent);
                }
            });
        }

        // A non-empty cache skips the request, so once filled it is reused on later visits to this
        // screen.
        if(Constant.package2AppArPicMap.size() > 0) {
            notifyUI(Constant.package2AppArPicMap);
        }else{
            requestAppArPics();
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.tv_class_small:
                case R.id.tv_class_middle:
                case R.id.tv_class_big: onClassSelected(view.getId());break;
            }
        }
    };


    private IndexBar.OnIndexLetterChangedListener onIndexLetterChangedListener
            = new IndexBar.OnIndexLetterChangedListener() {
        @Override
        public void onTouched(boolean isTouched) {
            // The large indicator letter is shown only while a finger is on the index bar.
            if (isTouched) {
                mIndicateTextView.setVisibility(View.VISIBLE);
            } else {
                mIndicateTextView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onLetterChanged(CharSequence letter, int position, float y) {
            mIndicateTextView.setText(letter);
            currentIndexChar = String.valueOf(letter);
            updateGridDataByStrategy(indexLetterStrategy);
        }
    };

    /**
     * Marks exactly one of the three tabs as selected and records its class, then shows that tab's
     * full list. An id outside the three cases leaves currentClass unchanged.
     */
    private void onClassSelected(int id) {
        mArDataSet.clear();
        switch (id){
            case R.id.tv_class_small:
                tvSmall.setSelected(true);
                tvMiddle.setSelected(false);
                tvBig.setSelected(false);
                currentClass = CLASS_SMALL;
                break;
            case R.id.tv_class_middle:
                tvSmall.setSelected(false);
                tvMiddle.setSelected(true);
                tvBig.setSelected(false);
                currentClass = CLASS_MIDDLE;
                break;
            case R.id.tv_class_big:
                tvSmall.setSelected(false);
                tvMiddle.setSelected(false);
                tvBig.setSelected(true);
                currentClass = CLASS_BIG;
                break;
        }
        updateGridDataByStrategy(classSwitchStrategy);
    }

    @Override
    protected void onResume() {
        super.onResume();
        postView2Group();
    }

    /**
     * Copies the strategy's result into the displayed list, redraws it and scrolls back to the
     * top. Clearing first keeps the grid from accumulating items across switches. The copy matters
     * because classSwitchStrategy returns a bucket list itself.
     */
    private void updateGridDataByStrategy(ArTypeImagesAdapter.DataSetStrategy dataSetStrategy){
        mArDataSet.clear();
        mArDataSet.addAll(dataSetStrategy.getStrategyDataSet());
        mAdapter.notifyDataSetChanged();
        mArGridView.setSelection(0);
        // Empty type 3 is set only when a successful filter or switch yields no items;
        // requestAppArPics uses types 1 and 2.
        if(mArDataSet.size() == 0){
            emptyView.setEmptyType(3);
        }
    }

    /**
     * Builds a new sync button on every resume and posts it with the title through EventBus.
     * Clicking the button opens ArPicSyncActivity through startGroupActivity rather than
     * startActivity.
     */
    private void postView2Group() {
        Event.TitleEvent titleEvent = new Event.TitleEvent();
        titleEvent.title = "AR图库";
        TextView tvSync = new TextView(this);
        tvSync.setBackground(getResources().getDrawable(R.drawable.shape_corner_white_trans));
        tvSync.setTextColor(getResources().getColor(R.color.white));
        tvSync.setText("AR互动照片");
        tvSync.setTextSize(18);
        Drawable drawable = getResources().getDrawable(R.drawable.ar_pic_sync_icon);
        tvSync.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        tvSync.setCompoundDrawablePadding(10);
        tvSync.setPadding(10, 10, 10, 10);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = 30;
        tvSync.setLayoutParams(layoutParams);

        // Opens ArPicSyncActivity through startGroupActivity.
        tvSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ArTypeActivity.this, ArPicSyncActivity.class);
                startGroupActivity(intent);
            }
        });
        titleEvent.optionLayout = tvSync;
        EventBus.getDefault().post(titleEvent);
    }

    private void addEmptyView() {
        emptyView = (NormalEmptyView) findViewById(R.id.empty_view);
        emptyView.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestAppArPics();
            }
        });
        mArGridView.setEmptyView(emptyView);
    }

    @Override
    protected void clearActivityImpl() {

    }

    /**
     * Returns the bucket for currentClass whatever currentIndexChar holds. An unknown class gives
     * a fresh empty list.
     */
    private ArTypeImagesAdapter.DataSetStrategy classSwitchStrategy = new ArTypeImagesAdapter.DataSetStrategy() {

        @Override
        public ArrayList<AppArPic> getStrategyDataSet() {
            ArrayList<AppArPic> result;
            switch (currentClass){
                case CLASS_SMALL: result = mClassSmallArList;break;
                case CLASS_MIDDLE: result = mClassMiddleArList;break;
                case CLASS_BIG: result = mClassBigArList;break;
                default: result = new ArrayList<>();break;
            }
            return result;
        }
    };

    /**
     * Filters the current tab by exact match of indexChar against currentIndexChar. For example,
     * with currentClass CLASS_MIDDLE and letter "B", only middle-tab pictures whose indexChar is
     * "B" are returned. "#" copies the whole tab, and an unknown class returns an empty list.
     */
    private ArTypeImagesAdapter.DataSetStrategy indexLetterStrategy = new ArTypeImagesAdapter.DataSetStrategy() {
        @Override
        public ArrayList<AppArPic> getStrategyDataSet() {
            ArrayList<AppArPic> resultAr = new ArrayList<>();
            switch (currentClass){
                case CLASS_SMALL:
                    if("#".equals(currentIndexChar)) {
                        resultAr.addAll(mClassSmallArList);
                    }else{
                        for (AppArPic ar : mClassSmallArList){
                            if(currentIndexChar.equals(ar.indexChar)){
                                resultAr.add(ar);
                            }
                        }
                    }
                    break;
                case CLASS_MIDDLE:
                    if("#".equals(currentIndexChar)) {
                        resultAr.addAll(mClassMiddleArList);
                    }else{
                        for (AppArPic ar : mClassMiddleArList){
                            if(currentIndexChar.equals(ar.indexChar)){
                                resultAr.add(ar);
                            }
                        }
                    }
                    break;
                case CLASS_BIG:
                    if("#".equals(currentIndexChar)) {
                        resultAr.addAll(mClassBigArList);
                    }else{
                        for (AppArPic ar : mClassBigArList){
                            if(currentIndexChar.equals(ar.indexChar)){
                                resultAr.add(ar);
                            }
                        }
                    }
                    break;
            }
            return  resultAr;
        }
    };


    /**
     * Rebuilds all three buckets from the map's values and then selects the first tab, so the grid
     * always ends on CLASS_SMALL after new data arrives.
     */
    private void notifyUI(HashMap<String, AppArPic> package2AppArPicMap) {
        mClassSmallArList.clear();
        mClassMiddleArList.clear();
        mClassBigArList.clear();
        Set<String> packages = package2AppArPicMap.keySet();
        ArrayList<AppArPic> appArPics = new ArrayList<>();
        // HashMap iteration order is not defined, so tile order inside a tab does not follow the
        // order of the server response.
        for (String pkg : packages){
            appArPics.add(package2AppArPicMap.get(pkg));
        }
        for (AppArPic appArPic : appArPics) {
            // Pictures whose classType matches none of the three constants go into no bucket and
            // are never shown.
            switch (appArPic.classType){
                case CLASS_SMALL: mClassSmallArList.add(appArPic);break;
                case CLASS_MIDDLE: mClassMiddleArList.add(appArPic);break;
                case CLASS_BIG: mClassBigArList.add(appArPic);break;
            }
        }
        onClassSelected(R.id.tv_class_small);
    }

    private void requestAppArPics() {
        // Empty type 1 is set before each request, including retries from the empty view.
        emptyView.setEmptyType(1);
        RequestManager requestManager = RequestManager.getInstance(mCtx.getApplicationContext());
        RequestManager.Request request = RequestBuilder.getAppArPicRequest();
        requestManager.requestData(request, new RequestManager.DataLoadListener() {
            @Override
            public void onSuccess(int what, String response) {
                ArrayList<AppArPic> appArPics = AppArPicParser.parseJsonToAppArPics(response);
                // A response that parses to no pictures leaves the old cache in place. notifyUI
                // then redraws from it, so earlier data stays on screen.
                if(appArPics.size() > 0){
                    Constant.package2AppArPicMap.clear();
                    for(AppArPic appArPic : appArPics){
                        // Keyed by appPackage, so when two pictures share a package the later one
                        // in the response replaces the earlier.
                        Constant.package2AppArPicMap.put(appArPic.appPackage, appArPic);
                    }
                }
                notifyUI(Constant.package2AppArPicMap);
            }

            @Override
            public void onFailure(Throwable e, String message) {
                // On failure the buckets are left as they were and empty type 2 is set.
                emptyView.setEmptyType(2);
            }
        }, 506);
    }
}
