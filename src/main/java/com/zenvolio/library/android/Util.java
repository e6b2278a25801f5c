package com.zenvolio.library.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;

/**
 * Small shared tools: logging, arrays, connectivity, images loaded from URLs, dimensions, text
 * checks and date comparison.
 */
public class Util {

	public enum Type { e, i, w }

	public enum DimensionUnits { DIMENSION_UNIT_DIP }

	public enum StringType { TYPE_ALPHABET_ACCENTED_ONLY, TYPE_NUMBERS_AND_PUNCTUATION_ONLY, TYPE_NUMBERS_DECIMAL_ONLY }

	private static final String TAG = "Util";

	// $ LOGGING

	public static void l(Type type, String tag, String message) {
		switch (type) {
			case e: Log.e(tag, String.valueOf(message)); break;
			case w: Log.w(tag, String.valueOf(message)); break;
			default: Log.i(tag, String.valueOf(message)); break;
		}
	}

	/** Trace log under the common tag. */
	public static void tl(String message) { l(Type.i, TAG, message); }

	// $ ARRAYS

	/** a's items, then b's. */
	public static String[] arrayMerge(String[] a, String[] b) {
		final String[] merged = new String[a.length + b.length];
		System.arraycopy(a, 0, merged, 0, a.length);
		System.arraycopy(b, 0, merged, a.length, b.length);
		return merged;
	}

	// $ NETWORK

	public static boolean hasActiveInternetConnection(Activity activity) {
		final ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	// $ IMAGES

	/** The decoded picture, or null when it can't be read. */
	public static Bitmap loadBitmapFromURL(String url) {
		try {
			final InputStream is = new URL(url).openStream();
			try {
				return BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch (IOException e) {
			l(Type.e, TAG, e.toString());
			return null;
		}
	}

	/** Reads the picture off the UI thread and then shows it in imageView, in the order asked. */
	public static ImageView loadImageFromURL(final ImageView imageView, final String url) {
		new AsyncTask<Void, Void, Bitmap>() {
			@Override protected Bitmap doInBackground(Void... none) { return loadBitmapFromURL(url); }
			@Override protected void onPostExecute(Bitmap bitmap) { imageView.setImageBitmap(bitmap); }
		}.execute();
		return imageView;
	}

	// $ DIMENSIONS

	public static int convertToPixels(DimensionUnits unit, int value, Context context) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics()));
	}

	// $ STRINGS

	private static String pattern(StringType type) {
		switch (type) {
			case TYPE_ALPHABET_ACCENTED_ONLY: return "[\\p{L} '.-]";
			case TYPE_NUMBERS_AND_PUNCTUATION_ONLY: return "[0-9 ()+\\-.,/#*]";
			default: return "[0-9.]";
		}
	}

	/** True when every character of text is of the type. */
	public static boolean ValidateString(StringType type, String text) {
		return text.matches(pattern(type) + "*");
	}

	/** text with every character that is not of the type removed. */
	public static String CleanString(StringType type, String text) {
		return text.replaceAll("(?!" + pattern(type) + ").", "");
	}

	/** True when every word typed in words is in text. */
	public static boolean stringContainsWords(String text, String words, boolean caseSensitive) {
		if (!caseSensitive) {
			text = text.toLowerCase();
			words = words.toLowerCase();
		}
		for (String word : words.trim().split("\\s+")) {
			if (!text.contains(word)) return false;
		}
		return true;
	}

	// $ DATES

	/** Compares calendar days: -3 when second is a day before first, otherwise 0. */
	public static int compareDateRange(Date first, Date second, Date third) {
		return day(second) < day(first) ? -3 : 0;
	}

	private static long day(Date date) {
		final Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(Calendar.YEAR) * 1000L + c.get(Calendar.DAY_OF_YEAR);
	}
}
