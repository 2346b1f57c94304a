/*
 * Holds only the reply's code, which has a getter but no setter.
 */
package com.tencent.gcloud.msdk.common;

/**
 * MelleRel平台getfbid回复：{"code":1}
 */
public class FbBean {

    private int code;

    public int getCode() {
        return code;
    }
}
