/*
 * Posts the session token, account type and sns id to archive/third-party; ArchiveUploadRequest
 * sends this same body to user/link instead.
 */
package com.vellatia.sdk.f;

import com.vellatia.sdk.a.SdkContext;
import com.vellatia.sdk.e.BaseRequest;
import com.vellatia.sdk.external.Callback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the archive of the player that a third-party account is linked to.
 */
public class ThirdPartyArchiveRequest extends BaseRequest {
    /**
     * Both must be set before sending, type being a value such as
     * TKUserServiceThirdPartyType.getType() returns; org.json's put leaves a null one out of the
     * body.
     */
    public String type;
    public String snsId;

    public ThirdPartyArchiveRequest(SdkContext sdkContext, String sessionToken, Callback callback) {
        super(sdkContext, sessionToken, callback);
    }

    @Override
    public String buildUrl() {
        return apiUrl("archive/third-party");
    }

    @Override
    public String getBody() throws JSONException {
        return new JSONObject().put("session_token", userId).put("type", type).put("sns_id", snsId).toString();
    }
}
