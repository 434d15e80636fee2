/*
 * Updates the user's profile info from a JSON string. When a session token is present, a
 * UserInfoTask runs on sdkContext.executor. Without one, the info is merged into the locally
 * stored USER_INFO.
 */
package com.vellatia.sdk.c;

import com.vellatia.sdk.a.SdkContext;
import com.vellatia.sdk.a.StreamUtils;
import com.vellatia.sdk.d.KeyValueStore;
import com.vellatia.sdk.d.StorageKey;
import com.vellatia.sdk.external.Callback;
import com.vellatia.sdk.external.TKUserServiceCode;
import com.vellatia.sdk.h.UserInfoTask;
import com.vellatia.sdk.i.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoService extends BaseService {

    public UserInfoService(SdkContext context) {
        super(context);
    }

    public void updateUserInfo(String info, final Callback callback) {
        if(!StringUtils.isNotEmpty(info)){
            callback.onResult(TKUserServiceCode.PARAMS_INVALID, "user info is not json.");
            return;
        }
        KeyValueStore store = sdkContext.store;
        String sessionToken = store
                .get(StorageKey.SESSION_TOKEN, null, store.prefs);
        if(!StringUtils.isNotEmpty(sessionToken)) {
            // Not logged in: merge the info into the locally stored user info
            String oldUserInfo = store.get(StorageKey.USER_INFO, null, store.prefs);
            // Old entries are added first and new ones second, so a repeated key takes the new
            // value: old {"a":1,"b":2} plus info {"b":3} stores {"a":1,"b":3}.
            Map<String,Object> newMap = new HashMap<>();
            if(oldUserInfo!=null) {
                newMap.putAll(StreamUtils.jsonToMap(oldUserInfo, new HashMap<String, Object>()));
            }
            newMap.putAll(StreamUtils.jsonToMap(info, new HashMap<String, Object>()));
            sdkContext.store.put(StorageKey.USER_INFO,new JSONObject(newMap).toString());
            // The callback still reports USER_NOT_LOGIN even though the merged info was saved.
            callback.onResult(TKUserServiceCode.USER_NOT_LOGIN, "user not login.");
           return;
        }
        UserInfoTask task = new UserInfoTask(sdkContext, sessionToken, callback);
        try {
            // Parsing happens before the hand-off, so malformed JSON is reported synchronously and
            // the task never runs.
            task.userInfo = new JSONObject(info);
            sdkContext.executor.execute(task);
        } catch (JSONException e) {
            callback.onResult(TKUserServiceCode.PARAMS_INVALID, "user info is not json.");
        }
    }
}
