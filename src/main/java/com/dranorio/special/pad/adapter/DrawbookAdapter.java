/*
 * Lists picture-book entries, each row showing a month taken from the entry's year-month value,
 * its name, and a cover image loaded by Universal Image Loader. Rows are recycled through a Holder
 * kept in the view tag, and class_default stands in while loading, on failure and for an empty
 * URI.
 */
package com.dranorio.special.pad.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.data.bean.ArPicItemBean;

import java.util.List;

public class DrawbookAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private List<ArPicItemBean> mData;
	private DisplayImageOptions imageOptions;
	
	public DrawbookAdapter(Context mCtx,List<ArPicItemBean> data) {
		inflater = LayoutInflater.from(mCtx);
		mData = data;
		imageOptions = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(false)  // default
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.showImageOnLoading(R.drawable.class_default) // resource or drawable
				.showImageOnFail(R.drawable.class_default) // resource or drawable
				.showImageForEmptyUri(R.drawable.class_default)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
	
	@Override
	public int getCount() {
		// Equals the list size, including 0 for an empty list.
		return mData.size() == 0? 0 :mData.size();
	}

	/**
	 * Same value as getCount: the real number of entries.
	 */
	public int getTrueCount(){
		return mData.size();
	}
	
	@Override
	public Object getItem(int position) {
		// Positions wrap modulo the list size, e.g. 7 with 5 entries gives entry 2; a negative
		// position or an empty list gives null.
		return position < 0 || mData.size() == 0 ? null : mData.get(position % mData.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_drawbook, null);
			holder = new Holder();
			holder.layout = (RelativeLayout)convertView.findViewById(R.id.rl_item_drawbook_content);
			holder.tvDec = (TextView)convertView.findViewById(R.id.tv_item_drawbook_dec);
			holder.tvMonth = (TextView)convertView.findViewById(R.id.tv_item_drawbook_month);
			holder.imgView = (ImageView)convertView.findViewById(R.id.iv_item_drawbook_bg);
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		ArPicItemBean bean = (ArPicItemBean)getItem(position);
		// The last two digits of the year-month give the month, e.g. 201905 gives 5 followed by
		// the month suffix.
		String month = bean.getYearMonth() % 100 + "月份";
		holder.tvMonth.setText(month);
		holder.tvDec.setText(bean.getName());
		ImageLoader.getInstance().displayImage(bean.getPictrueClass(), holder.imgView, imageOptions);
		return convertView;
	}
	
	class Holder{
		RelativeLayout layout;
		TextView tvMonth;
		TextView tvDec;
		ImageView imgView;
	}
}
