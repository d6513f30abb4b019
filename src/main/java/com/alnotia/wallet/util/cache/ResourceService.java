/*
 * An IntentService that downloads the intent's URL into the given folder through FileDecoder on
 * its worker thread. It then reports RESULT_SUCCESS or RESULT_ERROR through the ResultReceiver in
 * the extras. Intents are handled one at a time in arrival order.
 */
package com.alnotia.wallet.util.cache;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.io.File;

public class ResourceService extends IntentService {
	
	private static final String TAG = ResourceService.class.getName();
	
	private static final String SERVICE_NAME = "ResourceService";
	
	public static final String URL_RESOURCE_KEY = "url";
	
	public static final String LISTENER_KEY = "listener";

	public static final String PATH_RESOURCE_KEY = "path";

	
	public static final int RESULT_ERROR = -1;
	public static final int RESULT_SUCCESS = 0;
	
	
	
	public ResourceService() {
		super(SERVICE_NAME);
		
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {

		ResultReceiver listener = (ResultReceiver) intent.getParcelableExtra(LISTENER_KEY);

		File path = (File) intent.getExtras().getSerializable(PATH_RESOURCE_KEY);
		
		String url = intent.getStringExtra(URL_RESOURCE_KEY);
		
		try {
			FileDecoder fDecoderHelder = new FileDecoder();
			
			fDecoderHelder.downloadFileToSDcard(url, path);
			
			// If no receiver was passed, this call throws, and the null check in the catch block
			// keeps the error path from failing again.
			listener.send(RESULT_SUCCESS, new Bundle());
			
		}
		catch (Exception e) {
			
			if (e != null)
				e.getMessage();
			
			if (listener != null)
				listener.send(RESULT_ERROR, new Bundle());
		}


	}
	
	
}
