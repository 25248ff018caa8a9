package com.belvolor.imagessoundsfree;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

public class Dialogs extends Activity {
	/**
	 * Saves into the "com.belvolor.soundimage" file that Gallery reads, then restarts the caller so
	 * the window flags apply. Other Context types only save.
	 */
	public static void showPreferencesDialog(final Context c) {
		// Create the Shared Preference handler
		final SharedPreferences SP = c.getSharedPreferences(
				"com.belvolor.soundimage", Context.MODE_PRIVATE);
		final Dialog dialog = new Dialog(c);
		dialog.setContentView(R.layout.preferences);
		dialog.setTitle(R.string.settings);
		final CheckBox fullscreen = (CheckBox) dialog
				.findViewById(R.id.fullscreenCheckbox);
		// These defaults (fullscreen off, names shown) match the ones Gallery uses, so the boxes
		// show the effective state.
		fullscreen.setChecked(SP.getBoolean("fullscreenPref", false));
		final CheckBox animalNameBox = (CheckBox) dialog
				.findViewById(R.id.animalNameCheckbox);
		animalNameBox.setChecked(SP.getBoolean("animalNamePref", true));

		Button dialogButton = (Button) dialog.findViewById(R.id.okButton);
		// if button is clicked, close the custom dialog
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissed before restart() finishes the owning activity, since a dialog still
				// showing when its activity is destroyed leaks its window.
				dialog.dismiss();

				// Save preferences
				SP.edit().putBoolean("fullscreenPref", fullscreen.isChecked())
						.commit();
				SP.edit()
						.putBoolean("animalNamePref", animalNameBox.isChecked())
						.commit();

				// restart activities
				if (c instanceof MainActivity) {
					((MainActivity) c).restart();
				}
				if (c instanceof Gallery) {
					((Gallery) c).restart();
				}
			}
		});
		dialog.show();
	}

	/**
	 * Returned without being shown; the caller must call show() and later dismiss it.
	 */
	public static Dialog getLoadingDialog(Context c) {
		final Dialog dialog = new Dialog(c);
		dialog.setTitle(R.string.loading);
		dialog.setContentView(R.layout.loading);
		return dialog;
	}

	public static void showAboutDialog(Context c) {
		final Dialog dialog = new Dialog(c);

		dialog.setContentView(R.layout.activity_about);
		dialog.setTitle(R.string.title_activity_about);

		Button okButton = (Button) dialog.findViewById(R.id.okAboutButton);
		// if button is clicked, close the custom dialog
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public static void showUnlockDialog(final Context c) {
		final Dialog dialog = new Dialog(c);
		dialog.setContentView(R.layout.unlock);
		dialog.setTitle(R.string.unlockTitle);

		Button preview = (Button) dialog.findViewById(R.id.unlockPreview);
		Button buy = (Button) dialog.findViewById(R.id.unlockBuy);
		Button close = (Button) dialog.findViewById(R.id.unlockClose);

		buy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Web.buyFull(c);
			}
		});

		preview.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (c instanceof MainActivity) {
					// Dismissed so that no window is left when MainActivity is destroyed. From any
					// other Context type, preview does nothing.
					dialog.dismiss();
					((MainActivity) c).startGallery();
				}
			}
		});

		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
