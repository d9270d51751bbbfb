/*
 * Inflates the group layout as its content and launches ArTypeActivity through the group's stack.
 * Each view passed to zySetContentView then becomes the only child of that layout, filling it. The
 * order in onCreate matters because initUI must set the container before start can lead to a view
 * being shown.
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
import com.dranorio.special.pad.activity.ArTypeActivity;
import com.dranorio.special.pad.framework.ZYActivityStackGroup;

public class ArPictureGroup extends ZYActivityStackGroup {

  private LinearLayout mGroupContent;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // initUI sets mGroupContent, which zySetContentView reads, so it runs before start().
    initUI();
    start();
  }

  private void initUI() {
    mGroupContent =
        (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
            .inflate(R.layout.zy_group_layout, null, false);
    setContentView(mGroupContent);
  }

  private void start() {
    Intent intent = new Intent(ArPictureGroup.this, ArTypeActivity.class);
    startActivityInGroup(intent);
  }

  @Override
  protected void zySetContentView(View view) {
    mGroupContent.removeAllViews();
    LinearLayout.LayoutParams params =
        new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,
            android.view.ViewGroup.LayoutParams.FILL_PARENT);
    mGroupContent.addView(view, params);
    Log.i("start", "leSetContentView  ");
  }
}
