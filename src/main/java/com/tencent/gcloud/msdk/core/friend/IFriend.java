/*
 * Contract for a channel's social plugin. The four message methods take the same request, sequence
 * id and observer id. queryFriends pages by page and count, and the two boolean methods answer per
 * method id.
 */
package com.tencent.gcloud.msdk.core.friend;

import com.tencent.gcloud.msdk.api.friend.MSDKFriendReqInfo;

/**
 * 描述：关系链插件接口，插件类名为 com.tencent.gcloud.msdk.friend.[Channel]Friend
 */
public interface IFriend {

    void share(MSDKFriendReqInfo reqInfo, String seqID, int observerId);

    void sendMessage(MSDKFriendReqInfo reqInfo, String seqID, int observerId);

    void sendToGameCenter(MSDKFriendReqInfo reqInfo, String seqID, int observerId);

    void addFriend(MSDKFriendReqInfo reqInfo, String seqID, int observerId);

    void queryFriends(String subChannel, int page, int count, boolean isInGame, String seqID, String extra);

    boolean needOpenid2Uid(int methodId, MSDKFriendReqInfo reqInfo, String seqID);

    boolean isBackendSupported(int methodId, int type, String seqID);
}
