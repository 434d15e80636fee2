package com.vellatia.sdk.a;

import com.vellatia.sdk.external.TKForceDefineEnv;

/**
 * The values a game sets on the SDK; login sends them to the server.
 */
public class SdkConfig {
    /** The host part after "user.", for example "example.com"; null until a game sets it. */
    public String baseUrl;
    public TKForceDefineEnv forceDefineEnv;
    public String deviceToken;
    public String customerUserId;
    public String appsflyerDeviceId;
    public String adjustDeviceId;

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }
}
