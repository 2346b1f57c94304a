/*
 * Checks that the lifecycle callbacks of TalveRixPlayerActivity are forwarded to GCloudCore's
 * lifecycle list and to TDataMaster's AppLifecycle records. Both sinks are static and shared by
 * every activity instance, so the test records their sizes before building a second activity and
 * compares only the entries added after that.
 */
package com.tencent.tmgp.sskkr;

import static org.junit.Assert.assertEquals;

import com.tencent.gcloud.core.GCloudCore;
import com.tencent.tdm.TDataMaster;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameLifecycleTest {
    @Test
    public void eachLifecycleEventOfASecondGameActivityReachesTheGCloudCoreAndTDMOnce() {
        // A first activity goes through a full lifecycle so the checked one is a second instance;
        // the sizes taken next are the baselines that exclude its entries.
        Robolectric.buildActivity(TalveRixPlayerActivity.class).setup().pause().stop().destroy();
        int core = GCloudCore.lifecycle.size();
        int tdm = TDataMaster.getInstance().recordsNamed("AppLifecycle").size();

        ActivityController<TalveRixPlayerActivity> game = Robolectric.buildActivity(TalveRixPlayerActivity.class).setup();
        // setup has already produced create, start and resume; the pause, resume, pause here adds
        // two extra callbacks to the expected list.
        game.pause().resume().pause().stop().destroy();

        assertEquals(Arrays.asList("onCreate TalveRixPlayerActivity", "onStart TalveRixPlayerActivity",
                "onResume TalveRixPlayerActivity", "onPause TalveRixPlayerActivity", "onResume TalveRixPlayerActivity",
                "onPause TalveRixPlayerActivity", "onStop TalveRixPlayerActivity", "onDestroy TalveRixPlayerActivity"),
                GCloudCore.lifecycle.subList(core, GCloudCore.lifecycle.size()));
        List<String> states = new ArrayList<>();
        // Only four foreground and background states are expected, from resume, pause, resume and
        // pause; the final size check requires that create, start, stop and destroy add no
        // AppLifecycle record.
        for (TDataMaster.Record record : TDataMaster.getInstance().recordsNamed("AppLifecycle").subList(tdm, tdm + 4)) {
            states.add(record.fields.get("state"));
        }
        assertEquals(Arrays.asList("foreground", "background", "foreground", "background"), states);
        assertEquals(tdm + 4, TDataMaster.getInstance().recordsNamed("AppLifecycle").size());
    }
}
