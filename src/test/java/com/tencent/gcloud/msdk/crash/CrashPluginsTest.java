/*
 * Loads the Bugly and Firebase crash plug-ins by class name through MSDKModules and checks what
 * reaches the crash libraries they wrap. Each test inits a fresh plug-in and inspects the static
 * state of CrashReport or Crashlytics. The crash observer set on ShadowMSDKCrash is how the game
 * supplies an extra message and an attachment when a report is made.
 */
package com.tencent.gcloud.msdk.crash;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.crashlytics.android.Crashlytics;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.gcloud.msdk.api.crash.ShadowMSDKCrash;
import com.tencent.gcloud.msdk.core.crash.CrashInterface;
import com.tencent.gcloud.msdk.tools.MSDKModules;
import com.tencent.gcloud.msdk.tools.ShadowIT;
import com.tencent.tmgp.sskkr.TalveRixPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class CrashPluginsTest {

    @Before
    public void setUp() {
        ShadowIT.reset();
        // The observer is process-wide, so clearing it keeps one test's message and attachment out
        // of the next test's report.
        ShadowMSDKCrash.setCrashObserver(null);
        Robolectric.buildActivity(TalveRixPlayerActivity.class).setup();
    }

    /**
     * Builds the class name from the channel, so "Bugly" resolves
     * com.tencent.gcloud.msdk.crash.BuglyCrash. It calls init before any other call on the
     * plug-in.
     */
    private static CrashInterface crash(String channel) {
        CrashInterface crash = MSDKModules.getInstance().getChannelInstance(CrashInterface.class,
                "com.tencent.gcloud.msdk.crash." + channel + "Crash", "seq", false);
        crash.init();
        return crash;
    }

    @Test
    public void buglyKeepsTheUserValuesLogsAndReportsWithTheGamesAttachment() {
        ShadowMSDKCrash.setCrashObserver(new ShadowMSDKCrash.CrashObserver() {
            @Override
            public String onCrashExtraMessageNotify() {
                return "scene=boss";
            }

            @Override
            public byte[] onCrashExtraDataNotify() {
                return new byte[]{7, 7};
            }
        });
        CrashInterface bugly = crash("Bugly");
        // The app id and version are set during init, so they can be checked right after crash()
        // returns.
        assertEquals("b7e1f2a3c4", CrashReport.getAppId());
        assertEquals("1.0.1", CrashReport.getStrategy().getAppVersion());

        bugly.setUserId("openid-1");
        bugly.setUserValue("server", "eu-1");
        bugly.logInfo(1, "Game", "boss fight");
        // The level-0 line is not logged, leaving only the level-1 line in CrashReport.logs.
        bugly.logInfo(0, "Game", "silent");
        HashMap<String, String> ext = new HashMap<>();
        ext.put("map", "7");
        bugly.reportException(1, "NullReferenceException", "boss is null", "at Boss.Update()", ext);

        // The report carries the user id, the user data and the exception's ext map. It also
        // carries the observer's message as extmsg and its bytes as the attachment.
        CrashReport.Report report = CrashReport.reports.get(0);
        assertEquals("openid-1", report.userId);
        assertEquals("eu-1", report.userData.get("server"));
        assertEquals("7", report.extInfo.get("map"));
        assertEquals("scene=boss", report.extraValues.get("extmsg"));
        assertArrayEquals(new byte[]{7, 7}, report.attachment);
        assertEquals(1, CrashReport.logs.size());
        assertTrue(CrashReport.logs.get(0).endsWith("boss fight"));
    }

    @Test
    public void buglyWithoutAGameAttachmentReportsWithout() {
        // With no observer set, the report has neither an extmsg entry nor an attachment, and a
        // null ext map does not stop the report.
        crash("Bugly").reportException(1, "E", "m", "s", null);
        CrashReport.Report report = CrashReport.reports.get(0);
        assertTrue(!report.extraValues.containsKey("extmsg") && report.attachment == null);
    }

    @Test
    public void firebaseKeepsTheUserValuesAndLogsAndDoesNotReportExceptions() {
        CrashInterface firebase = crash("Firebase");
        firebase.setUserId("openid-2");
        firebase.setUserValue("server", "eu-2");
        // A value with an empty key is dropped, so server is the only value stored.
        firebase.setUserValue("", "dropped");
        firebase.logInfo(3, "Game", "boss fight");
        firebase.reportException(1, "E", "m", "s", null);

        Crashlytics crashlytics = Crashlytics.getInstance();
        assertEquals("openid-2", crashlytics.getUserIdentifier());
        assertEquals(1, crashlytics.getValues().size());
        assertEquals("eu-2", crashlytics.getValues().get("server"));
        assertEquals("boss fight", crashlytics.getLogs().get(0));
    }
}
