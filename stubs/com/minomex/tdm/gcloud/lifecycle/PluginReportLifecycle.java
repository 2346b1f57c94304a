// Stand-in for the TDM SDK's lifecycle plug-in, created by GCloudAppLifecycle by class name: reports the
// app going to the background (the game activity pauses) and back (it resumes) as TDM events, through
// the TDataMaster stand-in, which keeps and prints each event.
package com.minomex.tdm.gcloud.lifecycle;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.tdm.TDataMaster;

import java.util.Collections;

public class PluginReportLifecycle {
    public static final int SRC_ID = 1001;
    public static final String EVENT = "AppLifecycle";

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        TDataMaster.getInstance().initialize(activity.getApplicationContext());
    }

    public void onResume() {
        TDataMaster.getInstance().reportEvent(SRC_ID, EVENT, Collections.singletonMap("state", "foreground"));
    }

    public void onPause() {
        TDataMaster.getInstance().reportEvent(SRC_ID, EVENT, Collections.singletonMap("state", "background"));
    }
}
