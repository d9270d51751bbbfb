/*
 * Builds a selectable grid from the image files directly inside the folder passed as "dir", with
 * the paths received under the package-scoped key already selected. Tapping a cell adds or removes
 * its path in mSelected, which is also handed to FolderPicAdapter, and notifyDataSetChanged
 * redraws the grid. Confirm returns mSelected with result code 1; back finishes without calling
 * setResult.
 */
package com.dranorio.special.pad.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.dranorio.special.pad.R;
import com.dranorio.special.pad.framework.ZYActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lets the user toggle the pictures of the folder "dir" for ArShareActivity; the confirm button
 * returns result code 1 with the chosen paths under the same key the selection came in.
 */
public class ArPicSelectActivity extends ZYActivity {

    static final int RESULT_SELECTED = 1;

    private String mSelectedKey;
    private ArrayList<String> mPicUris = new ArrayList<>();
    private ArrayList<String> mSelected = new ArrayList<>();
    private FolderPicAdapter mAdapter;

    @Override
    protected void createActivityImpl() {
        setContentView(R.layout.picker_activity_grid);
        // The key includes the package name, so the caller must build it the same way for the
        // selection to come in and go back.
        mSelectedKey = getPackageName() + ".selectedPicUris";
        ArrayList<String> selected = getIntent().getStringArrayListExtra(mSelectedKey);
        if (selected != null) {
            mSelected.addAll(selected);
        }
        String dir = getIntent().getStringExtra("dir");
        // listFiles returns null for a missing path or a non-folder, which leaves the grid empty
        // and shows the empty view.
        File[] files = dir == null ? null : new File(dir).listFiles();
        if (files != null) {
            // Files compare by path name, so within one folder the grid is ordered by file name.
            Arrays.sort(files);
            for (File file : files) {
                // Suffix matching is case-sensitive, so a name such as IMG.JPG is left out;
                // subfolders are skipped as well.
                String path = file.getAbsolutePath();
                // Same suffixes as the folder list in ArPicSyncActivity.
                if (file.isFile() && (path.endsWith(".jpg") || path.endsWith(".png") || path.endsWith(".jpeg"))) {
                    mPicUris.add(path);
                }
            }
        }

        ((TextView) findViewById(R.id.picker_title)).setText(R.string.picker_photo_title);
        findViewById(R.id.picker_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView confirmBtn = (TextView) findViewById(R.id.picker_done);
        confirmBtn.setText(R.string.picker_confirm);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putStringArrayListExtra(mSelectedKey, mSelected);
                // Result code 1 is not RESULT_OK (-1), so the caller must check for
                // RESULT_SELECTED.
                setResult(RESULT_SELECTED, data);
                finish();
            }
        });

        TextView emptyView = (TextView) findViewById(R.id.picker_empty);
        emptyView.setText(R.string.picker_empty_photo);
        GridView gridView = (GridView) findViewById(R.id.picker_grid);
        mAdapter = new FolderPicAdapter(this, mPicUris, mSelected);
        gridView.setAdapter(mAdapter);
        gridView.setEmptyView(emptyView);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = mPicUris.get(position);
                // remove returns false when the path was not selected, so one tap toggles it; a
                // preselected path that is not in this folder stays selected and is returned.
                if (!mSelected.remove(path)) {
                    mSelected.add(path);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void clearActivityImpl() {

    }
}
