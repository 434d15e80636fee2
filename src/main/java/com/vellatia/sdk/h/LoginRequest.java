package com.vellatia.sdk.h;

import com.vellatia.sdk.a.SdkConfig;
import com.vellatia.sdk.a.SdkContext;
import com.vellatia.sdk.d.ArchiveCache;
import com.vellatia.sdk.d.KeyValueStore;
import com.vellatia.sdk.d.StorageKey;
import com.vellatia.sdk.e.BaseRequest;
import com.vellatia.sdk.external.Callback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in the player with this user id, sending the device and attribution ids and the forced env.
 * On success the session token, user id, env and info are stored, and the user id is also kept
 * in the file at archiveCache.path.
 */
public class LoginRequest extends BaseRequest {

    public LoginRequest(SdkContext sdkContext, String userId, Callback callback) {
        super(sdkContext, userId, callback);
    }

    @Override
    public String buildUrl() {
        return apiUrl("user/login");
    }

    @Override
    public String getBody() throws JSONException {
        SdkConfig config = sdkContext.config;
        return new JSONObject()
                .put("user_id", userId)
                .put("device_token", config.deviceToken)
                .put("customer_user_id", config.customerUserId)
                .put("appsflyer_device_id", config.appsflyerDeviceId)
                .put("adjust_device_id", config.adjustDeviceId)
                .put("force_define_env", config.forceDefineEnv == null ? null : config.forceDefineEnv.name())
                .toString();
    }

    @Override
    public void handleResult(JSONObject data) {
        KeyValueStore store = sdkContext.store;
        String userId = data.optString("user_id");
        store.put(StorageKey.SESSION_TOKEN, data.optString("session_token"));
        store.put(StorageKey.USER_ID, userId);
        store.put(StorageKey.USER_ENV, data.optString("env", "{}"));
        store.put(StorageKey.USER_INFO, data.optString("info", "{}"));
        sdkContext.archiveCache.put(ArchiveCache.USER_ID_KEY, userId);
    }
}
