/*
 * Plays one local video file on a SurfaceView, with a seek bar, elapsed and total time labels, and
 * play/pause controls. The intent supplies the file path, a display name and a source flag.
 * Nothing plays until the play button or the overlay tip is tapped; that tap calls videoPlay,
 * which creates a MediaPlayer and prepares it asynchronously. onPrepared then restores any pending
 * position, sizes the seek bar to the duration, starts playback and launches a thread that copies
 * the position into the seek bar while seekBarAutoFlag is set. onPause, onCompletion and surface
 * destruction each clear that flag, and surface destruction also releases the player so the next
 * tap builds a new one.
 */
package com.dranorio.special.pad.activity;

import android.app.Activity;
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
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dranorio.special.pad.R;
import com.dranorio.special.pad.framework.ZYActivity;
import com.dranorio.special.pad.view.AlwaysMarqueeTextView;

import java.io.File;
import java.io.IOException;


/**
 * Registers itself as the player's prepared, completion and error listener, so those callbacks
 * read and change this activity's fields directly.
 */
public class BJQVideoPlayActivity extends ZYActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener
{
    private TextView mCurrentPos;
    private TextView mTotalLen;
    private TextView mBackBtnText;
    private RelativeLayout mBackBtnLayout;
    private TextView mVideoOptionBtn;
    private LinearLayout rlControl;
    private ImageView ivPre;

    private ImageView tv_title;
    private ImageView tvTips;
    private AlwaysMarqueeTextView tv_current;
    private SurfaceView surface;
    private SeekBar seekBar;

     private MediaPlayer mediaPlayer;

    /**
     * Duration in milliseconds, captured in onPrepared; onCompletion pushes it into the seek bar
     * so the bar ends full.
     */
    private long videoTimeLong;
    boolean isPause = false;
    /**
     * Loop condition of seekBarRunnable. It is set in onPrepared and cleared by onPause,
     * onCompletion and surfaceDestroyed, which lets the updater thread exit.
     */
    private boolean seekBarAutoFlag = false;
    private SurfaceHolder surfaceHolder;

    /**
     * Milliseconds to seek to once the player is prepared. It starts at 0, so a first play starts
     * from the beginning, and -1 means no seek is pending; onPause stores the current position
     * here.
     */
    private int playPosition = 0;
    private String videoPath = "";

    /**
     * True once videoPlay has created a player. The play controls use it to choose between
     * building a player and toggling pause.
     */
    private boolean isInitializtion = false;

    private File file;

    private String originalUrl;


    /**
     * A value of 0 selects the first back label and the confirm-style option button; any other
     * value selects the second label and the delete-style button.
     */
    private int videoFromFlag = 0;

    public static final int PLAY_VIDEO_REQUESTCODE = 1010;

    /**
     * Intent extra read into videoFromFlag; it defaults to 0 when absent.
     */
    public static final String KEY_VIDEO_FROM = "key_video_from";

    @Override
    protected void createActivityImpl()
    {
        setContentView(R.layout.bjq_video_player_layout);

        // initView must run after setContentView because it looks up views in this layout.
        initView();
    }

    private void initView()
    {
        Intent intent = getIntent();
        // The path extra names the local file that videoPlay opens later, and name only feeds the
        // scrolling title.
        videoPath = intent.getStringExtra("path");
        originalUrl = intent.getStringExtra("originalUrl");
        String name = intent.getStringExtra("name");
        videoFromFlag = intent.getIntExtra(KEY_VIDEO_FROM, 0);

        ivPre = (ImageView) findViewById(R.id.ivPre);
        tv_title = (ImageView) findViewById(R.id.tv_title);
        tvTips = (ImageView) findViewById(R.id.tvTips);
        tv_current = (AlwaysMarqueeTextView) findViewById(R.id.tv_current);
        seekBar = (SeekBar) findViewById(R.id.sb_progress);
        surface = (SurfaceView) findViewById(R.id.gplayer_surfaceview);
        rlControl = (LinearLayout) findViewById(R.id.rlControl);


        mCurrentPos = (TextView) findViewById(R.id.current_time);
        mTotalLen = (TextView) findViewById(R.id.total_time);

        mBackBtnText = (TextView) findViewById(R.id.back_btn_text);
        mVideoOptionBtn = (TextView) findViewById(R.id.btn_video_option_confirm);
        mBackBtnLayout = (RelativeLayout) findViewById(R.id.btn_back_layout);
        mVideoOptionBtn.setOnClickListener(onClickListener);
        mBackBtnLayout.setOnClickListener(onClickListener);

        if (videoFromFlag == 0)
        {
            mBackBtnText.setText("视频");
            mVideoOptionBtn.setBackgroundResource(R.drawable.btn_video_confirm);
        }
        else
        {
            mBackBtnText.setText("内容编辑");
            mVideoOptionBtn.setBackgroundResource(R.drawable.btn_video_delete);
        }

        tv_current.setText(name);
        tv_current.requestFocus();
        surfaceHolder = surface.getHolder();
        // The callback acts only on surface destruction, where it releases the player together
        // with the surface.
        surfaceHolder.addCallback(new SurfaceViewListener());
        // The push-buffer type is needed for MediaPlayer output on older Android versions and is
        // ignored on newer ones.
        surface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        initListener();

    }

