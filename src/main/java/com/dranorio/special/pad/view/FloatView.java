/*
 * A floating panel that inflates three icons into itself: a connection indicator, a TV control
 * button and an AR shortcut. The TV connection state lives in currentState and changes only
 * through setTVConnected and setTVConnecting, which call connectStateChanged to swap the indicator
 * background and animate the control icon with animations prepared once at construction. Tapping
 * the indicator hands the current state to the registered FloatClickListener. Tapping the control
 * opens DialogOptionsActivity when the stored preference says a TV is connected, or else switches
 * the view to unconnected. Tapping the AR shortcut broadcasts a disconnect and then the AR entry
 * action carrying the package name that showArEntry attached.
 */
package com.dranorio.special.pad.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dranorio.special.pad.R;
import com.dranorio.special.pad.ZYAgentClass;
import com.dranorio.special.pad.activity.DialogOptionsActivity;
import com.dranorio.special.pad.util.ZYPreference;

public class FloatView extends LinearLayout {
	/**
	 * Broadcast action sent when the AR shortcut is tapped, with the package name under
	 * KEY_PKGNAME; public so receivers can match it.
	 */
	public static final String ACTION_AR_ENTRY = "entry_ar_ACTION";
	public static final String KEY_PKGNAME = "pkg_name_key";

	public static final int STATE_CONNECTED = 1;
	public static final int STATE_UNCONNECTED = 2;
	/**
	 * Private, yet its value can reach FloatClickListener.onClick as connectState while the
	 * indicator shows connecting.
	 */
	private static final int STATE_CONNECTING = 3;
	/**
	 * Starts as STATE_UNCONNECTED, so a first setTVConnected(false) changes nothing until another
	 * state is set.
	 */
	public int currentState = STATE_UNCONNECTED;
	private ImageView ivConnected, ivControl, ivArEntry;
	private Context context;

	private FloatClickListener clickListener;
	
	/**
	 * Both animations are built once in initAnimation and reused; fill-after keeps the control
	 * icon at the final frame after each run.
	 */
	private Animation animDisconnect = null;
	private Animation animConnected = null;

	public FloatView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public FloatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public FloatView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	@SuppressLint("InflateParams")
	private void init() {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Passing this as root attaches the inflated children directly to this LinearLayout.
		View view = inflater.inflate(R.layout.window_float_1608, this);
		// Views must be found before setListeners attaches handlers to them, and the animations
		// must exist before any state change starts one.
		findViews(view);
		initAnimation();
		setListeners(context);
	}
	
	private void initAnimation(){
		animDisconnect = createAnimation(STATE_UNCONNECTED);
		animDisconnect.setFillAfter(true);
		animConnected = createAnimation(STATE_CONNECTED);
		animConnected.setFillAfter(true);
	}

	private void findViews(View view) {
		ivControl = (ImageView) view.findViewById(R.id.iv_win_float_tv_control);
		ivConnected = (ImageView) view.findViewById(R.id.iv_win_float_tv_connect);
		ivArEntry = (ImageView) view.findViewById(R.id.iv_win_float_ar_entry);
	}

	private void setListeners(final Context context) {
		ivConnected.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					// The listener gets the current connection state, not a view id.
					clickListener.onClick(currentState, v);
				}
			}
		});

		ivControl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				openTVDialog();
			}
		});

		ivArEntry.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is the package name set by showArEntry; it is null if showArEntry was
				// never called.
				String pkgName = (String) v.getTag();
				// The disconnect broadcast goes out before the AR entry broadcast.
				context.sendBroadcast(new Intent("action_disconnect_tv"));

				Intent intentArEntry = new Intent(ACTION_AR_ENTRY);
				intentArEntry.putExtra(KEY_PKGNAME, pkgName);
				context.sendBroadcast(intentArEntry);
				ZYAgentClass.onEvent(context, "AR快捷入口点击");
			}
		});
	}

	private void openTVDialog() {
		// 已连接，启动展示TV连接信息的窗口
		if (ZYPreference.getInstance(context).getConnectedTv()) {
			Intent intent = new Intent(context, DialogOptionsActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			// If the view is already unconnected, this changes nothing.
			setTVConnected(false);
		}
	}

	public void hideArEntry() {
		ivArEntry.setVisibility(INVISIBLE);
	}

	public void showArEntry(String pkgName) {
		ivArEntry.setTag(pkgName);
		ivArEntry.setVisibility(VISIBLE);
	}

	public void hideTVControl() {
		// Hiding the TV control also hides the AR entry; clearing the animation first makes the
		// next one start from its beginning.
		hideArEntry();
		ivControl.clearAnimation();
		ivControl.startAnimation(animDisconnect);
	}
    
	public void showTVControl() {
		ivControl.clearAnimation();
		ivControl.startAnimation(animConnected);
	}

	public void setTVConnected(boolean connected) {
		if (connected) {
			connectStateChanged(STATE_CONNECTED);
		} else {
			connectStateChanged(STATE_UNCONNECTED);
		}
	}

	public void setTVConnecting() {
		connectStateChanged(STATE_CONNECTING);
	}

	private void connectStateChanged(int state) {
		// The lock covers the compare and update of currentState, so two callers cannot both act
		// on the same old state.
		synchronized (this) {
			// Setting the current state again does nothing: no redraw and no animation. Example:
			// setTVConnecting() from unconnected shows tv_connecting and stores 3; a following
			// setTVConnected(true) makes the control visible, shows tv_connected and plays the
			// connected animation.
			if (currentState != state) {
				Resources resources = getResources();

				// The unconnected state keeps this default background.
				int backgroundId = R.drawable.tv_unconnected;

				switch (state) {
				case STATE_CONNECTED:
					ivControl.setVisibility(VISIBLE);
					backgroundId = R.drawable.tv_connected;
					showTVControl();
					break;
				case STATE_UNCONNECTED:
					ivControl.setVisibility(VISIBLE);
					hideTVControl();
					break;
				// Connecting only changes the indicator background; the control icon keeps its
				// visibility and animation.
				case STATE_CONNECTING:
					backgroundId = R.drawable.tv_connecting;
					break;
				}
				Drawable drawable = resources.getDrawable(backgroundId);
				ivConnected.setBackgroundDrawable(drawable);
				currentState = state;
			}
		}
	}

	public void setConnectListener(FloatClickListener listener) {
		this.clickListener = listener;
	}

	public interface FloatClickListener {
		void onClick(int connectState, View v);
	}

	/**
	 * 创建动画
	 *
	 * @param state
	 * @return
	 */
	private Animation createAnimation(int state) {
		Animation anim;
		// Any state other than connected falls back to the disconnect animation.
		switch (state) {
		case STATE_CONNECTED:
			anim = AnimationUtils.loadAnimation(context, R.anim.anim_connected);
			break;
		case STATE_UNCONNECTED:
			anim = AnimationUtils.loadAnimation(context, R.anim.anim_disconnect);
			break;
		default:
			anim = AnimationUtils.loadAnimation(context, R.anim.anim_disconnect);
			break;
		}
		return anim;
	}

}
