/*
 * Activity group for the resource-download screen. On creation it sets the inflated group layout
 * as its content and starts ResourceManagerActivity through startActivityInGroup. Each view handed
 * to zySetContentView replaces the layout's children and fills it in both directions.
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
import com.dranorio.special.pad.activity.ResourceManagerActivity;
import com.dranorio.special.pad.framework.ZYActivityStackGroup;

public class DownloadManagerGroup extends ZYActivityStackGroup {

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
        // Launched through the group's own stack method rather than plain startActivity.
        Intent intent = new Intent(DownloadManagerGroup.this, ResourceManagerActivity.class);
        startActivityInGroup(intent);
    }

    @Override
    protected void zySetContentView(View view) {
        mGroupContent.removeAllViews();
        // FILL_PARENT for both width and height makes the child take the whole container.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
        mGroupContent.addView(view, params);
        Log.i("start", "leSetContentView  ");
    }
}
