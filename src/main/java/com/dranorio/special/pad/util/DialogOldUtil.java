/*
 * Shows a change-password dialog and sends the change to the server. The confirm handler checks
 * the three trimmed fields in order and reports the first problem with a toast. It then MD5-hashes
 * the old and new passwords with MyMD5 and passes them, with the logged-in teacher's id from
 * ZYPreference, to TeacherModifyPassword. That method sends the request and closes the dialog only
 * when the server answers with the success code.
 */
package com.dranorio.special.pad.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dranorio.special.busybox.net.RequestManager;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.data.bean.ModifyPwdReturnCode;
import com.dranorio.special.pad.data.bean.Teacher;
import com.dranorio.special.pad.framework.ZYActivity;
import com.dranorio.special.pad.net.RequestBuilder;

public class DialogOldUtil {
	public static void showModifyPwdDialog(final Context context) {

		final Dialog mModifyPwdDialog = new Dialog(context, R.style.MyDialog);

		mModifyPwdDialog.setContentView(R.layout.dialog_modify_pwd_layout);
		WindowManager.LayoutParams lp = mModifyPwdDialog.getWindow()
				.getAttributes();
		mModifyPwdDialog.getWindow().setAttributes(lp);

		Button confirmModifyPwdBtn = (Button) mModifyPwdDialog
				.findViewById(R.id.confirm_modify_pwd_btn);
		Button resetPwdBtn = (Button) mModifyPwdDialog
				.findViewById(R.id.reset_pwd_btn);
		final EditText originalPwdEdt = (EditText) mModifyPwdDialog
				.findViewById(R.id.original_pwd_edt);
		final EditText newPwdEdt = (EditText) mModifyPwdDialog
				.findViewById(R.id.new_pwd_edt);
		final EditText confirmNewPwdEdt = (EditText) mModifyPwdDialog
				.findViewById(R.id.confirm_new_pwd_edt);

		confirmModifyPwdBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String originalPwdInput = originalPwdEdt.getText().toString()
						.trim();
				String newPwdInput = newPwdEdt.getText().toString().trim();
				String confirmNewPwdInput = confirmNewPwdEdt.getText()
						.toString().trim();

				// The checks run in order and stop at the first failure: empty original, empty
				// new, empty confirmation, then a mismatch. trim makes whitespace-only input count
				// as empty; for example new "abc" with confirm "abd" shows the mismatch toast and
				// sends nothing.
				if (originalPwdInput == null
						|| originalPwdInput.equals(""))
					Toast.makeText(context, "原始密码不能为空",
							Toast.LENGTH_SHORT).show();
				else if (newPwdInput == null || newPwdInput.equals(""))
					Toast.makeText(context, "新密码不能为空", Toast.LENGTH_SHORT)
							.show();
				else if (confirmNewPwdInput == null
						|| confirmNewPwdInput.equals(""))
					Toast.makeText(context, "确认密码不能为空", Toast.LENGTH_SHORT)
							.show();
				else if (!(confirmNewPwdInput.equals(newPwdInput)))
					Toast.makeText(context, "新密码与确认密码不一致", Toast.LENGTH_SHORT)
							.show();
				else {
					ZYPreference mPreference = ZYPreference
							.getInstance(context);
					Teacher mTeacher = mPreference
							.getLoginTeacher();
					String originalPwd=MyMD5.getMD5(originalPwdInput);
					// The confirmation field is hashed here; it equals newPwdInput at this point,
					// so the hash is the same.
					String newPassword=MyMD5.getMD5(confirmNewPwdInput);
					TeacherModifyPassword(context, originalPwd,
							mTeacher.getId(), newPassword, mModifyPwdDialog);
				}
			}
		});
		// Clears all three fields and leaves the dialog open.
		resetPwdBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				originalPwdEdt.setText("");
				newPwdEdt.setText("");
				confirmNewPwdEdt.setText("");
			}
		});
		// Tapping outside closes the dialog and discards whatever was typed.
		mModifyPwdDialog.setCanceledOnTouchOutside(true);
		mModifyPwdDialog.show();
	}

	/**
	 * Sends the modify-password request with already hashed passwords and handles the reply
	 * asynchronously in the listener below.
	 */
	public static void TeacherModifyPassword(Context context, String originalPwd,
			String ID, String newPwd, final Dialog mModifyPwdDialog) {
		RequestManager requestManager = RequestManager.getInstance(context
				.getApplicationContext());

		int useType = 2;
		final RequestManager.Request modifyPwdRequest = RequestBuilder.modifyPwd(ID,
						useType, originalPwd, newPwd);
		requestManager.requestData(modifyPwdRequest,
				new RequestManager.DataLoadListener() {
					@Override
					public void onSuccess(int code, String response) {

						ModifyPwdReturnCode mReturnCode;
						mReturnCode = ModifyPwdReturnCode.parseJson(response);

						// Error code 0000 means success: show a toast and close the dialog if it
						// is still showing. 0003 reports that the user does not exist and 0008
						// that the original password is wrong. Any other non-null code shows
						// nothing and leaves the dialog open, and a null code shows an
						// unknown-error toast.
						if (mReturnCode.error != null) {
							if (mReturnCode.error.equals("0000")) {
								Toast.makeText(context, "密码修改成功",
										Toast.LENGTH_SHORT).show();
								if (mModifyPwdDialog.isShowing())
									mModifyPwdDialog.dismiss();
							} else if ("0003".equals(mReturnCode.error))
								Toast.makeText(context, "该用户不存在，请检查",
										Toast.LENGTH_SHORT).show();
							else if ("0008".equals(mReturnCode.error))
								Toast.makeText(context, "初始密码错误",
										Toast.LENGTH_SHORT).show();
						} else
							Toast.makeText(context, "未知错误", Toast.LENGTH_SHORT)
									.show();

						// Runs for every reply whatever the code, calling dismissDialog when the
						// context is a ZYActivity.
						if (context instanceof ZYActivity) {
							((ZYActivity) context).dismissDialog();
						}
					}

					@Override
					public void onFailure(Throwable error, String errMsg) {
						// A failed request shows no toast and leaves the password dialog open for
						// another try.
						if (context instanceof ZYActivity) {
							((ZYActivity) context).dismissDialog();
						}
					}
				}, 504);
		
	}
}
