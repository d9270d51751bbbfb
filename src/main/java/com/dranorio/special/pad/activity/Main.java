/*
 * Runs the main tabbed screen. A side bar of sections (theme home, AR pictures, download manager,
 * help) starts child activities inside the group, and their views are placed in the content
 * container by zySetContentView. A title bar is driven by EventBus events. onCreate wires the
 * views, registers receivers for TV connection, login/logout, the floating AR entry and
 * connectivity, checks the stored teacher with the server, and loads theme and app-to-AR data
 * after a short delay. The current section is held in mCurrentSelected, and TV state in
 * mCurrentConnectStatus decides what the connect button does. onDestroy unregisters the receivers
 * and stops the services, downloads and threads started along the way.
 */
package com.dranorio.special.pad.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tencent.tauth.Tencent;
import com.vallaria.icontrol.clientsocket.broadcast.BRReceiver;
import com.vallaria.icontrol.clientsocket.xsocket.CommandClientHandler;
import com.dranorio.special.busybox.download.DownloadManager;
import com.dranorio.special.busybox.download.DownloadService;
import com.dranorio.special.busybox.net.RequestManager;
import com.dranorio.special.busybox.util.CheckNetWorkStatus;
import com.dranorio.special.busybox.util.DeviceUtil;
import com.dranorio.special.pad.Constant;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.ZYAgentClass;
import com.dranorio.special.pad.activitygroup.ArPictureGroup;
import com.dranorio.special.pad.activitygroup.DownloadManagerGroup;
import com.dranorio.special.pad.activitygroup.HelpGroup;
import com.dranorio.special.pad.activitygroup.ThemeGroup;
import com.dranorio.special.pad.data.bean.AppArPic;
import com.dranorio.special.pad.data.bean.Classes;
import com.dranorio.special.pad.data.bean.LocalRecordPref;
import com.dranorio.special.pad.data.bean.PushTimeData;
import com.dranorio.special.pad.data.bean.Teacher;
import com.dranorio.special.pad.data.bean.parser.AppArPicParser;
import com.dranorio.special.pad.event.Event;
import com.dranorio.special.pad.framework.ZYActivityMapGroup;
import com.dranorio.special.pad.manager.PushDataManager;
import com.dranorio.special.pad.manager.ResourceManager;
import com.dranorio.special.pad.manager.StatisticManager;
import com.dranorio.special.pad.manager.ThemeResource;
import com.dranorio.special.pad.manager.ThemeResourceParser;
import com.dranorio.special.pad.net.RequestBuilder;
import com.dranorio.special.pad.service.PadService;
import com.dranorio.special.pad.sync.SyncClientService;
import com.dranorio.special.pad.util.DialogFactory;
import com.dranorio.special.pad.util.PhoneUtils;
import com.dranorio.special.pad.util.ZYPreference;
import com.dranorio.special.pad.view.MyDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on the group superclass for startActivityInGroup, keepCurrentActivity, notifyKeyDown and
 * notifyActivityResult. It overrides zySetContentView so that a child's view lands in
 * mContentLayout.
 */
public class Main extends ZYActivityMapGroup {

	private final static String TAG = "Main";
	/**
	 * This is the platform connectivity broadcast action; each time it arrives, wifichangeReceiver
	 * refreshes the Wi-Fi label.
	 */
	private final static String CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";

	/**
	 * Passed to startActivityForResult when the assistant section needs a login first;
	 * notifyActivityResult matches on this value to continue.
	 */
	private final static int LOGIN_REQUEST_CODE = 100;

	private LinearLayout mBtnThemeLayout;
	private LinearLayout mBtnActiveLayout;
	private LinearLayout mBtnArPicLayout;
	private LinearLayout mBtnDownloadMangerLayout;
	private View mBtnDownloadManagerLayoutBottomLine;
	private LinearLayout mBtnHelpLayout;
	private ImageView mLoginImageView;
	private RelativeLayout mBackBtnLayout;
	private TextView mBtnConnectStatus;

	private TextView mBtnTvControl;

	private TextView mBtnPushBjqEntryBtn;
	private TextView mBtnArShotcutEntry;

	public static Tencent tentcent;

	private LinearLayout mClassNameLayout;
	private TextView mClassNameTextView;

	private LinearLayout mContentLayout;
	private TextView mTitleTextView;
	private LinearLayout mTitleBarLayout;
	private LinearLayout mOptionContainerLayout;
	private TextView mMemoryInfoTextView;

	/**
	 * Mult Screen Entry Control
	 */
	private boolean mHideMultScreenEntry = true;

	private DisplayImageOptions imageOptions;

	/**
	 * The section shown in the content area. onResume and the assistant-page event re-apply it to
	 * the side bar highlight.
	 */
	private CHILD_ID mCurrentSelected = CHILD_ID.INDEX;

	/**
	 * Time of the last back press that showed the exit hint. Because it starts at 0, the first
	 * press is always more than 2000 ms later and only shows the hint.
	 */
	private long exitTime = 0;

	/**
	 * Last TV status reported by padConnectTvStatusReceiver; onCreate sets it to UNCONNECTED
	 * before any broadcast arrives.
	 */
	private PadService.ConnectStatus mCurrentConnectStatus;

	private Intent exitClientScreenIntent = new Intent(
			"com.vallaria.icontrol.client.stop");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the display awake while this window is showing.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// 作为事件总线, 在ZY之间传递信息
		EventBus.getDefault().register(this);

