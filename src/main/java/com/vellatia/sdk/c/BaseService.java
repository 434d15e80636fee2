/*
 * Gives each service the shared SdkContext that it reads and queues requests on.
 */
package com.vellatia.sdk.c;

import com.vellatia.sdk.a.SdkContext;

public class BaseService {
    public final SdkContext sdkContext;

    public BaseService(SdkContext context) {
        this.sdkContext = context;
    }
}
