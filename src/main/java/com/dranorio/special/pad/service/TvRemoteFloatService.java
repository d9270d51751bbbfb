/*
 * Keeps a draggable floating overlay on the tablet whose display follows what the TV is currently
 * running. onCreate builds the window layout and the view, then registers a receiver.
 * Connection-status, TV-foreground-app and expand broadcasts set a resource type, and that type is
 * pushed to the view after every broadcast. Show and hide requests from onStartCommand, the binder
 * or the public methods are posted to a handler, and the handler adds or removes the window. Touch
 * state for dragging lives in fields shared between the down, move and up events.
 */
package com.dranorio.special.pad.service;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dranorio.special.busybox.util.CheckNetWorkStatus;
import com.dranorio.special.pad.Constant;
import com.dranorio.special.pad.ZYAgentClass;
import com.dranorio.special.pad.activity.HostSelectActivity;
import com.dranorio.special.pad.util.ZYPreference;
import com.dranorio.special.pad.view.MyDialog;
import com.dranorio.special.pad.view.TvRemoteFloatView;

/**
 * PAD遥控tv 悬浮窗服务
 */
public class TvRemoteFloatService extends Service {
	/**
	 * Name of the int extra read by onStartCommand; the OPERATION_ codes below double as handler
	 * message codes.
	 */
	public static final String OPERATION = "operation";
	public static final int OPERATION_SHOW = 100;
	public static final int OPERATION_HIDE = 101;
	public static final int OPERATION_DISCONNECT = 102;
	public static final int OPERATION_CONNECT = 103;
	public static final int OPERATION_CONNECTING = 104;

	/**
	 * Action that makes the receiver open the floating view; senders must use this exact string as
	 * it stands.
	 */
	public static final String ACTION_EXPAND_FLOATVIEW = "actcion_expand_floatview";

	/**
	 * Static, so every instance of this class shares one layout and one window manager; both are
	 * set in initWindowManager and then changed by the drag handling.
	 */
	private static WindowManager.LayoutParams params;
	private static WindowManager wm;

	private int screen_width;
	private int screen_height;

	/** 按下时的Y坐标 */
	private int lastY;
	/** 按下时的X坐标 */
	private int lastX;
	/** 布局移动标识 */
	private boolean has_move = false;
	/** 默认绘制时x轴位置 */
	private int default_horizontal;
	/** 默认绘制时y轴位置 */
	private int default_vertical;
	/** 移动偏移量 */
	private int dx;
	private int dy;
	/** 悬浮视图 */
	private TvRemoteFloatView floatView;

	// 触摸事件参数
	private int paramX, paramY;

	private final IBinder serviceBinder = new TvRemoteServiceBinder();

	/**
	 * 电视tv当前播放的资源类型
	 * 
	 */
	public enum RemoteResType {
		/**
		 * NONE is the starting value and the fallback when the running TV app matches no known
		 * case.
		 */
		APK, AR, MEDIA, SCREEN, DOWNLOAD, NONE
	}

	private static final String ACTION_TRANSMIT_SCREEN_STATUS = "action_transmit_screen_status";
	
	/**
	 * Written only by the receiver and kept between broadcasts, so a broadcast that does not
	 * change it re-sends the previous value to the view.
	 */
	private RemoteResType mRemoteResType = RemoteResType.NONE;

