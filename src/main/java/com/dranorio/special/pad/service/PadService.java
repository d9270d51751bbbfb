/*
 * Keeps a socket link from the pad to a TV server on port 8098 through the shared
 * CommandClientHandler, mirrors the link state into preferences and broadcasts, and forwards
 * commands to the TV. onStartCommand takes the server address and device id from the start intent
 * and registers a receiver: connection changes are posted to a Handler, and incoming data is
 * parsed on a new thread and turned into AR-entry and package broadcasts. onCreate starts a
 * repeating timer that pushes the current school and class to the TV. onDestroy stops the socket,
 * reports the link as down and cancels the timer.
 */
package com.dranorio.special.pad.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.vallaria.icontrol.clientsocket.xsocket.CommandClientHandler;
import com.vallaria.icontrol.clientsocket.xsocket.ISocketReceiver;
import com.dranorio.special.busybox.util.ZYLog;
import com.dranorio.special.pad.Constant;
import com.dranorio.special.pad.receiver.FloatWinReceiver;
import com.dranorio.special.pad.util.ZYPreference;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xsocket.connection.INonBlockingConnection;

public class PadService extends Service {
	
	 /**
	  * 通知手机是否连接上tv的广播
	  */
	public static final String BROAD_STATE_CONNECTED = "com.dranorio.special.pad.service.connected";
	public static final String BROAD_STATE_DISCONNECTED = "com.dranorio.special.pad.service.disconnected";
	
	public static final String BROAD_CONNECT_STATE = "com.dranorio.special.pad.service.connect";
	
    private static final String TAG = "PadService";
    
    /**
     * Set in onCreate and cleared in onDestroy, so other code can reach the running service or see
     * null when none is running.
     */
    public static PadService instance = null;
    /** tv服务器的IP地址 */
    private String serverIp;
    private INonBlockingConnection mNonBlockingConnection;
    /**
     * Id of the connection last reported open; disconnect and data callbacks carrying any other
     * non-empty id are ignored.
     */
    private String mSocketId;

    private Context context;

    private static final int MSG_CONNECTED = 0;
    /**
     * Built in onCreate and reused for every status broadcast, each send overwriting its status
     * extra.
     */
    public Intent mConnectStatusIntent = null;
    public static final String ACTION_PAD_CONNECT_TV_STATUS = "pad_connect_tv_status_action";
    public static final String KEY_PAD_CONNECT_TV_STATUS = "pad_connect_tv_status_key";
    private static final int MSG_DISCONNECTED = -1;
    public Intent mTvAppPkgIntent = null;
    public static final String ACTION_TV_APP_PKGNAME = "tv_app_pkgname_action";
    public static final String KEY_TV_APP_PACKAGE = "tv_app_package";
    public static final String KEY_TV_RUNNNING_ACTVITY_NAME = "tv_running_activity_name";
    private static final int SOCKET_PORT = 8098;
    /**
     * Non-null while the school name timer runs; the null check in sendSchoolName keeps it to a
     * single timer.
     */
    private Timer mSchoolNameTimer = null;
    /**
     * Handler(Callback) binds to the looper of the thread that constructs the service, so
     * connection updates from socket callbacks are applied there, one at a time and in order.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // A disconnect clears the stored connected flag and IP and sends the disconnect
                // broadcasts, with the status extra set to unconnected.
                case MSG_DISCONNECTED:
                    ZYLog.d(TAG, "连接失败");
                    ZYPreference.getInstance(getApplicationContext()).storeConnectTv(false);
                    broadDisconnectTV();
                    broadPadTvConnectStatusCast(ConnectStatus.UNCONNECTED);
                    ZYPreference.getInstance(getApplicationContext()).cleaerConnectedIp();
                    break;

                case MSG_CONNECTED:
                    // serverIp is read when the message is handled, so the stored address is the
                    // one current at that moment, not necessarily when the socket opened.
                    ZYLog.d(TAG, "连接成功 : " + serverIp);
                    ZYPreference.getInstance(getApplicationContext()).storeConnectTv(true);
                    ZYPreference.getInstance(getApplicationContext()).storeConnectedIp(serverIp);
                    broadConnectTV();
                    broadPadTvConnectStatusCast(ConnectStatus.CONNECTED);
                    break;

                default:
                    break;
            }
            return false;
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Sends through the shared CommandClientHandler instance rather than a connection held by this
     * service.
     */
    public void sendPadCommand2Tv(String padCommand) {
        ZYLog.i("PadService", "pad service sendPadCommand2Tv  :  " + padCommand);
        // 向服务器发送数据
        CommandClientHandler.Instance().send(padCommand);
    }
    
    /**
     * Status values are broadcast under KEY_PAD_CONNECT_TV_STATUS as their lowercase strings.
     */
    public enum ConnectStatus {
        UNCONNECTED("unconnected"),
        CONNECTING("connecting"),
        CONNECTED("connected");
        private String connectStatus;
        private static Map<String, ConnectStatus> mStringVauleMap = new HashMap<>();

