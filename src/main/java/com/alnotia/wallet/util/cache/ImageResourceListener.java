package com.alnotia.wallet.util.cache;

import android.graphics.Bitmap;

/***
 * 
 * Interface for listening to events related to bitmaps from urls
 *
 */
public interface ImageResourceListener {


	public void onImageLoaded (Bitmap bmp, String url);
	
	public void onError (String error, String url);
	
	public void onImageLoading (String url);
	
}
