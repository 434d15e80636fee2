/*
 * Names the integer result codes that SDK callbacks report: negative codes for failures on the
 * client side, 200 for success, and larger codes for user, linking, conversion, archive, mail and
 * reward outcomes.
 */
package com.vellatia.sdk.external;

public enum TKUserServiceCode {

    NETWORK_ERROR(-3),

    PARAMS_INVALID(-2),

    SDK_INTERNAL_ERROR(-1),

    SUCCESS(200),

    USER_NOT_FOUND(20000),

    USER_NOT_LOGIN(20001),

    USER_FORCE_SIGNUP(20002),

    THIRD_PARTY_ACCOUNT_NOT_LINKED(20100),

    THIRD_PARTY_ACCOUNT_HAS_BEEN_LINKED(20201),

    CONVERSION_NOT_FOUND(20300),

    ARCHIVE_BEHIND(40401),

    USER_NO_ARCHIVE(40404),

    USER_EMPTY_ARCHIVE(40405),

    MAIL_NOT_EXIST(70001),

    MAIL_EXPIRED(70002),

    MAIL_OTHER_ERROR(70009),

    REWARD_CLAIMED(70011),

    REWARD_MAIL_NOT_EXIST(70012),

    REWARD_NOT_MATCH(70013),

    REWARD_MAIL_EXPIRED(70014),

    REWARD_OTHER_ERROR(70019);

    private int code;

    TKUserServiceCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }

    /**
     * Scans values() in declaration order and returns the first constant whose code matches, or
     * null when no constant carries that code, so callers must handle unknown codes.
     */
    public static TKUserServiceCode getByCode(int code) {
        for (TKUserServiceCode serviceCode : values()) {
            if (serviceCode.getCode() == code) {
                return serviceCode;
            }
        }
        return null;
    }

}
