/*
 * Builds the body of a video feedback dialog. It shows an optional scrollable description, a video
 * cover that opens the player activity when tapped, a close button and a share button. initData
 * takes the description and the first media URL from a media template. findViews, which createView
 * calls, builds the cover address from that URL straight away, so initData must run before the
 * view is created.
 */
package com.dranorio.special.pad.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.activity.FeedbackVideoPlayActivity;
import com.dranorio.special.pad.data.bean.FeedbackTemplate;
import com.dranorio.special.pad.data.bean.FeedbackTemplateMedia;

public class ShareVideoBuilder extends FeedBackDialog.Builder {
    private TextView tvDescribes;
    private String describes;
    /**
     * First media URL of the template, used both for the cover image and as the URL handed to the
     * player.
     */
    private String url;
    private ImageView mVideoCoverImgView;
    private RelativeLayout mVideoLayout;

    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .resetViewBeforeLoading(false).cacheInMemory(true).cacheOnDisk(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .showImageOnLoading(R.drawable.res_default).bitmapConfig(Bitmap.Config.RGB_565).build();

    private Context mCtx;

    public ShareVideoBuilder(Context context) {
        super(context);
        mCtx = context;
    }

    public ShareVideoBuilder(Context context, int theme) {
        super(context, theme);
        mCtx = context;
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_share_video, null);
        findViews(view);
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
                dismissDialog();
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

    private void findViews(View parent) {
        tvDescribes = parent.findViewById(R.id.tv_dialog_share_describes);
        tvDescribes.setMovementMethod(ScrollingMovementMethod.getInstance());

        mVideoCoverImgView = (ImageView) parent.findViewById(R.id.video_cover_img);
        mVideoLayout = (RelativeLayout) parent.findViewById(R.id.video_layout);

        // A tap passes the URL under the "url" extra to the player activity and then closes the
        // dialog.
        mVideoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent videoPlayIntent = new Intent(mCtx, FeedbackVideoPlayActivity.class);
                videoPlayIntent.putExtra("url", url);
                mCtx.startActivity(videoPlayIntent);
                mDialog.dismiss();
            }
        });

        // The cover address is the video URL plus a fixed query suffix, whose size values differ
        // from the star dialog's suffix.
        String coverImgUrl = url + "?vframe/png/offset/1/w/478/h/350";
        Log.i("imgurl", coverImgUrl);

        ImageLoader.getInstance().displayImage(coverImgUrl, mVideoCoverImgView, imageOptions);
    }

    @Override
    protected void initData(FeedbackTemplate feedbackTemplate) {
        // A null or non-media template changes nothing, so the previous description and URL stay.
        if (feedbackTemplate != null && feedbackTemplate instanceof FeedbackTemplateMedia) {
            FeedbackTemplateMedia feedbackTemplateMedia = (FeedbackTemplateMedia) feedbackTemplate;
            describes = feedbackTemplateMedia.describes;

            // Only index 0 is read; an empty list leaves url at its previous value.
            if (feedbackTemplateMedia.mediaUrls.size() > 0) {
                url = feedbackTemplateMedia.mediaUrls.get(0);
            }
        }
    }
}
