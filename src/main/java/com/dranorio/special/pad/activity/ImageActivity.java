package com.dranorio.special.pad.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.dranorio.special.pad.Constant;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.framework.ZYActivity;
import com.dranorio.special.pad.view.CustomImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pager of remote images passed in the intent, opening on the one equal to
 * originalUrl. initView reads the extras, initPageAdapter builds one page per URL and starts a
 * Glide load for each, and PageChangeListener keeps the "n/total" label current. The viewer
 * finishes from its close button, when paused, or on an ACTION_EXIT_AR_IMAGE broadcast, whose
 * receiver is registered in createActivityImpl and unregistered in onDestroy.
 */
public class ImageActivity extends ZYActivity {

    /**
     * Intent extra holding the ArrayList<String> of image URLs; initView needs it to be present.
     */
    public static final String KEY_IMAGE_URLS = "key_image_urls";
    private static final String ACTION_EXIT_AR_IMAGE = "action_exit_ar_image";

    private PagerAdapter adapter;
    private ViewPager mViewPager;
    private List<View> viewPages = new ArrayList<>();
    private ArrayList<String> urls = new ArrayList<>();

    private Bitmap bitmap;
    private String filePath;
    private CustomImageView close;
    private ImageView photo;
    /**
     * Suffix appended to every image URL; initPageAdapter replaces it with one of two fixed values
     * chosen by Constant.IS_LIMIT_DEVICE.
     */
    private String imageHandle = "?imageView2/0/w/1000";
    private String originalUrl;
    private TextView pageIndexTextView;
    private PageChangeListener mOnPageChangeListener;

    @Override
    protected void createActivityImpl() {
        setContentView(R.layout.activity_imageactivity_layout);
        initView();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_EXIT_AR_IMAGE);
        registerReceiver(mExitReceiver, filter);
    }

    private void initView() {
        close = (CustomImageView) findViewById(R.id.photo_close);
        photo = (ImageView) findViewById(R.id.photo_img);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        pageIndexTextView = (TextView) findViewById(R.id.pageindex);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishZyActivity();
            }
        });
        Intent intent = getIntent();
        originalUrl = intent.getStringExtra("originalUrl");
        filePath = intent.getStringExtra("filePath");
        ArrayList<String> imgs = intent.getStringArrayListExtra(KEY_IMAGE_URLS);
        urls.clear();
        urls.addAll(imgs);
        // If originalUrl is not in the list, index is -1: the pager falls back to the first page
        // but the label reads 0/N.
        int index=imgs.indexOf(originalUrl);
        mOnPageChangeListener=new PageChangeListener();
        initPageAdapter(urls);
        mViewPager.setAdapter(adapter);
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
        mViewPager.setCurrentItem(index);
        // The label is set directly here, e.g. index 2 of 5 URLs shows 3/5.
        pageIndexTextView.setText((index+1)+"/"+urls.size());
    }



    private void initPageAdapter(ArrayList<String> imgs) {
        if (Constant.IS_LIMIT_DEVICE) {
            imageHandle = "?imageView2/0/w/1000";
        } else {
            imageHandle = "?imageView2/0/w/2000";
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        // Every URL gets its own inflated page up front, so all images start loading when the
        // screen opens rather than as pages are swiped.
        for (final String img : imgs) {
            View page = inflater.inflate(R.layout.adapter_image_activity_adapter, null);
            final ImageView imgView = (ImageView) page.findViewById(R.id.imageview);
            Log.i("img", img + imageHandle);
            Glide.with(this).load(img + imageHandle).placeholder(R.drawable.image_loading).error(R.drawable.image_load_error).into(new GlideDrawableImageViewTarget(imgView) {

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    // retry the same image once
                    Glide.with(ImageActivity.this).load(img + imageHandle).placeholder(R.drawable.image_loading).error(R.drawable.image_load_error).into(imgView);
                    Log.i("e", img+"   ："+"  fail  " + e.getMessage());
                }
            });
            viewPages.add(page);
        }

        // Serves the prebuilt pages: instantiateItem adds the stored view and returns it as the
        // key, isViewFromObject matches that key by identity, and destroyItem only detaches the
        // view, so it can be added again later.
        adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return viewPages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(viewPages.get(position));

            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = viewPages.get(position);
                ImageView img = (ImageView) view.findViewById(R.id.imageview);
                container.addView(view);
                return view;
            }
        };
    }

    /**
     * Finishes the activity whenever an ACTION_EXIT_AR_IMAGE broadcast arrives.
     */
    private BroadcastReceiver mExitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the stored one so that initView reads the new URL list and
        // starting image.
        setIntent(intent);
        initView();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the foreground ends the viewer, so it never comes back to the same pages.
        finish();
    }



    @Override
    protected void clearActivityImpl() {
        // Detaches the page listener so it no longer updates the label.
        mViewPager.removeOnPageChangeListener(mOnPageChangeListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mExitReceiver != null) {
            unregisterReceiver(mExitReceiver);
        }
    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Position is zero-based; e.g. the third of 4 pages shows 3/4.
            pageIndexTextView.setText((position+1)+"/"+urls.size());
        }

    }
}
