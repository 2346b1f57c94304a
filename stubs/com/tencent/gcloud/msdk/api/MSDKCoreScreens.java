// Stand-in for the native MSDK core's screen routing: opens the bind screen for the game's bind
// request, hands each login and account result to it and passes on to the game what it leaves,
// and carries out a web view share request (observer 404) through the friend plug-in of its channel.
package com.tencent.gcloud.msdk.api;

import android.os.Handler;
import android.os.Looper;

import com.tencent.gcloud.msdk.api.account.MSDKAccountRet;
import com.tencent.gcloud.msdk.api.friend.MSDKFriendReqInfo;
import com.tencent.gcloud.msdk.api.login.MSDKLoginParams;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.gcloud.msdk.api.login.ui.MSDKBindUI;
import com.tencent.gcloud.msdk.core.friend.IFriend;
import com.tencent.gcloud.msdk.embedwebview.EmbedWebViewManager;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKModules;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public final class MSDKCoreScreens {

    public static final int LOGIN_OBSERVER = 101;
    public static final int ACCOUNT_OBSERVER = 1301;
    public static final int WEBVIEW_OBSERVER = 401;
    public static final int WEBVIEW_SHARE = 404;

    private static MSDKBindUI bindUI;
    /** Web view shares under way: seqID to whether the page asked for a toast. */
    private static final Map<String, Boolean> webShares = new HashMap<>();

    private MSDKCoreScreens() {
    }

    public static synchronized void reset() {
        bindUI = null;
        webShares.clear();
    }

    private static synchronized MSDKBindUI bindUI() {
        if (bindUI == null) {
            bindUI = new MSDKBindUI();
        }
        return bindUI;
    }

    static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** The game's bind screen request (127). */
    public static void openBindUI(final String seqID, final MSDKLoginParams params) {
        onMain(new Runnable() {
            @Override
            public void run() {
                bindUI().openBindUI(seqID, params);
            }
        });
    }

    /** A login result of the core: the bind screen's, or else the game's. */
    static void deliverLoginRet(final MSDKLoginRet ret, final String seqID) {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (!checkLoginRet(ret, seqID)) {
                    IT.onPluginRetCallback(LOGIN_OBSERVER, ret, seqID);
                }
            }
        });
    }

    /** true when the bind screen took the login result. */
    public static boolean checkLoginRet(MSDKLoginRet ret, String seqID) {
        return bindUI().checkHandleInBindUI(ret, seqID);
    }

    public static void deliverAccountRet(final MSDKAccountRet ret, final String seqID) {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (!bindUI().checkHandleAccountRetInBindUI(ret, seqID)) {
                    IT.onPluginRetCallback(ACCOUNT_OBSERVER, ret, seqID);
                }
            }
        });
    }

    /**
     * Takes a plug-in result before the game: a web view share request is carried out here (true);
     * the result of such a share is also shown by the web view when the page asked for a toast.
     */
    public static boolean consume(int observerId, MSDKRet ret, String seqID) {
        if (observerId == WEBVIEW_SHARE) {
            share(ret.extraJson, seqID);
            return true;
        }
        Boolean toast;
        synchronized (MSDKCoreScreens.class) {
            toast = seqID == null ? null : webShares.remove(seqID);
        }
        if (toast != null && toast) {
            try {
                JSONObject json = new JSONObject();
                json.put("methodNameID", ret.methodNameID);
                json.put("retCode", ret.retCode);
                json.put("retMsg", ret.retMsg);
                json.put("thirdCode", ret.thirdCode);
                json.put("thirdMsg", ret.thirdMsg);
                EmbedWebViewManager.getInstance().onShareCallback(json.toString());
            } catch (Exception e) {
                System.out.println("MSDK share result : " + e);
            }
        }
        return false;
    }

    /** shareType 103 sends a message, any other shares; the plug-in answers on the web view observer. */
    private static void share(String shareJson, String seqID) {
        try {
            JSONObject json = new JSONObject(shareJson);
            String channel = json.optString("channel");
            String seq = IT.isEmpty(seqID) ? IT.createSequenceId() : seqID;
            IFriend friend = MSDKModules.getInstance().getChannelInstance(IFriend.class,
                    "com.tencent.gcloud.msdk.friend." + channel + "Friend", seq, false);
            if (friend == null) {
                MSDKRet ret = new MSDKRet(414, 15);
                IT.onPluginRetCallback(WEBVIEW_OBSERVER, ret, seq);
                return;
            }
            synchronized (MSDKCoreScreens.class) {
                webShares.put(seq, json.optBoolean("isToastShow"));
            }
            MSDKFriendReqInfo reqInfo = new MSDKFriendReqInfo(shareJson);
            if (json.optInt("shareType") == 103) {
                friend.sendMessage(reqInfo, seq, WEBVIEW_OBSERVER);
            } else {
                friend.share(reqInfo, seq, WEBVIEW_OBSERVER);
            }
        } catch (Exception e) {
            IT.onPluginRetCallback(WEBVIEW_OBSERVER, new MSDKRet(414, 11, -1, String.valueOf(e)), seqID);
        }
    }
}
