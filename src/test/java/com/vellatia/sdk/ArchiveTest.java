/*
 * Checks the archive calls against the stub server: when a save is uploaded or stays local, how
 * syncArchive and third-party links reach the server copy, the ARCHIVE_BEHIND answer for an older
 * summary, and the codes for a missing login or bad arguments. forgetStore(false) followed by
 * syncUserId is used as another device of the same player.
 */
package com.vellatia.sdk;

import static com.vellatia.sdk.external.TKUserServiceCode.ARCHIVE_BEHIND;
import static com.vellatia.sdk.external.TKUserServiceCode.PARAMS_INVALID;
import static com.vellatia.sdk.external.TKUserServiceCode.SUCCESS;
import static com.vellatia.sdk.external.TKUserServiceCode.THIRD_PARTY_ACCOUNT_HAS_BEEN_LINKED;
import static com.vellatia.sdk.external.TKUserServiceCode.THIRD_PARTY_ACCOUNT_NOT_LINKED;
import static com.vellatia.sdk.external.TKUserServiceCode.USER_NOT_LOGIN;
import static com.vellatia.sdk.external.TKUserServiceThirdPartyType.FACEBOOK;
import static com.vellatia.sdk.external.TKUserServiceThirdPartyType.GOOGLE;
import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

public class ArchiveTest extends SdkTestBase {

    /**
     * Compares summary and content as one joined string, so a failure shows both; an absent
     * archive is expected as two empty strings.
     */
    private static void assertArchive(String summary, String content, Result result) throws Exception {
        assertEquals(SUCCESS, result.code);
        JSONObject archive = result.json();
        assertEquals(summary + " " + content, archive.getString("summary") + " " + archive.getString("content"));
    }

    @Test
    public void aFirstSaveIsUploadedAndAnotherDeviceFetchesIt() throws Exception {
        String userId = login();
        assertEquals(SUCCESS, call(cb -> sdk.saveArchive("1", "level one", cb)).code);
        assertArchive("1", "level one", call(sdk::fetchArchive));
        // With local state dropped and the id synced back, like a second device of the same
        // player, the fetch returns the uploaded archive.
        forgetStore(false);
        sdk.syncUserId(userId);
        login();
        assertArchive("1", "level one", call(sdk::fetchArchive));
    }

    @Test
    public void aLaterSaveStaysLocalUntilSyncArchivePushesIt() throws Exception {
        login();
        assertEquals(SUCCESS, call(cb -> sdk.linkThirdPartyAccount(FACEBOOK, "fb-1", cb)).code);
        // The first save reaches the server, as the Facebook fetch of summary 1 shows; the second
        // stays local until syncArchive, after which the linked account sees 2.
        call(cb -> sdk.saveArchive("1", "first", cb));
        assertEquals(SUCCESS, call(cb -> sdk.saveArchive("2", "second", cb)).code);
        assertArchive("2", "second", call(sdk::fetchArchive));
        assertArchive("1", "first", call(cb -> sdk.fetchThirdPartyArchive(FACEBOOK, "fb-1", cb)));
        assertEquals(SUCCESS, call(sdk::syncArchive).code);
        assertArchive("2", "second", call(cb -> sdk.fetchThirdPartyArchive(FACEBOOK, "fb-1", cb)));
    }

    @Test
    public void anOlderSaveIsArchiveBehindWithTheServerCopy() throws Exception {
        String userId = login();
        call(cb -> sdk.saveArchive("5", "newer", cb));
        forgetStore(false);
        sdk.syncUserId(userId);
        login();
        // Summary 3 is older than the server's 5, so the save is refused with ARCHIVE_BEHIND and
        // the answer carries the server copy.
        Result result = call(cb -> sdk.saveArchive("3", "older", cb));
        assertEquals(ARCHIVE_BEHIND, result.code);
        assertEquals("newer", result.json().getString("content"));
        assertEquals("5", result.json().getString("summary"));
    }

    @Test
    public void noArchiveOrNoLinkGiveEmptyFields() throws Exception {
        login();
        assertArchive("", "", call(sdk::fetchArchive));
        Result result = call(cb -> sdk.fetchThirdPartyArchive(GOOGLE, "g-0", cb));
        // An unlinked account gives THIRD_PARTY_ACCOUNT_NOT_LINKED and still an empty content
        // field.
        assertEquals(THIRD_PARTY_ACCOUNT_NOT_LINKED, result.code);
        assertEquals("", result.json().getString("content"));
    }

    @Test
    public void linkingAnAccountOfAnotherPlayerTakesThatPlayerOver() throws Exception {
        String first = login();
        call(cb -> sdk.linkThirdPartyAccount(GOOGLE, "g-1", cb));
        call(cb -> sdk.saveArchive("7", "seven", cb));
        // A new player logs in; linking g-1, already linked to the first player, is expected to
        // switch to that player, with its id and archive seven, which later saves and syncs then
        // update.
        forgetStore(true);
        login();
        Result result = call(cb -> sdk.linkThirdPartyAccount(GOOGLE, "g-1", cb));
        assertEquals(THIRD_PARTY_ACCOUNT_HAS_BEEN_LINKED, result.code);
        assertEquals("seven", result.json().getJSONObject("archive").getString("content"));
        assertEquals(first, sdk.getUserId());
        assertArchive("7", "seven", call(sdk::fetchArchive));
        call(cb -> sdk.saveArchive("8", "eight", cb));
        assertEquals(SUCCESS, call(sdk::syncArchive).code);
        assertArchive("8", "eight", call(cb -> sdk.fetchThirdPartyArchive(GOOGLE, "g-1", cb)));
    }

    @Test
    public void archiveCallsNeedALoginAndValidArguments() throws Exception {
        // Before login, each archive call is USER_NOT_LOGIN.
        assertEquals(USER_NOT_LOGIN, call(cb -> sdk.saveArchive("1", "x", cb)).code);
        assertEquals(USER_NOT_LOGIN, call(sdk::fetchArchive).code);
        assertEquals(USER_NOT_LOGIN, call(sdk::syncArchive).code);
        assertEquals(USER_NOT_LOGIN, call(cb -> sdk.fetchThirdPartyArchive(GOOGLE, "g", cb)).code);
        assertEquals(USER_NOT_LOGIN, call(cb -> sdk.linkThirdPartyAccount(GOOGLE, "g", cb)).code);
        login();
        // Once logged in, empty content, a null account type and an empty sns id are each
        // PARAMS_INVALID.
        assertEquals(PARAMS_INVALID, call(cb -> sdk.saveArchive("1", "", cb)).code);
        assertEquals(PARAMS_INVALID, call(cb -> sdk.fetchThirdPartyArchive(null, "g", cb)).code);
        assertEquals(PARAMS_INVALID, call(cb -> sdk.linkThirdPartyAccount(GOOGLE, "", cb)).code);
    }
}
