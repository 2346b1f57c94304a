/*
 * Forwards activity lifecycle calls to plug-in observers that are built by reflection from a class
 * name and matched to callbacks by method name and parameter types. addObserverByName creates an
 * observer with its no-argument constructor and stores it in mObservers under that list's lock.
 * Each public on* method then calls dispatch, which invokes the same-named public method on every
 * observer that declares one, so observers need no shared interface.
 */
package com.tencent.gcloud.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Passes the game activity's lifecycle on to the observers that the plug-ins register by class
 * name. An observer takes any of the lifecycle methods it declares; a name whose class is absent
 * is logged and skipped, and a class registered again keeps only its newest observer.
 */
public class GCloudAppLifecycle {
    private static final String TAG = "GCloudAppLifecycle";

    /**
     * Shared instance; observers belong to the instance they were added to, so calls sent to any
     * other instance reach none of them.
     */
    public static final GCloudAppLifecycle Instance = new GCloudAppLifecycle();

    /**
     * Guarded by its own monitor; holds at most one observer per class.
     */
    private final List<Object> mObservers = new ArrayList<Object>();

    public boolean addObserverByName(String className) {
        try {
            // Needs an accessible no-argument constructor; a missing class, a failing constructor
            // or a failing static initializer all end in the catch below and return false.
            Object observer = Class.forName(className).newInstance();
            synchronized (mObservers) {
                // A later game activity's observer takes the place of the earlier one of its class.
                for (Iterator<Object> it = mObservers.iterator(); it.hasNext(); ) {
                    if (it.next().getClass() == observer.getClass()) {
                        it.remove();
                    }
                }
                mObservers.add(observer);
            }
            Log.i(TAG, "addObserverByName " + className);
            return true;
        } catch (Throwable e) {
            Log.e(TAG, "addObserverByName " + className + " skipped: " + e);
            return false;
        }
    }

    private void dispatch(String name, Class<?>[] types, Object... args) {
        Object[] observers;
        synchronized (mObservers) {
            // Copied under the lock and called outside it, so an observer can add observers during
            // a callback; one added then is first called on the next dispatch.
            observers = mObservers.toArray();
        }
        for (Object observer : observers) {
            Method method;
            try {
                // getMethod finds only public methods, inherited ones included, whose parameter
                // types match exactly.
                method = observer.getClass().getMethod(name, types);
            } catch (NoSuchMethodException e) {
                continue;
            }
            try {
                method.invoke(observer, args);
            } catch (Exception e) {
                Log.e(TAG, observer.getClass().getName() + "." + name + " failed: " + e);
            }
        }
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        dispatch("onCreate", new Class<?>[]{Activity.class, Bundle.class}, activity, savedInstanceState);
    }

    public void onStart() {
        dispatch("onStart", new Class<?>[0]);
    }

    public void onResume() {
        dispatch("onResume", new Class<?>[0]);
    }

    public void onPause() {
        dispatch("onPause", new Class<?>[0]);
    }

    public void onStop() {
        dispatch("onStop", new Class<?>[0]);
    }

    public void onRestart() {
        dispatch("onRestart", new Class<?>[0]);
    }

    public void onDestroy() {
        dispatch("onDestroy", new Class<?>[0]);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The int arguments are boxed into the varargs array and unboxed by invoke to match the
        // int.class parameters.
        dispatch("onActivityResult", new Class<?>[]{int.class, int.class, Intent.class}, requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        dispatch("onRequestPermissionsResult", new Class<?>[]{int.class, String[].class, int[].class}, requestCode, permissions, grantResults);
    }

    public void onNewIntent(Intent intent) {
        dispatch("onNewIntent", new Class<?>[]{Intent.class}, intent);
    }
}
