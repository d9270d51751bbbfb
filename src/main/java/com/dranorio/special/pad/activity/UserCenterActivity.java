/*
 * Hosts the teacher account panel in one container, layoutView, into which one pre-inflated
 * sub-view is swapped at a time: normal login, SMS quick login, account center, password change or
 * logout. Which one shows first depends on whether a stored login teacher exists. Login, SMS and
 * password requests go through RequestManager; their callbacks hide the progress dialog and turn
 * server error codes into toasts or errorTip text. A successful login stores the response,
 * broadcasts ACTION_USER_LOGIN and finishes with RESULT_OK. State shared across methods: teacher,
 * verCode, errorTip and mPop; pausing while logged out finishes every activity in
 * ZYApplication.activits.
 */
package com.dranorio.special.pad.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dranorio.special.busybox.net.RequestManager;
import com.dranorio.special.busybox.util.CheckNetWorkStatus;
import com.dranorio.special.pad.Constant;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.data.bean.ModifyPwdReturnCode;
import com.dranorio.special.pad.data.bean.Teacher;
import com.dranorio.special.pad.framework.ZYActivity;
import com.dranorio.special.pad.framework.application.ZYApplication;
import com.dranorio.special.pad.net.RequestBuilder;
import com.dranorio.special.pad.util.MyMD5;
import com.dranorio.special.pad.util.ZYPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面 根据现有登录信息显示登录/更多/登出界面<br>
 * 提供2种登录方式：常规登录（手机号码+密码）/快捷登录（手机号码+短信验证码）<br>
 * 获得焦点 非登录界面，返回值为RESULT_OK:登录成功 >RESULT_CANCELED：取消登录
 * 
 */
public class UserCenterActivity extends ZYActivity {

	/**
	 * Action of the intent sent by broadUserLoginCast after a successful login; the intent carries
	 * no extras.
	 */
	public static final String ACTION_USER_LOGIN = "action_user_login";
	/**
	 * Action of the intent sent by logoutAction, after the stored teacher has been cleared.
	 */
	public static final String ACTION_USER_LOGOUT = "action_user_logout";

	// 整个用户中心部分根元素
	private ViewGroup layoutView;
	// 登出部分
	private View logoutView;
	// 更多登录用户帐号 PopWindow
	private PopupWindow mPop;
	// 修改密码
	private View modifyView;
	// 教师用户中心部分
	private View centerView;
	// 常规登录部分
	private View loginNormalView;
	// 快捷登录部分
	private View loginQuickView;

	// 登录教师信息
	private Teacher teacher;
	/**
	 * Built once in createActivityImpl and used only for the head image in the account center.
	 */
	private DisplayImageOptions imageOptions;
	private TextView errorTip;

	/**
	 * SMS code taken from the uid field of a successful send response; it stays null until then,
	 * and commitQuickLoginAction refuses to log in while it is empty.
	 */
	private String verCode;

	//切换课程模块 显示的课程文本
	private TextView mSwitchCourseBtn;

	@Override
	protected void createActivityImpl() {
		setContentView(R.layout.activity_user_center);
		setFinishOnTouchOutside(false);
		// Must run before notifyHeadInfo and showCenterView, which read centerView and
		// mSwitchCourseBtn.
		findViews();
		// Caches in memory and on disk; RGB_565 takes 2 bytes per pixel instead of 4, and the
		// default login icon is shown both while loading and on failure.
		imageOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(false).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.showImageOnLoading(R.drawable.icon_login_defaut).showImageOnFail(R.drawable.icon_login_defaut)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// teacher is assigned only on this branch, so it stays null when the screen opens logged
		// out.
		if (isLogin()) {
			teacher = ZYPreference.getInstance(getApplicationContext()).getLoginTeacher();
			notifyHeadInfo();
			showCenterView();
		} else {
			showLoginNormalView();
		}
		// Registers this screen so the onPause loop can finish it together with the others.
		ZYApplication.activits.add(this);
	}

	/**
	 * 是否登录
	 * 
	 * @return
	 */
	private boolean isLogin() {
		// Logged in means only that the preference returns a non-null teacher; nothing else is
		// checked.
		return ZYPreference.getInstance(getApplicationContext()).getLoginTeacher() != null;
	}

