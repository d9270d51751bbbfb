/*
 * Group for the TV control section. Unlike the other groups here, start opens
 * DialogOptionsActivity with startActivity and the new-task flag instead of startActivityInGroup.
 * That activity is therefore launched through the ordinary activity path, not through the group's
 * stack. The inflated container is still set as content, and zySetContentView still replaces its
 * children with any view it receives.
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
import com.dranorio.special.pad.activity.DialogOptionsActivity;
import com.dranorio.special.pad.framework.ZYActivityStackGroup;

/**
 * @ClassName: TvControlGroup
 * @Description: 电视控制部分Group
 */
public class TvControlGroup extends ZYActivityStackGroup {

    private LinearLayout mGroupContent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
        start();
    }

    private void initUI() {
        mGroupContent = (LinearLayout)((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.zy_group_layout, null, false);
        setContentView(mGroupContent);
    }
    
    private void start() {
        Intent intent = new Intent(TvControlGroup.this, DialogOptionsActivity.class);
        // The flag is set on the intent before the plain startActivity call below.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void zySetContentView(View view) {
        mGroupContent.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
        mGroupContent.addView(view, params);
        Log.i("start", "leSetContentView  ");
    }
}
