/*
 * Plays the video whose address comes in the "url" extra, using a WBVideoView with a media
 * controller, a loading percentage text and an error text. Four flags coordinate playback with the
 * lifecycle. onPause pauses the video and records whether to resume it. onResume restarts playback
 * only when this app's process is in the foreground and the keyguard is not showing. A
 * USER_PRESENT receiver reruns onResume after the screen is unlocked, and onPrepared starts the
 * video unless the activity is paused.
 */
package com.dranorio.special.pad.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;

import com.wb.media.WBVideoView;
import com.dranorio.special.pad.R;

import java.util.List;
import java.util.Map;

public class FeedbackVideoPlayActivity extends Activity{
	private static String TAG = "DemoActivity";
	private String mUrl;
	private WBVideoView mVideoView;
	private TextView mErrorTxt;
	private TextView mLoadingTxt;
	/**
	 * Set in onPause: true when the video was playing or not yet prepared, so a resume that passes
	 * its checks calls start(); it is cleared after that start.
	 */
	private boolean mIsNeedToPlay = false;
	private boolean mIsPrepared = false;
	/**
	 * True from onPause until a resume that passes the foreground and keyguard checks; onPrepared
	 * reads it so that a video prepared while paused does not start.
	 */
	private boolean mIsActivityPaused = false;
	/**
	 * True between onStop and onStart; the unlock receiver skips its resume while this is set.
	 */
	private boolean mIsActivityStopped = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_videoplay_activity);

		// Registered before the view is set up and unregistered in onDestroy.
		registerReceiver(unlockReceiver, new IntentFilter("android.intent.action.USER_PRESENT"));

		Intent intent = getIntent();
		mUrl = intent.getExtras().getString("url");
		mErrorTxt       = (TextView)   findViewById(R.id.error_txt);
		mLoadingTxt     = (TextView)   findViewById(R.id.loading_txt);
		mVideoView      = (WBVideoView) findViewById(R.id.video_view);

		WBVideoView.OnPreparedListener opl = new WBVideoView.OnPreparedListener(){
			@Override
			public void onPrepared(WBVideoView mp) {
				// Once prepared, the loading text switches from the plain label to a percentage.
				mIsPrepared = true;
				Map<String, String> metadata = mp.getMetadata();
				if(metadata!=null){
					String gFormat = metadata.get("g_format");
					String aFormat = metadata.get("a_format");
					String vFormat = metadata.get("v_format");
					String vWidth  = metadata.get("v_width");
					String vHeight = metadata.get("v_height");
				}
				if(!mIsActivityPaused){
					mVideoView.start();
				}
			}
		};

		WBVideoView.OnErrorListener oel = new WBVideoView.OnErrorListener(){

			@Override
			public boolean onError(WBVideoView mp, int what, int extra) {
				// Shows the error text on screen and displays the what and extra codes in a toast.
				if(!mErrorTxt.isShown()){
					mErrorTxt.setVisibility(View.VISIBLE);
				}
				mErrorTxt.setText(getString(R.string.video_error));
				Toast.makeText(FeedbackVideoPlayActivity.this, "错误码: "+what+","+extra, Toast.LENGTH_SHORT).show();
				return false;
			}

		};

		WBVideoView.OnLoadingPerListener olpl = new WBVideoView.OnLoadingPerListener(){

			@Override
			public void onLoadingPer(WBVideoView mp, int per) {
				if(!mLoadingTxt.isShown()){
					mLoadingTxt.setVisibility(View.VISIBLE);
				}
				// Before preparation only the label shows; afterward, per 45 gives the label
				// followed by "45%", and per 100 hides the text.
				if(mIsPrepared){
					mLoadingTxt.setText(getString(R.string.video_loading) + per + "%");
				} else {
					mLoadingTxt.setText(getString(R.string.video_loading));
				}

				if(per == 100){
					mLoadingTxt.setVisibility(View.GONE);
				}
			}
		};

		WBVideoView.Callback callback = new WBVideoView.Callback(){

			@Override
			public void viewDestroyed(WBVideoView videoview) {
				Log.d(TAG, "viewDestroyed");
			}

			@Override
			public void viewCreated(WBVideoView videoview) {
				Log.d(TAG, "viewCreated");
			}

			@Override
			public void viewChanged(WBVideoView videoview, int width, int height) {
				Log.d(TAG, "viewChanged:"+width+","+height);
			}
		};

		// All listeners are attached before setVideoPath, so events raised while the path is
		// loading find them in place.
		mVideoView.addCallback(callback);
		mVideoView.setOnErrorListener(oel);
		mVideoView.setOnPreparedListener(opl);
		mVideoView.setOnLoadingPerListener(olpl);
		mVideoView.setMediaController(new MediaController(this));
		String VIDEO_PATH = Environment.getExternalStorageDirectory() + "/qiutianyaqiutian.mp4";
		mVideoView.setVideoPath(mUrl);
	}

	@Override
	protected void onResume() {
		super.onResume();
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(
				Activity.KEYGUARD_SERVICE);
		// onResume can run while the lock screen is still up; in that case playback waits for the
		// USER_PRESENT broadcast.
		boolean keyguardLocked = keyguardManager.inKeyguardRestrictedInputMode();
		if (isTopActivity(this) && !keyguardLocked) {
			mIsActivityPaused = false;
			if (mIsNeedToPlay) {
				mVideoView.start();
				mIsNeedToPlay = false;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Guards against a second onPause without a resume in between: the video would already be
		// paused then, and recomputing would overwrite mIsNeedToPlay with false.
		if (!mIsActivityPaused) {
			mIsNeedToPlay = mVideoView.isPlaying() || !mIsPrepared;
			mIsActivityPaused = true;
			mVideoView.pause();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		mIsActivityStopped = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		mIsActivityStopped = true;
	}

	protected BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Intent.ACTION_USER_PRESENT equals the "android.intent.action.USER_PRESENT" string
			// used in the filter.
			if (intent.getAction().equals(Intent.ACTION_USER_PRESENT) && !mIsActivityStopped) {
				// onResume is called directly here, not by the framework, and only while no other
				// screen covers this one; its isTopActivity and keyguard checks stop playback while
				// the app is in the background.
				onResume();
			}
		}
	};

	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Stops playback, then releases the receiver registered in onCreate.
		mVideoView.stopPlayback();
		unregisterReceiver(unlockReceiver);
	}

	/**
	 * The check is per process, not per activity: the result is true when any running process
	 * named after this package has IMPORTANCE_FOREGROUND, and an empty process list gives false.
	 */
	private boolean isTopActivity(Context context) {
		boolean isOnTop = false;
		String packageName = context.getPackageName();
		ActivityManager activityManager =
				(ActivityManager) context.getSystemService(
						Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processList =
				activityManager.getRunningAppProcesses();
		if (processList.size() > 0) {
			for (ActivityManager.RunningAppProcessInfo process : processList) {
				if (process.importance ==
						ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						&& process.processName.equals(packageName)) {
					isOnTop = true;
					break;
				}
			}
		} else {
			isOnTop = false;
		}

		return isOnTop;
	}
}
