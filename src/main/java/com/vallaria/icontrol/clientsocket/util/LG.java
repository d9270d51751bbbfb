package com.vallaria.icontrol.clientsocket.util;

import android.util.Log;

public class LG {
    /**
     * All messages from this module go under one tag.
     */
    private static final String TAG = "clientsocket";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
