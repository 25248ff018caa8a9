package com.belvolor.imagessoundsfree;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.HashMap;

/**
 * Static helpers that fill the sound, image and thumbnail maps for one gallery and decode bitmaps
 * at a reduced sample size. Nothing here uses the Activity instance.
 */
public class GalleryLoader extends Activity {

	public static final int ANIMALS = 0;
	public static final int VEHICLES = 1;
	public static final int INSTRUMENTS = 2;
	public static final int PREVIEW = 3;

	/**
	 * The three maps are cleared and refilled in place, so callers keep their references. Any
	 * value other than VEHICLES, INSTRUMENTS or PREVIEW, including ANIMALS, loads the animals.
	 */
	public static void loadGallery(Context context, int whichGallery,
			HashMap<String, String> sounds, HashMap<String, Object> images,
			HashMap<String, Object> thumbs) {

		switch (whichGallery) {
		case VEHICLES:
			loadVehicles(context, sounds, images, thumbs);
			break;
		case INSTRUMENTS:
			loadInstruments(context, sounds, images, thumbs);
			break;
		case PREVIEW:
			loadPreview(context, sounds, images, thumbs);
			break;
		default:
			loadAnimals(context, sounds, images, thumbs);
			break;

		}
	}

	// populate the sound, image and thumb hashmaps with the animal keys.
	private static void loadAnimals(Context context,
			HashMap<String, String> sounds, HashMap<String, Object> images,
			HashMap<String, Object> thumbs) {

		// Keys and values pair by index. The values array must be at least as long as the keys
		// array, or the loop throws ArrayIndexOutOfBoundsException. For duplicate keys, the last
		// pair wins.
		String[] keyArray = context.getResources().getStringArray(
				R.array.animal_keys);
		String[] valArray = context.getResources().getStringArray(
				R.array.animal_values);

		// Cleared first so that entries from a previously loaded gallery don't survive.
		sounds.clear();
		images.clear();
		thumbs.clear();

		// we need to load from density specific folders.

		String destinationFolder = getSizeFolderName(context);

		for (int x = 0; x < keyArray.length; x++) {
			sounds.put(keyArray[x], valArray[x]);

			// Thumbnail names end in an underscore and full images don't. With prefix "mdpi" and
			// key "cat", the thumb is "mdpi_cat_" and the image is "mdpi_cat". getIdentifier gives
			// 0 for a missing drawable, and that 0 is stored as is.
			int thumbId = context.getResources().getIdentifier(
					destinationFolder + "_" + keyArray[x] + "_", "drawable",
					context.getPackageName());

			int imageId = context.getResources().getIdentifier(
					destinationFolder + "_" + keyArray[x], "drawable",
					context.getPackageName());

			// put our images and thumbs in the respective hashmaps.
			images.put(keyArray[x], imageId);
			thumbs.put(keyArray[x], thumbId);
		}

	}

	// populate the sound, image and thumb hashmaps with the preview keys.
	private static void loadPreview(Context context,
			HashMap<String, String> sounds, HashMap<String, Object> images,
			HashMap<String, Object> thumbs) {

		// Same pairing, clearing and naming rules as the animal loader, taken from the preview
		// arrays.
		String[] keyArray = context.getResources().getStringArray(
				R.array.preview_keys);
		String[] valArray = context.getResources().getStringArray(
				R.array.preview_values);

		sounds.clear();
		images.clear();
		thumbs.clear();

		// we need to load from density specific folders.

		String destinationFolder = getSizeFolderName(context);

		for (int x = 0; x < keyArray.length; x++) {
			sounds.put(keyArray[x], valArray[x]);

			int thumbId = context.getResources().getIdentifier(
					destinationFolder + "_" + keyArray[x] + "_", "drawable",
					context.getPackageName());

			int imageId = context.getResources().getIdentifier(
					destinationFolder + "_" + keyArray[x], "drawable",
					context.getPackageName());

			// put our images and thumbs in the respective hashmaps.
			images.put(keyArray[x], imageId);
			thumbs.put(keyArray[x], thumbId);
		}

	}

	// maps the screen density to the prefix of the drawable names.
	public static String getSizeFolderName(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int screenDensity = metrics.densityDpi;

		String destinationFolder;

		// Only two prefixes ever come back. Low and medium give "mdpi"; high, extra-high and every
		// other density, such as tvdpi or xxhdpi, give "xhdpi". Drawable names and the sample-size
		// branch depend on exactly these strings.
		switch (screenDensity) {
		case DisplayMetrics.DENSITY_LOW:
			destinationFolder = "mdpi";
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			destinationFolder = "mdpi";
			break;
		case DisplayMetrics.DENSITY_HIGH:
			destinationFolder = "xhdpi";
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			destinationFolder = "xhdpi";
			break;
		default:
			destinationFolder = "xhdpi";
			break;
		}
		return destinationFolder;

	}

