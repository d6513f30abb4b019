/*
 * Runs one API call from start to finish. process sends the call, passes the open connection to
 * the subclass's handleResponse, and turns any failure into a BHNException whose kind depends on
 * the exception caught. The finally block disconnects the call on every path, so handleResponse
 * must finish reading the response before it returns. In this class handleResponseError always
 * throws, so subclasses can use it as the last step for statuses they do not handle.
 */
package com.alnotia.wallet.api.rest;

import android.content.Context;
import android.os.Bundle;

import com.alnotia.wallet.api.core.ApiCall;
import com.alnotia.wallet.api.core.ApiCallProcessor;
import com.alnotia.wallet.api.rest.exceptions.BHNException;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

public abstract class BaseProcessor implements ApiCallProcessor {

    @Override
    public void process(Context context, ApiCall<?> apiCall, Bundle extraResult) throws BHNException {
        // The IOException subclasses are caught before IOException itself. Timeouts, socket
        // failures and unresolved hosts become network errors, SSL failures become an SSL error,
        // and any other IO failure becomes an unknown IO error.
        try {
            apiCall.send(context);
            handleResponse(context, apiCall, extraResult);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            throw BHNException.newNetworkError();
        } catch (SocketException e) {
            e.printStackTrace();
            throw BHNException.newNetworkError();
        } catch (UnknownHostException e) {
            e.printStackTrace();
            throw BHNException.newNetworkError();
        } catch (SSLException e) {
            e.printStackTrace();
            throw BHNException.newSSLError();
        } catch (IOException e) {
            e.printStackTrace();
            throw BHNException.newUnknowIOError();
        } catch (BHNException e) {
            // A BHNException from send or handleResponse is rethrown unchanged, so the catch-all
            // below does not turn it into an unknown IO error.
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw BHNException.newUnknowIOError();
        } finally {
            // Runs after success and after every failure, including failures that happen before a
            // connection exists.
            apiCall.disconnect();
        }
    }

    public void handleResponseError(int responseCode, String responseMsg) throws BHNException {
        throw BHNException.newUnhandledResponseError(responseCode, responseMsg);
    }

    protected abstract void handleResponse(Context context, ApiCall<?> apiCall, Bundle extraResult) throws IOException,
            BHNException;

}
