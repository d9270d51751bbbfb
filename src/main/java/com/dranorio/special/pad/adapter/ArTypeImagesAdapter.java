/*
 * Shows AR apps as rows with a name and an icon loaded through Glide, and opens the resource list
 * for an app when its row is tapped. setArPicDataSet replaces the data set wholesale, and rows
 * read it by position. A tap hands the app's package, zip address and name to the hosting
 * ZYActivity, which starts the list inside its activity group.
 */
package com.dranorio.special.pad.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.activity.ArResourceListActivity;
import com.dranorio.special.pad.data.bean.AppArPic;
import com.dranorio.special.pad.framework.ZYActivity;

import java.util.ArrayList;

public class ArTypeImagesAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Starts empty so that getCount returns zero before any data is set.
     */
    private ArrayList<AppArPic> mArPicDataSet = new ArrayList<AppArPic>();
    private DisplayImageOptions imageOptions;

    public ArTypeImagesAdapter(Context context) {
        mContext = context;
        imageOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(false)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageOnLoading(R.drawable.res_default)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public int getCount() {
        return mArPicDataSet.size();
    }

    @Override
    public AppArPic getItem(int position) {
        return mArPicDataSet.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids are not stable when the data set changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflates a row only when no recycled one is given; its view lookups are kept in a holder
        // in the tag.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.ar_type_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final AppArPic appArPic = mArPicDataSet.get(position);
        holder.tv_ar_name.setText(appArPic.appName);
        Log.i("index",appArPic.indexChar);
        // Final copy of the holder so the failure callback can capture it.
        final ViewHolder holderRef = holder;
        // Loads the icon address with a resize query appended; on failure, the target shows the
        // error image and then requests the same address again.
        Glide.with(mContext).load(appArPic.appIcon+"?imageView2/0/w/400")
                .placeholder(R.drawable.image_loading)
                .error(R.drawable.image_load_error)
                .into(new GlideDrawableImageViewTarget(holder.iv_ar_icon) {
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        Glide.with(mContext).load(appArPic.appIcon+"?imageView2/0/w/400")
                                .placeholder(R.drawable.image_loading)
                                .error(R.drawable.image_load_error)
                                .into(holderRef.iv_ar_icon);
                        Log.i("e",appArPic.appIcon+"   ：  fail  "+e.getMessage());
                    }
                }
                );

        // Set again on every bind so that a recycled row opens the app it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context must be a ZYActivity, because the launch goes through its
                // startGroupActivity; the list screen is told to hide its title.
                Intent intent = new Intent();
                intent.setClass(mContext, ArResourceListActivity.class);
                intent.putExtra("app_package_key", appArPic.appPackage);
                intent.putExtra("show_title_key", false);
                intent.putExtra("zip_url_key", appArPic.zipUrl);
                intent.putExtra("appName",appArPic.appName);
                ((ZYActivity)mContext).startGroupActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Keeps the caller's list itself, not a copy, and does not refresh the view, so callers must
     * call notifyDataSetChanged afterwards.
     */
    public void setArPicDataSet(ArrayList<AppArPic> arPicDataSet) {
        this.mArPicDataSet = arPicDataSet;
    }

    public static abstract class DataSetStrategy{

        public abstract ArrayList<AppArPic> getStrategyDataSet();
    }

    private static class ViewHolder {

        ImageView iv_ar_icon;
        TextView tv_ar_name;

        /**
         * Finds the icon and name views once per inflated row.
         */
        public ViewHolder(View convertView){
            iv_ar_icon = (ImageView)convertView.findViewById(R.id.iv_ar_icon);
            tv_ar_name = (TextView)convertView.findViewById(R.id.tv_ar_name);
        }
    }
}
