package com.vellatia.sdk.external;

/**
 * Receives the result of every SDK call: a result code and a message or JSON text.
 */
public interface Callback {
    void onResult(TKUserServiceCode code, String message);
}
