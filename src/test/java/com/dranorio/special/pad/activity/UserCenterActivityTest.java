/*
 * Tests UserCenterActivity against StandInServer: input checks and password login, SMS-code login
 * with its countdown, and, with a stored teacher, password change, channel switch and logout. open
 * builds a fresh activity and sets prefs from it, so prefs is null until open has run; the last
 * test opens a new activity for each step. type fills the phone and password fields, and the SMS
 * mode reuses the password field for the code.
 */
package com.dranorio.special.pad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dranorio.special.pad.Constant;
import com.dranorio.special.pad.Host;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.util.ZYPreference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInServer;

/** Jobs 2, 3 and 4: logging in with a password or an SMS code; password change, logout, channel switch. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest {

	private StandInServer server;
	/**
	 * null until the first open call in a test.
	 */
	private ZYPreference prefs;

	@Before
	public void setUp() throws Exception {
		server = Host.start();
	}

	private Activity open() {
		Activity activity = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		prefs = ZYPreference.getInstance(activity.getApplicationContext());
		return activity;
	}

	private static void type(View root, String phone, String password) {
		((EditText) root.findViewById(R.id.input_txt)).setText(phone);
		((EditText) root.findViewById(R.id.login_pwd)).setText(password);
	}

	@Test
	public void passwordLoginChecksTheInputThenStoresTheTeacher() throws Exception {
		Activity activity = open();
		View root = activity.findViewById(R.id.ll_act_user_center);
		// Each row is phone, password and the toast expected when login is refused: an empty
		// phone, a 7-digit phone, an empty password.
		String[][] refused = { { "", "123456", "请输入账号" }, { "1380000", "123456", "请输入正确的手机号码" },
				{ "13800000001", "", "请输入密码" } };
		for (String[] input : refused) {
			type(root, input[0], input[1]);
			Host.click(root, "登录");
			assertEquals(input[2], ShadowToast.getTextOfLatestToast());
		}
		type(root, "13800000001", "654321");
		Host.click(root, "登录");
		Host.settle(800);
		// A well-formed phone with the wrong password is refused and stores no teacher.
		assertEquals("账号或者密码不正确", ShadowToast.getTextOfLatestToast());
		assertNull(prefs.getLoginTeacher());

		type(root, "13800000001", "123456");
		Host.click(root, "登录");
		Host.settle(800);
		assertEquals("t1", prefs.getLoginTeacher().getId());
		// A successful login sets RESULT_OK and finishes the activity.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void smsCodeLoginSendsACodeCountsDownAndLogsIn() throws Exception {
		Activity activity = open();
		Host.click(activity.findViewById(R.id.ll_act_user_center), "验证码快捷登录");
		View root = activity.findViewById(R.id.ll_act_user_center);
		type(root, "13800000001", "");
		root.findViewById(R.id.verification_code).performClick();
		Host.settle(800);
		assertEquals("短信发送成功", ShadowToast.getTextOfLatestToast());
		// The countdown label is only checked for its ending, since the seconds count changes.
		assertTrue(((TextView) root.findViewById(R.id.verification_code_text)).getText().toString().endsWith("s后重新发送"));

		((EditText) root.findViewById(R.id.login_pwd)).setText(server.smsCodes.get("13800000001"));
		// The code typed into the password field is the one server.smsCodes holds for that phone.
		Host.click(root, "登录");
		Host.settle(800);
		assertEquals("王老师", prefs.getLoginTeacher().getName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void changePasswordLogoutAndChannelSwitch() throws Exception {
		JSONObject account = server.data.getJSONArray("accounts").getJSONObject(0);
		// The password is saved and put back in finally, because the change writes into the
		// account object inside server.data.
		String stored = account.getString("password");
		try {
			Activity activity = open();
			prefs.storeLoginTeacher(account.getJSONObject("teacher").toString());
			// The first open only sets prefs; the teacher is stored and the activity opened again
			// so the new one starts logged in.
			activity = open();
			View root = activity.findViewById(R.id.ll_act_user_center);
			Host.click(root, "修改密码");
			((EditText) root.findViewById(R.id.et_modify_old_pwd)).setText("123456");
			((EditText) root.findViewById(R.id.et_modify_new_pwd)).setText("abcdef");
			((EditText) root.findViewById(R.id.et_modify_new_pwd_repeat)).setText("abcdef");
			Host.click(root, "确定");
			Host.settle(800);
			assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
			// The account's password in server.data is expected to become exactly this string.
			assertEquals("e8d034891255c3290cfb2a369f7cf5a2", account.getString("password"));

			activity = open();
			Host.click(activity.findViewById(R.id.ll_act_user_center), "切换至精编版课程");
			// Switching sets the current channel to CHANNEL_JINGPIN and starts LaunchNewActivity.
			assertEquals(Constant.CHANNEL_JINGPIN, prefs.getCurrentChannel());
			assertEquals(LaunchNewActivity.class.getName(),
					shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

			activity = open();
			root = activity.findViewById(R.id.ll_act_user_center);
			Host.click(root, "注销登录");
			// Logout needs a second click on "注销" to confirm before the teacher is cleared.
			Host.click(root, "注销");
			assertNull(prefs.getLoginTeacher());
			assertEquals(LaunchNewActivity.class.getName(),
					shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		} finally {
			account.put("password", stored);
		}
	}
}
