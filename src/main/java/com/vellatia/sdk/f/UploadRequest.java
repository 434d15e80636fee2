/*
 * Puts content as the raw request body to uploadUrl, which the caller sets first.
 */
package com.vellatia.sdk.f;

import com.vellatia.sdk.a.SdkContext;
import com.vellatia.sdk.e.BaseRequest;
import com.vellatia.sdk.external.Callback;

/**
 * Puts an archive's content to the upload URL the server handed out.
 */
public class UploadRequest extends BaseRequest {
    public String uploadUrl;
    public String content;

    public UploadRequest(SdkContext sdkContext, String sessionToken, Callback callback) {
        super(sdkContext, sessionToken, callback);
    }

    @Override
    public String getMethod() {
        return "PUT";
    }

    /**
     * The content goes unchanged, though requestString still labels it application/json; when sent
     * through run, a reply that is not JSON is reported as SDK_INTERNAL_ERROR.
     */
    @Override
    public String getBody() {
        return content;
    }

    @Override
    public String buildUrl() {
        return uploadUrl;
    }
}
