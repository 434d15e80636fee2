/*
 * Drives one player through the SDK's login, profile, attribution, save-archive and mail calls
 * against an in-process HTTPS stub server, and prints each callback's code and message. Every
 * asynchronous call goes through SdkTestBase.call, which blocks until the callback fires, so the
 * steps run in order and each can use the results of the ones before it. Unlike the test classes,
 * it takes the SDK singleton as it is and does not reset it first.
 */
package com.vellatia.sdk;

import static com.vellatia.sdk.SdkTestBase.call;

import com.vellatia.sdk.external.TKForceDefineEnv;
import com.vellatia.sdk.external.TKUserServiceSDK;
import com.vellatia.sdk.stub.UserServiceStub;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Calls the SDK as a game would, against the stand-in server, and prints each result. Robolectric
 * is the host that supplies the Android Context. Run: mvn -B test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        UserServiceStub server = new UserServiceStub();
        TKUserServiceSDK sdk = TKUserServiceSDK.getInstance(RuntimeEnvironment.getApplication());
        sdk.setBaseUrlString(server.start());
        sdk.setAppsflyerDeviceId("af-example");
        sdk.setForceDefineEnv(TKForceDefineEnv.SANDBOX);

        System.out.println("login: " + call(sdk::login));
        String userId = sdk.getUserId();
        System.out.println("getUserId: " + userId);
        System.out.println("getUserEnv: " + sdk.getUserEnv());
        System.out.println("updateUserInfo: " + call(cb -> sdk.updateUserInfo("{\"nickname\":\"Ann\",\"level\":12}", cb)));
        System.out.println("getUserInfo: " + sdk.getUserInfo());
        System.out.println("setUserId: " + call(cb -> sdk.setUserId(userId, cb)));
        // The stub keys conversion data by the same AppsFlyer device id set above and answers
        // "conversion not found" for any other id, so this must run before getConversionData.
        server.putConversion("af-example", new JSONObject().put("media_source", "spring_campaign"));
        System.out.println("getConversionData: " + call(sdk::getConversionData));

        System.out.println("saveArchive: " + call(cb -> sdk.saveArchive("12", "{\"gold\":340}", cb)));
        System.out.println("fetchArchive: " + call(sdk::fetchArchive));

        // The stub looks the player up by id, so this has to follow login. A received_time above 0
        // lets fetchMails(0) return this mail.
        server.putMail(userId, new JSONObject().put("mail_id", "welcome").put("title", "Welcome")
                .put("received_time", 1700000000000L).put("reward", "gold:100").put("status", 0));
        System.out.println("fetchMails: " + call(cb -> sdk.fetchMails(0, cb)));
        JSONObject read = new JSONObject().put("mail_id", "welcome").put("status", 1);
        System.out.println("updateMailStatus: " + call(cb -> sdk.updateMailStatus(read, cb)));
        // The first claim returns the reward "gold:100". The stub marks the mail claimed, so a
        // repeat claim would fail.
        System.out.println("claimReward: " + call(cb -> sdk.claimReward(Collections.singletonMap("mail_id", "welcome"), cb)));
        server.stop();
    }
}
