package com.vellatia.sdk.e;

import com.vellatia.sdk.a.SdkContext;
import com.vellatia.sdk.b.ApiException;
import com.vellatia.sdk.b.HttpRequest;
import com.vellatia.sdk.b.HttpRequestSender;
import com.vellatia.sdk.external.Callback;
import com.vellatia.sdk.external.TKUserServiceCode;
import com.vellatia.sdk.i.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One call to the user service. Run on the executor, it reports through the callback; the
 * services also call requestJson or requestString directly.
 */
public abstract class BaseRequest implements Runnable {
    public final SdkContext sdkContext;
    /** The user id, or the session token for the requests that act for a session. */
    public final String userId;
    public final Callback callback;

    public BaseRequest(SdkContext sdkContext, String userId, Callback callback) {
        this.sdkContext = sdkContext;
        this.userId = userId;
        this.callback = callback;
    }

    /** Returns the request's URL, or null when no valid base URL is configured. */
    public abstract String buildUrl();

    public String getMethod() {
        return "POST";
    }

    public String getBody() throws JSONException {
        return null;
    }

    /** Returns https://user.BASE/user-api/PATH, or null when no valid base URL is configured. */
    protected String apiUrl(String path) {
        String baseUrl = this.sdkContext.config.baseUrl;
        if (!StringUtils.isValid(baseUrl)) {
            return null;
        }
        return "https://user.~/user-api/".replace("~", baseUrl) + path;
    }

    /** Stores what a successful answer's data holds; run calls it before onSuccess. */
    public void handleResult(JSONObject data) {
    }

    public void onSuccess(int code, JSONObject json) {
        if (callback != null) {
            callback.onResult(TKUserServiceCode.SUCCESS, json.toString());
        }
    }

    public void onError(int code, String message) {
        if (callback != null) {
            callback.onResult(code == TKUserServiceCode.USER_NOT_FOUND.getCode() ? TKUserServiceCode.USER_NOT_FOUND
                    : code == 10010 ? TKUserServiceCode.PARAMS_INVALID
                    : code == TKUserServiceCode.NETWORK_ERROR.getCode() ? TKUserServiceCode.NETWORK_ERROR
                    : TKUserServiceCode.SDK_INTERNAL_ERROR, message);
        }
    }

    /** Sends the request and returns the response body as it came. */
    public String requestString() throws ApiException, JSONException {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=utf-8");
        HttpRequest request = new HttpRequest(buildUrl(), getMethod(), getBody(), headers);
        return new HttpRequestSender(sdkContext).sendRequest(request);
    }

    /** Sends the request and returns the server's answer {code, message, data}. */
    public JSONObject requestJson() throws ApiException, JSONException {
        return new JSONObject(requestString());
    }

    @Override
    public void run() {
        try {
            JSONObject json = requestJson();
            int code = json.optInt("code");
            if (code == TKUserServiceCode.SUCCESS.getCode()) {
                JSONObject data = json.optJSONObject("data");
                if (data == null) {
                    data = new JSONObject();
                }
                handleResult(data);
                onSuccess(code, data);
            } else {
                onError(code, json.optString("message"));
            }
        } catch (ApiException e) {
            onError(e.code.getCode(), e.getMessage());
        } catch (JSONException e) {
            onError(TKUserServiceCode.SDK_INTERNAL_ERROR.getCode(), "sdk internal error.");
        }
    }
}
