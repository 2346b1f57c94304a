/*
 * Game activity that loads two more native libraries on top of the parent's and publishes itself
 * in a static field once it is created. It overrides hooks of the Unity base so that brightness
 * and input state go through globals in TalveRixUtility. initGame passes the asset manager to
 * native code and then starts PSS recording.
 */
package com.tencent.tmgp.sskkr;

import android.content.res.AssetManager;
import android.os.Bundle;

import com.tencent.tmgp.TalveRixUtility;

public class TalveRixPlayerActivity extends GCloudPlayerActivity {
    static {
        System.loadLibrary("BlueDoveMediaRender");
        System.loadLibrary("xlua");
    }

    /**
     * Holds the instance most recently created; it stays null until the first onCreate has
     * returned from super.
     */
    public static TalveRixPlayerActivity CurrentActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CurrentActivity = this;
    }

    @Override
    protected void postprocessObb(){
        // Calls the base prepareUnity straight away, in place of the base postprocessObb body.
        super.prepareUnity();
    }

    @Override
    protected void setBrightness(float brightness) {
        // The value is only stored in g_oriBrightness; the base implementation is not called.
        TalveRixUtility.g_oriBrightness = brightness;
    }

    @Override
    protected boolean getEnableInput() {
        return TalveRixUtility.g_EnableInput;
    }

    @Override
    protected boolean isSplashVideo() {
        return false;
    }

    @Override
    protected void initGame() {
        cmfile_init(getAssets());
        TalveRixUtility.StartRecordPss();
    }

    public static byte[] ReadFileInAssets(String fileName) {
        return TalveRixUtility.ReadFileInAssets(fileName);
    }

    /**
     * @action : init assetMgr of cmfile
     */
    public static native void cmfile_init(AssetManager mgr);
}
