/*
 * Shows theme resources in one grid with two tabs, downloading and downloaded. Creation finds the
 * views, selects the downloading tab and registers receivers, then half a second later requests
 * the theme list. A successful reply is parsed into ResourceManager, and notifyUi copies the
 * selected tab's list into the single resourceData list that both adapters share, then puts that
 * tab's adapter on the grid. Tab clicks, package install or removal broadcasts and the downloaded
 * adapter's refresh callback all go back through notifyUi with currentState. Both receivers are
 * unregistered in clearActivityImpl.
 */
package com.dranorio.special.pad.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dranorio.special.busybox.net.RequestManager;
import com.dranorio.special.busybox.util.DeviceUtil;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.adapter.ThemeDownloadedAdapter;
import com.dranorio.special.pad.adapter.ThemeDownloadingPadAdapter;
import com.dranorio.special.pad.event.Event;
import com.dranorio.special.pad.framework.ZYActivity;
import com.dranorio.special.pad.manager.ResourceManager;
import com.dranorio.special.pad.manager.ThemeResource;
import com.dranorio.special.pad.manager.ThemeResourceParser;
import com.dranorio.special.pad.net.RequestBuilder;
import com.dranorio.special.pad.view.MyDialog;
import com.dranorio.special.pad.view.NormalEmptyView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ResourceManagerActivity extends ZYActivity implements View.OnClickListener {

    /**
     * notifyUi acts only on LOADING and LOADED; UNLOAD and UPDATE reach its default branch and
     * change nothing.
     */
    private enum ResourceState {
        UNLOAD, LOADING, LOADED, UPDATE
    }

    private GridView resourceGridview;
    private TextView loadingTxt, loadedTxt, spaceTxt;
    /**
     * Both adapters are given this one list in initAdapter, and refreshData fills it in place, so
     * whichever adapter is on the grid sees the new rows after notifyDataSetChanged.
     */
    private List<ThemeResource> resourceData;
    private ThemeDownloadingPadAdapter mThemeDownloadingAdapter;
    private ThemeDownloadedAdapter mThemeDownloadedAdapter;
    /**
     * Stays null until the first successful theme request; notifyUi and the package receiver do
     * nothing while it is null.
     */
    private ResourceManager resourceManager;
    /**
     * The selected tab; it starts at LOADING in createActivityImpl and is changed only by onClick.
     */
    private ResourceState currentState;
    private BroadcastReceiver mReceiver;
    private NormalEmptyView mEmptyView;
    private ResourceInterface resourceInterface;
    private Event.TitleEvent titleEvent;

    @Override
    protected void createActivityImpl() {

        setContentView(R.layout.act_resource_manager2);

        findViews();

        // The tab's selected look must match currentState, since onClick compares against
        // currentState and notifyUi refills the list by it.
        currentState = ResourceState.LOADING;
        loadingTxt.setSelected(true);

        setLeftSpaceText();
        initAdapter();
        setLinstener();

        // Package broadcasts carry a package: data URI, so the filter needs the package scheme to
        // match them.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addDataScheme("package");
        intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
        intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        registerReceiver(packageChangeReceiver, intentFilter);
        //注册receiver
        registerReceivers();
        // new Handler() binds to the looper of the thread running creation, so the request starts
        // on that thread 500 ms later rather than inside creation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                requestThemeDataList();
            }
        }, 500);
    }

    private void registerReceivers() {
        createReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("download_listener_ACTION");
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mReceiver, intentFilter);
    }

    private void setLinstener() {
        loadingTxt.setOnClickListener(this);
        loadedTxt.setOnClickListener(this);
        // Handed to the downloaded adapter in parseResult; calling refresh re-runs notifyUi for
        // whichever tab is selected at that moment, not only the downloaded one.
        resourceInterface = new ResourceInterface() {
            @Override
            public void refresh() {
                notifyUi(currentState);
            }
        };
    }

    private void findViews() {
        resourceGridview = (GridView) findViewById(R.id.resource_gridview);
        loadingTxt = (TextView) findViewById(R.id.resource_loading);
        loadedTxt = (TextView) findViewById(R.id.resource_loaded);
        spaceTxt = (TextView) findViewById(R.id.resource_local_space);
        mEmptyView = (NormalEmptyView) findViewById(R.id.empty_view);
        // Tapping the empty view retries the same theme request, which sets empty type 1 again
        // before it goes out.
        mEmptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestThemeDataList();
            }
        });
        // The grid shows mEmptyView whenever its adapter has no items, so the empty type set in
        // requestThemeDataList and notifyUi decides what that view shows.
        resourceGridview.setEmptyView(mEmptyView);
    }

    private void initAdapter() {
        resourceData = new ArrayList<>();
        mThemeDownloadingAdapter = new ThemeDownloadingPadAdapter(this);
        mThemeDownloadingAdapter.setDataSet(resourceData);

        mThemeDownloadedAdapter = new ThemeDownloadedAdapter(this);
        mThemeDownloadedAdapter.setDataSet(resourceData);
        resourceGridview.setAdapter(mThemeDownloadingAdapter);
    }

    private void requestThemeDataList() {
        RequestManager requestManager = RequestManager.getInstance(getApplicationContext());
        RequestManager.Request request = RequestBuilder.getThemeDataRequest();
        // The empty type goes to 1 while the request runs and to 2 on failure; notifyUi later sets
        // 3 when the selected tab's list is empty.
        mEmptyView.setEmptyType(1);
        requestManager.requestData(request, new RequestManager.DataLoadListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                parseResult(content);
            }

            @Override
            public void onFailure(Throwable error, String errMsg) {
                mEmptyView.setEmptyType(2);
            }
        }, 506);
    }

    /**
     * Each successful reply replaces the manager's resources, hands the manager to the downloaded
     * adapter again and redraws the current tab.
     */
    private void parseResult(String response) {
        ArrayList<ThemeResource> themeList = ThemeResourceParser.parseJsonToResourceList(response);
        resourceManager = ResourceManager.getInstance(getApplicationContext());
        resourceManager.updateResource(themeList);
        mThemeDownloadedAdapter.setDownloadManager(resourceManager, resourceInterface);
        notifyUi(currentState);
    }

    /**
     * A null list leaves resourceData as it was, and an empty one clears it. Rows are copied one
     * by one, so later changes to the manager's list don't reach resourceData until the next call.
     */
    private void refreshData(List<ThemeResource> data) {
        if (data != null) {
            resourceData.clear();
            if (data.size() != 0) {
                for (ThemeResource resource : data) {
                    resourceData.add(resource);
                }
            }
        }
    }

    /**
     * Setting the adapter after notifyDataSetChanged swaps which adapter the grid uses. For
     * example, switching from LOADING to LOADED refills resourceData with downloaded items and
     * shows them through ThemeDownloadedAdapter.
     */
    private void notifyUi(ResourceState state) {
        if (resourceManager != null) {
            switch (state) {
                case LOADING:
                    //获取正在下载的数据
                    refreshData(resourceManager.getDownloadingThemeResource());
                    mThemeDownloadingAdapter.notifyDataSetChanged();
                    resourceGridview.setAdapter(mThemeDownloadingAdapter);
                    if (mThemeDownloadingAdapter.getCount() == 0) {
                        mEmptyView.setEmptyType(3);
                    }
                    break;
                case LOADED:
                    //获取已下载完成的数据
                    refreshData(resourceManager.getDwonloadedThemeResource());
                    mThemeDownloadedAdapter.notifyDataSetChanged();
                    resourceGridview.setAdapter(mThemeDownloadedAdapter);
                    if (mThemeDownloadedAdapter.getCount() == 0) {
                        mEmptyView.setEmptyType(3);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public interface ResourceInterface {
        void refresh();
    }

    /**
     * Acts on the download action only, redrawing the downloading adapter and rechecking storage
     * for each such broadcast.
     */
    private void createReceiver() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("download_listener_ACTION".equals(intent.getAction())) {
                    Log.i("downloadlistenr", intent.getAction());
                    mThemeDownloadingAdapter.notifyDataSetChanged();
                    setLeftSpaceText();
                }
            }
        };
    }

    private void setLeftSpaceText() {
        String leftSpaceText = getString(R.string.left_space_text, DeviceUtil.getUsedSdCardSize() + "GB/" + DeviceUtil.getSdCardSize() + "GB");
        spaceTxt.setText(leftSpaceText);

        // The progress value is left size divided by total size, scaled to a percentage. For
        // example, 8 of 32 gives 25. The result is 0 once less than 1% of the card is left.
        int progress = (int) (DeviceUtil.getLeftSdCarsSize() / DeviceUtil.getSdCardSize() * 100.0F);

        // This check runs at creation and on each download broadcast, so the low-space dialog can
        // open again with every broadcast while progress stays 0.
        if (progress == 0) {
            showSpaceLeftDialog();
        }
    }

    private void showSpaceLeftDialog() {
        MyDialog.Builder customBuilder = new MyDialog.Builder(this);
        customBuilder.setMessage("对不起，空间不足，\n无法进行下载，清理后请重试");
        customBuilder.setPositiveImgRes(R.drawable.known);
        MyDialog dialog = customBuilder.create();
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Clicking the tab that is already selected does nothing; otherwise both tabs are
        // deselected before the new one is selected, so only one looks selected.
        switch (v.getId()) {
            case R.id.resource_loading:
                if (currentState != ResourceState.LOADING) {
                    clearSelection();
                    loadingTxt.setSelected(true);
                    currentState = ResourceState.LOADING;
                    notifyUi(currentState);
                }
                break;
            case R.id.resource_loaded:
                if (currentState != ResourceState.LOADED) {
                    clearSelection();
                    loadedTxt.setSelected(true);
                    currentState = ResourceState.LOADED;
                    notifyUi(currentState);
                }
                break;
        }
    }

    private void clearSelection() {
        loadingTxt.setSelected(false);
        loadedTxt.setSelected(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        postView2Group();
    }

    /**
     * The title event is built once and posted again to the default EventBus on each resume.
     */
    private void postView2Group() {
        if (titleEvent == null) {
            titleEvent = new Event.TitleEvent();
            titleEvent.title = "下载管理";
        }
        EventBus.getDefault().post(titleEvent);
    }

    @Override
    protected void clearActivityImpl() {
        // packageChangeReceiver is registered in createActivityImpl and mReceiver in
        // registerReceivers, so both are unregistered here.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        if (packageChangeReceiver != null) {
            unregisterReceiver(packageChangeReceiver);
        }
    }

    /**
     * This field initializer creates the receiver with the instance, so it already exists when
     * createActivityImpl registers it.
     */
    private BroadcastReceiver packageChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // the resource list is only available once the theme data has been loaded
            if (resourceManager == null) {
                return;
            }
            // Installing or removing an app moves its resources between the lists, so any package
            // change refills the selected tab's list.
            notifyUi(currentState);

        }
    };

}
