package com.vellatia.sdk.h;

import com.vellatia.sdk.a.SdkContext;
import com.vellatia.sdk.external.Callback;

/**
 * Logs in with a new account made for this device; otherwise like LoginRequest.
 */
public class DeviceLoginRequest extends LoginRequest {

    public DeviceLoginRequest(SdkContext sdkContext, String userId, Callback callback) {
        super(sdkContext, userId, callback);
    }

    @Override
    public String buildUrl() {
        return apiUrl("user/device-login");
    }
}
