/*
 * Sends a reward-claim call for one user. The JSON body is supplied by the caller through the
 * public body field, and the server's reply is turned into a TKUserServiceCode result for the
 * callback.
 */
package com.vellatia.sdk.g;

import com.vellatia.sdk.a.SdkContext;
import com.vellatia.sdk.e.BaseRequest;
import com.vellatia.sdk.external.Callback;
import com.vellatia.sdk.external.TKUserServiceCode;
import com.vellatia.sdk.i.StringUtils;

import org.json.JSONObject;

public class ClaimRewardRequest extends BaseRequest {

    public JSONObject body;

    @Override
    public String getBody() {
        // body has to be assigned before the request runs, because it is serialized here.
        return this.body.toString();
    }

    public ClaimRewardRequest(SdkContext sdkContext, String userId, Callback callback) {
        super(sdkContext, userId, callback);
    }

    @Override
    public String buildUrl() {
        String baseUrl = this.sdkContext.config.baseUrl;
        if (!StringUtils.isValid(baseUrl)) {
            return null;
        }
        // The host becomes "user." followed by the base URL, and the user id replaces {user_id},
        // giving the path /user-api/user/<id>/reward/claim.
        return "https://user.~/user-api/user/{user_id}/reward/claim".replace("~", baseUrl).replace("{user_id}", this.userId);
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
            // Error codes map as follows: 20000 becomes USER_NOT_FOUND, 10010 becomes
            // PARAMS_INVALID, -3 becomes NETWORK_ERROR, and anything else becomes
            // SDK_INTERNAL_ERROR. The message is passed on unchanged.
            callback.onResult(code == TKUserServiceCode.USER_NOT_FOUND.getCode() ? TKUserServiceCode.USER_NOT_FOUND
                    : code == 10010 ? TKUserServiceCode.PARAMS_INVALID
                    : code == TKUserServiceCode.NETWORK_ERROR.getCode() ? TKUserServiceCode.NETWORK_ERROR
                    : TKUserServiceCode.SDK_INTERNAL_ERROR, message);
        }
    }


}
