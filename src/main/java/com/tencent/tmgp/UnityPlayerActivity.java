/*
 * Hosts the Unity player in an Android activity. onCreate runs the subclass hooks initGame and
 * setBrightness, then registers a receiver that turns battery and charger broadcasts into
 * TalveRixUtility calls. It reaches prepareUnity through postprocessObb, and prepareUnity is where
 * mUnityPlayer is created. Lifecycle, memory, focus and configuration callbacks go to the player
 * once it exists, and key, touch and motion events go to it while getEnableInput allows.
 * ICheckPermission is served by a RuntimePermissionChecker whose outcome is sent to Unity.
 */
package com.tencent.tmgp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.talverix.apkexpansion.ApkExpansionUtil;
import com.talverix.utility.RuntimePermissionChecker;
import com.talverix.utility.RuntimePermissionListener;
import com.unity3d.player.UnityPlayer;

/**
 * The game's Unity activity: it prepares the game, creates the Unity player and passes the
 * activity's lifecycle and, while the game allows it, the input on to the player. Subclasses fill
 * in the hooks.
 */
public class UnityPlayerActivity extends Activity implements ICheckPermission {
    private static final String TAG = "UnityPlayerActivity";

    /**
     * Null until prepareUnity runs; a subclass whose postprocessObb skips prepareUnity leaves it
     * null, which is why every forwarder below checks it.
     */
    protected UnityPlayer mUnityPlayer;
    /**
     * The checker from the latest CheckRuntimePermission call; onRequestPermissionsResult hands
     * results to it.
     */
    private RuntimePermissionChecker mPermissionChecker;

    private final BroadcastReceiver mPowerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Low battery sends true and battery okay sends false to SendPowerMsgToUnity; charger
            // connect and disconnect send true and false to SendPowerChargingToUnity.
            if (Intent.ACTION_BATTERY_LOW.equals(action)) {
                TalveRixUtility.SendPowerMsgToUnity(true);
            } else if (Intent.ACTION_BATTERY_OKAY.equals(action)) {
                TalveRixUtility.SendPowerMsgToUnity(false);
            } else if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
                TalveRixUtility.SendPowerChargingToUnity(true);
            } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
                TalveRixUtility.SendPowerChargingToUnity(false);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes before
        // super.onCreate and before prepareUnity's setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        initGame();
        // The default setBrightness ignores the value; only subclasses act on it.
        setBrightness(getOriginalBrightness());

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        filter.addAction(Intent.ACTION_BATTERY_OKAY);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        // Registered here and unregistered in onDestroy, so the two calls must stay paired.
        registerReceiver(mPowerReceiver, filter);

        if (isSplashVideo()) {
            Log.i(TAG, "splash video is not part of this package, going on");
        }
        Log.i(TAG, "expansion files: main " + ApkExpansionUtil.IsUseObb() + ", patch " + ApkExpansionUtil.IsUsePatchObb());
        // The default postprocessObb goes straight to prepareUnity, so unless a subclass overrides
        // it the player exists once onCreate returns.
        postprocessObb();
    }

    /** The window's own brightness, or the system setting scaled to 0..1 when the window has none. */
    private float getOriginalBrightness() {
        float brightness = getWindow().getAttributes().screenBrightness;
        // A negative screenBrightness means the window sets no brightness of its own, so the
        // 0..255 system value is scaled instead, e.g. 128 / 255 ≈ 0.502. If that setting is
        // missing, the negative value is returned as it is.
        if (brightness < 0) {
            try {
                brightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255.0f;
            } catch (Settings.SettingNotFoundException e) {
                Log.i(TAG, "no SCREEN_BRIGHTNESS setting");
            }
        }
        return brightness;
    }

    protected void initGame() {
    }

    protected void setBrightness(float brightness) {
    }

    protected boolean isSplashVideo() {
        return false;
    }

    protected void postprocessObb() {
        prepareUnity();
    }

    protected void prepareUnity() {
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
    }

    protected boolean getEnableInput() {
        return true;
    }

    @Override
    public void CheckRuntimePermission(String[] permissionList, String[] txtList, String userData, int remindLevel) {
        final RuntimePermissionChecker checker = new RuntimePermissionChecker();
        // Replaces any earlier checker, so results from then on go to the newest one.
        mPermissionChecker = checker;
        checker.Check(this, permissionList, userData, new RuntimePermissionListener() {
            @Override
            public void onSucceed() {
                // Each outcome goes to the Unity object "Boot", method OnPermissionCheckCallback,
                // as the string that MakeResultStr builds from the outcome word.
                UnityPlayer.UnitySendMessage("Boot", "OnPermissionCheckCallback", checker.MakeResultStr("Succeed"));
            }

            @Override
            public void onUserRefuse() {
                UnityPlayer.UnitySendMessage("Boot", "OnPermissionCheckCallback", checker.MakeResultStr("UserDefuse"));
            }

            @Override
            public void onUserRefuseAndDontRemind() {
                UnityPlayer.UnitySendMessage("Boot", "OnPermissionCheckCallback", checker.MakeResultStr("UserReuseAndDontRemind"));
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results with another request code, or arriving before any check has started, are only
        // passed to super.
        if (requestCode == RuntimePermissionChecker.PERMISSION_REQUEST_CODE && mPermissionChecker != null) {
            mPermissionChecker.OnRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent calls return it rather than the launch
        // intent.
        setIntent(intent);
        if (mUnityPlayer != null) {
            mUnityPlayer.newIntent(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mUnityPlayer != null) {
            mUnityPlayer.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mUnityPlayer != null) {
            mUnityPlayer.resume();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mPowerReceiver);
        if (mUnityPlayer != null) {
            mUnityPlayer.quit();
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mUnityPlayer != null) {
            mUnityPlayer.lowMemory();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the running-critical level is passed on, as lowMemory; other trim levels reach
        // super alone.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL && mUnityPlayer != null) {
            mUnityPlayer.lowMemory();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mUnityPlayer != null) {
            mUnityPlayer.configurationChanged(newConfig);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mUnityPlayer != null) {
            mUnityPlayer.windowFocusChanged(hasFocus);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // ACTION_MULTIPLE events are injected here directly; other key actions go through super,
        // which delivers them to onKeyDown and onKeyUp below.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE && mUnityPlayer != null && getEnableInput()) {
            return mUnityPlayer.injectEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return injectInput(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return injectInput(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return injectInput(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return injectInput(event);
    }

    private boolean injectInput(android.view.InputEvent event) {
        // With no player, or with input disabled, the event is reported as unhandled and the super
        // handlers are not called.
        if (mUnityPlayer == null || !getEnableInput()) {
            return false;
        }
        return mUnityPlayer.injectEvent(event);
    }
}
