package com.vellatia.sdk.external;

/**
 * An env that login asks the server to use for the player instead of the one it would define.
 */
public enum TKForceDefineEnv {
    SANDBOX,
    PRODUCTION
}
