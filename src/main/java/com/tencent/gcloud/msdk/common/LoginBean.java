/*
 * Login reply as nested objects whose private field names match the reply's snake_case keys one to
 * one.
 */
package com.tencent.gcloud.msdk.common;

/**
 * MelleRel平台登录回复：{"code":1,"msg":"","data":{"osdk_ticket":"","platform_token":"","userinfo":{"user_id":""}}}
 */
public class LoginBean {

    private int code;
    private String msg;
    private Data data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Returns null while data is unset, so check it before reading the ticket, the token or the
     * user id.
     */
    public Data getData() {
        return data;
    }

    public static class Data {
        private String osdk_ticket;
        private String platform_token;
        private Userinfo userinfo;

        public String getOsdk_ticket() {
            return osdk_ticket;
        }

        public String getPlatform_token() {
            return platform_token;
        }

        public Userinfo getUserinfo() {
            return userinfo;
        }
    }

    /**
     * Declared next to Data rather than inside it, although only Data holds one.
     */
    public static class Userinfo {
        private String user_id;

        public String getUser_id() {
            return user_id;
        }
    }
}
