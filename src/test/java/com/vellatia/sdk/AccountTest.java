/*
 * Checks the account calls of TKUserServiceSDK against the stub server: login and where it finds
 * the user id, user info updates with and without a session, setUserId, conversion data, and the
 * codes when no server answers. Each test runs an SDK call through call, which returns the result
 * code and the JSON answer.
 */
package com.vellatia.sdk;

import static com.vellatia.sdk.external.TKUserServiceCode.CONVERSION_NOT_FOUND;
import static com.vellatia.sdk.external.TKUserServiceCode.NETWORK_ERROR;
import static com.vellatia.sdk.external.TKUserServiceCode.PARAMS_INVALID;
import static com.vellatia.sdk.external.TKUserServiceCode.SUCCESS;
import static com.vellatia.sdk.external.TKUserServiceCode.USER_NOT_FOUND;
import static com.vellatia.sdk.external.TKUserServiceCode.USER_NOT_LOGIN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.vellatia.sdk.external.TKForceDefineEnv;
import com.vellatia.sdk.external.TKUserServiceSDK;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AccountTest extends SdkTestBase {

    @Test
    public void getInstanceKeepsOneSdkAndRefusesNoContext() {
        // getInstance returns the instance the tests use, and a null context throws
        // IllegalArgumentException.
        assertSame(sdk, TKUserServiceSDK.getInstance(RuntimeEnvironment.getApplication()));
        assertThrows(IllegalArgumentException.class, () -> TKUserServiceSDK.getInstance(null));
    }

    @Test
    public void deviceLoginSendsTheSettingsAndStoresTheAnswer() throws Exception {
        sdk.setDeviceToken("push-1");
        sdk.setCustomerUserId("customer-1");
        sdk.setAppsflyerDeviceId("af-1");
        sdk.setAdjustDeviceId("adjust-1");
        // The text "null" is expected to be ignored, so adjust_device_id still carries adjust-1
        // when sent.
        sdk.setAdjustDeviceId("null");
        sdk.setForceDefineEnv(TKForceDefineEnv.SANDBOX);
        Result result = call(sdk::login);
        assertEquals(SUCCESS, result.code);
        String userId = result.json().getString("user_id");
        assertEquals(userId, sdk.getUserId());
        // The forced SANDBOX env comes back in the stored env JSON, and with no info sent the
        // stored info is "{}".
        assertEquals("SANDBOX", new JSONObject(sdk.getUserEnv()).getString("env"));
        assertEquals("{}", sdk.getUserInfo());
        JSONObject sent = stub.device(userId);
        assertEquals("push-1", sent.getString("device_token"));
        assertEquals("customer-1", sent.getString("customer_user_id"));
        assertEquals("af-1", sent.getString("appsflyer_device_id"));
        assertEquals("adjust-1", sent.getString("adjust_device_id"));
    }

    @Test
    public void loginUsesTheStoredIdThenTheFileThenMakesANewAccount() throws Exception {
        String userId = login();
        assertEquals(userId, login());
        // The stored values are cleared but the user id file is kept, so login is expected to
        // reuse the id from the file.
        forgetStore(false);
        assertEquals("", sdk.getUserId());
        assertEquals(userId, login());
        // With the file gone too, login makes a new account with another id.
        forgetStore(true);
        assertNotEquals(userId, login());
    }

    @Test
    public void loginWithAnUnknownSyncedIdIsUserNotFound() throws Exception {
        sdk.syncUserId("nobody");
        // A blank id is expected to be ignored, which leaves nobody, an id the server does not
        // know.
        sdk.syncUserId(" ");
        assertEquals("nobody", sdk.getUserId());
        assertEquals(USER_NOT_FOUND, call(sdk::login).code);
    }

    @Test
    public void updateUserInfoMergesOnTheServerWhenLoggedIn() throws Exception {
        login();
        assertEquals(SUCCESS, call(cb -> sdk.updateUserInfo("{\"level\":3}", cb)).code);
        Result result = call(cb -> sdk.updateUserInfo("{\"name\":\"Ann\"}", cb));
        assertEquals(SUCCESS, result.code);
        assertEquals(3, result.json().getInt("level"));
        assertEquals("Ann", new JSONObject(sdk.getUserInfo()).getString("name"));
        assertEquals(3, new JSONObject(sdk.getUserInfo()).getInt("level"));
        assertEquals(PARAMS_INVALID, call(cb -> sdk.updateUserInfo("not json", cb)).code);
    }

    @Test
    public void updateUserInfoWithoutLoginMergesLocally() throws Exception {
        // Without a session, USER_NOT_LOGIN is reported but the info is merged locally:
        // {"a":1,"b":2} then {"b":3} gives a=1 and b=3; empty text is PARAMS_INVALID.
        assertEquals(USER_NOT_LOGIN, call(cb -> sdk.updateUserInfo("{\"a\":1,\"b\":2}", cb)).code);
        assertEquals(USER_NOT_LOGIN, call(cb -> sdk.updateUserInfo("{\"b\":3}", cb)).code);
        assertEquals(PARAMS_INVALID, call(cb -> sdk.updateUserInfo("", cb)).code);
        JSONObject info = new JSONObject(sdk.getUserInfo());
        assertEquals(1, info.getInt("a"));
        assertEquals(3, info.getInt("b"));
    }

    @Test
    public void setUserIdStoresOnlyAnIdTheServerKnows() throws Exception {
        String userId = login();
        // A local id other than the logged-in one, so the check below shows setUserId storing the
        // id the server knows; unknown and empty ids leave the stored id unchanged.
        sdk.syncUserId("other");
        Result result = call(cb -> sdk.setUserId(userId, cb));
        assertEquals(SUCCESS, result.code);
        assertEquals(userId, sdk.getUserId());
        assertEquals(USER_NOT_FOUND, call(cb -> sdk.setUserId("unknown", cb)).code);
        assertEquals(PARAMS_INVALID, call(cb -> sdk.setUserId("", cb)).code);
        assertEquals(userId, sdk.getUserId());
    }

    @Test
    public void conversionDataIsWhatTheServerHoldsForTheAppsflyerId() throws Exception {
        sdk.setAppsflyerDeviceId("af-2");
        assertEquals(CONVERSION_NOT_FOUND, call(sdk::getConversionData).code);
        stub.putConversion("af-2", new JSONObject().put("media_source", "ads"));
        Result result = call(sdk::getConversionData);
        assertEquals(SUCCESS, result.code);
        assertEquals("ads", result.json().getString("media_source"));
    }

    @Test
    public void requestsWithoutBaseUrlOrServerAreNetworkErrors() throws Exception {
        // An empty base URL is expected to be ignored, so login still reaches the server; an
        // unreachable host and a fresh SDK with no base URL both give NETWORK_ERROR.
        sdk.setBaseUrlString("");
        assertEquals(SUCCESS, call(sdk::login).code);
        sdk.setBaseUrlString("sdk.test:1");
        assertEquals(NETWORK_ERROR, call(sdk::login).code);
        assertEquals(NETWORK_ERROR, call(newSdk()::getConversionData).code);
    }
}
