/*
 * Shows a dialog-style remote control that turns button taps into key commands for the TV. Each
 * key handler sends a JSON command through the running PadService instance, and some also record
 * an analytics event. A receiver registered in createActivityImpl and unregistered in onDestroy
 * shows or hides the multi-screen entry, based on the app and screen the TV reports as running.
 */
package com.dranorio.special.pad.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.dranorio.special.pad.R;
import com.dranorio.special.pad.ZYAgentClass;
import com.dranorio.special.pad.framework.ZYActivity;
import com.dranorio.special.pad.service.PadService;
import com.dranorio.special.pad.util.ZYPreference;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogOptionsActivity extends ZYActivity {
	
	/**
	 * Boolean extra; when true, the multi-screen entry starts hidden, though later broadcasts can
	 * still show it.
	 */
	public static final String KEY_HIDE_MULT_SCREEN_ENTRY = "hide_mult_screen_entry";
	
	private RelativeLayout multScreenControlLayout;
	
	@Override
	protected void createActivityImpl() {
		setContentView(R.layout.dialog_options);
		// Touching outside does not dismiss the dialog, so only the close button or a finishing
		// action closes it.
		setFinishOnTouchOutside(false);
		initView();
		IntentFilter filter = new IntentFilter("tv_app_pkgname_action");
		registerReceiver(tvCurrentTaskReceiver, filter);
	}
	
	private void initView(){
		multScreenControlLayout = (RelativeLayout) findViewById(R.id.mult_screen_control_layout);
		if(getIntent().getBooleanExtra(KEY_HIDE_MULT_SCREEN_ENTRY, false)){
			multScreenControlLayout.setVisibility(View.GONE);
		} else {
			multScreenControlLayout.setVisibility(View.VISIBLE);
		}
	}

	public void volDecreaseAction(View v) {
		broadClient(KeyEvent.KEYCODE_VOLUME_DOWN);
		ZYAgentClass.onEvent(mCtx, "pad控制tv", "音量－");
	}

	public void volIncreaseAction(View v) {
		broadClient(KeyEvent.KEYCODE_VOLUME_UP);
		ZYAgentClass.onEvent(mCtx, "pad控制tv", "音量＋");
	}

	public void menuAction(View v) {
		broadClient(KeyEvent.KEYCODE_MENU);
	}

	public void homeAction(View v) {
		broadClient(KeyEvent.KEYCODE_HOME);
	}

	public void backAction(View v) {
		broadClient(KeyEvent.KEYCODE_BACK);
		ZYAgentClass.onEvent(mCtx, "pad控制tv", "返回");
	}
	
	public void multiScreenControl(View v) {
		// Hands the stored server host JSON to another app's activity through an implicit action.
		// The dialog finishes only if the launch succeeds; otherwise it shows a toast and stays
		// open. The analytics event is logged either way.
		Intent intent = new Intent("com.vallaria.icontrol.client.ACTION_TRANSMIT");
		intent.putExtra("config_params", ZYPreference.getInstance(mCtx).getServerHostJson());
		try{
        	startActivity(intent);
        	finish();
        } catch (ActivityNotFoundException e) {
        	showToastMsg("缺少相关服务组件");
        }
        ZYAgentClass.onEvent(mCtx, "pad控制tv", "开启多屏互动");
	}

	public void closeAction(View v) {
		finish();
	}

	private void broadClient(int command) {
			sendPadKeyCommandToTv(command);
	}
	
	/**
	 * Builds {"sendKeyDownUpSync": keycode}, so KEYCODE_VOLUME_UP becomes
	 * {"sendKeyDownUpSync":24}. The command is dropped without notice when no PadService instance
	 * exists.
	 */
	private void sendPadKeyCommandToTv(int keycode) {
		
		JSONObject keyCommandJson = new JSONObject();
		try {
			keyCommandJson.put("sendKeyDownUpSync", keycode);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if(PadService.instance != null) {
			PadService.instance.sendPadCommand2Tv(keyCommandJson.toString());
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void clearActivityImpl() {
		
	}
	// Shows the multi-screen entry only while the TV runs a player screen of the companion app or another app
	private BroadcastReceiver tvCurrentTaskReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String pkgName = intent.getStringExtra("tv_app_package");
			String className = intent.getStringExtra("tv_running_activity_name");
			
			// A null or different package fails this check and takes the else branch, which shows
			// the entry.
			if("com.dranorio.special".equals(pkgName)){
				if("com.dranorio.special.activity.MusicPlayActivity".equals(className)
						|| "com.dranorio.special.activity.VideoPlayActivity".equals(className)
						|| "com.dranorio.special.activity.PhotoPlayActForPad".equals(className)
						|| "com.dranorio.special.activity.WebActivity".equals(className)
						|| "com.dranorio.special.activity.DownloadPadPlayedResourceActivity".equals(className)){
					multScreenControlLayout.setVisibility(View.VISIBLE);
				} else {
					multScreenControlLayout.setVisibility(View.GONE);
				}
			} else {
				multScreenControlLayout.setVisibility(View.VISIBLE);
			}
			
			
		}

		
	};
	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in createActivityImpl. The field is assigned at construction
		// and never cleared, so the receiver is always unregistered here.
		if(tvCurrentTaskReceiver != null){
			unregisterReceiver(tvCurrentTaskReceiver);
		}
		super.onDestroy();
	}
	
}
