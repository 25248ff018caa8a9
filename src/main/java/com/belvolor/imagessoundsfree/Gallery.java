/*
 * Shows one gallery of pictures, chosen by the "gallery" intent extra, either as a zoomable main
 * image above a thumbnail strip or as a sound grid, the two being children of a view flipper.
 * onCreate reads preferences, has GalleryLoader fill three maps keyed by the same picture keys,
 * builds the thumbnails and the grid adapter in loadImages, then loads the gallery's sounds.
 * Tapping a thumbnail goes through onClick, which darkens it, overlays a volume icon through
 * updateVolumeIcon and decodes the full picture in updateImages; tapping the current one replays
 * its sound. The selected key survives recreation through saved state, and the mode and display
 * options persist in a preferences file that Dialogs also writes.
 */
package com.belvolor.imagessoundsfree;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.Debug;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Gallery extends SherlockActivity implements View.OnClickListener {
	/**
	 * These two values are also the child indices of viewFlipper, so onPrepareOptionsMenu can pass
	 * SOUNDBOARD straight to setDisplayedChild.
	 */
	private final int GALLERY = 0;
	private final int SOUNDBOARD = 1;
	private GridView gridView;
	private myViewFlipper viewFlipper;

	/**
	 * Set true in each onCreate so the first full pass of onClick re-pads every thumbnail for the
	 * current orientation; cleared after that pass.
	 */
	private boolean changedOrientation;

	private int selectedMode;

	private LinearLayout bottomImages;
	private ImageViewTouch mainImage;
	private ImageView mainImageThumbnail;
	/**
	 * imageNames, integers and thumbnails all share the same keys: the display name, the full-size
	 * resource id and the thumbnail resource respectively.
	 */
	private HashMap<String, String> imageNames = new HashMap<String, String>();
	private HashMap<String, Object> integers = new HashMap<String, Object>();
	private HashMap<String, Object> thumbnails = new HashMap<String, Object>();
	private SharedPreferences SP;
	private TextView objectName;
	private CheckBox fullscreen;
	private CheckBox animalNameBox;
	private String mainImageKey;
	private BitmapFactory.Options options;

	private LayerDrawable soundIcon;
	private Drawable previousDrawable;
	private ArrayList<ImageView> images;
	/**
	 * Kept parallel to images: index i in both lists refers to the same thumbnail entry, which
	 * onClick relies on to turn a clicked view back into its key.
	 */
	private ArrayList<String> thumbKeyArray;
	private AudioManager audio;

	private ActionBar actionBar;

	private boolean paid = true;

	private Sounds sound = new Sounds();

	// The current main image
	private Bitmap mainImageBitmap;

	private MenuItem item;

	// All galleries
	private String[] galleries = { "Animals", "Vehicles", "Instruments",
			"Preview" };

	private int height;

	private int width;

	private ImageAdapter gridViewAdapter;

	/**
	 * -1 means the GL texture limit has not been queried yet; updateImages fills it once and
	 * reuses it.
	 */
	private int maxSizeDimension = -1;

	public final static boolean debug = true;
	public final static boolean optimize = true;

	/*
	 * Uses a 16-bit RGB_565 window format with dithering enabled.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d("ImagesSounds Loading", "--------- STARTING ------------");
		getWindow().setFormat(PixelFormat.RGB_565);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);

		/*
		 * Load Shared preferences (fullscreen)
		 */
		loadSettings();

		Log.d("ImagesSounds Loading", "setContentView - Start");
		setContentView(R.layout.gallery);
		Log.d("ImagesSounds Loading", "setContentView - End");
		viewFlipper = (myViewFlipper) this.findViewById(R.id.viewFlipper);
		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// restore the selected main Image
		if (savedInstanceState != null) {
			// Restores the key written by onSaveInstanceState; loadImages then preselects that
			// picture instead of the default.
			mainImageKey = savedInstanceState.getString("mainImage");
		}
		changedOrientation = true;

		actionBar = getSupportActionBar();
		// Show the Up button in the action bar.
		actionBar.setDisplayHomeAsUpEnabled(true);

		mainImage = (ImageViewTouch) findViewById(R.id.mainImage);
		bottomImages = (LinearLayout) findViewById(R.id.bottomImages);
		gridView = (GridView) findViewById(R.id.gridView);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				((ImageAdapter) gridView.getAdapter()).playSound(position);
			}
		});

		objectName = (TextView) findViewById(R.id.objectName);
		objectName.setTextColor(Color.rgb(255, 255, 255));
		bottomImages.setBackgroundColor(Color.rgb(0, 0, 0));

		if (!SP.getBoolean("animalNamePref", true)) {
			objectName.setVisibility(View.INVISIBLE);
		}

		// The extra indexes galleries, so it is expected to be 0 to 3; restart relaunches with the
		// same intent, so the same gallery reloads.
		int gallery = getIntent().getExtras().getInt("gallery");
		Log.d("ImagesSounds Loading", "Chosen gallery: " + gallery);
		Log.d("ImagesSounds Loading", "loadGallery - Start");
		loadGallery(gallery);

		Log.d("ImagesSounds Loading", "loadGallery - End");
		actionBar.setTitle("  " + galleries[gallery]);
		actionBar.setBackgroundDrawable(null);
		Log.d("ImagesSounds Loading", "loadImages - Start");
		// loadImages must run before updateVolumeIcon below, because its initial onClick sets
		// previousDrawable and mainImageThumbnail, which updateVolumeIcon dereferences.
		loadImages();
		Log.d("ImagesSounds Loading", "loadImages - End");
		// Calculate soundIcon
		updateVolumeIcon();
		Log.d("ImagesSounds Loading", "loadSounds - Start");
		// Sounds are loaded last, after the initial selection has been drawn, so no sound is ready
		// during that first onClick.
		sound.loadGallerySounds(getApplication(), gallery);
		Log.d("ImagesSounds Loading", "loadSounds - End");
		Log.d("ImagesSounds Loading", "----------- COMPLETED -------------");
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.layout.menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		MenuItem item = menu.findItem(R.id.mode);

		// The persisted mode decides the icon, and in soundboard mode the flipper is moved to the
		// grid each time the menu is prepared.
		selectedMode = SP.getInt("mode", GALLERY);

		if (selectedMode == GALLERY) {
			item.setIcon(R.drawable.view_as_grid);
		} else {
			viewFlipper.setDisplayedChild(SOUNDBOARD);
			item.setIcon(R.drawable.content_picture);
		}
		return super.onPrepareOptionsMenu(menu);

	}

	public void restart() {
		// Reusing the launching intent keeps the "gallery" extra; finishing first removes this
		// instance so onCreate reruns with freshly saved preferences.
		final Intent intent = getIntent();
		finish();
		startActivity(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Opens MainActivity without finishing this activity.
			Intent i = new Intent(getApplicationContext(), MainActivity.class);
			startActivity(i);
			actionBar.setDisplayHomeAsUpEnabled(true);
			result = true;
			break;
		case R.id.mode:
			// With two children, showNext flips between picture and grid; selectedMode is toggled
			// to match and persisted so onPrepareOptionsMenu restores it.
			viewFlipper.showNext();

			if (selectedMode == GALLERY) {
				selectedMode = SOUNDBOARD;
				item.setIcon(R.drawable.content_picture);
			} else {
				selectedMode = GALLERY;
				item.setIcon(R.drawable.view_as_grid);
			}
			SP.edit().putInt("mode", selectedMode).commit();
			result = true;
			break;
		case R.id.buyFull:
			Web.buyFull(this);
			result = true;
			break;
		case R.id.settings:
			Dialogs.showPreferencesDialog(this);
			result = true;
			break;
		case R.id.about:
			Dialogs.showAboutDialog(this);
			result = true;
			break;
		case R.id.attributions:
			Web.attributions(this);
			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);

		}
		return result;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("mainImage", mainImageKey);
		super.onSaveInstanceState(outState);
	}

	private void loadGallery(int galleryItem) {
		GalleryLoader.loadGallery(this, galleryItem, imageNames, integers,
				thumbnails);
	}

	private Dialog dialog;

	private Button dialogButton;

	/**
	 * Loads the thumbnail images and fills the grid
	 */
	public void loadImages() {
		images = new ArrayList<ImageView>();
		thumbKeyArray = new ArrayList<String>();

		// Populate the grid
		gridViewAdapter = new ImageAdapter(this, sound,
				getWindowManager().getDefaultDisplay(), gridView);

		ImageView selected = null;
		int count = 0;

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		width = metrics.widthPixels;
		height = metrics.heightPixels;

		int display_mode = getResources().getConfiguration().orientation;

		// Populate the key array and thumbnails
		for (Map.Entry<String, Object> entry : thumbnails.entrySet()) {

			ImageView img = new ImageView(this);

			Bitmap bitmap = null;
			Object object = entry.getValue();
			String key = entry.getKey();
			// Only Integer thumbnails are decoded; any other value still gets an empty ImageView
			// and a key, so images and thumbKeyArray stay the same length.
			if (object instanceof Integer) {
				bitmap = GalleryLoader.decodeSampledBitmapFromResource(
						getResources(), (Integer) object, display_mode, width,
						height, 1);

				// Add the bitmap image to the adapter for the grid
				gridViewAdapter.addResource(bitmap, key);
				img.setImageBitmap(bitmap);

			}
			img.setLayoutParams(params);
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			img.setAdjustViewBounds(true);

			img.setOnClickListener(this);

			thumbKeyArray.add(entry.getKey());

			bottomImages.addView(img);
			images.add(img);

			// The picture matching the restored key wins; otherwise the second entry visited is
			// picked. For example, with keys visited as A, B, C and no saved key, B is shown; with
			// saved key C, C replaces B.
			if (entry.getKey().equals(mainImageKey)) {
				selected = img;
			} else if (count == 1 && selected == null) {
				selected = img;
			}
			count++;
		}
		// Pick the initial image
		onClick(selected);

		// Update the grid
		gridView.setAdapter(gridViewAdapter);
	}

	@Override
	public void onClick(View v) {
		Log.d("Optimize for speed", "onClick - start");
		// Play the sound again on the selected image

		if ((mainImageThumbnail != null)
				&& (mainImageThumbnail.equals(v) || mainImage.equals(v))) {
			sound.playSound(getApplication(), mainImageKey);
		} else if ((v instanceof Button) && v.equals(dialogButton)) {
			saveSettings();
			dialog.dismiss();
			final Intent intent = getIntent();
			finish();
			startActivity(intent);
		} else {
			ImageView selected = null;
			int selectedNumber = 0;
			// if an image was selected before
			if ((v instanceof ImageView) && (previousDrawable != null)) {
				// Restore Drawable
				Object object = thumbnails.get(mainImageKey);

				if (object instanceof Integer) {
					mainImageThumbnail.setImageDrawable(getResources()
							.getDrawable((Integer) object));
				}
			}

			int display_mode = getResources().getConfiguration().orientation;
			for (int i = 0; i < images.size(); i++) {
				ImageView current = images.get(i);

				// Clear the color filter for all images
				current.setColorFilter(null);

				// Fix the padding when changing orientation
				if (changedOrientation) {
					if (display_mode == Configuration.ORIENTATION_PORTRAIT) {

						current.setPadding(2, 4, 2, 0);
					} else {
						current.setPadding(0, 2, 4, 2);
					}
				}

				if (current.equals(v)) {
					selected = current;
					selectedNumber = i;
				}

				// In soundboard mode only play the current sound
				if (selectedMode == SOUNDBOARD) {
					sound.playSound(getApplication(), mainImageKey);
					return;
				}
			}
			changedOrientation = false;

			if (selected != null) {
				objectName.setText(imageNames.get(thumbKeyArray
						.get(selectedNumber)));
				// Save the previous drawable (without sound icon)
				previousDrawable = selected.getDrawable();

				// Set other background
				Drawable[] layers = new Drawable[2];

				// previousDrawable and layers[0] are the same object, so the darkening applied
				// here also stays on previousDrawable, which updateVolumeIcon reuses.
				layers[0] = selected.getDrawable();
				// mutate gives this drawable its own state, so the colour filter does not spread
				// to other drawables loaded from the same resource.
				layers[0].mutate();

				// Semi-transparent black in ARGB; with DARKEN the thumbnail is dimmed so the
				// volume icon stands out.
				layers[0].setColorFilter(0x60000000, PorterDuff.Mode.DARKEN);

				// Placeholder layer only; updateVolumeIcon just below rebuilds soundIcon with the
				// icon matching the current volume.
				layers[1] = getResources().getDrawable(R.drawable.volume_muted);

				soundIcon = new LayerDrawable(layers);
				selected.setImageDrawable(soundIcon);

				// Set the current thumb nail
				mainImageThumbnail = selected;

				// Update the volume icon
				updateVolumeIcon();

				updateImages(thumbKeyArray.get(selectedNumber));

			}
			Log.d("Optimize for speed", "onClick - end");
		}
	}

	/**
	 * Updates the main image
	 * 
	 * @param key the key of the picture to show
	 */
	public void updateImages(String key) {
		Log.d("Optimize for speed", "updateImages - start");
		// Clean previous one
		if (mainImageBitmap != null) {
			// Recycled before decoding the next bitmap so two full-size pictures are never held at
			// once.
			mainImageBitmap.recycle();
		}

		// Set the listener for the big image
		if ((mainImageKey == null) || (options == null)) {

			mainImage = (ImageViewTouch) findViewById(R.id.mainImage);
			mainImage.setOnClickListener(this);
			mainImage.setFocusable(false);
		}

		if (this.maxSizeDimension == -1) {
			int[] maxSize = new int[1];
			// Queries the largest texture side once and passes it to the decoder so the bitmap can
			// be sampled down to a size the renderer can draw.
			GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxSize, 0);

			maxSizeDimension = maxSize[0];
			MainActivity.debug("maxSizeDimension" + maxSizeDimension);
		}

		logHeap();
		// key must be present in integers with an Integer resource id. mainImageKey changes only
		// when decoding succeeds.
		mainImageBitmap = GalleryLoader.decodeSampledBitmapFromResource(
				getResources(), (Integer) integers.get(key), width, height,
				maxSizeDimension, this);
		logHeap();

		if (mainImageBitmap != null) {
			mainImage.setImageBitmap(mainImageBitmap);
			mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
			mainImageKey = key;
		} else {
			// The previous bitmap is already recycled, so it must not stay on screen.
			mainImage.setImageBitmap(null);
		}

		Log.d("Optimize for speed", "updateImages - end");
	}

	/**
	 * Values are in MB (bytes / 1048576). The Runtime figures are divided as longs, so they are
	 * truncated: 25690112 bytes shows 24.00, not 24.50. The native figures keep their fraction.
	 */
	public static void logHeap() {
		double allocated = Debug.getNativeHeapAllocatedSize() / 1048576.0;
		double available = Debug.getNativeHeapSize() / 1048576.0;
		double free = Debug.getNativeHeapFreeSize() / 1048576.0;
		// Two fixed fraction digits, so 24.5 prints as 24.50 and 3 as 3.00.
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);

		Log.d("tag", "debug. =================================");
		Log.d("tag", "debug.heap native: allocated " + df.format(allocated)
				+ "MB of " + df.format(available) + "MB (" + df.format(free)
				+ "MB free)");
		Log.d("tag", "debug.memory: allocated: "
				+ df.format(Runtime.getRuntime().totalMemory() / 1048576)
				+ "MB of "
				+ df.format(Runtime.getRuntime().maxMemory() / 1048576)
				+ "MB ("
				+ df.format(Runtime.getRuntime().freeMemory() / 1048576)
				+ "MB free)");
	}

	private void loadSettings() {
		// Load shared preferences
		SP = getSharedPreferences("com.belvolor.soundimage",
				Context.MODE_PRIVATE);

		// Set Full screen Settings
		if (SP.getBoolean("fullscreenPref", false)) {
			// Applied before setContentView in onCreate, so the layout is created in the
			// fullscreen window.
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	private void saveSettings() {
		// Save preferences
		SP.edit().putBoolean("fullscreenPref", fullscreen.isChecked()).commit();
		SP.edit().putBoolean("animalNamePref", animalNameBox.isChecked())
				.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		Intent i;
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			// Adjusts the music stream, which the app's sounds use, and redraws the icon;
			// returning true consumes the key so the system does not adjust the volume a second
			// time.
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			updateVolumeIcon();
			result = true;
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			updateVolumeIcon();
			result = true;
			break;
		case KeyEvent.KEYCODE_BACK:
			// With no dialog showing, Back closes this gallery and opens MainActivity; otherwise
			// it only closes the dialog. Keys not listed here return false.
			if ((dialog == null) || !dialog.isShowing()) {
				finish();
				i = new Intent(getApplicationContext(), MainActivity.class);
				startActivity(i);
			} else {
				dialog.dismiss();
			}

			break;
		default:

		}
		return result;
	}

	private void updateVolumeIcon() {
		Drawable[] layers = new Drawable[2];
		// Requires a prior selection: previousDrawable and mainImageThumbnail are set by onClick,
		// which is why onCreate calls loadImages first.
		layers[0] = previousDrawable;
		layers[0].mutate();
		layers[0].setColorFilter(0x60000000, PorterDuff.Mode.DARKEN);
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Maps the raw music-stream volume to four icons: 0 is muted, 1 to 5 is min, 6 to 10 is
		// medium and anything higher is max, so a volume of 7 shows the medium icon.
		switch (volume) {
		case 0:
			layers[1] = getResources().getDrawable(R.drawable.volume_muted);
			break;
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			layers[1] = getResources().getDrawable(R.drawable.volume_min);
			break;
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
			layers[1] = getResources().getDrawable(R.drawable.volume_medium);
			break;
		default:
			layers[1] = getResources().getDrawable(R.drawable.volume_max);
		}
		soundIcon = new LayerDrawable(layers);
		mainImageThumbnail.setImageDrawable(soundIcon);
	}
}
