/*
 * Stores the client's screen-transmission status from each broadcast's open_status extra into
 * ZYPreference, treating a missing extra as false.
 */
package com.dranorio.special.pad.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dranorio.special.pad.util.ZYPreference;

public class TransmitScreenStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean open = intent.getBooleanExtra("open_status",false);
        Log.i("cl","broadcast from client open status   "+open);
        ZYPreference.getInstance(context.getApplicationContext())
                .storeClientTransmitScreenStatus(open);
    }
}
