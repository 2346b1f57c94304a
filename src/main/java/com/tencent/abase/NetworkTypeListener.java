/*
 * Reports the device's cellular generation (2G to 5G or unknown) to a caller-supplied callback,
 * driven by the telephony display-info change events that exist from API level 30. listen() checks
 * the API level, its own one-shot flag and its inputs, then takes a TelephonyManager scoped to the
 * default data subscription. When READ_PHONE_STATE is granted it builds a PhoneStateListener once
 * and registers it for display-info changes. Each event becomes 5G when an NR override is
 * reported; otherwise getNetworkType maps the raw network type. Once registration succeeds, later
 * listen() calls return early, so the first callback keeps receiving every event.
 */
package com.tencent.abase;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.PhoneStateListener;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

public class NetworkTypeListener {

    private static String TAG = "NetworkTypeListener";

    /**
     * Eagerly created shared instance; the private constructor makes it the only one.
     */
    public static NetworkTypeListener Instance = new NetworkTypeListener();

    enum NetworkType {
        NETWORK_TYPE_UNKNOWN,
        NETWORK_TYPE_2G,
        NETWORK_TYPE_3G,
        NETWORK_TYPE_4G,
        NETWORK_TYPE_5G
    }

    /**
     * Invoked on each display-info change with the mapped generation, not just once.
     */
    public interface NetworkTypeCallback {
        public void callback(NetworkType networkType);
    }

    /**
     * Set only after a successful listen() registration and never cleared here, so later calls
     * become no-ops.
     */
    private boolean isListening5GState = false;
    /**
     * Built at most once and holds the context and callback captured from the first call that had
     * the permission.
     */
    private PhoneStateListener mPhoneStateListener = null;
    private NetworkTypeListener() {
    }

    /**
     * Maps a TelephonyManager network constant to a generation, e.g. NETWORK_TYPE_HSPAP gives 3G
     * and NETWORK_TYPE_NR gives 5G; any constant not listed, such as NETWORK_TYPE_UNKNOWN or
     * NETWORK_TYPE_IWLAN, gives NETWORK_TYPE_UNKNOWN.
     */
    private NetworkType getNetworkType(int networkType) {
        NetworkType network = NetworkType.NETWORK_TYPE_UNKNOWN;
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                network = NetworkType.NETWORK_TYPE_2G;
                break;

            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                network = NetworkType.NETWORK_TYPE_3G;
                break;

            case TelephonyManager.NETWORK_TYPE_LTE:
                network = NetworkType.NETWORK_TYPE_4G;
                break;
            case TelephonyManager.NETWORK_TYPE_NR:
                network = NetworkType.NETWORK_TYPE_5G;
                break;
            default:
                network = NetworkType.NETWORK_TYPE_UNKNOWN;
        }
        return network;
    }

    public void listen(final Context context, final NetworkTypeCallback callback) {
        try {
            // TelephonyDisplayInfo and onDisplayInfoChanged exist only from API 30, so older
            // devices never get a callback.
            if (Build.VERSION.SDK_INT < 30) {
                Log.e(TAG,"listen5GState getOverrideNetworkType : sdk version less than 30");
                return;
            }
            if (isListening5GState) {
                return;
            }

            if (context == null || callback == null) {
                Log.e(TAG,"context or callback is null");
                return;
            }

            TelephonyManager systemManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (systemManager == null) {
                Log.e(TAG,"systemManager is null");
                return;
            }

            // Scoping to the default subscription makes events describe that SIM; the unscoped
            // manager is the fallback.
            TelephonyManager telephonyManager = systemManager.createForSubscriptionId(SubscriptionManager.getDefaultSubscriptionId());
            if (telephonyManager == null) {
                Log.e(TAG, "telephonyManager is null");
                telephonyManager = systemManager;
            }

            final NetworkTypeCallback finalCallback = callback;
            if (mPhoneStateListener == null && Build.VERSION.SDK_INT >= 30) {
                // If the permission is denied the listener stays null and nothing is flagged, so a
                // later call can retry.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    mPhoneStateListener = new PhoneStateListener() {
                        @Override
                        public void onDisplayInfoChanged(TelephonyDisplayInfo telephonyDisplayInfo) {
                            // The permission can be revoked after registration; events are then
                            // dropped and the callback is not called.
                            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                                Log.e(TAG,"listen5GState getOverrideNetworkType : no permission READ_PHONE_STATE");
                                return;
                            }

                            super.onDisplayInfoChanged(telephonyDisplayInfo);
                            // The NR overrides are reported as 5G; LTE-CA and LTE-A-Pro stay 4G
                            if (telephonyDisplayInfo.getOverrideNetworkType() >= TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA) {
                                finalCallback.callback(NetworkType.NETWORK_TYPE_5G);
                            } else {
                                // With no NR override the underlying type decides, e.g.
                                // NETWORK_TYPE_UMTS is reported as 3G.
                                finalCallback.callback(getNetworkType(telephonyDisplayInfo.getNetworkType()));
                            }
                        }
                    };
                }
            }

            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                if (telephonyManager != null || mPhoneStateListener != null) {
                    // The flag is set only after listen() returns, so an exception here leaves it
                    // false and a later call may retry.
                    telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_DISPLAY_INFO_CHANGED);
                    isListening5GState = true;
                }
            } else {
                Log.e(TAG,"listen5GState getOverrideNetworkType : no permission READ_PHONE_STATE");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
