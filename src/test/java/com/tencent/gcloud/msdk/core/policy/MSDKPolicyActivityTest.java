/*
 * Runs the launcher flow of MSDKPolicyActivity under Robolectric: a policy panel, then a
 * permission panel, then the permission request, whose result the test feeds in by hand. Accepting
 * both starts TalveRixPlayerActivity with the launcher intent's extras. It also stores
 * MSDK_POLICY_ALLOWED in shared preferences and records a TDataMaster event. Rejecting the policy,
 * or quitting after a denied permission, finishes the activity without starting the game.
 */
package com.tencent.gcloud.msdk.core.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.tdm.TDataMaster;
import com.tencent.tmgp.sskkr.R;
import com.tencent.tmgp.sskkr.TalveRixPlayerActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MSDKPolicyActivityTest {
    /**
     * The permission the activity is expected to request first; the result arrays passed back
     * follow this order.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};

    private ActivityController<MSDKPolicyActivity> launch() {
        // A launcher-style intent carrying an extra, so the test can see that extra forwarded to
        // the game.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.tencent.tmgp.sskkr", MSDKPolicyActivity.class.getName())
                .putExtra("launchExtra", "fromLauncher");
        return Robolectric.buildActivity(MSDKPolicyActivity.class, intent).setup();
    }

    private static void click(Activity activity, int id) {
        // performClick fires even on a hidden view, so checking isShown first makes a click on the
        // wrong panel fail the test.
        assertTrue(activity.findViewById(id).isShown());
        activity.findViewById(id).performClick();
    }

    @Test
    public void acceptedPolicyAndPermissionsOpenTheGame() {
        MSDKPolicyActivity activity = launch().get();
        TextView policy = activity.findViewById(R.id.msdk_policy_content_tv);
        assertTrue(policy.getText().toString().contains("Privacy Policy"));

        click(activity, R.id.msdk_policy_confirm_btn);
        click(activity, R.id.msdk_permission_confirm_btn);
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(PERMISSIONS[0], request.requestedPermissions[0]);
        // Robolectric shows no system dialog. The permission is granted on the application, and
        // the result callback is called directly with the request code the activity used.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        activity.onRequestPermissionsResult(request.requestCode, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED});

        Intent next = shadow.getNextStartedActivity();
        assertEquals(TalveRixPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("fromLauncher", next.getStringExtra("launchExtra"));
        assertTrue(activity.isFinishing());
        assertTrue(RuntimeEnvironment.getApplication()
                .getSharedPreferences("MSDK_POLICY_PREFERENCES", Context.MODE_PRIVATE).getBoolean("MSDK_POLICY_ALLOWED", false));
        assertFalse(TDataMaster.getInstance().recordsNamed("MSDK_POLICY_ACTIVITY_EVENT").isEmpty());

        // Builds the game from the exact intent the policy screen started. The game must set a
        // UnityPlayer as its content and itself in both static current-activity fields.
        TalveRixPlayerActivity game = Robolectric.buildActivity(TalveRixPlayerActivity.class, next).setup().get();
        View content = ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(content instanceof UnityPlayer);
        assertEquals(game, UnityPlayer.currentActivity);
        assertEquals(game, TalveRixPlayerActivity.CurrentActivity);
    }

    @Test
    public void rejectedPolicyClosesTheAppAndStoresNothing() {
        MSDKPolicyActivity activity = launch().get();
        click(activity, R.id.msdk_policy_reject_btn);

        assertTrue(activity.isFinishing());
        assertGameNotStarted(activity);
        // After a rejection the preference key is absent, not merely false.
        assertFalse(RuntimeEnvironment.getApplication()
                .getSharedPreferences("MSDK_POLICY_PREFERENCES", Context.MODE_PRIVATE).contains("MSDK_POLICY_ALLOWED"));
    }

    @Test
    public void deniedPermissionShowsTheSecondPanelWhoseQuitClosesTheApp() {
        MSDKPolicyActivity activity = launch().get();
        click(activity, R.id.msdk_policy_confirm_btn);
        click(activity, R.id.msdk_permission_confirm_btn);
        int requestCode = shadowOf(activity).getLastRequestedPermission().requestCode;
        // A denied result hides the first permission panel and leaves the second panel, whose quit
        // button is clicked next.
        activity.onRequestPermissionsResult(requestCode, PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED});

        assertFalse(activity.findViewById(R.id.msdk_perimission_layout).isShown());
        click(activity, R.id.msdk_permission_second_quit_btn);
        assertTrue(activity.isFinishing());
        assertGameNotStarted(activity);
    }

    /**
     * Drains every activity the screen started and fails if any targets the game; an intent with
     * no component counts as not the game.
     */
    private static void assertGameNotStarted(Activity activity) {
        Intent started;
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            assertFalse(TalveRixPlayerActivity.class.getName().equals(started.getComponent() == null ? null : started.getComponent().getClassName()));
        }
    }
}
