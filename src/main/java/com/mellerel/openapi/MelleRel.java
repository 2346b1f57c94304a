package com.mellerel.openapi;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.elvano.bcore.base.BCoreLog;

import java.util.Map;

/**
 * Facade of the MelleRel platform: the game calls its modules by name through it and hears their
 * results through the one listener given to init.
 */
public class MelleRel {
    private static final String TAG = "MelleRel";

    public static final Lifecycle lifecycle = new Lifecycle();

    private static Activity sActivity;
    private static OnMelleRelListener sListener;

    public static void openLog(boolean open) {
        BCoreLog.setOpen(open);
    }

    public static void init(Activity activity, OnMelleRelListener listener) {
        sActivity = activity;
        sListener = listener;
        BCoreLog.d(TAG, "init " + activity);
    }

    public static void forbidModule(String module) {
        BCoreLog.d(TAG, "forbidModule " + module);
    }

    public static void invoke(String module, String function, Map<String, Object> params) {
        BCoreLog.e(TAG, "no module " + module + " for " + function);
    }

    public static int invokeInt(String module, String function, Map<String, Object> params) {
        invoke(module, function, params);
        return 0;
    }

    public static boolean invokeBool(String module, String function, Map<String, Object> params) {
        invoke(module, function, params);
        return false;
    }

    public static float invokeFloat(String module, String function, Map<String, Object> params) {
        invoke(module, function, params);
        return 0f;
    }

    public static String invokeString(String module, String function, Map<String, Object> params) {
        invoke(module, function, params);
        return "";
    }

    /** Takes the game activity's lifecycle for the platform's modules. */
    public static class Lifecycle {
        public void onStart() {
        }

        public void onResume() {
        }

        public void onPause() {
        }

        public void onStop() {
        }

        public void onRestart() {
        }

        public void onDestroy() {
        }

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
        }

        public void onSaveInstanceState(Bundle outState) {
        }

        public void onConfigurationChanged(Configuration newConfig) {
        }

        public void onNewIntent(Intent intent) {
        }
    }
}
