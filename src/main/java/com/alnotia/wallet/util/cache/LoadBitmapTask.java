/*
 * Decodes the first File argument off the main thread, then sets the result on the constructor's
 * Observable on the main thread. The value set is null if BitmapFactory cannot decode the file.
 */
package com.alnotia.wallet.util.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import gueei.binding.Observable;

import java.io.File;

/**
 * This class will load a bitmap in a background thread
 * 
 * 
 */
public class LoadBitmapTask extends AsyncTask<File, Integer, Bitmap> {
	
	public Observable<Bitmap> bmpObservable;
	
	public LoadBitmapTask(Observable<Bitmap> bmpObs) {
		this.bmpObservable = bmpObs;
	}
	

			@Override
			protected Bitmap doInBackground(File... params) {
				
				return BitmapFactory.decodeFile(params[0].getPath());

			}
			
			@Override
			protected void onPostExecute(Bitmap result) {

				bmpObservable.set(result);
			}
		}
