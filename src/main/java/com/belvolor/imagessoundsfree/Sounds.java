/*
 * Plays short named sound samples for one gallery at a time. loadGallerySounds stores the context,
 * releases any previous SoundPool and calls one loader. That loader builds a fresh pool and a map
 * from sound names to the sample IDs the pool returns. Loading runs in the background, and
 * onLoadComplete sets the shared loaded flag. playSound plays only once that flag is set and the
 * name is in the current map, so a gallery must be loaded before play, and each new load discards
 * the previous gallery's sounds.
 */
package com.belvolor.imagessoundsfree;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.util.HashMap;

/**
 * Implements the load listener so the pool can report finished samples back to this object, which
 * then allows playback.
 */
public class Sounds implements SoundPool.OnLoadCompleteListener {
	
	private SoundPool soundPool;
    /**
     * Sound name to sample ID from SoundPool.load; each loader rebuilds it, so only names from the
     * current gallery resolve.
     */
    private HashMap<String, Integer> soundPoolMap;
    private Context context;
    /**
     * Cleared at the start of each gallery load and set by onLoadComplete; playSound ignores calls
     * while it is false.
     */
    private boolean loaded = false;
    /**
     * Base volume per channel on the 0 to 1 scale; playSound adds 0.2 to it except at exactly 0
     * and 0.8.
     */
    private float volume = 0.3f;
    
	public void playSound(Context context, String soundID) {

		// Before any sample of the current gallery finishes loading, the call is dropped silently
		// rather than queued.
		if(loaded) {
			// A name from another gallery, or one spelled differently from the keys below, gives
			// null here and the call returns without sound.
			if (soundPoolMap.get(soundID) == null){
				return;
			} else {
				float tempVolume = volume;
				// Worked case: the starting 0.3 plays at about 0.5, a volume of 0 stays muted, and
				// 0.8 is not raised to 1.0; the exact float comparison exempts only those two
				// values.
				if(volume != 0f && volume != 0.8f) {
					tempVolume = volume + 0.2f;
				}
				Log.d("volume", String.valueOf(volume));
				// Same volume on left and right, priority 1, loop 0 so it plays once, rate 1f for
				// normal speed; the stream ID returned by play is not kept.
				soundPool.play(soundPoolMap.get(soundID), tempVolume, tempVolume, 1, 0, 1f);
			
			}		
		}
	}
	
	/**
	 * choice is matched against GalleryLoader constants, and any other value loads the animal
	 * sounds.
	 */
	public void loadGallerySounds(Context context, int choice) {
		
		// Stored before a loader runs because every loader reads this.context to open the raw
		// resources.
		this.context = context;
		// Reset before the old pool is released so playSound will not reach a released pool while
		// the new one is still loading.
		loaded = false;
		// The previous gallery's pool and its samples are freed before the new one is made.
		if (soundPool != null) {
			soundPool.release();
		}
		switch(choice) {

		case GalleryLoader.VEHICLES:
			loadVehicles();
			break;
		case GalleryLoader.INSTRUMENTS:
			loadInstruments();
			break;
		case GalleryLoader.PREVIEW:
			loadPreview();
			break;
		default:
			loadAnimals();
			break;	

		}

	}
	
	private void loadAnimals() {
		
		// Set up sound effects
        soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 100);
        // The pool created above lets at most two samples sound at once on the music stream; this
        // map starts empty and gains one entry per load call.
        soundPoolMap = new HashMap<String, Integer>();
        
        // Registered before any load call, so each completed sample reaches onLoadComplete.
        soundPool.setOnLoadCompleteListener(this);
        
