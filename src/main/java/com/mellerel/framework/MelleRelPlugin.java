package com.mellerel.framework;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.mellerel.openapi.OnMelleRelListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * A platform module loaded by class name from the config. MelleRel routes the calls of its module
 * to invoke and passes the activity's lifecycle on; results go back through callBack.
 */
public abstract class MelleRelPlugin {
    protected String mModule;
    protected Map<String, Object> mConfig;
    private OnMelleRelListener mListener;

    public final void attach(String module, Map<String, Object> config, OnMelleRelListener listener) {
        mModule = module;
        mConfig = config;
        mListener = listener;
    }

    public abstract void init(Activity activity);

    /**
     * Runs one function of the module; the value is what invokeInt/Bool/Float/String return.
     */
    public abstract Object invoke(String function, Map<String, Object> params);

    protected void callBack(String function, String json) {
        mListener.onMelleRel(mModule, function, json);
    }

    protected String configString(String key) {
        Object value = mConfig == null ? null : mConfig.get(key);
        return value == null ? "" : value.toString();
    }

    /**
     * A result JSON: {"code":code,"msg":msg,"data":data}.
     */
    public static String result(int code, String msg, Object data) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("msg", msg);
            json.put("data", data == null ? new JSONObject() : data);
        } catch (JSONException e) {
            // keys are fixed
        }
        return json.toString();
    }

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