        ConnectStatus(String connectStatus) {
            this.connectStatus = connectStatus;
        }

        public String getConnectStatus() {
            return connectStatus;
        }

        /**
         * Builds the string-to-constant map on first use, then looks the value up; for example
         * connecting returns CONNECTING, while null or an unknown string such as idle returns
         * UNCONNECTED.
         */
        public static ConnectStatus getConnectStatusByValue(String connectStatusValue) {
            if (mStringVauleMap.isEmpty()) {
                ConnectStatus[] types = ConnectStatus.values();
                for (ConnectStatus connectStatus : types) {
                    mStringVauleMap.put(connectStatus.getConnectStatus() , connectStatus);
                }
            }
            
            if (mStringVauleMap.containsKey(connectStatusValue)) {
                return mStringVauleMap.get(connectStatusValue);
            } else {
                return ConnectStatus.UNCONNECTED;
            }
        }
        
    }
    
    public static final String SERVER_DEVICE_ID_ADDRESS_KEY = "server_device_id_address_key";
    public static final String SERVER_SOCKET_IP_ADDRESS_KEY = "server_socket_ip_address_key";
    
    
    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        instance = this;
        // Both intents are built here so broadcasts reuse one instance each; the broadcast helpers
        // rebuild them if null.
        mConnectStatusIntent = new Intent(ACTION_PAD_CONNECT_TV_STATUS);
        mTvAppPkgIntent = new Intent(ACTION_TV_APP_PKGNAME);
        // The timer starts with the service, before any connection exists; sends made before a
        // link opens go to CommandClientHandler unchanged.
        sendSchoolName();
        ZYLog.i("PadService", "pad service onCreate");
    }

    /**
     * Expects a JSON object whose package and class fields name the app and activity in front on
     * the TV; optString yields an empty string for a missing field. A package found in
     * Constant.package2AppArPicMap shows the AR entry, an empty or unlisted one hides it, and in
     * every branch the package and class are broadcast.
     */
    private void parseOnData(String data) {
        try{
            JSONObject json = new JSONObject(data);
            if (json != null) {
                String pkgName = json.optString("package");
                String className = json.optString("class");
                if (!TextUtils.isEmpty(pkgName)) {
                    if (Constant.package2AppArPicMap.containsKey(pkgName)) {
                        FloatWinReceiver.sendBroadcastShowArEntry(getApplicationContext(), pkgName);
                        broadTvAppPkgNameCast(pkgName, className);
                    } else {
                        FloatWinReceiver.sendBroadcastHideArEntry(getApplicationContext());
                    }
                } else {
                    FloatWinReceiver.sendBroadcastHideArEntry(getApplicationContext());
                }
                broadTvAppPkgNameCast(pkgName, className);
            }
        }catch (JSONException e) {
            // Non-JSON payloads hide the AR entry and broadcast empty names, except the literal
            // 000000, which leaves everything unchanged.
            if (!("000000".equals(data))) {
                FloatWinReceiver.sendBroadcastHideArEntry(getApplicationContext());
                broadTvAppPkgNameCast("", "");
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String deviceId = "";
        // A null intent leaves deviceId empty and keeps serverIp from an earlier start; an intent
        // without an IP extra also keeps the earlier address.
        if(intent != null){
            String ip = intent.getStringExtra(SERVER_SOCKET_IP_ADDRESS_KEY);
            deviceId = intent.getStringExtra(SERVER_DEVICE_ID_ADDRESS_KEY);
            if (!(TextUtils.isEmpty(ip))) {
                serverIp = ip;
                }
        }

        ZYLog.i(TAG, "onStartCommand   deviceId   " +  deviceId + "    ip :  " + serverIp);
        // Each start command calls start again with the current address and a fresh receiver.
        CommandClientHandler.Instance().start(deviceId, serverIp, SOCKET_PORT, new ISocketReceiver() {
            @Override
            public void onStateChange(String nbcId, boolean isOpen) {
                ZYLog.i(TAG, "onStateChange   " + isOpen +  "    nbcId   " + nbcId  + "    mSocketId    " + mSocketId);
                // mSocketId is updated after the message is posted; later disconnect and data
                // checks compare against it.
                if (isOpen) {
                    handler.sendEmptyMessage(MSG_CONNECTED);
                    mSocketId = nbcId;
                } else {
                    // An empty id or the current socket id counts as a real disconnect; a close
                    // from an older connection, e.g. id A closing after B opened, is ignored so it
                    // cannot mark the live link as down.
                    if(TextUtils.isEmpty(nbcId) || (!TextUtils.isEmpty(nbcId) && nbcId.equals(mSocketId))){
                        handler.sendEmptyMessage(MSG_DISCONNECTED);
                    }
                }
            }

            @Override
            public void onData(final String nbcId, final String data) {
                ZYLog.i(TAG, "onData   " + data);


                // Parsing, and the broadcasts it triggers, run on a new thread per message and
                // only for data from the current socket id.
                new Thread(){
                    @Override
					public void run() {
                        if(nbcId.equals(mSocketId)){
                            parseOnData(data);
                        }
					}
				}.start();


            }

            @Override
            public void startError(final String serverIp, String data) {
                Log.i(TAG, "startError serverIp  "  + PadService.this.serverIp + "    ip  " + serverIp);
                // The parameter shadows the field, so PadService.this.serverIp is the address in
                // use; a start error counts as a disconnect only when it reports that same
                // address, so failures for an earlier address are ignored.
                if(!(TextUtils.isEmpty(PadService.this.serverIp)) && PadService.this.serverIp.equals(serverIp)){
                    handler.sendEmptyMessage(MSG_DISCONNECTED);
                }

            }
        });
        ZYLog.i(TAG, "pad service onStartCommand  serverIp  :  " + serverIp);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Runs on the Timer's own thread after 1000 ms and then every 5000 ms, sending a JSON object
     * whose school field holds the school name, a newline and the class name; the current class is
     * reread from preferences on each run, so changes are picked up without a restart.
     */
    private void sendSchoolName() {
        if(mSchoolNameTimer == null){
            mSchoolNameTimer = new Timer();
            mSchoolNameTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    String schoolName = ZYPreference.getInstance(context.getApplicationContext()).getCurrentClasses().schoolName;
                    String className = ZYPreference.getInstance(context.getApplicationContext()).getCurrentClasses().name;
                    JSONObject schoolJsonObject = new JSONObject();
                    Log.i("school", schoolName);
                    try {
                        schoolJsonObject.put("school",  schoolName + "\n" + className);
                        PadService.this.sendPadCommand2Tv(schoolJsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, 1000, 5000);
        }
    }

    @Override
    public void onDestroy() {
        // With serverIp cleared, any startError arriving afterwards fails the address check and
        // posts no disconnect message.
        serverIp = null;
        CommandClientHandler.Instance().stop();
        
        // Reports the link as down directly rather than through the Handler, and leaves the stored
        // IP in place, unlike a socket disconnect.
        ZYPreference.getInstance(getApplicationContext()).storeConnectTv(false);
        broadPadTvConnectStatusCast(ConnectStatus.UNCONNECTED);
        broadDisconnectTV();

        if (mSchoolNameTimer != null) {
            mSchoolNameTimer.cancel();
            mSchoolNameTimer = null;
        }

        instance = null;
        super.onDestroy();
        ZYLog.i(TAG, "pad service onDestroy");
    }

    
    /**
     * Sends the disconnect and AR-exit actions, then the connect-state action carrying
     * BROAD_STATE_DISCONNECTED under a key with the same name as the action.
     */
    private void broadDisconnectTV() {
    	sendBroadcast(new Intent("action_disconnect_tv"));
    	sendBroadcast(new Intent("action_exit_ar_image"));
    	sendBroadcast(new Intent("action_exit_ar_image_list"));

    	Intent intent = new Intent();
    	intent.setAction(BROAD_CONNECT_STATE);
    	intent.putExtra(BROAD_CONNECT_STATE, BROAD_STATE_DISCONNECTED);
    	sendBroadcast(intent);
    }
    
    private void broadConnectTV() {
    	Intent intent = new Intent();
    	intent.setAction(BROAD_CONNECT_STATE);
    	intent.putExtra(BROAD_CONNECT_STATE, BROAD_STATE_CONNECTED);
    	sendBroadcast(intent);
    }
    
    private void broadPadTvConnectStatusCast(ConnectStatus connectStatus) {
    	// UNCONNECTED also sends action_disconnect_tv before the status broadcast.
    	if (connectStatus == ConnectStatus.UNCONNECTED) {
    		sendBroadcast(new Intent("action_disconnect_tv"));
    	}
        if (mConnectStatusIntent == null) {
            mConnectStatusIntent = new Intent(ACTION_PAD_CONNECT_TV_STATUS);
        }
        mConnectStatusIntent.putExtra(KEY_PAD_CONNECT_TV_STATUS, connectStatus.getConnectStatus());
        sendBroadcast(mConnectStatusIntent);
    }

    /**
     * Reuses one intent and overwrites both extras each call, so receivers see only the latest
     * package and activity name.
     */
    private void broadTvAppPkgNameCast(String tvAppPackageName, String runningActvityName) {
        if (mTvAppPkgIntent == null) {
            mTvAppPkgIntent = new Intent(ACTION_TV_APP_PKGNAME);
        }
        mTvAppPkgIntent.putExtra(KEY_TV_APP_PACKAGE, tvAppPackageName);
        mTvAppPkgIntent.putExtra(KEY_TV_RUNNNING_ACTVITY_NAME, runningActvityName);
        sendBroadcast(mTvAppPkgIntent);
    }
}
