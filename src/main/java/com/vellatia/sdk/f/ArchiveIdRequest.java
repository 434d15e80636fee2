/*
 * Posts the session token and archiveId to archive/confirm, for example
 * {"session_token":"s1","archive_id":"a1"}, and reports the answer's data.
 */
package com.vellatia.sdk.f;

import com.vellatia.sdk.a.SdkContext;
import com.vellatia.sdk.e.BaseRequest;
import com.vellatia.sdk.external.Callback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Confirms the uploaded archive with this id as the session's archive.
 */
public class ArchiveIdRequest extends BaseRequest {
    /**
     * Must be set before sending; org.json's put drops a key whose value is null, so a null id
     * leaves archive_id out of the body.
     */
    public String archiveId;

    public ArchiveIdRequest(SdkContext sdkContext, String sessionToken, Callback callback) {
        super(sdkContext, sessionToken, callback);
    }

    @Override
    public String buildUrl() {
        return apiUrl("archive/confirm");
    }

    @Override
    public String getBody() throws JSONException {
        return new JSONObject().put("session_token", userId).put("archive_id", archiveId).toString();
    }
}
