package com.vellatia.sdk.external;

/**
 * Third-party account kinds that can be linked to a player; getType() is the value sent.
 */
public enum TKUserServiceThirdPartyType {
    FACEBOOK("facebook"),
    GOOGLE("google");

    private final String type;

    TKUserServiceThirdPartyType(String type) {
        this.type = type;
    }

    public String getType() {
        return this.type;
    }
}
