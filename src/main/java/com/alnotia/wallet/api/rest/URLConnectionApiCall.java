/*
 * Base for HTTP calls built on HttpURLConnection. send opens a connection to getURL, rerooted when
 * the wallet.server property is set, applies headers, method and timeouts in setUpConnection, and
 * then connects. After that, getResponseCode, getResponse or getResponseError read the result, and
 * disconnect releases it. conn is transient and only exists after send, so the read methods need
 * send to have run on the same instance. hashCode returns the hash given at construction.
 */
package com.alnotia.wallet.api.rest;

import android.content.Context;
import android.util.Log;

import com.alnotia.wallet.api.core.ApiCall;
import com.alnotia.wallet.api.gson.ErrorResponse;
import com.alnotia.wallet.api.rest.exceptions.BHNException;
import com.alnotia.wallet.util.BHNStorage;
import com.alnotia.wallet.util.HttpUtils;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import javax.net.ssl.SSLSocketFactory;

public abstract class URLConnectionApiCall<Response extends Serializable>
        implements ApiCall<Response> {

    private static final long serialVersionUID = 6694281816208649339L;
    public static final String TAG = URLConnectionApiCall.class.getCanonicalName();

    private static SSLSocketFactory sslSocketFactory;

    protected transient HttpURLConnection conn;
    /**
     * Holds the cached parsed body, filled by getResponse in subclasses. It is not transient, so
     * it is serialized along with the call.
     */
    protected Response response;

    protected final int hash;

    protected URLConnectionApiCall(int hash) {
        this.hash = hash;
    }

    protected void createConnection(Context context) throws IOException, BHNException {
        URL url = reroot(getURL());
        // openConnection only creates the connection object. Nothing is sent until connect in
        // send, so setUpConnection can still set the method and request properties.
        conn = (HttpURLConnection) url.openConnection();
        setUpConnection(context);
    }

    protected void setUpConnection(Context context) throws BHNException, ProtocolException {
        conn.setRequestProperty("User-Agent", HttpUtils.buildUserAgent(context));
        conn.setRequestProperty("Accept", "*/*");
        conn.setRequestProperty("Accept-Charset", "utf-8,*");
        conn.setRequestProperty("Content-Type", "application/json");
        // Throws ProtocolException if the method string returned by the subclass is not accepted
        // by HttpURLConnection.
        conn.setRequestMethod(getRequestMethod());
        // Timeouts are in milliseconds: 15 seconds to establish the connection and 45 seconds for
        // each read.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(45000);
        // The stored user token is sent as a header with every call.
        conn.setRequestProperty("BHN-User-Token", BHNStorage.getUserToken(context));
        conn.setRequestProperty("BHN-Channel", "ANDROID");
    }

    /**
     * With the system property wallet.server set (e.g. http://127.0.0.1:8080), the URL's scheme,
     * host and port are replaced by that server's, keeping path and query; unset, the URL stays.
     */
    public static URL reroot(URL url) throws MalformedURLException {
        String server = System.getProperty("wallet.server");
        if (server == null || server.length() == 0) {
            return url;
        }
        URL base = new URL(server);
        // getFile keeps the path and query. A server string without a port gives -1 from getPort,
        // which the URL constructor treats as the protocol's default port.
        return new URL(base.getProtocol(), base.getHost(), base.getPort(), url.getFile());
    }

    protected boolean shouldUseCertificate() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void send(Context context) throws IOException, BHNException {
        createConnection(context);
        // For this one key the Content-Type set during setup is replaced. This must happen before
        // connect, because request properties cannot be changed once the connection is made.
        if(getKey().equals("EXCHANGE_CARD_URL")) {
            conn.setRequestProperty("Content-Type", "application/vnd.alnotia.gowallet.cardExchangeRequest+json");
        }
        conn.connect();
        Log.d(TAG,"API CALL: " + getKey() + " - SENT");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getResponseCode() throws IOException {
        try {
            Log.d(TAG,"API CALL: " + getKey() + " - RESPONSE READ");
            // This blocks until the status line arrives, and returns -1 when the response is not
            // valid HTTP.
            return conn.getResponseCode();
        } catch (IOException e) {
            // A 401 without a proper challenge header surfaces as an IOException
            if (e.getMessage() != null && e.getMessage().contains("authentication challenge")) {
                return HttpURLConnection.HTTP_UNAUTHORIZED;
            }
            Log.e(TAG, "API CALL: " + getKey() + " - RESPONSE READ ERROR");
            throw e;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getResponseError() throws IOException {
        InputStream is = null;
        try {
            is = conn.getErrorStream();
            if (is != null) {
                BufferedReader r = new BufferedReader(new InputStreamReader(is));
                StringBuilder total = new StringBuilder();
                // Lines are joined without separators, so line breaks in the body are dropped.
                for (String line; (line = r.readLine()) != null; ) {
                    total.append(line);
                }
                Log.d(TAG,"API CALL: " + getKey() + " - RESPONSE READ");
                return total.toString();
            } else return "{}";
        } finally {
            Log.e(TAG, "API CALL: " + getKey() + " - RESPONSE READ ERROR");
            if (is != null) {
                is.close();
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ErrorResponse getResponseErrorObject() throws IOException {
        // Reads the error body through getResponseError. A missing error stream gives {}, and an
        // empty body parses to null.
        String jsonMsg = getResponseError();
        ErrorResponse errorResp = null;
        if (jsonMsg != null) {

            Gson gson = new Gson();
            errorResp = gson.fromJson(jsonMsg, ErrorResponse.class);
        }
        return errorResp;
    }

    /**
     * Takes text already returned by getResponseError, so the error stream is not read a second
     * time.
     */
    public ErrorResponse getResponseErrorObjectFromString(String responseError) throws IOException {
        ErrorResponse errorResp = null;
        if (responseError != null) {
            Gson gson = new Gson();
            errorResp = gson.fromJson(responseError, ErrorResponse.class);
        }
        return errorResp;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getResponseMessage() throws IOException {
        return conn.getResponseMessage();
    }

    @Override
    public String getResponseErrorMessage() throws IOException {
        // Starts as empty text, so callers get an empty string when nothing parses. A parsed body
        // without errorMessage still returns null.
        String errorMessage = "";
        String jsonMsg = getResponseError();
        if (jsonMsg != null) {
            Gson gson = new Gson();
            ErrorResponse errorResp = gson.fromJson(jsonMsg, ErrorResponse.class);
            if (errorResp != null) {
                errorMessage = errorResp.errorMessage;
            }
        }
        return errorMessage;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void disconnect() {
        // Does nothing if send never created a connection, for example when building the URL or
        // opening the connection failed inside process.
        if (conn != null) {
            conn.disconnect();
        }
    }

    public String getUserTokenHeader() {
        // Returns null if the response carried no such header.
        return conn.getHeaderField("BHN-User-Token");
    }

    public void setUserTokenFromResponseHeader(Context context) {
        String userToken = conn.getHeaderField("BHN-User-Token");

        // The stored token is replaced only when the response carries the header; otherwise the
        // previous token stays.
        if (userToken != null) {
            BHNStorage.storeUserToken(context, userToken);
        }
    }

    @Override
    public int hashCode() {
        return hash;
    }

    protected abstract URL getURL();

    protected abstract String getRequestMethod();

}
