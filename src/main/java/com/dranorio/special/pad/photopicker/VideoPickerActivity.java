/*
 * Lets the user pick one video from the device's MediaStore and hands its file path back to the
 * caller, or records a new one through a camera app. createActivityImpl builds the title and grid,
 * then loadVideos fills mAllVideos and mFolders in one pass over MediaStore. Tapping the title
 * opens a folder dialog that swaps mShownVideos, which VideoAdapter reads through items() whenever
 * the grid redraws. A tapped video tile and a recording whose file path is found both end in
 * finishWithResult.
 */
package com.dranorio.special.pad.photopicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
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
 * Shows the device's videos in a grid, filtered by folder from the title; tapping a video (or
 * recording one) returns its path as the String "select_result".
 */
public class VideoPickerActivity extends ZYActivity {

    /**
     * Request code for the capture intent; onActivityResult ignores results that carry any other
     * code.
     */
    private static final int REQUEST_CAMERA = 101;

    private boolean mShowCamera;
    /**
     * mShownVideos starts as this very list, so videos that loadVideos adds here appear in the
     * grid without reassigning mShownVideos.
     */
    private List<Video> mAllVideos = new ArrayList<>();
    private List<VideoFolder> mFolders = new ArrayList<>();
    /**
     * The videos of the folder chosen in the title, or all videos.
     */
    private List<Video> mShownVideos = mAllVideos;
    private VideoAdapter mAdapter;
    private TextView mTitleView;

