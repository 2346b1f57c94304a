/*
 * Observer of the game Activity's lifecycle. PluginMSDKLifecycle calls these methods without
 * passing the Activity, so observers get only each event's own arguments.
 */
package com.tencent.gcloud.msdk.core.interfaces;

import android.content.Intent;
import android.os.Bundle;

/**
 * 描述：插件的Activity生命周期观察者，类名为 com.tencent.gcloud.msdk.[Channel]LifeCycleObserver
 */
public interface ILifeCycle {

    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onNewIntent(Intent intent);

    void onSaveInstanceState(Bundle outState);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
