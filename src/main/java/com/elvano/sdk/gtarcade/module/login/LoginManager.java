/*
 * Runs the SDK's account flow against one account server through synchronous POSTs, keeping the
 * device id, user id and tokens in preferences and the country facts and agreement pages in
 * SdkConfig. login and loginUi queue their work on one worker thread, so those tasks run one after
 * another in submission order; init, getFbId and logout run on whatever thread calls them. The EU
 * methods only open screen models through UiManager, and the flow ends through loginUi,
 * loginFailed or cannotService. Each outcome reaches the callback through report, either as the
 * server's reply or as a small {code, msg} object built by result.
 */
package com.elvano.sdk.gtarcade.module.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.elvano.sdk.gtarcade.SdkActivity;
import com.elvano.sdk.gtarcade.common.util.PreferenceTools;
import com.elvano.sdk.gtarcade.common.util.ToastUtils;
import com.elvano.sdk.gtarcade.common.util.Tools;
import com.elvano.sdk.gtarcade.config.SdkConfig;
import com.elvano.sdk.gtarcade.constant.Constants;
import com.elvano.sdk.gtarcade.module.UiManager;
import com.elvano.sdk.gtarcade.module.base.GtaLog;
import com.elvano.sdk.gtarcade.module.base.response.CountryResponse;
import com.elvano.sdk.gtarcade.module.base.response.InitConfig;
import com.mellerel.framework.MelleRelHttpApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's account flow: init with the account server, the EU consent screens for a player in
 * the EU who has not agreed yet, then the account login. Results go to the callback as
 * (function, json) with code 1 for success.
 */
public class LoginManager {

    /**
     * Gets the function name ("login" or "euSelect") and a JSON string, which is either the
     * server's reply as it came or an object built by result.
     */
    public interface LoginCallback {
        void onResult(String function, String json);
    }

    /**
     * Created eagerly, so every caller shares this one executor and callback.
     */
    private static final LoginManager sInstance = new LoginManager();
    /**
     * A single worker keeps the network calls off the UI thread and runs the queued login steps
     * strictly one after another.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Null until setCallback is called; report then only logs the result.
     */
    private LoginCallback mCallback;

    public static LoginManager getInstance() {
        return sInstance;
    }

    public void setCallback(LoginCallback callback) {
        mCallback = callback;
    }

