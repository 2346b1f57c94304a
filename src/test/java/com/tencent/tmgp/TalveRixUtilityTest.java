/*
 * Exercises the static TalveRixUtility calls the Unity scripts make, with the game activity
 * launched first, and checks results by return value or by the messages recorded in
 * UnityPlayer.sentMessages as object, method and argument. Robolectric shadows supply the device
 * state each call reads: memory, storage, network, telephony, settings, system properties,
 * permissions and broadcasts are set before the call. The utility keeps static state such as the
 * input flag, the battery service switch and the sent-message list, so setUp returns each of these
 * to a known value before every test.
 */
package com.tencent.tmgp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.widget.Button;

import com.talverix.apkexpansion.ApkExpansionUtil;
import com.tencent.tmgp.sskkr.TalveRixPlayerActivity;
import com.unity3d.player.UnityPlayer;
import com.yz.unity.YzSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The Unity scripts' calls into TalveRixUtility, made with the game activity running. */
@RunWith(RobolectricTestRunner.class)
public class TalveRixUtilityTest {
    /**
     * The one runtime permission used by the telephony and permission cases.
     */
    private static final String[] PHONE = {Manifest.permission.READ_PHONE_STATE};

    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The message list is cleared twice below because enabling the battery service can itself
        // send a message.
        YzSDK.setReceiveCallBack();
        UnityPlayer.sentMessages.clear();
        // Input is a static flag, so it is switched off here; the input case depends on starting
        // disabled.
        TalveRixUtility.g_EnableInput = false;
        // Enabling flushes any battery message held while an earlier test had the service
        // disabled, and the clear that follows drops it so sent() starts empty.
        TalveRixUtility.EnableBatteryService(true);
        UnityPlayer.sentMessages.clear();
    }

    private TalveRixPlayerActivity launch() {
        // setup() takes the activity through create, start and resume, and the assert confirms it
        // has registered itself as UnityPlayer.currentActivity.
        TalveRixPlayerActivity activity = Robolectric.buildActivity(TalveRixPlayerActivity.class).setup().get();
        assertSame(activity, UnityPlayer.currentActivity);
        return activity;
    }

    private static List<String> sent() {
        List<String> lines = new ArrayList<String>();
        for (String[] m : UnityPlayer.sentMessages) {
            // Each message becomes object, method and argument joined by spaces, so an empty
            // argument leaves a trailing space in the expected strings.
            lines.add(m[0] + " " + m[1] + " " + m[2]);
        }
        return lines;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void memoryAndDeviceFacts() throws Exception {
        launch();
        assertTrue(TalveRixUtility.getHeapSize() > 0);
        assertTrue(TalveRixUtility.getLargeHeapSize() >= TalveRixUtility.getHeapSize());
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = 6L << 30;
        info.availMem = 3L << 29;
        info.threshold = 1L << 28;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        // availMem is 3 << 29 = 1,610,612,736 bytes, and dividing by 1024 × 1024 gives the 1536
        // returned, so the value is in MiB.
        assertEquals(1536, TalveRixUtility.getAvailMemory());
        long deadline = System.currentTimeMillis() + 5000;
        // Polled for up to 5 seconds until nonzero, since the total PSS may still read 0 right
        // after launch and the last GetMemoryInfo field is asserted positive below.
        while (TalveRixUtility.GetTotalPss() == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        String[] memory = TalveRixUtility.GetMemoryInfo().split(";");
        assertEquals(4, memory.length);
        // The three raw byte counts from the MemoryInfo set above, 6 << 30, 3 << 29 and 1 << 28,
        // joined by semicolons.
        assertEquals("6442450944;1610612736;268435456", TalveRixUtility.geActivitytMemoryInfo());
        assertTrue(Long.parseLong(memory[3]) > 0);
        // Core count and total memory must be positive, while core frequency may be 0.
        assertTrue(TalveRixUtility.WGRequestAndroidHWInfo().matches("CoreCount:[1-9][0-9]*,CoreFreq:[0-9]+,TotalMemory:[1-9][0-9]*"));
        TalveRixUtility.JavaGC();

        // registerStats takes block count, free blocks and available blocks; with 4096-byte
        // blocks, 50 available blocks on /game are 204,800 bytes, the 200 KB expected.
        ShadowStatFs.registerStats("/game", 100, 60, 50);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 600, 512);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 600, 256);
        assertEquals(50 * 4, TalveRixUtility.GetFreeSizeKbForPath("/game"));
        // Internal 512 × 4096 and external 256 × 4096 bytes are 2 and 1 MiB, so both sizes are in
        // MiB and come from the available count, not the free one (600 blocks would not give a
        // whole number).
        assertEquals(2.0f, TalveRixUtility.getAvailableInternalMemorySize(), 0.0f);
        assertEquals(1.0f, TalveRixUtility.getAvailableExternalMemorySize(), 0.0f);

        assertEquals("en_US", TalveRixUtility.GetSystemLanguageStr());
        assertEquals(Build.VERSION.SDK_INT, TalveRixUtility.getAndroidVersion());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        // An LTE mobile connection maps to 4, and no active network at all to -1.
        assertEquals(4, TalveRixUtility.GetNetworkType());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(-1, TalveRixUtility.GetNetworkType());
        ShadowTelephonyManager tel = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        // Without the read-phone-state permission the IMEI comes back as an empty string rather
        // than an error; the second half sets both the shadow's flag and the app's grant before
        // the device id is returned.
        tel.setReadPhoneStatePermission(false);
        assertEquals("", TalveRixUtility.getIMEI());
        tel.setReadPhoneStatePermission(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PHONE);
        tel.setDeviceId("356938035643809");
        assertEquals("356938035643809", TalveRixUtility.getIMEI());
    }

    @Test
    public void screenBrightness() {
        // Written before launch so the activity's original brightness is read from it: 102 / 255 =
        // 0.4.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 102);
        TalveRixPlayerActivity activity = launch();
        assertEquals(0.4f, TalveRixUtility.getOriScreenBrightness(), 0.001f);
        assertEquals(0.4f, TalveRixUtility.getScreenBrightness(), 0.001f);

        // The change runs on the main looper, so idle() applies it; the window gets 0.8 and the
        // system setting 0.8 × 255 = 204.
        TalveRixUtility.setScreenBrightness(0.8f);
        idle();
        assertEquals(0.8f, activity.getWindow().getAttributes().screenBrightness, 0.0f);
        assertEquals(204, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
        assertEquals(0.8f, TalveRixUtility.getScreenBrightness(), 0.0f);
    }

    @Test
    public void screenBrightnessReachesTheWindowWhenTheSettingIsRefused() {
        TalveRixPlayerActivity activity = launch();
        // This observer throws SecurityException on any change to the brightness setting, the way
        // a missing WRITE_SETTINGS grant makes the write fail.
        activity.getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS),
                false, new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        throw new SecurityException("was not granted android.permission.WRITE_SETTINGS");
                    }
                });
        TalveRixUtility.setScreenBrightness(0.3f);
        idle();
        // The window brightness must still be set even though writing the setting throws.
        assertEquals(0.3f, activity.getWindow().getAttributes().screenBrightness, 0.0f);
    }

    @Test
    public void notchQueries() {
        launch();
        // With no notch feature or property set, the string getters return empty and the boolean
        // ones false.
        assertEquals("", TalveRixUtility.GetNotchInOppo());
        assertFalse(TalveRixUtility.GetNotchInVivo());
        assertEquals("", TalveRixUtility.GetNotchInHUAWEI());
        assertEquals("", TalveRixUtility.GetNotchInMIUI());
        assertFalse(TalveRixUtility.ShouldOppoNonImmersiveAdjustForPkg("com.tencent.tmgp.sskkr"));

        // Once the system feature and its property are set, the notch getter returns the
        // property's value as it stands.
        shadowOf(app.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        ShadowSystemProperties.override("ro.oppo.screen.heteromorphism", "[0,0:1080,80]");
        ShadowSystemProperties.override("ro.miui.notch", "1");
        assertEquals("[0,0:1080,80]", TalveRixUtility.GetNotchInOppo());
        // The notch property set to 1 makes this getter answer 85,85.
        assertEquals("85,85", TalveRixUtility.GetNotchInMIUI());
        // An unset property falls back to the default passed in.
        assertEquals(7, TalveRixUtility.SystemProperties.getInt("ro.unset.value", 7));

        // With the force_black global setting at 1, the answer becomes the platform status bar
        // height twice.
        Settings.Global.putInt(app.getContentResolver(), "force_black", 1);
        int statusBar = app.getResources().getDimensionPixelSize(
                app.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        assertEquals(statusBar + "," + statusBar, TalveRixUtility.GetNotchInMIUI());
    }

    @Test
    public void batteryMessagesReachMonoSingleton() {
        TalveRixPlayerActivity activity = launch();
        // Each of the four broadcasts maps to one MonoSingleton method with an empty argument,
        // sent in this order once the looper idles.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_OKAY));
        activity.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        activity.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        idle();
        assertEquals(List.of("MonoSingleton BatteryServiceHandleMsgOnPowerIsLow ",
                "MonoSingleton BatteryServiceHandleMsgOnPowerIsOK ",
                "MonoSingleton BatteryServiceHandleMsgOnPowerIsCharging ",
                "MonoSingleton BatteryServiceHandleMsgOnPowerIsNotCharging "), sent());

        // Each sticky broadcast replaces the battery status that the next IsPowerCharging call
        // sees.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        assertTrue(TalveRixUtility.IsPowerCharging());
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        assertFalse(TalveRixUtility.IsPowerCharging());
    }

    @Test
    public void disabledBatteryServiceHoldsOnlyTheLatestLevelMessage() {
        TalveRixPlayerActivity activity = launch();
        // While disabled, level messages are held and a later one replaces an earlier one, so OK
        // then LOW leaves only LOW; the power-connected message is not held and goes out at once.
        TalveRixUtility.EnableBatteryService(false);
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_OKAY));
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        activity.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle();
        assertEquals(List.of("MonoSingleton BatteryServiceHandleMsgOnPowerIsCharging "), sent());

        TalveRixUtility.EnableBatteryService(true);
        // The first enable sends the held LOW as the second message; the second enable finds
        // nothing held, so the count stays at 2.
        TalveRixUtility.EnableBatteryService(true);
        assertEquals("MonoSingleton BatteryServiceHandleMsgOnPowerIsLow ", sent().get(1));
        assertEquals(2, sent().size());
    }

    @Test
    public void inputReachesUnityOnlyWhileEnabled() {
        TalveRixPlayerActivity activity = launch();
        MotionEvent touch = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, 10, 10, 0);
        // dispatchTouchEvent returns false while input is off, as setUp left it, and true only
        // while it is on.
        assertFalse(activity.dispatchTouchEvent(touch));
        TalveRixUtility.EnableInput(true);
        assertTrue(activity.dispatchTouchEvent(touch));
        TalveRixUtility.EnableInput(false);
        assertFalse(activity.dispatchTouchEvent(touch));
    }

    private static void writeObb(String path, String name, String content) throws Exception {
        // The obb is a zip whose entries sit under assets/, which is where the reads below find
        // them.
        File obb = new File(path);
        obb.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            zip.putNextEntry(new ZipEntry("assets/" + name));
            zip.write(content.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void assetsAndExpansionFiles() throws Exception {
        launch();
        // Before any obb exists the APK's own assets serve reads, and a missing asset gives null.
        assertTrue(TalveRixUtility.GetApkAbsPath().length() > 0);
        assertFalse(TalveRixUtility.IsUseObb());
        byte[] policy = TalveRixPlayerActivity.ReadFileInAssets("msdk_policy_content.html");
        assertTrue(new String(policy, StandardCharsets.UTF_8).contains("Privacy Policy"));
        assertTrue(TalveRixUtility.IsFileExistInStreamingAssets("timi.wav"));
        assertFalse(TalveRixUtility.IsFileExistInStreamingAssets("missing.lua"));
        assertNull(TalveRixUtility.ReadFileInAssets("missing.lua"));

        // Writing the main obb at the path the utility reports is enough to turn IsUseObb on, and
        // reads then find main.lua inside it.
        writeObb(TalveRixUtility.GetMainObbPath(), "main.lua", "main");
        assertTrue(TalveRixUtility.IsUseObb());
        assertFalse(TalveRixUtility.IsUsePatchObb());
        assertEquals("main", new String(TalveRixUtility.ReadFileInAssets("main.lua"), StandardCharsets.UTF_8));
        assertTrue(TalveRixUtility.IsFileExistInStreamingAssets("main.lua"));

        writeObb(TalveRixUtility.GetPatchObbPath(), "patch.lua", "patch");
        assertTrue(TalveRixUtility.IsUsePatchObb());
        assertEquals("patch", new String(TalveRixUtility.ReadFileInAssets("patch.lua"), StandardCharsets.UTF_8));
        assertTrue(TalveRixUtility.IsFileExistInStreamingAssets("patch.lua"));
        // The patch obb follows the patch.<version>.<package>.obb naming under
        // Android/obb/<package>, with version 1 here.
        assertTrue(TalveRixUtility.GetPatchObbPath().endsWith("/Android/obb/com.tencent.tmgp.sskkr/patch.1.com.tencent.tmgp.sskkr.obb"));
    }

    @Test
    public void obbMissFallsBackToMainThenAnswersTheEmptyArray() throws Exception {
        launch();
        writeObb(TalveRixUtility.GetMainObbPath(), "main.lua", "main");
        writeObb(TalveRixUtility.GetPatchObbPath(), "patch.lua", "patch");
        // main.lua is absent from the patch obb, so the read must fall back to the main obb.
        assertEquals("main", new String(TalveRixUtility.ReadFileInAssets("main.lua"), StandardCharsets.UTF_8));
        assertTrue(TalveRixUtility.IsFileExistInStreamingAssets("main.lua"));
        // Once obbs are in use a miss returns the shared ApkExpansionUtil.sEmptyBytesArray
        // instance instead of null, for the combined reader and the per-obb ones; assertSame pins
        // that exact instance.
        assertSame(ApkExpansionUtil.sEmptyBytesArray, TalveRixUtility.ReadFileInAssets("none.lua"));
        assertSame(ApkExpansionUtil.sEmptyBytesArray, TalveRixUtility.ReadFileInPatchObbAssets("main.lua"));
        assertFalse(TalveRixUtility.IsFileExistInStreamingAssets("none.lua"));
        assertFalse(TalveRixUtility.IsFileExistInMainObbAssets("patch.lua"));
    }

    @Test
    public void alertDialogAnswersBoot() {
        launch();
        // The negative button answers 0 and the positive 1 through Boot OnNativeDialogCallback,
        // delivered when the looper idles.
        TalveRixUtility.ShowAlertDialog("Update", "A new version is ready", "OK", "Later");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Update", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(List.of("Boot OnNativeDialogCallback 0"), sent());

        TalveRixUtility.ShowAlertDialog("Update", "A new version is ready", "OK", "Later");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Boot OnNativeDialogCallback 1", sent().get(1));
    }

    @Test
    public void messageBoxUsesTheGameStyleAndIcon() {
        TalveRixPlayerActivity activity = launch();
        final List<String> clicks = new ArrayList<String>();
        DialogInterface.OnClickListener ok = (d, which) -> clicks.add("ok");
        // The first box gets a cancel listener, the second none.
        TalveRixUtility.ShowMessageBox(R.string.app_name, R.string.app_name, android.R.string.ok, activity, ok,
                android.R.string.cancel, (d, which) -> clicks.add("cancel"));
        AlertDialog first = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        TalveRixUtility.ShowMessageBox(R.string.app_name, R.string.app_name, android.R.string.ok, activity, ok,
                android.R.string.cancel, null);
        AlertDialog box = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Showing a second message box dismisses the first, so only the latest is showing.
        assertFalse(first.isShowing());
        assertTrue(box.isShowing());
        assertEquals(activity.getString(R.string.app_name), shadowOf(box).getTitle().toString());
        assertNotNull(((android.widget.ImageView) box.findViewById(android.R.id.icon)).getDrawable());
        // The box is not cancelable, so pressing a button is the only way to close it.
        assertFalse(shadowOf(box).isCancelable());
        box.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of("ok"), clicks);
    }

    @Test
    public void dialogWithoutCancelHasOneButtonAndCannotBeDismissed() {
        launch();
        // An empty cancel text leaves the negative button hidden; the dialog is also not
        // cancelable, so back leaves it showing and nothing is sent to Boot.
        TalveRixUtility.ShowAlertDialog("Notice", "Maintenance", "OK", "");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        Button cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(cancel.isShown());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertTrue(sent().isEmpty());
    }

    @Test
    public void runtimePermissionIsRequestedAndAnswered() {
        TalveRixPlayerActivity activity = launch();
        assertFalse(TalveRixUtility.CheckPermissionOnly(PHONE));
        // The request goes out once the looper idles, under request code 101.
        TalveRixUtility.CheckPermissionRuntime(PHONE, new String[]{"for the device id"}, "login", 1);
        idle();
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PHONE);
        // The result for code 101 produces one Succeed message with the tag, then each permission
        // followed by a semicolon.
        activity.onRequestPermissionsResult(101, PHONE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of("Boot OnPermissionCheckCallback Succeed:login:android.permission.READ_PHONE_STATE;"), sent());
        assertTrue(TalveRixUtility.CheckPermissionOnly(PHONE));
    }

    @Test
    public void refusedAndDontAskAgainPermissions() {
        TalveRixPlayerActivity activity = launch();
        // A denial with no rationale flag set is reported as UserReuseAndDontRemind for the first
        // tag; the result under code 7 adds no message.
        TalveRixUtility.CheckPermissionRuntime(PHONE, new String[]{""}, "first", 1);
        idle();
        activity.onRequestPermissionsResult(101, PHONE, new int[]{PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(7, PHONE, new int[]{PackageManager.PERMISSION_DENIED});

        // With the rationale flag set, the second request's refusal is reported as UserDefuse as
        // soon as the looper idles, before any result is delivered.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PHONE[0], true);
        TalveRixUtility.CheckPermissionRuntime(PHONE, new String[]{""}, "again", 1);
        idle();
        assertEquals(List.of("Boot OnPermissionCheckCallback UserReuseAndDontRemind:first:android.permission.READ_PHONE_STATE;",
                "Boot OnPermissionCheckCallback UserDefuse:again:android.permission.READ_PHONE_STATE;"), sent());
    }

    @Test
    public void reviewFlowCompletes() {
        launch();
        // The review flow completes at once and answers HandleReviewManagerComplete with 1.
        TalveRixUtility.ShowReviewAlert();
        assertEquals(List.of("Boot HandleReviewManagerComplete 1"), sent());
    }

    @Test
    public void otherCalls() {
        TalveRixPlayerActivity activity = launch();
        TalveRixUtility.CopyTextToClipboard("room 42");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("room 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        TalveRixUtility.RegisterHeadSet();
        // state 1 in the headset-plug broadcast sets the plugged flag once the receiver registered
        // just above has run.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        idle();
        assertTrue(AudioUtility.sHeadSetPlugged);

        final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Every media source reports 100 ms of duration and no preparation delay, so the player
        // can start as soon as the looper idles.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        assertTrue(TalveRixUtility.PlayNativeTimiAudio());
        idle();
        // The create listener caught the player that PlayNativeTimiAudio made, and it must be
        // playing after the looper idles.
        assertTrue(players.get(0).isReallyPlaying());

        TalveRixUtility.dtLog("battle start");
        TalveRixUtility.UploadException("NullReference", "at Boot.Update");
        // dtLog appends its line with a newline to the static g_logBuffer, and the buffer must
        // still end with that line after UploadException.
        assertTrue(TalveRixUtility.g_logBuffer.toString().endsWith("battle start\n"));
        TalveRixUtility.MsdkLog("login ok");
        // MsdkLog writes its text under the MsdkLog log tag, as the first entry there.
        assertEquals("login ok", ShadowLog.getLogsForTag("MsdkLog").get(0).msg);
    }
}
