/*
 * Binds Theme items to cells showing the theme's picture and name. Each cell keeps its Holder in
 * the default tag and the bound Theme under a separate id tag. A tap reads the Theme back from
 * that id tag and hands it to the optional OnThemeClickListener.
 */
package com.dranorio.special.pad.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.data.bean.CommenData;
import com.dranorio.special.pad.data.bean.Theme;

public class ThemeClassCourseAdapter extends AbsCommenAdapter<Theme> {

	private OnThemeClickListener mOnThemeClickListener;
	/**
	 * Same caching and RGB_565 settings as the student list, with the class placeholder for
	 * loading, failure and empty URIs.
	 */
	private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(false).cacheInMemory(true).cacheOnDisk(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT).showImageOnLoading(R.drawable.class_default).showImageOnFail(R.drawable.class_default)
			.showImageForEmptyUri(R.drawable.class_default).bitmapConfig(Bitmap.Config.RGB_565).build();

	public ThemeClassCourseAdapter(Context context) {
		super(context);
	}

	@SuppressLint("InflateParams")
	@Override
	public View bindView(CommenData data, View convertView, ViewGroup parent) {
		Holder holder =null;
		if (convertView == null) {
			holder=new Holder();
			// Inflated without a parent, which is why the InflateParams lint warning is suppressed
			// on this method.
			convertView = mInflater.inflate(R.layout.item_theme_course, null);
			holder.imgView = (ImageView) convertView.findViewById(R.id.iv_item_theme_course);
			holder.txtView = (TextView) convertView.findViewById(R.id.tv_item_theme_course);
			convertView.setTag(holder);
		}
		else {
			holder=(Holder) convertView.getTag();
		}

		final Theme theme = (Theme) data;
		// The current theme goes under its own id tag, so the listener sees the theme bound last
		// even after the view is recycled.
		convertView.setTag(R.id.id_theme_data, theme);
		holder.txtView.setText(theme.name);

		// pictrueClass is the image URL loaded into the cell; the placeholder shows until it
		// arrives or if it fails.
		ImageLoader.getInstance().displayImage(theme.pictrueClass,holder.imgView,imageOptions);
		convertView.setClickable(true);
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap with no registered listener does nothing.
				if (mOnThemeClickListener != null) {
					mOnThemeClickListener.onThemeClickListener((Theme)v.getTag(R.id.id_theme_data));
				}
			}
		});
		return convertView;
	}

	class Holder
	{
		ImageView imgView;
		TextView txtView;
	}
	
	public interface OnThemeClickListener {
		void onThemeClickListener(Theme theme);
	}

	public void setOnThemeClickListener(OnThemeClickListener themeClickListener) {
		mOnThemeClickListener = themeClickListener;
	}

}
