/*
 * Posts the session token and userInfo to user/info, then stores the answer's data as USER_INFO in
 * place of the local copy.
 */
package com.vellatia.sdk.h;

import com.vellatia.sdk.a.SdkContext;
import com.vellatia.sdk.d.StorageKey;
import com.vellatia.sdk.e.BaseRequest;
import com.vellatia.sdk.external.Callback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends user info for the session; the server's whole info is stored as USER_INFO.
 */
public class UserInfoTask extends BaseRequest {
    public JSONObject userInfo;

    public UserInfoTask(SdkContext sdkContext, String sessionToken, Callback callback) {
        super(sdkContext, sessionToken, callback);
    }

    @Override
    public String buildUrl() {
        return apiUrl("user/info");
    }

    @Override
    public String getBody() throws JSONException {
        return new JSONObject().put("session_token", userId).put("user_info", userInfo).toString();
    }

    /**
     * The stored value is the server's full info: in AccountTest, sending {"level":3} then
     * {"name":"Ann"} leaves both keys stored.
     */
    @Override
    public void handleResult(JSONObject data) {
        sdkContext.store.put(StorageKey.USER_INFO, data.toString());
    }
}
