/*
 * Friend-query result with no fields of its own; only the JSON constructor exists.
 */
package com.tencent.gcloud.msdk.api.friend;

import com.tencent.gcloud.msdk.api.MSDKRet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：好友查询结果
 */
public class MSDKFriendRet extends MSDKRet {

    public MSDKFriendRet(JSONObject jsonObj) throws JSONException {
        super(jsonObj);
    }
}
