/*
 * Keeps a process-wide record of whether a headset is plugged in. A receiver for the system
 * headset-plug broadcast is registered once and sets sHeadSetPlugged, which callers read.
 */
package com.tencent.tmgp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

/**
 * Follows the headset plug: each plug or unplug broadcast is logged and kept as the current state.
 */
public class AudioUtility {
    private static final String TAG = "AudioUtility";
    private static BroadcastReceiver sHeadSetReceiver = null;
    public static boolean sHeadSetPlugged = false;

    public static void registerHeadSetPlug(Activity activity) {
        // Only the first call registers a receiver; later calls, from any activity, return here.
        if (sHeadSetReceiver != null) {
            return;
        }
        sHeadSetReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The broadcast's "state" extra is 1 when a headset is plugged in; any other
                // value, or a missing extra, reads as unplugged.
                sHeadSetPlugged = intent.getIntExtra("state", 0) == 1;
                Log.i(TAG, "headset plugged: " + sHeadSetPlugged);
            }
        };
        activity.getApplicationContext().registerReceiver(sHeadSetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
    }
}
