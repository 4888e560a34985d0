/*
 * Gets bitmaps from content URIs, HTTP URLs and private files, and writes them as PNG so that a
 * cached copy can be loaded by file name later. Every method catches its I/O errors and returns
 * null or nothing, so callers must handle a missing image.
 */
package com.android.byodclient.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loading and caching of bitmaps. Cached images are PNG files in the app's files dir.
 */
public class BitmapUtil {

	private static final int TIMEOUT = 10000;

	/**
	 * Decodes the image at uri, sub-sampled by the largest power of two that keeps it at least
	 * width x height. Null when it cannot be read.
	 */
	public static Bitmap getThumbnail(Context context, Uri uri, int width, int height) {
		try {
			// The stream is opened twice because the bounds pass consumes it.
			InputStream input = context.getContentResolver().openInputStream(uri);
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(input, null, bounds);
			input.close();

			// Math.max(..., 1) keeps a zero target size from dividing by zero. For a 2000x1500
			// image and a 300x300 target the ratio is min(6, 5) = 5, the loop stops at 4, and the
			// result is 500x375; an unreadable header reports sizes of -1, which gives a sample
			// size of 1.
			int ratio = Math.min(bounds.outWidth / Math.max(width, 1), bounds.outHeight / Math.max(height, 1));
			int sampleSize = 1;
			while (sampleSize * 2 <= ratio) {
				sampleSize *= 2;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			input = context.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
			input.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Fetches the image at url over HTTP(S). Null when it cannot be fetched or decoded.
	 */
	public static BitmapDrawable loadImageFromUrl(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			// Both waits are capped at ten seconds, so a stalled server yields null instead of
			// blocking without limit.
			conn.setReadTimeout(TIMEOUT);
			InputStream input = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(input);
			input.close();
			if (bitmap == null) {
				return null;
			}
			return new BitmapDrawable(bitmap);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				// Disconnect runs on every path, including the failed ones.
				conn.disconnect();
			}
		}
	}

	/**
	 * The image saved under fileName in the app's files dir, null when there is none.
	 */
	public static BitmapDrawable loadImageFromInternalStorage(Context context, String fileName) {
		File file = new File(context.getFilesDir(), fileName);
		if (!file.exists()) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		if (bitmap == null) {
			return null;
		}
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	/**
	 * Saves bitmap as a PNG named fileName in the app's files dir, replacing any older one.
	 */
	public static void saveImageToInternalStorage(Context context, Bitmap bitmap, String fileName) {
		FileOutputStream fos = null;
		try {
			fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
