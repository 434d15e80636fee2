package com.vellatia.sdk.f;

import com.vellatia.sdk.a.SdkContext;
import com.vellatia.sdk.e.BaseRequest;
import com.vellatia.sdk.external.Callback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for an archive id and a URL to upload an archive with this summary to.
 */
public class UploadUrlRequest extends BaseRequest {
    public String summary;

    public UploadUrlRequest(SdkContext sdkContext, String sessionToken, Callback callback) {
        super(sdkContext, sessionToken, callback);
    }

    @Override
    public String buildUrl() {
        return apiUrl("archive/upload-url");
    }

    @Override
    public String getBody() throws JSONException {
        return new JSONObject().put("session_token", userId).put("summary", summary).toString();
    }
}
