/*
 * Plays a local audio file whose path arrives in the Intent, with one button that toggles play and
 * pause and a seek bar for position. The first tap prepares the player asynchronously; onPrepared
 * then starts playback, sizes the seek bar and starts a thread that copies the current position
 * into the seek bar while seekBarAutoFlag stays true. On completion the same file is loaded again
 * and paused shortly after, so it can be played again. onDestroy stops and releases the player.
 * isInitializtion, playPosition and seekBarAutoFlag are shared among these callbacks.
 */
package com.dranorio.special.pad.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dranorio.special.pad.R;
import com.dranorio.special.pad.framework.ZYActivity;
import com.dranorio.special.pad.util.CommonUtil;
import com.dranorio.special.pad.util.ZYPreference;
import com.dranorio.special.pad.view.EnableSeekBar;

import java.io.File;
import java.io.IOException;

public class MusicPlayActivity extends ZYActivity implements
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener {

    private ImageView iv_play_music;
    private TextView tv_playname_music;
    private MediaPlayer mediaPlayer;
    private String musicPath = "";
    private EnableSeekBar seekBar;
    /**
     * It is set true in onPrepared and false in onCompletion and onDestroy; the progress thread's
     * loop ends once it reads false.
     */
    private boolean seekBarAutoFlag = false;//播放进度监听线程标记
    /**
     * Assigned only 0 here and -1 elsewhere, so the first onPrepared seeks to 0, and from then on
     * -1 means there is no pending seek.
     */
    private int playPosition = 0;//暂停时，当前播放位置
    /**
     * Becomes true once playMusic has called prepareAsync; from then on, taps toggle pause and
     * start instead of preparing again.
     */
    private boolean isInitializtion = false;//第一次播放时，初始化
    /**
     * Duration in milliseconds, taken in onPrepared and used to push the seek bar to its end on
     * completion.
     */
    private long musicTimeLong;
    private TextView backBtn;
    private String originalUrl;
    private ImageButton shareBtn;

    @Override
    protected void createActivityImpl() {
        setContentView(R.layout.act_music);
        initView();
    }

    private void initView() {
        iv_play_music = (ImageView) findViewById(R.id.iv_play_music);
        tv_playname_music = (TextView) findViewById(R.id.tv_playname_music);
        backBtn = (TextView) findViewById(R.id.back_btn);
        seekBar = (EnableSeekBar) findViewById(R.id.sb_progress_music);
        shareBtn = (ImageButton) findViewById(R.id.share_btn);
        shareBtn.setVisibility(View.GONE);
        Intent intent = getIntent();
        musicPath = intent.getStringExtra("path");
        originalUrl = intent.getStringExtra("originalUrl");
        String name = intent.getStringExtra("name");
        // The player gets a data source only on the first tap of the play button, not here.
        mediaPlayer = new MediaPlayer();
        tv_playname_music.setText("正在播放: " + name);

        initListener();
    }

    private void initListener() {

        iv_play_music.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!isInitializtion) {
                    playMusic();
                } else {
                    // The icon shows play while paused and pause while playing, so it shows the
                    // action the next tap will take.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        iv_play_music
                                .setImageResource(R.drawable.selector_video_play);
                    } else {
                        mediaPlayer.start();
                        iv_play_music
                                .setImageResource(R.drawable.selector_video_pause);
                    }
                }
            }
        });
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no logged-in teacher it asks for a login; a teacher with no classes gets a
                // toast; in any other case this handler does nothing.
                if (ZYPreference.getInstance(mCtx).getLoginTeacher() == null){
                    Toast.makeText(MusicPlayActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
                    CommonUtil.showStaticPwdLoginDialog(MusicPlayActivity.this);
                }else if (ZYPreference.getInstance(mCtx).getLoginTeacher() != null && ZYPreference.getInstance(mCtx).getLoginTeacher().getClasses().size() == 0){
                    Toast.makeText(MusicPlayActivity.this, "您还没有所属班级，无法进行分享", Toast.LENGTH_SHORT).show();
                }
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        try {
            if (mediaPlayer != null) {
                // The flag is cleared before release so that the progress thread stops polling a
                // player that is about to be released and set to null.
                seekBarAutoFlag = false;
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                playPosition = -1;
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    protected void playMusic() {
        File file = new File(musicPath);
        // A missing file only shows a toast, and isInitializtion stays false, so the next tap
        // tries to prepare again.
        if (!file.exists()) {
            Toast.makeText(MusicPlayActivity.this, "音频文件路径错误", Toast.LENGTH_SHORT).show();
        } else {
            try {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(file.getAbsolutePath());
                mediaPlayer.prepareAsync();
                isInitializtion = true;

                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnErrorListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Toast.makeText(MusicPlayActivity.this, "播放出错，请重试",
                Toast.LENGTH_SHORT)
                .show();
        // Returning false makes MediaPlayer call onCompletion afterwards as well.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The pending seek is applied before start, so playback begins at that position.
        if (playPosition >= 0) {
            mediaPlayer.seekTo(playPosition);
            playPosition = -1;
        }
        seekBarAutoFlag = true;
        // The maximum is in milliseconds, the same unit as getCurrentPosition, so the thread's
        // values map straight onto the bar.
        seekBar.setMax(mediaPlayer.getDuration());
        musicTimeLong=mediaPlayer.getDuration();
        this.seekBar
                .setOnSeekBarChangeListener(new SeekBarChangeListener());
        mediaPlayer.start();
        iv_play_music.setImageResource(R.drawable.selector_video_pause);
        // A new progress thread starts each time onPrepared runs.
        new Thread(seekBarRunnable).start();
    }

    private class SeekBarChangeListener implements
            SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Only user drags seek the player; the thread's setProgress calls arrive with fromUser
            // false, so they never seek back.
            if (progress >= 0 && fromUser) {
                mediaPlayer.seekTo(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mediaPlayer.pause();

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mediaPlayer.start();

        }

    }

    private Runnable seekBarRunnable = new Runnable() {
        public void run() {
            try {
                // Loops until seekBarAutoFlag turns false; any exception ends the thread.
                while (seekBarAutoFlag) {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        seekBar.setProgress(mediaPlayer
                                .getCurrentPosition());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCompletion(MediaPlayer mp) {

        // Fills the bar to the end; for example, a 180000 ms track sets progress 180000, equal to
        // the max set in onPrepared.
        seekBar.setProgress(Integer.parseInt(String.valueOf(musicTimeLong)));
        seekBarAutoFlag = false;

        File file = new File(musicPath);
        try {
            // The file is reset and prepared synchronously, then started and paused 200 ms later,
            // so the player is ready again; isInitializtion stays true, so the next tap resumes it
            // through start().
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(file.getAbsolutePath());
            mediaPlayer.prepare();
            mediaPlayer.start();
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The play icon matches the paused state that the player is left in.
                    iv_play_music.setImageResource(R.drawable.selector_video_play);
                    // The screen may have been left, and its player released, meanwhile.
                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                    }
                }
            }, 200);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void clearActivityImpl() {
    }
}
