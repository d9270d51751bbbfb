/*
 * Builds the body of a rating feedback dialog. It shows a star bar, an optional scrollable
 * description, and a paged image viewer with a position counter, plus either an image section or a
 * tappable video cover chosen by the template's media type. initData resets and then refills the
 * URL list, mark and description from a mark template, and createView reads them afterwards, so
 * initData has to run first. Tapping the video cover opens the video player activity with the
 * first media URL and closes the dialog.
 */
package com.dranorio.special.pad.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.activity.FeedbackVideoPlayActivity;
import com.dranorio.special.pad.adapter.FeedBackPagerAdapter;
import com.dranorio.special.pad.data.bean.FeedbackTemplate;
import com.dranorio.special.pad.data.bean.FeedbackTemplateMark;

import java.util.ArrayList;
import java.util.List;

public class ShareStarBuilder extends FeedBackDialog.Builder {
    private TextView tvPosition;
    private ViewPager viewPager;
    private TextView tvDescribes;
    private RatingBar ratingBar;
    private String describes;
    private int mark;
    /**
     * One list instance for the builder's life; initData clears and refills it rather than
     * replacing it.
     */
    private List<String> mImgUrls = new ArrayList<>();
    private LinearLayout mImgLayout;
    private LinearLayout mVideoLayout;
    private ImageView mVideoCoverImgView;
    /**
     * Media type from the template, where 0 means images and 1 means video; it is -1 until a mark
     * template supplies one, and -1 shows neither section.
     */
    private int type = -1;

    /**
     * Loader options: memory and disk caching, downsampling by an integer factor, RGB_565 bitmaps,
     * and a default drawable while the image loads.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .resetViewBeforeLoading(false).cacheInMemory(true).cacheOnDisk(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .showImageOnLoading(R.drawable.res_default).bitmapConfig(Bitmap.Config.RGB_565).build();

    private Context mCtx;

    public ShareStarBuilder(Context context) {
        super(context);
        mCtx = context;
    }

    public ShareStarBuilder(Context context, int theme) {
        super(context, theme);
        mCtx = context;
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_share_star, null);
        findViews(view);
        tvPosition.setText("1/" + mImgUrls.size());
        initPager();
        // Clamps the mark into 0..5, e.g. 7 shows five stars and -2 shows none.
        ratingBar.setRating(Math.max(0, Math.min(mark, 5)));
        if (TextUtils.isEmpty(describes)) {
            tvDescribes.setVisibility(View.GONE);
        } else {
            tvDescribes.setText(describes);
            tvDescribes.scrollTo(0, 0);//实现从第一行第一列显示
        }
        view.findViewById(R.id.tv_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        mImgLayout = (LinearLayout) view.findViewById(R.id.img_layout);
        mVideoLayout = (LinearLayout) view.findViewById(R.id.video_layout);
        mVideoCoverImgView = (ImageView) mVideoLayout.findViewById(R.id.video_cover_img);

        mVideoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent videoPlayIntent = new Intent(mCtx, FeedbackVideoPlayActivity.class);
                // Passes the first media URL under the "url" extra, the same entry the cover image
                // below is built from.
                videoPlayIntent.putExtra("url", mImgUrls.get(0));
                mCtx.startActivity(videoPlayIntent);
                mDialog.dismiss();
            }
        });

        // 0:图片；1:视频
        mImgLayout.setVisibility(View.GONE);
        // Both sections start hidden, and each is shown only when its type matches and at least
        // one URL exists, so an empty list or any other type leaves both hidden.
        mVideoLayout.setVisibility(View.GONE);

        if (type == 0 && mImgUrls.size() > 0) {
            mImgLayout.setVisibility(View.VISIBLE);
        }

        if (type == 1 && mImgUrls.size() > 0) {
            mVideoLayout.setVisibility(View.VISIBLE);

            // The cover is loaded from the first media URL with a fixed query suffix appended,
            // through the shared image loader using the caching options above.
            String coverImgUrl = mImgUrls.get(0) + "?vframe/png/offset/1/w/578/h/450";
            Log.i("imgurl", coverImgUrl);
            ImageLoader.getInstance().displayImage(coverImgUrl, mVideoCoverImgView, imageOptions);
        }

        return view;
    }

    @Override
    protected void initData(FeedbackTemplate feedbackTemplate) {
        // Resets the old content first, so a null or non-mark template yields an empty pager, zero
        // stars and a hidden description.
        mImgUrls.clear();
        mark = 0;
        describes = "";
        if (feedbackTemplate != null && feedbackTemplate instanceof FeedbackTemplateMark) {
            FeedbackTemplateMark feedbackTemplateMark = (FeedbackTemplateMark) feedbackTemplate;
            ArrayList<String> tempList = feedbackTemplateMark.mediaUrls;
            // A null media list is tolerated and leaves the URL list empty.
            if (tempList != null) {
                mImgUrls.addAll(tempList);
            }
            mark = feedbackTemplateMark.mark;
            describes = feedbackTemplateMark.describes;

            type = feedbackTemplateMark.mediaType;
        }
    }

    private void initPager() {
        final FeedBackPagerAdapter pagerAdapter = new FeedBackPagerAdapter(context, mImgUrls);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //没有用到
            }

            @Override
            public void onPageSelected(int position) {
                // Zero-based positions are shown one-based, e.g. position 0 of 4 pages reads
                // "1/4".
                tvPosition.setText((position + 1) + "/" + pagerAdapter.getCount());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void findViews(View view) {
        tvPosition = view.findViewById(R.id.tv_dialog_share_position);
        viewPager = view.findViewById(R.id.vv_dialog_share_img);
        ratingBar = view.findViewById(R.id.rb_dialog_mark);
        tvDescribes = view.findViewById(R.id.tv_dialog_describes);
        // Lets a long description scroll inside its own bounds instead of growing the dialog.
        tvDescribes.setMovementMethod(ScrollingMovementMethod.getInstance());
    }
}
