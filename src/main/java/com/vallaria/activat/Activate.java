/*
 * Handles device activation and caches the result in a shared file at yoyo/activate.txt on
 * external storage. activeDevice sends a code to the server through UploadUtil, turns the reply's
 * resultcode into a user message, saves the reply to the file and reports to the listener.
 * isDevieActive answers from the saved file when it holds both overtime and deviceid, otherwise
 * from the server, and in both cases rewrites the file from a new server reply. Each reader
 * deletes the file after reading, so a later writeSDcard is what puts it back.
 */
package com.vallaria.activat;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class Activate {
	/** 激活设备 **/
	public static void activeDevice(final String deviceid, final String actcode,
			final ActiveListener activeListener) {
		// The work runs on a new thread, so the listener is called on that thread and not on the
		// caller's.
		new Thread() {
			@Override
			public void run() {
				try {
					String serverResult = UploadUtil.saveActcode(deviceid,
							actcode);
					Log.i("active", "activeDevice  serverResult  "
							+ serverResult);
					// re carries only resultcode and msg to the listener, while result, with
					// deviceid and actcode added, is what gets saved.
					JSONObject re = new JSONObject();
					if (!TextUtils.isEmpty(serverResult)) {
						JSONObject result = new JSONObject(serverResult);
						result.put("deviceid", deviceid);
						result.put("actcode", actcode);
						// Any code other than "0" is saved with overtime "fail", so isDevieActive
						// later reads it as not active.
						result.put("overtime", "fail"); // 初始激活失败
						if (result != null) {
							re.put("resultcode", result.optString("resultcode"));
							String resultcode = result.optString("resultcode");
							String msg;
							switch (resultcode) {

							case "0":
								msg = "激活成功";
								// 生成激活文件
								result.put("overtime", "ok");
								break;
							case "1":
								msg = "您输入的激活码错误，请重新输入";
								break;
							case "2":
								msg = "您输入的激活码已失效，请重新输入";
								break;
							case "3":
								msg = "对不起，您的设备被禁用，请联系您的学校管理员或者客服人员";
								break;
							case "4":
								msg = "您输入的激活码已过期，请联系您的学校管理员或者客服人员";
								break;
							// A missing resultcode reaches this branch too, because optString
							// returns an empty string.
							default:
								msg = "激活失败，请联系您的学校管理员或者客服人员";
								break;
							}
							re.put("msg", msg);
						}
						// The file is rewritten for every non-empty reply, failed ones included.
						writeSDcard(result.toString());
					} else {
						// Code "5" marks an empty reply and sits outside the server's codes 0 to
						// 4.
						re.put("resultcode", "5");
						re.put("msg", "网络连接超时，请稍后再试");
					}
					activeListener.onActiveResult(re.toString());

				} catch (Exception e) {
					// If the call throws or the reply is not JSON, the error is only logged and
					// the listener is never called.
					e.printStackTrace();
				}
			}
		}.start();
	}

	public static void isDevieActive(final String deviceid,
			final ActiveListener activeListener) {

		final JSONObject result = new JSONObject();
		// Reading the file deletes it, so the writeSDcard in the thread below restores it.
		final JSONObject localResult = readSDcard(deviceid);
		if (localResult != null) {
			Log.i("active", "isDevieActive  localresult  "
					+ localResult.toString());
		}
		// This branch answers on the caller's thread and returns "0" only if overtime is "ok" in
		// any letter case and deviceid matches.
		if (localResult != null && localResult.has("overtime")
				&& localResult.has("deviceid")) { // 如果本地已经激活
			try {
				if ("ok".equalsIgnoreCase(localResult.optString("overtime"))
						&& deviceid.equals(localResult.optString("deviceid"))) {
					result.put("resultcode", "0");
				} else {
					result.put("resultcode", "1");
				}
			}

			catch (JSONException e) {
				e.printStackTrace();
			}
			activeListener.onActiveResult(result.toString());

		}
		// The server is queried even when the local branch has already answered.
		new Thread() {

			@Override
			public void run() {
				try {

					String serverresult = UploadUtil.getfromServer(deviceid);

					// 如果本地没有激活,则根据服务器返回的参数进行处理
					if ((localResult == null)
							|| (localResult != null && (!localResult
									.has("overtime") || !localResult
									.has("deviceid")))) {
						// This branch runs only when the local branch did not answer, so the
						// listener hears one answer unless the server call throws.
						try {
							String resultcode = "";
							if (!TextUtils.isEmpty(serverresult)) {
								JSONObject jsonObject = new JSONObject(
										serverresult);

								if (jsonObject != null) {
									if ("ok".equalsIgnoreCase(jsonObject
											.optString("overtime"))) {
										resultcode = "0";
									} else {
										// For example, a reply with overtime "fail" or no overtime
										// at all gives "1", the same as an empty reply.
										resultcode = "1";
									}
								}
							} else {
								resultcode = "1";
							}
							result.put("resultcode", resultcode);
						}

						catch (JSONException e) {
							e.printStackTrace();
						}
						activeListener.onActiveResult(result.toString());
					}
					if (!TextUtils.isEmpty(serverresult)) {
						writeSDcard(serverresult);
					}
					Log.i("active", "isDevieActive  serverresult  "
							+ serverresult);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

	}

	/**
	 * 
	 * @param content
	 *            保存到SD 激活信息
	 */
	public static void writeSDcard(String content) {

		try {
			// When external storage is not mounted, nothing is saved and no error is raised.
			if (android.os.Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {// 判断SD卡是否存在

				File sdDire = Environment.getExternalStorageDirectory();// 获取跟目录
				String path = sdDire.getPath() + "/yoyo";

				File file = new File(path);
				if (!file.exists()) {
					file.mkdir();
				}
				// 保存激活文件
				FileOutputStream outStream = new FileOutputStream(
						sdDire.getCanonicalPath() + "/yoyo/activate.txt");
				outStream.write(content.getBytes());
				outStream.close();

				// These steps run only after a successful plain write, and readSDcard needs their
				// matching reverse calls to return non-null.
				GenerateDESKey.generateDESKey();
				GenerateDESKey.genKey();
				GenerateDESKey.encryptDESede(content);
				GenerateDESKey.rSAEncryptDESEnctyption();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 
	 * @param deviceid
	 * @return 获取已经激活设备号
	 */
	public static JSONObject readSDcard(String deviceid) {
		FileInputStream fileR = null;
		JSONObject code = null;
		JSONObject result = new JSONObject();
		// If either of the two reverse steps returns null, an empty object comes back and the file
		// is not read.
		String key = GenerateDESKey.rSADecryptionDESEncryption();

		if (key == null) {
			return result;
		}
		String keys = GenerateDESKey.decryptDESede();
		if (keys == null) {
			return result;
		}
		StringBuffer strsBuffer = new StringBuffer();
		try {

			if (android.os.Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {// 判断SD卡是否存在
				File file = new File(
						Environment.getExternalStorageDirectory()
								.getCanonicalPath() + "/yoyo/activate.txt");
				if (file.exists()) {
					fileR = new FileInputStream(file);
					BufferedReader reads = new BufferedReader(
							new InputStreamReader(fileR));
					// Lines are joined with no separator, so the JSON must still parse once line
					// breaks are removed.
					while (true) {
						String st = reads.readLine();
						if (st == null)
							break;
						strsBuffer.append(st);
					}

					String actavatecode = strsBuffer.toString();
					Log.i("active", "readsdcard  localstr : " + actavatecode);
					// A parse failure throws here, before the delete, so an unparsable file stays
					// on disk.
					code = new JSONObject(actavatecode);

					// 读取后删除
					file.delete();
					// A file written for a different device yields an empty object, which callers
					// read as not active.
					if (code == null || !deviceid.equals(code.optString("deviceid"))) {
						code = new JSONObject();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fileR != null) {
				try {
					fileR.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// The result is never null: a missing file or unmounted storage gives an empty object.
		return code != null ? code : result;
	}

	/**
	 * 
	 * @return 获取激活码
	 */
	public static String getActiveNumber() {
		FileInputStream fileR = null;
		JSONObject code = null;
		JSONObject result = new JSONObject();
		String actacode = null;

		// Unlike readSDcard, the results of these steps are ignored, so the file is read either
		// way.
		GenerateDESKey.rSADecryptionDESEncryption();
		GenerateDESKey.decryptDESede();
		StringBuffer strsBuffer = new StringBuffer();
		try {

			if (android.os.Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {// 判断SD卡是否存在
				File file = new File(
						Environment.getExternalStorageDirectory()
								.getCanonicalPath() + "/yoyo/activate.txt");
				if (file.exists()) {
					fileR = new FileInputStream(file);
					BufferedReader reads = new BufferedReader(
							new InputStreamReader(fileR));
					while (true) {
						String st = reads.readLine();
						if (st == null)
							break;
						strsBuffer.append(st);
					}

					String actavatecode = strsBuffer.toString();

					code = new JSONObject(actavatecode);
					String deviceid = code.optString("deviceid");
					actacode = code.optString("actcode");
					String overtime = code.optString("overtime");

					// 读取后删除
					file.delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any read or parse failure returns null, a missing file also returns null, and a
			// missing actcode returns an empty string.
			actacode = null;
		} finally {
			if (fileR != null) {
				try {
					fileR.close();
				} catch (IOException e) {
					e.printStackTrace();
					actacode = null;
				}
			}
		}
		return actacode;
	}

	/**
	 * 
	 * @return 设备是否为精品
	 */
	public static boolean isBoutique(String deviceid) {
		boolean result = false;
		try {
			JSONObject code = readSDcard(deviceid);
			Log.i("active", "isBoutique  localresult  " + code.toString());
			// This reads, and therefore deletes, the saved file, and it returns false when
			// isboutique is missing.
			result = code.optBoolean("isboutique");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
