/*
 * Builds the body of a feedback dialog for a journey template. It shows a paged image viewer with
 * a "current/total" counter, one blue text row per journey input, and a close button. initData
 * copies the template's journey inputs and media URLs into fields, and createView reads those
 * fields while inflating, so the template has to be applied before the view is built.
 */
package com.dranorio.special.pad.dialog;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranorio.special.pad.R;
import com.dranorio.special.pad.adapter.FeedBackPagerAdapter;
import com.dranorio.special.pad.data.bean.FeedbackTemplate;
import com.dranorio.special.pad.data.bean.FeedbackTemplateJourney;

import java.util.ArrayList;
import java.util.List;

public class ShareResultBuilder extends FeedBackDialog.Builder {

    private TextView tvPosition;
    private ViewPager viewPager;
    private LinearLayout layoutJourney;
    /**
     * Media URLs for the pager; initData replaces this list with the template's own list rather
     * than filling it.
     */
    private List<String> mImgUrls = new ArrayList<>();
    private ArrayList<FeedbackTemplateJourney.JourneyInput> journeyInputs= new ArrayList<>();

    public ShareResultBuilder(Context context) {
        super(context);
    }

    public ShareResultBuilder(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_share_result, null);
        findViews(view);
        // The counter starts on the first page, e.g. three URLs give "1/3"; an empty list shows
        // "1/0".
        tvPosition.setText("1/" + mImgUrls.size());
        initPager();
        // Drops any children the inflated layout already holds, so only the generated rows remain,
        // each reading "input : value".
        layoutJourney.removeAllViews();
        for (FeedbackTemplateJourney.JourneyInput journeyInput : journeyInputs) {
            layoutJourney.addView(createJourneyTextView(journeyInput.input + " : " + journeyInput.value));
        }
        view.findViewById(R.id.tv_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        return view;
    }

    private void findViews(View parent) {
        layoutJourney = parent.findViewById(R.id.ll_dialog_journey);
        tvPosition = parent.findViewById(R.id.tv_dialog_share_position);
        viewPager = parent.findViewById(R.id.vv_dialog_share_img);
    }

    private void initPager() {
        final FeedBackPagerAdapter pagerAdapter = new FeedBackPagerAdapter(context, mImgUrls);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Positions are zero-based, so selecting position 2 of three pages shows "3/3".
                tvPosition.setText((position + 1) + "/" + pagerAdapter.getCount());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void initData(FeedbackTemplate feedbackTemplate) {
        // Only journey templates are taken; a null or other template leaves the earlier inputs and
        // URLs in place.
        if (feedbackTemplate != null && feedbackTemplate instanceof FeedbackTemplateJourney) {
            FeedbackTemplateJourney feedbackTemplateJourney = (FeedbackTemplateJourney) feedbackTemplate;
            journeyInputs = feedbackTemplateJourney.journeyInputs;
            mImgUrls = feedbackTemplateJourney.mediaUrls;
        }
    }

    private TextView createJourneyTextView(String txt) {
        TextView textView = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins and padding are raw pixels while the text size is in sp; each row fills the
        // width and is capped at two lines.
        params.topMargin = 10;
        textView.setLayoutParams(params);
        textView.setBackground(context.getResources().getDrawable(R.drawable.shape_corner_blue));
        textView.setLineSpacing(2, 0);
        textView.setMaxLines(2);
        textView.setPadding(5, 5, 5, 5);
        textView.setText(txt);
        textView.setTextColor(context.getResources().getColor(R.color.blue_65a7e9));
        textView.setTextSize(14);
        return textView;
    }
}
