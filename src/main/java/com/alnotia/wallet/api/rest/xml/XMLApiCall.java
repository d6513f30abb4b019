/*
 * Base for HTTP calls whose reply is XML. Subclasses supply the URL and a DomXMLParser, and
 * getResponse reads the connection's input stream through that parser and keeps the result. The
 * nested POST and GET variants fix the request method, and POST also writes its params map as a
 * form-encoded body after the parent send has run.
 */
package com.alnotia.wallet.api.rest.xml;

import android.content.Context;

import com.alnotia.wallet.api.rest.URLConnectionApiCall;
import com.alnotia.wallet.api.rest.exceptions.BHNException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public abstract class XMLApiCall<Response extends XMLResponse> extends URLConnectionApiCall<Response> {

	private static final long serialVersionUID = 4702427577292530783L;

	protected XMLApiCall(int hash) {
		super(hash);
	}

	@Override
	public Response getResponse() throws IOException {
		// Parsing runs only on the first call; later calls return the stored response without
		// reading the connection again.
		if (response == null) {
			InputStream is = null;
			try {
				is = conn.getInputStream();
				response = getParser().parse(is);
			} finally {
				if (is != null) {
					is.close();
				}
			}
		}
		return response;
	}

	@Override
	abstract protected URL getURL();

	protected abstract DomXMLParser<Response> getParser();

	public static abstract class POST<Response extends XMLResponse> extends XMLApiCall<Response> {
		private static final long serialVersionUID = -8818240455229503083L;
		protected Map<String, String> params = new HashMap<String, String>();

		protected POST(int hash) {
			super(hash);
		}

		@Override
		protected void setUpConnection(Context context) throws BHNException,ProtocolException {
			super.setUpConnection(context);
			// Output must be enabled here, before send asks the connection for its output stream.
			conn.setDoOutput(true);
		}

		@Override
		public void send(Context context) throws IOException, BHNException {
			super.send(context);
			
			OutputStream out = null;
			try {
				out = conn.getOutputStream();
				StringBuilder builder = new StringBuilder();
				// Builds key=value pairs joined by "&", encoding only the value and skipping null
				// values; for params {a: "x y", b: null} the body is a=x+y. Pair order follows the
				// HashMap and is not fixed.
				for (Map.Entry<String, String> param : params.entrySet()) {
					if(param.getValue() != null) {
						builder
							.append(param.getKey())
							.append("=")
							.append(URLEncoder.encode(param.getValue()))
							.append("&");
					}
				}
				// Drops the trailing "&" left by the last pair; an empty or all-null map gives an
				// empty body.
				if(builder.length() > 0) {
					builder.deleteCharAt(builder.length()-1);
				}
				
				out.write(builder.toString().getBytes());
				out.flush();
			} finally {
				if (out != null) {
					out.close();
				}
			}
		}

		@Override
		protected String getRequestMethod() {
			return "POST";
		}
	}

	public static abstract class GET<Response extends XMLResponse> extends XMLApiCall<Response> {
		private static final long serialVersionUID = 7428810346245480937L;

		protected GET(int hash) {
			super(hash);
		}

		@Override
		protected String getRequestMethod() {
			return "GET";
		}
	}
}
