/*
 * Confirms and sends a push of an activity's resources to the parents of the current class.
 * startActivity packs the resource list, activity name and id into a bundle that onCreate reads
 * back. If a push record for the same teacher, class and activity is dated today, a repeat prompt
 * replaces the resource labels. Confirming sends one share request per resource through
 * RequestManager, while isSharing and pendingShares make the outcome appear once for the whole
 * batch. A success stores a push record with the current time, which is what the same-day check
 * reads next time.
 */
package com.dranorio.special.pad.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranorio.special.busybox.net.RequestManager;
import com.dranorio.special.busybox.util.CheckNetWorkStatus;
import com.dranorio.special.pad.Constant;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.ZYAgentClass;
import com.dranorio.special.pad.data.bean.ActiveResource;
import com.dranorio.special.pad.data.bean.AppArPic;
import com.dranorio.special.pad.data.bean.Classes;
import com.dranorio.special.pad.data.bean.ModifyPwdReturnCode;
import com.dranorio.special.pad.data.bean.PushTimeData;
import com.dranorio.special.pad.data.bean.SharePramas;
import com.dranorio.special.pad.data.bean.Teacher;
import com.dranorio.special.pad.manager.PushDataManager;
import com.dranorio.special.pad.manager.StatisticManager;
import com.dranorio.special.pad.net.RequestBuilder;
import com.dranorio.special.pad.util.ShareDialogUtil;
import com.dranorio.special.pad.util.ZYPreference;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SharedDialogActivity extends Activity {

    private static final String KEY_ACTIVE_NAME = "active_name";
    private static final String KEY_ACTIVE_ID = "active_id";
    private static final String KEY_BUNDLE = "data";
    private static final String KEY_RESOURCE = "ActiveResources";

    private TextView mShareInfo;

    private TextView mShareText;
    private LinearLayout mRootLayout;
    private LinearLayout llLabels;
    private LinearLayout llClasses;
    private LinearLayout mPushActiveItemLayout;
    /**
     * Starts as an empty list and is replaced only by a non-empty list from the intent, so it is
     * never null.
     */
    private List<ActiveResource> resourceList = new ArrayList<ActiveResource>();

    private String mActiveId;
    private String mActiveName;

    /**
     * True from commitData until the first outcome is shown; while it is true, a second push is
     * blocked, and once it is false, later replies return early.
     */
    private boolean isSharing = false;
    /** Share requests of the current push whose replies have not come back yet. */
    private int pendingShares;

    public static void startActivity(Context fromActivity, ArrayList<ActiveResource> listResource,String activeName, String activeId) {
        Intent intent = new Intent(fromActivity, SharedDialogActivity.class);
        Bundle bundle = new Bundle();
        // A null or empty list is left out of the bundle, so getDataFromIntent keeps its empty
        // default.
        if (listResource != null && listResource.size() > 0) {
            bundle.putSerializable(KEY_RESOURCE, listResource);
        }
        bundle.putString(KEY_ACTIVE_NAME, activeName);
        bundle.putString(KEY_ACTIVE_ID, activeId);
        intent.putExtra(KEY_BUNDLE, bundle);
        fromActivity.startActivity(intent);
    }

    private void getDataFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra(KEY_BUNDLE);
            if (bundle != null) {

                List<ActiveResource> listResourceTmp = (List<ActiveResource>) bundle.getSerializable(KEY_RESOURCE);
                if (listResourceTmp != null && listResourceTmp.size() > 0) {
                    resourceList = listResourceTmp;
                }

                // Name and id are read even when no resources came, and stay null when the bundle
                // lacks them.
                mActiveName = bundle.getString(KEY_ACTIVE_NAME);
                mActiveId = bundle.getString(KEY_ACTIVE_ID);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);
        getDataFromIntent();
        findViews();

        // When no teacher is logged in, the same-day check is skipped and the resource labels are
        // shown.
        Teacher teacher = ZYPreference.getInstance(getApplicationContext()).getLoginTeacher();
        Classes classes = ZYPreference.getInstance(getApplicationContext()).getCurrentClasses();
        mShareText.setText(Html.fromHtml("把以下资源推送至 <font color='#7db3e9'>" + classes.name + "</font> 家长的微信吗？"));
        if (teacher != null) {
            PushTimeData pushTimeData = PushDataManager.getInstance(this).getPushData(teacher.getId(), classes.classId, mActiveId);
            // A pushTime of -1 means no stored push. Otherwise both times are formatted as
            // yyyy-MM-dd in the default time zone and compared as strings, so a push at 08:00 and
            // an opening at 22:00 of the same day match, while 23:59 and 00:01 the next day do
            // not.
            if (pushTimeData.pushTime != -1) {
                SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date pushTime = new Date(pushTimeData.pushTime);
                Date currentTime = new Date(System.currentTimeMillis());
                if (sdf.format(currentTime).equals(sdf.format(pushTime))) {
                    mShareInfo.setText(Html.fromHtml("当前活动今日已推送至\n<font color='#7db3e9'>" + classes.name + "</font>\n 是否需要重复推送?"));
                    mShareInfo.setVisibility(View.VISIBLE);
                    mPushActiveItemLayout.setVisibility(View.GONE);
                    // Returning skips setViews, so the labels stay empty and the item layout stays
                    // hidden; confirming still pushes the whole resourceList again.
                    return;
                }
            }
        }

        setViews();
    }

    private void setViews() {
        //显示mResourceList
        for (int i=0;i<resourceList.size();i++){
            TextView textView = createSharedTextView((i+1)+"."+resourceList.get(i).getFileName());
            llLabels.addView(textView);
        }

        mShareInfo.setVisibility(View.GONE);
        mPushActiveItemLayout.setVisibility(View.VISIBLE);
    }

    private void findViews() {
        mRootLayout = (LinearLayout) findViewById(R.id.root_layout);
        llLabels = (LinearLayout) findViewById(R.id.ll_dialog_labels);
        mPushActiveItemLayout = (LinearLayout) findViewById(R.id.active_item_layout);
        mShareInfo = (TextView) findViewById(R.id.share_info_textview);
        mShareText = (TextView) findViewById(R.id.text_info);
    }

    /**
     * Pushes only while no push is in flight, the network is up and there are resources to push.
     * The dialog content is hidden and a progress dialog takes its place.
     */
    public void confirmAllThemeAndClasses(View view) {
        if (!CheckNetWorkStatus.isNetworkAvailable(this)) {
            Toast.makeText(this, "网络未连接", Toast.LENGTH_SHORT).show();
        } else if (!isSharing && checkSelection(resourceList, "没有可推送的资源")) {
            commitData(resourceList, null, mActiveName, mActiveId);
            mRootLayout.setVisibility(View.INVISIBLE);
            ShareDialogUtil.showPushProcessDialog(this);
        }
    }

    /**
     * Sends one share request per resource. The outcome is shown once: at the first reply that is
     * not a success, or at the last reply. confirmClassList is not read.
     */
    private void commitData(List<ActiveResource> confirmResourceList, List<String> confirmClassList, final String activeName, final String activeId) {
        isSharing = true;
        // Set to the number of requests before any is sent; each onSuccess reply that finds
        // isSharing still true decrements it once.
        pendingShares = confirmResourceList.size();
        for (int i = 0; i < confirmResourceList.size(); i++) {
            ActiveResource activeResource = confirmResourceList.get(i);
            final SharePramas shareParams = new SharePramas();
            shareParams.title = activeResource.getLabel();
            // Teacher and class are read from ZYPreference again for each resource inside the
            // loop.
            shareParams.tId = ZYPreference.getInstance(getApplicationContext()).getLoginTeacher().getId();
            shareParams.cId = ZYPreference.getInstance(getApplicationContext()).getCurrentClasses().classId;
            shareParams.remarks = activeResource.getComment();

            shareParams.activityName = activeResource.getFileName();
            shareParams.activeId = activeId;

            shareParams.feedbackTemplateId = activeResource.getFeedbackTemplateId();
            shareParams.templateContentOther = activeResource.getTemplateContentOther();
            shareParams.templateContentQuestion = activeResource.getTemplateContentQuestion();
            shareParams.cms_id = activeResource.getId();

            // shareType is "0" for any image, "1" for video, "2" for audio, "3" for an app, "4"
            // for web and "5" for text. Text sends no url, and web uses the third-party URL
            // instead of the address.
            switch (activeResource.getResourceType()) {
                case IMG_GIF:
                case IMG_JPG:
                case IMG_PNG:
                    shareParams.shareType = "0";
                    shareParams.url = activeResource.getAddress();
                    break;
                case VIDEO:
                    shareParams.shareType = "1";
                    shareParams.url = activeResource.getAddress();
                    break;
                case AUDO:
                    shareParams.shareType = "2";
                    shareParams.url = activeResource.getAddress();
                    break;
                case APP:
                    shareParams.shareType = "3";
                    shareParams.url = activeResource.getAddress();
                    shareParams.apkDownloadTimes = 0;
                    shareParams.apkName = activeResource.getFileName();
                    shareParams.apkPic = activeResource.getFilePreview();
                    shareParams.apkSize = activeResource.getFileSize();
                    shareParams.packageName = activeResource.getAppPackage();
                    //找到对应的AR包
                    AppArPic appArPic = Constant.package2AppArPicMap.get(activeResource.getAppPackage());
                    // The share's arpics are replaced only when the map holds a non-empty AR list
                    // for the app's package; otherwise the list SharePramas starts with is kept.
                    if (appArPic != null && appArPic.arPicResourceList != null && appArPic.arPicResourceList.size() > 0) {
                        ArrayList<String> arPics = new ArrayList<String>();
                        for (ActiveResource activeRes : appArPic.arPicResourceList) {
                            arPics.add(activeRes.getAddress());
                        }
                        shareParams.arpics.clear();
                        shareParams.arpics.addAll(arPics);
                    }
                    break;
                case WEB:
                    shareParams.shareType = "4";
                    shareParams.url = activeResource.getTrdpartyURL();
                    break;
                case TEXT:
                    shareParams.shareType = "5";
                    break;
            }
            // One event is logged for each resource sent, carrying its file name.
            ZYAgentClass.onEvent(this, "分享", activeResource.getFileName());
            RequestManager requestManager = RequestManager.getInstance(this);
            final RequestManager.Request shareRequest = RequestBuilder.shareRequest(shareParams);
            requestManager.requestData(shareRequest, new RequestManager.DataLoadListener() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    ModifyPwdReturnCode code = ModifyPwdReturnCode.parseJson(content);
                    // A reply after the outcome was shown changes nothing; a success waits for the
                    // other resources' replies.
                    if (!isSharing || --pendingShares > 0 && code != null && "0000".equals(code.error)) {
                        return;
                    }
                    // Because && binds tighter than ||, --pendingShares is skipped once isSharing
                    // is false. With three resources, "0000" replies bring pendingShares to 2 then
                    // 1 and return, and the third brings it to 0 and falls through to show
                    // success. If the second reply carries another code, it falls through at once
                    // although 1 is still pending, and the third then returns because isSharing is
                    // false.
                    isSharing = false;
                    ShareDialogUtil.dismissProcessDialog();
                    if (code != null && code.error != null) {
                        if (code.error.equals("0000")) {
                            mRootLayout.setVisibility(View.INVISIBLE);
                            ShareDialogUtil.showPushSuccessPositiveDialog(SharedDialogActivity.this);
                            //保存推送记录
                            PushTimeData pushTimeData = new PushTimeData();
                            pushTimeData.userId = ZYPreference.getInstance(getApplicationContext()).getLoginTeacher().getId();
                            pushTimeData.classId = ZYPreference.getInstance(getApplicationContext()).getCurrentClasses().classId;
                            pushTimeData.activeId = activeId;
                            pushTimeData.pushTime = System.currentTimeMillis();
                            PushDataManager.getInstance(SharedDialogActivity.this).storePushData(pushTimeData);
                        } else if (code.error.equals("0015")) {
                            Toast.makeText(SharedDialogActivity.this, "教师不存在", Toast.LENGTH_SHORT).show();
                            ZYPreference.getInstance(getApplicationContext()).clearLoginTeacher();
                            Intent logoutIntent = new Intent("action_user_logout");
                            sendBroadcast(logoutIntent);
                            startActivity(new Intent(SharedDialogActivity.this, LaunchNewActivity.class));
                            finish();
                        } else if (code.error.equals("0016")) {
                            Toast.makeText(SharedDialogActivity.this, "班级不存在", Toast.LENGTH_SHORT).show();
                            ZYPreference.getInstance(getApplicationContext()).clearLoginTeacher();
                            Intent logoutIntent = new Intent("action_user_logout");
                            sendBroadcast(logoutIntent);
                            startActivity(new Intent(SharedDialogActivity.this, LaunchNewActivity.class));
                            finish();
                        } else {
                            Toast.makeText(SharedDialogActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } else {
                        Toast.makeText(SharedDialogActivity.this, "未知错误", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    //上传统计数据
                    StatisticManager.getInstance(SharedDialogActivity.this).uploadDailyStatistcData();
                }

                @Override
                public void onFailure(Throwable error, String errMsg) {
                    // A failure ends the batch by showing its message and clearing isSharing
                    // without touching pendingShares, so every later reply returns early.
                    if (!isSharing) {
                        return;
                    }
                    ShareDialogUtil.dismissProcessDialog();
                    isSharing = false;
                    Toast.makeText(SharedDialogActivity.this, errMsg == null ? "分享失败。" : errMsg, Toast.LENGTH_SHORT).show();
                }
            }, 504);
        }
    }


    /**
     * Returns true for a non-empty list; a null or empty list shows msg as a toast and returns
     * false.
     */
    private <T> boolean checkSelection(List<T> list, String msg) {
        boolean result = false;
        if (list != null && list.size() > 0) {
            result = true;
        } else {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    public void cancelAction(View view) {
        finish();
    }


    private TextView createSharedTextView(String txt) {
        TextView textView = new TextView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(lp);
        // Padding is in pixels and text size 18 is in scaled pixels; names longer than 6 ems are
        // cut with an ellipsis at the end.
        textView.setPadding(6, 2, 6, 2);
        textView.setMaxEms(6);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(getResources().getColor(R.color.push_active_item_text_color));
        textView.setTextSize(18);
        textView.setText(txt);
        return textView;
    }

}
