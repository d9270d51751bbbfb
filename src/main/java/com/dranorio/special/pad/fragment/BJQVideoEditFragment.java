/*
 * Edits a post made of text and at most one video, then hands both to an upload flow driven by the
 * base fragment. An upload token is requested as soon as the fragment attaches and is kept for
 * later. The view sets up a prompt cycler, a character counter and a video picker whose result is
 * shown as a cover image. checkPageElement captures the typed text and has to run before
 * uploadResourceToQiniu, because that method's callback reads the captured text together with the
 * chosen video path, builds the push parameters and sends them.
 */
package com.dranorio.special.pad.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dranorio.special.busybox.net.RequestManager;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.activity.BJQVideoPlayActivity;
import com.dranorio.special.pad.manager.UploadToQiniuManager;
import com.dranorio.special.pad.net.RequestBuilder;
import com.dranorio.special.pad.photopicker.SelectModel;
import com.dranorio.special.pad.photopicker.intent.VideoPickerIntent;
import com.dranorio.special.pad.util.DialogFactory;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BJQVideoEditFragment extends BJQBaseFragment {

    /**
     * Request codes keep picker results apart in onActivityResult; the third code handled there,
     * PLAY_VIDEO_REQUESTCODE, comes from the play activity itself.
     */
    private static final int REQUEST_VIDEO_CODE = 0x000b;
    private static final int REQUEST_SINGLEIMAGE_CODE = 0x0015;

    private ImageView mBtnAddVideo;
    private ImageView mVideoCoverImgView;
    private RelativeLayout mVideoCoverImgViewLayout;
    private EditText mContentInputEditText;
    private TextView mTextCountTextView;
    private TextView mBtnSwitchText;

    /**
     * Local path of the picked video; empty or null means no video, which checkPageElement accepts
     * only when text is present.
     */
    private String mPushVideoUri; //上传的视频链接
    /**
     * String resource ids of the prompt texts cycled by the switch button, filled in initView.
     */
    private ArrayList<Integer> mSwitchTexts = new ArrayList<>();
    /**
     * Starts at -1 so the first performClick in initView lands on index 0.
     */
    private int mCurrentSwitchTextIndex = -1; //当前 switchText 的index

    /**
     * Filled asynchronously by requestUploadToken; stays null until that request succeeds.
     */
    private String mImageUpToken;
    /**
     * Snapshot of the text box taken in checkPageElement and read later by the upload callback.
     */
    private String mInputTextStr;


    /**
     * The token request starts here, before any view exists, and its reply only sets
     * mImageUpToken, so it does not depend on the layout.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        //请求七牛的上传 token
        requestUploadToken();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params from the container are not applied.
        View contentView = inflater.inflate(R.layout.fragment_bjq_video_edit_layout, null);
        initView(contentView);
        return contentView;
    }

    private void initView(View contentView) {

        // The order of these adds fixes the cycling order; there are six entries, so indexes run
        // from 0 to 5.
        mSwitchTexts.add(R.string.edit_text_advance_text_0);
        mSwitchTexts.add(R.string.edit_text_advance_text_1);
        mSwitchTexts.add(R.string.edit_text_advance_text_2);
        mSwitchTexts.add(R.string.edit_text_advance_text_3);
        mSwitchTexts.add(R.string.edit_text_advance_text_4);
        mSwitchTexts.add(R.string.edit_text_advance_text_5);

        mBtnAddVideo = (ImageView) contentView.findViewById(R.id.btn_add_video);
        mBtnAddVideo.setOnClickListener(clickListener);


        mVideoCoverImgView = (ImageView) contentView.findViewById(R.id.video_cover_img);
        mVideoCoverImgViewLayout = (RelativeLayout) contentView.findViewById(R.id.video_cover_layout);
        mVideoCoverImgViewLayout.setOnClickListener(clickListener);


        mContentInputEditText = (EditText) contentView.findViewById(R.id.content_input_edittext);
        mBtnSwitchText = (TextView) contentView.findViewById(R.id.btn_switch_text);
        mTextCountTextView = (TextView) contentView.findViewById(R.id.text_count_textview);

        mContentInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The toast fires only when the length becomes exactly 255, for example when the
                // 255th character is typed; other lengths never trigger it.
                if(charSequence.length() == 255){
                    showToastMsg("已超过文字长度限制");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Updates the counter after every change, including the programmatic setText from
                // the switch button.
                mTextCountTextView.setText(getString(R.string.text_count,mContentInputEditText.getText().toString().length()));

            }
        });
        mBtnSwitchText.setOnClickListener(clickListener);
        // Runs the switch handler once, so the box starts with the first prompt and the counter is
        // set through afterTextChanged.
        mBtnSwitchText.performClick();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.i("video","onActiivtyResult");

        // Cancelled results are ignored for all three request codes.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_VIDEO_CODE:
                    // The path is also stored as the cover layout's tag so the click handler can
                    // pass it to the play screen.
                    mPushVideoUri = data.getStringExtra("select_result");
                    mVideoCoverImgViewLayout.setVisibility(View.VISIBLE);
                    mBtnAddVideo.setVisibility(View.GONE);
                    mVideoCoverImgViewLayout.setTag(mPushVideoUri);
                    // The cover is loaded by Glide from the local file, center-cropped, using the
                    // same drawable for placeholder and error.
                    if (!TextUtils.isEmpty(mPushVideoUri)) {
                        //加载视频封面
                        Glide.with(getActivity()).load(new File(mPushVideoUri)).placeholder(R.drawable.default_error).error(R.drawable.default_error).centerCrop().into(mVideoCoverImgView);
                    }
                    break;
                case REQUEST_SINGLEIMAGE_CODE:
                    data.getStringExtra("key_img_uri");
                    break;
                case BJQVideoPlayActivity.PLAY_VIDEO_REQUESTCODE:
                    // An OK result from the play screen drops the chosen video and swaps the cover
                    // back for the add button, so a later checkPageElement sees no video.
                    mPushVideoUri = "";
                    mVideoCoverImgViewLayout.setVisibility(View.GONE);
                    mBtnAddVideo.setVisibility(View.VISIBLE);
                    break;

            }
        }
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_switch_text: {
                    // Cycles through the prompts: with six entries, index 4 goes to 5 and index 5
                    // wraps to 0.
                    if (mCurrentSwitchTextIndex < mSwitchTexts.size() - 1) {
                        mCurrentSwitchTextIndex += 1;
                    } else {
                        mCurrentSwitchTextIndex = 0;
                    }

                    // setText with a resource id loads the prompt string and replaces whatever the
                    // user typed.
                    mContentInputEditText.setText(mSwitchTexts.get(mCurrentSwitchTextIndex));
                    mContentInputEditText.requestFocus();
                    // Puts the caret at the end of the new prompt text.
                    mContentInputEditText.setSelection(mContentInputEditText.getText().toString().length());
                    break;
                }
                case R.id.btn_add_video: {
                    //视频
                    VideoPickerIntent videoIntent = new VideoPickerIntent(getActivity());
                    // Single selection with the camera option and a maximum of one item, matching
                    // the one-video field.
                    videoIntent.setSelectModel(SelectModel.SINGLE);
                    videoIntent.setShowCarema(true); // 是否显示拍摄
                    videoIntent.setMaxTotal(1); // 最多选择数量
                    startActivityForResult(videoIntent, REQUEST_VIDEO_CODE);
                    break;
                }
                case R.id.video_cover_layout:
                    Intent intent = new Intent(getActivity(), BJQVideoPlayActivity.class);
                    // The path comes from the tag set in onActivityResult, not from mPushVideoUri.
                    intent.putExtra("path", (String) view.getTag());
                    // Tells the play screen the video comes from this edit page; its OK result
                    // arrives under its PLAY_VIDEO_REQUESTCODE.
                    intent.putExtra("key_video_from", 1);
                    startActivityForResult(intent, BJQVideoPlayActivity.PLAY_VIDEO_REQUESTCODE);
                    break;

            }
        }
    };

    @Override
    protected boolean checkPageElement() {
        // Stores the text for the later upload callback; the page counts as ready when either text
        // or a video is present.
        this.mInputTextStr = mContentInputEditText.getText().toString();
        return !TextUtils.isEmpty(mInputTextStr) || !TextUtils.isEmpty(mPushVideoUri);
    }

    @Override
    protected void uploadResourceToQiniu(final String teacherId, final String classId) {

        // startUpload is a base-class flag, set before the asynchronous upload begins.
        startUpload = true;
        //上传文件到七牛云存储
        uploadToQiniuManager.uploadFiles(getActivity(), mImageUpToken, mPushVideoUri, new UploadToQiniuManager.UploadResultListener() {
            @Override
            public void onUploadResult(boolean isSuccess, ArrayList<String> imgUris) {
                if (isSuccess) {
                    PUSH_param param = new PUSH_param();
                    if (imgUris.size() != 0) {
                        StringBuilder stringBuilder = new StringBuilder();
                        for (String img : imgUris) {
                            // Keeps only the part after the last path separator of each returned
                            // URI and joins the parts with "~"; for example, "/a/x.mp4" and
                            // "/b/y.jpg" give "x.mp4~y.jpg".
                            String net_img = img.substring(img.lastIndexOf(File.separator) + 1);
                            stringBuilder.append(net_img);
                            stringBuilder.append("~");
                        }
                        // Drops the trailing "~" left by the loop.
                        if (stringBuilder.length() != 0)
                            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                        param.urls = stringBuilder.toString();
                    }
                    param.content = mInputTextStr;
                    param.category = "0";
                    param.releaseType = "1";
                    param.default_class = classId;
                    param.userId = teacherId;
                    // ctype is "2" when no URIs came back and "1" otherwise; urls is left unset
                    // when the list is empty.
                    param.ctype = imgUris.size() == 0 ? "2" : "1";
                    pushToServer(param);
                } else {
                    // On failure nothing is pushed; only a dialog is shown.
                    DialogFactory.createNormalDialog(getActivity(), getString(R.string.upload_fail_text));
                }
            }
        });
    }

    private void requestUploadToken() {
        RequestManager requestManager = RequestManager.getInstance(getActivity().getApplicationContext());
        RequestManager.Request request = RequestBuilder.getUploadToken("1");
        requestManager.requestData(request, new RequestManager.DataLoadListener() {
            @Override
            public void onSuccess(int requestType, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject != null) {
                        // optString yields an empty string when the key is absent.
                        mImageUpToken = jsonObject.optString("uptoken");
                    }
                } catch (JSONException e) {
                    // Malformed JSON leaves the token unchanged.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {

            }
        }, 504);
    }
}
