/*
 * Lists the demonstration resources of one stage in a grid and lets each be sent to a TV. The
 * stage id comes from the arguments. The fetched list is reversed and copied into the data set the
 * adapter holds, and the empty view is switched to type 1 when the request starts, 2 on failure
 * and 3 on an empty list. Sending a resource issues a command through PadService when it is
 * running, may lock the screen for app resources, expands the floating view and schedules an
 * unlock five seconds later. Two broadcast receivers, registered in onCreateView and unregistered
 * in onDestroyView, only refresh the grid.
 */
package com.dranorio.special.pad.fragment;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.dranorio.special.busybox.net.RequestManager;
import com.dranorio.special.pad.Constant;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.adapter.ActiveResourceAdapter;
import com.dranorio.special.pad.adapter.DemostrateResourceAdapter;
import com.dranorio.special.pad.data.bean.ActiveDetail;
import com.dranorio.special.pad.data.bean.ActiveResource;
import com.dranorio.special.pad.data.bean.parser.ActiveDetailParser;
import com.dranorio.special.pad.net.RequestBuilder;
import com.dranorio.special.pad.service.PadService;
import com.dranorio.special.pad.util.ZYPreference;
import com.dranorio.special.pad.view.NormalEmptyView;

import java.util.ArrayList;
import java.util.Collections;

public class DemonstrateResourceFragment extends Fragment {

    public static final String KEY_THEME_ID = "key_theme_id";
    private GridView mDemostrateResourceGridView;
    private DemostrateResourceAdapter mDemostrateResourceAdapter;
    /**
     * Raw list handed to the adapter once; updateUI refills this same list in place and then
     * notifies the adapter.
     */
    private ArrayList mDemostrateResourceAdapterDataSet = new ArrayList();
    private Context mCtx;
    private String stageId;
    private NormalEmptyView emptyView;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_demonstrate_resource_layout, null);
        mCtx = getActivity();
        IntentFilter intentFilter = new IntentFilter("download_listener_ACTION");
        // Registered in onCreateView and matched by unregistration in onDestroyView, so each view
        // lifetime registers each receiver once.
        getActivity().registerReceiver(downloadListenReceiver, intentFilter);
        IntentFilter intentFilter1 = new IntentFilter("pad_connect_tv_status_action");
        getActivity().registerReceiver(padConnectTvStatusReceiver, intentFilter1);
        // Read before initData, which uses it as the request id.
        this.stageId = getArguments().getString(KEY_THEME_ID);
        initView(contentView);
        initData();
        return contentView;
    }

    private void initView(View contentView) {
        mDemostrateResourceGridView = (GridView) contentView.findViewById(R.id.demonstrate_resource_gridview);
        emptyView = (NormalEmptyView) contentView.findViewById(R.id.empty_view);
    }

    private void initData() {
        mDemostrateResourceAdapter = new DemostrateResourceAdapter(mCtx,"");
        mDemostrateResourceAdapter.setDataSet(mDemostrateResourceAdapterDataSet);
        mDemostrateResourceGridView.setAdapter(mDemostrateResourceAdapter);
        mDemostrateResourceAdapter.setPlayResourceToTvListener(mPlayResourceToTvListener);
        // The grid shows emptyView whenever the adapter has no items.
        mDemostrateResourceGridView.setEmptyView(emptyView);
        //请求数据
        requestResourceById(stageId);
    }

    /**
     * @desc 根据资源id 请求资源信息
     */
    private void requestResourceById(String mResourceStageId) {
        RequestManager requestManager = RequestManager.getInstance(mCtx.getApplicationContext());
        RequestManager.Request request = RequestBuilder.getDemonstrateResourceById(mResourceStageId);
        // Type 1 is set before the request; the callbacks replace it with 2 on failure or with 3
        // on an empty list.
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setEmptyType(1);
        requestManager.requestData(request, new RequestManager.DataLoadListener() {
            @Override
            public void onSuccess(int requestType, String response) {
             // The parsed bean's resourceList goes straight to updateUI.
             ActiveDetail resourceListBean =  ActiveDetailParser.parseJsonToActiveDetail(response);
                updateUI( resourceListBean.resourceList);


            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                emptyView.setEmptyType(2);
            }
        }, 506);

    }

    private void updateUI(ArrayList<ActiveResource> resourceArraylist) {
        // With no resources, the old data set is left untouched and only the empty type changes.
        if (resourceArraylist.size() == 0) {
            //没有资源时，显示空布局
            emptyView.setEmptyType(3);
        } else {
            // Reverses the parsed list in place, so server order A, B, C is shown as C, B, A.
            Collections.reverse(resourceArraylist);
            mDemostrateResourceAdapterDataSet.clear();
            mDemostrateResourceAdapterDataSet.addAll(resourceArraylist);
            mDemostrateResourceAdapter.notifyDataSetChanged();
        }
    }

    private ActiveResourceAdapter.PlayResourceToTvListener mPlayResourceToTvListener = new ActiveResourceAdapter.PlayResourceToTvListener() {
        @Override
        public void playResourceToTv(ActiveResource activeResource) {
            // The command is sent only when the service instance exists; the rest of the method
            // runs either way.
            if (PadService.instance != null) {
                PadService.instance.sendPadCommand2Tv(activeResource.toJsonStr());
            }

            //应用类资源时加锁
            if (activeResource.getResourceType() == ActiveResource.ResourceType.APP) {
                // Only app resources whose package is missing from package2AppArPicMap trigger the
                // transmit screen and the lock.
                if (!Constant.package2AppArPicMap.containsKey(activeResource.getAppPackage())) {
                    try {
                        Intent intent = new Intent("com.vallaria.icontrol.client.ACTION_TRANSMIT");
                        intent.putExtra("config_params", ZYPreference.getInstance(mCtx).getServerHostJson());
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        ;
                    }
                    ZYPreference.getInstance(mCtx.getApplicationContext()).storeTvControlPanelScreenTransmitShow(true);
                    ZYPreference.getInstance(mCtx.getApplicationContext()).screenLocked();
                    Log.i("l", "locked");
                }
            }

            //打开浮动窗口
            getActivity().sendBroadcast(new Intent("actcion_expand_floatview"));

            //5秒后解锁
            Handler h = new Handler();
            // The unlock is posted after 5000 ms on every call, whether or not a lock was taken.
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ZYPreference.getInstance(mCtx.getApplicationContext()).screenUnlock();
                    Log.i("l", "unlocked");
                }
            }, 5000);
        }
    };

    @Override
    public void onDestroyView() {
        // Both receiver fields are assigned when the fragment is constructed, so both checks pass
        // and both receivers are unregistered here.
        if (downloadListenReceiver != null)
            getActivity().unregisterReceiver(downloadListenReceiver);
        if (padConnectTvStatusReceiver != null)
            getActivity().unregisterReceiver(padConnectTvStatusReceiver);
        super.onDestroyView();
    }

    private BroadcastReceiver padConnectTvStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter already limits delivery to this action; the adapter null check guards the
            // refresh.
            if ("pad_connect_tv_status_action".equals(action)) {
                if (mDemostrateResourceAdapter != null) {
                    mDemostrateResourceAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    private BroadcastReceiver downloadListenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any download broadcast simply redraws the grid.
            mDemostrateResourceAdapter.notifyDataSetChanged();
        }
    };
}
