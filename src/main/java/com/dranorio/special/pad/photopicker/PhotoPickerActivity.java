/*
 * Reads all images from the MediaStore into mPhotos and shows them through PhotoAdapter,
 * optionally with a camera tile. In single mode a tap ends the activity at once with that path. In
 * multi mode a tap toggles the path in mSelected, refuses to go past mMaxCount, updates the done
 * button's count and redraws. The camera path inserts a MediaStore row and hands it to the capture
 * intent. In onActivityResult it then either keeps the new picture or deletes the row.
 */
package com.dranorio.special.pad.photopicker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dranorio.special.pad.R;
import com.dranorio.special.pad.framework.ZYActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the device's pictures in a grid; single mode returns the tapped picture, multi mode
 * toggles up to max_select_count pictures and returns them from the done button. Both return the
 * paths as the ArrayList "select_result".
 */
public class PhotoPickerActivity extends ZYActivity {

    /**
     * onActivityResult matches this request code to recognise the capture result.
     */
    private static final int REQUEST_CAMERA = 100;

    private boolean mShowCamera;
    private int mMaxCount;
    private boolean mSingleMode;
    private ArrayList<String> mPhotos = new ArrayList<>();
    /**
     * Paths picked so far, seeded from default_result; the adapter reads this list live to draw
     * masks and checks.
     */
    private ArrayList<String> mSelected = new ArrayList<>();
    private PhotoAdapter mAdapter;
    private TextView mDoneBtn;
    /**
     * MediaStore row the camera writes into; deleted again when the shot is cancelled.
     */
    private Uri mCameraUri;

    @Override
    protected void createActivityImpl() {
        setContentView(R.layout.picker_activity_grid);
        Intent intent = getIntent();
        mShowCamera = intent.getBooleanExtra("show_camera", false);
        mMaxCount = intent.getIntExtra("max_select_count", 9);
        // The mode extra is an int compared with the int value of SelectModel's text, so single
        // mode needs exactly SINGLE's value. A missing extra defaults to MULTI.
        mSingleMode = intent.getIntExtra("select_count_mode", Integer.parseInt(SelectModel.MULTI.toString()))
                == Integer.parseInt(SelectModel.SINGLE.toString());
        ArrayList<String> defaults = intent.getStringArrayListExtra("default_result");
        if (defaults != null) {
            mSelected.addAll(defaults);
        }

        ((TextView) findViewById(R.id.picker_title)).setText(R.string.picker_photo_title);
        findViewById(R.id.picker_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mDoneBtn = (TextView) findViewById(R.id.picker_done);
        mDoneBtn.setVisibility(mSingleMode ? View.GONE : View.VISIBLE);
        mDoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(mSelected);
            }
        });
        // Called here so the count shows the preselected paths before any tap.
        updateDoneBtn();

        mAdapter = new PhotoAdapter();
        mAdapter.attach(R.string.picker_empty_photo, onItemClickListener);
        // The adapter must exist before this call, because loadPhotos ends by calling
        // notifyDataSetChanged on it.
        loadPhotos();
    }

    /**
     * Newest first, leaving out empty entries and files that are gone.
     */
    private void loadPhotos() {
        mPhotos.clear();
        // Only the DATA column, the file path, is fetched, and the size limit is bound as "0"
        // through the ? placeholder.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, MediaStore.Images.Media.SIZE + ">?",
                new String[]{"0"}, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    if (path != null && new File(path).exists()) {
                        mPhotos.add(path);
                    }
                }
            } finally {
                // Closed in finally so the cursor is released even if reading a row throws.
                cursor.close();
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    private void updateDoneBtn() {
        mDoneBtn.setText(getString(R.string.picker_done_count, mSelected.size(), mMaxCount));
    }

    private void finishWithResult(ArrayList<String> paths) {
        Intent data = new Intent();
        data.putStringArrayListExtra("select_result", paths);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private void finishWithSingle(String path) {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(path);
        finishWithResult(paths);
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String path = mAdapter.getItem(position);
            // A null item is treated as the camera tile.
            if (path == null) {
                openCamera();
            } else if (mSingleMode) {
                finishWithSingle(path);
            } else {
                // Removing is always allowed, while adding at the limit shows a tip and returns
                // before the redraw. For example, with a maximum of 9 and 9 picked, a tap on a
                // tenth picture only shows the tip, while a tap on a picked one drops the count to
                // 8.
                if (mSelected.contains(path)) {
                    mSelected.remove(path);
                } else if (mSelected.size() >= mMaxCount) {
                    showToastMsg(getString(R.string.picker_max_tip, mMaxCount));
                    return;
                } else {
                    mSelected.add(path);
                }
                updateDoneBtn();
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    private void openCamera() {
        // In multi mode the limit is checked before the shot, because onActivityResult adds the
        // new picture without checking again.
        if (!mSingleMode && mSelected.size() >= mMaxCount) {
            showToastMsg(getString(R.string.picker_max_tip, mMaxCount));
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The row is created first so the camera writes straight into the media store and the
        // result can be found through this URI.
        mCameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (mCameraUri == null) {
            showToastMsg(R.string.picker_camera_fail);
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
        try {
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            // With no camera app the empty row would stay behind, so it is deleted here.
            getContentResolver().delete(mCameraUri, null, null);
            mCameraUri = null;
            showToastMsg(R.string.picker_camera_fail);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other requests, or results with no pending camera row, are ignored.
        if (requestCode != REQUEST_CAMERA || mCameraUri == null) {
            return;
        }
        String path = null;
        if (resultCode == Activity.RESULT_OK) {
            path = queryPath(mCameraUri);
        }
        // A cancelled shot or a row without a path would leave an empty entry, so the row is
        // removed.
        if (path == null) {
            getContentResolver().delete(mCameraUri, null, null);
        } else if (mSingleMode) {
            finishWithSingle(path);
        } else {
            mSelected.add(path);
            updateDoneBtn();
            // Reloading puts the new picture at the top, since the query sorts by date added,
            // newest first.
            loadPhotos();
        }
        // Cleared in every case so that a later result cannot act on the same row again.
        mCameraUri = null;
    }

    private String queryPath(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Gives the DATA path of the first row, or null when the query finds no row.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    protected void clearActivityImpl() {

    }

    /**
     * Binds mPhotos into the shared picker grid, passing mShowCamera and the camera label to the
     * base class.
     */
    class PhotoAdapter extends PickerGridAdapter<String> {

        PhotoAdapter() {
            super(PhotoPickerActivity.this, mShowCamera, R.string.picker_camera);
        }

        @Override
        List<String> items() {
            // Returns the live list, so the clear and refill in loadPhotos appear after
            // notifyDataSetChanged.
            return mPhotos;
        }

        @Override
        String pathOf(String item) {
            return item;
        }

        @Override
        void bindCamera(Holder holder) {
            // The camera tile shows no tint or check, and both are reset here because a holder can
            // carry them from an earlier bind.
            holder.imageView.clearColorFilter();
            holder.checkView.setVisibility(View.GONE);
        }

        @Override
        void bindItem(Holder holder, String path) {
            boolean selected = mSelected.contains(path);
            if (selected) {
                holder.imageView.setColorFilter(getResources().getColor(R.color.picker_mask));
            } else {
                holder.imageView.clearColorFilter();
            }
            // The check view shows only in multi mode; its color and the mask follow membership in
            // mSelected.
            holder.checkView.setVisibility(mSingleMode ? View.GONE : View.VISIBLE);
            holder.checkView.setBackgroundColor(getResources().getColor(
                    selected ? R.color.picker_check_on : R.color.picker_check_off));
        }
    }
}
