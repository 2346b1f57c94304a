/*
 * Calls TalveRixUtility's static helpers against a running TalveRixPlayerActivity under
 * Robolectric and prints each result to standard output instead of asserting it. The activity is
 * built before any helper is called, and the printed currentActivity shows what UnityPlayer holds
 * at that point. The calls then run in three groups: device queries, then the input, battery and
 * review switches, and last a runtime permission round trip that the test completes by hand.
 */
package com.tencent.tmgp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.tencent.tmgp.sskkr.TalveRixPlayerActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Unity scripts' part: with the game activity running, call TalveRixUtility's static methods as
 * the C# side does and print what comes back, including the UnitySendMessage lines.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() {
        // Stores 128 as the system brightness so the later getOriScreenBrightness call has a known
        // value to read back.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, 128);
        TalveRixPlayerActivity activity = Robolectric.buildActivity(TalveRixPlayerActivity.class).setup().get();
        System.out.println("currentActivity: " + UnityPlayer.currentActivity);

        System.out.println("WGRequestAndroidHWInfo: " + TalveRixUtility.WGRequestAndroidHWInfo());
        System.out.println("GetMemoryInfo: " + TalveRixUtility.GetMemoryInfo());
        System.out.println("GetSystemLanguageStr: " + TalveRixUtility.GetSystemLanguageStr());
        System.out.println("getOriScreenBrightness: " + TalveRixUtility.getOriScreenBrightness());
        System.out.println("ReadFileInAssets(timi.wav): "
                + TalveRixPlayerActivity.ReadFileInAssets("timi.wav").length + " bytes");

        TalveRixUtility.EnableInput(true);
        TalveRixUtility.EnableBatteryService(true);
        // Sent only after EnableBatteryService(true), so the low-battery event arrives after the
        // battery service has been switched on.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        TalveRixUtility.ShowReviewAlert();

        String[] perms = {Manifest.permission.READ_PHONE_STATE};
        TalveRixUtility.CheckPermissionRuntime(perms, new String[]{"device id"}, "login", 1);
        // Runs the main-looper work that CheckPermissionRuntime posted before the grant is
        // simulated.
        shadowOf(Looper.getMainLooper()).idle();
        // No real permission dialog appears under Robolectric, so the grant is made on the
        // application shadow and the result goes straight to the activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
        activity.onRequestPermissionsResult(101, perms, new int[]{PackageManager.PERMISSION_GRANTED});
        // Runs after the grant, so it reads the permission state from the shadow's granted list.
        System.out.println("CheckPermissionOnly: " + TalveRixUtility.CheckPermissionOnly(perms));
    }
}
