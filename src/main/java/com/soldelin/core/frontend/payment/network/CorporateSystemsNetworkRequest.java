/*
 * Sends HTTP requests to a fixed base URL plus a per-call path, each on its own new thread, and
 * reports the outcome through an ICorporateSystemsNetworkRequestCallback. The session and receipt
 * methods, and the protected post and get helpers, all pass into requestWithResponse. That method
 * opens the connection, writes an optional body, then calls execute, onUnexpectedResponseCode or
 * onIoException. getBody reads either the normal or the error stream into a string, and
 * processOutput passes the success body on. Callers never block; results arrive on the worker
 * thread.
 */
package com.soldelin.core.frontend.payment.network;

import android.os.Build;

import com.soldelin.core.frontend.payment.log.Logger;
import com.soldelin.core.frontend.payment.log.LoggerTag;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class CorporateSystemsNetworkRequest implements ICorporateSystemsNetworkRequest {

    /**
     * Prefix for every request URL. Each path, which begins with a slash in every caller here, is
     * appended by plain concatenation with nothing inserted between.
     */
    protected final String mBaseUrl;
    /**
     * Used for both the connect timeout and the read timeout of each request, in milliseconds;
     * under HttpURLConnection rules zero means no timeout.
     */
    protected final int timeoutInMs;

    public CorporateSystemsNetworkRequest(String baseUrl, int timeoutInMs) {
        this.mBaseUrl = baseUrl;
        this.timeoutInMs = timeoutInMs;
    }

    public void createSession(String postData, Map<String, String> headers, ICorporateSystemsNetworkRequestCallback callback) {
        requestWithResponse(postData, "/api/sessions", headers, "POST", callback);
    }

    public void sendProviderReceipt(String postData, Map<String, String> headers, String sessionId, ICorporateSystemsNetworkRequestCallback callback) {
        // The session id goes into the path as given, not URL-encoded; for example, id abc gives
        // /provider/notifications/abc.
        requestWithResponse(postData, "/provider/notifications/" + sessionId, headers, "POST", callback);
    }

    /**
     * updateSession and getSession take an int id, so id 42 targets /api/sessions/42, with PUT or
     * GET respectively.
     */
    public void updateSession(String postData, Map<String, String> headers, int sessionId, ICorporateSystemsNetworkRequestCallback callback) {
        requestWithResponse(postData, "/api/sessions/" + sessionId, headers, "PUT", callback);
    }

    public void getSession(Map<String, String> headers, int sessionId, ICorporateSystemsNetworkRequestCallback callback) {
        requestWithResponse("", "/api/sessions/" + sessionId, headers, "GET", callback);
    }

    /**
     * Unlike the public methods, which send whatever headers the caller passes, post always builds
     * a fresh map that declares JSON for both the request body and the accepted response.
     */
    protected void post(String requestData, String urlPostfix, ICorporateSystemsNetworkRequestCallback callback) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        requestWithResponse(requestData, urlPostfix, headers, "POST", callback);
    }

    protected void get(String urlPostfix, Map<String, String> headers, ICorporateSystemsNetworkRequestCallback callback) {
        requestWithResponse("", urlPostfix, headers, "GET", callback);
    }

    /**
     * Returns as soon as the thread is started, so every callback method runs on that new thread.
     * The verbose log line includes the full URL, the body and the headers.
     */
    protected void requestWithResponse(final String dataToSend, final String urlPostfix, final Map<String, String> headers, final String httpMethod, final ICorporateSystemsNetworkRequestCallback callback) {
        Logger.verbose(LoggerTag.CorporateSystems, "CorporateSystemsNetworkRequest::RequestWithResponse - HTTP call to url " + mBaseUrl + urlPostfix + " with data " + dataToSend + " and headers " + headers.toString() + " and body " + dataToSend);
        new Thread(() -> {

            HttpsURLConnection urlConnection = null;
            try {

                // An empty body, as every GET passes, leaves output off so no output stream is
                // opened. A non-empty body turns doOutput on, which has to happen before connect.
                final boolean useData = dataToSend.length() > 0;

                URL url = new URL(mBaseUrl + urlPostfix);
                // The cast requires mBaseUrl to use the https scheme, for which openConnection
                // yields an HttpsURLConnection.
                urlConnection = (HttpsURLConnection) url.openConnection();
                // Devices below API level 20 get the custom socket factory; at level 20 and above,
                // the platform default factory is used.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
                    setCustomSslSocketFactory(urlConnection);
                }

                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(useData);

                // Request properties must be set before connect. They come straight from the
                // caller's map, so an empty map adds none.
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
                }

                urlConnection.setReadTimeout(timeoutInMs);
                urlConnection.setConnectTimeout(timeoutInMs);
                urlConnection.setRequestMethod(httpMethod);
                urlConnection.connect();

                if (useData) {
                    final DataOutputStream dataOutStream = new DataOutputStream(urlConnection.getOutputStream());
                    dataOutStream.write(dataToSend.getBytes("UTF-8"));
                    dataOutStream.flush();
                    dataOutStream.close();
                }

                // Reached only after any body has been written and closed; getResponseCode then
                // waits for the server's status line.
                final int responseCode = urlConnection.getResponseCode();
                Logger.debug(LoggerTag.CorporateSystems, "CorporateSystemsNetworkRequest::RequestWithResponse - response code " + responseCode + " for call to " + urlPostfix);

                // Codes 200 to 399 count as success, and the body is read from the input stream
                // for execute; for example, 201 goes there. A code such as 404 or 500 goes to
                // onUnexpectedResponseCode with the error stream's body.
                if (responseCode >= 200 && responseCode < 400) {
                    processOutput(urlConnection, callback);
                } else {
                    callback.onUnexpectedResponseCode(responseCode, getBody(urlConnection, true));
                }

            } catch (IOException e) {
                Logger.error(LoggerTag.CorporateSystems, "CorporateSystemsNetworkRequest::RequestWithResponse - IO exception " + e.getLocalizedMessage()
                        + "\n" + Arrays.toString(e.getStackTrace())
                        + "\n" + e.toString()
                        + "\n" + e.getMessage()
                        + "\n" + e.getCause()

                );
                // Only the localized message reaches the callback; the stack trace and cause are
                // logged just above. IOException here covers connection failures, timeouts, stream
                // failures and a malformed URL.
                callback.onIoException(e.getLocalizedMessage());
            } finally {
                // Runs on every exit from the try, so the connection is released only after the
                // callback has already been invoked.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }).start();
    }

    /**
     * Hook that subclasses can override; by default it passes the whole success body to
     * callback.execute.
     */
    protected void processOutput(HttpURLConnection con, ICorporateSystemsNetworkRequestCallback callback) throws IOException {
        callback.execute(getBody(con, false));
    }

    /**
     * Reads the response as text line by line with the platform default charset and appends a
     * newline after each line. A body abc without a trailing newline therefore comes back as abc
     * plus one newline, and readLine drops any carriage returns.
     */
    protected String getBody(HttpURLConnection con, boolean isError) throws IOException {

        // isError selects the error stream, used for codes of 400 and above; otherwise the normal
        // input stream is read.
        final InputStream responseStream = (isError) ? con.getErrorStream() : con.getInputStream();
        StringBuilder stringBuilder = new StringBuilder();
        // the error stream is null when the server sent no error body
        if (responseStream != null) {
            final BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream));

            String line;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line).append('\n');
            }
            responseStream.close();
        }
        // A missing stream yields an empty string rather than null, so the callback always
        // receives a string.
        Logger.debug(LoggerTag.CorporateSystems, "processed response; is error: " + isError + "\nresponse from Server: " + stringBuilder.toString());
        return stringBuilder.toString();
    }

    /**
     * Any failure to install the factory is logged and swallowed, and the request goes ahead with
     * the connection's default factory.
     */
    private void setCustomSslSocketFactory(HttpsURLConnection urlConnection) {
        try {
            Logger.debug(LoggerTag.CorporateSystems, "CorporateSystemsNetworkRequest::RequestWithResponse - setting custom ssl socket factory for older Android API levels to support TLS 1.1");
            urlConnection.setSSLSocketFactory(new CustomSslFactoryForOldApiLevel());
        } catch (Exception e) {
            Logger.error(LoggerTag.CorporateSystems, "CorporateSystemsNetworkRequest::RequestWithResponse - exception while setting ssl socket factory for older android API versions. Message: " + e.getMessage());
        }
    }
}
