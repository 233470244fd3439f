/*
 * Forwards cover requests to ImageLoader: the constructor names the cache folder, and Display
 * calls DisplayImage unchanged.
 */
package com.welbeno.manga.bookstore;

import android.content.Context;
import android.widget.ImageView;

/**
 * Loads comic cover images.
 */
public class TitleImageLoader extends ImageLoader {

	public TitleImageLoader(Context context, String folder) {
		super(context, folder);
	}

	public void Display(String url, ImageView imageView) {
		DisplayImage(url, imageView);
	}
}
