/*
 * Keeps a draggable floating button on screen that shows whether the tablet is connected to a TV
 * and acts on taps. onCreate sets up the window layout and the view. Show, hide and
 * connection-state requests from onStartCommand or the public methods are posted to a handler,
 * which adds or removes the view or switches its connected, unconnected or connecting display. A
 * click reported in the connected state opens a disconnect dialog, and one in the unconnected
 * state opens the host list.
 */
package com.dranorio.special.pad.service;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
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
import android.view.WindowManager;

import com.dranorio.special.busybox.util.CheckNetWorkStatus;
import com.dranorio.special.pad.ZYAgentClass;
import com.dranorio.special.pad.activity.HostSelectActivity;
import com.dranorio.special.pad.util.ZYPreference;
import com.dranorio.special.pad.view.FloatView;
import com.dranorio.special.pad.view.MyDialog;

/**
 * 数字放大器悬浮窗服务
 */
public class WindowFloatService extends Service {
	/**
	 * Int extra key read by onStartCommand; the same codes are used as handler message codes.
	 */
	public static final String OPERATION = "operation";
	public static final int OPERATION_SHOW = 100;
	public static final int OPERATION_HIDE = 101;
	public static final int OPERATION_DISCONNECT = 102;
	public static final int OPERATION_CONNECT = 103;
	public static final int OPERATION_CONNECTING = 104;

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
	private FloatView floatView;

	// 触摸事件参数
	private int paramX, paramY;

	private final IBinder serviceBinder = new WindowFloatServiceBinder();

	/**
	 * OPERATION_CONNECT shows the connected state only while the network is reported available;
	 * otherwise the view keeps its current state.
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
				floatView.setTVConnected(false);
				break;

			case OPERATION_CONNECT:
				if (CheckNetWorkStatus
						.isNetworkAvailable(getApplicationContext())) {
					floatView.setTVConnected(true);
				}
				break;

			case OPERATION_CONNECTING:
				floatView.setTVConnecting();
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
		// The layout must exist before the view, whose touch handling reads params and wm.
		initWindowManager();
		createFloatView();
	}

	/**
	 * 创建一个悬浮窗口 默认可移动
	 */
	@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
	private void createFloatView() {
		createFloatViewWithMoveEvent(true);
		// STATE_CONNECTED opens the disconnect dialog; STATE_UNCONNECTED opens the host list;
		// other states are ignored.
		floatView.setConnectListener(new FloatView.FloatClickListener() {

			@Override
			public void onClick(int connect, View v) {
				switch (connect) {
				case FloatView.STATE_CONNECTED:
					// 已连接
					unConnectDialog();
					break;

				case FloatView.STATE_UNCONNECTED:
					// 未连接
					connectAction();
					break;
				}
			}
		});
	}

	private void createFloatViewWithMoveEvent(boolean hasMove) {
		if (!hasMove) {
			floatView = new FloatView(getApplicationContext());
		} else {
			// Touches are intercepted here so a drag moves the window and a short touch still
			// reaches the buttons.
			floatView = new FloatView(getApplicationContext()) {
				@Override
				public boolean dispatchTouchEvent(MotionEvent event) {
					boolean isDispathcer = false;
					switch (event.getAction()) {
					// 当屏幕检测到第一个触点按下之后就会触发到这个事件。
					case MotionEvent.ACTION_DOWN:
						// 获取相对屏幕的坐标，即以屏幕左上角为原点
						lastX = (int) event.getRawX();
						lastY = (int) event.getRawY();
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
						// Gravity is right-bottom, so offsets count from those edges: a 20 px drag
						// upward makes dy -20 and raises params.y from 100 to 120.
						Log.d("param-y:", "paramsY:" + params.y);
						has_move = true;
						// 更新view
						wm.updateViewLayout(floatView, params);
						// 移动距离需大于单击触发距离才生效
						int _length = (int) Math.sqrt(Math.pow(dx, 2)
								+ Math.pow(dy, 2));
						// Moves under 25 px from touch-down, such as dx 10 and dy 10 giving 14,
						// still move the window but leave the gesture able to end as a click.
						if (_length < 25) {
							has_move = false;
						} else {
							isDispathcer = true;
						}
						break;
					case MotionEvent.ACTION_UP:
						// Without a drag the case falls through to default and the release is
						// dispatched normally, so a click completes.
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
		// Not focusable and not touch-modal, so keys and touches outside the button go to the
		// windows beneath.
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
				ZYAgentClass.onEvent(WindowFloatService.this, "pad控制tv",
						"主动断开连接");
			}
		});
		AlertDialog dialog = builder.create();
		// A service has no activity window, so the dialog needs its own system alert window type
		// to appear.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}

	/**
	 * 确定断开pad接连
	 */
	private void interruptConnect(int index) {
		// Index 0 disconnects: it sends the broadcast, clears the stored flag and TV IP, switches
		// the view to unconnected and stops PadService; other indices change nothing.
		switch (index) {
		case 0:
			// 通知断开TV连接
			sendBroadcast(new Intent("action_disconnect_tv"));
			ZYPreference.getInstance(getApplicationContext())
					.storeConnectTv(false);
			ZYPreference.getInstance(this).clearTvIP();
			if (floatView != null) {
				floatView.setTVConnected(false);
			}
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
		// Starting an activity from a service context requires a new task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.startActivity(intent);
	}

	/**
	 * 更新默认左右值
	 */
	public void updateDefaultLeftRight() {
		// Uses params and screen_width from initWindowManager, so it must run after onCreate.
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
	 * 显示为未连接tv状态
	 */
	public void hideTVControl() {
		mHandler.sendEmptyMessage(OPERATION_DISCONNECT);
	}

	/**
	 * 用于显示AR体验入口
	 */
	public void showArEntry(String pkgName) {
		// Called directly rather than through the handler, so it must run on the thread that owns
		// the view.
		floatView.showArEntry(pkgName);
	}

	/**
	 * 用于隐藏AR体验入口
	 */
	public void hideArEntry() {
		floatView.hideArEntry();
	}

	/**
	 * 网络可用时显示为已连接tv状态
	 */
	public void showTVControl() {
		mHandler.sendEmptyMessage(OPERATION_CONNECT);
	}

	/**
	 * 显示为正在连接TV状态
	 */
	public void showTvConnecting() {
		mHandler.sendEmptyMessage(OPERATION_CONNECTING);
	}

	/**
	 * 显示图标
	 */
	private void showFloatView() {
		// The stored connected flag is applied before each add, so the view appears in the current
		// state whenever it is shown.
		if (!isAddView()) {
			ZYPreference pre = ZYPreference.getInstance(this);
			if (pre.getConnectedTv()) {
				floatView.setTVConnected(true);
			} else {
				floatView.setTVConnected(false);
			}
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
		// A view has a parent only while it is attached through WindowManager, which guards
		// against a second add or a removal that is not needed.
		return floatView.getParent() != null;
	}

	/**
	 * 销毁悬浮框，释放资源
	 */
	@Override
	public void onDestroy() {
		// Pending messages are dropped first so a queued show cannot add the view back after it is
		// removed.
		mHandler.removeCallbacksAndMessages(null);
		removeFloatView();
		super.onDestroy();
		Log.i("float", "service onDestroy");
	}

	/**
	 * 用于同派生的Activity连接的binder
	 * 
	 */
	public class WindowFloatServiceBinder extends Binder {
		/**
		 * Returns the running instance so bound clients in the same process call its methods
		 * directly.
		 */
		public WindowFloatService getService() {
			return WindowFloatService.this;
		}
	}

}
