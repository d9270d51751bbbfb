/*
 * Shows a media feedback template as a swipeable pager of images with a page counter, an optional
 * scrollable description, a close button and a share button. initData copies the template's media
 * URLs and description into builder fields. createView, which create calls next, builds the pager
 * from that list, and the share button starts shareOut from the base builder.
 */
package com.dranorio.special.pad.dialog;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dranorio.special.pad.R;
import com.dranorio.special.pad.adapter.FeedBackPagerAdapter;
import com.dranorio.special.pad.data.bean.FeedbackTemplate;
import com.dranorio.special.pad.data.bean.FeedbackTemplateMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * 类功能:分享图片类型
 */

public class ShareImgBuilder extends FeedBackDialog.Builder {


    private ViewPager viewPager;
    private TextView tvPosition;
    private TextView tvDescribes;
    /**
     * The same list instance is handed to the pager adapter, so it must be filled by initData
     * before createView runs.
     */
    private List<String> mData = new ArrayList<>();
    private String describes;

    public ShareImgBuilder(Context context) {
        super(context);
    }

    public ShareImgBuilder(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_share_img, null);
        tvPosition = (TextView) view.findViewById(R.id.tv_dialog_share_position);
        // The counter starts at the first page, for example "1/4" for four URLs.
        tvPosition.setText("1/" + mData.size());
        tvDescribes = (TextView) view.findViewById(R.id.tv_dialog_describes);
        tvDescribes.setMovementMethod(ScrollingMovementMethod.getInstance());
        viewPager = (ViewPager) view.findViewById(R.id.vv_dialog_share_img);

        if (TextUtils.isEmpty(describes)) {
            tvDescribes.setVisibility(View.GONE);
        } else {
            tvDescribes.setText(describes);
            tvDescribes.scrollTo(0, 0);
        }
        // Runs after viewPager is found above, since initPager sets the adapter and listener on
        // it.
        initPager();
        view.findViewById(R.id.tv_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        view.findViewById(R.id.tv_dialog_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareOut();
            }
        });
        return view;
    }

    private void initPager() {
        final FeedBackPagerAdapter pagerAdapter = new FeedBackPagerAdapter(context, mData);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pager positions start at zero, so selecting the third of four pages shows "3/4".
                tvPosition.setText(position + 1 + "/" + pagerAdapter.getCount());

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void initData(FeedbackTemplate feedbackTemplate) {
        // A null or non-media template returns early, keeping the URLs and description from any
        // earlier call.
        if (feedbackTemplate == null || !(feedbackTemplate instanceof FeedbackTemplateMedia)) {
            return;
        }
        FeedbackTemplateMedia feedbackTemplateMedia = (FeedbackTemplateMedia) feedbackTemplate;
        // Cleared before refilling, so a repeated create does not append to earlier URLs. A null
        // URL list leaves it empty.
        mData.clear();
        ArrayList<String> tempList = feedbackTemplateMedia.mediaUrls;
        if (tempList != null) {
            mData.addAll(tempList);
        }
        describes = feedbackTemplateMedia.describes;

    }
}
