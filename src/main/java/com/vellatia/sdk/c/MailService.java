package com.vellatia.sdk.c;

import com.vellatia.sdk.a.SdkContext;
import com.vellatia.sdk.d.KeyValueStore;
import com.vellatia.sdk.d.StorageKey;
import com.vellatia.sdk.external.Callback;
import com.vellatia.sdk.external.TKUserServiceCode;
import com.vellatia.sdk.g.ClaimRewardRequest;
import com.vellatia.sdk.g.FetchMailRequest;
import com.vellatia.sdk.i.StringUtils;

import org.json.JSONObject;

/**
 * Mail operations for the stored user. Without a stored user id, USER_NOT_LOGIN is reported
 * synchronously and no request is made.
 */
public class MailService extends BaseService {

    public MailService(SdkContext context) {
        super(context);
    }

    /** Sends the JSON, for example {"mail_id":"m1","status":1}, to set a mail's status. */
    public void updateMailStatus(JSONObject json, Callback callback) {
        String userId = loggedInUserId(callback);
        if (userId != null) {
            FetchMailRequest request = new FetchMailRequest(sdkContext, userId, callback);
            request.body = json;
            sdkContext.executor.execute(request);
        }
    }

    /** Sends the JSON, for example {"mail_id":"m1"}, to claim that mail's reward. */
    public void claimReward(JSONObject json, Callback callback) {
        String userId = loggedInUserId(callback);
        if (userId != null) {
            ClaimRewardRequest request = new ClaimRewardRequest(sdkContext, userId, callback);
            request.body = json;
            sdkContext.executor.execute(request);
        }
    }

    private String loggedInUserId(Callback callback) {
        KeyValueStore store = sdkContext.store;
        String userId = store.get(StorageKey.USER_ID, null, store.prefs);
        if (!StringUtils.isValid(userId)) {
            callback.onResult(TKUserServiceCode.USER_NOT_LOGIN, "user not login.");
            return null;
        }
        return userId;
    }
}
