/*
 * Sends a GET with no body to archiveUrl, so the caller must set that field before sending; the
 * session token passed in is kept but not sent.
 */
package com.vellatia.sdk.f;

import com.vellatia.sdk.a.SdkContext;
import com.vellatia.sdk.e.BaseRequest;
import com.vellatia.sdk.external.Callback;

/**
 * Downloads an archive's content from the URL the server handed out.
 */
public class ArchiveContentRequest extends BaseRequest {
    public String archiveUrl;

    public ArchiveContentRequest(SdkContext sdkContext, String sessionToken, Callback callback) {
        super(sdkContext, sessionToken, callback);
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public String buildUrl() {
        return archiveUrl;
    }
}
