/*
 * Forwards activity result, resume, pause, stop and destroy events to the EmbedWebViewManager
 * singleton, so the embedded web view follows the host activity's lifecycle. Create, start,
 * new-intent, save-state and permission callbacks do nothing here. Every forwarded call goes
 * through getInstance(), so all observers drive the same manager.
 */
package com.tencent.gcloud.msdk;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.gcloud.msdk.core.interfaces.ILifeCycle;
import com.tencent.gcloud.msdk.embedwebview.EmbedWebViewManager;
import com.tencent.gcloud.msdk.tools.MSDKLog;

public class EmbedWebviewLifeCycleObserver implements ILifeCycle {

    public EmbedWebviewLifeCycleObserver() {

    }

    public void onCreate(Bundle savedInstanceState) {}

    public void onStart() {}

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MSDKLog.d("EmbedWebviewLifeCycleObserver onActivityResult");
        EmbedWebViewManager.getInstance().onActivityResult(requestCode,resultCode,data);
    }

    public void onResume() {
        MSDKLog.d("EmbedWebviewLifeCycleObserver onResume");
        EmbedWebViewManager.getInstance().onResume();
    }

    public void onPause() {
        EmbedWebViewManager.getInstance().onPause();
    }

    public void onStop() {
        MSDKLog.d("EmbedWebviewLifeCycleObserver onStop");
        EmbedWebViewManager.getInstance().onStop();
    }

    public void onDestroy() {
        MSDKLog.d("EmbedWebviewLifeCycleObserver onDestroy");
        EmbedWebViewManager.getInstance().onDestroy();
    }

    public void onNewIntent(Intent intent) {}

    public void onSaveInstanceState(Bundle outState) {}

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}

}
