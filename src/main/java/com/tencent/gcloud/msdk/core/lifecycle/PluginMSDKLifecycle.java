/*
 * Relays the game Activity's lifecycle to per-channel observers. onCreate records the Activity in
 * MSDKPlatform, builds the observers from the configured channel list, and then dispatches. Every
 * other method dispatches to a copy of the list. Observers are called in config order, and an
 * exception from one stops the rest of that dispatch.
 */
package com.tencent.gcloud.msdk.core.lifecycle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.core.interfaces.ILifeCycle;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;
import com.tencent.gcloud.msdk.tools.MSDKModules;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：MSDK生命周期中转，由GCloudAppLifecycle按类名创建。游戏Activity的生命周期事件
 * 转发给MSDKConfig.ini中MSDK_LIFECYCLE_OBSERVERS列出的各渠道观察者
 * （com.tencent.gcloud.msdk.[Channel]LifeCycleObserver）。
 */
public class PluginMSDKLifecycle {

    static final String KEY_LIFECYCLE_OBSERVERS = "MSDK_LIFECYCLE_OBSERVERS";
    private static final String OBSERVER_CLASS_FORMAT = "com.tencent.gcloud.msdk.%sLifeCycleObserver";

    private final List<ILifeCycle> mObservers = new ArrayList<>();

    /**
     * Copies the list under the lock, so observer callbacks run without holding it and a
     * concurrent add cannot break the loop.
     */
    private List<ILifeCycle> observers() {
        synchronized (mObservers) {
            return new ArrayList<>(mObservers);
        }
    }

    private void loadObservers() {
        String channels = IT.getConfig(KEY_LIFECYCLE_OBSERVERS, "");
        MSDKLog.d("lifecycle observers : " + channels);
        // With "A, ,B", the blank entry is skipped and A and B are trimmed, giving the observer
        // classes for A and then B. An empty config yields no observers.
        for (String channel : channels.split(",")) {
            channel = channel.trim();
            if (channel.isEmpty()) {
                continue;
            }
            ILifeCycle observer = MSDKModules.getInstance().getChannelInstance(ILifeCycle.class,
                    String.format(OBSERVER_CLASS_FORMAT, channel), "", false);
            // A channel whose class yields no instance is left out, and the remaining channels
            // still load.
            if (observer != null) {
                synchronized (mObservers) {
                    mObservers.add(observer);
                }
            }
        }
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // Runs before the observers load, so each observer can reach the Activity through
        // MSDKPlatform from its own onCreate onward. Events that arrive before onCreate reach no
        // observer.
        MSDKPlatform.initialize(activity);
        loadObservers();
        for (ILifeCycle observer : observers()) {
            observer.onCreate(savedInstanceState);
        }
    }

    public void onStart() {
        for (ILifeCycle observer : observers()) {
            observer.onStart();
        }
    }

    public void onResume() {
        for (ILifeCycle observer : observers()) {
            observer.onResume();
        }
    }

    public void onPause() {
        for (ILifeCycle observer : observers()) {
            observer.onPause();
        }
    }

    public void onStop() {
        for (ILifeCycle observer : observers()) {
            observer.onStop();
        }
    }

    public void onDestroy() {
        for (ILifeCycle observer : observers()) {
            observer.onDestroy();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ILifeCycle observer : observers()) {
            observer.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (ILifeCycle observer : observers()) {
            observer.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onNewIntent(Intent intent) {
        for (ILifeCycle observer : observers()) {
            observer.onNewIntent(intent);
        }
    }
}
