/*
 * Checks that a callback registered with NetworkTypeListener.Instance hears Robolectric telephony
 * display-info changes after READ_PHONE_STATE is granted, with each override type mapped to a
 * NetworkType. It also checks that the callback hears nothing once the permission is denied again.
 * The callback only appends to a list, so the assertions read that list's contents and size.
 */
package com.tencent.abase;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkTypeListenerTest {
    @Test
    public void displayInfoChangesReachTheCallbackListenedAgainAfterTheGrant() {
        Application app = RuntimeEnvironment.getApplication();
        // Filled only by the callback below; its order is the order in which the changes reached
        // the callback.
        final List<NetworkTypeListener.NetworkType> seen = new ArrayList<>();
        NetworkTypeListener.NetworkTypeCallback callback = new NetworkTypeListener.NetworkTypeCallback() {
            @Override
            public void callback(NetworkTypeListener.NetworkType networkType) {
                seen.add(networkType);
            }
        };
        // Registered once before the grant and once after it; the three-entry list below shows
        // that each later change reaches the callback once, not twice.
        NetworkTypeListener.Instance.listen(app, callback);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        NetworkTypeListener.Instance.listen(app, callback);
        // The shadow of the application's telephony service is where display-info changes are
        // injected.
        ShadowTelephonyManager tel = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));

        // LTE with the NR non-standalone override must arrive as 5G, while the no-override and
        // carrier-aggregation cases stay 4G, in that order.
        tel.setTelephonyDisplayInfo(ShadowTelephonyManager.createTelephonyDisplayInfo(
                TelephonyManager.NETWORK_TYPE_LTE, TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA));
        tel.setTelephonyDisplayInfo(ShadowTelephonyManager.createTelephonyDisplayInfo(
                TelephonyManager.NETWORK_TYPE_LTE, TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NONE));
        tel.setTelephonyDisplayInfo(ShadowTelephonyManager.createTelephonyDisplayInfo(
                TelephonyManager.NETWORK_TYPE_LTE, TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_LTE_CA));
        assertEquals(Arrays.asList(NetworkTypeListener.NetworkType.NETWORK_TYPE_5G,
                NetworkTypeListener.NetworkType.NETWORK_TYPE_4G,
                NetworkTypeListener.NetworkType.NETWORK_TYPE_4G), seen);

        // With the permission withdrawn, even an NR change must leave the list at its three
        // entries.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        tel.setTelephonyDisplayInfo(ShadowTelephonyManager.createTelephonyDisplayInfo(
                TelephonyManager.NETWORK_TYPE_NR, TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NONE));
        assertEquals(3, seen.size());
    }
}
