/*
 * Runs the shared posting flow for subclasses. A click validates the page through
 * checkPageElement, checks the network, sets startUpload, clears the uploader's cancel state and
 * passes the logged-in teacher id and the current class id to uploadResourceToQiniu. The subclass
 * then calls pushToServer, which sends a PUSH_param as a string map behind a progress dialog and
 * shows either a success dialog that finishes the activity or a failure dialog. startUpload is set
 * on click, cleared by either server callback, and read by onPause to cancel an upload in
 * progress; the other lifecycle overrides only log.
 */
package com.dranorio.special.pad.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.dranorio.special.busybox.net.RequestManager;
import com.dranorio.special.busybox.util.CheckNetWorkStatus;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.data.bean.Teacher;
import com.dranorio.special.pad.manager.UploadToQiniuManager;
import com.dranorio.special.pad.net.RequestBuilder;
import com.dranorio.special.pad.util.DialogFactory;
import com.dranorio.special.pad.util.ZYPreference;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BJQBaseFragment extends Fragment implements View.OnClickListener {

    /**
     * Field values are sent as strings under keys of the same names by pushToServer; a field
     * left null is put into the map as null.
     */
    public static class PUSH_param{
        public String category; // 分类
        public String userId;
        public String ctype; //0 : 文字+图片
        public String releaseType; // 发布类型
        public String default_class; // 默认班级id
        public String content; //文字内容
        public String urls; //图片的key值，图片以~号隔开,
    }

    /**
     * Obtained in onCreate from a shared getInstance; subclasses upload through it and onPause
     * cancels through it.
     */
    protected UploadToQiniuManager uploadToQiniuManager;
    /**
     * True from a passing click until pushToServer gets a response; onPause cancels the upload
     * only while it is true.
     */
    protected boolean startUpload = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uploadToQiniuManager = UploadToQiniuManager.getInstance(getActivity());
    }

    @Override
    public void onClick(View v) {
        // When the subclass reports nothing to post, the user sees a dialog and no upload starts;
        // the image wording is picked only for the picture editor subclass.
        if (!checkPageElement()) {
            String contentText = "文字和视频不能同时为空";
            if (this instanceof  BJQPicEditFragment){
                contentText = "文字和图片不能同时为空";
            }
            DialogFactory.createNormalDialog(getActivity(), contentText);
            return;
        }
        if (!CheckNetWorkStatus.isNetworkAvailable(getActivity())) {
            showToastMsg("网络未连接，请检查网络后重试");
            return;
        }
        Teacher teacher = ZYPreference.getInstance(getActivity().getApplicationContext()).getLoginTeacher();
        startUpload = true;
        // Clears the cancel state that onPause sets through cancelUpload, before a new upload
        // begins.
        uploadToQiniuManager.resetCancelFlag();
        String classId = ZYPreference.getInstance(getActivity().getApplicationContext()).getCurrentClasses().classId;
        uploadResourceToQiniu(teacher.getId(), classId);
    }
    /**
     * Returns false when the page has nothing to post; onClick then stops before any network check
     * or upload.
     */
    protected abstract boolean checkPageElement();

    /**
     * Called only after the content and network checks pass; the picture editor ends its success
     * path by calling pushToServer.
     */
    protected abstract void uploadResourceToQiniu(String teacherId, String classId);

    /**
     * Every field of push_param is copied as-is, so the map keys always match the field names,
     * even when a value is null.
     */
    protected void pushToServer(PUSH_param push_param){
        Map<String , String> paramMap = new HashMap<>();
        paramMap.put("category", push_param.category);
        paramMap.put("userId", push_param.userId);
        paramMap.put("ctype", push_param.ctype);
        paramMap.put("releaseType", push_param.releaseType);
        paramMap.put("default_class", push_param.default_class);
        paramMap.put("content", push_param.content);
        paramMap.put("urls", push_param.urls);

        final Dialog dialog = DialogFactory.createPushBJQProcessDialog(getActivity());
        RequestManager requestManager = RequestManager.getInstance(getActivity().getApplicationContext());
        RequestManager.Request tokenRequest = RequestBuilder.getPushBjqRequest(paramMap);
        // The dialog is shown before the request and dismissed in both callbacks.
        dialog.show();
        requestManager.requestData(tokenRequest, new RequestManager.DataLoadListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                startUpload = false;
                dialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // optString returns an empty string when "result" is missing, so anything
                    // other than "ok" shows the failure dialog; a body that is not JSON is only
                    // printed, and no result dialog appears.
                    String status = jsonObject.optString("result");
                    if ("ok".equals(status)){
                        DialogFactory.createPushSuccessNormalDialog(getActivity(), getString(R.string.text_push_success), new DialogFactory.ConfirmBtnClickListener() {
                            @Override
                            public void onConfirmBtnClickListener() {
                                // The confirm button closes the hosting activity, which ends the
                                // page after a successful post.
                                getActivity().finish();
                            }
                        });
                    }else {
                        DialogFactory.createPushFailNormalDialog(getActivity(), getString(R.string.text_push_fail_server));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Throwable throwable, String msg) {
                startUpload = false;
                dialog.dismiss();
                DialogFactory.createPushFailNormalDialog(getActivity(), getString(R.string.text_push_fail_server));
            }
        }, 504);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the page stops an upload that is still running; the flag stays set until a
        // server callback clears it.
        if (startUpload) {//停止上传动作
            uploadToQiniuManager.cancelUpload();
        }
        Log.i("fragment", "onPuase");
    }

    /**
     * 常用提示
     */
    protected void showToastMsg(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }


    /**
     * These lifecycle overrides only call through and log.
     */
    @Override
    public void onStop() {
        super.onStop();
        Log.i("fragment", "onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i("fragment", "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("fragment", "onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i("fragment", "onDetach");
    }
}