		// The layout must be inflated before any of the findViewById lookups below can return
		// views.
		setContentView(R.layout.activity_main_layout);

		mBtnThemeLayout = (LinearLayout) findViewById(R.id.btn_theme_layout);
		mBtnActiveLayout = (LinearLayout) findViewById(R.id.btn_active_layout);
		mBtnArPicLayout = (LinearLayout) findViewById(R.id.btn_arpic_layout);
		mBtnDownloadMangerLayout = (LinearLayout) findViewById(R.id.btn_downloadmanager_layout);
		mBtnHelpLayout = (LinearLayout) findViewById(R.id.btn_help_layout);
		mLoginImageView = (ImageView) findViewById(R.id.login_image);
		mBackBtnLayout = (RelativeLayout) findViewById(R.id.back_btn_layout);
		mBtnConnectStatus = (TextView) findViewById(R.id.btn_connect_status);

		mBtnTvControl = (TextView) findViewById(R.id.btn_tv_control);

		mBtnPushBjqEntryBtn = (TextView) findViewById(R.id.btn_push_bjq_entry);
		mBtnArShotcutEntry = (TextView) findViewById(R.id.btn_ar_shotcut_entry);
		mMemoryInfoTextView = (TextView) findViewById(R.id.memory_info);
		mBtnDownloadManagerLayoutBottomLine = findViewById(R.id.btn_downloadmanager_layout_bottom_line);

		mClassNameLayout = (LinearLayout) findViewById(R.id.class_info_layout);
		mClassNameTextView = (TextView) findViewById(R.id.class_info);

		// Every clickable view shares clickListener, which branches on the view id.
		mBtnConnectStatus.setOnClickListener(clickListener);

		mBtnTvControl.setOnClickListener(clickListener);

		mBtnArShotcutEntry.setOnClickListener(clickListener);

		mLoginImageView.setOnClickListener(clickListener);

		mBtnThemeLayout.setOnClickListener(clickListener);

		mBtnActiveLayout.setOnClickListener(clickListener);

		mBtnArPicLayout.setOnClickListener(clickListener);

		mBtnDownloadMangerLayout.setOnClickListener(clickListener);

		mBtnHelpLayout.setOnClickListener(clickListener);

		mBackBtnLayout.setOnClickListener(clickListener);

		mBtnPushBjqEntryBtn.setOnClickListener(clickListener);

		mClassNameTextView.setOnClickListener(clickListener);
		mClassNameLayout.setOnClickListener(clickListener);
		// This is the container that zySetContentView fills. It is looked up here, before
		// startTheme runs further down.
		mContentLayout = (LinearLayout) findViewById(R.id.content_container);
		
		mTitleTextView = (TextView) findViewById(R.id.title_textview);
		mTitleBarLayout = (LinearLayout) findViewById(R.id.title_bar);
		mOptionContainerLayout = (LinearLayout) findViewById(R.id.option_layout_container);

		// Avatar image options: the default icon shows while loading and on failure, images are
		// cached in memory and on disk, and RGB_565 uses two bytes per pixel instead of four.
		imageOptions = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(false).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.showImageOnLoading(R.drawable.icon_login_defaut)
				.showImageOnFail(R.drawable.icon_login_defaut)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// 控制登录用户的UI显示
		notifyLoginUI();

		// default
		startTheme();
		// Highlights the home button to match the theme section that startTheme has just opened.
		updateBtnSelected(CHILD_ID.INDEX);
		// The pad starts as unconnected; padConnectTvStatusReceiver moves it through CONNECTING
		// and CONNECTED.
		mCurrentConnectStatus = PadService.ConnectStatus.UNCONNECTED;
		mBtnConnectStatus
				.setBackgroundResource(R.drawable.btn_control_unconnected);

		// The TV control button and AR shortcut stay hidden until a CONNECTED status makes the
		// control visible.
		mBtnTvControl.setVisibility(View.GONE);
		mBtnArShotcutEntry.setVisibility(View.GONE);

		// 远程连接TV的状态变化
		IntentFilter filter = new IntentFilter(
				"pad_connect_tv_status_action");
		// One receiver serves both actions and branches on the action string.
		filter.addAction("tv_app_pkgname_action");
		registerReceiver(padConnectTvStatusReceiver, filter);

		// Check user status
		IntentFilter userStatusFilter = new IntentFilter(
				"action_user_login");
		userStatusFilter.addAction("action_user_logout");
		registerReceiver(userLogStatusReceiver, userStatusFilter);

		// Float Ar Entry Click
		IntentFilter floatViewArEntryFilter = new IntentFilter(
				"entry_ar_ACTION");
		registerReceiver(floatViewArEntryReceiver, floatViewArEntryFilter);

		// The stored connected flag and TV IP are reset at launch, matching the UNCONNECTED status
		// set above.
		ZYPreference.getInstance(getApplicationContext())
				.storeConnectTv(false);

		ZYPreference.getInstance(this).clearTvIP();

		// Stores the launch-time teacher id, then asks the server to confirm that teacher. The
		// reply can replace the stored teacher or log it out.
		Teacher teacher = ZYPreference.getInstance(getApplicationContext())
				.getLoginTeacher();
		ZYPreference.getInstance(getApplicationContext()).storePreLoginTeacherId(teacher.getId());
		
		checkLoginTeacher(teacher.getId());

		// Shows a class name from stored data now; checkLoginTeacher calls this again once the
		// server returns fresh teacher data.
		updateClassesInfo();

