/*
 * GETs conversion/ followed by the AppsFlyer id from SdkConfig, read when the URL is built; no
 * user id or body is sent.
 */
package com.vellatia.sdk.h;

import com.vellatia.sdk.a.SdkContext;
import com.vellatia.sdk.e.BaseRequest;
import com.vellatia.sdk.external.Callback;
import com.vellatia.sdk.external.TKUserServiceCode;

/**
 * Asks for the conversion data of the AppsFlyer device id set on the SDK.
 */
public class ConversionDataRequest extends BaseRequest {

    public ConversionDataRequest(SdkContext sdkContext, Callback callback) {
        super(sdkContext, null, callback);
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public String buildUrl() {
        // An unset id is joined in as the text "null".
        return apiUrl("conversion/" + sdkContext.config.appsflyerDeviceId);
    }

    /**
     * CONVERSION_NOT_FOUND goes to the callback as is, where the base mapping would give
     * SDK_INTERNAL_ERROR; AccountTest expects it before the server holds data for the id.
     */
    @Override
    public void onError(int code, String message) {
        if (code == TKUserServiceCode.CONVERSION_NOT_FOUND.getCode() && callback != null) {
            callback.onResult(TKUserServiceCode.CONVERSION_NOT_FOUND, message);
        } else {
            super.onError(code, message);
        }
    }
}
