/*
 * Request for sharing or sending a message, read from and written to a flat JSON object whose keys
 * are the field names. Only type is always written, and unset strings are left out.
 */
package com.tencent.gcloud.msdk.api.friend;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：分享/发送消息的请求信息
 */
public class MSDKFriendReqInfo {

    /** 10000 文字, 10001 链接, 10002 图片, 10003 邀请, 10005 视频 */
    public int type;

    public String title;

    public String desc;

    public String link;

    public String imagePath;

    public String mediaPath;

    public String extraJson;

    public MSDKFriendReqInfo() {
    }

    /** Reads the request from its JSON keys (the field names); absent keys leave the field unset. */
    public MSDKFriendReqInfo(String json) throws JSONException {
        JSONObject jsonObj = new JSONObject(json);
        // A missing type gives 0, which is none of the listed types.
        type = jsonObj.optInt("type", 0);
        title = jsonObj.optString("title", null);
        desc = jsonObj.optString("desc", null);
        link = jsonObj.optString("link", null);
        imagePath = jsonObj.optString("imagePath", null);
        mediaPath = jsonObj.optString("mediaPath", null);
        extraJson = jsonObj.optString("extraJson", null);
    }

    public String toJSONString() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("type", type);
            // putOpt drops null values, so a request read from JSON that lacked a key is written
            // out again without that key.
            jsonObj.putOpt("title", title);
            jsonObj.putOpt("desc", desc);
            jsonObj.putOpt("link", link);
            jsonObj.putOpt("imagePath", imagePath);
            jsonObj.putOpt("mediaPath", mediaPath);
            jsonObj.putOpt("extraJson", extraJson);
        } catch (JSONException e) {
            // Falls back to an empty object instead of throwing.
            return "{}";
        }
        return jsonObj.toString();
    }

    @Override
    public String toString() {
        return "MSDKFriendReqInfo" + toJSONString();
    }
}
