/*
 * Public entry point to the user service, built around one shared SdkContext that is created on
 * the first getInstance call. The setters write caller-supplied settings into sdkContext.config
 * and mostly skip values that StringUtils.isValid rejects. The getters read the cached user id,
 * environment and user info from the key-value store, with fixed defaults. The remaining calls
 * either build a request bound to the shared context and hand it to the context's executor, or
 * pass straight through to the user, archive or mail service. login and fetchMails both read the
 * stored user id, which syncUserId can write.
 */
package com.vellatia.sdk.external;

import android.content.Context;

import com.vellatia.sdk.a.SdkContext;
import com.vellatia.sdk.c.BaseService;
import com.vellatia.sdk.d.ArchiveCache;
import com.vellatia.sdk.d.KeyValueStore;
import com.vellatia.sdk.d.StorageKey;
import com.vellatia.sdk.e.BaseRequest;
import com.vellatia.sdk.g.FetchInboxRequest;
import com.vellatia.sdk.h.ConversionDataRequest;
import com.vellatia.sdk.h.DeviceLoginRequest;
import com.vellatia.sdk.h.LoginRequest;
import com.vellatia.sdk.h.SetUserIdRequest;
import com.vellatia.sdk.i.StringUtils;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public class TKUserServiceSDK {

    /**
     * Created lazily under sdkInstanceLock and never replaced once set.
     */
    private static TKUserServiceSDK sdkInstance;

    private static final Object sdkInstanceLock = new Object();

    private final SdkContext sdkContext;

    public static final String VERSION = "4.6";

    /**
     * The context is checked before locking, so a null argument fails even after the instance
     * exists. Only the first call's context initializes the SdkContext; later calls return the
     * same instance and ignore their argument.
     */
    public static TKUserServiceSDK getInstance(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("No context specified");
        }
        // Holding the lock for both the check and the creation keeps two threads that call
        // concurrently on first use from each building and initializing their own SdkContext.
        synchronized (sdkInstanceLock) {
            if (sdkInstance != null) {
                return sdkInstance;
            }
            SdkContext sdkContext = new SdkContext();
            sdkContext.init(context);
            sdkInstance = new TKUserServiceSDK(sdkContext);

            return sdkInstance;
        }
    }

    private TKUserServiceSDK(SdkContext sdkContext) {
        this.sdkContext = sdkContext;
    }


    // public interface
    public void setBaseUrlString(String baseUrl) {
        if (StringUtils.isValid(baseUrl)) {
            sdkContext.config.baseUrl = baseUrl;
        }
    }

    public void setForceDefineEnv(TKForceDefineEnv env) {
        // Unlike the string setters, this applies no check, so null is stored as given.
        sdkContext.config.forceDefineEnv = env;
    }

    public void setDeviceToken(String deviceToken) {
        sdkContext.config.setDeviceToken(deviceToken);
    }

    public void setCustomerUserId(String uid) {
        if (StringUtils.isValid(uid)) {
            sdkContext.config.customerUserId = uid;
        }
    }

    public void setAppsflyerDeviceId(String deviceId) {
        if (StringUtils.isValid(deviceId)) {
            sdkContext.config.appsflyerDeviceId = deviceId;
        }
    }

    public void setAdjustDeviceId(String deviceId) {
        if (StringUtils.isValid(deviceId)) {
            sdkContext.config.adjustDeviceId = deviceId;
        }
    }

    /**
     * Returns an empty string when no user id has been stored.
     */
    public String getUserId() {
        KeyValueStore store = this.sdkContext.userService.sdkContext.store;
        return store.get(StorageKey.USER_ID, "", store.prefs);
    }

    /**
     * Defaults to the JSON text "{}" when nothing is stored.
     */
    public String getUserEnv() {
        KeyValueStore store = this.sdkContext.userService.sdkContext.store;
        return store.get(StorageKey.USER_ENV, "{}", store.prefs);
    }

    /**
     * Writes the same USER_ID key that login and fetchMails read. Invalid ids are dropped without
     * any error.
     */
    public void syncUserId(String userId) {
        BaseService userService = this.sdkContext.userService;
        if (StringUtils.isValid(userId)) {
            userService.sdkContext.store.put(StorageKey.USER_ID, userId);
        }
    }

    public String getUserInfo() {
        KeyValueStore store = this.sdkContext.userService.sdkContext.store;
        return store.get(StorageKey.USER_INFO, "{}", store.prefs);
    }

    /**
     * Runs on the executor; the result arrives only through the callback.
     */
    public void getConversionData(Callback callback) {
        BaseService userService = this.sdkContext.userService;
        ConversionDataRequest request = new ConversionDataRequest(userService.sdkContext, callback);
        userService.sdkContext.executor.execute(request);
    }

    public void setUserId(String userId, Callback callback) {
        BaseService userService = this.sdkContext.userService;
        // An invalid id is reported at once on the caller's thread and no request is queued.
        if (!StringUtils.isValid(userId)) {
            callback.onResult(TKUserServiceCode.PARAMS_INVALID, "user id is invalid.");
        } else {
            SetUserIdRequest request = new SetUserIdRequest(userService.sdkContext, userId, callback);
            userService.sdkContext.executor.execute(request);
        }
    }

    public void login(Callback callback) {
        BaseService userService = this.sdkContext.userService;
        KeyValueStore store = userService.sdkContext.store;
        String savedUserId = null;
        String userId = store.get(StorageKey.USER_ID, null, store.prefs);
        BaseRequest request;
        // A user id saved in preferences takes priority over the archive file.
        if (StringUtils.isValid(userId)) {
            request = new LoginRequest(userService.sdkContext, userId, callback);
        } else {
            // fall back to the user id kept in a file
            ArchiveCache archiveCache = userService.sdkContext.archiveCache;
            // The archive file is read only when it exists; otherwise savedUserId stays null.
            File file = new File(archiveCache.path);
            if (file.exists()) {
                savedUserId = archiveCache.read(file);
            }
            // An id found in the file gives a normal LoginRequest. Otherwise a DeviceLoginRequest
            // is used, and it receives savedUserId, which on this branch is null or not valid.
            request = StringUtils.isValid(savedUserId)
                    ? new LoginRequest(userService.sdkContext, savedUserId, callback)
                    : new DeviceLoginRequest(userService.sdkContext, savedUserId, callback);
        }
        userService.sdkContext.executor.execute(request);
    }

    public void updateUserInfo(String userInfo, Callback callback) {
        this.sdkContext.userService.updateUserInfo(userInfo, callback);
    }

    public void fetchArchive(Callback callback) {
        this.sdkContext.archiveService.getArchive(callback);
    }

    public void fetchThirdPartyArchive(TKUserServiceThirdPartyType thirdPartyType, String snsId, Callback callback) {
        this.sdkContext.archiveService.fetchThirdPartyArchive(thirdPartyType, snsId, callback);
    }

    public void linkThirdPartyAccount(TKUserServiceThirdPartyType thirdPartyType, String snsId, Callback callback) {
        this.sdkContext.archiveService.uploadThirdPartyArchive(thirdPartyType, snsId, callback);
    }

    public void saveArchive(String summary, String archive, Callback callback) {
        this.sdkContext.archiveService.saveArchive(summary, archive, callback);
    }

    public void syncArchive(Callback callback) {
        this.sdkContext.archiveService.uploadArchive(callback);
    }

    /**
     * Needs a stored user id. Without one, USER_NOT_LOGIN is returned synchronously and nothing is
     * queued.
     */
    public void fetchMails(long latestReceivedTime, Callback callback) {
        BaseService mailService = this.sdkContext.mailService;
        KeyValueStore store = mailService.sdkContext.store;
        String userId = store.get(StorageKey.USER_ID, null, store.prefs);
        if (!StringUtils.isValid(userId)) {
            callback.onResult(TKUserServiceCode.USER_NOT_LOGIN, "user not login.");
        } else {
            FetchInboxRequest request = new FetchInboxRequest(mailService.sdkContext, userId, callback);
            // This is set after construction and before execute because buildUrl reads it when the
            // request runs.
            request.latestReceivedTime = latestReceivedTime;
            mailService.sdkContext.executor.execute(request);
        }
    }

    public void updateMailStatus(JSONObject json, Callback callback) {
        this.sdkContext.mailService.updateMailStatus(json, callback);
    }

    public void claimReward(JSONObject json, Callback callback) {
        this.sdkContext.mailService.claimReward(json, callback);
    }

    /**
     * The Map overloads wrap the map in a JSONObject and then take the same path as the JSONObject
     * versions.
     */
    public void updateMailStatus(Map<String, Object> json, Callback callback) {
        this.sdkContext.mailService.updateMailStatus(new JSONObject(json), callback);
    }

    public void claimReward(Map<String, Object> json, Callback callback) {
        this.sdkContext.mailService.claimReward(new JSONObject(json), callback);
    }
}
