/*
 * Robolectric tests of how AppsFlyerLib handles a deep link. setUp initialises the shared instance
 * with a listener that records attribution maps and failure strings in one list. open launches an
 * activity with a VIEW intent and calls sendDeepLinkData, and saved reads back the
 * "deeplinkAttribution" preference.
 */
package com.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class AppsFlyerLibTest {
    /**
     * Holds both maps and error strings, so each test casts the entry it expects.
     */
    private final List<Object> delivered = new ArrayList<>();

    @Before
    public void setUp() {
        AppsFlyerLib.getInstance().init("dev-key", new AppsFlyerConversionListener() {
            @Override
            public void onAppOpenAttribution(Map<String, String> attribution) {
                delivered.add(attribution);
            }

            @Override
            public void onAttributionFailure(String error) {
                delivered.add(error);
            }
        }, RuntimeEnvironment.getApplication());
    }

    @Test
    public void resolvedDeepLinkIsMergedSavedAndHandedToTheListener() throws Exception {
        open("game://open?campaign=spring&media_source=fb");

        Map<?, ?> attribution = (Map<?, ?>) delivered.get(0);
        assertEquals("game://open?campaign=spring&media_source=fb", attribution.get("link"));
        assertEquals("spring", attribution.get("campaign"));
        assertEquals("fb", new JSONObject(saved()).getString("media_source"));
    }

    @Test
    public void failedDeepLinkIsSavedAndReportedAsAttributionFailure() throws Exception {
        // A link without query parameters must give the listener a failure message, while the link
        // itself is still saved.
        open("game://open");

        assertEquals("no attribution in deep link game://open", delivered.get(0));
        assertEquals("game://open", new JSONObject(saved()).getString("link"));
    }

    @Test
    public void collectedContextSkipsTheSave() {
        Map<String, String> attribution = new HashMap<>();
        // The WeakReference holds null, so no Context can be reached; the map must still reach the
        // listener, and no preference may be written.
        new AppsFlyerLib$1(AppsFlyerLib.getInstance(), attribution, new WeakReference<Context>(null))
                .ˎ(Map.of("campaign", "spring"));

        assertEquals(Map.of("campaign", "spring"), delivered.get(0));
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences(AppsFlyerLib.PREFS, 0)
                .contains("deeplinkAttribution"));
    }

    private void open(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        Activity activity = Robolectric.buildActivity(Activity.class, intent).create().get();
        AppsFlyerLib.getInstance().sendDeepLinkData(activity);
        // Exactly one callback, success or failure, must have fired.
        assertEquals(1, delivered.size());
    }

    private static String saved() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(AppsFlyerLib.PREFS, 0)
                .getString("deeplinkAttribution", null);
    }
}