		// The sync service started here is stopped again in onDestroy.
		Intent syncServiceIntent = new Intent(this, SyncClientService.class);
		startService(syncServiceIntent);

		// The statistic thread is released in onDestroy.
		StatisticManager.getInstance(this).startStatisticThread();

		// Creates both download folders if they are absent; any failure here is swallowed and
		// start-up continues.
		try {
			if (!new File(Constant.DOWNLOAD_PATH).exists()) {
				new File(Constant.DOWNLOAD_PATH).mkdirs();
			}
			if (!new File(Constant.DOWNLOAD_SUCCESS_PATH).exists()) {
				new File(Constant.DOWNLOAD_SUCCESS_PATH).mkdirs();
			}
		} catch (Exception e) {
		}

		// The label reads version name followed by the code in parentheses. onResume rebuilds it
		// with a record-status suffix.
		String versionInfo = "当前版本：";
		versionInfo += DeviceUtil.getCurrentAppVersionName(this) + "("
				+ DeviceUtil.getVersionCode(this) + ")";

		versionInfoText = (TextView) findViewById(R.id.version_info);
		versionInfoText.setText(versionInfo);
		versionInfoText.setOnClickListener(clickListener);

		// Fills the Wi-Fi label once now; the receiver registered next refreshes it on each
		// connectivity change.
		onConnected();
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction(CONNECTIVITY_CHANGE);
		registerReceiver(wifichangeReceiver, filter1);

		TextView fineClassTextView = (TextView) findViewById(R.id.jingpinke);

		// Visibility of the fine-class label follows the global flag; onNewIntent repeats the same
		// check.
		if (!Constant.IS_FINE_CLASS) {
			fineClassTextView.setVisibility(View.GONE);
		} else {
			fineClassTextView.setVisibility(View.VISIBLE);
		}
		
		
		
		// A device whose total RAM is 1 or less (the message text states GB) is marked limited
		// through the global Constant.IS_LIMIT_DEVICE, and the download tab and its divider are
		// hidden. The same flag later blocks the download click and the theme list request. Both
		// branches leave the memory text hidden.
		if (PhoneUtils.getTotalRam(this)  <= 1) {
			mMemoryInfoTextView.setText("本机内存为" + PhoneUtils.getTotalRam(this) + "GB,1GB或不足1GB内存的设备，将禁用本地下载功能，请连接电视后使用");
			mMemoryInfoTextView.setVisibility(View.GONE);
			Constant.IS_LIMIT_DEVICE = true;
			mBtnDownloadMangerLayout.setVisibility(View.GONE);
			mBtnDownloadManagerLayoutBottomLine.setVisibility(View.GONE);
		} else {
			mMemoryInfoTextView.setVisibility(View.GONE);
			Constant.IS_LIMIT_DEVICE = false;
			mBtnDownloadMangerLayout.setVisibility(View.VISIBLE);
			mBtnDownloadManagerLayoutBottomLine.setVisibility(View.VISIBLE);
		}
		
		
		// 200ms后再执行加载数据操作
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// Runs 200 ms after onCreate. Limited devices skip the theme list, but the
				// app-to-AR mapping is always requested.
				if (!Constant.IS_LIMIT_DEVICE) {
					requestThemeDataList();
				}
				
