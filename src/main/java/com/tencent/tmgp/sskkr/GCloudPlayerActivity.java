/*
 * Loads native plugin libraries once, when the class is initialized, and passes Android activity
 * callbacks on to two SDK dispatchers after the Unity base activity has handled each one. Each
 * library is loaded first through a helper looked up by reflection, and through System.loadLibrary
 * if that lookup or call throws. onCreate initializes YzSDK and registers three observers by class
 * name before GCloudAppLifecycle.onCreate runs. Most callbacks reach MelleRel first and then
 * GCloudAppLifecycle, but onCreate reaches only GCloudAppLifecycle and YzSDK.
 */
package com.tencent.tmgp.sskkr;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.mellerel.openapi.MelleRel;
import com.tencent.gcloud.plugin.GCloudAppLifecycle;
import com.tencent.tmgp.UnityPlayerActivity;
import com.yz.unity.YzSDK;

import java.lang.reflect.Method;

/**
 * Base activity that passes each lifecycle callback on to MelleRel and GCloudAppLifecycle after
 * the Unity superclass has handled it. Subclasses must call super in every override, or both SDKs
 * miss the event.
 */
public abstract class GCloudPlayerActivity extends UnityPlayerActivity {
    static {
        // The static block runs once, before any instance exists, and the libraries are requested
        // in exactly this order.
        loadPluginByReflection("MinoMex");
        loadPluginByReflection("tersafe");
        loadPluginByReflection("gcloud");
        loadPluginByReflection("MSDKCore");
        loadPluginByReflection("MSDKUnityAdapter");
        loadPluginByReflection("HttpDnsPlugin");
        loadPluginByReflection("GVoice");
        loadPluginByReflection("GemPlugin");
    }

    /**
     * 动态加载引入的插件模块
     */
    public static void loadPluginByReflection(String libName) {
        try {
            // Class.forName and getDeclaredMethod find PluginUtils.loadLibrary at run time, so
            // this class holds no direct reference to it.
            Class<?> clz = Class.forName("com.tencent.gcloud.plugin.PluginUtils");
            Method m = clz.getDeclaredMethod("loadLibrary", String.class);
            m.invoke(clz, libName);
        } catch (Exception e) {
            e.printStackTrace();
            // This fallback runs when the class or method is missing, or when loadLibrary itself
            // throws; that last case arrives wrapped as InvocationTargetException, which the catch
            // above also covers.
            try {
                System.loadLibrary(libName);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super runs first in every callback here, so Unity updates its own state before either
        // SDK sees the event.
        super.onCreate(savedInstanceState);
        YzSDK.init(this);
        // The observers are added before the onCreate dispatch below, so each of them receives the
        // create event.
        GCloudAppLifecycle.Instance.addObserverByName("com.tencent.gcloud.GCloudAppLifecycleListener");
        GCloudAppLifecycle.Instance.addObserverByName("com.minomex.tdm.gcloud.lifecycle.PluginReportLifecycle");
        GCloudAppLifecycle.Instance.addObserverByName("com.tencent.gcloud.msdk.core.lifecycle.PluginMSDKLifecycle");
        GCloudAppLifecycle.Instance.onCreate(this, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        MelleRel.lifecycle.onStart();
        GCloudAppLifecycle.Instance.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        MelleRel.lifecycle.onResume();
        GCloudAppLifecycle.Instance.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        MelleRel.lifecycle.onPause();
        GCloudAppLifecycle.Instance.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        MelleRel.lifecycle.onStop();
        GCloudAppLifecycle.Instance.onStop();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        MelleRel.lifecycle.onRestart();
        GCloudAppLifecycle.Instance.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MelleRel.lifecycle.onDestroy();
        GCloudAppLifecycle.Instance.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code, result code and Intent go to both dispatchers unchanged.
        MelleRel.lifecycle.onActivityResult(requestCode, resultCode, data);
        GCloudAppLifecycle.Instance.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Permission results go only to GCloudAppLifecycle. State saving and configuration changes go
     * only to MelleRel.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // MelleRel receives no permission result.
        GCloudAppLifecycle.Instance.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // GCloudAppLifecycle receives no saved-state callback.
        MelleRel.lifecycle.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MelleRel.lifecycle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new Intent goes to both dispatchers, MelleRel first.
        MelleRel.lifecycle.onNewIntent(intent);
        GCloudAppLifecycle.Instance.onNewIntent(intent);
    }

}
