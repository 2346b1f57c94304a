// Stand-in for the ticket SDK's lookup result (com.tencent.gatherer.core.ProviderResult).
package com.tencent.gatherer.core;

public class ProviderResult {
    private final boolean successed;
    private final Object retObj;
    private final int errorCode;

    ProviderResult(boolean successed, Object retObj, int errorCode) {
        this.successed = successed;
        this.retObj = retObj;
        this.errorCode = errorCode;
    }

    public boolean isSuccessed() {
        return successed;
    }

    public Object getRetObj() {
        return retObj;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
