/*
 * Robolectric tests drive the Gallery activity through its real layout, menu and key handling,
 * using the animal gallery. Helpers start it the way the main screen does, read the thumbnail
 * strip and main picture, and reach the sound pool and picture map through reflection, so those
 * private field names are part of the contract. Pictures are compared pixel for pixel with freshly
 * decoded drawables. A sound counts as playable only after a load completion is simulated on the
 * shadow pool.
 */
package com.belvolor.imagessoundsfree;

import static com.belvolor.imagessoundsfree.MainActivityTest.assertWebLinks;
import static com.belvolor.imagessoundsfree.MainActivityTest.clickMenu;
import static com.belvolor.imagessoundsfree.MainActivityTest.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.sephiroth.android.library.imagezoom.graphics.IBitmapDrawable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

	private final Resources res = RuntimeEnvironment.getApplication().getResources();
	/**
	 * Key order of the animal_keys array, parallel to animal_values, which name() relies on.
	 */
	private final String[] animalKeys = res.getStringArray(R.array.animal_keys);
	/** The animal keys in the order of the strip: GalleryLoader fills a HashMap the same way. */
	private final List<String> strip = stripOrder(animalKeys);

	/**
	 * Values are left null because only the keys decide the iteration order copied out here.
	 */
	private static List<String> stripOrder(String[] keys) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (String key : keys) {
			map.put(key, null);
		}
		return new ArrayList<String>(map.keySet());
	}

	/** Starts the gallery as MainActivity does. */
	private ActivityController<Gallery> open(int gallery) {
		// The gallery to show travels as the int extra named gallery; setup runs the activity up
		// to resumed, and menu() then idles the looper so the action bar's items exist.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Gallery.class)
				.putExtra("gallery", gallery);
		ActivityController<Gallery> controller = Robolectric.buildActivity(Gallery.class, intent).setup();
		menu(controller.get());
		return controller;
	}

	private String name(String key) {
		// Takes the display name at the key's index in the parallel animal_values array; a key
		// absent from animal_keys gives index -1 and throws.
		return res.getStringArray(R.array.animal_values)[Arrays.asList(animalKeys).indexOf(key)];
	}

	private static Bitmap bitmap(Drawable drawable) {
		// Throws ClassCastException for any other drawable, such as the LayerDrawable of the
		// selected thumbnail.
		return ((BitmapDrawable) drawable).getBitmap();
	}

	private Bitmap decoded(String name, Bitmap.Config config) {
		// Decodes at full size with the requested config, since Bitmap.sameAs also compares config
		// and dimensions: RGB_565 matches the main picture, ARGB_8888 thumbnails and menu icons.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = config;
		return BitmapFactory.decodeResource(res,
				res.getIdentifier(name, "drawable", "com.belvolor.imagessoundsfree"), options);
	}

	private static ImageView thumb(Gallery gallery, int i) {
		return (ImageView) ((LinearLayout) gallery.findViewById(R.id.bottomImages)).getChildAt(i);
	}

	/** The picture shown, the name under it and the one thumbnail that carries the overlay. */
	private void assertShows(Gallery gallery, int selected) {
		String key = strip.get(selected);
		assertEquals(name(key), ((TextView) gallery.findViewById(R.id.objectName)).getText().toString());
		Drawable picture = ((ImageView) gallery.findViewById(R.id.mainImage)).getDrawable();
		// The main image's drawable comes from the zoom library, so its bitmap is read through the
		// IBitmapDrawable interface.
		assertTrue(((IBitmapDrawable) picture).getBitmap().sameAs(decoded("mdpi_" + key, Bitmap.Config.RGB_565)));
		for (int i = 0; i < strip.size(); i++) {
			// Only the selected thumbnail is a LayerDrawable, the plain thumbnail with an overlay
			// on top.
			assertEquals(i == selected, thumb(gallery, i).getDrawable() instanceof LayerDrawable);
		}
	}

	private static ShadowSoundPool soundPool(Gallery gallery) {
		// Reaches Gallery's private sound field and the pool inside it, so renaming either field
		// breaks these tests.
		Object sounds = ReflectionHelpers.getField(gallery, "sound");
		return shadowOf((SoundPool) ReflectionHelpers.getField(sounds, "soundPool"));
	}

	private int raw(String key) {
		// Sound resources are named animal_ plus the key, unlike the mdpi_ prefix of the pictures.
		return res.getIdentifier("animal_" + key, "raw", "com.belvolor.imagessoundsfree");
	}

	@Test
	public void galleryShowsItsThumbnailsAndSelectsTheSecondEntry() {
		Gallery gallery = open(GalleryLoader.ANIMALS).get();
		// The title keeps two leading spaces, and opening selects strip index 1, not 0.
		assertEquals("  Animals", gallery.getSupportActionBar().getTitle());
		assertEquals(20, ((LinearLayout) gallery.findViewById(R.id.bottomImages)).getChildCount());
		assertShows(gallery, 1);
	}

	@Test
	public void pickingAThumbnailShowsItAndTappingItAgainPlaysItsSound() {
		Gallery gallery = open(GalleryLoader.ANIMALS).get();
		ShadowSoundPool pool = soundPool(gallery);
		// Marks one sound as loaded; without it the pool plays nothing, and the second tap could
		// not be heard.
		pool.notifyResourceLoaded(raw(strip.get(0)), true);
		// The first tap on an unselected thumbnail only selects it; thumbnail 1 loses its overlay
		// and shows its plain ARGB_8888 thumbnail again.
		thumb(gallery, 0).performClick();
		assertShows(gallery, 0);
		assertTrue(bitmap(thumb(gallery, 1).getDrawable())
				.sameAs(decoded("mdpi_" + strip.get(1) + "_", Bitmap.Config.ARGB_8888)));
		assertTrue(pool.getResourcePlaybacks(raw(strip.get(0))).isEmpty());

		// A tap on the thumbnail that is already selected plays its sound once.
		thumb(gallery, 0).performClick();
		assertEquals(1, pool.getResourcePlaybacks(raw(strip.get(0))).size());
	}

	@Test
	public void modeItemFlipsToTheSoundboardWhichALaterGalleryKeeps() {
		Gallery gallery = open(GalleryLoader.ANIMALS).get();
		clickMenu(gallery, R.id.mode);
		// Child 1 of the flipper is the sound grid, and the mode icon switches to the picture icon
		// that leads back.
		assertEquals(1, ((myViewFlipper) gallery.findViewById(R.id.viewFlipper)).getDisplayedChild());
		assertTrue(bitmap(menu(gallery).findItem(R.id.mode).getIcon())
				.sameAs(decoded("content_picture", Bitmap.Config.ARGB_8888)));

		// A second gallery opened afterwards starts on the soundboard, so the mode outlives the
		// activity that set it.
		Gallery later = open(GalleryLoader.ANIMALS).get();
		assertEquals(1, ((myViewFlipper) later.findViewById(R.id.viewFlipper)).getDisplayedChild());
		// preparing the menu again leaves the soundboard shown
		later.supportInvalidateOptionsMenu();
		menu(later);
		assertEquals(1, ((myViewFlipper) later.findViewById(R.id.viewFlipper)).getDisplayedChild());
		// Idling lets the grid lay out its children before getChildAt is used.
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) later.findViewById(R.id.gridView);
		assertEquals(3, grid.getNumColumns());
		soundPool(later).notifyResourceLoaded(raw(strip.get(2)), true);
		// Grid positions follow the strip order, so position 2 plays the sound of strip entry 2.
		grid.performItemClick(grid.getChildAt(2), 2, 0);
		assertEquals(1, soundPool(later).getResourcePlaybacks(raw(strip.get(2))).size());

		// Tapping mode again returns to the gallery child and the grid icon.
		clickMenu(later, R.id.mode);
		assertEquals(0, ((myViewFlipper) later.findViewById(R.id.viewFlipper)).getDisplayedChild());
		assertTrue(bitmap(menu(later).findItem(R.id.mode).getIcon())
				.sameAs(decoded("view_as_grid", Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void aPictureThatCannotBeDecodedLeavesTheMainImageEmpty() {
		Gallery gallery = open(GalleryLoader.ANIMALS).get();
		// a missing drawable is stored as id 0
		HashMap<String, Object> pictures = ReflectionHelpers.getField(gallery, "integers");
		// Stored under the first strip key, so the next tap tries to show a picture that cannot be
		// decoded.
		pictures.put(strip.get(0), 0);
		thumb(gallery, 0).performClick();
		// the recycled bitmap of the last picture is no longer shown
		assertEquals(null, ((ImageView) gallery.findViewById(R.id.mainImage)).getDrawable());
	}

	@Test
	@Config(qualifiers = "land")
	public void soundboardHasFiveColumnsInLandscape() {
		Gallery gallery = open(GalleryLoader.ANIMALS).get();
		clickMenu(gallery, R.id.mode);
		assertEquals(5, ((GridView) gallery.findViewById(R.id.gridView)).getNumColumns());
	}

	@Test
	public void volumeKeysMoveTheStreamAndTheOverlayFollowsTheLevel() {
		Gallery gallery = open(GalleryLoader.ANIMALS).get();
		AudioManager audio = (AudioManager) gallery.getSystemService(AudioManager.class);
		// before, key, after, the overlay; the stream goes no lower than 1 by a key, as on a device
		int[][] steps = { { 0, KeyEvent.KEYCODE_VOLUME_DOWN, 0, R.drawable.volume_muted },
				{ 2, KeyEvent.KEYCODE_VOLUME_DOWN, 1, R.drawable.volume_min },
				{ 5, KeyEvent.KEYCODE_VOLUME_UP, 6, R.drawable.volume_medium },
				{ 10, KeyEvent.KEYCODE_VOLUME_UP, 11, R.drawable.volume_max } };
		for (int[] step : steps) {
			audio.setStreamVolume(AudioManager.STREAM_MUSIC, step[0], 0);
			// onKeyDown returns true for the volume keys, so they count as consumed.
			assertTrue(gallery.onKeyDown(step[1], new KeyEvent(KeyEvent.ACTION_DOWN, step[1])));
			assertEquals(step[2], audio.getStreamVolume(AudioManager.STREAM_MUSIC));
			// Thumbnail 1 is the one selected after opening; its layer 1 is the volume icon, which
			// must match the new level.
			LayerDrawable overlay = (LayerDrawable) thumb(gallery, 1).getDrawable();
			assertTrue(bitmap(overlay.getDrawable(1)).sameAs(bitmap(res.getDrawable(step[3]))));
		}
	}

	@Test
	public void backAndUpLeadToTheMainScreen() {
		Gallery gallery = open(GalleryLoader.ANIMALS).get();
		// Back finishes the gallery and starts the main screen explicitly rather than only
		// returning to it.
		gallery.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(gallery.isFinishing());
		assertEquals(MainActivity.class.getName(),
				shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());

		// The action bar's home item leads to the same screen.
		shadowOf(gallery).clickMenuItem(android.R.id.home);
		assertEquals(MainActivity.class.getName(),
				shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void settingsRestartTheGalleryWithoutNamesAndInFullScreen() {
		ActivityController<Gallery> controller = open(GalleryLoader.ANIMALS);
		Gallery gallery = controller.get();
		clickMenu(gallery, R.id.settings);
		Dialog settings = ShadowDialog.getLatestDialog();
		// Full screen starts unchecked and names checked, so these taps turn full screen on and
		// names off.
		settings.findViewById(R.id.fullscreenCheckbox).performClick();
		settings.findViewById(R.id.animalNameCheckbox).performClick();
		settings.findViewById(R.id.okButton).performClick();
		assertTrue(gallery.isFinishing());
		Intent restart = shadowOf(gallery).getNextStartedActivity();
		// OK finishes the gallery and restarts it with its own intent, so the rebuilt activity
		// shows the same gallery with the stored settings applied.
		assertEquals(gallery.getIntent(), restart);

		Gallery again = Robolectric.buildActivity(Gallery.class, restart).setup().get();
		// Hidden names leave the name view INVISIBLE, which keeps its space in the layout, rather
		// than GONE.
		assertEquals(View.INVISIBLE, again.findViewById(R.id.objectName).getVisibility());
		assertTrue((again.getWindow().getAttributes().flags
				& android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
	}

	@Test
	public void menuShowsAboutAndOpensTheWebLinks() {
		Gallery gallery = open(GalleryLoader.ANIMALS).get();
		clickMenu(gallery, R.id.about);
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		about.findViewById(R.id.okAboutButton).performClick();
		assertFalse(about.isShowing());
		assertWebLinks(gallery);
	}

	@Test
	public void turningTheDeviceKeepsTheSelectedPicture() {
		ActivityController<Gallery> controller = open(GalleryLoader.ANIMALS);
		thumb(controller.get(), 0).performClick();
		// The plus form adds landscape to the current qualifiers; recreate then destroys and
		// rebuilds the activity under them.
		RuntimeEnvironment.setQualifiers("+land");
		controller.recreate();
		// Entry 0 stays selected instead of the default entry 1, so the selection survives the
		// configuration change.
		assertShows(controller.get(), 0);
	}

	@Test
	public void aboutScreenGoesUpToTheGallery() {
		About about = Robolectric.buildActivity(About.class).setup().get();
		assertTrue((about.getSupportActionBar().getDisplayOptions()
				& com.actionbarsherlock.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
		shadowOf(about).clickMenuItem(android.R.id.home);
		// Up from About leads to the gallery rather than to the main screen.
		assertEquals(Gallery.class.getName(),
				shadowOf(about).getNextStartedActivity().getComponent().getClassName());
	}
}
