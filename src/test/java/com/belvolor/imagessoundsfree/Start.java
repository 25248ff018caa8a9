/*
 * Builds the launcher activity under Robolectric with native graphics and saves a PNG of its
 * window. The launch intent comes from the package manager, so whichever activity the manifest
 * marks as launcher is the one drawn.
 */
package com.belvolor.imagessoundsfree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of a start, and no more: starts the activity that the manifest's launcher
 * intent names, lets it lay out and writes what the screen shows to target/screen.png. Not a
 * test; run it with mvn test -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(
				context.getPackageName());
		// The class named by the intent is loaded by name, and asSubclass throws if it is not an
		// Activity.
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class),
				launch).setup().get();

		View screen = activity.getWindow().getDecorView();
		// Uses the size the decor view got from the layout during setup; a zero side would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// A relative path resolved against the working directory, so the target folder must
		// already exist.
		FileOutputStream out = new FileOutputStream("target/screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Start: " + activity.getTitle() + " drawn to target/screen.png");
	}
}