        // Each load returns a sample ID at once while decoding goes on in the background;
        // playSound must be given the key string, not the resource name.
        soundPoolMap.put("horse", soundPool.load(this.context, R.raw.animal_horse, 1));
        soundPoolMap.put("duck", soundPool.load(this.context, R.raw.animal_duck, 1));
        soundPoolMap.put("hen", soundPool.load(this.context, R.raw.animal_hen, 1));
        soundPoolMap.put("rooster", soundPool.load(this.context, R.raw.animal_rooster, 1));
        soundPoolMap.put("sheep", soundPool.load(this.context, R.raw.animal_sheep, 1));
        soundPoolMap.put("wolf", soundPool.load(this.context, R.raw.animal_wolf, 1));
        soundPoolMap.put("goat", soundPool.load(this.context, R.raw.animal_goat, 1));
        soundPoolMap.put("crow", soundPool.load(this.context, R.raw.animal_crow, 1));
        soundPoolMap.put("eagle", soundPool.load(this.context, R.raw.animal_eagle, 1));
        soundPoolMap.put("elephant", soundPool.load(this.context, R.raw.animal_elephant, 1));
        soundPoolMap.put("chimpanzee", soundPool.load(this.context, R.raw.animal_chimpanzee, 1));
        soundPoolMap.put("gorilla", soundPool.load(this.context, R.raw.animal_gorilla, 1));
        soundPoolMap.put("lion", soundPool.load(this.context, R.raw.animal_lion, 1));
        soundPoolMap.put("tiger", soundPool.load(this.context, R.raw.animal_tiger, 1));
        soundPoolMap.put("bee", soundPool.load(this.context, R.raw.animal_bee, 1));
        soundPoolMap.put("fly", soundPool.load(this.context, R.raw.animal_fly, 1));
        soundPoolMap.put("cat", soundPool.load(this.context, R.raw.animal_cat, 1));
        soundPoolMap.put("dog", soundPool.load(this.context, R.raw.animal_dog, 1));
        soundPoolMap.put("cow", soundPool.load(this.context, R.raw.animal_cow, 1));
        soundPoolMap.put("pig", soundPool.load(this.context, R.raw.animal_pig, 1));
		
	}
	
	/**
	 * Small preview set that reuses three samples also loaded by the vehicle and instrument
	 * galleries, under the same keys.
	 */
	private void loadPreview() {
		
		// Set up sound effects
        soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 100);
        soundPoolMap = new HashMap<String, Integer>();
        
        soundPool.setOnLoadCompleteListener(this);
        
        soundPoolMap.put("vehicles_police", soundPool.load(this.context, R.raw.vehicles_police, 1));
        soundPoolMap.put("vehicles_spaceshuttle", soundPool.load(this.context, R.raw.vehicles_spaceshuttle, 1));
        soundPoolMap.put("instruments_piano", soundPool.load(this.context, R.raw.instruments_piano, 1));  

	}
	
	/**
	 * Public, but it reads this.context and replaces soundPool without releasing it, so call it
	 * through loadGallerySounds, which sets the context and releases the old pool first.
	 */
	public void loadVehicles() {
		
		// Set up sound effects
        soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 100);
        soundPoolMap = new HashMap<String, Integer>();

        soundPool.setOnLoadCompleteListener(this);
        
        soundPoolMap.put("vehicles_airplane", soundPool.load(this.context, R.raw.vehicles_airplane, 1));
        soundPoolMap.put("vehicles_ambulance", soundPool.load(this.context, R.raw.vehicles_ambulance, 1));
        soundPoolMap.put("vehicles_car", soundPool.load(this.context, R.raw.vehicles_car, 1));
        soundPoolMap.put("vehicles_cargoship", soundPool.load(this.context, R.raw.vehicles_cargoship, 1));
        soundPoolMap.put("vehicles_exacavator", soundPool.load(this.context, R.raw.vehicles_excavator, 1));
        soundPoolMap.put("vehicles_firetruck", soundPool.load(this.context, R.raw.vehicles_firetruck, 1));
        soundPoolMap.put("vehicles_formula", soundPool.load(this.context, R.raw.vehicles_formula, 1));
        soundPoolMap.put("vehicles_harvester", soundPool.load(this.context, R.raw.vehicles_harvester, 1));
        soundPoolMap.put("vehicles_helicopter", soundPool.load(this.context, R.raw.vehicles_helicopter, 1));
        soundPoolMap.put("vehicles_lawnmower", soundPool.load(this.context, R.raw.vehicles_lawnmower, 1));
        soundPoolMap.put("vehicles_monstertruck", soundPool.load(this.context, R.raw.vehicles_monstertruck, 1));
        soundPoolMap.put("vehicles_motorcycle", soundPool.load(this.context, R.raw.vehicles_motorcycle, 1));
        soundPoolMap.put("vehicles_police", soundPool.load(this.context, R.raw.vehicles_police, 1));
        soundPoolMap.put("vehicles_propellerplane", soundPool.load(this.context, R.raw.vehicles_propellerplane, 1));
        soundPoolMap.put("vehicles_spaceshuttle", soundPool.load(this.context, R.raw.vehicles_spaceshuttle, 1));
        // Key and resource differ here: "vehicles_racingboat" plays vehicles_speedboat, and
        // "vehicles_trailertruck" below plays vehicles_truck.
        soundPoolMap.put("vehicles_racingboat", soundPool.load(this.context, R.raw.vehicles_speedboat, 1));
        soundPoolMap.put("vehicles_tractor", soundPool.load(this.context, R.raw.vehicles_tractor, 1));
        soundPoolMap.put("vehicles_train", soundPool.load(this.context, R.raw.vehicles_train, 1));
        soundPoolMap.put("vehicles_trailertruck", soundPool.load(this.context, R.raw.vehicles_truck, 1));
        soundPoolMap.put("vehicles_tuktuk", soundPool.load(this.context, R.raw.vehicles_tuktuk, 1));

	}
	
	/**
	 * The same rule as loadVehicles applies: call it through loadGallerySounds so the context is
	 * set and the old pool released.
	 */
	public void loadInstruments() {
		
		// Set up sound effects
        soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 100);
        soundPoolMap = new HashMap<String, Integer>();
        
        soundPool.setOnLoadCompleteListener(this);
        
        soundPoolMap.put("instruments_bagpipe", soundPool.load(this.context, R.raw.instruments_bagpipe, 1));
        soundPoolMap.put("instruments_banjo", soundPool.load(this.context, R.raw.instruments_banjo, 1));
        soundPoolMap.put("instruments_bassguitar", soundPool.load(this.context, R.raw.instruments_bassguitar, 1));
        soundPoolMap.put("instruments_bongo", soundPool.load(this.context, R.raw.instruments_bongo, 1));
        soundPoolMap.put("instruments_cello", soundPool.load(this.context, R.raw.instruments_cello, 1));
        soundPoolMap.put("instruments_cymbals", soundPool.load(this.context, R.raw.instruments_cymbal, 1));
        // The key is spelled differently from the resource name, and callers must pass the key.
        soundPoolMap.put("instruments_digeridoo", soundPool.load(this.context, R.raw.instruments_didigeroo, 1));
        soundPoolMap.put("instruments_drums", soundPool.load(this.context, R.raw.instruments_drums, 1));
        soundPoolMap.put("instruments_electricguitar", soundPool.load(this.context, R.raw.instruments_electricguitar, 1));
        soundPoolMap.put("instruments_guitar", soundPool.load(this.context, R.raw.instruments_guitar, 1));
        soundPoolMap.put("instruments_harmonica", soundPool.load(this.context, R.raw.instruments_harmonica, 1));
        soundPoolMap.put("instruments_maracas", soundPool.load(this.context, R.raw.instruments_maracas, 1));
        soundPoolMap.put("instruments_piano", soundPool.load(this.context, R.raw.instruments_piano, 1));
        soundPoolMap.put("instruments_saxophone", soundPool.load(this.context, R.raw.instruments_saxophone, 1));
        soundPoolMap.put("instruments_streetorgan", soundPool.load(this.context, R.raw.instruments_streetorgan, 1));
        soundPoolMap.put("instruments_ukulele", soundPool.load(this.context, R.raw.instruments_ukulele, 1));
        soundPoolMap.put("instruments_violin", soundPool.load(this.context, R.raw.instruments_violin, 1));
        soundPoolMap.put("instruments_sitar", soundPool.load(this.context, R.raw.instruments_sitar, 1));
        soundPoolMap.put("instruments_mouthharp", soundPool.load(this.context, R.raw.instruments_mouthharp, 1));
        soundPoolMap.put("instruments_horagai", soundPool.load(this.context, R.raw.instruments_horagai, 1));
		
	}

	/**
	 * The pool calls this once per sample; status is not checked, so the first finished load,
	 * whether or not it succeeded, enables playback for the whole gallery while other samples may
	 * still be decoding.
	 */
	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
		loaded = true;	
	}

}
