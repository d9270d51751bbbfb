/*
 * Relays broadcasts to the floating-window service. Each static send method builds an implicit
 * broadcast that carries RECEIVER_ACTION and one operation code, and onReceive maps that code to a
 * single call on the WindowFloatService held by ZYApplication. A second action reports the service
 * connection state, and only its disconnected value has an effect, which is to hide the TV
 * control. When the application has no service yet, every broadcast is dropped.
 */
package com.dranorio.special.pad.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dranorio.special.pad.framework.application.ZYApplication;
import com.dranorio.special.pad.service.WindowFloatService;

public class FloatWinReceiver extends BroadcastReceiver {
    private static final String TAG = "FloatWinReceiver";
    private static final String RECEIVER_ACTION = "com.dranorio.special.pad.receiver.FloatWinReceiver.ACTION";
    public static final String OPERATION = "operation";
    public static final int OPERATION_SHOW = 100;
    public static final int OPERATION_HIDE = 101;
    public static final int OPERATION_DISCONNECT = 102;//断开连接
    public static final int OPERATION_CONNECT = 103;//连接成功
    public static final int OPERATION_CONNECTING = 104;//连接中
    public static final int OPERATION_SHOW_AR_ENTRY = 105;//显示AR
    public static final int OPERATION_HIDE_AR_ENTRY = 106;//隐藏AR

    /**
     * Fetched again on every onReceive and used only within that call.
     */
    private WindowFloatService service;

    @Override
    public void onReceive(Context context, Intent intent) {
        service = ZYApplication.getInstance().getWindowFloatService();
        // With no service available the broadcast is ignored entirely, and that includes the
        // connection-state action.
        if (null != service) {
            if (RECEIVER_ACTION.equals(intent.getAction())) {
                // A missing operation extra defaults to OPERATION_SHOW, so a bare RECEIVER_ACTION
                // broadcast shows the window. Codes outside 100 to 106 match no case and do
                // nothing.
                int operationID = intent.getIntExtra(OPERATION, OPERATION_SHOW);
                switch (operationID) {
                    case OPERATION_SHOW:
                        Log.d(TAG, intent.getAction() + "[OPERATION_SHOW]");
                        service.sendShowMessage();
                        break;
                    case OPERATION_HIDE:
                        Log.d(TAG, intent.getAction() + "[OPERATION_HIDE]");
                        service.sendHideMessage();
                        break;
                    case OPERATION_DISCONNECT:
                        Log.d(TAG, intent.getAction() + "[OPERATION_DISCONNECT]");
                        // The connection codes drive the visibility of the TV control rather than
                        // the window itself: disconnect hides it, and connect shows it.
                        service.hideTVControl();
                        break;
                    case OPERATION_CONNECT:
                        Log.d(TAG, intent.getAction() + "[OPERATION_CONNECT]");
                        service.showTVControl();
                        break;
                    case OPERATION_CONNECTING:
                        Log.d(TAG, intent.getAction() + "[OPERATION_CONNECTING]");
                        service.showTvConnecting();
                        break;
                    case OPERATION_SHOW_AR_ENTRY:
                        Log.d(TAG, intent.getAction() + "[OPERATION_SHOW_AR_ENTRY]");
                        // Reads the package extra written by sendBroadcastShowArEntry; it is null
                        // if a sender left that extra out.
                        String pkgName = intent.getStringExtra("package");
                        service.showArEntry(pkgName);
                        break;
                    case OPERATION_HIDE_AR_ENTRY:
                        Log.d(TAG, intent.getAction() + "[OPERATION_HIDE_AR_ENTRY]");
                        service.hideArEntry();
                        break;
                }

            } else if ("com.dranorio.special.pad.service.connect".equals(intent.getAction())) {
                Log.d(TAG, intent.getAction() + "[" + intent.getStringExtra("com.dranorio.special.pad.service.connect") + "]");
                // Only the disconnected value acts; any other state value is only logged.
                if ("com.dranorio.special.pad.service.disconnected".equals(intent.getStringExtra("com.dranorio.special.pad.service.connect"))) {
                    service.hideTVControl();
                }
            }
        }
    }

    /**
     * Each sender uses an implicit intent with no package or component set, so delivery goes to
     * whatever receivers match the action.
     */
    public static void sendBroadcastShowWindow(Context ctx) {
        Intent intent = new Intent();
        intent.setAction(FloatWinReceiver.RECEIVER_ACTION);
        intent.putExtra(FloatWinReceiver.OPERATION, FloatWinReceiver.OPERATION_SHOW);
        ctx.sendBroadcast(intent);
    }

    public static void sendBroadcastHideWindow(Context ctx) {
        Intent intent = new Intent();
        intent.setAction(FloatWinReceiver.RECEIVER_ACTION);
        intent.putExtra(FloatWinReceiver.OPERATION, FloatWinReceiver.OPERATION_HIDE);
        ctx.sendBroadcast(intent);
    }

    public static void sendBroadcastHideTVControl(Context ctx) {
        Intent intent = new Intent();
        intent.setAction(FloatWinReceiver.RECEIVER_ACTION);
        intent.putExtra(FloatWinReceiver.OPERATION, FloatWinReceiver.OPERATION_DISCONNECT);
        ctx.sendBroadcast(intent);
    }

    public static void sendBroadcastShowTVControl(Context ctx) {
        Intent intent = new Intent();
        intent.setAction(FloatWinReceiver.RECEIVER_ACTION);
        intent.putExtra(FloatWinReceiver.OPERATION, FloatWinReceiver.OPERATION_CONNECT);
        ctx.sendBroadcast(intent);
    }

    public static void sendBroadcastTvConnecting(Context ctx) {
        Intent intent = new Intent();
        intent.setAction(FloatWinReceiver.RECEIVER_ACTION);
        intent.putExtra(FloatWinReceiver.OPERATION, FloatWinReceiver.OPERATION_CONNECTING);
        ctx.sendBroadcast(intent);
    }

    /**
     * Also attaches the package extra that the OPERATION_SHOW_AR_ENTRY case reads back.
     */
    public static void sendBroadcastShowArEntry(Context ctx, String packageName) {
        Intent intent = new Intent();
        intent.setAction(FloatWinReceiver.RECEIVER_ACTION);
        intent.putExtra(FloatWinReceiver.OPERATION, FloatWinReceiver.OPERATION_SHOW_AR_ENTRY);
        intent.putExtra("package", packageName);
        ctx.sendBroadcast(intent);
    }

    public static void sendBroadcastHideArEntry(Context ctx) {
        Intent intent = new Intent();
        intent.setAction(FloatWinReceiver.RECEIVER_ACTION);
        intent.putExtra(FloatWinReceiver.OPERATION, FloatWinReceiver.OPERATION_HIDE_AR_ENTRY);
        ctx.sendBroadcast(intent);
    }
}
