// Stand-in for the Facebook gaming media library behind the gaming uploaders
// (com.facebook.gamingservices): keeps each upload of the signed-in player, reporting progress as
// the bytes go out; without a signed-in player the upload fails as the Graph API answers.
package com.facebook.gamingservices;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class MediaLibrary {
    private static final int CHUNK = 64 * 1024;

    /** One uploaded image or video. */
    public static final class Upload {
        public final String id;
        public final String userId;
        public final String caption;
        public final String type;
        public final int size;

        Upload(String id, String userId, String caption, String type, int size) {
            this.id = id;
            this.userId = userId;
            this.caption = caption;
            this.type = type;
            this.size = size;
        }
    }

    public static final List<Upload> uploads = Collections.synchronizedList(new ArrayList<Upload>());

    private MediaLibrary() {
    }

    static void upload(String caption, String type, byte[] data, GraphRequest.OnProgressCallback callback) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null) {
            callback.onCompleted(new GraphResponse(null, new FacebookRequestError(190, "An active access token must be used")));
            return;
        }
        for (int sent = 0; sent < data.length; ) {
            sent = Math.min(data.length, sent + CHUNK);
            callback.onProgress(sent, data.length);
        }
        String id = UUID.randomUUID().toString();
        uploads.add(new Upload(id, token.getUserId(), caption, type, data.length));
        System.out.println("Facebook media library " + type + " upload " + id + " (" + data.length + " bytes): " + caption);
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        callback.onCompleted(new GraphResponse(json, null));
    }
}
