// Stand-in for the game's native libraries behind TalveRixPlayerActivity (BlueDoveMediaRender, xlua):
// a Robolectric shadow, so their loading is a no-op, and cmfile_init, which hands the engine's native
// file layer the AssetManager, only keeps it.
package com.tencent.tmgp.sskkr;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(value = TalveRixPlayerActivity.class, isInAndroidSdk = false)
public class ShadowTalveRixPlayerActivity extends ShadowActivity {
    public static AssetManager cmfileAssets;

    @Implementation
    protected static void cmfile_init(AssetManager mgr) {
        cmfileAssets = mgr;
    }
}
