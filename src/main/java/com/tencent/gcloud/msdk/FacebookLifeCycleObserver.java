package com.tencent.gcloud.msdk;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.tencent.gcloud.msdk.core.interfaces.IActivityEventHandler;
import com.tencent.gcloud.msdk.core.interfaces.ILifeCycle;
import com.tencent.gcloud.msdk.tools.MSDKLog;

/**
 * Relays activity results and destroy to every handler in the shared static mActivityMessageQueue.
 * All other lifecycle events do nothing.
 */
public class FacebookLifeCycleObserver implements ILifeCycle {

    public static final int FACEBOOK_LOGIN_CALLBACK = 1;

    public static final int FACEBOOK_FRIEND_CALLBACK = 2;

    /**
     * Static, so all observer instances share the same handlers. Handlers are keyed by ints such
     * as FACEBOOK_LOGIN_CALLBACK or FACEBOOK_FRIEND_CALLBACK.
     */
    public static SparseArray<IActivityEventHandler> mActivityMessageQueue = new SparseArray<IActivityEventHandler>();

    public FacebookLifeCycleObserver() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onStart () {

    }


    @Override
    public void onActivityResult (int requestCode,int resultCode, Intent data){
        MSDKLog.d("onActivityResult requestCode : " + requestCode + " , resultCode : " + resultCode + " , mActivityMessageQueue.size() : " + mActivityMessageQueue.size());
        // SparseArray indices follow ascending key order, so handlers are called in key order.
        // Null entries are skipped. A copy is walked, so a handler that removes itself does not
        // make the next one be skipped.
        SparseArray<IActivityEventHandler> handlers = mActivityMessageQueue.clone();
        for(int i=0;i<handlers.size();++i) {
            IActivityEventHandler handler = handlers.valueAt(i);
            if(handler != null){
                handler.onActivityResult(requestCode,resultCode,data);
            }
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy (){
        MSDKLog.d("onDestroy, mActivityMessageQueue.size() : " + mActivityMessageQueue.size());
        // Calls onDestroy on each handler (of a copy, as above) but leaves them in the queue.
        SparseArray<IActivityEventHandler> handlers = mActivityMessageQueue.clone();
        for(int i=0;i<handlers.size();++i) {
            IActivityEventHandler handler = handlers.valueAt(i);
            if(handler != null){
                handler.onDestroy();
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }
}
