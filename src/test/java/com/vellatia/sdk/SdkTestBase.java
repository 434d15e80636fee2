package com.vellatia.sdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.vellatia.sdk.external.Callback;
import com.vellatia.sdk.external.TKUserServiceCode;
import com.vellatia.sdk.external.TKUserServiceSDK;
import com.vellatia.sdk.stub.UserServiceStub;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the stand-in server and a new SDK instance pointed at it for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected UserServiceStub stub;
    protected TKUserServiceSDK sdk;

    @Before
    public void startSdk() throws Exception {
        stub = new UserServiceStub();
        sdk = newSdk();
        sdk.setBaseUrlString(stub.start());
    }

    /** The SDK is a process-wide singleton: this drops it and makes a new one. */
    protected static TKUserServiceSDK newSdk() throws Exception {
        Field instance = TKUserServiceSDK.class.getDeclaredField("sdkInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        return TKUserServiceSDK.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Drops what the SDK stored in preferences, as on another device; files stay unless asked. */
    protected static void forgetStore(boolean withUserIdFile) {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("tk_user_service", Context.MODE_PRIVATE).edit().clear().commit();
        if (withUserIdFile) {
            assertTrue(new File(app.getFilesDir(), "tk_user_service/user_id").delete());
        }
    }

    @After
    public void stopStub() {
        stub.stop();
    }

    /** Makes the call and waits for its callback. */
    protected static Result call(Consumer<Callback> call) throws InterruptedException {
        BlockingQueue<Result> results = new LinkedBlockingQueue<>();
        call.accept((code, message) -> results.add(new Result(code, message)));
        Result result = results.poll(30, TimeUnit.SECONDS);
        assertNotNull("no callback", result);
        return result;
    }

    /** Logs a new player in and returns its user id. */
    protected String login() throws Exception {
        return call(sdk::login).json().getString("user_id");
    }

    protected static class Result {
        public final TKUserServiceCode code;
        public final String message;

        Result(TKUserServiceCode code, String message) {
            this.code = code;
            this.message = message;
        }

        public JSONObject json() throws JSONException {
            return new JSONObject(message);
        }

        @Override
        public String toString() {
            return code + " " + message;
        }
    }
}
