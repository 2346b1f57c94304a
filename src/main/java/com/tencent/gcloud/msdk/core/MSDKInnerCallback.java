/*
 * Internal callback that carries the sequence id of its call. The id is an empty string when the
 * no-argument constructor is used.
 */
package com.tencent.gcloud.msdk.core;

import com.tencent.gcloud.msdk.api.MSDKRet;

/**
 * 描述：MSDK内部异步回调，onNotify带回数据，onResult带回错误结果
 */
public abstract class MSDKInnerCallback<T> {

    private String mInvokeSeqId = "";

    public MSDKInnerCallback() {
    }

    public MSDKInnerCallback(String seqID) {
        mInvokeSeqId = seqID;
    }

    public String getInvokeSeqId() {
        return mInvokeSeqId;
    }

    public abstract void onNotify(T data);

    public abstract void onResult(MSDKRet ret);
}