    /**
     * Tells the account server the device and its country; keeps the country facts and agreement
     * pages it answers. Runs on the calling thread and returns the init result JSON.
     */
    public String init(Context context) {
        Map<String, String> params = new HashMap<String, String>();
        // The same persisted id goes to both /init and /login, so the server sees one device
        // across calls.
        params.put("device_id", getDeviceId(context));
        params.put("country", Locale.getDefault().getCountry());
        params.put("language", Locale.getDefault().getLanguage());
        params.put("package", context.getPackageName());
        JSONObject json = post("/init", params);
        // Null means post found no server URL set, or the HTTP helper gave no reply.
        if (json == null) {
            return result(Constants.CODE_FAILED, "init failed: no reply from the account server");
        }
        JSONObject data = json.optJSONObject("data");
        // Only a success code with data updates SdkConfig; a failed code still returns the raw
        // reply, and login then finds no country and reports an init failure.
        if (json.optInt("code") == Constants.CODE_SUCCESS && data != null) {
            SdkConfig.getInstance().setEuCountry(new CountryResponse.InitCountry(data));
            List<InitConfig> urls = new ArrayList<InitConfig>();
            JSONArray list = data.optJSONArray("eu_url_config");
            // A missing eu_url_config array stores an empty list, which replaces any pages kept by
            // an earlier init.
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject page = list.optJSONObject(i);
                urls.add(new InitConfig(page.optString("name"), page.optString("value")));
            }
            SdkConfig.getInstance().setEuUrlConfig(urls);
        }
        return json.toString();
    }

    /**
     * Starts the login: the EU screens first when the player is in the EU and has not agreed yet,
     * else the account login at once.
     */
    public void login(final Activity activity) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Init runs lazily, so once a country is stored, later logins skip the /init call.
                if (SdkConfig.getInstance().getEuCountry() == null) {
                    init(activity);
                }
                CountryResponse.InitCountry country = SdkConfig.getInstance().getEuCountry();
                if (country == null) {
                    report("login", result(Constants.CODE_FAILED, "login failed: init failed"));
                    return;
                }
                // For a player in the EU with this saved flag still false, the region screen
                // opens; everyone else logs in straight away.
                boolean agreed = PreferenceTools.getBoolean(activity, Constants.EU_PREF, "gta_eu_saved_agreement");
                if (country.isEu() && !agreed) {
                    // The flag is reset to false before the EU screens open.
                    PreferenceTools.createSaveBoolean(activity, Constants.EU_PREF, "is_game_called", false);
                    // UI models must start on the main thread, and this task runs on the worker
                    // thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UiManager.getInstance().startModel(activity, EuSelectRegionModel.class.getName(), null);
                        }
                    });
                } else {
                    // Runs on this same worker thread, after the init above has finished.
                    accountLogin(activity);
                }
            }
        });
    }

    /**
     * Each of these methods opens one EU screen model and returns at once.
     */
    public void dateBirth(SdkActivity activity) {
        UiManager.getInstance().startModel(activity, EuDateBirthModel.class.getName(), null);
    }

    public void dataCollection(SdkActivity activity, String backModel) {
        Bundle extras = new Bundle();
        // Tells the data-collection screen which model to return to.
        extras.putString(Constants.EXTRA_BACK_MODEL, backModel);
        UiManager.getInstance().startModel(activity, EuDataCollectionModel.class.getName(), extras);
    }

    public void euUserAgreement(SdkActivity activity) {
        UiManager.getInstance().startModel(activity, EuUserAgreementModel.class.getName(), null);
    }

    public void refuseHint(SdkActivity activity, String goToPage) {
        Bundle extras = new Bundle();
        // Tells the refuse-hint screen which page to go to next.
        extras.putString(Constants.EXTRA_GO_TO_PAGE, goToPage);
        UiManager.getInstance().startModel(activity, EuRefuseHintModel.class.getName(), extras);
    }

    /** Under 16: the player can't be served, and the login ends. */
    public void cannotService(SdkActivity activity) {
        ToastUtils.show(activity, Tools.getString(activity, "gta_cannot_service"));
        // Ends the login with CODE_CANNOT_SERVICE and makes no server call.
        report("login", result(Constants.CODE_CANNOT_SERVICE, Tools.getString(activity, "gta_cannot_service")));
    }

    /** The consent is done: the account login goes on. */
    public void loginUi(final Activity activity) {
        // The queued task keeps only the application context, so it holds no reference to the
        // activity.
        final Context context = activity.getApplicationContext();
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                accountLogin(context);
            }
        });
    }

    public void loginFailed() {
        // Reported under "login", so the game learns that the login ended as cancelled.
        report("login", result(Constants.CODE_LOGIN_CANCEL, "login cancelled"));
    }

    public void euSelectSuccess() {
        report("euSelect", result(Constants.CODE_SUCCESS, "success"));
    }

    /** The Facebook account of the logged-in player; runs on the calling thread. */
    public String getFbId(Context context) {
        // An empty user id, such as after logout or a login reply without userinfo, counts as not
        // logged in, and no request is sent.
        String userId = PreferenceTools.getString(context, "gta_user_id");
        if (TextUtils.isEmpty(userId)) {
            return result(Constants.CODE_FAILED, "not logged in");
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);
        params.put("platform_token", PreferenceTools.getString(context, "gta_platform_token"));
        JSONObject json = post("/fbid", params);
        if (json == null) {
            return result(Constants.CODE_FAILED, "getfbid failed: no reply from the account server");
        }
        JSONObject data = json.optJSONObject("data");
        // Saved whatever the reply's code is; a reply without data stores "", which overwrites any
        // earlier token.
        PreferenceTools.saveString(context, "gta_facebook_token", data == null ? "" : data.optString("access_token"));
        return json.toString();
    }

    /**
     * Clears only the local session with no server call, so it always reports success.
     */
    public String logout(Context context) {
        PreferenceTools.saveString(context, "gta_user_id", "");
        PreferenceTools.saveString(context, "gta_platform_token", "");
        PreferenceTools.saveString(context, "gta_facebook_token", "");
        return result(Constants.CODE_SUCCESS, "success");
    }

    private void accountLogin(Context context) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("device_id", getDeviceId(context));
        // Sends the region the EU screens saved under this key, whatever that key holds for a
        // player who never saw them.
        params.put("country", PreferenceTools.getSaveString(context, Constants.EU_PREF, "gta_eu_saved_countay_mode"));
        JSONObject json = post("/login", params);
        if (json == null) {
            report("login", result(Constants.CODE_FAILED, "login failed: no reply from the account server"));
            return;
        }
        JSONObject data = json.optJSONObject("data");
        // The user id and token are stored only on success, but the reply is reported in every
        // case.
        if (json.optInt("code") == Constants.CODE_SUCCESS && data != null) {
            JSONObject user = data.optJSONObject("userinfo");
            // A missing userinfo stores an empty user id, which getFbId then treats as not logged
            // in.
            PreferenceTools.saveString(context, "gta_user_id", user == null ? "" : user.optString("user_id"));
            PreferenceTools.saveString(context, "gta_platform_token", data.optString("platform_token"));
        }
        report("login", json.toString());
    }

    private static String getDeviceId(Context context) {
        // A random UUID is made on the first call and persisted, so the id stays the same across
        // launches until the preference is cleared.
        String id = PreferenceTools.getString(context, "gta_device_id", true);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            PreferenceTools.saveString(context, "gta_device_id", id, true);
        }
        return id;
    }

    private static JSONObject post(String path, Map<String, String> params) {
        // The path is appended as it stands, for example server plus "/login", so a server URL
        // ending in '/' gives a double slash.
        String server = SdkConfig.getInstance().getServerUrl();
        if (TextUtils.isEmpty(server)) {
            GtaLog.i("no account server set");
            return null;
        }
        return new MelleRelHttpApi().sendSync(MelleRelHttpApi.MelleRelHttpMethod.POST, server + path, params);
    }

    private void report(String function, String json) {
        // The result is logged even when no callback is set.
        GtaLog.d(function + " -> " + json);
        if (mCallback != null) {
            mCallback.onResult(function, json);
        }
    }

    private static String result(int code, String msg) {
        JSONObject json = new JSONObject();
        // With a non-null key and an int or string value these puts should not throw, so the catch
        // only logs.
        try {
            json.put("code", code);
            json.put("msg", msg);
        } catch (JSONException e) {
            GtaLog.i(e.toString());
        }
        return json.toString();
    }
}