	/**
	 * 展示用户头像信息
	 */
	private void notifyHeadInfo() {
		ImageView headImg = (ImageView) centerView.findViewById(R.id.login_image);
		// 获取用户头像
		if (TextUtils.isEmpty(teacher.getHeadUrl())) {
			ImageLoader.getInstance().displayImage("drawable://" + R.drawable.default_head, headImg,
					imageOptions);
		} else {
			ImageLoader.getInstance().displayImage(teacher.getHeadUrl(), headImg, imageOptions);
		}
		TextView nameText = (TextView) centerView.findViewById(R.id.login_name);
		nameText.setText(teacher.getName());
	}

	/**
	 * 查找各个功能模块view
	 */
	@SuppressLint("InflateParams")
	private void findViews() {
		layoutView = (ViewGroup) findViewById(R.id.ll_act_user_center);
		// Each panel is inflated once with no parent, so it can be attached to and detached from
		// layoutView repeatedly and typed text survives switches.
		logoutView = getLayoutInflater().inflate(R.layout.layout_user_logout, null);
		modifyView = getLayoutInflater().inflate(R.layout.layout_user_modify, null);

		centerView = getLayoutInflater().inflate(R.layout.layout_user_center, null);
		loginNormalView = getLayoutInflater().inflate(R.layout.layout_user_login, null);
		loginQuickView = getLayoutInflater().inflate(R.layout.layout_user_login_quick, null);

		// The switch button lives in centerView, so its listener is wired once here rather than on
		// each showCenterView.
		mSwitchCourseBtn = (TextView) centerView.findViewById(R.id.switch_course_btn);
		mSwitchCourseBtn.setOnClickListener(onClickListener);
	}

	/**
	 * 切换页面到常规登录视图
	 */
	public void showLoginNormalView() {
		// Dropping mPop makes createPullDownView build a fresh popup anchored to the newly shown
		// panel's input row.
		mPop = null;
		layoutView.removeAllViews();
		// 常规登录界面
		errorTip = (TextView) loginNormalView.findViewById(R.id.error_tip);
		layoutView.addView(loginNormalView);
		loginNormalView.findViewById(R.id.title_text).requestFocus();
	}

	/**
	 * 用户信息界面
	 */
	private void showCenterView() {

		// The label names the channel a click will switch to: in the jingpin channel it offers the
		// full version, otherwise the edited version.
		if(Constant.CHANNEL_JINGPIN.equals(ZYPreference.getInstance(getApplicationContext()).getCurrentChannel()))
		{
			mSwitchCourseBtn.setText("切换至完整版课程");
		}
		else
		{
			mSwitchCourseBtn.setText("切换至精编版课程");
		}
		Log.i("s","switch  "+ZYPreference.getInstance(getApplicationContext()).getCurrentChannel());
		layoutView.removeAllViews();
		layoutView.addView(centerView);
	}
	
	//切换课程模块的监听器
	private View.OnClickListener onClickListener=new View.OnClickListener() {


		@Override
		public void onClick(View v) {

			switch (v.getId()) {
				case R.id.switch_course_btn:


					// Toggles between the two channels; any stored value other than
					// CHANNEL_JINGPIN, including none, switches to CHANNEL_JINGPIN.
					if(Constant.CHANNEL_JINGPIN.equals(ZYPreference.getInstance(getApplicationContext()).getCurrentChannel()))
					{

						ZYPreference.getInstance(getApplicationContext()).storeCurrentChannel(Constant.CHANNEL_WWW);
					}
					else
					{
						ZYPreference.getInstance(getApplicationContext()).storeCurrentChannel(Constant.CHANNEL_JINGPIN);
					}

					//清空包名对应应用图标和标注的map
					Constant.package2AppArPicMap.clear();

					// Reopens LaunchNewActivity and finishes this screen after the new channel is
					// stored.
					startActivity(new Intent(UserCenterActivity.this, LaunchNewActivity.class));

					finish();
					break;

				default:
					break;
			}
		}
	};

	/**
	 * 点击常规登录
	 * 
	 * @param view
	 */
	public void switchNormalLoginAction(View view) {
		showLoginNormalView();
	}