	// same as above, but with vehicles.
	private static void loadVehicles(Context context,
			HashMap<String, String> sounds, HashMap<String, Object> images,
			HashMap<String, Object> thumbs) {

		String[] keyArray = context.getResources().getStringArray(
				R.array.vehicle_keys);
		String[] valArray = context.getResources().getStringArray(
				R.array.vehicle_values);

		sounds.clear();
		images.clear();
		thumbs.clear();

		// we need to load from density specific folders.

		String destinationFolder = getSizeFolderName(context);

		for (int x = 0; x < keyArray.length; x++) {
			sounds.put(keyArray[x], valArray[x]);

			int thumbId = context.getResources().getIdentifier(
					destinationFolder + "_" + keyArray[x] + "_", "drawable",
					context.getPackageName());

			int imageId = context.getResources().getIdentifier(
					destinationFolder + "_" + keyArray[x], "drawable",
					context.getPackageName());

			// put our images and thumbs in the respective hashmaps.
			images.put(keyArray[x], imageId);
			thumbs.put(keyArray[x], thumbId);
		}

	}

	// same as above, but with instruments.
	private static void loadInstruments(Context context,
			HashMap<String, String> sounds, HashMap<String, Object> images,
			HashMap<String, Object> thumbs) {

		String[] keyArray = context.getResources().getStringArray(
				R.array.instrument_keys);
		String[] valArray = context.getResources().getStringArray(
				R.array.instrument_values);

		sounds.clear();
		images.clear();
		thumbs.clear();

		// we need to load from density specific folders.

		String destinationFolder = getSizeFolderName(context);

		for (int x = 0; x < keyArray.length; x++) {
			sounds.put(keyArray[x], valArray[x]);

			int thumbId = context.getResources().getIdentifier(
					destinationFolder + "_" + keyArray[x] + "_", "drawable",
					context.getPackageName());

			int imageId = context.getResources().getIdentifier(
					destinationFolder + "_" + keyArray[x], "drawable",
					context.getPackageName());

			// put our images and thumbs in the respective hashmaps.
			images.put(keyArray[x], imageId);
			thumbs.put(keyArray[x], thumbId);
		}

	}

