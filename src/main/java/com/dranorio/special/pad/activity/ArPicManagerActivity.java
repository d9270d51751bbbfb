package com.dranorio.special.pad.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranorio.special.pad.R;
import com.dranorio.special.pad.event.Event;
import com.dranorio.special.pad.framework.ZYActivity;
import com.dranorio.special.pad.sync.SyncClientService;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows the pictures of one synced folder as a grid inside the page group; a picture opens large,
 * and the share button in the title opens ArShareActivity for this folder.
 */
public class ArPicManagerActivity extends ZYActivity {

    /**
     * Extras written by startActivityInGroup and read in createActivityImpl.
     */
    private static final String KEY_PIC_URIS = "picUris";
    private static final String KEY_DIR = "dir";

    private ArrayList<String> mPicUris = new ArrayList<>();
    private String mDirName;

    /**
     * Opens the screen through the page group of the calling page, for the folder dir (its name
     * under SyncClientService.LOCAL_AR_DIR) holding picUris.
     */
    public static void startActivityInGroup(ZYActivity activity, ArrayList<String> picUris, String dir) {
        Intent intent = new Intent(activity, ArPicManagerActivity.class);
        intent.putStringArrayListExtra(KEY_PIC_URIS, picUris);
        intent.putExtra(KEY_DIR, dir);
        // Opened inside the page group, which shows the title this page posts.
        activity.startGroupActivity(intent);
    }

    @Override
    protected void createActivityImpl() {
        setContentView(R.layout.picker_activity_grid);
        // The group shows the title bar, so the layout's own bar is hidden.
        findViewById(R.id.picker_bar).setVisibility(View.GONE);
        ArrayList<String> picUris = getIntent().getStringArrayListExtra(KEY_PIC_URIS);
        if (picUris != null) {
            // Copied so a missing extra just gives an empty grid with the empty view.
            mPicUris.addAll(picUris);
        }
        mDirName = getIntent().getStringExtra(KEY_DIR);
        if (mDirName == null) {
            // "" keeps "null" out of the title, and File(LOCAL_AR_DIR, "") is the sync folder
            // itself.
            mDirName = "";
        }

        TextView emptyView = (TextView) findViewById(R.id.picker_empty);
        emptyView.setText(R.string.picker_empty_photo);
        GridView gridView = (GridView) findViewById(R.id.picker_grid);
        // No selection list: this grid only shows pictures, unlike ArPicSelectActivity.
        gridView.setAdapter(new FolderPicAdapter(this, mPicUris, null));
        gridView.setEmptyView(emptyView);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ArPicManagerActivity.this, SingleImageActivity.class);
                // position indexes mPicUris, the list the adapter shows.
                intent.putExtra(SingleImageActivity.KEY_IMAGE_URI, mPicUris.get(position));
                // Opened with startActivity, not through the page group.
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted on every resume, so the group's bar shows this page's title and share button
        // again after coming back from another page.
        postView2Group();
    }

    private void postView2Group() {
        Event.TitleEvent titleEvent = new Event.TitleEvent();
        titleEvent.title = getString(R.string.picker_ar_manager_title, mDirName);
        titleEvent.showBackBtn = true;

        TextView shareView = new TextView(this);
        shareView.setText(R.string.picker_share);
        shareView.setTextColor(getResources().getColor(R.color.picker_white));
        // 18 sp; padding and margin are in pixels.
        shareView.setTextSize(18);
        shareView.setPadding(10, 10, 10, 10);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.rightMargin = 30;
        shareView.setLayoutParams(params);
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ArShareActivity reads the folder path as "data" and passes it on to
                // ArPicSelectActivity as "dir".
                Intent intent = new Intent(ArPicManagerActivity.this, ArShareActivity.class);
                intent.putExtra("data", new File(SyncClientService.LOCAL_AR_DIR, mDirName).getAbsolutePath());
                intent.putExtra("title", mDirName);
                startGroupActivity(intent);
            }
        });
        titleEvent.optionLayout = shareView;

        // The page group takes the title and option view from this event.
        EventBus.getDefault().post(titleEvent);
    }

    @Override
    protected void clearActivityImpl() {

    }
}
