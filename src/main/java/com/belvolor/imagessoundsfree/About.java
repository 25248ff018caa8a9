package com.belvolor.imagessoundsfree;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.view.Window;
import android.view.WindowManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * Only the Up action is handled here; every other menu item goes to the superclass.
 */
public class About extends SherlockActivity {
	private ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Must stay before setContentView, because requestWindowFeature is rejected once content
		// has been added.
		loadSettings();

		setContentView(R.layout.activity_about);

		// Show the Up button in the action bar.
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			// This ID represents the Home or Up button. In the case of this
			// activity, the Up button is shown. Use NavUtils to allow users
			// to navigate up one level in the application structure.
			Intent intent = new Intent(this, Gallery.class);
			NavUtils.navigateUpTo(this, intent);
			actionBar.setDisplayHomeAsUpEnabled(false);
			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	private void loadSettings() {
		SharedPreferences SP = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());

		// Fullscreen stays off when the key has never been stored.
		if (SP.getBoolean("fullscreenPref", false)) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
}
