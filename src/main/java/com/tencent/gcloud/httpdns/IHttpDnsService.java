package com.tencent.gcloud.httpdns;

import android.content.Context;

/**
 * Entry point of the component. HttpDnsService passes each call to the MSDKDnsResolver singleton.
 */
public interface IHttpDnsService {

    void init(Context context, String appkey, boolean isDebug, int timeout);

    void init(Context context, String appkey, String dnsId, String encryptKey, boolean isDebug, int timeout);

    boolean setOpenId(String sdkOpenId);

    /**
     * @return "v4;v6", with 0 for a missing family, or "0;0" when nothing was found
     */
    String getAddrByName(String domain);
}
