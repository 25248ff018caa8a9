/*
 * Opens one of two fixed web addresses, an attributions page or the full app's store listing, by
 * starting an ACTION_VIEW intent from the caller's context.
 */
package com.belvolor.imagessoundsfree;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Web {

	private static final String ATTRIBUTIONS = "http://maker.example/?imagessounds-a";
	private static final String FULLURL = "https://play.google.com/store/apps/details?id=com.belvolor.imagessounds";

	public static void attributions(Context context) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ATTRIBUTIONS));
		context.startActivity(browserIntent);
	}

	public static void buyFull(Context context) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(FULLURL));
		context.startActivity(browserIntent);
	}
	
}
