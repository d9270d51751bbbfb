/*
 * Pages through a list of image URLs in a ViewPager, one inflated page per URL. instantiateItem
 * loads each image with Glide, caching on disk with DiskCacheStrategy.ALL and showing res_default
 * while loading and on error. A tap on the image opens an ImageAlertDialog for the same URL. The
 * page view itself is the key returned to the pager: isViewFromObject compares it by identity and
 * destroyItem removes it from the container.
 */
package com.dranorio.special.pad.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.dialog.ImageAlertDialog;
import com.dranorio.special.pad.manager.BitmapManager;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;

public class FeedBackPagerAdapter extends PagerAdapter {
    private LayoutInflater inflater;
    private List<String> mData;
    private Queue<View> mReusableViews;
    private Context context;
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .resetViewBeforeLoading(false)  // default
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .showImageOnLoading(R.drawable.res_default) // resource or drawable
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    public FeedBackPagerAdapter(Context context, List<String> data) {
        this.context  = context;
        inflater = LayoutInflater.from(context);
        mData = data;
        mReusableViews = new ArrayDeque<>(10);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view as its key, so an identity comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // A new page view is inflated on every call.
        View view  = inflater.inflate(R.layout.layout_share_img, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.img);
        Glide.with(context).load(mData.get(position)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.res_default).error(R.drawable.res_default).into(imageView);
        // The final position is captured, so the dialog always shows the URL of the page this
        // listener belongs to.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageAlertDialog.ImageDialogBuilder builder = new ImageAlertDialog.ImageDialogBuilder(context);
                builder.setUrl(mData.get(position));
                builder.create().show();
            }
        });
        // The page must be added to the container here; the pager only keeps the returned key.
        container.addView(view);
        return view;
    }

    /**
     * Binds a given page view: it loads the URL through BitmapManager and sets the same
     * tap-to-preview listener as instantiateItem.
     */
    private void bindData(View v, final int position) {
        ImageView imageView = (ImageView) v.findViewById(R.id.img);
        BitmapManager.getInstance().loadImgToView(mData.get(position), imageView, 20, 20);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageAlertDialog.ImageDialogBuilder builder = new ImageAlertDialog.ImageDialogBuilder(context);
                builder.setUrl(mData.get(position));
                builder.create().show();
            }
        });
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only View keys are removed, which covers every key instantiateItem returns.
        if (object instanceof View) {
            container.removeView((View) object);
        }
    }
}
