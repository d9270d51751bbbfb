/*
 * Binds the five weekday LinearLayouts of ThemeCourseGroupActivity to its fields by view id and
 * clears them again on unbind. The one-argument constructor uses the activity window's decor view
 * as the root to search.
 */
package com.dranorio.special.pad.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dranorio.special.pad.R;

public class ThemeCourseGroupActivity_ViewBinding implements Unbinder {
  private ThemeCourseGroupActivity target;

  @UiThread
  public ThemeCourseGroupActivity_ViewBinding(ThemeCourseGroupActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ThemeCourseGroupActivity_ViewBinding(ThemeCourseGroupActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view is not a LinearLayout, and the
    // message names the field.
    target.mMondayLayout = Utils.findRequiredViewAsType(source, R.id.monday_layout, "field 'mMondayLayout'", LinearLayout.class);
    target.mTuesdayLayout = Utils.findRequiredViewAsType(source, R.id.tuesday_layout, "field 'mTuesdayLayout'", LinearLayout.class);
    target.mWednesdayLayout = Utils.findRequiredViewAsType(source, R.id.wednesday_layout, "field 'mWednesdayLayout'", LinearLayout.class);
    target.mThursdayLayout = Utils.findRequiredViewAsType(source, R.id.thursday_layout, "field 'mThursdayLayout'", LinearLayout.class);
    target.mFridayLayout = Utils.findRequiredViewAsType(source, R.id.friday_layout, "field 'mFridayLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ThemeCourseGroupActivity target = this.target;
    // Because target is cleared here, a second unbind throws instead of silently repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to the bound views.
    target.mMondayLayout = null;
    target.mTuesdayLayout = null;
    target.mWednesdayLayout = null;
    target.mThursdayLayout = null;
    target.mFridayLayout = null;
  }
}
