package com.mellerel.forgoogle;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.mellerel.framework.util.MelleRelLog;

import java.lang.reflect.Field;

/**
 * Puts the developer payload into the billing client, which keeps it on the purchase.
 */
public class HookUtil {

    public static void doSetPayloadToBillingClient(Context context, BillingClient client, String payload) {
        try {
            Field field = client.getClass().getDeclaredField("developerPayload");
            field.setAccessible(true);
            field.set(client, payload);
        } catch (Exception e) {
            MelleRelLog.e(Constants.TAG, "payload not set: " + e);
        }
    }
}
