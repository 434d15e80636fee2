/*
 * Fetches one user's inbox with a bodiless GET, asking only for entries after latestReceivedTime.
 * The reply JSON is passed to the callback as text, and failures are mapped to a small set of
 * TKUserServiceCode values.
 */
package com.vellatia.sdk.g;

import com.vellatia.sdk.a.SdkContext;
import com.vellatia.sdk.e.BaseRequest;
import com.vellatia.sdk.external.Callback;
import com.vellatia.sdk.external.TKUserServiceCode;
import com.vellatia.sdk.i.StringUtils;

import org.json.JSONObject;

public class FetchInboxRequest extends BaseRequest {

    /**
     * Put into the query string as a plain decimal number; it stays 0 if the caller never sets it.
     */
    public long latestReceivedTime;

    public FetchInboxRequest(SdkContext sdkContext, String userId, Callback callback) {
        super(sdkContext, userId, callback);
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public String getBody() {
        // A GET carries no body, so null is returned instead of serialized JSON.
        return null;
    }

    @Override
    public String buildUrl() {
        String baseUrl = this.sdkContext.config.baseUrl;
        if (!StringUtils.isValid(baseUrl)) {
            return null;
        }
        // For example, with latestReceivedTime 1700 and user id u1, the query ends in
        // inbox?latest_received_time=1700 and the path contains /user/u1/.
        return "https://user.~/user-api/user/{user_id}/inbox?latest_received_time={latest_received_time}".replace("~", baseUrl)
                .replace("{latest_received_time}", String.valueOf(this.latestReceivedTime))
                .replace("{user_id}", this.userId);
    }

    @Override
    public void onSuccess(final int code, final JSONObject json) {
        if (callback != null) {
            callback.onResult(TKUserServiceCode.SUCCESS, json.toString());
        }
    }

    @Override
    public void onError(final int code, final String message) {
        if (callback != null) {
            // This mapping has no case for 10010, so that code ends up as SDK_INTERNAL_ERROR here,
            // unlike the claim and mail requests. 20000 and -3 map to USER_NOT_FOUND and
            // NETWORK_ERROR.
            callback.onResult(code == TKUserServiceCode.USER_NOT_FOUND.getCode() ? TKUserServiceCode.USER_NOT_FOUND
                    : code == TKUserServiceCode.NETWORK_ERROR.getCode() ? TKUserServiceCode.NETWORK_ERROR
                    : TKUserServiceCode.SDK_INTERNAL_ERROR, message);
        }
    }


}
