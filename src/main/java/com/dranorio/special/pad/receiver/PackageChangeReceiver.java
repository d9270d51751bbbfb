/*
 * Deletes a downloaded apk once its package has been installed. installPackageFilePathMap maps
 * package names to apk file paths, and on a package-added broadcast the matching entry is removed
 * and its file deleted.
 */
package com.dranorio.special.pad.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;

public class PackageChangeReceiver extends BroadcastReceiver {
    public static HashMap<String, String> installPackageFilePathMap = new HashMap<>();//记录&包名&apk文件路径的键值绑定对；包名和安装的包名是一致的则删除该apk文件


    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            String installInfo = intent.getDataString();
            // The data string has the form package:name, so everything after the first colon is
            // the package name; for example, package:a.b.c yields a.b.c.
            String installPackge = installInfo.substring(installInfo.indexOf(":") + 1);//获得包名，截取 : 之后的所有内容
            if (!TextUtils.isEmpty(installPackageFilePathMap.get(installPackge))) {
                String filePath = installPackageFilePathMap.get(installPackge);
                installPackageFilePathMap.remove(installPackge);
                File file = new File(filePath);
                file.delete();
            }
        }
    }
}
