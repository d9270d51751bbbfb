/*
 * Routes startup to Main. Each resume checks for updates when the network is up, then calls
 * entryMain. entryMain either opens the login screen for a result or, when a teacher is saved,
 * sets the channel-dependent globals, starts analytics and opens Main after 200 ms. mLoginState
 * records that the login screen was launched, so later resumes skip the update check.
 */
package com.dranorio.special.pad.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.dranorio.special.busybox.util.CheckNetWorkStatus;
import com.dranorio.special.pad.Constant;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.ZYAgentClass;
import com.dranorio.special.pad.framework.application.ZYApplication;
import com.dranorio.special.pad.manager.UpdateManager;
import com.dranorio.special.pad.net.RequestBuilder;
import com.dranorio.special.pad.util.ZYPreference;

public class LaunchNewActivity extends Activity {
	private static final String TAG = "version";
	private static final int LOGIN_REQUEST_CODE = 100;
	private RelativeLayout mLogingStatusLayout;

	/**
	 * Set to true once the login screen is started, and never cleared in this class.
	 */
	private boolean mLoginState = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launch_new_activity);
		initView();
		// Registers this activity in the application's activits list.
		ZYApplication.activits.add(this);
	}

	private void initView() {
		mLogingStatusLayout = (RelativeLayout) findViewById(R.id.logining_status_layout);
		mLogingStatusLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mLoginState) {
			mLogingStatusLayout.setVisibility(View.VISIBLE);
			// Back from the login screen: onActivityResult has already entered Main.
			return;
		}
		if (CheckNetWorkStatus
				.isNetworkAvailable(getApplicationContext())) {
			// Only the no-update case calls entryMain from here.
			new UpdateManager().checkUpdate(this, new UpdateManager.CheckUpdateListener() {

				@Override
				public void onNoNeedUpdate() {
					entryMain();

				}
			});

		} else {
			entryMain();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();

	}

	private void entryMain() {
		if (ZYPreference.getInstance(getApplicationContext())
				.getLoginTeacher() == null) {
			startActivityForResult(new Intent(this, UserCenterActivity.class),
					LOGIN_REQUEST_CODE);
			mLoginState = true;
		} else {
			Log.i("user", ZYPreference.getInstance(getApplicationContext())
					.getLoginTeacher().getId());
			
			// IS_FINE_CLASS and RequestBuilder.GD are shared globals. A channel equal to
			// Constant.CHANNEL_JINGPIN sets GD to "6", and any other channel, including null, sets
			// it to "8".
			Constant.IS_FINE_CLASS = Constant.CHANNEL_JINGPIN
					.equals(ZYPreference.getInstance(getApplicationContext())
							.getCurrentChannel());

			if (Constant.IS_FINE_CLASS)
				RequestBuilder.GD = "6";
			else
				RequestBuilder.GD = "8";

			ZYAgentClass.initAnalysis(this, "YOUR_ANALYTICS_KEY",
					"YOUR_ANALYTICS_APP_ID",ZYPreference.getInstance(getApplicationContext())
					.getCurrentChannel());
			Log.i("entry", "init class and analysis ");
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					Intent mainIntent = new Intent();
					mainIntent.setClass(LaunchNewActivity.this, Main.class);
					startActivity(mainIntent);
					mLogingStatusLayout.setVisibility(View.GONE);
					LaunchNewActivity.this.finish();
				}
			}, 200);
		}

	}
	

	private void log(String msg) {
		Log.i(TAG, msg);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After a successful login, entryMain runs again and now finds a teacher. A cancelled
		// login closes this screen, and other result codes are ignored.
		if(requestCode == LOGIN_REQUEST_CODE){
			if(resultCode == RESULT_OK){
				entryMain();
				
			}
			else if(resultCode == RESULT_CANCELED){
				finish();
			}
		}
	}
}
