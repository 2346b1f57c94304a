// Stand-in for the native MSDK core (libMSDKCore) behind com.tencent.gcloud.msdk.tools.IT: reads
// assets/MSDKConfig.ini, makes sequence ids and ret messages, makes HTTP GETs, logs reports, and
// hands each plug-in result to the game side that a host registers, printing it; a plug-in login
// (observer 109) becomes the core's login result (observer 101 to the game, MSDKLogin.getLoginRet);
// MSDKCoreScreens sees each result first (the bind screen, web view shares).
package com.tencent.gcloud.msdk.tools;

import android.content.Context;
import android.util.Log;

import com.facebook.AccessToken;
import com.tencent.gcloud.msdk.api.MSDKCoreScreens;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.login.MSDKLoginPluginInfo;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.gcloud.msdk.core.MSDKInnerCallback;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import org.json.JSONObject;

@Implements(value = IT.class, isInAndroidSdk = false)
public class ShadowIT {
    private static final String TAG = "MSDKCore";

    /** The game's side of the core: it receives each result the core passes on. */
    public interface GameObserver {
        void onResult(int observerId, MSDKRet ret, String seqID);
    }

    /** One call of IT.onPluginRetCallback, as a plug-in made it. */
    public static final class Result {
        public final int observerId;
        public final MSDKRet ret;
        public final String seqID;

        Result(int observerId, MSDKRet ret, String seqID) {
            this.observerId = observerId;
            this.ret = ret;
            this.seqID = seqID;
        }
    }

    /** Every plug-in result, oldest first. */
    public static final List<Result> results = Collections.synchronizedList(new ArrayList<Result>());

    private static volatile GameObserver gameObserver;
    private static Properties config;
    private static volatile MSDKLoginRet loginRet;

    /** The core's login from the last plug-in login, or null. */
    public static MSDKLoginRet loginRet() {
        return loginRet;
    }

    public static void setGameObserver(GameObserver observer) {
        gameObserver = observer;
    }

    /** The latest result sent to observerId, or null. */
    public static Result last(int observerId) {
        synchronized (results) {
            for (int i = results.size() - 1; i >= 0; i--) {
                if (results.get(i).observerId == observerId) {
                    return results.get(i);
                }
            }
        }
        return null;
    }

    @Resetter
    public static synchronized void reset() {
        results.clear();
        gameObserver = null;
        config = null;
        loginRet = null;
    }

    private static synchronized Properties config() {
        if (config == null) {
            Properties properties = new Properties();
            Context context = MSDKPlatform.getActivity() != null ? MSDKPlatform.getActivity() : RuntimeEnvironment.getApplication();
            try (InputStream in = context.getAssets().open("MSDKConfig.ini")) {
                properties.load(in);
            } catch (Exception e) {
                Log.e(TAG, "read MSDKConfig.ini : " + e);
            }
            config = properties;
        }
        return config;
    }

    @Implementation
    protected static String getConfig(String key, String def) {
        return config().getProperty(key, def);
    }

    @Implementation
    protected static boolean getDebugConfig(String key, boolean def) {
        String value = config().getProperty(key);
        return value == null ? def : "1".equals(value.trim());
    }

    @Implementation
    protected static String createSequenceId() {
        return UUID.randomUUID().toString();
    }

    @Implementation
    protected static String getRetMsg(int retCode) {
        switch (retCode) {
            case 0: return "success";
            case 1: return "no login record";
            case 2: return "user cancel";
            case 3: return "system error";
            case 4: return "network error";
            case 7: return "not supported";
            case 10: return "invalid state";
            case 11: return "invalid argument";
            case 15: return "app not installed";
            case 17: return "not initialized";
            case 9999: return "third party error";
            default: return "error " + retCode;
        }
    }

    @Implementation
    protected static void reportNative(String sdkName, String pluginVer, String className, String sdkVer, String level,
                                       String errorCode, int linenum, String message, String stacetrace) {
        Log.i(TAG, "report " + sdkName + " " + pluginVer + " " + className + " " + sdkVer + " " + level + "."
                + errorCode + ":" + linenum + " seq=" + message + " " + stacetrace);
    }

    /** The body goes to onNotify for a 2xx answer; anything else to onResult with retCode 4. */
    @SuppressWarnings("unchecked")
    @Implementation
    protected static void httpGet(final String url, final MSDKInnerCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    int code = conn.getResponseCode();
                    if (code / 100 != 2) {
                        callback.onResult(new MSDKRet(4, code, "http " + code));
                        return;
                    }
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    try (InputStream in = conn.getInputStream()) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            body.write(buffer, 0, n);
                        }
                    }
                    callback.onNotify(body.toByteArray());
                } catch (Exception e) {
                    callback.onResult(new MSDKRet(4, -1, String.valueOf(e)));
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }, "MSDKCore-httpGet").start();
    }

    @Implementation
    protected static void onPluginRetCallback(int observerId, MSDKRet ret, String seqID) {
        results.add(new Result(observerId, ret, seqID));
        System.out.println("MSDK onPluginRetCallback " + observerId + " [" + seqID + "] " + ret);
        if (observerId == 109 && ret instanceof MSDKLoginPluginInfo) {
            observerId = 101;
            ret = login((MSDKLoginPluginInfo) ret, seqID);
            System.out.println("MSDK login " + ret);
            if (MSDKCoreScreens.checkLoginRet((MSDKLoginRet) ret, seqID)) {
                return;
            }
        } else if (MSDKCoreScreens.consume(observerId, ret, seqID)) {
            return;
        }
        GameObserver observer = gameObserver;
        if (observer != null) {
            observer.onResult(observerId, ret, seqID);
        }
    }

    /**
     * The core's exchange of a channel login for its own: the openid is made from the channel and
     * the user id the plug-in gives: channelOpenID, else the Facebook user whose token pluginData
     * holds (as the backend would ask Facebook), else the uid or the token in pluginData.
     */
    private static MSDKLoginRet login(MSDKLoginPluginInfo info, String seqID) {
        String userId = info.channelOpenID;
        try {
            JSONObject data = new JSONObject(info.pluginData == null ? "{}" : info.pluginData);
            AccessToken facebook = AccessToken.getCurrentAccessToken();
            if (IT.isEmpty(userId) && facebook != null && facebook.getToken().equals(data.optString("access_token"))) {
                userId = facebook.getUserId();
            }
            if (IT.isEmpty(userId)) {
                userId = data.optString("uid", data.optString("access_token", ""));
            }
        } catch (Exception e) {
            Log.e(TAG, "pluginData : " + e);
        }
        if (IT.isEmpty(userId)) {
            return new MSDKLoginRet(info.methodNameID, 9999, "no user id in the plug-in login", -1, "");
        }
        MSDKLoginRet ret = new MSDKLoginRet(info.methodNameID, 0);
        UUID id = UUID.nameUUIDFromBytes((info.channel + ":" + userId).getBytes(StandardCharsets.UTF_8));
        ret.openID = Long.toUnsignedString(id.getMostSignificantBits());
        ret.token = UUID.randomUUID().toString().replace("-", "");
        ret.tokenExpire = System.currentTimeMillis() / 1000 + 30 * 24 * 3600;
        ret.channel = info.channel;
        ret.channelID = info.channelID;
        ret.channelInfo = info.pluginData;
        ret.seqID = seqID;
        loginRet = ret;
        return ret;
    }
}
