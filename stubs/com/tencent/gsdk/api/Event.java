// Stand-in for GSDK's API event (com.tencent.gsdk.api.Event): one finished GSDKPlatform call.
package com.tencent.gsdk.api;

public class Event {
    public String methodName;
    public String methodParams;
    public String resultData;
    public boolean succeed;
    public boolean isCore;
}
