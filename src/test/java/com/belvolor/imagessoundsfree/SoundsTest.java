/*
 * Robolectric tests check Sounds directly: one instance loads a gallery's sounds into a SoundPool
 * and plays them by key, and its private pool and key map are read through reflection. Playback
 * waits for a load completion simulated on the shadow pool.
 */
package com.belvolor.imagessoundsfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioPlaybackConfiguration;
import android.media.SoundPool;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SoundsTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * One instance is shared by every load in a test, so loading another gallery replaces its
	 * pool.
	 */
	private final Sounds sounds = new Sounds();

	private ShadowSoundPool load(int gallery) {
		sounds.loadGallerySounds(context, gallery);
		// Read after each load, since each load puts a new pool in the field.
		return shadowOf((SoundPool) ReflectionHelpers.getField(sounds, "soundPool"));
	}

	@Test
	public void nothingPlaysBeforeALoadCompletesOrForAKeyTheGalleryLacks() {
		ShadowSoundPool pool = load(GalleryLoader.ANIMALS);
		sounds.playSound(context, "horse");
		assertTrue(pool.getResourcePlaybacks(R.raw.animal_horse).isEmpty());

		// Any one loaded sound enables playback: the cat's completion lets the horse play, at left
		// volume 0.5.
		pool.notifyResourceLoaded(R.raw.animal_cat, true);
		sounds.playSound(context, "horse");
		assertEquals(0.5f, pool.getResourcePlaybacks(R.raw.animal_horse).get(0).leftVolume, 0.001f);
		// A key that the loaded gallery lacks plays nothing.
		sounds.playSound(context, "vehicles_car");
		assertTrue(pool.getResourcePlaybacks(R.raw.vehicles_car).isEmpty());

		// another gallery releases the old pool and is silent again until one of its own sounds
		// has loaded
		SoundPool animals = ReflectionHelpers.getField(sounds, "soundPool");
		pool = load(GalleryLoader.VEHICLES);
		assertEquals(AudioPlaybackConfiguration.PLAYER_STATE_RELEASED,
				(int) ReflectionHelpers.getField(animals, "mState"));
		sounds.playSound(context, "vehicles_car");
		assertTrue(pool.getResourcePlaybacks(R.raw.vehicles_car).isEmpty());
	}

	@Test
	public void everyKeyOfEveryGalleryHasASound() {
		// Key arrays indexed by gallery constant, each matched against the keys of the loaded
		// sound map.
		int[] keys = { R.array.animal_keys, R.array.vehicle_keys, R.array.instrument_keys,
				R.array.preview_keys };
		for (int gallery = GalleryLoader.ANIMALS; gallery <= GalleryLoader.PREVIEW; gallery++) {
			load(gallery);
			Map<String, Integer> loaded = ReflectionHelpers.getField(sounds, "soundPoolMap");
			assertEquals(new HashSet<String>(Arrays.asList(context.getResources()
					.getStringArray(keys[gallery]))), loaded.keySet());
		}
		// a key can differ from the name of its sound
		ShadowSoundPool pool = load(GalleryLoader.VEHICLES);
		pool.notifyResourceLoaded(R.raw.vehicles_police, true);
		// The police completion enables the whole vehicle pool, so this key's sound can play.
		sounds.playSound(context, "vehicles_exacavator");
		assertTrue(pool.wasResourcePlayed(R.raw.vehicles_excavator));
	}
}
