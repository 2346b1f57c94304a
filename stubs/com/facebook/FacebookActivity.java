// Stand-in for the Facebook SDK's screen (com.facebook.FacebookActivity): signs in this device's user
// for the asked permissions and returns the token, or completes the dialog it is opened for (share,
// message, game request to the given recipients, friend finder for a signed-in player); backing out
// returns a cancel. Without an app id it returns an error.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.UUID;

public class FacebookActivity extends Activity {
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_GRAPH_DOMAIN = "graph_domain";
    public static final String EXTRA_ERROR = "error";
    public static final String EXTRA_DIALOG = "dialog";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_PEOPLE = "people";
    public static final String EXTRA_POST_ID = "post_id";
    public static final String EXTRA_REQUEST_ID = "request_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> permissions = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
        if (permissions == null) {
            permissions = new ArrayList<String>();
        }
        Intent data = new Intent();
        String appId = FacebookSdk.getApplicationId();
        String dialog = getIntent().getStringExtra(EXTRA_DIALOG);
        if (appId == null || appId.isEmpty()) {
            data.putExtra(EXTRA_ERROR, "no Facebook app id");
        } else if ("friend_finder".equals(dialog) && AccessToken.getCurrentAccessToken() == null) {
            data.putExtra(EXTRA_ERROR, "Failed to authenticate the player");
        } else if (dialog != null) {
            String id = userId() + "_" + Math.abs(new SecureRandom().nextLong());
            data.putExtra("share".equals(dialog) ? EXTRA_POST_ID : EXTRA_REQUEST_ID, id);
            if (getIntent().hasExtra(EXTRA_PEOPLE) && "game_request".equals(dialog)) {
                data.putStringArrayListExtra(EXTRA_PEOPLE, getIntent().getStringArrayListExtra(EXTRA_PEOPLE));
            }
        } else {
            data.putExtra(EXTRA_TOKEN, "EAA" + UUID.randomUUID().toString().replace("-", ""))
                    .putExtra(EXTRA_USER_ID, userId())
                    .putStringArrayListExtra(EXTRA_PERMISSIONS, permissions)
                    .putExtra(EXTRA_GRAPH_DOMAIN, permissions.contains("gaming_profile") ? "gaming" : "facebook");
        }
        setResult(RESULT_OK, data);
        finish();
    }

    /** The device's Facebook user, made once. */
    private String userId() {
        SharedPreferences prefs = getSharedPreferences("com.facebook.stand_in", MODE_PRIVATE);
        String id = prefs.getString(EXTRA_USER_ID, null);
        if (id == null) {
            id = String.valueOf(1000000000L + (new SecureRandom().nextLong() & Long.MAX_VALUE) % 9000000000L);
            prefs.edit().putString(EXTRA_USER_ID, id).apply();
        }
        return id;
    }
}