    @Override
    protected void createActivityImpl() {
        setContentView(R.layout.picker_activity_grid);
        // Must be read before VideoAdapter is built below, because its constructor passes
        // mShowCamera to PickerGridAdapter, which then reserves position 0 for the camera tile.
        mShowCamera = getIntent().getBooleanExtra("show_camera", false);

        findViewById(R.id.picker_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.picker_done).setVisibility(View.GONE);
        mTitleView = (TextView) findViewById(R.id.picker_title);
        mTitleView.setText(getString(R.string.picker_folder_title, getString(R.string.picker_video_all)));
        mTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFolderDialog();
            }
        });

        mAdapter = new VideoAdapter();
        mAdapter.attach(R.string.picker_empty_video, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem gives null for the camera tile at position 0 when the camera is shown,
                // so null here means record a new video.
                Video video = mAdapter.getItem(position);
                if (video == null) {
                    openCamera();
                } else {
                    finishWithResult(video.path);
                }
            }
        });
        // Runs only after mAdapter exists, because loadVideos ends with
        // mAdapter.notifyDataSetChanged.
        loadVideos();
    }

    /**
     * Newest first; each video also goes into the folder of its parent directory, the folder's
     * first (newest) video being its cover.
     */
    private void loadVideos() {
        // Only rows with SIZE > 0 come back, newest DATE_ADDED first; the projection's order fixes
        // the column indexes 0 to 3 read below.
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME,
                        MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.DURATION},
                MediaStore.Video.Media.SIZE + ">?", new String[]{"0"},
                MediaStore.Video.Media.DATE_ADDED + " DESC");
        // With no cursor the lists stay empty and the grid keeps showing picker_empty.
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path == null) {
                    continue;
                }
                File file = new File(path);
                // Rows whose file no longer exists are skipped, so they enter neither the grid nor
                // any folder.
                if (!file.exists()) {
                    continue;
                }
                // DATE_ADDED is in seconds, so it is multiplied by 1000 to get milliseconds, e.g.
                // 1500 becomes 1500000.
                Video video = new Video(path, cursor.getString(1), cursor.getLong(2) * 1000, cursor.getInt(3));
                mAllVideos.add(video);

                File dir = file.getParentFile();
                if (dir == null) {
                    continue;
                }
                // A fresh folder carrying only the path serves as the lookup key; indexOf finds an
                // existing folder through VideoFolder's equals, and only when none is found does
                // this object get a name, cover and list and join mFolders.
                VideoFolder folder = new VideoFolder();
                folder.path = dir.getAbsolutePath();
                int index = mFolders.indexOf(folder);
                if (index >= 0) {
                    folder = mFolders.get(index);
                } else {
                    folder.name = dir.getName();
                    folder.cover = video;
                    folder.videos = new ArrayList<>();
                    mFolders.add(folder);
                }
                folder.videos.add(video);
            }
        } finally {
            cursor.close();
        }
        mAdapter.notifyDataSetChanged();
    }

    private void showFolderDialog() {
        // Entry 0 is the all-videos choice, so folder i sits at entry i + 1 and the click handler
        // maps back with which - 1; with 2 folders the array has 3 entries.
        String[] items = new String[mFolders.size() + 1];
        items[0] = getString(R.string.picker_folder_count, getString(R.string.picker_video_all), mAllVideos.size());
        for (int i = 0; i < mFolders.size(); i++) {
            VideoFolder folder = mFolders.get(i);
            items[i + 1] = getString(R.string.picker_folder_count, folder.name, folder.videos.size());
        }
        new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name;
                if (which == 0) {
                    mShownVideos = mAllVideos;
                    name = getString(R.string.picker_video_all);
                } else {
                    VideoFolder folder = mFolders.get(which - 1);
                    // The existing folder list is pointed at rather than copied; the adapter picks
                    // it up through items() on the notifyDataSetChanged below.
                    mShownVideos = folder.videos;
                    name = folder.name;
                }
                mTitleView.setText(getString(R.string.picker_folder_title, name));
                mAdapter.notifyDataSetChanged();
            }
        }).show();
    }

    private void finishWithResult(String path) {
        Intent data = new Intent();
        data.putExtra("select_result", path);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private void openCamera() {
        try {
            // When no app handles ACTION_VIDEO_CAPTURE, startActivityForResult throws
            // ActivityNotFoundException, which becomes a toast instead of a crash.
            startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            showToastMsg(R.string.picker_camera_fail);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled recordings, other request codes and results without a content uri end here
        // silently, with no toast.
        if (requestCode != REQUEST_CAMERA || resultCode != Activity.RESULT_OK || data == null
                || data.getData() == null) {
            return;
        }
        // The camera app saves the recording in MediaStore and returns its content uri.
        Uri uri = data.getData();
        String path = null;
        // The DATA column of the returned uri holds the file path; if the query gives no cursor or
        // no row, path stays null and a toast is shown instead of finishing.
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        if (path == null) {
            showToastMsg(R.string.picker_camera_fail);
        } else {
            finishWithResult(path);
        }
    }

    /**
     * Example: 75000 ms gives "01:15".
     */
    private static String formatDuration(int millis) {
        // Integer division drops leftover milliseconds, and minutes are not folded into hours:
        // 3725000 ms is 3725 s, shown as "62:05", and 999 ms gives "00:00".
        int seconds = millis / 1000;
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    protected void clearActivityImpl() {

    }

    class VideoAdapter extends PickerGridAdapter<Video> {

        VideoAdapter() {
            // Whether the camera tile exists is fixed here from mShowCamera, so it must already be
            // read when the adapter is built.
            super(VideoPickerActivity.this, mShowCamera, R.string.picker_video_camera);
        }

        @Override
        List<Video> items() {
            return mShownVideos;
        }

        @Override
        String pathOf(Video item) {
            return item.path;
        }

        @Override
        void bindCamera(Holder holder) {
            // A recycled tile may still show an earlier video's duration, so the camera tile hides
            // infoView here and bindItem shows it again.
            holder.infoView.setVisibility(View.GONE);
        }

        @Override
        void bindItem(Holder holder, Video video) {
            holder.infoView.setText(formatDuration(video.duration));
            holder.infoView.setVisibility(View.VISIBLE);
        }
    }
}
