/*
 * Obtains a ticket from the gatherer SDK's TuringProvider and reports it through a
 * TDMBridgeCallback under the "TDMTuring_GetTuringTicket" name. On first use, getTuringTicket sets
 * up the SDK on the shared singleton, routing its HTTP posts through TuringHttp, and starts a
 * background refresh. It then looks the ticket up from cache, then file, on the caller's thread.
 * If that lookup fails, refreshTicket asks the interface on a new thread and calls back with code
 * 0 and the ticket, or with code 2 and an empty string.
 */
package com.minomex.turing;

import android.content.Context;
import android.util.Log;

import com.minomex.callback.TDMBridgeCallback;
import com.tencent.gatherer.core.ProviderResult;
import com.tencent.gatherer.core.TuringProvider;
import com.tencent.gatherer.core.internal.component.GathererHTTP;
import com.tencent.gatherer.core.internal.provider.ProviderMethodPriorityImpl;
import com.tencent.gatherer.sdk.GathererConfig;
import com.tencent.gatherer.sdk.GathererSDK;

import org.json.JSONObject;

public class TuringSDK {
    /**
     * Created eagerly, so every getInstance call returns this same object and shares its isInit
     * flag.
     */
    private static TuringSDK instance = new TuringSDK();
    /**
     * Set only after GathererSDK.init returns, so later calls skip configuration and the warm-up
     * refresh.
     */
    private boolean isInit = false;

    private TuringSDK() {
    }

    public static TuringSDK getInstance() {
        return instance;
    }

    /**
     * Runs on its own thread, so the callback fires from that thread rather than the caller's;
     * with a null callback the outcome is only logged.
     */
    private void refreshTicket(final TDMBridgeCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ProviderMethodPriorityImpl priority = ProviderMethodPriorityImpl
                        .create()
                        .firstInterface()
                        .build();

                TuringProvider turingProvider = (TuringProvider) GathererSDK
                        .getProvider(TuringProvider.class);
                ProviderResult result = turingProvider.getTAIDTicket(priority);

                if (result.isSuccessed()) {
                    Log.i("TuringSDK", "refresh success");
                    // A successful result whose object is not a String falls through to the
                    // failure branch and reports code 2.
                    if (result.getRetObj() instanceof String) {
                        String ticket = (String) result.getRetObj();
                        if (callback != null) {
                            callback.onResult("TDMTuring_GetTuringTicket", 0, ticket);
                        }

                        return;
                    }
                }

                if (callback != null) {
                    callback.onResult("TDMTuring_GetTuringTicket", 2, "");
                }
                Log.w("TuringSDK", "refresh failed : " + result.getErrorCode());
            }
        }).start();
    }

    public void getTuringTicket(final Context context, final TDMBridgeCallback callback) {
        /* 第一次需要初始化 */
        if (!isInit) {
            GathererConfig config = GathererConfig.newBuilder(context, 5)
                    .http(new GathererHTTP() {
                        @Override
                        public String post(String url, String headers, String content) {
                            // Stays "{}" when the post throws, because the exception is caught and
                            // ignored.
                            String result = "{}";

                            try {
                                JSONObject jsonHeader = new JSONObject();
                                // The headers argument becomes the value of one key, so
                                // "text/plain" turns into {"content-type":"text/plain"}.
                                jsonHeader.put("content-type", headers);

                                result = TuringHttp.httpPost(
                                        url,
                                        content.getBytes(),
                                        jsonHeader.toString(),
                                        "{}");
                            } catch (Exception ex) {
                            }

                            return result;
                        }
                    })
                    .build();

            GathererSDK.init(config);

            isInit = true;
            // With a null callback this first refresh only logs its result.
            refreshTicket(null);
        }

        // Checks cache and then file only, with no interface step, unlike refreshTicket.
        ProviderMethodPriorityImpl priority = ProviderMethodPriorityImpl
                .create()
                .firstCache()
                .secondFile()
                .build();

        TuringProvider turingProvider = (TuringProvider) GathererSDK.getProvider(TuringProvider.class);
        ProviderResult result = turingProvider.getTAIDTicket(priority);

        if (result.isSuccessed()) {
            String ticket = result.getRetObj().toString();
            if (callback != null) {
                callback.onResult("TDMTuring_GetTuringTicket", 0, ticket);
            }
        } else {
            // On a miss the callback arrives later from the background thread; on the first call
            // this can start a second refresh alongside the one begun above.
            refreshTicket(callback);
        }
    }
}
