package com.tencent.gcloud.msdk.friend;

import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.friend.MSDKFriendReqInfo;
import com.tencent.gcloud.msdk.core.friend.IFriend;
import com.tencent.gcloud.msdk.tools.IT;

import java.util.ArrayList;
import java.util.List;

/** A friend plug-in of the channel "Recorder" for tests: keeps each share request and answers success. */
public class RecorderFriend implements IFriend {
    public static final List<MSDKFriendReqInfo> shared = new ArrayList<>();

    public RecorderFriend(String seqID) {
    }

    @Override
    public void share(MSDKFriendReqInfo reqInfo, String seqID, int observerId) {
        shared.add(reqInfo);
        IT.onPluginRetCallback(observerId, new MSDKRet(211, 0), seqID);
    }

    @Override
    public void sendMessage(MSDKFriendReqInfo reqInfo, String seqID, int observerId) {
        IT.onPluginRetCallback(observerId, new MSDKRet(212, 7), seqID);
    }

    @Override
    public void sendToGameCenter(MSDKFriendReqInfo reqInfo, String seqID, int observerId) {
    }

    @Override
    public void addFriend(MSDKFriendReqInfo reqInfo, String seqID, int observerId) {
    }

    @Override
    public void queryFriends(String subChannel, int page, int count, boolean isInGame, String seqID, String extra) {
    }

    @Override
    public boolean needOpenid2Uid(int methodId, MSDKFriendReqInfo reqInfo, String seqID) {
        return false;
    }

    @Override
    public boolean isBackendSupported(int methodId, int type, String seqID) {
        return false;
    }
}