	// used when setting an image on screen, we get a sample size so the
	// decoded bitmap is close to the requested size (to avoid being out of
	// memory).
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight, int maxSizeDimension, Context context) {
		// The decoded size comes from the bounds pass, so outWidth and outHeight must already be
		// filled in.
		final int height = options.outHeight;
		final int width = options.outWidth;

		int inSampleSize = 1;
		double new_height;
		double new_width;

		// An image that could not be decoded has no size (0 or -1), and no request fits in it.
		if (height <= 0 || width <= 0) {
			return inSampleSize;
		}

		// the requested size is scaled by this factor for better quality.
		double dynamic_fudge = 2;

		// A nonzero maxSizeDimension caps the request: if either side exceeds it, both sides become
		// maxSizeDimension, giving a square. Zero leaves the request unchanged. For example, 300x200
		// with 250 becomes 250x250.
		if (maxSizeDimension != 0 && (reqWidth > maxSizeDimension || reqHeight > maxSizeDimension)) {
			reqWidth = maxSizeDimension;
			reqHeight = maxSizeDimension;
		}

		new_height = reqHeight;
		new_width = reqWidth;

		// On xhdpi screens the request is used directly. Elsewhere it is first shrunk until twice
		// its size fits inside the image, then doubled.
		if (!getSizeFolderName(context).equals("xhdpi")) {

			Log.d("Optimize for speed", "height " + height + " width " + width);

			Log.d("Optimize for speed", "reqHeight " + new_height
					+ " reqWidth " + new_width);
			// Each pass multiplies both sides by 0.99. The loop ends only when both doubled sides
			// are within the decoded width and height. For example, a 300x300 request on a 400x300
			// image takes about 69 passes to reach roughly 149.9, which doubles to about 299.8.
			while (new_width * dynamic_fudge > width
					|| new_height * dynamic_fudge > height) {

				Log.d("Optimize for speed", "reqHeight " + new_height
						+ " reqWidth " + new_width);

				// shrink the requested size by 1% until the scaled size fits
				// within the image.
				new_width = new_width - (new_width / 100.0);
				new_height = new_height - (new_height / 100.0);

			}

			// multiply by dynamic fudge to get the final bitmap required by the
			// canvas.
			new_height = new_height * dynamic_fudge;
			new_width = new_width * dynamic_fudge;
			Log.d("Optimize for speed", "height " + height + " width " + width);

			Log.d("Optimize for speed", "reqHeight " + new_height
					+ " reqWidth " + new_width);
			// Rounding both ratios and taking the smaller keeps the bitmap at least about the
			// target size on the tighter side. For example, 1000x500 against 200x200 gives a
			// height ratio of 2.5, which rounds to 3, and a width ratio of 5, so the result is 3.
			// The result stays 1 when the image already fits.
			if (height > new_height || width > new_width) {

				// Calculate ratios of height and width to requested height and
				// width
				final int heightRatio = Math.round((float) height
						/ (float) new_height);
				final int widthRatio = Math.round((float) width
						/ (float) new_width);

				// Choose the smallest ratio as inSampleSize value.
				inSampleSize = heightRatio < widthRatio ? heightRatio
						: widthRatio;
			}
			Log.d("Optimize for speed", "insampleSize before " + inSampleSize);

		} else {
			// screen is xhdpi, the requested size is used as is.

			if (height > reqHeight || width > reqWidth) {

				// Calculate ratios of height and width to requested height and
				// width
				final int heightRatio = Math.round((float) height
						/ (float) reqHeight);
				final int widthRatio = Math.round((float) width
						/ (float) reqWidth);

				// Choose the smallest ratio as inSampleSize value.
				inSampleSize = heightRatio < widthRatio ? heightRatio
						: widthRatio;
			}
		}

		return inSampleSize;
	}

	/**
	 * Two-pass decode: the bounds pass fills outWidth and outHeight without allocating pixels,
	 * then the real decode uses the computed sample size. RGB_565 takes two bytes per pixel,
	 * against four for ARGB_8888 in the other overload.
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res,
			int resId, int reqWidth, int reqHeight, int maxSizeDimension,
			Context context) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		BitmapFactory.decodeResource(res, resId, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight, maxSizeDimension, context);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/**
	 * The call below binds to the five-int calculateInSampleSize, because its last argument is an
	 * int, not a Context.
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res,
			int resId, int orientation, int screenWidth, int screenHeight,
			int fudge_factor) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		BitmapFactory.decodeResource(res, resId, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, orientation,
				screenWidth, screenHeight, fudge_factor);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/**
	 * Builds the target from the screen size. In portrait, the height is a fifth of screenHeight;
	 * otherwise the width is a fifth of screenWidth. The other side is screenWidth*screenHeight
	 * divided by the image's height or width.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int orientation, int screenWidth, int screenHeight, int fudge_factor) {
		final int height = options.outHeight;
		final int width = options.outWidth;

		int inSampleSize = 1;
		double new_height;
		double new_width;

		// An image that could not be decoded has no size (0 or -1), and no request fits in it.
		if (height <= 0 || width <= 0) {
			return inSampleSize;
		}

		// quality factor applied to the requested size.
		double new_fudge = fudge_factor;

		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			// This is integer arithmetic before the double assignment, so 1003 / 5 gives 200 and
			// the product is truncated on division. A product beyond int range wraps.
			new_height = screenHeight / 5;
			new_height = new_height * fudge_factor;

			new_width = screenWidth * screenHeight / height;
			new_width = new_width * fudge_factor;

		} else {

			new_width = screenWidth / 5;
			new_width = new_width * fudge_factor;

			new_height = screenHeight * screenWidth / width;
			new_height = new_height * fudge_factor;

		}

		// fudge_factor counts twice: once above and again in this test. screenHeight 500 with factor
		// 2 gives 200, which is compared as 400 against the image height.
		while (new_width * new_fudge > width || new_height * new_fudge > height) {

			// shrink the requested size by 1% until the scaled size fits
			// within the image.
			new_width = new_width - (new_width / 100);
			new_height = new_height - (new_height / 100);

		}

		// multiply by the quality factor to get the final bitmap required by the
		// canvas.
		new_height = new_height * new_fudge;
		new_width = new_width * new_fudge;

		if (height > new_height || width > new_width) {

			// Calculate ratios of height and width to requested height and
			// width
			final int heightRatio = Math.round((float) height
					/ (float) new_height);
			final int widthRatio = Math.round((float) width / (float) new_width);

			// Choose the smallest ratio as inSampleSize value.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}

		return inSampleSize;
	}

}
