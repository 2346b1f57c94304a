/*
 * Static entry point for the game. init loads the config, creates each configured plug-in class by
 * name, attaches it to its module name with the shared sDispatcher, and then calls init on every
 * module that is not forbidden. Game calls go through call, which gives null for a forbidden or
 * unknown module and otherwise runs the plug-in's invoke on the caller's thread; the typed
 * variants convert that value, with fixed defaults. Results the plug-ins report are reposted by
 * sDispatcher to the main thread for the listener given to init. Lifecycle events go to every
 * loaded plug-in in load order.
 */
package com.mellerel.openapi;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.elvano.bcore.base.BCoreLog;
import com.mellerel.framework.MelleRelManager;
import com.mellerel.framework.MelleRelPlugin;
import com.mellerel.framework.data.SdkConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Facade of the MelleRel platform: the game calls its modules by name through it and hears their
 * results through the one listener given to init.
 */
public class MelleRel {
    private static final String TAG = "MelleRel";

    /**
     * The single shared instance through which the game activity forwards its callbacks.
     */
    public static final Lifecycle lifecycle = new Lifecycle();

    private static Activity sActivity;
    private static OnMelleRelListener sListener;
    /**
     * Keyed by module name in load order; a second plug-in for the same module replaces the first
     * but keeps the first one's position.
     */
    private static final Map<String, MelleRelPlugin> sPlugins = Collections.synchronizedMap(new LinkedHashMap<String, MelleRelPlugin>());
    /**
     * Names of forbidden modules; init does not clear this set, and nothing in this class removes
     * a name from it.
     */
    private static final Set<String> sForbidden = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Results reach the listener on the main thread, in the order the modules sent them.
     */
    private static final OnMelleRelListener sDispatcher = new OnMelleRelListener() {
        @Override
        public void onMelleRel(final String moduleName, final String funcName, final String result) {
            BCoreLog.d(TAG, "result " + moduleName + "/" + funcName + " " + result);
            // Posts to the main looper run in FIFO order, so results keep their order. sListener
            // is read when the post runs, so a listener set by a later init also receives results
            // still queued.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (sListener != null) {
                        sListener.onMelleRel(moduleName, funcName, result);
                    }
                }
            });
        }
    };

    public static void openLog(boolean open) {
        BCoreLog.setOpen(open);
    }

    /**
     * Loads the plug-ins that the config names, each for its module, and starts every module that
     * is not forbidden.
     */
    public static void init(Activity activity, OnMelleRelListener listener) {
        sActivity = activity;
        sListener = listener;
        BCoreLog.d(TAG, "init " + activity);
        MelleRelManager.getInstance().init(activity);
        // A repeated init starts from an empty map with new plug-in instances.
        sPlugins.clear();
        for (String name : SdkConfig.getInstance().getPluginNames()) {
            Map<String, Object> config = SdkConfig.getInstance().getMapByName(name);
            // An entry without "module" is skipped, and its class is never loaded.
            Object module = config.get("module");
            if (module == null) {
                BCoreLog.e(TAG, "no module for " + name);
                continue;
            }
            try {
                // The class needs a public no-argument constructor and must extend MelleRelPlugin;
                // otherwise the error is caught below and the entry is skipped.
                MelleRelPlugin plugin = (MelleRelPlugin) Class.forName(name).newInstance();
                plugin.attach(module.toString(), config, sDispatcher);
                sPlugins.put(module.toString(), plugin);
            } catch (Exception e) {
                BCoreLog.e(TAG, "plugin " + name + " not loaded: " + e);
            }
        }
        // Modules are started only after all are loaded, in load order, from a snapshot of the
        // map.
        for (Map.Entry<String, MelleRelPlugin> e : plugins()) {
            if (sForbidden.contains(e.getKey())) {
                BCoreLog.d(TAG, "module " + e.getKey() + " is forbidden");
                continue;
            }
            e.getValue().init(activity);
        }
    }

    /**
     * To stop a module's init from running, this must be called before init.
     */
    public static void forbidModule(String module) {
        BCoreLog.d(TAG, "forbidModule " + module);
        sForbidden.add(module);
    }

    private static Object call(String module, String function, Map<String, Object> params) {
        if (sForbidden.contains(module)) {
            BCoreLog.e(TAG, "module " + module + " is forbidden, " + function + " not run");
            return null;
        }
        MelleRelPlugin plugin = sPlugins.get(module);
        if (plugin == null) {
            BCoreLog.e(TAG, "no module " + module + " for " + function);
            return null;
        }
        BCoreLog.d(TAG, "invoke " + module + "/" + function + " " + params);
        // Runs synchronously on the caller's thread, and the plug-in's return value is passed back
        // unchanged.
        return plugin.invoke(function, params);
    }

    public static void invoke(String module, String function, Map<String, Object> params) {
        call(module, function, params);
    }

    public static int invokeInt(String module, String function, Map<String, Object> params) {
        Object value = call(module, function, params);
        // A Double 3.7 gives 3; a String "3" or null gives 0.
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public static boolean invokeBool(String module, String function, Map<String, Object> params) {
        Object value = call(module, function, params);
        // Only a Boolean true gives true; null or the string "true" gives false.
        return value instanceof Boolean && (Boolean) value;
    }

    public static float invokeFloat(String module, String function, Map<String, Object> params) {
        Object value = call(module, function, params);
        return value instanceof Number ? ((Number) value).floatValue() : 0f;
    }

    public static String invokeString(String module, String function, Map<String, Object> params) {
        Object value = call(module, function, params);
        // null gives ""; any other value uses toString, so the Integer 5 gives "5".
        return value == null ? "" : value.toString();
    }

    /**
     * A synchronizedMap must be locked while it is iterated, so the entries are copied under its
     * lock and callers loop over the copy.
     */
    private static List<Map.Entry<String, MelleRelPlugin>> plugins() {
        synchronized (sPlugins) {
            return new ArrayList<Map.Entry<String, MelleRelPlugin>>(sPlugins.entrySet());
        }
    }

    /** Takes the game activity's lifecycle for the platform's modules. */
    public static class Lifecycle {
        /**
         * Each event goes to every loaded plug-in in load order, forbidden modules included.
         */
        public void onStart() {
            for (Map.Entry<String, MelleRelPlugin> e : plugins()) {
                e.getValue().onStart();
            }
        }

        public void onResume() {
            for (Map.Entry<String, MelleRelPlugin> e : plugins()) {
                e.getValue().onResume();
            }
        }

        public void onPause() {
            for (Map.Entry<String, MelleRelPlugin> e : plugins()) {
                e.getValue().onPause();
            }
        }

        public void onStop() {
            for (Map.Entry<String, MelleRelPlugin> e : plugins()) {
                e.getValue().onStop();
            }
        }

        public void onRestart() {
            for (Map.Entry<String, MelleRelPlugin> e : plugins()) {
                e.getValue().onRestart();
            }
        }

        public void onDestroy() {
            for (Map.Entry<String, MelleRelPlugin> e : plugins()) {
                e.getValue().onDestroy();
            }
        }

        /**
         * Every plug-in sees every result, so each must check requestCode itself.
         */
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            for (Map.Entry<String, MelleRelPlugin> e : plugins()) {
                e.getValue().onActivityResult(requestCode, resultCode, data);
            }
        }

        public void onSaveInstanceState(Bundle outState) {
            for (Map.Entry<String, MelleRelPlugin> e : plugins()) {
                e.getValue().onSaveInstanceState(outState);
            }
        }

        public void onConfigurationChanged(Configuration newConfig) {
            for (Map.Entry<String, MelleRelPlugin> e : plugins()) {
                e.getValue().onConfigurationChanged(newConfig);
            }
        }

        public void onNewIntent(Intent intent) {
            for (Map.Entry<String, MelleRelPlugin> e : plugins()) {
                e.getValue().onNewIntent(intent);
            }
        }
    }
}
