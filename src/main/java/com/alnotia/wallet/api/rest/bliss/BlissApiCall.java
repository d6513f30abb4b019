/*
 * Base classes for the XML card-service calls: GET and POST variants of XMLApiCall that add the
 * same request headers once the parent has set up the connection. Subclasses supply the URL, the
 * parser and the hash, and may set a token, which is sent as the usertoken header.
 */
package com.alnotia.wallet.api.rest.bliss;

import android.content.Context;

import com.alnotia.wallet.api.rest.bliss.dao.BlissXMLResponse;
import com.alnotia.wallet.api.rest.exceptions.BHNException;
import com.alnotia.wallet.api.rest.xml.XMLApiCall;

import java.net.ProtocolException;

import javax.net.ssl.HttpsURLConnection;

/**
 * API Call helpers
 * 
 */
public abstract class BlissApiCall {

	public static abstract class GET<Response extends BlissXMLResponse> extends XMLApiCall.GET<Response>  {
        
        private static final long serialVersionUID = -3556702617703241605L;

		/**
		 * Null means no usertoken header is sent.
		 */
		protected String token;
        
        protected GET(int hashCode) {
            super(hashCode);
        }
        
        @Override
        protected void setUpConnection(Context context) throws BHNException, ProtocolException {
            // The parent setup runs first, and the headers below are then set on the resulting
            // this.conn.
            super.setUpConnection(context);
            this.conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            
            // client_ref_id is sent only when the connection is not an HTTPS one.
            if (!(this.conn instanceof HttpsURLConnection)) {
                this.conn.setRequestProperty("client_ref_id", "EWALLET");
            }
            
            if (this.token != null) {
                // addRequestProperty appends a value rather than replacing one already set under
                // usertoken.
                this.conn.addRequestProperty("usertoken", this.token);
            }
        }
    }
    
    public static abstract class POST<Response extends BlissXMLResponse> extends XMLApiCall.POST<Response> {
        
        private static final long serialVersionUID = -5524197349325546474L;

		/**
		 * Same role as in GET: null means no usertoken header is sent.
		 */
		protected String token;
        
        protected POST(int hashCode) {
            super(hashCode);
        }
        
        @Override
        protected void setUpConnection(Context context) throws BHNException, ProtocolException {
            super.setUpConnection(context);
            this.conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            
            if (!(this.conn instanceof HttpsURLConnection)) {
                this.conn.setRequestProperty("client_ref_id", "EWALLET");
            }
            
            if (this.token != null) {
                this.conn.addRequestProperty("usertoken", this.token);
            }
        }
    }
}
