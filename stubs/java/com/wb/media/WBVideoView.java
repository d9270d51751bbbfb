// Stand-in for com.wb.media.WBVideoView (a video player view that no registry serves), built on
// android.widget.VideoView: it adds the library's own listener shapes, buffering percentages,
// surface callbacks and the metadata read once the video is prepared.
package com.wb.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.widget.VideoView;

import java.util.HashMap;
import java.util.Map;

public class WBVideoView extends VideoView {

    public interface OnPreparedListener {
        void onPrepared(WBVideoView view);
    }

    public interface OnErrorListener {
        boolean onError(WBVideoView view, int what, int extra);
    }

    public interface OnLoadingPerListener {
        void onLoadingPer(WBVideoView view, int per);
    }

    public interface Callback {
        void viewCreated(WBVideoView view);

        void viewChanged(WBVideoView view, int width, int height);

        void viewDestroyed(WBVideoView view);
    }

    private OnPreparedListener mPreparedListener;
    private OnErrorListener mErrorListener;
    private OnLoadingPerListener mLoadingPerListener;
    private Map<String, String> mMetadata;

    public WBVideoView(Context context) {
        this(context, null);
    }

    public WBVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp != null) {
                    Map<String, String> metadata = new HashMap<String, String>();
                    metadata.put("v_width", String.valueOf(mp.getVideoWidth()));
                    metadata.put("v_height", String.valueOf(mp.getVideoHeight()));
                    mMetadata = metadata;
                    mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                        @Override
                        public void onBufferingUpdate(MediaPlayer player, int percent) {
                            if (mLoadingPerListener != null) {
                                mLoadingPerListener.onLoadingPer(WBVideoView.this, percent);
                            }
                        }
                    });
                }
                if (mPreparedListener != null) {
                    mPreparedListener.onPrepared(WBVideoView.this);
                }
            }
        });
        super.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return mErrorListener != null && mErrorListener.onError(WBVideoView.this, what, extra);
            }
        });
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mPreparedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mErrorListener = listener;
    }

    public void setOnLoadingPerListener(OnLoadingPerListener listener) {
        mLoadingPerListener = listener;
    }

    public void addCallback(final Callback callback) {
        getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                callback.viewCreated(WBVideoView.this);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                callback.viewChanged(WBVideoView.this, width, height);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                callback.viewDestroyed(WBVideoView.this);
            }
        });
    }

    /** Video width and height ("v_width", "v_height"); null until the video is prepared. */
    public Map<String, String> getMetadata() {
        return mMetadata;
    }
}
