/*
 * Holds the user data returned after a successful login: the channel openid and token with its
 * expiry, a first-login flag, profile fields, QQ pf values, health-game and real-name fields,
 * channel and binding info, a sequence ID and an account-merge confirm code with its expiry. Each
 * public field is tied by JsonProp to a JSON key that often differs from the Java name, such as
 * token_expire_time for tokenExpire or channelid for channelID. The constructors only forward to
 * MSDKRet, either with JSON or with a method ID and result codes.
 */
package com.tencent.gcloud.msdk.api.login;

import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.tools.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录成功之后的用户信息
 */
public class MSDKLoginRet extends MSDKRet {

    /**
     * 登陆渠道分配给玩家的uid
     */
    @JsonProp("openid")
    public String openID;
    /**
     * 平台侧提供的登陆token
     */
    @JsonProp("token")
    public String token;
    /**
     * 平台侧提供的登陆token 过期时间
     */
    @JsonProp("token_expire_time")
    public long tokenExpire;
    /**
     * 是否是首次登陆游戏 1: 首次登陆0: 不是首次登陆
     * 区分玩家在渠道方是否第一次登陆该游戏
     */
    @JsonProp("first")
    public int firstLogin;

    /**
     * 玩家注册来源
     */
    @JsonProp("reg_channel_dis")
    public String regChannelDis;

    /**
     * 用户昵称
     */
    @JsonProp("user_name")
    public String userName;

    /**
     * 性别。 其中1为男性，2为女性
     */
    @JsonProp("gender")
    public int gender;

    /**
     * 生日信息
     */
    @JsonProp("birthdate")
    public String birthdate;

    /**
     * 用户头像
     */
    @JsonProp("picture_url")
    public String pictureUrl;

    /**
     * QQ平台andriod cookies
     */
    @JsonProp("pf")
    public String pf;

    /**
     * QQ平台andriod cookies
     */
    @JsonProp("pf_key")
    public String pfKey;

    /**
     * 健康游戏相关字段,透传,用于游戏识别玩家具体是哪个行为
     */
    @JsonProp("health_game_ext")
    public String healthGameExt;

    /**
     * 实名认证信息
     */
    @JsonProp("need_name_auth")
    public boolean realNameAuth;

    /**
     * 登陆渠道
     */
    @JsonProp("channelid")
    public int channelID;

    /**
     * 账号类型
     */
    @JsonProp("channel")
    public String channel;

    /**
     * 账号信息
     */
    @JsonProp("channel_info")
    public String channelInfo;

    /**
     * 绑定账号列表
     */
    @JsonProp("bind_list")
    public String bindList;

    /**
     * 流水号
     */
    @JsonProp("seq")
    public String seqID;

    /** 区分是否有多个账号要合并 */
    @JsonProp("confirm_code")
    public String confirmCode;

    /** 上述code的过期时间 */
    @JsonProp("confirm_code_expireTime")
    public long confirmCodeExpireTime;

    /**
     * Leaves every field at its default: null for strings, 0 for numbers and false for
     * realNameAuth.
     */
    public MSDKLoginRet() {
    }

    /**
     * The JSON keys for these fields are the JsonProp values, not the field names; for example,
     * realNameAuth corresponds to need_name_auth and seqID to seq.
     */
    public MSDKLoginRet(JSONObject jsonObj) throws JSONException {
        super(jsonObj);
    }

    public MSDKLoginRet(String jsonStr) throws JSONException {
        super(jsonStr);
    }

    /**
     * Builds a result that carries only a method ID and code, such as a failure; openID, token and
     * the other user fields stay at their defaults.
     */
    public MSDKLoginRet(int methodNameID, int code) {
        super(methodNameID,code);
    }

    public MSDKLoginRet(int methodNameID, int code, int thirdCode, String thirdMsg) {
        super(methodNameID, code, thirdCode, thirdMsg);
    }

    public MSDKLoginRet(int methodNameID, int code, int thirdCode) {
        super(methodNameID, code, thirdCode);
    }

    /**
     * Like the shorter code constructors, but it also carries a message for the MSDK code along
     * with the third-party code and message.
     */
    public MSDKLoginRet(int methodID, int code, String msg, int thirdCode, String thirdMsg) {
        super(methodID, code, msg, thirdCode, thirdMsg);
    }

    @Override
    public String toString() {
        // Prints the login data, including token and pfKey, but none of the inherited result
        // fields, and not healthGameExt, bindList, seqID, confirmCode or confirmCodeExpireTime.
        return "MSDKLoginRet{" +
                "openID='" + openID + '\'' +
                ", token='" + token + '\'' +
                ", tokenExpire=" + tokenExpire +
                ", firstLogin=" + firstLogin +
                ", regChannelDis='" + regChannelDis + '\'' +
                ", userName='" + userName + '\'' +
                ", gender=" + gender +
                ", birthdate='" + birthdate + '\'' +
                ", pictureUrl='" + pictureUrl + '\'' +
                ", pf='" + pf + '\'' +
                ", pfKey='" + pfKey + '\'' +
                ", realNameAuth=" + realNameAuth +
                ", channelID=" + channelID +
                ", channel='" + channel + '\'' +
                ", channelInfo='" + channelInfo + '\'' +
                '}';
    }
}
