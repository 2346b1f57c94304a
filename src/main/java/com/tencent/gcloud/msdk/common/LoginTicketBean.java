/*
 * Holds only the user id found in the decoded ticket, with no setter.
 */
package com.tencent.gcloud.msdk.common;

/**
 * MelleRel登录票据（osdk_ticket Base64解码后的JSON）
 */
public class LoginTicketBean {

    private String osdk_user_id;

    public String getOsdk_user_id() {
        return osdk_user_id;
    }
}
