/*
 * Performs one blocking HTTP exchange from an HttpRequest's url, method, headers and optional
 * body, and returns the response body as a string. Connection settings and headers are applied
 * first, the body is streamed next, and the status code then picks the normal or the error stream.
 * Any IOException surfaces as an ApiException with NETWORK_ERROR, and the finally block closes the
 * stream and disconnects.
 */
package com.vellatia.sdk.b;

import com.vellatia.sdk.a.SdkContext;
import com.vellatia.sdk.a.StreamUtils;
import com.vellatia.sdk.external.TKUserServiceCode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpRequestSender {

    public HttpRequestSender(SdkContext ctx) {
    }

    public String sendRequest(HttpRequest request) throws ApiException {
        String url = request.url;
        String method = request.method;
        String body = request.body;
        Map<String, String> headers = request.headers;
        InputStream in =null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url)
                    .openConnection();

            connection.setRequestMethod(method);
            // Timeouts are in milliseconds: 30 s to connect and 20 s between reads. Exceeding
            // either raises an IOException, which is reported as NETWORK_ERROR.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(20000);
            connection.setDefaultUseCaches(false);
            connection.setAllowUserInteraction(false);
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(true);
            connection.setDoInput(true);

            // Headers must be set before getOutputStream or getResponseCode, because those calls
            // open the connection.
            if (headers != null && headers.size() > 0) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            if (body != null) {
                connection.setDoOutput(true);
                // The fixed length must be the UTF-8 byte count the writer sends, not the
                // character count: "é" is one char but two bytes.
                connection.setFixedLengthStreamingMode(body.getBytes(StandardCharsets.UTF_8).length);
                PrintWriter writer = new PrintWriter(new OutputStreamWriter(
                        connection.getOutputStream(), StandardCharsets.UTF_8));
                writer.print(body);
                writer.close();
            }

            int responseCode = connection.getResponseCode();

            // Status 200 to 399 reads the normal stream and anything else reads the error stream,
            // so error bodies are returned as strings rather than thrown.
            if (responseCode >= HttpURLConnection.HTTP_OK
                    && responseCode < HttpURLConnection.HTTP_BAD_REQUEST) {
                in = connection.getInputStream();
            } else {
                in = connection.getErrorStream();
            }
            return StreamUtils.readToString(in);
        } catch (IOException e) {
            throw new ApiException(TKUserServiceCode.NETWORK_ERROR, e);
        } finally {
            if(in!=null){
                try {
                    in.close();
                } catch (IOException e) {
                    throw new ApiException(TKUserServiceCode.NETWORK_ERROR, e);
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public interface RequestListener {
    }
}
