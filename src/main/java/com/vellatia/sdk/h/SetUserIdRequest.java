package com.vellatia.sdk.h;

import com.vellatia.sdk.a.SdkContext;
import com.vellatia.sdk.d.StorageKey;
import com.vellatia.sdk.e.BaseRequest;
import com.vellatia.sdk.external.Callback;

import org.json.JSONObject;

/**
 * Asks for the account with this user id; when the server has it, the id is stored as USER_ID.
 */
public class SetUserIdRequest extends BaseRequest {

    public SetUserIdRequest(SdkContext sdkContext, String userId, Callback callback) {
        super(sdkContext, userId, callback);
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public String buildUrl() {
        return apiUrl("user/" + userId);
    }

    @Override
    public void handleResult(JSONObject data) {
        sdkContext.store.put(StorageKey.USER_ID, data.optString("user_id"));
    }
}
