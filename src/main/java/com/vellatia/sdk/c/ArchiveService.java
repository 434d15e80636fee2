/*
 * Reads, saves and syncs a logged-in user's archive, a summary string plus content, against the
 * server and local state. Each public method reads the session token from sdkContext.store and
 * reports USER_NOT_LOGIN or PARAMS_INVALID straight to the callback. Otherwise it hands a private
 * worker to sdkContext.executor. Workers chain requests: a JSON envelope with code, data and
 * message comes first, then content is downloaded from an archive_url, or uploaded to an
 * upload_url and confirmed by archive_id. Local state lives in store keys SUMMARY and
 * ARCHIVE_SYNCED and in archiveCache under ARCHIVE_KEY.
 */
package com.vellatia.sdk.c;

import com.vellatia.sdk.a.SdkContext;
import com.vellatia.sdk.b.ApiException;
import com.vellatia.sdk.d.KeyValueStore;
import com.vellatia.sdk.d.StorageKey;
import com.vellatia.sdk.external.Callback;
import com.vellatia.sdk.external.TKUserServiceCode;
import com.vellatia.sdk.external.TKUserServiceThirdPartyType;
import com.vellatia.sdk.f.ArchiveContentRequest;
import com.vellatia.sdk.f.ArchiveIdRequest;
import com.vellatia.sdk.f.ArchiveSummaryRequest;
import com.vellatia.sdk.f.ArchiveUploadRequest;
import com.vellatia.sdk.f.ThirdPartyArchiveRequest;
import com.vellatia.sdk.f.UploadRequest;
import com.vellatia.sdk.f.UploadUrlRequest;
import com.vellatia.sdk.i.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ArchiveService extends BaseService {
    public ArchiveService(SdkContext context) {
        super(context);
    }

    /**
     * Worker for uploadThirdPartyArchive: it sends an ArchiveUploadRequest carrying the
     * third-party type and snsId, then maps the reply code to the callback. SUCCESS and
     * USER_NOT_FOUND pass the server message through, THIRD_PARTY_ACCOUNT_HAS_BEEN_LINKED returns
     * the server's archive data, and any other code becomes SDK_INTERNAL_ERROR.
     */
    private void linkThirdPartyAccount(final String sessionToken, final TKUserServiceThirdPartyType type, final String snsId, final Callback callback) {
        try {
            ArchiveUploadRequest request = new ArchiveUploadRequest(sdkContext, sessionToken, null);
            request.type = type.getType();
            request.snsId = snsId;
            JSONObject jsonObject = request.requestJson();
            // optInt and optString fall back to 0 and an empty string when a key is missing. An
            // empty data string makes new JSONObject throw, which lands in the JSONException
            // handler below.
            int code = jsonObject.optInt("code");
            String data = jsonObject.optString("data");
            String message = jsonObject.optString("message");
            if (code == TKUserServiceCode.SUCCESS.getCode()) {
                callback.onResult(TKUserServiceCode.SUCCESS, message);
            } else if(code == TKUserServiceCode.USER_NOT_FOUND.getCode()){
                callback.onResult(TKUserServiceCode.USER_NOT_FOUND, message);
            }else if(code == TKUserServiceCode.THIRD_PARTY_ACCOUNT_HAS_BEEN_LINKED.getCode()){
                // In this branch data holds the archive already on the server, and its archive_url
                // is swapped for the downloaded content: {"archive":{"archive_url":"u"}} becomes
                // {"archive":{"content":"<body of u>"}}.
                JSONObject dataJson = new JSONObject(data);
                JSONObject archive = dataJson.optJSONObject("archive");
                String archiveUrl = archive.optString("archive_url");
                String archiveContent = "";
                // Without a URL no download happens and content stays empty, so the caller still
                // gets a content key.
                if (StringUtils.isNotEmpty(archiveUrl)) {
                    ArchiveContentRequest contentRequest = new ArchiveContentRequest(sdkContext, sessionToken, null);
                    contentRequest.archiveUrl = archiveUrl;
                    archiveContent = contentRequest.requestString();
                }
                archive.put("content", archiveContent);
                archive.remove("archive_url");
                dataJson.put("archive",archive);
                // handleResult receives the rewritten JSON, with content in place of archive_url,
                // before the callback is given the same JSON as a string.
                request.handleResult(dataJson);
                callback.onResult(TKUserServiceCode.THIRD_PARTY_ACCOUNT_HAS_BEEN_LINKED, dataJson.toString());
            }else {
                callback.onResult(TKUserServiceCode.SDK_INTERNAL_ERROR, "sdk internal error.");
            }
        } catch (ApiException e) {
            // The code is the one chosen where the failure happened, such as NETWORK_ERROR.
            // Because ApiException is built from a cause only, getMessage() is that cause's
            // toString().
            callback.onResult(e.code, e.getMessage());
        } catch (JSONException e) {
            callback.onResult(TKUserServiceCode.SDK_INTERNAL_ERROR, "sdk internal error.");
        }
    }

    /**
     * Returns the archive as a JSON string with summary and content. The login check runs on the
     * caller's thread, and the lookup runs in loadArchive via sdkContext.executor.
     */
    public void getArchive(final Callback callback) {
        KeyValueStore store = sdkContext.store;
        String sessionToken = store.get(StorageKey.SESSION_TOKEN, null, store.prefs);
        if (!StringUtils.isNotEmpty(sessionToken)) {
            callback.onResult(TKUserServiceCode.USER_NOT_LOGIN, "user not login.");
            return;
        }
        sdkContext.executor.execute(() -> loadArchive(callback, sessionToken));
    }

    /**
     * Worker for uploadArchive: it pushes a locally saved but unsynced archive to the server. It
     * requests an upload slot with the local summary, uploads the cached content to upload_url,
     * then confirms by archive_id. ARCHIVE_BEHIND instead returns the server's copy.
     */
    private void uploadPendingArchive(Callback callback, String sessionToken) {
        try {
            KeyValueStore store = sdkContext.store;
            // ARCHIVE_SYNCED defaults to true, so a store with no record counts as having nothing
            // pending.
            boolean synced = store.get(StorageKey.ARCHIVE_SYNCED, true, store.prefs);
            String summary = store.get(StorageKey.SUMMARY, null, store.prefs);
            String archive = sdkContext.archiveCache.get(SdkContext.ARCHIVE_KEY);
            // Nothing to upload when already synced or no local archive exists
            if (synced || !StringUtils.isNotEmpty(summary) || !StringUtils.isNotEmpty(archive)) {
                callback.onResult(TKUserServiceCode.SUCCESS, "OK.");
                return;
            }
            // The server replies either SUCCESS, with data holding upload_url and archive_id, or
            // ARCHIVE_BEHIND, with an archive_url for its own copy.
            UploadUrlRequest request = new UploadUrlRequest(sdkContext, sessionToken, null);
            request.summary = summary;
            JSONObject jsonObject = request.requestJson();
            int code = jsonObject.optInt("code");
            String data = jsonObject.optString("data");
            String message = jsonObject.optString("message");
            if (code == TKUserServiceCode.SUCCESS.getCode()) {
                JSONObject object = new JSONObject(data);
                UploadRequest uploadContentRequest = new UploadRequest(sdkContext, sessionToken, null);
                uploadContentRequest.uploadUrl = object.optString("upload_url");
                uploadContentRequest.content = archive;
                // The upload response is not inspected; only the archive_id confirmation decides
                // success.
                uploadContentRequest.requestString();
                ArchiveIdRequest archiveIdRequest = new ArchiveIdRequest(sdkContext, sessionToken, null);
                archiveIdRequest.archiveId = object.optString("archive_id");
                JSONObject uploadResult = archiveIdRequest.requestJson();
                int uploadResultCode = uploadResult.optInt("code");
                if (uploadResultCode == TKUserServiceCode.SUCCESS.getCode()) {
                    // ARCHIVE_SYNCED flips to true only after the confirmation succeeds, so any
                    // earlier failure leaves the archive pending for the next uploadArchive call.
                    sdkContext.store.put(StorageKey.ARCHIVE_SYNCED, true);
                    callback.onResult(TKUserServiceCode.SUCCESS, message);
                } else {
                    callback.onResult(TKUserServiceCode.SDK_INTERNAL_ERROR, "sdk internal error.");
                }
            } else if (code == TKUserServiceCode.ARCHIVE_BEHIND.getCode()) {
                // The server's copy is downloaded and returned under ARCHIVE_BEHIND without
                // touching the local summary, cache or sync flag, so the local archive stays
                // pending.
                JSONObject object = new JSONObject(data);
                ArchiveContentRequest contentRequest = new ArchiveContentRequest(sdkContext, sessionToken, null);
                contentRequest.archiveUrl = object.optString("archive_url");
                String archiveContent = contentRequest.requestString();
                object.remove("archive_url");
                object.put("content", archiveContent);
                callback.onResult(TKUserServiceCode.ARCHIVE_BEHIND, object.toString());
            } else {
                callback.onResult(TKUserServiceCode.SDK_INTERNAL_ERROR, message);
            }
        } catch (ApiException e) {
            callback.onResult(e.code, e.getMessage());
        } catch (JSONException e) {
            callback.onResult(TKUserServiceCode.SDK_INTERNAL_ERROR, "sdk internal error.");
        }
    }

    /**
     * Looks up the archive held under a third-party account. A null type, or an snsId failing
     * StringUtils.isNotEmpty, is rejected before any network work.
     */
    public void fetchThirdPartyArchive(final TKUserServiceThirdPartyType type, final String snsId, final Callback callback) {
        KeyValueStore store = sdkContext.store;
        String sessionToken = store.get(StorageKey.SESSION_TOKEN, null, store.prefs);
        if (!StringUtils.isNotEmpty(sessionToken)) {
            callback.onResult(TKUserServiceCode.USER_NOT_LOGIN, "user not login.");
            return;
        }
        if (type == null || !StringUtils.isNotEmpty(snsId)) {
            callback.onResult(TKUserServiceCode.PARAMS_INVALID, "type or snsId is invalid.");
            return;
        }
        sdkContext.executor.execute(() -> fetchThirdPartyArchiveNow(sessionToken, type, snsId, callback));
    }

    /**
     * Worker for getArchive. A local summary and cached content are returned together without
     * contacting the server. Otherwise the server summary is fetched, its content is downloaded
     * and both are cached.
     */
    private void loadArchive(final Callback callback, final String sessionToken) {
        try {
            // This empty summary/content pair is the reply for USER_EMPTY_ARCHIVE and
            // USER_NO_ARCHIVE, both reported as SUCCESS.
            JSONObject object = new JSONObject();
            object.put("summary", "");
            object.put("content", "");
            KeyValueStore store = sdkContext.store;
            String summary = store.get(StorageKey.SUMMARY, null, store.prefs);
            String archive = sdkContext.archiveCache.get(SdkContext.ARCHIVE_KEY);
            // Both parts must be present; a summary without cached content, or the reverse,
            // triggers a full server fetch.
            if (StringUtils.isNotEmpty(summary) && StringUtils.isNotEmpty(archive)) {
                object.put("summary", summary);
                object.put("content", archive);
                callback.onResult(TKUserServiceCode.SUCCESS, object.toString());
            } else {
                ArchiveSummaryRequest request = new ArchiveSummaryRequest(sdkContext, sessionToken, null);
                JSONObject jsonObject = request.requestJson();
                int code = jsonObject.optInt("code");
                String data = jsonObject.optString("data");
                String message = jsonObject.optString("message");
                if (code == TKUserServiceCode.SUCCESS.getCode()) {
                    JSONObject temp = new JSONObject(data);
                    // getString throws JSONException when archive_url is absent, and that is
                    // reported as SDK_INTERNAL_ERROR.
                    String archiveUrl = temp.getString("archive_url");
                    ArchiveContentRequest contentRequest = new ArchiveContentRequest(sdkContext, sessionToken, null);
                    contentRequest.archiveUrl = archiveUrl;
                    String serverSummary = temp.optString("summary");
                    archive = contentRequest.requestString();
                    temp.remove("archive_url");
                    temp.put("content", archive);
                    // Caching both parts lets the next getArchive be answered locally;
                    // ARCHIVE_SYNCED is left as it was.
                    sdkContext.store.put(StorageKey.SUMMARY, serverSummary);
                    sdkContext.archiveCache.put(SdkContext.ARCHIVE_KEY, archive);
                    callback.onResult(TKUserServiceCode.SUCCESS, temp.toString());
                } else if (code == TKUserServiceCode.USER_EMPTY_ARCHIVE.getCode()
                        || code == TKUserServiceCode.USER_NO_ARCHIVE.getCode()) {
                    callback.onResult(TKUserServiceCode.SUCCESS, object.toString());
                } else {
                    callback.onResult(TKUserServiceCode.SDK_INTERNAL_ERROR, message);
                }
            }
        } catch (ApiException e) {
            callback.onResult(e.code, e.getMessage());
        } catch (JSONException e) {
            callback.onResult(TKUserServiceCode.SDK_INTERNAL_ERROR, "sdk internal error.");
        }
    }

    /**
     * Starts linkThirdPartyAccount after the same login and argument checks as
     * fetchThirdPartyArchive.
     */
    public void uploadThirdPartyArchive(final TKUserServiceThirdPartyType type, final String snsId, final Callback callback) {
        KeyValueStore store = sdkContext.store;
        final String sessionToken = store.get(StorageKey.SESSION_TOKEN, null, store.prefs);
        if (!StringUtils.isNotEmpty(sessionToken)) {
            callback.onResult(TKUserServiceCode.USER_NOT_LOGIN, "user not login.");
            return;
        }
        if (type == null || !StringUtils.isNotEmpty(snsId)) {
            callback.onResult(TKUserServiceCode.PARAMS_INVALID, "type or snsId is invalid.");
            return;
        }
        sdkContext.executor.execute(() -> linkThirdPartyAccount(sessionToken, type, snsId, callback));
    }

    /**
     * Starts uploadPendingArchive once a session token is present; that worker decides whether
     * anything needs uploading.
     */
    public void uploadArchive(final Callback callback) {
        KeyValueStore store = sdkContext.store;
        String sessionToken = store.get(StorageKey.SESSION_TOKEN, null, store.prefs);
        if (!StringUtils.isNotEmpty(sessionToken)) {
            callback.onResult(TKUserServiceCode.USER_NOT_LOGIN, "user not login.");
            return;
        }
        sdkContext.executor.execute(() -> uploadPendingArchive(callback, sessionToken));
    }

    /**
     * Worker for fetchThirdPartyArchive. SUCCESS downloads the content and returns the data with
     * content in place of archive_url. An empty or missing archive returns the empty pair as
     * SUCCESS, and THIRD_PARTY_ACCOUNT_NOT_LINKED returns the empty pair under that code.
     */
    private void fetchThirdPartyArchiveNow(String sessionToken, TKUserServiceThirdPartyType type, String snsId, Callback callback) {
        try {
            JSONObject object = new JSONObject();
            object.put("summary", "");
            object.put("content", "");
            ThirdPartyArchiveRequest request = new ThirdPartyArchiveRequest(sdkContext, sessionToken, null);
            request.type = type.getType();
            request.snsId = snsId;
            JSONObject jsonObject = request.requestJson();
            int code = jsonObject.optInt("code");
            String data = jsonObject.optString("data");
            String message = jsonObject.optString("message");
            if (code == TKUserServiceCode.SUCCESS.getCode()) {
                JSONObject result = new JSONObject(data);
                String archiveUrl = result.getString("archive_url");
                ArchiveContentRequest contentRequest = new ArchiveContentRequest(sdkContext, sessionToken, null);
                contentRequest.archiveUrl = archiveUrl;
                String archive = contentRequest.requestString();
                result.remove("archive_url");
                result.put("content", archive);
                callback.onResult(TKUserServiceCode.SUCCESS, result.toString());
            } else if (code == TKUserServiceCode.USER_EMPTY_ARCHIVE.getCode()
                    || code == TKUserServiceCode.USER_NO_ARCHIVE.getCode()) {
                callback.onResult(TKUserServiceCode.SUCCESS, object.toString());
            } else if(code == TKUserServiceCode.THIRD_PARTY_ACCOUNT_NOT_LINKED.getCode()){
                callback.onResult(TKUserServiceCode.THIRD_PARTY_ACCOUNT_NOT_LINKED, object.toString());
            } else {
                callback.onResult(TKUserServiceCode.SDK_INTERNAL_ERROR, message);
            }
        } catch (ApiException e) {
            callback.onResult(e.code, e.getMessage());
        } catch (JSONException e) {
            callback.onResult(TKUserServiceCode.SDK_INTERNAL_ERROR, "sdk internal error.");
        }
    }

    /**
     * Worker for saveArchive. It first sends the new summary in an UploadUrlRequest. On SUCCESS
     * the content is either stored locally and marked unsynced, or uploaded at once.
     * ARCHIVE_BEHIND returns the server's copy instead of saving.
     */
    private void saveArchiveNow(String sessionToken, final String summary, final String archive, Callback callback) {
        try {
            UploadUrlRequest request = new UploadUrlRequest(sdkContext, sessionToken, null);
            request.summary = summary;
            JSONObject jsonObject = request.requestJson();
            int code = jsonObject.optInt("code");
            String data = jsonObject.optString("data");
            String message = jsonObject.optString("message");
            if (code == TKUserServiceCode.SUCCESS.getCode()) {
                KeyValueStore store = sdkContext.store;
                String localSummary = store.get(StorageKey.SUMMARY, null, store.prefs);
                String localArchive = sdkContext.archiveCache.get(SdkContext.ARCHIVE_KEY);
                // With a local archive already present, the new one replaces it locally and
                // ARCHIVE_SYNCED becomes false. The upload slot in data is not used, and a later
                // uploadArchive requests a fresh one.
                if (StringUtils.isNotEmpty(localSummary) && StringUtils.isNotEmpty(localArchive)) {
                    sdkContext.store.put(StorageKey.SUMMARY, summary);
                    sdkContext.archiveCache.put(SdkContext.ARCHIVE_KEY, archive);
                    sdkContext.store.put(StorageKey.ARCHIVE_SYNCED, false);
                    callback.onResult(TKUserServiceCode.SUCCESS, message);
                } else {
                    // With no local archive, the content is uploaded now. It is written locally
                    // and marked synced only after the archive_id confirmation succeeds.
                    JSONObject temp = new JSONObject(data);
                    UploadRequest uploadContentRequest = new UploadRequest(sdkContext, sessionToken, null);
                    uploadContentRequest.uploadUrl = temp.optString("upload_url");
                    uploadContentRequest.content = archive;
                    uploadContentRequest.requestString();
                    ArchiveIdRequest archiveIdRequest = new ArchiveIdRequest(sdkContext, sessionToken, null);
                    archiveIdRequest.archiveId = temp.optString("archive_id");
                    JSONObject archiveResult = archiveIdRequest.requestJson();
                    int archiveCode = archiveResult.optInt("code");
                    if (archiveCode == TKUserServiceCode.SUCCESS.getCode()) {
                        sdkContext.store.put(StorageKey.SUMMARY, summary);
                        sdkContext.archiveCache.put(SdkContext.ARCHIVE_KEY, archive);
                        sdkContext.store.put(StorageKey.ARCHIVE_SYNCED, true);
                        callback.onResult(TKUserServiceCode.SUCCESS, message);
                    } else {
                        callback.onResult(TKUserServiceCode.SDK_INTERNAL_ERROR, "sdk internal error.");
                    }
                }
                // Returning here keeps the SUCCESS path from reaching the ARCHIVE_BEHIND check
                // below.
                return;
            }
            // ARCHIVE_BEHIND leaves local state unchanged and passes back the server's data with
            // its downloaded content, so nothing the caller passed is saved.
            if (code == TKUserServiceCode.ARCHIVE_BEHIND.getCode()) {
                JSONObject temp = new JSONObject(data);
                ArchiveContentRequest contentRequest = new ArchiveContentRequest(sdkContext, sessionToken, null);
                contentRequest.archiveUrl = temp.optString("archive_url");
                String archiveContent = contentRequest.requestString();
                temp.remove("archive_url");
                temp.put("content", archiveContent);
                callback.onResult(TKUserServiceCode.ARCHIVE_BEHIND, temp.toString());
            } else {
                callback.onResult(TKUserServiceCode.SDK_INTERNAL_ERROR, "sdk internal error.");
            }
        } catch (ApiException e) {
            callback.onResult(e.code, e.getMessage());
        } catch (JSONException e) {
            callback.onResult(TKUserServiceCode.SDK_INTERNAL_ERROR, "sdk internal error.");
        }
    }

    /**
     * Saves a summary and content pair. The session token and both arguments are checked here, and
     * a summary or archive failing StringUtils.isNotEmpty gets PARAMS_INVALID before
     * saveArchiveNow runs.
     */
    public void saveArchive(final String summary, final String archive, final Callback callback) {
        KeyValueStore store = sdkContext.store;
        String sessionToken = store.get(StorageKey.SESSION_TOKEN, null, store.prefs);
        if (!StringUtils.isNotEmpty(sessionToken)) {
            callback.onResult(TKUserServiceCode.USER_NOT_LOGIN, "user not login.");
            return;
        }
        if (!StringUtils.isNotEmpty(summary) || !StringUtils.isNotEmpty(archive)) {
            callback.onResult(TKUserServiceCode.PARAMS_INVALID, "summary or content is invalid.");
            return;
        }
        sdkContext.executor.execute(() -> saveArchiveNow(sessionToken, summary, archive, callback));
    }
}
