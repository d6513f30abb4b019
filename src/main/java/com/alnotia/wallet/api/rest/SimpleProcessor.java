/*
 * Default response handling. 200 and 201 store the parsed response under
 * ApiCallService.EXTRA_RESULT_ENTITY in extraResult, and 204 leaves extraResult untouched. A 401
 * carrying one specific server message becomes a session-expired exception. Every other status
 * goes to handleResponseError. Subclasses can override handleSuccsses to treat the entity
 * differently while keeping this status mapping.
 */
package com.alnotia.wallet.api.rest;

import android.content.Context;
import android.os.Bundle;

import com.alnotia.wallet.api.core.ApiCall;
import com.alnotia.wallet.api.core.ApiCallService;
import com.alnotia.wallet.api.gson.ErrorResponse;
import com.alnotia.wallet.api.rest.exceptions.BHNException;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.HttpURLConnection;

public class SimpleProcessor extends BaseProcessor {

    @Override
    protected void handleResponse(Context context, ApiCall<?> apiCall, Bundle extraResult) throws IOException,
            BHNException {
        // getResponseCode reports 401 even when the connection throws because the authentication
        // challenge is missing, so that case also reaches the 401 branch.
        switch (apiCall.getResponseCode()) {
            case HttpURLConnection.HTTP_OK:
                handleSuccsses(context, apiCall, extraResult);
                break;
            case HttpURLConnection.HTTP_CREATED:
                handleSuccsses(context, apiCall, extraResult);
                break;
            case HttpURLConnection.HTTP_NO_CONTENT:
                // There is no body to parse, so extraResult gets no entity and callers must cope
                // with its absence.
                break;
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                // Only this exact server message counts as an expired session; any other 401 is
                // reported like an unhandled status. The error body is read once, since a
                // connection's error stream cannot be read again.
                String responseError = apiCall.getResponseError();
                // An empty error body parses to null. A missing error stream gives {}, whose
                // errorMessage is null. Both cases fall through to handleResponseError.
                ErrorResponse errorResponse = new Gson().fromJson(responseError, ErrorResponse.class);
                if (errorResponse != null && "Invalid authentication token or authentication token not supplied".equals(errorResponse.errorMessage)) {
                    throw BHNException.newSessionExpiredException();
                } else {
                    handleResponseError(apiCall.getResponseCode(), responseError);
                }
                break;
            default:
                handleResponseError(apiCall.getResponseCode(), apiCall.getResponseError());
                break;
        }
    }

    protected void  handleSuccsses(Context context, ApiCall<?> apiCall, Bundle extraResult) throws IOException,
            BHNException {
        // getResponse parses and caches the body, so reading it again later returns the same
        // object.
        extraResult.putSerializable(ApiCallService.EXTRA_RESULT_ENTITY, apiCall.getResponse());
    }

}
