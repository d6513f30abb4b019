/*
 * A process-wide in-memory bitmap cache keyed by MD5 hex strings and fed by two loading paths.
 * Resource bitmaps are decoded on an AsyncTask and pushed into a binding Observable. URL bitmaps
 * go through FileCacheManager, which reads a cached file or starts a download, and an
 * ImageURLDownloadListener wrapper stores the result before forwarding it. init must run before
 * either load method, because lruCache is null until then. A cache hit is delivered synchronously
 * on the calling thread.
 */
package com.alnotia.wallet.util.cache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;

import gueei.binding.Observable;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 
 * Class for storing bitmaps in memory.
 * The class must be initialized before calling
 * any of its functions.
 * 
 *
 */
public class BitmapLRUCache {
	
	private static LruCache<String, Bitmap> lruCache;
	
	/**
	 * Calling init again replaces the cache and drops every stored entry. Each entry counts as row
	 * bytes times height divided by 8, so a bitmap 100 rows tall with 400 bytes per row counts as
	 * 5000 against cacheSize.
	 */
	public static void init (int cacheSize) {
		lruCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf (String key, Bitmap bitmap) {
				return (bitmap.getRowBytes() * bitmap.getHeight()/8);
			};
		};
	}
	
	
	/**
	 * Loads a bitmap from the android resources into the observable,
	 * using the cached one when available
	 */
	public static void loadBitmapFromResource(Context ctx, int resId, Observable<Bitmap> bmpObs)
	{
		// Resource ids are hashed from a "RESOURCE_"-prefixed string, so their keys differ from
		// URL keys unless a URL is that exact text.
		String cacheKey = getKey(resId);
		
		
		Bitmap bmp = lruCache.get(cacheKey);
		
		// A second request for the same id that arrives before the first decode finishes starts
		// another decode, and the later put overwrites the earlier one.
		if (bmp == null) {
			LoadBitmapObsFromResourceTask task = new LoadBitmapObsFromResourceTask(ctx.getResources(), cacheKey, bmpObs);
			task.execute(resId);
		}
		else {
			
			bmpObs.set(bmp);
			
		}
	}
	
	/**
	 * Loads a bitmap from an url, using the cached one when available
	 */
	public static void loadBitmapFromURL(Context ctx, String productLineCode, String url, ImageResourceListener iListener)
	{
		// Only the URL forms the key, so the same URL requested under two product-line codes
		// shares one cache entry.
		String cacheKey = getKey(url);
		
		Bitmap bmp = lruCache.get(cacheKey);
		
		if (bmp == null) {
			// A new manager per miss, because FileCacheManager keeps the state of a single request
			// in its fields.
			FileCacheManager fManager = new FileCacheManager(ctx);
			FileDecoder fDecoder = new FileDecoder();
			
			File path = fDecoder.getProductLineFolder(productLineCode);
			fManager.getBitmapFile(path, url, new ImageURLDownloadListener(iListener, cacheKey));
		}
		else {
			iListener.onImageLoaded(bmp, url);
		}
	}
	
	private static String getKey(int resId)
	{
		return getKey("RESOURCE_" + String.valueOf(resId));
	}
	
	/**
	 * Generates an MD5 from a text string
	 */
	private static String getKey(String text)
	{
		byte[] digest;
		
		try {
			digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}

		StringBuilder hexString = new StringBuilder(digest.length * 2);
		
		for (byte aux : digest) {
			
			// Masking turns the signed byte into 0 to 255, for example byte -1 into 255, which
			// becomes "ff".
			int byteVal = aux & 0xff;
			
			// Values below 16 get a leading zero, so 10 becomes "0a" and a 16-byte digest always
			// yields 32 hex characters.
			if (byteVal < 0x10) {
				hexString.append('0');
			}
			
			hexString.append(Integer.toHexString(byteVal));
		}

		return hexString != null ? hexString.toString() : "error";
	}
	
	/**
	 * Class to load bitmaps from android resources
	 * 
	 * 
	 */
	private static class LoadBitmapObsFromResourceTask extends AsyncTask<Integer, Integer, Bitmap>
	{
		public Resources resources;
		public Observable<Bitmap> bmpObservable;
		public String key;
		
		public LoadBitmapObsFromResourceTask(Resources resources, String key, Observable<Bitmap> bmpObs) {
			this.resources = resources;
			this.bmpObservable = bmpObs;
			this.key = key;
		}
		
		@Override
		protected Bitmap doInBackground(Integer... params) {
			
			return BitmapFactory.decodeResource(resources, params[0]);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			
			lruCache.put(key, result);

			bmpObservable.set(result);
		}
	}
	
	/**
	 * Only successful loads are stored in the cache; loading and error events pass straight
	 * through to the wrapped listener.
	 */
	private static class ImageURLDownloadListener implements ImageResourceListener {

		
		private ImageResourceListener listener;
		
		private String key;
		
		public ImageURLDownloadListener (ImageResourceListener listener, String key) {
			this.listener = listener;
			this.key = key;
		}
		@Override
		public void onImageLoaded(Bitmap bmp, String url) {

			lruCache.put(key, bmp);
			
			this.listener.onImageLoaded(bmp, url);
		}

		@Override
		public void onError(String error, String url) {
			this.listener.onError(error, url);
			
		}

		@Override
		public void onImageLoading(String url) {
			this.listener.onImageLoading(url);
			
		}
		
	}
	

}
