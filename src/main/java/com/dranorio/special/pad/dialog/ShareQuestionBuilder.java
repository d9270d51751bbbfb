/*
 * Shows a multiple-choice feedback template: the question title, an optional description, the
 * submitted answer, and a list of lettered options that each have an image, plus a close button.
 * initData keeps the template when it is a FeedbackTemplateOption. createView copies its options
 * into the list that backs OptionAdapter, then sizes the ListView to the total height of its rows,
 * so every option shows without the list scrolling. OptionAdapter reuses row views through Holder
 * and loads images with Universal Image Loader.
 */
package com.dranorio.special.pad.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.data.bean.FeedbackTemplate;
import com.dranorio.special.pad.data.bean.FeedbackTemplateOption;

import java.util.ArrayList;

/**
 * 类功能:选择题
 */

public class ShareQuestionBuilder extends FeedBackDialog.Builder {

    private FeedbackTemplateOption feedbackTemplateOption;
    private ListView lvOptions;
    private TextView tvQuestion;
    private TextView tvDescribes;
    private TextView tvAnswer;
    private ArrayList<FeedbackTemplateOption.TemplateOption> options = new ArrayList<>();
    private OptionAdapter adapter;

    public ShareQuestionBuilder(Context context) {
        super(context);
    }

    public ShareQuestionBuilder(Context context, int theme) {
        super(context, theme);
    }


    @Override
    protected View createView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_share_question, null);
        findViews(view);
        // Without an option template, the text views keep their layout defaults and the list is
        // built from whatever options holds, which is empty on first use.
        if (feedbackTemplateOption != null) {
            tvQuestion.setText(feedbackTemplateOption.title);
            if (TextUtils.isEmpty(feedbackTemplateOption.describes)) {
                tvDescribes.setVisibility(View.GONE);
            } else {
                tvDescribes.setText(feedbackTemplateOption.describes);
            }

            // The answer is shown as stored, after a "submitted answer" label.
            tvAnswer.setText("提交答案：" + feedbackTemplateOption.answer);
            // Cleared before refilling, so options from an earlier create are not kept.
            options.clear();
            options.addAll(feedbackTemplateOption.options);
        }

        adapter = new OptionAdapter(context, options);
        lvOptions.setAdapter(adapter);
        // Must run after setAdapter, because it measures the rows through the adapter.
        relayoutListView(lvOptions);

        view.findViewById(R.id.tv_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        return view;
    }

    @Override
    protected void initData(FeedbackTemplate feedbackTemplate) {

        if (feedbackTemplate == null || !(feedbackTemplate instanceof FeedbackTemplateOption)) {
            return;
        }
        feedbackTemplateOption = (FeedbackTemplateOption) feedbackTemplate;
    }


    private void findViews(View parent) {
        tvQuestion = (TextView) parent.findViewById(R.id.tv_dialog_share_question);
        lvOptions = (ListView) parent.findViewById(R.id.lv_dialog_share_options);
        tvDescribes = (TextView) parent.findViewById(R.id.tv_dialog_share_describes);
        tvAnswer = (TextView) parent.findViewById(R.id.tv_dialog_share_answer);
    }


    /**
     * 重新布局listView
     */
    private void relayoutListView(ListView listView) {
        // An empty list returns early and keeps the height given by the layout.
        if (listView.getAdapter().getCount() == 0) {
            return;
        }
        // 计算高度
        int listViewHeight = 0;
        // Each row is built fresh without a recycled view and measured with no size limit (measure
        // with 0, 0), and the measured heights are summed.
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            View listItem = listView.getAdapter().getView(i, null, listView);
            listItem.measure(0, 0);
            listViewHeight = listViewHeight + listItem.getMeasuredHeight();
        }
        // Dividers sit only between rows, hence count minus one. For example, three 60px rows with
        // 2px dividers give 180 + 4 = 184.
        listViewHeight = listViewHeight + listView.getDividerHeight() * (listView.getAdapter().getCount() - 1);
        // 设置listView的新高度
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                listViewHeight);
        // Replaces the list's layout params with LinearLayout params of full width and the
        // computed fixed height.
        listView.setLayoutParams(params);
    }


    /**
     * Binds each option to a row that shows a letter label, the option text and its image.
     */
    class OptionAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<FeedbackTemplateOption.TemplateOption> data;
        private DisplayImageOptions imageOptions;


        public OptionAdapter(Context mCtx, ArrayList<FeedbackTemplateOption.TemplateOption> options) {
            inflater = LayoutInflater.from(mCtx);
            this.data = options;

            // Images are cached in memory and on disk, decoded as RGB_565 with in-sample scaling,
            // and show the default drawable while loading.
            imageOptions = new DisplayImageOptions.Builder()
                    .resetViewBeforeLoading(false)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .showImageOnLoading(R.drawable.res_default) // 加载前的图片
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply its position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // A new row is inflated and its views cached in a Holder; a recycled row reuses the
            // Holder stored in its tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_share_option, null);
                holder = new Holder();
                holder.tvOption = (TextView) convertView.findViewById(R.id.tv_item_share_option);
                holder.ivOption = (ImageView) convertView.findViewById(R.id.iv_item_share_option);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            FeedbackTemplateOption.TemplateOption option = data.get(position);
            // Adding 65 to the position gives the character code for 'A' at 0 and 'B' at 1, so the
            // third row reads "C : " followed by the option text.
            holder.tvOption.setText((char) (position + 65) + " : " + option.option);
            ImageLoader.getInstance().displayImage(option.imgUrl, holder.ivOption, imageOptions);
            return convertView;
        }

    }

    /**
     * Caches a row's views so that recycled rows skip findViewById.
     */
    class Holder {
        TextView tvOption;
        ImageView ivOption;
    }


}
