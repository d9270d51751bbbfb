package com.dranorio.special.pad.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * Image loading through Universal Image Loader, which init sets up once for the whole app.
 */
public class ImageLoadUtil {

	private static ImageLoadUtil mInstance;

	private ImageLoadUtil() {
	}

	/**
	 * Synchronized so concurrent first calls get the same instance.
	 */
	public static synchronized ImageLoadUtil getInstance() {
		if (mInstance == null) {
			mInstance = new ImageLoadUtil();
		}
		return mInstance;
	}

	/**
	 * Gives ImageLoader its default configuration; later calls leave the first one in place.
	 */
	public void init(Context context) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			// The application context keeps the app-wide loader from holding on to the calling
			// activity.
			imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
	}

	/**
	 * Shows url in imageView, with defaultRes while loading and for an empty or failed url.
	 */
	public void load(String url, ImageView imageView, int defaultRes) {
		// Options are built anew on every call. Memory and disk caching spare a second fetch of
		// the same url.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultRes)
				.showImageForEmptyUri(defaultRes)
				.showImageOnFail(defaultRes)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// init must have run first, or ImageLoader refuses to display.
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}
}