	/**
	 * 切换到快捷登录面板
	 * 
	 * @param view
	 */
	public void switchQuickLoginAction(View view) {
		mPop = null;
		layoutView.removeAllViews();
		// 快捷登录界面
		errorTip = (TextView) loginQuickView.findViewById(R.id.error_tip);
		layoutView.addView(loginQuickView);
	}

	/**
	 * 注销登录
	 * 
	 * @param view
	 */
	public void logoutAction(View view) {
		// Cleared first, so the onPause that follows finish finds no teacher and finishes every
		// activity registered in ZYApplication.activits.
		ZYPreference.getInstance(getApplicationContext()).clearLoginTeacher();
		setResult(RESULT_OK);
		broadUserLogoutCast();
		startActivity(new Intent(UserCenterActivity.this, LaunchNewActivity.class));
		finish();
	}

	/**
	 * 修改密码
	 * 
	 * @param view
	 */
	public void showModifyViewAction(View view) {
		layoutView.removeAllViews();
		layoutView.addView(modifyView);
	}

	/**
	 * 显示注销界面
	 * 
	 * @param view
	 */
	public void showLogoutViewAction(View view) {
		layoutView.removeAllViews();
		layoutView.addView(logoutView);
	}

	/**
	 * 关闭登录页面 放弃登录或已登录关闭页面
	 * 
	 * @param view
	 */
	public void closeAction(View view) {
		// When no teacher is stored, the pause caused by finish also closes all registered
		// activities.
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * 更多用户ID面板
	 * 
	 * @param view
	 */
	public void moreUserAction(View view) {
		// A null parent means the normal panel is detached, so the quick panel is the one on
		// screen; the dropdown anchors under that panel's view_input.
		View parentView = loginNormalView;
		if (loginNormalView.getParent() == null) {
			parentView = loginQuickView;
		}
		View targetView = parentView.findViewById(R.id.view_input);
		createPullDownView(targetView);
		// mPop stays null when there is no login history, so nothing is shown.
		if (mPop != null) {
			// Offset 2 px right and 1 px down; with the popup 4 px narrower than the anchor, it
			// sits inset under the input row.
			mPop.showAsDropDown(targetView, 2, 1);
		}
	}

	/**
	 * 常规登录的提交动作
	 * 
	 * @param view
	 */
	public void commitNormalLoginAction(View view) {
		EditText inputView = (EditText) loginNormalView.findViewById(R.id.input_txt);
		EditText pwdView = (EditText) loginNormalView.findViewById(R.id.login_pwd);
		String userName = inputView.getText().toString().trim();
		String pwd = pwdView.getText().toString().trim();
		// Checks run in order and stop at the first failure. Only the length is tested, so any
		// trimmed 11-character string passes.
		if (TextUtils.isEmpty(userName)) {
			Toast.makeText(this, "请输入账号", Toast.LENGTH_SHORT).show();
		} else if (userName.length() != 11) {
			Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(pwd)) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
		} else if (!CheckNetWorkStatus.isNetworkAvailable(UserCenterActivity.this)) {
			Toast.makeText(this, "网络未连接", Toast.LENGTH_SHORT).show();
		} else {
			// The server receives the MD5 digest of the trimmed password, not the plain text.
			teacherLogin(userName, MyMD5.getMD5(pwd), false);
		}
	}

