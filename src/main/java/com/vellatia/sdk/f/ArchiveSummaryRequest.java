/*
 * Posts {"session_token": token} to archive/summary; handleResult stores nothing here, so the
 * answer's data only reaches the callback.
 */
package com.vellatia.sdk.f;

import com.vellatia.sdk.a.SdkContext;
import com.vellatia.sdk.e.BaseRequest;
import com.vellatia.sdk.external.Callback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the session's archive: its summary and download URL.
 */
public class ArchiveSummaryRequest extends BaseRequest {

    public ArchiveSummaryRequest(SdkContext sdkContext, String sessionToken, Callback callback) {
        super(sdkContext, sessionToken, callback);
    }

    @Override
    public String buildUrl() {
        return apiUrl("archive/summary");
    }

    /**
     * userId holds the session token here, as the constructor's parameter shows.
     */
    @Override
    public String getBody() throws JSONException {
        return new JSONObject().put("session_token", userId).toString();
    }
}
