/*
 * Copies the APK bundled in assets into the app's files/apk directory, replacing any earlier copy,
 * then starts the system package installer on it with an ACTION_VIEW intent. If any step of the
 * copy throws, the error is printed and no install is started.
 */
package com.dranorio.special.pad.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class InstallAssertClientApk {
	public static void installAPK(Context context) {
		String path = context.getFilesDir().getAbsolutePath() + File.separator + "apk";
		File fileapk = null;
		// 获取assets中的apk文件
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			is = context.getAssets().open("yoyo_icontrolclient.apk");
			File file = new File(path);
			if (!file.exists())
				file.mkdirs();
			fileapk = new File(file, "yoyo_icontrolclient.apk");

			if (fileapk.exists())
				fileapk.delete();
			fileapk.createNewFile();

			fos = new FileOutputStream(fileapk);
			byte[] temp = new byte[1024];
			int i = 0;
			// Copies in 1024-byte chunks until read returns -1 at the end of the stream.
			while ((i = is.read(temp)) > 0) {
				fos.write(temp, 0, i);
			}
			// Private to the app: the installer may read it, no other app can replace it.
			file.setExecutable(true, false);
			fileapk.setReadable(true, false);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			// The streams are closed before the intent is built, so the file is complete when the
			// installer opens it.
			try {
				if (fos != null) {
					fos.close();
				}
				if (null != is) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// 安装apk
		Intent intent = new Intent();
		// 执行动作
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(new File(fileapk.getPath())),
				"application/vnd.android.package-archive");
		// The FLAG_ACTIVITY_NEW_TASK flag added above lets a plain Context, not only an Activity,
		// start the installer activity.
		context.startActivity(intent);
	}
}
