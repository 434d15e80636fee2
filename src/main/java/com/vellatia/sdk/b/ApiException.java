/*
 * Checked exception that pairs a TKUserServiceCode with the underlying failure as its cause.
 */
package com.vellatia.sdk.b;

import com.vellatia.sdk.external.TKUserServiceCode;

public class ApiException extends Exception {
    public TKUserServiceCode code;
    public ApiException(TKUserServiceCode code,Exception e){
        super(e);
        this.code = code;
    }
}
