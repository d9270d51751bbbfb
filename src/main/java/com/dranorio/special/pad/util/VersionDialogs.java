/*
 * Builds update and notice dialogs with MyDialog.Builder and installs downloaded apks when the
 * user agrees. The VersionInfo overload flattens its input into a string array of title, message,
 * then apk paths with this app's own package first, and passes it to the array overload, which
 * shows the dialog and, on confirm, installs the paths from last to first. When a dialog cannot be
 * cancelled, declining it calls VersionUtil.exit.
 */
package com.dranorio.special.pad.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;

import com.dranorio.special.busybox.util.DeviceUtil;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.data.bean.VersionInfo;
import com.dranorio.special.pad.view.MyDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Gravity.LEFT is used for message alignment instead of START, which is what the RtlHardcoded lint
 * check flags.
 */
@SuppressLint("RtlHardcoded")
public class VersionDialogs {

    public static void alertInstallDialog(Context context, VersionInfo... data) {

        if (data == null) {
            return;
        }
        String title = null;
        String msg = null;
        // Any single VersionInfo with UPDATE_TYPE_FORCE makes the whole dialog non-cancelable.
        boolean cancelable = true;
        List<String> list = new ArrayList<>();
        // Trace for [client with path pC, this app with path pA]: pC is appended, then pA is
        // inserted at the front, giving [pA, pC]; msg and title are then pushed in front, giving
        // [title, msg, pA, pC].
        for (VersionInfo versionInfo:data) {
            if (context.getPackageName().equals(versionInfo.packageName)) {
                title = "发现新版本:" + getUpdateMsg(context, versionInfo);
                msg = versionInfo.remarks;
                list.add(0, versionInfo.downloadedPath);
            } else {
                list.add(versionInfo.downloadedPath);
            }
            if (versionInfo.updateType == VersionInfo.UPDATE_TYPE_FORCE) {
                cancelable = false;
            }
        }
        // When no entry is this app's own package, the title and message come from the first entry
        // instead.
        if(TextUtils.isEmpty(title)) {
            title = "发现新版本:" + getUpdateMsg(context, data[0]);
            msg = data[0].remarks;
        }
        list.add(0, msg);
        list.add(0, title);
        alertInstallDialog(context, cancelable, list.toArray(new String[list.size()]));
    }

    /**
     * Falls back to the raw package name; only this app's package and VersionUtil.PACKEAGE_CLIENT
     * get fixed labels, and a null info gives an empty string.
     */
    private static String getUpdateMsg(Context context, VersionInfo versionInfo) {
        String result = "";
        if (versionInfo != null) {
            result = versionInfo.packageName;
            if (context.getPackageName().equals(versionInfo.packageName)) {
                result = "专业版PAD端";
            } else if (VersionUtil.PACKEAGE_CLIENT.equals(versionInfo.packageName)) {
                result = "专业版client";
            }
        }
        return result;
    }

    public static void alertInstallDialog(final Context context,
                                          final boolean cancelable,
                                          final String... data) {
        // Needs at least a title, a message and one apk path.
        if (data == null || data.length < 3) {
            return;
        }
        MyDialog.Builder builder = new MyDialog.Builder(context);
        builder.setTitle(data[0])
                .setMessage(data[1])
                .setCancelable(cancelable);
        builder.setMsgGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        builder.setMsgPadding(30, 0, 30, 0);
        builder.setMsgTextColor(context.getResources().getColor(R.color.blue_00a3d5));
        builder.setPositiveImgRes(R.drawable.update_at_once);
        // The negative button image depends on cancelability, matching what tapping it does below.
        if (cancelable) {
            builder.setNegativeImgRes(R.drawable.update_ignore);
        } else {
            builder.setNegativeImgRes(R.drawable.update_close);
        }
        builder.setOnClickListener(new MyDialog.ClickListener() {
            @Override
            public void onClick(int tags) {
                // Tag -1 is the negative button and 0 the positive one.
                switch (tags) {
                    //取消安装
                    case -1:
                        if (!cancelable) {
                            VersionUtil.exit(context);
                        }
                        break;
                    //立即安装
                    case 0:
                        // Indexes 0 and 1 are title and message, so the loop stops above 1;
                        // installing from the end means the path at index 2, this app's own apk in
                        // the trace above, is requested last.
                        for (int j = data.length - 1; j > 1; j--) {
                            DeviceUtil.installApk(context, data[j]);
                        }
                        break;
                }
            }
        });
        builder.create().show();
    }

    public static void alertSimpleDialog(final Context context,
                                         final boolean cancelable,
                                         final String... args) {
        // Missing arguments fall back to a default title and an empty message; extra ones are
        // ignored.
        String title = "提示:";
        String msg = "";
        int length = args.length;
        if (length > 0) {
            title = args[0];
        }
        if (length > 1) {
            msg = args[1];
        }
        MyDialog.Builder builder = new MyDialog.Builder(context);
        builder.setTitle(title)
                .setMessage(msg);
        builder.setMsgGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        builder.setMsgPadding(30, 0, 30, 0);
        builder.setMsgTextColor(context.getResources().getColor(R.color.blue_00a3d5));
        builder.setCancelable(cancelable);

        builder.setOnClickListener(new MyDialog.ClickListener() {
            @Override
            public void onClick(int tags) {
                switch (tags) {
                    case 0:
                        // The single button carries tag 0; on a non-cancelable notice it also
                        // calls VersionUtil.exit.
                        if (!cancelable) {
                            VersionUtil.exit(context);
                        }
                        break;
                }
            }
        });
        builder.createSingleSelectionDialog().show();
    }

    /**
     * Older instance form that installs path and then pathBak when pathBak is not empty.
     */
    @Deprecated
    public void alertInstallDialog(final Context context,
                                          final String title,
                                          final String msg,
                                          final String path,
                                          final String pathBak,
                                          final boolean cancelable) {
        MyDialog.Builder builder = new MyDialog.Builder(context);
        builder.setTitle(title)
                .setMessage(msg);
        builder.setMsgGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        builder.setMsgPadding(30, 0, 30, 0);
        builder.setCancelable(cancelable);


        builder.setOnClickListener(new MyDialog.ClickListener() {
            @Override
            public void onClick(int tags) {
                switch (tags) {
                    //取消安装
                    case -1:
                        if (!cancelable) {
                            VersionUtil.exit(context);
                        }
                        break;
                    //立即安装
                    case 0:
                        DeviceUtil.installApk(context, path);
                        if(!TextUtils.isEmpty(pathBak)) {
                            DeviceUtil.installApk(context, pathBak);
                        }
                        break;
                }
            }
        });
        builder.create().show();
    }


}
