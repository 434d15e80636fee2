/*
 * Checks the SDK's mail calls (fetching the inbox, setting a mail's status and claiming a reward)
 * against the stub server. It uses the fresh SDK and the blocking call helper from SdkTestBase.
 * Most tests log a player in through userWithMails, which also seeds the inbox. The last test
 * skips login on purpose, to check the errors reported for a missing or unknown user.
 */
package com.vellatia.sdk;

import static com.vellatia.sdk.external.TKUserServiceCode.SDK_INTERNAL_ERROR;
import static com.vellatia.sdk.external.TKUserServiceCode.SUCCESS;
import static com.vellatia.sdk.external.TKUserServiceCode.USER_NOT_FOUND;
import static com.vellatia.sdk.external.TKUserServiceCode.USER_NOT_LOGIN;
import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class MailTest extends SdkTestBase {

    /**
     * Logs in first, because putMail needs the account to exist. It then seeds m1 (time 100, with
     * a reward) and m2 (time 200, with no reward), both with status 0.
     */
    private String userWithMails() throws Exception {
        String userId = login();
        stub.putMail(userId, new JSONObject().put("mail_id", "m1").put("title", "Welcome")
                .put("received_time", 100).put("reward", "gold:10").put("status", 0));
        stub.putMail(userId, new JSONObject().put("mail_id", "m2").put("title", "News")
                .put("received_time", 200).put("status", 0));
        return userId;
    }

    @Test
    public void fetchMailsAnswersTheMailsReceivedAfterTheTime() throws Exception {
        userWithMails();
        // The stub returns only mails whose received_time is strictly greater than the argument.
        // With 150, only m2 (200) passes; with 0, both mails do.
        JSONArray mails = call(cb -> sdk.fetchMails(150, cb)).json().getJSONArray("mails");
        assertEquals(1, mails.length());
        assertEquals("m2", mails.getJSONObject(0).getString("mail_id"));
        assertEquals(2, call(cb -> sdk.fetchMails(0, cb)).json().getJSONArray("mails").length());
    }

    @Test
    public void updateMailStatusSetsTheStatusOfThatMail() throws Exception {
        userWithMails();
        JSONObject read = new JSONObject().put("mail_id", "m2").put("status", 1);
        Result result = call(cb -> sdk.updateMailStatus(read, cb));
        assertEquals(SUCCESS, result.code);
        // Reads m2 back through fetchMails(150), because it is the only mail newer than 150.
        JSONArray mails = call(cb -> sdk.fetchMails(150, cb)).json().getJSONArray("mails");
        assertEquals(1, mails.getJSONObject(0).getInt("status"));
        JSONObject unknown = new JSONObject().put("mail_id", "m9").put("status", 1);
        // The stub answers an unknown mail_id with its own error code, which the SDK reports as
        // SDK_INTERNAL_ERROR, passing the server's message through.
        result = call(cb -> sdk.updateMailStatus(unknown, cb));
        assertEquals(SDK_INTERNAL_ERROR, result.code);
        assertEquals("mail not exist.", result.message);
    }

    @Test
    public void claimRewardGivesTheRewardOnce() throws Exception {
        userWithMails();
        Result result = call(cb -> sdk.claimReward(Collections.singletonMap("mail_id", "m1"), cb));
        assertEquals(SUCCESS, result.code);
        assertEquals("gold:10", result.json().getString("reward"));
        // A second claim of m1 is refused. m2 has no reward field, so claiming it gives "reward
        // mail not exist." instead.
        result = call(cb -> sdk.claimReward(Collections.singletonMap("mail_id", "m1"), cb));
        assertEquals(SDK_INTERNAL_ERROR, result.code);
        assertEquals("reward claimed.", result.message);
        assertEquals("reward mail not exist.", call(cb -> sdk.claimReward(Collections.singletonMap("mail_id", "m2"), cb)).message);
    }

    @Test
    public void mailCallsNeedAKnownLoggedInUser() throws Exception {
        JSONObject mail = new JSONObject().put("mail_id", "m1");
        // No login has happened, so each call ends in USER_NOT_LOGIN.
        assertEquals(USER_NOT_LOGIN, call(cb -> sdk.fetchMails(0, cb)).code);
        assertEquals(USER_NOT_LOGIN, call(cb -> sdk.updateMailStatus(mail, cb)).code);
        assertEquals(USER_NOT_LOGIN, call(cb -> sdk.claimReward(mail, cb)).code);
        // Sets an id that the stub has no account for. The stub answers "user not found", which
        // the SDK reports as USER_NOT_FOUND.
        sdk.syncUserId("ghost");
        assertEquals(USER_NOT_FOUND, call(cb -> sdk.fetchMails(0, cb)).code);
        assertEquals(USER_NOT_FOUND, call(cb -> sdk.claimReward(mail, cb)).code);
    }
}
