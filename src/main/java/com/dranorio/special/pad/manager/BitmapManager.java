package com.dranorio.special.pad.manager;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

/**
 * Loads images into views through ImageLoader, decoded down to a requested size.
 */
public class BitmapManager {

	private static BitmapManager mInstance;

	private BitmapManager() {
	}

	/**
	 * Synchronized, so two threads calling at once still share one instance.
	 */
	public static synchronized BitmapManager getInstance() {
		if (mInstance == null) {
			mInstance = new BitmapManager();
		}
		return mInstance;
	}

	/**
	 * Shows url in imageView, decoded for a target of width x height pixels.
	 */
	public void loadImgToView(String url, ImageView imageView, int width, int height) {
		// width and height guide decoding. A 200 x 200 target keeps a large photo from being
		// decoded at full size.
		ImageLoader.getInstance().displayImage(url, imageView, new ImageSize(width, height));
	}
}
