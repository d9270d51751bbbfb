/*
 * Hosts one content area inside a stack-based activity group and starts ActiveHelperActivity into
 * it when created. onCreate builds the container first and then launches the child, so the
 * container already exists when a child view reaches zySetContentView. That method swaps the view
 * in at full size, replacing whatever was there.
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
import com.dranorio.special.pad.activity.ActiveHelperActivity;
import com.dranorio.special.pad.framework.ZYActivityStackGroup;

public class ActiveAssiantGroup extends ZYActivityStackGroup {

    /**
     * Root of the inflated group layout; initUI sets it and every child view is placed inside it.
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
        Intent intent = new Intent(ActiveAssiantGroup.this, ActiveHelperActivity.class);
        startActivityInGroup(intent);
    }

    @Override
    protected void zySetContentView(View view) {
        // Only one child view is shown at a time, so the previous one is removed before the new
        // view is added.
        mGroupContent.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
        mGroupContent.addView(view, params);
        Log.i("start", "leSetContentView  ");
    }
}
