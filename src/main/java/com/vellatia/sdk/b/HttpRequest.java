package com.vellatia.sdk.b;

import java.util.Map;

/**
 * One HTTP request for HttpRequestSender; body and headers may be null.
 */
public class HttpRequest {
    public final String url;
    public final String method;
    public final String body;
    public final Map<String, String> headers;

    public HttpRequest(String url, String method, String body, Map<String, String> headers) {
        this.url = url;
        this.method = method;
        this.body = body;
        this.headers = headers;
    }
}
