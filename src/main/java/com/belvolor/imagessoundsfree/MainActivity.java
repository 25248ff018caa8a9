/*
 * Builds the start screen, where three gallery tiles are created in code from density-prefixed
 * drawables and added to the parent layout. Tapping the animal tile stores its gallery id and runs
 * preloadGallery, which shows a loading dialog and starts Gallery with that id as an extra. In the
 * free build the vehicle and instrument tiles are dimmed and open the unlock dialog instead. The
 * menu leads to buying, settings, about and attributions, and the volume keys change the music
 * stream.
 */
package com.belvolor.imagessoundsfree;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class MainActivity extends SherlockActivity implements OnClickListener {

	// constants
	public static final String DEBUG_TAG = "belvoLor.Debug";
	public static final boolean DEBUG = true;
	/**
	 * When false, the vehicle and instrument tiles are dimmed in onCreate and the buyFull menu
	 * item opens the purchase page.
	 */
	public static final boolean PAID = false;

	// General stuff
	private AudioManager audio;
	private ActionBar actionBar;
	private ImageView animalGallery;
	private ImageView vehicleGallery;
	private ImageView instrumentGallery;

	// View Holders for on-screen elements instantiated on launch.
	private LinearLayout images;
	private Dialog dialog;
	private Button dialogButton;
	private SharedPreferences SP;

	/**
	 * Holds a GalleryLoader constant. It must be set before startGallery, because preloadGallery
	 * reads it when it builds the Gallery intent.
	 */
	private int galleryChoice;

	private String density;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFormat(PixelFormat.RGB_565);
		setContentView(R.layout.activity_main);

		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		images = (LinearLayout) findViewById(R.id.parent);
		animalGallery = new ImageView(this);
		vehicleGallery = new ImageView(this);
		instrumentGallery = new ImageView(this);
		vehicleGallery.setBackgroundColor(Color.parseColor("#1443A1"));

		// Gives "mdpi" or "xhdpi", the same prefix GalleryLoader uses. For example, on an xhdpi
		// screen the animal tile loads xhdpi_animals_. If getIdentifier finds no such drawable it
		// returns 0, and getDrawable then throws Resources.NotFoundException.
		density = GalleryLoader.getSizeFolderName(this);

		Drawable animal = getResources().getDrawable(
				getResources().getIdentifier(density + "_animals_",
						"drawable", this.getPackageName()));
		Drawable vehicle = getResources().getDrawable(
				getResources().getIdentifier(density + "_vehicles_",
						"drawable", this.getPackageName()));
		Drawable instrument = getResources().getDrawable(
				getResources().getIdentifier(density + "_instruments_",
						"drawable", this.getPackageName()));

		Log.d("tag", density + "_animals_");

		animalGallery.setImageDrawable(animal);
		vehicleGallery.setImageDrawable(vehicle);
		instrumentGallery.setImageDrawable(instrument);

		LinearLayout.LayoutParams params;

		// In portrait each tile gets zero height and weight 1, so the three tiles stack and split
		// the height equally. In landscape they sit side by side and split the width. All three
		// views share this one params object.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

			params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 0);
			params.weight = 1;

		} else {
			params = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.MATCH_PARENT);
			params.weight = 1;

		}

		animalGallery.setLayoutParams(params);
		vehicleGallery.setLayoutParams(params);
		instrumentGallery.setLayoutParams(params);

		animalGallery.setPadding(10, 10, 10, 10);
		vehicleGallery.setPadding(10, 10, 10, 10);
		instrumentGallery.setPadding(10, 10, 10, 10);
		animalGallery.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		animalGallery.setOnClickListener(this);

		vehicleGallery.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		vehicleGallery.setOnClickListener(this);

		instrumentGallery.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		instrumentGallery.setOnClickListener(this);
		if (PAID == false) {
			// ImageView.setAlpha(int) takes 0 to 255, so 50 leaves these two tiles faint.
			vehicleGallery.setAlpha(50);
			instrumentGallery.setAlpha(50);
		}

		// programmatically add the gallery images to the layout.
		images.addView(animalGallery);
		images.addView(vehicleGallery);
		images.addView(instrumentGallery);

		actionBar = getSupportActionBar();
		actionBar.setTitle("  " + getString(R.string.app_name));
		actionBar.setBackgroundDrawable(null);

		// load the settings to affect these elements already onscreen.
		loadSettings();

	}

	/**
	 * Finishes this activity, then starts it again with the intent that launched it.
	 */
	public void restart() {
		Intent intent = getIntent();
		finish();
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getSupportMenuInflater().inflate(R.layout.menu, menu);

		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public void onClick(View v) {

		if (v instanceof Button) {

			// Dismisses the dialog and relaunches the activity the same way restart does.
			if (v.equals(dialogButton)) {
				dialog.dismiss();

				Intent intent = getIntent();
				finish();
				startActivity(intent);
			}
		} else if (v instanceof ImageView) {

			if (v.equals(animalGallery)) {

				galleryChoice = GalleryLoader.ANIMALS;
				startGallery();

			} else if (v.equals(vehicleGallery)) {

				// Both locked tiles set PREVIEW and show the unlock dialog. Only the animal tile
				// calls startGallery here.
				galleryChoice = GalleryLoader.PREVIEW;
				Dialogs.showUnlockDialog(this);

			} else if (v.equals(instrumentGallery)) {

				galleryChoice = GalleryLoader.PREVIEW;
				Dialogs.showUnlockDialog(this);

			}

		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem mode = menu.findItem(R.id.mode);

		// The mode item is hidden on this screen.
		mode.setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.buyFull:

			if (PAID == false)
				Web.buyFull(this);

			return true;
		case R.id.settings:

			Dialogs.showPreferencesDialog(this);
			return true;

		case R.id.about:

			Dialogs.showAboutDialog(this);
			return true;

		case R.id.attributions:

			Web.attributions(this);
			return true;

		// Starts a new MainActivity and turns on the up indicator.
		case android.R.id.home:
			Intent i = new Intent(getApplicationContext(), MainActivity.class);
			startActivity(i);
			actionBar.setDisplayHomeAsUpEnabled(true);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void loadSettings() {
		// Only the fullscreen flag is read. It is applied to the window after setContentView has
		// run in onCreate.
		SP = getSharedPreferences("com.belvolor.soundimage", Context.MODE_PRIVATE);

		if (SP.getBoolean("fullscreenPref", false)) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

	}

	public void startGallery() {
		new preloadGallery().execute();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);

			return true;

		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);

			return true;
		case KeyEvent.KEYCODE_BACK:

			// Back closes an open dialog first, and otherwise finishes the activity.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			} else {
				finish();
			}

		default:
			return false;

		}

	}

	public static void debug(String message) {
		Log.d(DEBUG_TAG, message);

	}

	// starts the gallery in the background while showing a loading dialog.
	private class preloadGallery extends AsyncTask<String, Void, String> {

		Dialog pDialog;
		LinearLayout pb;

		@Override
		protected void onPreExecute() {

			// show loading dialog.
			pDialog = Dialogs.getLoadingDialog(MainActivity.this);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			// Gallery receives the chosen id under the "gallery" key.
			Intent i = new Intent(getApplicationContext(), Gallery.class)
					.putExtra("gallery", galleryChoice);

			startActivity(i);
			return null;

		}

		@Override
		protected void onPostExecute(String params) {
			super.onPostExecute(params);
			// Dismisses the loading dialog on the UI thread once doInBackground has returned.
			pDialog.dismiss();
		}

	}

}
