/*
 * JSON REST calls built on URLConnectionApiCall. The nested GET, POST, PUT and DELETE classes fix
 * the HTTP method. The POST-based classes serialize body with Gson and write it after connecting.
 * getResponse parses the success body into the type named by getResponseType. Once parsed, the
 * result is cached in the response field, so later getResponse calls return the same object
 * without reading the stream again. DELETE and PUT extend POST and inherit its body writing, but
 * DELETE turns output off, so nothing is written for it.
 */
package com.alnotia.wallet.api.rest;

import android.content.Context;

import com.alnotia.wallet.api.rest.exceptions.BHNException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.net.ProtocolException;

public abstract class RestApiCall<Response extends Serializable> extends URLConnectionApiCall<Response> {

    private static final long serialVersionUID = 4721310729139751620L;

    protected RestApiCall(int hash) {
        super(hash);
    }

    @Override
    protected void setUpConnection(Context context) throws BHNException, ProtocolException {
        super.setUpConnection(context);
    }

    @Override
    public Response getResponse() throws IOException {
        if (response == null) {
            InputStream is = null;
            try {
                is = conn.getInputStream();
                Gson gson = new Gson();
                Reader resultReader = new InputStreamReader(is);
                // getResponseType supplies the full generic Type, such as QueryResults of some T,
                // because an erased class alone would lose the type argument.
                response = gson.fromJson(resultReader, getResponseType());
            } finally {
                // The stream is closed even when parsing throws, and the exception still
                // propagates to the processor.
                if (is != null) {
                    is.close();
                }
            }
        }
        return response;
    }

    protected abstract Type getResponseType();

    public static abstract class GET<Response extends Serializable> extends RestApiCall<Response> {

        private static final long serialVersionUID = 2935667073072518036L;

        protected GET(int hash) {
            super(hash);
        }

        @Override
        protected String getRequestMethod() {
            return  "GET";
        }
    }

    public static abstract class POST<Request, Response extends Serializable> extends RestApiCall<Response> {

        private static final long serialVersionUID = -3826905626226103645L;

        /**
         * Serialized during send by getContent, so it must be set before send is called.
         */
        protected Request body;

        protected POST(int hash) {
            super(hash);
        }

        @Override
        protected void setUpConnection(Context context) throws BHNException, ProtocolException {
            super.setUpConnection(context);
            // Enabling output lets send write the body. DELETE calls this and then switches output
            // off again, and send checks that flag.
            conn.setDoOutput(true);
        }

        /**
         * The body is written after super.send has connected, and must be fully flushed and closed
         * before the response code is read. A connection set up without output (DELETE) sends no
         * body.
         */
        @Override
        public void send(Context context) throws IOException, BHNException {
            super.send(context);
            if (!conn.getDoOutput()) {
                return;
            }
            OutputStream out = null;
            try {
                out = conn.getOutputStream();
                out.write(getContent());
                out.flush();
            } finally {
                if (out != null) {
                    out.close();
                }
            }
        }

        private byte[] getContent() {
            GsonBuilder builder = new GsonBuilder();
            setupBuilder(builder);
            // A null body is serialized by Gson as the text null.
            return builder.create().toJson(body).getBytes();
        }

        /**
         * Hook for subclasses to register type adapters or other Gson settings before the body is
         * serialized; by default nothing is changed.
         */
        protected void setupBuilder(GsonBuilder builder) {

        }

        @Override
        protected String getRequestMethod() {
            return "POST";
        }
    }

    public abstract static class DELETE<Request, Response extends Serializable> extends RestApiCall.POST<Request, Response> {

        private static final long serialVersionUID = 8675792551558257274L;

        protected DELETE(int hash) {
            super(hash);
        }

        @Override
        protected void setUpConnection(Context context) throws BHNException, ProtocolException {
            super.setUpConnection(context);
            // Runs after POST's setup, so it undoes setDoOutput(true), and the inherited send
            // returns before writing any body.
            conn.setDoOutput(false);
        }

        @Override
        protected String getRequestMethod() {
            return "DELETE";
        }
    }

    /**
     * Setup and body writing are the same as POST; only the method string differs.
     */
    public abstract static class PUT<Request, Response extends Serializable> extends RestApiCall.POST<Request, Response> {

        protected PUT(int hash) {
            super(hash);
        }

        @Override
        protected String getRequestMethod() {
            return "PUT";
        }

        private static final long serialVersionUID = 2935667073072518036L;

    }

}