	/**
	 * 发送验证码事件回调
	 * 
	 * @param view
	 */
	public void verifyCodeAction(View view) {
		// The network check runs only if the phone passes; each failing check shows its own toast.
		if (verifyPhoneOnQuick() && verifyNetwork()) {
			final ImageView verificationCode = (ImageView) loginQuickView.findViewById(R.id.verification_code);
			final TextView verificationCodeText = (TextView) loginQuickView.findViewById(R.id.verification_code_text);
			// 60-second countdown ticking once per second. It starts before the request is sent,
			// so the send button stays hidden for the full minute whatever the response.
			new CountDownTimer(1 * 60 * 1000, 1 * 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					verificationCode.setVisibility(View.GONE);
					verificationCodeText.setVisibility(View.VISIBLE);
					verificationCodeText.setText(millisUntilFinished / 1000 + "s后重新发送");
				}

				@Override
				public void onFinish() {
					// Restores the image button and hides the seconds text once the minute is
					// over.
					verificationCode.setImageResource(R.drawable.re_login_authentication_code_untick);
					verificationCode.setVisibility(View.VISIBLE);
					verificationCodeText.setVisibility(View.GONE);
				}
			}.start();
			EditText inputView = (EditText) loginQuickView.findViewById(R.id.input_txt);
			String userName = inputView.getText().toString().trim();
			sendMsgCode(userName);
		}
	}

	/**
	 * 快捷登录的提交
	 * 
	 * @param view
	 */
	public void commitQuickLoginAction(View view) {

		if (verifyPhoneOnQuick()) {
			EditText pwdView = (EditText) loginQuickView.findViewById(R.id.login_pwd);
			String pwd = pwdView.getText().toString().trim();
			if (TextUtils.isEmpty(pwd)) {
				Toast.makeText(this, "验证码为空，请输入验证码", Toast.LENGTH_SHORT).show();
			} else {
				// An empty verCode means no send has succeeded yet in this screen.
				if (TextUtils.isEmpty(verCode)) {
					showToastMsg("验证码失效，请重新获取");
					pwdView.setText("");
				} else {
					// 验证码登录
					teacherLogin(verCode, pwd, true);
				}

			}
		}
	}

	/**
	 * 验证快捷登录时的电话号码
	 * 
	 * @return
	 */
	private boolean verifyPhoneOnQuick() {
		// Same phone rule as normal login: trimmed, non-empty and exactly 11 characters.
		EditText inputView = (EditText) loginQuickView.findViewById(R.id.input_txt);
		String userName = inputView.getText().toString().trim();
		boolean flag = false;
		if (TextUtils.isEmpty(userName)) {
			Toast.makeText(this, "请输入账号", Toast.LENGTH_SHORT).show();
		} else if (userName.length() != 11) {
			Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * 验证网络状况
	 * 
	 * @return
	 */
	private boolean verifyNetwork() {
		boolean flag = false;
		if (!CheckNetWorkStatus.isNetworkAvailable(UserCenterActivity.this)) {
			Toast.makeText(this, "网络未连接", Toast.LENGTH_SHORT).show();
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * 发送短信验证码
	 * 
	 * @param phone_str
	 */
	private void sendMsgCode(String phone_str) {
		RequestManager requestManager = RequestManager.getInstance(this);
		// 教师端默认是2
		int useType = 2;
		RequestManager.Request sendMsgRequest = RequestBuilder.sendMsgCode(phone_str, useType);
		showDialog("验证码发送中，请稍候...");
		requestManager.requestData(sendMsgRequest, new RequestManager.DataLoadListener() {
			@Override
			public void onSuccess(int um, String response) {
				dismissDialog();
				ModifyPwdReturnCode returnCode = ModifyPwdReturnCode.parseJson(response);

				// uid为短信验证码
				String rerultUID = returnCode.uid;
				// 获取错误码
				String rerultError = returnCode.error;
				// A non-null uid means the code was sent. Otherwise the error code picks the
				// message, and an unknown code is shown as its raw text.
				if (rerultUID != null) {
					verCode = rerultUID;
					Toast.makeText(UserCenterActivity.this, "短信发送成功", Toast.LENGTH_SHORT).show();
				} else {
					if (rerultError.equals("0003")) {
						Toast.makeText(UserCenterActivity.this, "教师不存在", Toast.LENGTH_SHORT).show();
					} else if (rerultError.equals("0009")) {
						Toast.makeText(UserCenterActivity.this, "短信验证码发送失败", Toast.LENGTH_SHORT).show();
					} else if (rerultError.equals("9999")) {
						Toast.makeText(UserCenterActivity.this, "系统错误", Toast.LENGTH_SHORT).show();
					} else if (rerultError.equals("0019")) {
						Toast.makeText(UserCenterActivity.this, "发送短信验证频繁", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(UserCenterActivity.this, rerultError, Toast.LENGTH_SHORT).show();
					}
				}

			}

			@Override
			public void onFailure(Throwable error, String msg) {
				dismissDialog();
				// Covers transport failures; no countdown is cancelled here.
				Toast.makeText(UserCenterActivity.this, "获取验证码失败，请稍后重试", Toast.LENGTH_SHORT).show();

			}
		}, 504);
	}

	/**
	 * 修改原密码 新密码提交
	 * 
	 * @param view
	 */
	public void modifyPwd(View view) {
		RequestManager requestManager = RequestManager.getInstance(this);
		// 教师端默认是2
		int useType = 2;
		// Because teacher is set only when the screen opened already logged in, this guard rejects
		// a change attempted after opening logged out.
		if (teacher == null) {
			showToastMsg("用户尚未登录");
		} else {
			EditText oldPasswordText = (EditText) modifyView.findViewById(R.id.et_modify_old_pwd);
			EditText passwordText = (EditText) modifyView.findViewById(R.id.et_modify_new_pwd);
			EditText passwordRepeatText = (EditText) modifyView.findViewById(R.id.et_modify_new_pwd_repeat);

			// 获取旧密码
			String oldPassword = oldPasswordText.getText().toString();
			// 获取新密码
			String password = passwordText.getText().toString();
			// Password fields are not trimmed, unlike the login inputs; both old and new passwords
			// are sent as MD5 digests.
			if (TextUtils.isEmpty(oldPassword)) {
				showToastMsg("原密码不能为空");
			} else if (TextUtils.isEmpty(password)) {
				showToastMsg("新密码不能为空");
			} else {

				// 获取重复新密码
				String passwordRepeat = passwordRepeatText.getText().toString();
				// Compared exactly. The new password was already checked as non-empty, so the
				// repeat must also be non-empty to pass.
				if (!password.equals(passwordRepeat)) {
					showToastMsg("两次输入的新密码不一致");
				} else {
					RequestManager.Request request = RequestBuilder.modifyPwd(teacher.getId(), useType,
							MyMD5.getMD5(oldPassword), MyMD5.getMD5(password));
					requestManager.requestData(request, new RequestManager.DataLoadListener() {
						@Override
						public void onSuccess(int um, String response) {
							dismissDialog();
							ModifyPwdReturnCode returnCode = ModifyPwdReturnCode.parseJson(response);
							String rerultError = returnCode.error;
							// Only 0000 closes the screen; 0003 and 0008 show a toast and keep the
							// form open.
							if (rerultError.equals("0000")) {
								showToastMsg("修改密码成功");
								finish();
							} else if (rerultError.equals("0003")) {
								showToastMsg("教师不存在");
							} else if (rerultError.equals("0008")) {
								showToastMsg("密码错误");

							} else if (rerultError.equals("9999")) {
							}
						}

						@Override
						public void onFailure(Throwable error, String msg) {
							dismissDialog();
							// Transport failure; the form stays as typed.
							showToastMsg("修改密码失败。");

						}
					}, 504);
				}
			}
		}
	}

	/**
	 * 生成昵称下拉列表
	 * 
	 * @param targetView
	 */
	private void createPullDownView(View targetView) {
		// Built once and reused until a panel switch sets mPop back to null.
		if (mPop == null) {
			final ImageView imgView = (ImageView) targetView.findViewById(R.id.input_img);
			final TextView txtView = (TextView) targetView.findViewById(R.id.input_txt);
			// 展开下拉列表来自历史的登录帐号列表
			final ListView mUserIdListView = new ListView(this);
			// Popup width is the anchor width minus 4 px, for example 400 becomes 396.
			int width = targetView.getWidth() - 4;
			final List<Map<String, String>> data = new ArrayList<Map<String, String>>();
			String[] names = ZYPreference.getInstance(getApplicationContext()).getLoginList();
			for (int i = 0; i < names.length; i++) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("key", names[i]);
				data.add(map);
			}
			// Returns with mPop still null when the history list is empty.
			if (data.size() == 0) {
				return;
			}
			mUserIdListView.setDivider(null);
			mUserIdListView.setAdapter(new SimpleAdapter(this, data, R.layout.simple_list_item_1, new String[] { "key" },
					new int[] { android.R.id.text1 }));
			mUserIdListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Copies the chosen account into the input field and closes the popup, which
					// fires the dismiss listener below.
					txtView.setText(data.get(position).get("key"));
					if (mPop != null && mPop.isShowing()) {
						mPop.dismiss();
					}
				}
			});

			// 150 px tall and focusable, so it takes key input while shown.
			mPop = new PopupWindow(mUserIdListView, width, 150, true);
			mPop.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
			mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					// Restores the drop arrow on every dismissal, whether from a pick or
					// otherwise.
					imgView.setImageResource(R.drawable.user_name_drop);
				}
			});
		}
	}

	/**
	 * 教师登录 此部分请求由登录提交触发 登录成功后写入教师信息及发送广播
	 * 
	 * @param teacherPhone
	 * @param password
	 * @param flag 是否为验证码登录
	 */
	private void teacherLogin(String teacherPhone, String password, boolean flag) {
		RequestManager requestManager = RequestManager.getInstance(this);
		// 教师端默认是2
		int useType = 2;
		// The password request is built first and replaced by the code request when flag is true.
		RequestManager.Request loginRequest = RequestBuilder.teacherLogin(teacherPhone, useType, password);
		if (flag) {
			loginRequest = RequestBuilder.teacherCodeLogin(teacherPhone, useType, password);
		}
		showDialog("登录中，请稍候...");
		// Hides the previous error before a new attempt; it is the tip of the panel last shown.
		errorTip.setVisibility(View.INVISIBLE);
		requestManager.requestData(loginRequest, new RequestManager.DataLoadListener() {
			@Override
			public void onSuccess(int um, String response) {
				dismissDialog();
				try {
					// optString returns an empty string when "error" is absent, which sends the
					// response to the success branch.
					String errorCode = new JSONObject(response).optString("error");
					if (!TextUtils.isEmpty(errorCode)) {
						// 0003 and 0016 appear inline in errorTip and 0008 as a toast; any error
						// code, known or not, still clears both password fields.
						if ("0003".equals(errorCode)) {
							errorTip.setVisibility(View.VISIBLE);
							errorTip.setText("您的手机号不在我们的系统内，请联系管理员");
						} else if ("0008".equals(errorCode)) {
							Toast.makeText(UserCenterActivity.this, "账号或者密码不正确", Toast.LENGTH_SHORT).show();
						} else if ("0016".equals(errorCode)) {
							errorTip.setVisibility(View.VISIBLE);
							errorTip.setText("您没有所属班级，请联系管理员");
						}
						((EditText) loginNormalView.findViewById(R.id.login_pwd)).setText("");
						((EditText) loginQuickView.findViewById(R.id.login_pwd)).setText("");
					} else {
						// A response without an id changes nothing, and the screen stays open.
						Teacher teacher = Teacher.createFromJson(response);
						if (!TextUtils.isEmpty(teacher.getId())) {
							ZYPreference zyPreference = ZYPreference.getInstance(getApplicationContext());
							// The whole response JSON is stored as the login record, and the phone
							// is added to the history list that feeds the dropdown.
							zyPreference.storeLoginTeacher(response);
							zyPreference.storeLoginList(teacher.getPhone());
							// Set before finish so the caller receives RESULT_OK.
							setResult(RESULT_OK);
							broadUserLoginCast();
							finish();
						}
					}
				} catch (JSONException e) {
				}
			}

			@Override
			public void onFailure(Throwable error, String errMsg) {
				dismissDialog();
				// Transport failure; inputs are left as typed.
				showToastMsg("登录失败，请稍后再试");
			}
		}, 504);
	}

	@Override
	protected void clearActivityImpl() {

	}

	/**
	 * 广播登录信息
	 */
	private void broadUserLoginCast() {
		// Plain action intent with no extras or permission.
		Intent loginIntent = new Intent(ACTION_USER_LOGIN);
		sendBroadcast(loginIntent);
	}

	/**
	 * 广播登出信息
	 */
	private void broadUserLogoutCast() {
		Intent logoutIntent = new Intent(ACTION_USER_LOGOUT);
		sendBroadcast(logoutIntent);
	}

	/**
	 * 拦截返回键
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * 登录后才能跳转其他Activity
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Any pause while no teacher is stored, including leaving the app, finishes every
		// registered activity, this one included.
		if (ZYPreference.getInstance(getApplicationContext()).getLoginTeacher() == null) {
			for (Activity activity : ZYApplication.activits) {
				activity.finish();
			}
		}
	}

	/**
	 * 关闭软键盘
	 */
	private void closeKeyboard() {
		// peekDecorView returns null before the window decor exists, and this check skips the call
		// in that case.
		View view = this.getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyevent) {
		// Consumes the back key so it does nothing here; other keys report unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}

		return false;
	}
}
