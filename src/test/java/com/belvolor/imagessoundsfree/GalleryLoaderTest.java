/*
 * Robolectric tests pin down GalleryLoader's arithmetic and resource lookups with native graphics,
 * so real bitmaps are decoded. Each test starts at the default mdpi density and may switch to
 * xhdpi part way, and every later call in that test sees the new density. Sample sizes are checked
 * on hand-built bounds, while the gallery and decoder tests read the packaged drawables and string
 * arrays.
 */
package com.belvolor.imagessoundsfree;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryLoaderTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Builds options carrying only the bounds a bounds-only decode would report, so sample sizes
	 * can be tested without any image.
	 */
	private static BitmapFactory.Options size(int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = width;
		options.outHeight = height;
		return options;
	}

	@Test
	public void onlyLowAndMediumDensitiesGiveTheMdpiPrefix() {
		// Pairs of density qualifier and expected folder prefix: ldpi and mdpi map to mdpi, every
		// higher density to xhdpi.
		String[][] densities = { { "ldpi", "mdpi" }, { "mdpi", "mdpi" }, { "hdpi", "xhdpi" },
				{ "xhdpi", "xhdpi" }, { "xxhdpi", "xhdpi" } };
		for (String[] density : densities) {
			RuntimeEnvironment.setQualifiers(density[0]);
			assertEquals(density[1], GalleryLoader.getSizeFolderName(context));
		}
	}

	@Test
	public void everyGalleryFindsAPictureAndAThumbnailForEachKey() {
		HashMap<String, String> names = new HashMap<String, String>();
		HashMap<String, Object> images = new HashMap<String, Object>();
		HashMap<String, Object> thumbs = new HashMap<String, Object>();
		// Expected entries per gallery, indexed by the gallery constant, which only works while
		// ANIMALS is 0 and PREVIEW at most 3.
		int[] sizes = { 20, 20, 20, 3 };
		// The same three maps are reused for every gallery, so the size checks also require each
		// load to drop the previous gallery's entries.
		for (int gallery = GalleryLoader.ANIMALS; gallery <= GalleryLoader.PREVIEW; gallery++) {
			GalleryLoader.loadGallery(context, gallery, names, images, thumbs);
			assertEquals(sizes[gallery], names.size());
			assertEquals(sizes[gallery], thumbs.size());
			for (String key : names.keySet()) {
				// The picture map holds the plain drawable id, while the thumbnail map holds the
				// id of the same name with a trailing underscore.
				assertEquals(context.getResources().getIdentifier("mdpi_" + key, "drawable",
						context.getPackageName()), images.get(key));
				assertEquals("mdpi_" + key + "_", context.getResources()
						.getResourceEntryName((Integer) thumbs.get(key)));
			}
		}
		// After the loop the maps hold the PREVIEW gallery, so this also checks that the preview
		// carries the police car under its vehicle key.
		assertEquals("Police car", names.get("vehicles_police"));
	}

	@Test
	public void mdpiDoublesTheRequestAndXhdpiTakesItAsIt() {
		// mdpi: 100x100 is doubled to 200x200 before the ratio is taken.
		assertEquals(5, GalleryLoader.calculateInSampleSize(size(1000, 1000), 100, 100, 0, context));

		RuntimeEnvironment.setQualifiers("xhdpi");
		assertEquals(10, GalleryLoader.calculateInSampleSize(size(1000, 1000), 100, 100, 0, context));
		// the smaller of the rounded ratios: height 2.5 rounds to 3, width 5.
		assertEquals(3, GalleryLoader.calculateInSampleSize(size(1000, 500), 200, 200, 0, context));
		// a nonzero maxSizeDimension caps both sides of the request: 300x200 becomes 250x250.
		assertEquals(4, GalleryLoader.calculateInSampleSize(size(1000, 1000), 300, 200, 250, context));
		// A bitmap already smaller than the request gives ratios below 1, and the sample size
		// stays at 1.
		assertEquals(1, GalleryLoader.calculateInSampleSize(size(100, 100), 300, 200, 0, context));
	}

	/**
	 * Each side's ratio is rounded and the smaller kept: portrait 1000/150 rounds to 7 and 1000/94
	 * to 11, landscape 1000/75 to 13 and 2000/64 to 31.
	 */
	@Test
	public void thumbnailRatioDependsOnTheOrientation() {
		// portrait: height 470 / 5 = 94, width 320 * 470 / 1000 = 150
		assertEquals(7, GalleryLoader.calculateInSampleSize(size(1000, 1000),
				Configuration.ORIENTATION_PORTRAIT, 320, 470, 1));
		// landscape: width 320 / 5 = 64, height 470 * 320 / 2000 = 75
		assertEquals(13, GalleryLoader.calculateInSampleSize(size(2000, 1000),
				Configuration.ORIENTATION_LANDSCAPE, 320, 470, 1));
	}

	/**
	 * The timeout turns an endless computation on zero or negative bounds into a failure instead
	 * of a hung run.
	 */
	@Test(timeout = 20000)
	public void anImageThatCannotBeDecodedKeepsTheFullSampleSize() {
		// a missing drawable leaves the bounds at 0, a resource that is no image at -1
		for (int side = -1; side <= 0; side++) {
			// The density overload and the thumbnail overload, in either orientation, all fall
			// back to 1.
			assertEquals(1, GalleryLoader.calculateInSampleSize(size(side, side), 320, 470, 0, context));
			assertEquals(1, GalleryLoader.calculateInSampleSize(size(side, side),
					Configuration.ORIENTATION_PORTRAIT, 320, 470, 1));
			assertEquals(1, GalleryLoader.calculateInSampleSize(size(side, side),
					Configuration.ORIENTATION_LANDSCAPE, 320, 470, 1));
		}
		// A raw sound resource is no bitmap, so the sampled decode returns null instead of
		// throwing.
		assertEquals(null, GalleryLoader.decodeSampledBitmapFromResource(context.getResources(),
				R.raw.animal_cat, 320, 470, 0, context));
	}

	@Test
	public void bothDecodersSampleTheResource() {
		// The main-picture decoder yields RGB_565 and the thumbnail decoder below ARGB_8888; a
		// bitmap compared with sameAs must match these configs.
		Bitmap picture = GalleryLoader.decodeSampledBitmapFromResource(context.getResources(),
				R.drawable.mdpi_horse, 320, 470, 0, context);
		assertEquals(160, picture.getWidth());
		assertEquals(Bitmap.Config.RGB_565, picture.getConfig());

		RuntimeEnvironment.setQualifiers("xhdpi");
		picture = GalleryLoader.decodeSampledBitmapFromResource(context.getResources(),
				R.drawable.mdpi_horse, 40, 30, 0, context);
		assertEquals(40, picture.getWidth());

		// The thumbnail overload takes the orientation and the two screen sides instead of a
		// context.
		Bitmap thumb = GalleryLoader.decodeSampledBitmapFromResource(context.getResources(),
				R.drawable.mdpi_horse_, Configuration.ORIENTATION_PORTRAIT, 320, 470, 1);
		assertEquals(64, thumb.getWidth());
		assertEquals(Bitmap.Config.ARGB_8888, thumb.getConfig());
	}
}
