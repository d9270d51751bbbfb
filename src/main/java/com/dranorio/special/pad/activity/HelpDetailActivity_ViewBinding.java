/*
 * Binds the views of a HelpDetailActivity to its fields and later releases them. The constructor
 * looks up each id in a source view and assigns the typed result to the matching field, and unbind
 * sets those same fields back to null.
 */
package com.dranorio.special.pad.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dranorio.special.pad.R;

public class HelpDetailActivity_ViewBinding implements Unbinder {
  private HelpDetailActivity target;

  @UiThread
  public HelpDetailActivity_ViewBinding(HelpDetailActivity target) {
    // With no explicit source, the window's decor view is searched, so every bound id must exist
    // somewhere in the activity's content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HelpDetailActivity_ViewBinding(HelpDetailActivity target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of another type makes construction fail, and
    // the quoted field name appears in the error message.
    target.mOptionLayout = Utils.findRequiredViewAsType(source, R.id.option_layout, "field 'mOptionLayout'", LinearLayout.class);
    target.mPrePageLayout = Utils.findRequiredViewAsType(source, R.id.pre_page_layout, "field 'mPrePageLayout'", LinearLayout.class);
    target.mPrePageBtn = Utils.findRequiredViewAsType(source, R.id.pre_page_btn, "field 'mPrePageBtn'", TextView.class);
    target.mPrePageNameTextView = Utils.findRequiredViewAsType(source, R.id.pre_page_name, "field 'mPrePageNameTextView'", TextView.class);
    target.mNextPageLayout = Utils.findRequiredViewAsType(source, R.id.next_page_layout, "field 'mNextPageLayout'", LinearLayout.class);
    target.mNextPageBtn = Utils.findRequiredViewAsType(source, R.id.next_page_btn, "field 'mNextPageBtn'", TextView.class);
    target.mNextPageTextView = Utils.findRequiredViewAsType(source, R.id.next_page_name, "field 'mNextPageTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HelpDetailActivity target = this.target;
    // A second unbind call throws, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the activity drop its view references once it is unbound.
    target.mOptionLayout = null;
    target.mPrePageLayout = null;
    target.mPrePageBtn = null;
    target.mPrePageNameTextView = null;
    target.mNextPageLayout = null;
    target.mNextPageBtn = null;
    target.mNextPageTextView = null;
  }
}
