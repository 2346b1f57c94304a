/*
 * Singleton that holds the game activity and loads mellerel_config.json from the assets. The
 * "platform" object goes to PlatformConfig and the "plugins" array goes to SdkConfig. The asset is
 * loaded once, and a failed read leaves mConfigLoaded false, so a later call tries again.
 */
package com.mellerel.framework;

import android.app.Activity;
import android.content.Context;

import com.mellerel.framework.data.PlatformConfig;
import com.mellerel.framework.data.SdkConfig;
import com.mellerel.framework.util.MelleRelLog;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Holds the game activity and reads the platform's config asset once.
 */
public class MelleRelManager {
    public static final String CONFIG_ASSET = "mellerel_config.json";
    private static final MelleRelManager sInstance = new MelleRelManager();
    private Activity mActivity;
    /**
     * Set only after both configs have loaded; read and written inside the synchronized
     * loadConfig.
     */
    private boolean mConfigLoaded;

    public static MelleRelManager getInstance() {
        return sInstance;
    }

    public void init(Activity activity) {
        mActivity = activity;
        loadConfig(activity);
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Synchronized so that concurrent callers cannot load the asset twice.
     */
    public synchronized void loadConfig(Context context) {
        if (mConfigLoaded) {
            return;
        }
        try (InputStream in = context.getAssets().open(CONFIG_ASSET)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            // optJSONObject and optJSONArray give null for a missing key, and both load methods
            // then return without change.
            PlatformConfig.getInstance().load(json.optJSONObject("platform"));
            SdkConfig.getInstance().load(json.optJSONArray("plugins"));
            mConfigLoaded = true;
        } catch (Exception e) {
            MelleRelLog.e("MelleRelManager", "config " + CONFIG_ASSET + " unreadable: " + e);
        }
    }
}