				// 更新应用与AR图片的对应关系
				requestAppArPics();
				
			}
		}, 200);
		

	}

	/**
	 * Keeps the stored current class if the teacher's list still contains it, using
	 * Classes.equals. Otherwise it shows the first class and stores that as current. With an empty
	 * list the label and the stored class are left unchanged.
	 */
	private void updateClassesInfo() {
		Teacher teacher = ZYPreference.getInstance(getApplicationContext())
				.getLoginTeacher();
		ArrayList<Classes> classes = teacher.getClasses();
		Classes currentClass = ZYPreference.getInstance(getApplicationContext())
				.getCurrentClasses();
		if (classes.contains(currentClass)) {
			mClassNameTextView.setText(currentClass.name);
		} else {
			if (classes.size() > 0) {
				mClassNameTextView.setText(classes.get(0).name);
				ZYPreference.getInstance(getApplicationContext())
						.storeCurrentClass(classes.get(0));
			}
		}
	}

	/**
	 * If the reply's "error" is 0003 or 0016, the stored login is cleared, a logout broadcast is
	 * sent (userLogStatusReceiver receives it too), the launch screen opens and this activity
	 * finishes. Other error values are ignored. A reply without "error" is stored whole as the
	 * teacher and the class label is refreshed. Empty content, bad JSON and request failures
	 * change nothing.
	 */
	private void checkLoginTeacher(String tecaherId) {
		RequestManager requestManager = RequestManager
				.getInstance(getApplication());
		RequestManager.Request checkTeacherRequest = RequestBuilder
				.teacherCheck(tecaherId);
		requestManager.requestData(checkTeacherRequest, new RequestManager.DataLoadListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				if (!TextUtils.isEmpty(content)) {
					try {
						JSONObject jsonObject = new JSONObject(content);
						if (jsonObject != null) {
							if (jsonObject.has("error")) {
								if (jsonObject.optString("error").equals(
										"0003")
										|| jsonObject.optString("error")
												.equals("0016")) {
									ZYPreference.getInstance(
											getApplicationContext())
											.clearLoginTeacher();
									Intent logoutIntent = new Intent(
											"action_user_logout");
									sendBroadcast(logoutIntent);
									startActivity(new Intent(Main.this,
											LaunchNewActivity.class));
									finish();
								}
							} else {
								ZYPreference.getInstance(
										getApplicationContext())
										.storeLoginTeacher(content);
								updateClassesInfo();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {

			}
		}, 504);
	}

	/**
	 * Ignores the broadcast's details and re-reads the Wi-Fi state through onConnected.
	 */
	private BroadcastReceiver wifichangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			cm.getActiveNetworkInfo();
			onConnected();

		}
	};

	/**
	 * Shows "SSID: ip" when Wi-Fi is enabled and connection info exists, and the no-network text
	 * otherwise. The click listener is re-attached on every call, so tapping the label always
	 * opens LocalRecordActivity.
	 */
	public void onConnected() {
		String netMsg = "未检测到网络";

		WifiManager wifiManager = (WifiManager) getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null && wifiManager.isWifiEnabled()) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null) {
				netMsg = wifiInfo.getSSID() + ": " + intToIp(wifiInfo.getIpAddress());
			}
		}

		((TextView) findViewById(R.id.wifi_info)).setText(netMsg);
		((TextView) findViewById(R.id.wifi_info))
				.setOnClickListener(clickListener);
	}

	private String intToIp(int ipInt) {
		StringBuilder sb = new StringBuilder();
		sb.append(ipInt & 0xFF).append(".");
		sb.append((ipInt >> 8) & 0xFF).append(".");
		sb.append((ipInt >> 16) & 0xFF).append(".");
		sb.append((ipInt >> 24) & 0xFF);
		return sb.toString();
	}

	/**
	 * The shared package-to-AR map is cleared and refilled only when parsing yields at least one
	 * entry, so an empty reply keeps the previous mapping. A repeated package keeps the last entry
	 * parsed. Failures are ignored.
	 */
	private void requestAppArPics() {
		RequestManager requestManager = RequestManager
				.getInstance(getApplicationContext());
		RequestManager.Request request = RequestBuilder.getAppArPicRequest();
		requestManager.requestData(request, new RequestManager.DataLoadListener() {

			@Override
			public void onSuccess(int statusCode, String content) {

				ArrayList<AppArPic> appArPics = AppArPicParser
						.parseJsonToAppArPics(content);

				if (appArPics.size() > 0) {
					Constant.package2AppArPicMap.clear();
					for (AppArPic appArPic : appArPics) {
						Constant.package2AppArPicMap.put(appArPic.appPackage,
								appArPic);
						
						Log.i("ar", "pkg : " + appArPic.appPackage + "     name : " + appArPic.appName);
						
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {

			}
		}, 506);
	}

	/**
	 * Hands the parsed theme list to ResourceManager.updateResource; a failed request leaves the
	 * resources untouched.
	 */
	private void requestThemeDataList() {
		RequestManager requestManager = RequestManager
				.getInstance(getApplicationContext());
		RequestManager.Request request = RequestBuilder.getThemeDataRequest();
		requestManager.requestData(request, new RequestManager.DataLoadListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				ArrayList<ThemeResource> themeList = ThemeResourceParser
						.parseJsonToResourceList(content);
				ResourceManager resourceManager = ResourceManager
						.getInstance(Main.this);
				resourceManager.updateResource(themeList);
			}

			@Override
			public void onFailure(Throwable error, String content) {

			}
		}, 506);

	}

	/**
	 * The status action maps the string extra to a ConnectStatus. The package action sets
	 * mHideMultScreenEntry: it is false when the TV's foreground package differs from the one
	 * checked, or is one of the five listed player, photo, web or download activities, and true
	 * for any other activity in that package. btn_tv_control reads the flag later.
	 */
	private BroadcastReceiver padConnectTvStatusReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("pad_connect_tv_status_action".equals(action)) {
				String connectStatus = intent.getStringExtra("pad_connect_tv_status_key");
				notifyPadConnectTvStatus(PadService.ConnectStatus
						.getConnectStatusByValue(connectStatus));
			} else if ("tv_app_pkgname_action".equals(action)) {
				String tvAppPackageName = intent.getStringExtra("tv_app_package");
				String className = intent.getStringExtra("tv_running_activity_name");
				if ("com.dranorio.special".equals(tvAppPackageName)) {
					if ("com.dranorio.special.activity.MusicPlayActivity".equals(className)
							|| "com.dranorio.special.activity.VideoPlayActivity".equals(className)
							|| "com.dranorio.special.activity.PhotoPlayActForPad".equals(className)
							|| "com.dranorio.special.activity.WebActivity".equals(className)
							|| "com.dranorio.special.activity.DownloadPadPlayedResourceActivity".equals(className)
							) {
						mHideMultScreenEntry = false;
					} else {
						mHideMultScreenEntry = true;
					}
					
				} else {
					mHideMultScreenEntry = false;
				}
			}
		}

	};

	/**
	 * Login and logout both refresh the avatar. After a logout no teacher is stored, so
	 * notifyLoginUI also finishes this activity.
	 */
	private BroadcastReceiver userLogStatusReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			notifyLoginUI();
		}

	};

	/**
	 * Follows the same steps as the AR shortcut button, but takes the package from the broadcast.
	 * mCurrentSelected is set first so that onResume keeps the AR highlight.
	 */
	private BroadcastReceiver floatViewArEntryReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String pkgName = intent.getStringExtra("pkg_name_key");
			Intent arIntent = new Intent();
			arIntent.setClass(Main.this, ArResourceListActivity.class);
			arIntent.putExtra("app_package_key", pkgName);
			arIntent.putExtra("show_title_key", false);
			mCurrentSelected = CHILD_ID.AR;
			startActivityInGroup(arIntent, CHILD_ID.AR.toString());
			updateBtnSelected(CHILD_ID.AR);
			keepCurrentActivity();
			
			ZYAgentClass.onEvent(Main.this, "AR快捷入口点击");
		}

	};

	/**
	 * UNCONNECTED hides the control and shortcut and shows a toast. CONNECTING hides both.
	 * CONNECTED shows a toast with the stored IP and reveals the control, leaving the shortcut's
	 * visibility as it was. Any other value is only stored.
	 */
	private void notifyPadConnectTvStatus(
			PadService.ConnectStatus connectStatus) {
		mCurrentConnectStatus = connectStatus;
		switch (connectStatus) {
		case UNCONNECTED:
			mBtnConnectStatus
					.setBackgroundResource(R.drawable.btn_control_unconnected);
			mBtnTvControl.setVisibility(View.GONE);
			mBtnArShotcutEntry.setVisibility(View.GONE);
			showToastMsg("连接已断开");
			break;
		case CONNECTING:
			mBtnConnectStatus.setBackgroundResource(R.drawable.btn_control_connecting);
			mBtnTvControl.setVisibility(View.GONE);
			mBtnArShotcutEntry.setVisibility(View.GONE);
			break;
		case CONNECTED:
			showToastMsg("已连接电视:"
					+ ZYPreference.getInstance(getApplicationContext())
							.getConnectedIp());
			mBtnConnectStatus.setBackgroundResource(R.drawable.btn_control_connected);
			mBtnTvControl.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * When the stored connected flag is false, the shortcut is shown. Otherwise the package goes
	 * into the view tag for the click handler, and the shortcut is visible only for a non-empty
	 * package present in the AR map.
	 */
	private void notifyArShortCutEntry(String pkgName) {
		if (!ZYPreference.getInstance(getApplicationContext()).getConnectedTv()) {
			mBtnArShotcutEntry.setVisibility(View.VISIBLE);
		} else {
			mBtnArShotcutEntry.setTag(pkgName);
			if (!TextUtils.isEmpty(pkgName)
					&& Constant.package2AppArPicMap.containsKey(pkgName)) {
				mBtnArShotcutEntry.setVisibility(View.VISIBLE);
			} else {
				mBtnArShotcutEntry.setVisibility(View.GONE);
			}
		}
	}

	private void notifyLoginUI() {
		// UI
		ZYPreference zyPreference = ZYPreference
				.getInstance(getApplicationContext());
		Teacher teacher = zyPreference.getLoginTeacher();
		if (teacher != null) {
			if (TextUtils.isEmpty(teacher.getHeadUrl())) {
				ImageLoader.getInstance().displayImage(
						"drawable://" + R.drawable.default_head,
						mLoginImageView, imageOptions);
			} else {
				ImageLoader.getInstance().displayImage(teacher.getHeadUrl(),
						mLoginImageView, imageOptions);
			}
		} else {
			ImageLoader.getInstance().displayImage(
					"drawable://" + R.drawable.default_head_logout,
					mLoginImageView, imageOptions);
			finish();
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login_image:
				startActivity(new Intent(Main.this, UserCenterActivity.class));
				break;
			case R.id.class_info_layout:
			case R.id.class_info:
				// With no classes or only one class, just a toast is shown; with two or more, a
				// picker dialog opens. The callback applies every class whose id matches, so if
				// ids repeat the last match wins.
				final ArrayList<Classes> classes = ZYPreference.getInstance(
						getApplicationContext()).getLoginTeacher()
						.getClasses();
				if (classes.size() == 0) {
					showToastMsg("您还没有所属班级");
				} else if (classes.size() == 1) {
					showToastMsg("您只有一个班级");
				} else {
					DialogFactory.createClassSelectDialog2(Main.this, classes,
							new DialogFactory.ClassSelectListener() {

								@Override
								public void onClassSelect(String classId) {
									for (Classes classes1 : classes) {
										if (classes1.classId.equals(classId)) {
											mClassNameTextView
													.setText(classes1.name);
											ZYPreference
													.getInstance(
															getApplicationContext())
													.storeCurrentClass(
															classes1);
										}
									}
								}
							});
				}
				break;
			case R.id.btn_connect_status:

				// Nothing further happens until the client package is installed; the install
				// dialog replaces the connect flow.
				if (!DeviceUtil.checkApkInstall(Main.this, "com.vallaria.icontrol.client")) {
					DialogFactory.createInstallClientPlugDialog(Main.this);
					break;
				}
				
				// UNCONNECTED opens host selection in a new task and CONNECTED asks to disconnect.
				// Any other status, such as CONNECTING, only shows a toast.
				if (mCurrentConnectStatus == PadService.ConnectStatus.UNCONNECTED) {
					ZYAgentClass.onEvent(Main.this, "pad控制tv","未连接TV");
					Intent hostSelectIntent = new Intent(Main.this,
							HostSelectActivity.class);
					hostSelectIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(hostSelectIntent);
				} else if (mCurrentConnectStatus == PadService.ConnectStatus.CONNECTED) {
					unConnectDialog();
				} else {
					showToastMsg("连接中...");
				}
				break;
			case R.id.btn_tv_control:
				
				Intent intent = new Intent(Main.this, DialogOptionsActivity.class);
				// Forwards the flag last set by the TV foreground-app broadcast.
				intent.putExtra("hide_mult_screen_entry", mHideMultScreenEntry);
				startActivity(intent);
				break;
			case R.id.btn_ar_shotcut_entry:
				// The tag is set by notifyArShortCutEntry; if it was never set, pkgName is null.
				String pkgName = (String) v.getTag();
				
				Intent arIntent = new Intent();
				arIntent.setClass(Main.this, ArResourceListActivity.class);
				arIntent.putExtra("app_package_key", pkgName);
				arIntent.putExtra("show_title_key", false);
				mCurrentSelected = CHILD_ID.AR;
				startActivityInGroup(arIntent, CHILD_ID.AR.toString());
				updateBtnSelected(CHILD_ID.AR);
				keepCurrentActivity();
				
				ZYAgentClass.onEvent(Main.this, "AR快捷入口点击");
				break;
			case R.id.btn_theme_layout:
				// The theme section is restarted only when another section is current.
				if (mCurrentSelected != CHILD_ID.INDEX) {
					startTheme();
					updateBtnSelected(CHILD_ID.INDEX);
				}
				break;
			case R.id.btn_active_layout:
				// The assistant opens as a separate activity, or as a login screen, without
				// changing mCurrentSelected. On return, onResume moves the highlight back to the
				// previous section.
				startActiveAssiant();
				updateBtnSelected(CHILD_ID.ASSIANT);
				break;
			case R.id.btn_arpic_layout:
				startArPicture();
				updateBtnSelected(CHILD_ID.AR);
				break;
			case R.id.btn_downloadmanager_layout:
				// Limited devices get a toast instead of the download section.
				if (Constant.IS_LIMIT_DEVICE) {
					showToastMsg(R.string.limit_device_download_text);
				} else {
					startDownloadManager();
					updateBtnSelected(CHILD_ID.DOWNLOAD);
				}
				break;
			case R.id.btn_help_layout:
				startHelp();
				updateBtnSelected(CHILD_ID.HELP);
				break;
			case R.id.version_info:
			case R.id.wifi_info:
				Intent localRecordIntent = new Intent(Main.this,
						LocalRecordActivity.class);
				startActivity(localRecordIntent);
				break;
			case R.id.back_btn_layout:
				// Routes the title bar's back button through the same path as the hardware key,
				// with a null event, so children get notifyKeyDown first.
				onKeyDown(KeyEvent.KEYCODE_BACK, null);
				break;
			case R.id.btn_push_bjq_entry:
				// Without a network only a toast is shown. Otherwise the dialog is posted to run
				// on a later pass of the message loop.
				if (!CheckNetWorkStatus.isNetworkAvailable(Main.this)) {
					showToastMsg(R.string.neterror);
					break;
				}
				new Handler().post(new Runnable() {

					@Override
					public void run() {

						ZYPreference zyPreference = ZYPreference
								.getInstance(getApplicationContext());
						Teacher teacher = zyPreference.getLoginTeacher();
						// The option dialog appears only when the teacher has a class, and the
						// chosen flag goes to PushBjqActivity under KEY_OPTION_FLAG.
						if (teacher.getClasses().size() > 0) {
							DialogFactory.createBjqOptionDialog(Main.this,
									new DialogFactory.OptionListener() {

										@Override
										public void onOptionSelect(int flag) {
											Intent pushBjqIntent = new Intent(
													Main.this,
													PushBjqActivity.class);
											pushBjqIntent
													.putExtra(
															PushBjqActivity.KEY_OPTION_FLAG,
															flag);
											startActivity(pushBjqIntent);
										}
									});
						} else {
							DialogFactory.createNormalDialog(Main.this,
									getString(R.string.no_class_text));
						}
					}

				});

				break;

			default:
				break;
			}
		}
	};

	/**
	 * The dialog window uses the system alert type, which the platform permits only with the
	 * overlay permission. The statistics event is logged for either button, while interruptConnect
	 * decides what the button does.
	 */
	private void unConnectDialog() {
		MyDialog.Builder builder = new MyDialog.Builder(this);
		builder.setMessage("是否断开连接?");
		builder.setMsgPadding(0, 0, 0, 20);
		builder.setPositiveImgRes(R.drawable.selector_textview_corner2)
				.setPositiveImgMsg("确定")
				.setNegativeImgRes(R.drawable.selector_textview_corner2)
				.setNegativeImgMsg("取消").setBackgroudRes(R.drawable.dialog_bg4);
		builder.setOnClickListener(new MyDialog.ClickListener() {
			
			@Override
			public void onClick(int which) {
				interruptConnect(which);
				ZYAgentClass.onEvent(Main.this, "pad控制tv","主动断开连接");
			}
		});
		AlertDialog dialog = builder.create();
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}

	/**
	 * Only index 0, the confirm button, tears down the connection: it broadcasts the disconnect,
	 * clears the stored flag and IP, stops the command client and stops PadService. Any other
	 * index does nothing.
	 */
	private void interruptConnect(int which) {
		switch (which) {
		case 0: // 确定
			sendBroadcast(new Intent("action_disconnect_tv"));
			ZYPreference.getInstance(getApplicationContext()).storeConnectTv(
					false);
			ZYPreference.getInstance(this).clearTvIP();
			CommandClientHandler.Instance().stop();
			Intent padServiceIntent = new Intent(getApplicationContext(),
					PadService.class);
			stopService(padServiceIntent);
			break;

		default:
			break;
		}
	}

	/**
	 * Like the AR, download and help starters, it sets mCurrentSelected, starts the group activity
	 * under the enum's string id, then calls keepCurrentActivity.
	 */
	private void startTheme() {
		mCurrentSelected = CHILD_ID.INDEX;
		Intent intent = new Intent(this, ThemeGroup.class);
		startActivityInGroup(intent, CHILD_ID.INDEX.toString());
		keepCurrentActivity();

	}

	/**
	 * If no one is logged in, a login is opened for a result, and notifyActivityResult continues
	 * to the assistant once a login exists.
	 */
	private void startActiveAssiant() {
		if (ZYPreference.getInstance(getApplicationContext()).isLogin()) {
			Intent activeAssiantIntent = new Intent(this,
					AcitveAssiantEntryActivity.class);
			startActivity(activeAssiantIntent);
		} else {
			startActivityForResult(new Intent(this, UserCenterActivity.class),
					LOGIN_REQUEST_CODE);
		}
	}

	private void startArPicture() {
		mCurrentSelected = CHILD_ID.AR;
		Intent intent = new Intent(this, ArPictureGroup.class);
		startActivityInGroup(intent, CHILD_ID.AR.toString());
		keepCurrentActivity();

	}

	private void startDownloadManager() {
		mCurrentSelected = CHILD_ID.DOWNLOAD;
		Intent intent = new Intent(this, DownloadManagerGroup.class);
		startActivityInGroup(intent, CHILD_ID.DOWNLOAD.toString());
		keepCurrentActivity();
	}

	private void startHelp() {
		mCurrentSelected = CHILD_ID.HELP;
		Intent intent = new Intent(this, HelpGroup.class);
		startActivityInGroup(intent, CHILD_ID.HELP.toString());
		keepCurrentActivity();
	}

	/**
	 * Clears all five buttons, then selects the one that matches, so exactly one section button is
	 * highlighted.
	 */
	private void updateBtnSelected(CHILD_ID currentSelected) {
		mBtnThemeLayout.setSelected(false);
		mBtnActiveLayout.setSelected(false);
		mBtnArPicLayout.setSelected(false);
		mBtnHelpLayout.setSelected(false);
		mBtnDownloadMangerLayout.setSelected(false);

		switch (currentSelected) {
		case INDEX:
			mBtnThemeLayout.setSelected(true);
			break;
		case ASSIANT:
			mBtnActiveLayout.setSelected(true);
			break;
		case AR:
			mBtnArPicLayout.setSelected(true);
			break;
		case DOWNLOAD:
			mBtnDownloadMangerLayout.setSelected(true);
			break;
		case HELP:
			mBtnHelpLayout.setSelected(true);
			break;
		}
	}

	/******************************************* Get Event ***********************************************/

	public void onEventMainThread(Event.TitleEvent event) {
		// EventBus delivers this on the main thread. A null or empty title becomes "", and any
		// previous option layout is removed before the new one is added.
		mBackBtnLayout.setVisibility(event.showBackBtn ? View.VISIBLE
				: View.GONE);

		mTitleTextView
				.setText(TextUtils.isEmpty(event.title) ? "" : event.title);

		mOptionContainerLayout.removeAllViews();
		if (event.optionLayout != null)
			mOptionContainerLayout.addView(event.optionLayout);

		// 开始倒计时
		if (event.startTimer) {
			Teacher teacher = ZYPreference.getInstance(getApplicationContext())
					.getLoginTeacher();
			String activeId = ZYPreference.getInstance(getApplicationContext())
					.getCurrentActiveId();
			String classId = ZYPreference.getInstance(getApplicationContext())
					.getCurrentClasses().classId;

			PushTimeData pushTimeData = PushDataManager
					.getInstance(Main.this).getPushData(teacher.getId(),
							classId, activeId);
			TextView pushToParentBtn = (TextView) event.optionLayout
					.findViewById(R.id.push_to_parent_btn);
			// This is a 60 s cooldown since the last push. For example, if pushTime was 15000 ms
			// ago, then 60 - 15 = 45, and a 45000 ms timer ticks once per second. At 60 s or more,
			// nothing starts and the button is left as it is. A timer request needs optionLayout
			// to contain push_to_parent_btn.
			int countTime = 60 - (int) ((System.currentTimeMillis() - pushTimeData.pushTime) / 1000);

			if (countTime > 0) {
				TimeCount timeCount = new TimeCount(pushToParentBtn,
						countTime * 1000, 1000);
				timeCount.start();
			}
		}

	}

	/**
	 * Every tick keeps the button unclickable and shows the whole seconds left; integer division
	 * truncates, so 44999 ms shows 44. onFinish restores the text and clickability.
	 */
	private class TimeCount extends CountDownTimer {
		TextView btn;

		public TimeCount(TextView btn, long millisInFuture,
				long countDownInterval) {
			super(millisInFuture, countDownInterval);
			this.btn = btn;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btn.setClickable(false);
			btn.setText(millisUntilFinished / 1000 + "秒后可再次推送");

		}

		@Override
		public void onFinish() {
			btn.setText("全部推送家长");
			btn.setClickable(true);
		}
	}

	/**
	 * Lets any sender swap the group's content to the given intent under the given id.
	 */
	public void onEventMainThread(Event.MainPageEvent pageEvent) {
		startActivityInGroup(pageEvent.pageIntent, pageEvent.activityId);
		keepCurrentActivity();
	}

	/**
	 * A selected assistant page highlights and remembers ASSIANT. Otherwise the highlight is
	 * restored from mCurrentSelected.
	 */
	public void onEventMainThread(Event.AssaintPageSelectedEvent assaintPageSelectedEvent) {
		if (assaintPageSelectedEvent.selectedAssaintPage) {
			updateBtnSelected(CHILD_ID.ASSIANT);
			mCurrentSelected  = CHILD_ID.ASSIANT;
		} else {
			updateBtnSelected(mCurrentSelected);
		}
	}

	
	
	/**
	 * The AR section is started first and the theme section last, and the highlight is reset to
	 * home.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		
		// 默认
		startArPicture();
		startTheme();
		updateBtnSelected(CHILD_ID.INDEX);

		// 默认进入首页,查看是否需要显示精品课程
		TextView fineClassTextView = (TextView) findViewById(R.id.jingpinke);

		if (!Constant.IS_FINE_CLASS) {
			fineClassTextView.setVisibility(View.GONE);
		} else {
			fineClassTextView.setVisibility(View.VISIBLE);
		}
		
		Log.i("main", "onNewIntent()");
	}

	/**
	 * Set in onCreate and rewritten in onResume.
	 */
	private TextView versionInfoText;

	@Override
	protected void onResume() {
		// The suffix shows the stored record status only when the record's class is the current
		// class and its day equals today's date. For example, status 3 recorded today for the
		// current class gives "(3)"; a record from yesterday gives "(0)".
		super.onResume();
		LocalRecordPref localRecordPref = ZYPreference.getInstance(
				getApplicationContext()).getLocalRecordStatusData();
		Classes currentClasses = ZYPreference.getInstance(
				getApplicationContext()).getCurrentClasses();
		String statusStr = "(0)";
		if (currentClasses.classId.equals(localRecordPref.classId)
				&& PhoneUtils.getDateByTimeStamp(System.currentTimeMillis())
						.equals(localRecordPref.day)) {
			statusStr = "(" + localRecordPref.status + ")";
		}
		String versionInfo = "当前版本：";
		versionInfo += DeviceUtil.getCurrentAppVersionName(this) + "("
				+ DeviceUtil.getVersionCode(this) + ")";
		versionInfoText.setText(versionInfo + statusStr);
		
		// Re-applies the remembered section, undoing any highlight that only a separate activity,
		// such as the assistant, had set.
		updateBtnSelected(mCurrentSelected);
		
	}

	/**
	 * The result code is ignored. Only the login request, and only if a login now exists,
	 * continues to the assistant entry.
	 */
	@Override
	protected void notifyActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.notifyActivityResult(requestCode, resultCode, data);

		if (requestCode == LOGIN_REQUEST_CODE
				&& ZYPreference.getInstance(getApplicationContext()).isLogin()) {
			Intent activeAssiantIntent = new Intent(this,
					AcitveAssiantEntryActivity.class);
			startActivity(activeAssiantIntent);
		}
	}

	@Override
	protected void onDestroy() {
		// Each receiver registered in onCreate is unregistered here.
		EventBus.getDefault().unregister(this);

		if (wifichangeReceiver != null) {
			unregisterReceiver(wifichangeReceiver);
		}

		if (padConnectTvStatusReceiver != null) {
			unregisterReceiver(padConnectTvStatusReceiver);
		}

		if (userLogStatusReceiver != null) {
			unregisterReceiver(userLogStatusReceiver);
		}

		if (floatViewArEntryReceiver != null) {
			unregisterReceiver(floatViewArEntryReceiver);
		}

		ZYPreference.getInstance(this).clearTvIP();

		Intent padServiceIntent = new Intent(this, PadService.class);
		stopService(padServiceIntent);

		// 结束同步服务
		Intent syncServiceIntent = new Intent(this, SyncClientService.class);
		stopService(syncServiceIntent);

		// Stops any running downloads. A DbException is only printed and the rest of the teardown
		// still runs.
		DownloadManager downloadManager = DownloadService
				.getDownloadManager(this);
		try {
			downloadManager.stopAllDownload();
		} catch (DbException e) {
			e.printStackTrace();
		}

		// 关闭投屏
		BRReceiver.Instance().close();

		// 统计服务
		StatisticManager.getInstance(this).releaseStatisticManager();

		// The superclass teardown runs last, after this class has released its own resources.
		super.onDestroy();
	}

	/**
	 * toString returns the lower-case id, and that string is the key under which each section's
	 * activity is started in the group.
	 */
	public static enum CHILD_ID {
		INDEX("index"), AR("ar"), ASSIANT("assiant"), DOWNLOAD("download"), HELP(
				"help");

		CHILD_ID(String id) {
			this.mId = id;
		}

		String mId;

		@Override
		public String toString() {
			return mId;
		}
	};

	/**
	 * Replaces whatever was shown with the single child view, sized to fill the container.
	 */
	@Override
	protected void zySetContentView(View content) {
		mContentLayout.removeAllViews();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mContentLayout.addView(content, params);
	}

	/**
	 * Back is first offered to the group's children through notifyKeyDown. A child that consumes
	 * it returns true here. Otherwise exitApp runs and the event falls through to super.onKeyDown.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (!notifyKeyDown(keyCode, event)) {
				exitApp();
			} else {
				return true;
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Two presses within 2000 ms exit. For example, a press at time t shows the hint and stores t.
	 * A second press at t+1500 finishes, while one at t+2500 shows the hint again and stores the
	 * new time.
	 */
	public void exitApp() {
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}

}
