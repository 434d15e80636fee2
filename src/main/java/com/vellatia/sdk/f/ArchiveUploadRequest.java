package com.vellatia.sdk.f;

import com.vellatia.sdk.a.SdkContext;
import com.vellatia.sdk.d.ArchiveCache;
import com.vellatia.sdk.d.KeyValueStore;
import com.vellatia.sdk.d.StorageKey;
import com.vellatia.sdk.external.Callback;

import org.json.JSONObject;

/**
 * Links a third-party account to the session's player. When it is linked to another player,
 * handleResult takes that player over.
 */
public class ArchiveUploadRequest extends ThirdPartyArchiveRequest {

    public ArchiveUploadRequest(SdkContext sdkContext, String sessionToken, Callback callback) {
        super(sdkContext, sessionToken, callback);
    }

    @Override
    public String buildUrl() {
        return apiUrl("user/link");
    }

    /**
     * Takes over the player in data: its user id and session token, and its archive, whose
     * "content" holds the downloaded text, as the synced local copy.
     */
    @Override
    public void handleResult(JSONObject data) {
        KeyValueStore store = sdkContext.store;
        JSONObject archive = data.optJSONObject("archive");
        store.put(StorageKey.USER_ID, data.optString("user_id"));
        store.put(StorageKey.SESSION_TOKEN, data.optString("session_token"));
        store.put(StorageKey.SUMMARY, archive.optString("summary"));
        store.put(StorageKey.ARCHIVE_SYNCED, true);
        sdkContext.archiveCache.put(SdkContext.ARCHIVE_KEY, archive.optString("content"));
        sdkContext.archiveCache.put(ArchiveCache.USER_ID_KEY, data.optString("user_id"));
    }
}
