package com.belvolor.imagessoundsfree;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * keys and images are parallel lists: grid position n shows images[n], identified by keys[n]. Both
 * addResource overloads append to both lists.
 */
public class ImageAdapter extends BaseAdapter {

	private Context context;

	private ArrayList<String> keys = new ArrayList<String>();
	
	private ArrayList<ImageView> images = new ArrayList<ImageView>(); //hold the image views
	private AbsListView.LayoutParams params;
	private Sounds sound;
	private Display display;
	private GridView gridView;

	public int imagePadding = 0;
	
	public ImageAdapter(Context c, Sounds soundMap, Display display, GridView gridView)
	{

		context = c;
		sound = soundMap;
		this.display = display;
		this.gridView = gridView;
		
	}
	
	public String getSelectedImage(int index){
		return keys.get(index);
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	
	
	/**
	 * Recomputes the column count and width on every call and applies them to the grid.
	 * convertView is ignored; the stored ImageView for the position is returned.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		int desiredImageSize = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 100, context.getResources()
						.getDisplayMetrics());

		int margin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 10,
				context.getResources().getDisplayMetrics());

		int imageSize = desiredImageSize;
		
		//grab the display's width
		 int width = (display.getWidth()) - margin; //width of the screen minus the margin
		 
		 int columnNumber;
		 
		 //get the correct screen orientation
		 if( context.getResources().getConfiguration().orientation
				    == Configuration.ORIENTATION_PORTRAIT){
			 columnNumber = 3;
		 }else columnNumber = 5;
		 
		 while ((width % imageSize) > desiredImageSize){
			 columnNumber++;
		 }
		 
		 //shrink the image size until all columns fit on the screen.
		 while (columnNumber * imageSize > width){
			 imageSize--;
		 }
		 
		 //grow the image size to fill the leftover space, giving up after 500 tries.
		 int loopCount = 0;
		 // After the shrink, the remainder drops by columnNumber per step. The loop stops at the
		 // largest size whose row still fits, leaving fewer than columnNumber pixels. For example,
		 // width 700 with 3 columns starting at 200 stops at 233, since 3*233=699.
		 while ((width % (columnNumber * imageSize)) >= columnNumber){
			 imageSize++;
			 loopCount++;
			 if (loopCount == 500) break;
		 }
		 
		gridView.setColumnWidth(imageSize);
		
		gridView.setNumColumns(columnNumber);
	
		
		ImageView imageView = images.get(position);
		
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						
			// Built only on the first call. Later calls reuse it even if imageSize has changed.
			if (params == null ) params =
					new AbsListView.LayoutParams(imageSize,imageSize);
			
			imageView.setAdjustViewBounds(true);
			imageView.setLayoutParams(params);
			
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources()
				.getDisplayMetrics());
		
		
			imageView.setPadding(padding,padding,padding,padding);
			
		return imageView;
	}

	//adds an image view for the resource, with the key used to look it up later.
	public void addResource(Integer resId, String key) {
		
		
		ImageView imageHolder = new ImageView(context);
		
		imageHolder.setImageResource(resId);
		keys.add(key);
		images.add(imageHolder);
		
	}
	
	//adds an image view for the bitmap, with the key used to look it up later.
	public void addResource(Bitmap bitmap, String key) {
		
		
		ImageView imageHolder = new ImageView(context);
				imageHolder.setImageBitmap(bitmap);
		keys.add(key);
		images.add(imageHolder);
		
	}


	/**
	 * num indexes keys. Nothing plays when no Sounds was given.
	 */
	public void playSound(int num) {
		if (sound != null) sound.playSound(context, keys.get(num));
		
	}
	
}
