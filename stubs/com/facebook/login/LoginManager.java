// Stand-in for the Facebook SDK's LoginManager (com.facebook.login.LoginManager): a login opens the
// sign-in screen (FacebookActivity) for a result; that result, passed back through a CallbackManager,
// completes the login with a token for the asked permissions, a cancel or an error.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final int LOGIN_REQUEST_CODE = 0xface;

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void logOut() {
        // Only the token is cleared; the SDK's logOut also clears the current profile.
        AccessToken.setCurrentAccessToken(null);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK || data == null) {
                    callback.onCancel();
                } else if (data.hasExtra(FacebookActivity.EXTRA_ERROR)) {
                    callback.onError(new FacebookException(data.getStringExtra(FacebookActivity.EXTRA_ERROR)));
                } else {
                    AccessToken token = new AccessToken(data.getStringExtra(FacebookActivity.EXTRA_TOKEN),
                            data.getStringExtra(FacebookActivity.EXTRA_USER_ID),
                            data.getStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS),
                            data.getStringExtra(FacebookActivity.EXTRA_GRAPH_DOMAIN));
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult(token));
                }
                return true;
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (!FacebookSdk.isInitialized()) {
            throw new FacebookException("The SDK has not been initialized, call FacebookSdk.sdkInitialize() first");
        }
        // Permissions go unchecked here, unlike the SDK, which rejects publish permissions on a
        // read login.
        Intent intent = new Intent(activity, FacebookActivity.class)
                .putStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }
}
