/*
 * Group for the theme section that starts MainActivity3 inside itself. Creation inflates the group
 * container, makes it the content view and launches the first child through startActivityInGroup.
 * After that, zySetContentView keeps the container holding exactly one full-size child, the latest
 * view it was given.
 */
package com.dranorio.special.pad.activitygroup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dranorio.special.pad.R;
import com.dranorio.special.pad.activity.MainActivity3;
import com.dranorio.special.pad.framework.ZYActivityStackGroup;

/**
 * @ClassName: ThemeGroup
 * @Description: 专题部分Group
 */
public class ThemeGroup extends ZYActivityStackGroup {

    /**
     * Set in initUI and read by zySetContentView, so initUI has to run first in onCreate.
     */
    private LinearLayout mGroupContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
        start();
    }

    private void initUI() {
        mGroupContent = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.zy_group_layout, null, false);
        setContentView(mGroupContent);
    }

    private void start() {
        Intent intent = new Intent(ThemeGroup.this, MainActivity3.class);
        startActivityInGroup(intent);
    }

    @Override
    protected void zySetContentView(View view) {
        mGroupContent.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
        // Added after removeAllViews, so earlier views never remain behind the new one.
        mGroupContent.addView(view, params);
        Log.i("start", "leSetContentView  ");
    }
}
