/*
 * Drives the report plug-ins and the extend module through MSDKModules, the same class-name lookup
 * the core uses, and checks what each one hands to its analytics library by reading the events
 * those libraries record. Each test first launches the game activity, and report() resolves a
 * plug-in by channel name and calls init() before any reportEvent. The recorded event lists are
 * static and keep growing across tests, so checks read the last entry, count from a saved size, or
 * use an event name no other test uses.
 */
package com.tencent.gcloud.msdk.report;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.tencent.gcloud.msdk.api.extend.MSDKExtendRet;
import com.tencent.gcloud.msdk.core.Report.ReportInterface;
import com.tencent.gcloud.msdk.tools.MSDKModules;
import com.tencent.gcloud.msdk.tools.ShadowIT;
import com.tencent.tdm.TDataMaster;
import com.tencent.tmgp.sskkr.TalveRixPlayerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;

/** The report plug-ins and FirebaseExtend, as the core loads and calls them. */
@RunWith(RobolectricTestRunner.class)
public class ReportPluginsTest {
    /**
     * Started in setUp so every plug-in runs with the game activity alive; its files directory
     * also holds the payload for the file-report case.
     */
    private TalveRixPlayerActivity game;

    @Before
    public void setUp() {
        // Reset before the activity is built so that state ShadowIT recorded in an earlier test
        // does not carry into the ShadowIT.last lookups here.
        ShadowIT.reset();
        game = Robolectric.buildActivity(TalveRixPlayerActivity.class).setup().get();
    }

    private static ReportInterface report(String channel) {
        // The class name is built from the channel, so "TDM" resolves TDMReport in this package,
        // and init() runs before the instance is returned so each plug-in is initialised before
        // its first reportEvent.
        ReportInterface report = MSDKModules.getInstance().getChannelInstance(ReportInterface.class,
                "com.tencent.gcloud.msdk.report." + channel + "Report", "seq", false);
        report.init();
        return report;
    }

    private static HashMap<String, String> params(String key, String value) {
        HashMap<String, String> params = new HashMap<>();
        params.put(key, value);
        return params;
    }

    @Test
    public void eachPluginReportsTheEvent() {
        // Each plug-in gets its own level value (7, 8, 9), so the last recorded event can only
        // have come from the call just made.
        report("Facebook").reportEvent("f", "level_up", params("level", "7"), false, "");
        // AppEventsLogger.events is static and earlier tests may have added to it, hence the last
        // element rather than the first.
        AppEventsLogger.Event facebook = AppEventsLogger.events.get(AppEventsLogger.events.size() - 1);
        assertEquals("level_up", facebook.name);
        assertEquals("7", facebook.parameters.getString("level"));

        report("Firebase").reportEvent("f", "level_up", params("level", "8"), true, "");
        FirebaseAnalytics.Event firebase = FirebaseAnalytics.events.get(FirebaseAnalytics.events.size() - 1);
        assertEquals("level_up", firebase.name);
        assertEquals("8", firebase.params.getString("level"));

        report("TDM").reportEvent("f", "level_up", params("level", "9"), true, "");
        List<TDataMaster.Record> tdm = TDataMaster.getInstance().recordsNamed("level_up");
        // The TDM record keeps the event's fields as a map, and srcId is pinned to 1001 as the
        // plug-in passes it.
        assertEquals(1001, tdm.get(tdm.size() - 1).srcId);
        assertEquals("9", tdm.get(tdm.size() - 1).fields.get("level"));
        // A null parameter map must still produce exactly one record under the event name rather
        // than being skipped or throwing.
        report("TDM").reportEvent("f", "no_params", null, true, "");
        assertEquals(1, TDataMaster.getInstance().recordsNamed("no_params").size());
    }

    @Test
    public void tdmSendsBinaryAndFilePayloads() throws Exception {
        ReportInterface tdm = report("TDM");
        // The MSDKReportBinary key makes the TDM plug-in send the value itself as the payload, so
        // "raw" arrives as its UTF-8 bytes.
        tdm.reportEvent("f", "bin_event", params("MSDKReportBinary", "raw"), true, "");
        File file = new File(game.getFilesDir(), "report.bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        // The MSDKReportFile key sends the contents of the file at that path; the next call names
        // a path that does not exist and must leave no record, which is why file_event has exactly
        // one entry holding bytes 1, 2, 3.
        tdm.reportEvent("f", "file_event", params("MSDKReportFile", file.getPath()), true, "");
        tdm.reportEvent("f", "file_event", params("MSDKReportFile", "/no/such.bin"), true, "");

        assertArrayEquals("raw".getBytes(StandardCharsets.UTF_8), TDataMaster.getInstance().recordsNamed("bin_event").get(0).data);
        List<TDataMaster.Record> files = TDataMaster.getInstance().recordsNamed("file_event");
        assertEquals(1, files.size());
        assertArrayEquals(new byte[]{1, 2, 3}, files.get(0).data);
    }

    @Test
    public void unnamedEventsAreDroppedOrNamedDefault() {
        int facebookEvents = AppEventsLogger.events.size();
        // The Facebook plug-in drops an event with an empty name, so the count saved just before
        // stays the same.
        report("Facebook").reportEvent("f", "", null, false, "");
        assertEquals(facebookEvents, AppEventsLogger.events.size());

        // The Firebase plug-in handles a missing name differently and logs a null name under
        // default_event.
        report("Firebase").reportEvent("f", null, null, false, "");
        assertEquals("default_event", FirebaseAnalytics.events.get(FirebaseAnalytics.events.size() - 1).name);
    }

    @Test
    public void firebaseExtendAnswers1101WithTheInstanceId() throws Exception {
        // Loaded as Object and called by reflection, since only the class name is known at this
        // point.
        Object extend = MSDKModules.getInstance().getChannelInstance(Object.class,
                "com.tencent.gcloud.msdk.extend.FirebaseExtend", "e1", false);
        extend.getClass().getMethod("getInstanceIDAsync", String.class, String.class).invoke(extend, "{}", "e1");
        // getInstanceIDAsync answers on another thread, so the result with id 1101 is polled every
        // 10 ms for up to 500 tries, about 5 seconds, before it is read.
        for (int i = 0; i < 500 && ShadowIT.last(1101) == null; i++) {
            Thread.sleep(10);
        }

        MSDKExtendRet ret = (MSDKExtendRet) ShadowIT.last(1101).ret;
        assertEquals(1111, ret.methodNameID);
        assertEquals("getInstanceIDAsync", ret.extendMethodName);
        String id = FirebaseInstanceId.getInstance().getId();
        // The id in extraJson under instanceID must match both the library's own id and
        // FirebaseReport.getInstanceID, so the async and direct paths give the same value.
        assertEquals(id, new JSONObject(ret.extraJson).getString("instanceID"));
        assertEquals(id, ((FirebaseReport) report("Firebase")).getInstanceID("e2"));
        // A non-empty id keeps the equality checks above from passing on two empty strings.
        assertTrue(id.length() > 0);
    }
}
