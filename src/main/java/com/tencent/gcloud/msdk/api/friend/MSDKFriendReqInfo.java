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

    /** Absent keys keep the field's default. */
    public MSDKFriendReqInfo(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        type = obj.optInt("type", type);
        title = obj.optString("title", null);
        desc = obj.optString("desc", null);
        link = obj.optString("link", null);
        imagePath = obj.optString("imagePath", null);
        mediaPath = obj.optString("mediaPath", null);
        extraJson = obj.optString("extraJson", null);
    }

    public String toJSONString() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", type);
            obj.putOpt("title", title);
            obj.putOpt("desc", desc);
            obj.putOpt("link", link);
            obj.putOpt("imagePath", imagePath);
            obj.putOpt("mediaPath", mediaPath);
            obj.putOpt("extraJson", extraJson);
        } catch (JSONException e) {
            // only a non-finite number is refused, and no field holds one
        }
        return obj.toString();
    }

    @Override
    public String toString() {
        return "MSDKFriendReqInfo" + toJSONString();
    }
}
