/*
 * On a new intent, copies every extra in its bundle into a JSON object and passes that JSON text
 * to FirebasePushReceiver.onPushHandled as a push received in the background. Every other
 * lifecycle callback is empty, so opening the activity from a notification intent is the only path
 * this observer handles.
 */
package com.tencent.gcloud.msdk;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.gcloud.msdk.core.interfaces.ILifeCycle;
import com.tencent.gcloud.msdk.push.FirebasePushReceiver;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseLifeCycleObserver implements ILifeCycle {

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onStart () {

    }


    @Override
    public void onActivityResult (int requestCode,int resultCode, Intent data){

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

    }

    @Override
    public void onNewIntent(Intent intent) {
        // A null intent is ignored without logging, while a null bundle is logged as an error and
        // nothing is reported.
        if (intent != null) {
            MSDKLog.d("FirebaseLifeCycleObserver onNewIntent");
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                JSONObject extraJson = new JSONObject();
                // A JSONException ends the loop, but the keys already put are still reported
                // below.
                try {
                    for (String key : bundle.keySet()) {
                        Object value = bundle.get(key);
                        extraJson.put(key, value);
                    }
                } catch (JSONException e) {
                    MSDKLog.e("onNewIntent build extraJson exception : " + e.getMessage());
                }
                MSDKLog.d("getExtras form intent : " + extraJson.toString());
                // The error message is empty, and the JSON text is sent even if it is only "{}".
                FirebasePushReceiver.onPushHandled(FirebasePushReceiver.FIREBASE_RECEIVE_IN_BACKGROUND, 519, "", extraJson.toString());
            } else {
                MSDKLog.e("intent with null bundle");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }
}
