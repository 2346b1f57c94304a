/*
 * Keeps process-wide SDK settings in one eagerly created instance: the host's server URL, plus the
 * URL configs and country data from the init reply. The fields are volatile, so values set on one
 * thread are seen on others. The init values stay null until set, which readers such as
 * EuSelectRegionModel allow for.
 */
package com.elvano.sdk.gtarcade.config;

import com.elvano.sdk.gtarcade.module.base.response.CountryResponse;
import com.elvano.sdk.gtarcade.module.base.response.InitConfig;

import java.util.List;

/**
 * What the SDK holds from its host and from the account server's init reply.
 */
public class SdkConfig {
    private static final SdkConfig sInstance = new SdkConfig();
    private volatile String serverUrl = "";
    private volatile List<InitConfig> euUrlConfig;
    private volatile CountryResponse.InitCountry euCountry;

    public static SdkConfig getInstance() {
        return sInstance;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        // Null is stored as an empty string, so getServerUrl never returns null.
        this.serverUrl = serverUrl == null ? "" : serverUrl;
    }

    public List<InitConfig> getEuUrlConfig() {
        return euUrlConfig;
    }

    public void setEuUrlConfig(List<InitConfig> euUrlConfig) {
        this.euUrlConfig = euUrlConfig;
    }

    public CountryResponse.InitCountry getEuCountry() {
        return euCountry;
    }

    public void setEuCountry(CountryResponse.InitCountry euCountry) {
        this.euCountry = euCountry;
    }
}
