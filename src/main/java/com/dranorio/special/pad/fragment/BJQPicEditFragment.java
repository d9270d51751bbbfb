/*
 * Lets the user write text and pick up to nine images, then uploads the images and posts both
 * through the base flow. The grid adapter shares the mPushImgsUri list, which holds the selected
 * paths plus a trailing "add" sentinel tile whenever fewer than nine are chosen. Tapping the
 * sentinel opens the multi-picker, tapping a path opens a single-image view that may delete it,
 * and onActivityResult rebuilds the list. An upload token is requested on attach;
 * uploadResourceToQiniu uses it after dropping the sentinel, then joins the returned keys with "~"
 * and calls pushToServer.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dranorio.special.busybox.net.RequestManager;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.activity.SingleImageActivity;
import com.dranorio.special.pad.adapter.PicGridAdapter;
import com.dranorio.special.pad.manager.UploadToQiniuManager;
import com.dranorio.special.pad.net.RequestBuilder;
import com.dranorio.special.pad.photopicker.SelectModel;
import com.dranorio.special.pad.photopicker.intent.PhotoPickerIntent;
import com.dranorio.special.pad.util.DialogFactory;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BJQPicEditFragment extends BJQBaseFragment {

    /**
     * Request codes let onActivityResult tell a picker result apart from a single-image result.
     */
    private static final int REQUEST_IMAGE_CODE = 10;
    private static final int REQUEST_SINGLEIMAGE_CODE = 21;

    /**
     * The same list object is handed to PicGridAdapter, so changing it and calling
     * notifyDataSetChanged redraws the grid; "add" appears at most once.
     */
    private ArrayList<String> mPushImgsUri = new ArrayList<>();
    private EditText mContentInputEditText;
    /**
     * Captured in checkPageElement and read later inside the upload callback as the post content.
     */
    private String mInputTextStr;
    private PicGridAdapter mSelectedPhotoGridAdapter;
    private GridView mPicGridView;
    private TextView mTextCountTextView;
    private TextView mBtnSwitchText;
    /**
     * Filled in asynchronously by requestUploadToken; it stays null until a token response is
     * parsed.
     */
    private String mImageUpToken;
    private ArrayList<Integer> mSwitchTexts = new ArrayList<>();
    /**
     * Starts at -1 so the first switch click, made during initView, moves to index 0.
     */
    private int mCurrentSwitchTextIndex = -1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Sends the token request on attach so it is in flight before the user can submit.
        requestUploadToken();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_bjq_pic_edit_layout, null);
        initView(contentView);
        return contentView;
    }

    private void initView(View contentView) {
        mSwitchTexts.add(R.string.edit_text_advance_text_0);
        mSwitchTexts.add(R.string.edit_text_advance_text_1);
        mSwitchTexts.add(R.string.edit_text_advance_text_2);
        mSwitchTexts.add(R.string.edit_text_advance_text_3);
        mSwitchTexts.add(R.string.edit_text_advance_text_4);
        mSwitchTexts.add(R.string.edit_text_advance_text_5);
        mContentInputEditText = (EditText) contentView.findViewById(R.id.content_input_edittext);
        mBtnSwitchText = (TextView) contentView.findViewById(R.id.btn_switch_text);
        mPicGridView = (GridView) contentView.findViewById(R.id.pic_gridview);
        mTextCountTextView = (TextView) contentView.findViewById(R.id.text_count_textview);
        mContentInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires only when the length becomes exactly 255; this listener does not itself
                // cap the text.
                if (s.length() == 255){
                    showToastMsg("已超过文字长度限制");
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Refreshes the character counter after every edit, including the text set by the
                // switch button.
                mTextCountTextView.setText(getString(R.string.text_count, mContentInputEditText.getText().toString().length()));
            }
        });
        mBtnSwitchText.setOnClickListener(clickListener);
        // Fills the input with the first preset text at start, because the index moves from -1 to
        // 0.
        mBtnSwitchText.performClick();
        // With no images chosen, the grid shows only the add tile, so the list size is 1.
        mPushImgsUri.add("add");
        mSelectedPhotoGridAdapter = new PicGridAdapter(getActivity(), mPushImgsUri);
        mSelectedPhotoGridAdapter.setOnItemClickListener(onItemClickListener);
        mPicGridView.setAdapter(mSelectedPhotoGridAdapter);
    }
    private PicGridAdapter.OnItemClickListener onItemClickListener = new PicGridAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(String itemUri) {
            // The sentinel tile opens the picker; any other tile is an image path shown alone with
            // a delete option.
            if ("add".equals(itemUri)){
                PhotoPickerIntent intent = new PhotoPickerIntent(getActivity());
                intent.setSelectModel(SelectModel.MULTI);
                intent.setShowCarema(true); // 是否显示拍照
                // The limit of nine matches the nine checks that decide whether the add tile is
                // shown.
                intent.setMaxTotal(9); // 最多选择照片数量
                // The sentinel is left out so that only real paths are passed back as preselected.
                ArrayList<String> selectedPics = new ArrayList<>();
                for (String pic : mPushImgsUri){
                    if (!"add".equals(pic)){
                        selectedPics.add(pic);
                    }
                }
                intent.setSelectedPaths(selectedPics); // 已选中的照片地址， 用于回显选中状态
                startActivityForResult(intent, REQUEST_IMAGE_CODE);
            }else {
                Intent singleImgIntent = new Intent(getActivity(), SingleImageActivity.class);
                singleImgIntent.putExtra("key_img_uri", itemUri);
                singleImgIntent.putExtra("key_show_delete_btn", true);
                startActivityForResult(singleImgIntent, REQUEST_SINGLEIMAGE_CODE);
            }
        }
    };
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_switch_text:
                    // Cycles through the six preset texts: at index 5 the next click wraps to 0,
                    // and the whole input is replaced each time.
                    if (mCurrentSwitchTextIndex < (mSwitchTexts.size() - 1)) {
                        mCurrentSwitchTextIndex++;
                    } else {
                        mCurrentSwitchTextIndex = 0;
                    }
                    mContentInputEditText.setText(mSwitchTexts.get(mCurrentSwitchTextIndex));
                    mContentInputEditText.requestFocus();
                    // Puts the caret after the inserted text.
                    mContentInputEditText.setSelection(mContentInputEditText.getText().toString().length());
                    break;
            }
        }
    };
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_IMAGE_CODE:
                    // The picker was given the current selection, so its result replaces the list
                    // instead of being added to it.
                    mPushImgsUri.clear();
                    ArrayList<String> pickerPhotoList = data.getStringArrayListExtra("select_result");
                    notifyDataToAdpater(pickerPhotoList);
                    break;
                case REQUEST_SINGLEIMAGE_CODE:
                    String imgUri = data.getStringExtra("key_img_uri");
                    // Removes the deleted path; once there are fewer than nine images, the add
                    // tile is restored at the end if it is missing.
                    if (mPushImgsUri.contains(imgUri)){
                        mPushImgsUri.remove(imgUri);
                    }
                    if (!mPushImgsUri.contains("add")){
                        mPushImgsUri.add("add");
                    }
                    mSelectedPhotoGridAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }
    /**
     * Mutates the list it receives. For example, 3 paths become 3 paths plus "add" (4 tiles),
     * while 9 paths get no add tile.
     */
    private void notifyDataToAdpater(ArrayList<String> paths) {
        // 由于paths中可能会带一个+的uri，这样会导致当选择的图片为9张时，导致界面无法显示+位置的图片
        // 所以需要判断是否最多9张图片
        if (paths.contains("add")){
            paths.remove("add");
        }
        if (paths.size() != 9){
            paths.add("add");
        }
        mPushImgsUri.addAll(paths);
        mSelectedPhotoGridAdapter.notifyDataSetChanged();
    }

    @Override
    protected boolean checkPageElement() {
        mInputTextStr = mContentInputEditText.getText().toString();
        boolean hasInputText = !TextUtils.isEmpty(mInputTextStr);
        // With the sentinel present, a size of 1 means only the add tile, so any other size counts
        // as having pictures.
        boolean hasPic = mPushImgsUri.size() != 1;
        return (hasInputText || hasPic); // 不允许同时为空
    }

    @Override
    protected void uploadResourceToQiniu(String teacherId, String classId) {
        // The add tile must not reach the uploader; a failed upload puts it back (below nine images).
        if (mPushImgsUri.contains("add")){
            mPushImgsUri.remove("add");
        }
        // The member list itself is passed, so while the upload runs it holds only image paths.
        uploadToQiniuManager.uploadFiles(getActivity(), mImageUpToken, mPushImgsUri, new UploadToQiniuManager.UploadResultListener() {
            @Override
            public void onUploadResult(boolean isSuccess, ArrayList<String> uploadedUriList) {
                if (isSuccess) {// 上传成功后， 继续上传数据到服务器
                    PUSH_param push_param = new PUSH_param();
                    if (uploadedUriList.size() != 0) {
                        StringBuilder builder = new StringBuilder();
                        for (String img : uploadedUriList) {
                            // Keeps the text after the last separator, so "x/y/a.jpg" becomes the
                            // key "a.jpg".
                            String key = img.substring(img.lastIndexOf(File.separator) + 1);
                            builder.append(key);
                            builder.append("~");
                        }
                        // Drops the trailing "~": "a.jpg~b.jpg~" becomes "a.jpg~b.jpg".
                        if (builder.length() != 0) {
                            builder.deleteCharAt(builder.length() - 1);
                        }
                        push_param.urls = builder.toString();
                    }
                    // 提交到服务器
                    push_param.content = mInputTextStr;
                    push_param.category = "0";
                    push_param.releaseType = "1";
                    push_param.default_class = classId;
                    push_param.userId = teacherId;
                    // ctype is "0" when images were uploaded and "2" when none were, matching the
                    // base field note that 0 means text plus images.
                    push_param.ctype = uploadedUriList.size() == 0 ? "2" : "0";

                    pushToServer(push_param);
                } else {
                    // The add tile comes back unless nine images are already selected, so the user
                    // can edit and retry.
                    if (mPushImgsUri.size() != 9) {
                        mPushImgsUri.add("add");
                    }
                    mSelectedPhotoGridAdapter.notifyDataSetChanged();
                    DialogFactory.createNormalDialog(getActivity(), getString(R.string.upload_fail_text));
                }
            }
        });
    }

    private void requestUploadToken() {
        RequestManager requestManager = RequestManager.getInstance(getActivity().getApplicationContext());
        RequestManager.Request tokenRequest = RequestBuilder.getUploadToken("2");
        requestManager.requestData(tokenRequest, new RequestManager.DataLoadListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(content);
                    if (jsonObject != null) {
                        // optString stores an empty string when "uptoken" is absent.
                        mImageUpToken = jsonObject.optString("uptoken");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable throwable, String msg) {

            }
        }, 504);
    }
}
