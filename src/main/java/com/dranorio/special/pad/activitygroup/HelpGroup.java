/*
 * Wraps HelpActivity in a stack-based group. The group inflates its own LinearLayout container,
 * sets it as content, then starts HelpActivity through startActivityInGroup. Each view delivered
 * to zySetContentView clears the container and is added stretched to its full width and height, so
 * only the latest view is visible.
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
import com.dranorio.special.pad.activity.HelpActivity;
import com.dranorio.special.pad.framework.ZYActivityStackGroup;

public class HelpGroup extends ZYActivityStackGroup {

    private LinearLayout mGroupContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
        start();
    }

    private void initUI() {
        // Inflated without a parent and then set as the whole content view of the group.
        mGroupContent = (LinearLayout)((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.zy_group_layout, null, false);
        setContentView(mGroupContent);
    }
    
    private void start() {
        Intent intent = new Intent(HelpGroup.this, HelpActivity.class);
        startActivityInGroup(intent);
    }

    @Override
    protected void zySetContentView(View view) {
        mGroupContent.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
        mGroupContent.addView(view, params);
        Log.i("start", "leSetContentView  ");
    }
}
