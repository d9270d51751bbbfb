/*
 * Shows the TV hosts found by LAN broadcast and starts a connection to the one tapped.
 * createActivityImpl sets the layout, which makes the framework call onContentChanged to find the
 * views, and then calls initView. initView registers an IBRReceiver whose callbacks post to the UI
 * thread and call updateServerList, which keeps serverList (the adapter's data) and serverMap
 * (keyed by each host's broadcast data) in step, sorted by IP. A tap reads the row's ServerHost
 * and hands it to entryPadControlPage. onDestroy removes the listener and empties both
 * collections.
 */
package com.dranorio.special.pad.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallaria.icontrol.clientsocket.broadcast.BRMsg;
import com.vallaria.icontrol.clientsocket.broadcast.BRReceiver;
import com.vallaria.icontrol.clientsocket.broadcast.IBRReceiver;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.adapter.DevicesConnectAdapter;
import com.dranorio.special.pad.data.bean.ServerHost;
import com.dranorio.special.pad.framework.ZYActivity;
import com.dranorio.special.pad.receiver.FloatWinReceiver;
import com.dranorio.special.pad.service.PadService;
import com.dranorio.special.pad.util.PhoneUtils;
import com.dranorio.special.pad.util.ZYPreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class HostSelectActivity extends ZYActivity {
    private ListView mHostListView;
    private List<ServerHost> serverList = new ArrayList<ServerHost>();
    /**
     * Indexes the same ServerHost objects as serverList by their broadcast data string, so a
     * repeated broadcast updates an entry instead of adding a duplicate.
     */
    private HashMap<String, ServerHost> serverMap = new HashMap<String, ServerHost>();

    DevicesConnectAdapter adapter;

    ServerHost devicesModel;

    private String ipPre, ipWifi;

    private TextView now_connectdevice_name;
    private TextView tv_warming_wifi;

    private TextView tvSearch;

    BRReceiver brReceiver;
    private IBRReceiver mHostListener;


    @Override
    protected void createActivityImpl() {
        // setContentView causes onContentChanged to run, so the text views are assigned before
        // initView writes to them.
        setContentView(R.layout.act_device_connect_dialog_1608);
        initView();
        initListener();
    }

    /**
     * 初始化View
     */
    protected void initView() {
        mHostListView = (ListView) findViewById(R.id.lv_devices);
        String hasWifi = PhoneUtils.hasWifi(this);
        // The local IP is read here only when a Wi-Fi name is reported; otherwise the first
        // received broadcast fills it in.
        if (hasWifi != null && !hasWifi.isEmpty()) {
            ipWifi = PhoneUtils.getWifiIp(getApplicationContext());
            ipPre = ipWifi.substring(0, ipWifi.lastIndexOf("."));
            now_connectdevice_name.setText("当前连接WIFI : " + hasWifi + "\nIP地址为:" + ipWifi);
        }

        BRReceiver.Instance().init();
        BRReceiver.Instance().addReceivers(mHostListener = new IBRReceiver() {
            @Override
            public void onReceive(final BRMsg brMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Late fill-in for when no Wi-Fi name was known at creation; an address
                        // with no dot leaves ipPre unset, which then blocks every add below.
                        if (ipWifi == null) {
                            ipWifi = PhoneUtils.getWifiIp(getApplicationContext());
                            if (ipWifi.lastIndexOf(".") != -1) {
                                ipPre = ipWifi.substring(0,
                                        ipWifi.lastIndexOf("."));
                            }
                            now_connectdevice_name.setText("当前连接WIFI : " + PhoneUtils.hasWifi(HostSelectActivity.this) + "\nIP地址为:" + ipWifi);
                        }
                        // An accepted message must come from another device whose IP contains the
                        // local prefix; the pad's own broadcast is skipped by the exact IP
                        // comparison.
                        if (brMsg != null && ipWifi != null
                                && !TextUtils.isEmpty(ipPre)
                                && !brMsg.ip.equalsIgnoreCase(ipWifi)
                                && brMsg.ip.contains(ipPre)) {
                            updateServerList(brMsg, true);
                        }

                    }
                });
            }

            @Override
            public void onClear() {
                Log.i("ip", "receiver onClear");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both collections are emptied together so the map keeps no keys for hosts
                        // that are no longer listed.
                        serverList.clear();
                        serverMap.clear();
                        adapter.notifyDataSetChanged();

                    }
                });
            }

            @Override
            public void onRemove(final BRMsg brMsg) {
                Log.i("ip", "onRemove msg   " + brMsg.ip);
                // Posted to the UI thread like onReceive, where the adapter reads the lists.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateServerList(brMsg, false);
                    }
                });
            }
        });

        // The adapter is given serverList itself; updateServerList changes that list and then
        // calls notifyDataSetChanged so the rows follow.
        adapter = new DevicesConnectAdapter(this, serverList);
        mHostListView.setAdapter(adapter);
        // tv_warming_wifi is shown in place of the list while it holds no hosts.
        mHostListView.setEmptyView(tv_warming_wifi);

        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void closeAction(View view) {
        finish();
    }

    /**
     * Sends an app broadcast with connect set to the string "true" and, when an IP is given, that
     * IP under tvip.
     */
    public void connectBroadcast(String ip) {
        Intent intent = new Intent("com.dranorio.special.pad.BROADCAST");
        intent.putExtra("connect", String.valueOf(true));
        if (!TextUtils.isEmpty(ip)) {
            intent.putExtra("tvip", ip);
        }
        sendBroadcast(intent);
    }

    /**
     * If preferences say no TV is connected yet, stores the host's IP and JSON, starts PadService
     * with its IP and data, and broadcasts a connecting status; the screen closes in both cases.
     */
    private void entryPadControlPage(ServerHost host) {
        if (!ZYPreference.getInstance(mCtx).getConnectedTv()) {
            //尚未连接电视时，在这里发起连接
            FloatWinReceiver.sendBroadcastTvConnecting(mCtx);
            String ip = host.getIp();
            ZYPreference.getInstance(mCtx).storeTvIPAddress(ip);
            ZYPreference.getInstance(mCtx).storeServerHost(host.toJsonStr());
            Intent intent = new Intent(mCtx, PadService.class);
            intent.putExtra("server_socket_ip_address_key", ip);
            intent.putExtra("server_device_id_address_key", host.getData());
            startService(intent);
            Intent connectStatusIntent = new Intent("pad_connect_tv_status_action");
            connectStatusIntent.putExtra("pad_connect_tv_status_key", "connecting");
            sendBroadcast(connectStatusIntent);
        }
        finish();
    }

    /**
     * 初始化事件
     */
    protected void initListener() {
        mHostListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The ServerHost is read from the row view's tag, not looked up by list position.
                ServerHost devicesModel = (ServerHost) view.getTag(R.id.ip_item_data);
                entryPadControlPage(devicesModel);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Copies the broadcast's fields onto the model and stamps it with the current time, so the
     * same call both fills a new host and refreshes a known one.
     */
    private void BRMsg2DevicesModel(BRMsg msg, ServerHost model) {
        model.setIp(msg.ip);
        model.setData(msg.data);
        model.setMsgType(msg.msgType);
        model.setModel(msg.model);
        model.setPort(msg.port);
        model.setPort2(msg.port2);
        model.setMbit(msg.mbit);
        model.setMframe(msg.mframe);
        model.setAudio(msg.audio);
        model.setTimeStamp(System.currentTimeMillis());
    }

    /**
     * Adds or removes one host keyed by brMsg.data. An add counts only for msgType 1, and a known
     * key is rewritten only when its IP changed, so a host announcing again from the same IP is
     * left as it is. A remove drops the key and then the first list entry whose data matches
     * ignoring case. The list is sorted again after every call.
     */
    public synchronized void updateServerList(BRMsg brMsg, boolean isAdd) {
        if (isAdd) {
            if (brMsg.msgType == 1) {
                if (!serverMap.containsKey(brMsg.data)) {
                    ServerHost devicesModel = new ServerHost();
                    BRMsg2DevicesModel(brMsg, devicesModel);
                    serverList.add(devicesModel);
                    serverMap.put(brMsg.data, devicesModel);
                    adapter.notifyDataSetChanged();
                } else {
                    ServerHost devicesModel = serverMap.get(brMsg.data);
                    if (!devicesModel.getIp().equalsIgnoreCase(brMsg.ip)) {
                        BRMsg2DevicesModel(brMsg, devicesModel);
                        serverMap.put(brMsg.data, devicesModel);
                    }
                }
            }
        } else {
            if (serverMap.containsKey(brMsg.data)) {
                serverMap.remove(brMsg.data);
                for (int i = 0; i < serverList.size(); i++) {
                    ServerHost dm = serverList.get(i);
                    if (dm.getData().equalsIgnoreCase(brMsg.data)) {
                        serverList.remove(i);
                        break;
                    }
                }
            }
        }
        Collections.sort(serverList, new Comparator<ServerHost>() {
            @Override
            public int compare(ServerHost lhs, ServerHost rhs) {
                return compareStr(lhs.getIp(), rhs.getIp());
            }
        });
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    public int compareStr(String str1, String str2) {
        int len1 = str1.length();
        int len2 = str2.length();
        int lim = Math.min(len1, len2);
        char v1[] = str1.toCharArray();
        char v2[] = str2.toCharArray();

        int k = 0;
        while (lim-- != 0) {
            char c1 = v1[k];
            char c2 = v2[k];
            if (c1 != c2) {
                return c1 - c2;
            }
            k++;
        }
        return len1 - len2;

    }


    @Override
    public void onContentChanged() {
        // The framework calls this after setContentView; the fields it sets are the ones initView
        // and the broadcast callbacks write to.
        now_connectdevice_name = (TextView) findViewById(R.id.tv_connect_wifi);
        mHostListView = (ListView) findViewById(R.id.lv_devices);
        tv_warming_wifi = (TextView) findViewById(R.id.tv_warming_wifi);
    }

    @Override
    protected void onDestroy() {
        // Lists are cleared here, and this screen's listener leaves the broadcast receiver.
        BRReceiver.Instance().removeReceivers(mHostListener);
        serverList.clear();
        serverMap.clear();
        super.onDestroy();
    }


    public void close() {
        brReceiver.close();
    }

    @Override
    protected void clearActivityImpl() {

    }
}
