package com.alnotia.wallet.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

/**
 * 
 * Class to deal with images and the Android API 
 *
 */
public class ImageUtils
{
	private static final String TAG = ImageUtils.class.getSimpleName();
	
	/**
	 * Calculate the original scale with the requested height and width
	 */
	private static float calculateInSampleSizeScaleAndScrop(BitmapFactory.Options options, int reqWidth, int reqHeight)
	{
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		
		float inSampleSize = 1.0f;

		if (height > reqHeight || width > reqWidth) {
			
			inSampleSize = Math.min((float)height/(float)reqHeight, (float)width/(float)reqWidth);
		}

		return inSampleSize;
	}

	/**
	 * Calculates the real scale, in case
	 * this is needed after calculate the 
	 * sample rate
	 */
	public static float calculateRealScale(BitmapFactory.Options options, int reqWidth, int reqHeight)
	{
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		
		float realScale = 1.0f;

		if (height > reqHeight || width > reqWidth) {

			realScale = Math.min((float)height/(float)reqHeight, (float)width/(float)reqWidth);
			
		}

		return realScale;
	}
	
	/**
	 * Decode and scale an image file from the SDCard
	 * 
	 * @param path path of the image file
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res, String path, int reqWidth, int reqHeight) 
	{
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		int rawWidth = options.outWidth;

		// Calculate inSampleSize
		float realScaleToMake = calculateInSampleSizeScaleAndScrop(options, reqWidth, reqHeight);

		// injsampleSize = 1 is the normal value and (or less) means that the sampled image length will be equal (or bigger) to the original one
		options.inSampleSize = (int) realScaleToMake;

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		Bitmap graphicalBitmap = BitmapFactory.decodeFile(path, options);

		int rotation = ImageUtils.getAngle(path);

		int graphicalScale = rawWidth / graphicalBitmap.getWidth();

		float scaleLeft = realScaleToMake / graphicalScale;
		
		Bitmap realBitmap = null;

		if (rotation != 0) {
			
			Matrix rotatationScaleMatrix = new Matrix();

			rotatationScaleMatrix.postScale(1/scaleLeft, 1/scaleLeft);	
			rotatationScaleMatrix.postRotate(rotation, graphicalBitmap.getWidth() / 2, graphicalBitmap.getHeight() / 2);
			
			realBitmap = Bitmap.createBitmap(graphicalBitmap, 0, 0, graphicalBitmap.getWidth(), graphicalBitmap.getHeight(), rotatationScaleMatrix, true);
					
			graphicalBitmap.recycle();
		} else {
			
			realBitmap = graphicalBitmap;
		}

		return realBitmap;
	}
	
	
	/**
	 * Returns an int representing the rotation angle
	 * of the given image
	 */
	public static int getAngle (String path) {
		
		// Getting Exif information of the image, it will be used to 
		// decide if the image needs to be rotated.

		ExifInterface exif = null;
		int rotation = ExifInterface.ORIENTATION_UNDEFINED;
		
		try {
			exif = new ExifInterface(path);
			rotation = ExifInterface.ORIENTATION_NORMAL;
			rotation = Integer.parseInt(exif.getAttribute(ExifInterface.TAG_ORIENTATION));
		}
		catch (Exception e) {
			// without readable EXIF data the image is treated as not rotated
		}
		
		int angle = 0;
		switch (rotation) {
		
		case ExifInterface.ORIENTATION_UNDEFINED:
		case ExifInterface.ORIENTATION_NORMAL: 
			angle = 0; 
			break;
		
		case ExifInterface.ORIENTATION_ROTATE_90: 
			angle = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180: 
			angle = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			angle = 270; 
			break;
		default: 
			angle = 0; 
			break;
		}
		
		return angle;

	}
}
