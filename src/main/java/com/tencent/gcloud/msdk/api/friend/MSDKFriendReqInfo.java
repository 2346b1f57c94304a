package com.tencent.gcloud.msdk.api.friend;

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
}