    private void videoPlay()
    {
        file = new File(videoPath);
        // When the file is missing, only a toast is shown and isInitializtion stays false, so the
        // next tap tries again.
        if (!file.exists())
        {
            Toast.makeText(this, "视频文件路径错误", Toast.LENGTH_SHORT).show();
        }
        else
        {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Set before preparation completes so that a further tap does not create a second
            // player.
            isInitializtion = true;
            mediaPlayer.setOnPreparedListener(BJQVideoPlayActivity.this);
            mediaPlayer.setOnCompletionListener(BJQVideoPlayActivity.this);
            mediaPlayer.setOnErrorListener(BJQVideoPlayActivity.this);

            try
            {
                mediaPlayer.setDataSource(file.getAbsolutePath());
                // prepareAsync returns at once; playback begins in onPrepared.
                mediaPlayer.prepareAsync();

            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    private void initListener()
    {
        // The title image closes the player without setting a result.
        tv_title.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        surface.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The control bar and the title image are always shown or hidden together.
                if (rlControl.getVisibility() == View.VISIBLE)
                {
                    rlControl.setVisibility(View.GONE);

                    tv_title.setVisibility(View.GONE);
                }
                else
                {
                    tv_title.setVisibility(View.VISIBLE);
                    rlControl.setVisibility(View.VISIBLE);

                }
            }
        });


        // The first tap builds and prepares the player. Later taps pause or resume it, showing the
        // tip overlay while paused and switching the button icon to the next action.
        ivPre.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                if (!isInitializtion)
                {
                    videoPlay();
                }
                else
                {
                    if (mediaPlayer.isPlaying())
                    {
                        mediaPlayer.pause();
                        tvTips.setVisibility(View.VISIBLE);
                        ivPre.setImageResource(R.drawable.selector_video_play);
                    }
                    else
                    {
                        mediaPlayer.start();
                        tvTips.setVisibility(View.GONE);
                        ivPre.setImageResource(R.drawable.selector_video_pause);
                    }
                }

            }
        });

        // Same logic as ivPre, so tapping the overlay tip behaves like the play button.
        tvTips.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (!isInitializtion)
                {
                    videoPlay();
                }
                else
                {
                    if (mediaPlayer.isPlaying())
                    {
                        mediaPlayer.pause();
                        tvTips.setVisibility(View.VISIBLE);
                        ivPre.setImageResource(R.drawable.selector_video_play);
                    }
                    else
                    {
                        mediaPlayer.start();
                        tvTips.setVisibility(View.GONE);
                        ivPre.setImageResource(R.drawable.selector_video_pause);
                    }
                }

            }
        });

    }

    @Override
    protected void onPause()
    {
        try
        {
            // Saves the position into playPosition and pauses; clearing the flag stops the updater
            // thread. Exceptions from the player are logged so that super.onPause still runs.
            if (mediaPlayer != null && mediaPlayer.isPlaying())
            {
                playPosition = mediaPlayer.getCurrentPosition();
                mediaPlayer.pause();
                seekBarAutoFlag = false;
                ivPre.setImageResource(R.drawable.selector_video_play);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * The seek bar max equals the duration in milliseconds, so progress values are positions in
     * ms; for example, progress 75000 shows "00:01:15/".
     */
    private class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener
    {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            if (progress >= 0)
            {
                // Only user drags seek. The updater thread's setProgress also lands here with
                // fromUser false and only refreshes the time labels.
                if (fromUser)
                {
                    mediaPlayer.seekTo(progress);
                }

                final long integralCurrentPosition = mediaPlayer.getCurrentPosition();

                mCurrentPos.setText(formatSecondMillions(integralCurrentPosition) + "/");

                final long localDuration = mediaPlayer.getDuration();

                mTotalLen.setText(formatSecondMillions(localDuration));
            }
        }

        /**
         * Playback pauses while the thumb is dragged. onStopTrackingTouch always resumes it,
         * whatever the state was before the drag.
         */
        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
            mediaPlayer.pause();
            tvTips.setVisibility(View.VISIBLE);
            ivPre.setImageResource(R.drawable.selector_video_play);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
            mediaPlayer.start();
            tvTips.setVisibility(View.GONE);
            ivPre.setImageResource(R.drawable.selector_video_pause);
        }

    }

    private final static int MSG_UPDATE_VIDEO_TIME = 1;
    /**
     * On MSG_UPDATE_VIDEO_TIME, writes the raw millisecond position and duration, such as
     * "5000/120000", into the title view.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {

            switch (msg.what)
            {
                case MSG_UPDATE_VIDEO_TIME:
                    final long integralCurrentPosition = mediaPlayer.getCurrentPosition();
                    final long localDuration = mediaPlayer.getDuration();
                    tv_current.setText(integralCurrentPosition + "/" + localDuration);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        // Returning false leaves the error unhandled, so MediaPlayer then calls onCompletion,
        // which reloads the file.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer player)
    {

        // Clears the SurfaceView background, which would otherwise be drawn over the video frames.
        surface.setBackground(null);
        // Resetting to -1 after the seek keeps a later preparation from seeking again.
        if (playPosition >= 0)
        {
            player.seekTo(playPosition);
            playPosition = -1;
        }

        seekBarAutoFlag = true;
        // The seek bar range is 0 to the duration in milliseconds.
        seekBar.setMax(player.getDuration());
        videoTimeLong = player.getDuration();
        seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener());

        player.start();
        ivPre.setImageResource(R.drawable.selector_video_pause);
        tvTips.setVisibility(View.GONE);
        player.setDisplay(surfaceHolder);
        // A new updater thread is started for each preparation, and it exits once seekBarAutoFlag
        // goes false.
        new Thread(seekBarRunnable).start();

        // Keeps the screen awake during playback, both through the player and through the surface.
        player.setScreenOnWhilePlaying(true);
        surfaceHolder.setKeepScreenOn(true);

    }

    private class SurfaceViewListener implements SurfaceHolder.Callback
    {

        @Override
        public void surfaceCreated(SurfaceHolder holder)
        {
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
        {
        }

        /**
         * The player is released with the surface, and the resume position is dropped (-1). The
         * seek bar lets go of the player until the next play tap, which starts again from the
         * beginning.
         */
        @Override
        public void surfaceDestroyed(SurfaceHolder holder)
        {
            // Nothing is done if play was never tapped or the player has already been released.
            if (mediaPlayer != null)
            {
                seekBarAutoFlag = false;
                if (mediaPlayer.isPlaying())
                    mediaPlayer.stop();
                playPosition = -1;
                seekBar.setOnSeekBarChangeListener(null);
                mediaPlayer.release();
                mediaPlayer = null;
                isInitializtion = false;
            }
        }

    }

    // Keeps the seek bar in step with playback until seekBarAutoFlag is cleared
    private Runnable seekBarRunnable = new Runnable()
    {

        @Override
        public void run()
        {
            try
            {

                // Loops without sleeping, reading the player each pass, and stops as soon as
                // another method clears the flag.
                while (seekBarAutoFlag)
                {
                    if (mediaPlayer != null && mediaPlayer.isPlaying())
                    {
                        seekBar.setProgress(mediaPlayer.getCurrentPosition());
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
    };

    /**
     * Splits milliseconds into hours, minutes and seconds, each padded to two digits. For example,
     * 3725000 gives h=1, m=2, s=5 and returns "01:02:05". Fractions of a second are dropped, and 0
     * gives "00:00:00".
     */
    public String formatSecondMillions(long secondMillions)
    {
        String hh = "00";
        String mm = "00";
        String ss = "00";


        int h = (int) (secondMillions / (60 * 60 * 1000));
        // Zero parts keep the "00" default; hours above 9 are printed in full, so 100 hours shows
        // as "100".
        if (h > 9)
        {
            hh = String.valueOf(h);
        }
        else if (h > 0 && h < 10)
        {
            hh = "0" + h;
        }

        int m = (int) ((secondMillions - (h * 60 * 60 * 1000)) / (60 * 1000));
        if (m > 9)
        {
            mm = String.valueOf(m);
        }
        else if (m > 0 && m < 10)
        {
            mm = "0" + m;
        }

        int s = (int) ((secondMillions - (h * 60 * 60 * 1000) - (m * 60 * 1000)) / 1000);
        if (s > 9)
        {
            ss = String.valueOf(s);
        }
        else if (s > 0 && s < 10)
        {
            ss = "0" + s;
        }
        return hh + ":" + mm + ":" + ss;
    }

    @Override
    public void onCompletion(MediaPlayer player)
    {
        // Sets the bar to the full duration recorded in onPrepared, since the updater thread may
        // have stopped short of the end.
        seekBar.setProgress(Integer.parseInt(String.valueOf(videoTimeLong)));
        seekBarAutoFlag = false;
        // Reload the file and hold it paused at the start so it can be replayed
        try
        {
            // The same player instance is reset and prepared synchronously, so the seek bar
            // listener and isInitializtion stay valid.
            player.reset();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(BJQVideoPlayActivity.this, Uri.parse(file.getAbsolutePath()));
            player.setDisplay(surfaceHolder);
            player.prepare();
            player.start();
            // Starting and then pausing 100 ms later leaves playback paused near the start, with
            // the tip and play icon shown. seekBarAutoFlag stays false, so no updater thread
            // follows.
            new Handler().postDelayed(new Runnable()
            {
                public void run()
                {
                    player.pause();
                    tvTips.setVisibility(View.VISIBLE);
                    ivPre.setImageResource(R.drawable.selector_video_play);
                }

            }, 100);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * The back layout finishes with no result set. The option button returns RESULT_OK whether it
     * shows the confirm or the delete style.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.btn_back_layout:
                    finish();
                    break;

                case R.id.btn_video_option_confirm:
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void clearActivityImpl()
    {
    }
}