	/**
	 * Every broadcast it receives ends by pushing mRemoteResType to floatView, including
	 * ACTION_TRANSMIT_SCREEN_STATUS, which has no branch of its own; floatView must therefore
	 * exist before registration.
	 */
	private BroadcastReceiver padConnectTvStatusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("pad_connect_tv_status_action".equals(action)) {
				String connectStatus = intent
						.getStringExtra("pad_connect_tv_status_key");
				// An unknown status string gives null and leaves the type unchanged; only
				// CONNECTING and UNCONNECTED reset it to NONE.
				PadService.ConnectStatus status = PadService.ConnectStatus
						.getConnectStatusByValue(connectStatus);
				if (status != null) {
					switch (status) {
					case CONNECTING:
						mRemoteResType = RemoteResType.NONE;
						break;
					case UNCONNECTED:
						mRemoteResType = RemoteResType.NONE;
						break;
					default:
						break;
					}
				}
			} else if (ACTION_EXPAND_FLOATVIEW.equals(action)) {
				floatView.updateCurrentFloatViewStatusToOpen();
			} else if ("tv_app_pkgname_action".equals(action)) {
				String tvAppPackageName = intent
						.getStringExtra("tv_app_package");
				String className = intent
						.getStringExtra("tv_running_activity_name");
				Log.i("tv", "pkg    " + tvAppPackageName + "      class   "
						+ className);
				// Example: com.dranorio.special with VideoPlayActivity gives MEDIA, the same
				// package with an unlisted activity gives NONE, and a package that is a key of
				// Constant.package2AppArPicMap gives AR.
				if ("com.dranorio.special".equals(tvAppPackageName)) {
					// 媒体库相关应用
					if ("com.dranorio.special.activity.MusicPlayActivity".equals(className)
							|| "com.dranorio.special.activity.VideoPlayActivity"
									.equals(className)) {
						mRemoteResType = RemoteResType.MEDIA;
					} else if ("com.dranorio.special.activity.DownloadPadPlayedResourceActivity"
							.equals(className)) {
						mRemoteResType = RemoteResType.DOWNLOAD;
					} else {
						mRemoteResType = RemoteResType.NONE;
					}
				} else if ("com.vallaria.icontrol.server"
						.equals(tvAppPackageName)) {
					// 系统锁屏
					if ("com.vallaria.icontrol.server.ScreenSaverActivity"
							.equals(className)) {
						mRemoteResType = RemoteResType.SCREEN;
					}
				} else {
					// AR 、应用相关
					if (Constant.package2AppArPicMap
							.containsKey(tvAppPackageName)) {
						// 是AR
						// 显示入口
						floatView.setArPakageName(tvAppPackageName);
						mRemoteResType = RemoteResType.AR;
					} else {
						// APK
						mRemoteResType = RemoteResType.APK;
					}
				}
			}
			// 更新FloatView
			floatView.updateFloatViewByRemoteResType(mRemoteResType);
		}
	};

	/**
	 * Messages run on the looper of the thread that created the service, so the window is added
	 * and removed there whichever thread sent the request.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case OPERATION_SHOW:
				showFloatView();
				break;

			case OPERATION_HIDE:
				removeFloatView();
				break;

			case OPERATION_DISCONNECT:
				break;

			case OPERATION_CONNECT:
				if (CheckNetWorkStatus
						.isNetworkAvailable(getApplicationContext())) {
				}
				break;

			default:
				break;
			}
			return false;
		}
	});

	@Override
	public IBinder onBind(Intent intent) {
		return serviceBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Layout first, then the view, and the receiver last, because its callback dereferences
		// floatView.
		initWindowManager();
		createFloatView();
		IntentFilter intentFilter = new IntentFilter(
				"pad_connect_tv_status_action");
		intentFilter.addAction("tv_app_pkgname_action");
		intentFilter.addAction(ACTION_EXPAND_FLOATVIEW);
		intentFilter.addAction(ACTION_TRANSMIT_SCREEN_STATUS);
		registerReceiver(padConnectTvStatusReceiver, intentFilter);
	}

	/**
	 * 创建一个悬浮窗口 默认可移动
	 */
	@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
	private void createFloatView() {
		createFloatViewWithMoveEvent(true);
	}

	private void createFloatViewWithMoveEvent(boolean hasMove) {
		if (!hasMove) {
			floatView = new TvRemoteFloatView(getApplicationContext());
		} else {
			// This subclass sees touches before the child buttons do, so a drag can move the
			// window while a short touch still reaches the buttons as a click.
			floatView = new TvRemoteFloatView(getApplicationContext()) {
				@Override
				public boolean dispatchTouchEvent(MotionEvent event) {
					boolean isDispathcer = false;
					switch (event.getAction()) {
					// 当屏幕检测到第一个触点按下之后就会触发到这个事件。
					case MotionEvent.ACTION_DOWN:
						// 获取相对屏幕的坐标，即以屏幕左上角为原点
						lastX = (int) event.getRawX();
						lastY = (int) event.getRawY();
						// The window position at touch-down is saved so each move applies the
						// total finger offset to that start point instead of adding per-event
						// deltas.
						paramX = params.x;
						paramY = params.y;
						has_move = false;
						isDispathcer = super.dispatchTouchEvent(event);
						break;

					case MotionEvent.ACTION_MOVE:
						int x = (int) event.getRawX();
						int y = (int) event.getRawY();
						// dx右移为正 负为左移
						dx = x - lastX;
						// dy下移为正 负为上移
						dy = y - lastY;
						Log.d("float-y:", "getRawY=" + event.getRawY()
								+ " lastY=" + lastY);
						// x，y，为偏移量
						params.x = paramX - dx;
						// 由于默认重心在右下角 所以上移为正下移为负
						params.y = paramY - dy;
						// With right-bottom gravity, x and y are distances from the right and
						// bottom edges, so subtracting makes the window follow the finger:
						// params.x 100 and a 30 px move right give 70.
						Log.d("param-y:", "paramsY:" + params.y);
						has_move = true;
						// 更新view
						wm.updateViewLayout(floatView, params);
						// 移动距离需大于单击触发距离才生效
						int _length = (int) Math.sqrt(Math.pow(dx, 2)
								+ Math.pow(dy, 2));
						// The window follows every move, but the gesture counts as a drag only
						// from 25 px away from the touch-down point: dx 15 and dy 20 give 25 and
						// count, dx 10 and dy 10 give 14 and do not.
						if (_length < 25) {
							has_move = false;
						} else {
							isDispathcer = true;
						}
						break;
					case MotionEvent.ACTION_UP:
						floatView.resetBtnsState();
						// Without a drag the case falls through to default, so the up event
						// reaches the children and completes a click.
						if (has_move) {
							// 拖动后不再分发点击
							isDispathcer = true;
							break;
						}
					default:
						isDispathcer = super.dispatchTouchEvent(event);
					}
					return isDispathcer;
				}
			};
		}
	}

	/**
	 * Recurses into view groups and clears the selected state of every leaf view; the groups
	 * themselves are left as they are.
	 */
	private void enableViewChild(View view) {
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				enableViewChild(((ViewGroup) view).getChildAt(i));
			}
		} else {
			view.setSelected(false);
		}
	}

	@SuppressLint("RtlHardcoded")
	private void initWindowManager() {
		wm = (WindowManager) getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);
		DisplayMetrics matrix = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(matrix);
		this.screen_width = matrix.widthPixels;
		this.screen_height = matrix.heightPixels;

		params = new WindowManager.LayoutParams();
		// 窗口组件重心位置
		params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
		// 初始x坐标
		params.x = 100;
		// 初始y坐标
		params.y = 100;
		// 窗口组件类型
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		// API 18以上改用其他窗口类型
		if (Build.VERSION.SDK_INT > 18) {
			params.type = WindowManager.LayoutParams.TYPE_TOAST;
		}
		// 设置像素格式
		params.format = PixelFormat.RGBA_8888;
		// These flags leave key input and touches outside the view to the windows beneath the
		// overlay.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		// 设置组件宽度
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		// 设置组件高度
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
	}

	/**
	 * 断开连接对话框
	 */
	private void unConnectDialog() {
		MyDialog.Builder builder = new MyDialog.Builder(this);
		builder.setMessage("是否断开连接?");
		builder.setMsgPadding(0, 0, 0, 20);
		builder.setOnClickListener(new MyDialog.ClickListener() {

			@Override
			public void onClick(int index) {
				interruptConnect(index);
				ZYAgentClass.onEvent(TvRemoteFloatService.this, "pad控制tv",
						"主动断开连接");
			}
		});
		AlertDialog dialog = builder.create();
		// A dialog started from a service has no activity window to attach to, so it gets a system
		// alert window of its own.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}

	/**
	 * 确定断开pad接连
	 */
	private void interruptConnect(int index) {
		// Only index 0 acts: it broadcasts the disconnect, clears the stored connection flag and
		// TV IP, then stops PadService.
		switch (index) {
		case 0:
			// 通知断开TV连接
			sendBroadcast(new Intent("action_disconnect_tv"));
			ZYPreference.getInstance(getApplicationContext())
					.storeConnectTv(false);
			ZYPreference.getInstance(this).clearTvIP();
			Intent intent = new Intent(getApplicationContext(),
					PadService.class);
			stopService(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 未连接情况下触发事件
	 */
	private void connectAction() {
		ZYAgentClass.onEvent(this, "pad控制tv", "未连接TV");
		// 跳转至选择tv列表ui界面
		Intent intent = new Intent(this, HostSelectActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.startActivity(intent);
	}

	/**
	 * 更新默认左右值
	 */
	public void updateDefaultLeftRight() {
		// Reads the static params and screen_width, both set in initWindowManager, so it must run
		// after onCreate.
		default_horizontal = (screen_width - params.width) / 2;
	}

	/**
	 * 设置默认上下值
	 */
	public void updateDefaultVertical() {
		default_vertical = screen_height - params.height;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int operation = OPERATION_SHOW;
		// 默认显示
		if (intent != null && intent.hasExtra(OPERATION)) {
			operation = intent.getIntExtra(OPERATION, OPERATION_SHOW);
		}
		switch (operation) {
		case OPERATION_SHOW:
			sendShowMessage();
			break;

		case OPERATION_HIDE:
			sendHideMessage();
			break;

		default:
			break;
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 显示控制小图标
	 */
	public void sendShowMessage() {
		mHandler.sendEmptyMessage(OPERATION_SHOW);
	}

	/**
	 * 隐藏控制小图标
	 */
	public void sendHideMessage() {
		mHandler.sendEmptyMessage(OPERATION_HIDE);
	}

	/**
	 * 发送断开状态消息
	 */
	public void hideTVControl() {
		mHandler.sendEmptyMessage(OPERATION_DISCONNECT);
	}

	/**
	 * 发送连接状态消息
	 */
	public void showTVControl() {
		mHandler.sendEmptyMessage(OPERATION_CONNECT);
	}

	/**
	 * 发送连接中状态消息
	 */
	public void showTvConnecting() {
		mHandler.sendEmptyMessage(OPERATION_CONNECTING);
	}

	/**
	 * 显示图标
	 */
	private void showFloatView() {
		// The add is skipped when the view already has a parent, because WindowManager refuses to
		// add a view that is already attached.
		if (!isAddView()) {
			wm.addView(floatView, params);
		}
	}

	/**
	 * 隐藏图标
	 */
	private void removeFloatView() {
		if (floatView != null && isAddView()) {
			wm.removeView(floatView);
		}
	}

	/**
	 * 判断当前view是否已经被加载
	 * 
	 * @return
	 */
	private boolean isAddView() {
		// A view added through WindowManager has a parent until it is removed, so the parent tells
		// whether it is on screen.
		return floatView.getParent() != null;
	}

	/**
	 * 销毁悬浮框，释放资源
	 */
	@Override
	public void onDestroy() {
		// The window is removed and the receiver unregistered, so no later broadcast touches the
		// view, before the stored panel status is reset.
		removeFloatView();
		if (padConnectTvStatusReceiver != null) {
			unregisterReceiver(padConnectTvStatusReceiver);
		}
		ZYPreference.getInstance(getApplicationContext())
				.resetTvControlPanelStatus();
		super.onDestroy();
		Log.i("float", "service onDestroy");
	}

	/**
	 * 用于同派生的Activity连接的binder
	 * 
	 */
	public class TvRemoteServiceBinder extends Binder {
		/**
		 * Returns the running service so a client bound in the same process can call its public
		 * methods directly.
		 */
		public TvRemoteFloatService getService() {
			return TvRemoteFloatService.this;
		}
	}

}
