/*
 * Plays a local video file, whose path comes in the launching Intent, on a SurfaceView with a
 * play/pause button, an overlay play image, a seek bar and time labels. The first tap on either
 * play control builds a MediaPlayer and prepares it asynchronously. onPrepared then attaches the
 * surface and seek bar, starts playback and starts a thread that copies the position into the seek
 * bar while seekBarAutoFlag is true. mediaPlayer, isInitializtion, playPosition and
 * seekBarAutoFlag are shared by all callbacks: destroying the surface releases the player and
 * resets them so the next tap starts over, and onCompletion reloads the file and leaves it paused
 * near the start.
 */
package com.dranorio.special.pad.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dranorio.special.pad.R;
import com.dranorio.special.pad.framework.ZYActivity;
import com.dranorio.special.pad.view.AlwaysMarqueeTextView;

import java.io.File;
import java.io.IOException;

/**
 * 视频播放
 */
public class VideoPlayActivity extends ZYActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    private SurfaceView surface;
    private ImageView ivPre;
    private ImageView tvTips;
    boolean isPause = false;
    private MediaPlayer mediaPlayer;
    /**
     * On MSG_UPDATE_VIDEO_TIME, writes the raw position and duration in milliseconds, as
     * position/duration, into tv_current, replacing the title shown there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_VIDEO_TIME:
                    long currentPos = mediaPlayer.getCurrentPosition();
                    long dur = mediaPlayer.getDuration();
                    tv_current.setText(currentPos + "/" + dur);
                    break;
                default:
                    break;
            }
        }
    };
    private SeekBar seekBar;
    private TextView mCurrentPos;
    private TextView mTotalLen;
    /**
     * While true, the thread started by onPrepared keeps copying the position into the seek bar;
     * onPause, onCompletion and surfaceDestroyed clear it to end that loop.
     */
    private boolean seekBarAutoFlag = false;
    /**
     * Position in milliseconds that onPrepared seeks to when it is zero or more, after which
     * onPrepared sets it to -1. Example: the first preparation sees 0, seeks to 0 and leaves -1,
     * so a later preparation makes no seek.
     */
    private int playPosition = 0;
    private AlwaysMarqueeTextView tv_current;
    private long videoTimeLong;
    private String videoPath = "";
    /**
     * True once videoPlay has created a player; the play controls use it to choose between
     * creating a player and toggling the existing one, and it is cleared whenever the player is
     * released.
     */
    private boolean isInitializtion = false;
    private static final int MSG_UPDATE_VIDEO_TIME = 1;
    private File file;
    private LinearLayout rlControl;
    private ImageView tv_title;
    private SurfaceHolder surfaceHolder;
    private String originalUrl;//原视频URL

    @Override
    protected void createActivityImpl() {
        setContentView(R.layout.act_video_player); // 执行布局等相关工作
        initView();
    }

    /**
     * Reads the path, original URL and display name from the launching Intent, binds the views and
     * registers the surface callback; playback waits for a tap on a play control.
     */
    private void initView() {

        Intent intent = getIntent();
        videoPath = intent.getStringExtra("path");
        originalUrl = intent.getStringExtra("originalUrl");
        String name = intent.getStringExtra("name");
        ivPre = (ImageView) findViewById(R.id.ivPre);  // 播放
        tv_title = (ImageView) findViewById(R.id.tv_title);
        tvTips = (ImageView) findViewById(R.id.tvTips);// 播放图片
        surface = (SurfaceView) findViewById(R.id.gplayer_surfaceview);
        rlControl = (LinearLayout) findViewById(R.id.rlControl);
        seekBar = (SeekBar) findViewById(R.id.sb_progress);
        mCurrentPos = (TextView) findViewById(R.id.current_time);
        mTotalLen = (TextView) findViewById(R.id.total_time);
        tv_current = (AlwaysMarqueeTextView) findViewById(R.id.tv_current);

        tv_current.setText(name);
        tv_current.requestFocus();
        surfaceHolder = surface.getHolder();
        surfaceHolder.addCallback(new SurfaceViewListener());
        surface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        initListener();
    }

    /**
     * 创建播放器并异步准备本地视频
     */
    private void videoPlay() {
        // A missing file only shows a toast and leaves isInitializtion false, so each later tap on
        // play checks the path again.
        file = new File(videoPath);
        if (!file.exists()) {
            Toast.makeText(this, "视频文件路径错误", Toast.LENGTH_SHORT).show();
        } else {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.reset(); // 把各项参数恢复到初始状态
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            isInitializtion = true;
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            try {
                mediaPlayer.setDataSource(file.getAbsolutePath());
                mediaPlayer.prepareAsync(); // 准备完成后在onPrepared中播放
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 监听器
     */
    private void initListener() {
        tv_title.setOnClickListener(new View.OnClickListener() {//退出
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /**
         * 显示/隐藏 界面布局
         */
        surface.setOnClickListener(new View.OnClickListener() {//屏幕点击事件
            @Override
            public void onClick(View v) {
                // Shows or hides the control bar and the exit button together, keyed on the
                // control bar's current visibility.
                if (rlControl.getVisibility() == View.VISIBLE) {
                    rlControl.setVisibility(View.GONE);
                    tv_title.setVisibility(View.GONE);
                } else {
                    rlControl.setVisibility(View.VISIBLE);
                    tv_title.setVisibility(View.VISIBLE);
                }
            }
        });

        ivPre.setOnClickListener(new View.OnClickListener() {//播放/暂停
            @Override
            public void onClick(View v) {
                // The first tap creates and prepares the player; after that each tap toggles pause
                // and start, showing the overlay play image while paused and setting the button
                // icon to the action the next tap takes.
                if (!isInitializtion) {
                    videoPlay();
                } else {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        tvTips.setVisibility(View.VISIBLE);
                        ivPre.setImageResource(R.drawable.selector_video_play);
                    } else {
                        mediaPlayer.start();
                        tvTips.setVisibility(View.GONE);
                        ivPre.setImageResource(R.drawable.selector_video_pause);
                    }
                }

            }
        });
        tvTips.setOnClickListener(new View.OnClickListener() {//播放
            @Override
            public void onClick(View v) {
                // Same logic as the play/pause button, so both controls keep tvTips and the ivPre
                // icon in step.
                if (!isInitializtion) {
                    videoPlay();
                } else {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        tvTips.setVisibility(View.VISIBLE);
                        ivPre.setImageResource(R.drawable.selector_video_play);
                    } else {
                        mediaPlayer.start();
                        tvTips.setVisibility(View.GONE);
                        ivPre.setImageResource(R.drawable.selector_video_pause);
                    }
                }

            }
        });
    }

    @Override
    protected void clearActivityImpl() {

    }

    @Override
    protected void onPause() {
        // isPlaying throws IllegalStateException on a released or uninitialized player, which the
        // catch absorbs.
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    playPosition = mediaPlayer.getCurrentPosition();
                    mediaPlayer.pause();
                    seekBarAutoFlag = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Toast.makeText(VideoPlayActivity.this, "播放出错", Toast.LENGTH_SHORT).show();
        // Returning false makes MediaPlayer call onCompletion next, which either reloads the file
        // or drops the player.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Removes the view's background, which would otherwise be drawn over the video.
        surface.setBackground(null);
        if (playPosition >= 0) {
            mp.seekTo(playPosition);
            playPosition = -1;
        }
        seekBarAutoFlag = true;
        // The seek bar range is the duration in milliseconds, so its progress values pass straight
        // to seekTo.
        seekBar.setMax(mp.getDuration());
        videoTimeLong = mp.getDuration();
        // A new listener is attached on each preparation because surfaceDestroyed and a failed
        // reload detach it.
        seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener());
        mp.start();
        ivPre.setImageResource(R.drawable.selector_video_pause);
        tvTips.setVisibility(View.GONE);
        mp.setDisplay(surfaceHolder);
        // Each preparation starts one more polling thread, which runs until seekBarAutoFlag is
        // cleared.
        new Thread(seekBarRunnable).start();
        mp.setScreenOnWhilePlaying(true);
        surfaceHolder.setKeepScreenOn(true);
    }


    @Override
    public void onCompletion(final MediaPlayer mp) {
        // Fills the seek bar to the duration stored by onPrepared and stops the polling thread.
        seekBar.setProgress(Integer.parseInt(String.valueOf(videoTimeLong)));
        seekBarAutoFlag = false;
        try {
            // 重新加载视频并停在开头，等待再次播放
            mp.reset();
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setDataSource(VideoPlayActivity.this, Uri.parse(file.getAbsolutePath()));
            mp.setDisplay(surfaceHolder);
            mp.prepare();
            mp.start();
            // After 100 ms of playback the reloaded video is paused and the play image and icon
            // are shown, so the next tap resumes from there.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The surface, and the player with it, may have gone meanwhile.
                    if (mp == mediaPlayer) {
                        mp.pause();
                    }
                    tvTips.setVisibility(View.VISIBLE);
                    ivPre.setImageResource(R.drawable.selector_video_play);
                }
            }, 100);
        } catch (Exception e) {
            // The file could not be reloaded: the player is dropped, so the next tap on play
            // builds a new one.
            mp.release();
            mediaPlayer = null;
            isInitializtion = false;
            seekBar.setOnSeekBarChangeListener(null);
        }
    }

    /**
     * Keeps the player in step with the seek bar: a user drag seeks, touch start and end pause and
     * resume, and every progress change, including those from the polling thread, refreshes the
     * time labels.
     */
    private class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            if (progress >= 0) {
                if (fromUser) {
                    mediaPlayer.seekTo(progress);
                }
                long currentPos = mediaPlayer.getCurrentPosition();
                mCurrentPos.setText(formatSecondMillions(currentPos) + "/");
                long dur = mediaPlayer.getDuration();
                mTotalLen.setText(formatSecondMillions(dur));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mediaPlayer.pause();
            tvTips.setVisibility(View.VISIBLE);
            ivPre.setImageResource(R.drawable.selector_video_play);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mediaPlayer.start();
            tvTips.setVisibility(View.GONE);
            ivPre.setImageResource(R.drawable.selector_video_pause);
        }

    }

    /**
     * Only surfaceDestroyed acts; the display is attached to the player in onPrepared.
     */
    private class SurfaceViewListener implements SurfaceHolder.Callback {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (mediaPlayer != null) {
                // Clearing the flag ends the polling thread's loop.
                seekBarAutoFlag = false;
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                playPosition = -1;
                mediaPlayer.release();
                mediaPlayer = null;
                isInitializtion = false;
                // The seek bar drives the player; onPrepared of the next one attaches it again.
                seekBar.setOnSeekBarChangeListener(null);
            }
        }
    }

    /**
     * 将毫秒格式化为 hh:mm:ss
     */
    public String formatSecondMillions(long secondMillions) {
        // Splits the value into hours, minutes and seconds by integer division, dropping leftover
        // milliseconds, and pads single digits with a zero; zero or negative parts stay 00.
        // Example: 3,725,000 gives h=1, m=(3,725,000-3,600,000)/60,000=2,
        // s=(125,000-120,000)/1,000=5, so 01:02:05.
        String hh = "00";
        String mm = "00";
        String ss = "00";
        final int sh = 60 * 60 * 1000;
        final int sm = 60 * 1000;
        final int ms = 1000;
        int h = (int) (secondMillions / sh);
        if (h > 9) {
            hh = String.valueOf(h);
        } else if (h > 0 && h < 10) {
            hh = "0" + h;
        }
        int m = (int) ((secondMillions - h * sh) / sm);
        if (m > 9) {
            mm = String.valueOf(m);
        } else if (m > 0 && m < 10) {
            mm = "0" + m;
        }
        int s = (int) ((secondMillions - h * sh - m * sm) / ms);
        if (s > 9) {
            ss = String.valueOf(s);
        } else if (s > 0 && s < 10) {
            ss = "0" + s;
        }

        return hh + ":" + mm + ":" + ss;
    }

    /**
     * Runs on its own thread from onPrepared, setting the seek bar's progress to the player's
     * position whenever it is playing, until seekBarAutoFlag turns false; any exception ends the
     * thread.
     */
    private Runnable seekBarRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                while (seekBarAutoFlag) {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        seekBar.setProgress(mediaPlayer.getCurrentPosition());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

}
