/*
 * Robolectric tests exercise the main screen: its three gallery tiles, the unlock dialog of the
 * locked ones, the options menu, volume keys and the settings dialog. A fresh activity is built
 * before every test. The static helpers menu, clickMenu and assertWebLinks find the action bar's
 * menu in the view tree, and the gallery tests reuse them. Work the activity posts to the main
 * looper runs when the looper is idled, and AsyncTask work is made synchronous where a dialog's
 * timing matters.
 */
package com.belvolor.imagessoundsfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ActionMenuView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity main;
	private LinearLayout tiles;

	@Before
	public void start() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tiles = (LinearLayout) main.findViewById(R.id.parent);
	}

	/** The options menu that the action bar shows. */
	static Menu menu(Activity activity) {
		// Idles first so a menu created or invalidated by posted work is built before the search.
		shadowOf(Looper.getMainLooper()).idle();
		return findMenu(activity.getWindow().getDecorView());
	}

	private static Menu findMenu(View view) {
		// Depth-first: the first ActionMenuView met wins, leaf views end their branch, and null
		// comes back when none is found.
		if (view instanceof ActionMenuView) {
			return ((ActionMenuView) view).getMenu();
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			Menu found = findMenu(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps an item of the activity's options menu. */
	static void clickMenu(Activity activity, int id) {
		// performIdentifierAction is false when no item with this id could run, which fails the
		// test at once; idling afterwards lets posted work, such as a dialog showing, take place.
		assertTrue(menu(activity).performIdentifierAction(id, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void mainScreenShowsTitleAndThreeTilesWithTheLockedOnesDimmed() {
		assertEquals("  " + main.getString(R.string.app_name), main.getSupportActionBar().getTitle());
		assertEquals(3, tiles.getChildCount());
		for (int i = 0; i < 3; i++) {
			ImageView tile = (ImageView) tiles.getChildAt(i);
			assertTrue(tile.getDrawable() != null);
			// Height 0 in portrait; the landscape test expects width 0, the side the tiles are
			// laid out along.
			assertEquals(0, tile.getLayoutParams().height);
			// The first tile is fully opaque, and the two locked ones are dimmed to alpha 50.
			assertEquals(i == 0 ? 255 : 50, tile.getImageAlpha());
		}
		assertEquals(LinearLayout.VERTICAL, tiles.getOrientation());
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapePutsTheTilesSideBySide() {
		assertEquals(LinearLayout.HORIZONTAL, tiles.getOrientation());
		assertEquals(0, tiles.getChildAt(0).getLayoutParams().width);
	}

	@Test
	public void animalsTileOpensTheAnimalGalleryBehindALoadingDialog() {
		// Runs AsyncTask background work at once on the calling thread, while the paused main
		// looper holds back its completion so the dialog can be seen showing.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		shadowOf(Looper.getMainLooper()).pause();
		tiles.getChildAt(0).performClick();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.loading), shadowOf(loading).getTitle());
		assertTrue(loading.isShowing());

		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(Gallery.class.getName(), started.getComponent().getClassName());
		assertEquals(GalleryLoader.ANIMALS, started.getIntExtra("gallery", -1));
		// Running the held completion dismisses the loading dialog.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(loading.isShowing());
	}

	@Test
	public void lockedTilesOfferOnlyPreviewBuyAndClose() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		for (int tile = 1; tile < 3; tile++) {
			tiles.getChildAt(tile).performClick();
			Dialog unlock = ShadowDialog.getLatestDialog();
			assertEquals(main.getString(R.string.unlockTitle), shadowOf(unlock).getTitle());
			// A locked tile starts nothing on its own; it only shows the unlock dialog.
			assertEquals(null, shadowOf(main).getNextStartedActivity());

			unlock.findViewById(R.id.unlockBuy).performClick();
			assertWeb(shadowOf(main).getNextStartedActivity(), "play.google.com");

			// Preview opens the PREVIEW gallery, and idling runs the dialog's dismissal.
			unlock.findViewById(R.id.unlockPreview).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(unlock.isShowing());
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(Gallery.class.getName(), started.getComponent().getClassName());
			assertEquals(GalleryLoader.PREVIEW, started.getIntExtra("gallery", -1));

			// Shown again by hand so that Close is checked on a dialog that is showing.
			unlock.show();
			unlock.findViewById(R.id.unlockClose).performClick();
			assertFalse(unlock.isShowing());
		}
	}

	static void assertWeb(Intent intent, String host) {
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// Only the action and the host are compared, not the full address.
		assertEquals(host, Uri.parse(intent.getDataString()).getHost());
	}

	/** The menu's attributions and store items open their pages. */
	static void assertWebLinks(Activity activity) {
		clickMenu(activity, R.id.attributions);
		assertWeb(shadowOf(activity).getNextStartedActivity(), "maker.example");
		clickMenu(activity, R.id.buyFull);
		assertWeb(shadowOf(activity).getNextStartedActivity(), "play.google.com");
	}

	@Test
	public void menuOpensTheWebLinksAndHidesTheModeItem() {
		// The gallery mode item is in the menu but hidden on this screen.
		assertFalse(menu(main).findItem(R.id.mode).isVisible());
		assertWebLinks(main);
	}

	@Test
	public void volumeKeysChangeTheMusicStreamAndAreConsumed() {
		AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		// The key is handled even with a null event and reported as consumed.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null));
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null));
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null));
		// Each key moves the music stream by one step: 5 up to 6, then down twice to 4.
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void settingsShowTheStoredValuesAndOkStoresThemAndRestarts() {
		clickMenu(main, R.id.settings);
		Dialog settings = ShadowDialog.getLatestDialog();
		CheckBox fullscreen = (CheckBox) settings.findViewById(R.id.fullscreenCheckbox);
		CheckBox names = (CheckBox) settings.findViewById(R.id.animalNameCheckbox);
		// The dialog shows the stored values, here the defaults: full screen off and names on.
		assertFalse(fullscreen.isChecked());
		assertTrue(names.isChecked());

		fullscreen.performClick();
		names.performClick();
		settings.findViewById(R.id.okButton).performClick();
		assertTrue(main.isFinishing());
		assertEquals(main.getIntent(), shadowOf(main).getNextStartedActivity());
		// The choice lands in the app's private preferences, which the rebuilt activity reads to
		// go full screen.
		assertTrue(RuntimeEnvironment.getApplication()
				.getSharedPreferences("com.belvolor.soundimage", Context.MODE_PRIVATE).getBoolean("fullscreenPref", false));

		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue((again.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
	}
}
