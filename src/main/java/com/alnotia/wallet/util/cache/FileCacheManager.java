/*
 * Resolves a URL to a local file through FileDecoder. If the file is already on disk it is used
 * directly; otherwise ResourceService is asked to download it and reports back through a
 * ResultReceiver bound to the main looper. Each instance tracks one request in its fields (file,
 * url, listeners, isForBitmap), so a second get call on the same instance before the service
 * answers redirects the first result. The bitmap path decodes an existing file on the caller's
 * thread, while a freshly downloaded file is decoded on a LoadBitmapTask.
 */
package com.alnotia.wallet.util.cache;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import java.io.File;

public class FileCacheManager {
	
	private ResourceListener listener;
	
	private File file;
	
	private String url;
	
	private boolean isForBitmap = false;
	
	private Context mContext;
	
	private ImageResourceListener iListener;
	
	/**
	 * Binding the handler to the main looper makes onReceiveResult run on the UI thread, where it
	 * calls listeners and starts the AsyncTask.
	 */
	private ResultReceiver receiver = new ResultReceiver (new Handler(Looper.getMainLooper())) {

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			
			// isForBitmap reflects the most recent get call on this instance and decides which
			// listener is told. Error reports carry an empty message.
			if (resultCode == ResourceService.RESULT_SUCCESS) {
				
				if (isForBitmap) {
					
					LoadBitmapTask task = new LoadBitmapTask();
					task.execute(file);
				}
				else {
			
					listener.onSuccess(file);	
				}
			}
			else {
				
				if (isForBitmap) {
					iListener.onError("", url);
				}
				else {
			
					listener.onError("");
				}
			}
			
		}
	};
		
	public FileCacheManager (Context context) {
		this.mContext = context;
	}
	
	
	/**
	 * Get a file, first verifying that it exists before calling the intent service
	 */
	public void getFile (File path, String url, ResourceListener listener) {
		
		FileDecoder fDecoderHelper = new FileDecoder();
		
		this.file = fDecoderHelper.getFile(path, url);
		this.url = url;
		this.listener = listener;
		
		// When the file is already on disk, success is reported synchronously and no service call
		// is made.
		if (this.file.exists()) {
			
			listener.onSuccess(this.file);
		}
		else {
			
			isForBitmap = false;
			callService(path, url);
		}
	}
	
	/**
	 * Call the ResourceService to download the file from the provided url
	 */
	private void callService (File path, String url) {
		
		Intent imageIntent = new Intent(mContext, ResourceService.class);

		// ResultReceiver is Parcelable, so the receiver survives the trip through the intent and
		// the service can answer this instance.
		imageIntent.putExtra(ResourceService.LISTENER_KEY, receiver);
		imageIntent.putExtra(ResourceService.URL_RESOURCE_KEY, url);
		imageIntent.putExtra(ResourceService.PATH_RESOURCE_KEY, path);

		mContext.startService(imageIntent);
	}
	
	public void getBitmapFile (File path, String url, ImageResourceListener listener) {
		
		
		String errorMsg = null;
		
		try {
			
			FileDecoder fDecoderHelper = new FileDecoder();
			
			this.file = fDecoderHelper.getFile(path, url);
			this.url = url;
			this.iListener = listener;
			
			isForBitmap = true;
			
			if (this.file.exists()) {
				
				Bitmap bmp = BitmapFactory.decodeFile(this.file.getPath());
				
				listener.onImageLoaded(bmp, url);
			}
			else {
				
				// onImageLoading fires before the download starts, and the bitmap arrives later
				// through the receiver and LoadBitmapTask.
				listener.onImageLoading(url);
				callService(path, url);
				
			}
		}
		catch (Exception e) {
			
			// Any exception in the try block, including one thrown by the listener's own
			// onImageLoaded, is turned into an onError call.
			errorMsg = e != null ? e.getMessage() : "unknown error getting bitmap file";
			
			if (listener != null)
				listener.onError(errorMsg, url);
		}
		
	}
	
	/**
	 * Load the bitmap of the current file in a background thread
	 */
	private void loadBitmap () {
		LoadBitmapTask task = new LoadBitmapTask();
		
		task.execute(this.file);

	}
	
	/**
	 * This class will load a bitmap in a background thread
	 * 
	 * 
	 */
	private class LoadBitmapTask extends AsyncTask<File, Integer, Bitmap> {

		@Override
		protected Bitmap doInBackground(File... params) {
			
			return BitmapFactory.decodeFile(params[0].getPath());

		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// url is read when the task finishes, so it reflects the latest request made on this
			// instance.
			iListener.onImageLoaded(result, url);
		}
		
	}
	

}
