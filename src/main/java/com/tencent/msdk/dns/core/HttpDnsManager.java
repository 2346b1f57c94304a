/*
 * Process-wide cache of HTTPDNS answers keyed by host, with expiry measured on the
 * elapsed-realtime clock. initConnectivityChangeReceiver registers one receiver whose non-sticky
 * broadcasts call onNetworkChange, which empties the cache and then notifies the listeners added
 * through addConnectivityChangeCallback.
 */
package com.tencent.msdk.dns.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.SystemClock;

import com.tencent.msdk.dns.base.log.DnsLog;
import com.tencent.msdk.dns.core.resolver.result.DnsResult;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps HTTPDNS answers until their TTL runs out, and drops them all when the network changes, then
 * tells the listeners.
 */
public final class HttpDnsManager {
    private static final Map<String, Entry> CACHE = new ConcurrentHashMap<>();
    private static final CopyOnWriteArrayList<NetworkChangeListener> LISTENERS = new CopyOnWriteArrayList<>();
    /**
     * Read and written only inside the synchronized init method.
     */
    private static Context sRegisteredContext;

    private static final BroadcastReceiver RECEIVER = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registering delivers the last connectivity broadcast at once; that is no change.
            if (!isInitialStickyBroadcast()) {
                onNetworkChange();
            }
        }
    };

    /**
     * Registers the connectivity receiver once per application Context; a null Context is ignored.
     */
    @SuppressWarnings("deprecation")
    public static synchronized void initConnectivityChangeReceiver(Context context) {
        if (context == null) {
            DnsLog.w("No Context, network changes are not watched");
            return;
        }
        // Falls back to the given Context when it has no application context.
        Context app = context.getApplicationContext() == null ? context : context.getApplicationContext();
        // Repeated init with the same application returns here, so the receiver is not registered
        // twice.
        if (app == sRegisteredContext) {
            return;
        }
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        try {
            // From API 33 the flag form is used with RECEIVER_NOT_EXPORTED; the connectivity
            // broadcast is sent by the system, so it still arrives.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                app.registerReceiver(RECEIVER, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                app.registerReceiver(RECEIVER, filter);
            }
            // Set only after registering succeeds, so a failed registration is tried again on the
            // next init.
            sRegisteredContext = app;
        } catch (Exception e) {
            DnsLog.w(e, "Register connectivity receiver failed");
        }
    }

    public static void addConnectivityChangeCallback(NetworkChangeListener listener) {
        if (listener != null) {
            // addIfAbsent compares with equals, so a listener added twice is called once.
            LISTENERS.addIfAbsent(listener);
        }
    }

    /**
     * The kept answer for the host, or null when there is none or its TTL has run out.
     */
    public static DnsResult getCached(String host) {
        Entry entry = CACHE.get(host);
        if (entry == null) {
            return null;
        }
        // elapsedRealtime keeps counting through sleep and ignores wall-clock changes, so a clock
        // change does not stretch or cut a TTL.
        if (SystemClock.elapsedRealtime() >= entry.expiresAt) {
            // The two-argument remove drops only this expired entry, so a fresh entry another
            // thread put meanwhile is kept.
            CACHE.remove(host, entry);
            return null;
        }
        return entry.result;
    }

    public static void putCache(String host, DnsResult result) {
        if (!result.isEmpty() && result.ttl > 0) {
            // Example: ttl 60 stored at elapsed 5,000 ms expires at 65,000 ms; the 1000L keeps the
            // product in long arithmetic.
            CACHE.put(host, new Entry(result, SystemClock.elapsedRealtime() + result.ttl * 1000L));
        }
    }

    static void onNetworkChange() {
        DnsLog.d("Network changed, cache cleared");
        // Cleared before the listeners run, so a listener that resolves again gets fresh answers
        // instead of ones from the old network.
        CACHE.clear();
        for (NetworkChangeListener listener : LISTENERS) {
            try {
                listener.onChange();
            } catch (Throwable e) {
                DnsLog.w(e, "Network change listener failed");
            }
        }
    }

    private static final class Entry {
        final DnsResult result;
        final long expiresAt;

        Entry(DnsResult result, long expiresAt) {
            this.result = result;
            this.expiresAt = expiresAt;
        }
    }
}
