/*
 * A ViewFlipper subclass that adds only the two-argument constructor, which layout inflation calls
 * with the view's XML attributes.
 */
package com.belvolor.imagessoundsfree;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * The flipper of the gallery layout: child 0 is the gallery, child 1 the sound grid.
 */
public class myViewFlipper extends ViewFlipper {

	public myViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
