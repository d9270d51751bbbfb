/*
 * Binds HelpActivity's ten annotated view fields by id and clears them again. The one-argument
 * constructor looks the views up from the activity's decor view, and unbind nulls every field and
 * can run only once.
 */
package com.dranorio.special.pad.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dranorio.special.pad.R;

public class HelpActivity_ViewBinding implements Unbinder {
  private HelpActivity target;

  /**
   * Delegates to the two-argument form, with the window's decor view as the root to search.
   */
  @UiThread
  public HelpActivity_ViewBinding(HelpActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HelpActivity_ViewBinding(HelpActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the field if the id is absent from the
    // layout or the view has another type. A layout change therefore surfaces here at bind time.
    target.mBtnUseHelp = Utils.findRequiredViewAsType(source, R.id.btn_use_help, "field 'mBtnUseHelp'", TextView.class);
    target.mBtnCommenQuestion = Utils.findRequiredViewAsType(source, R.id.btn_commen_question, "field 'mBtnCommenQuestion'", TextView.class);
    target.mCommenQuestionSearchLayout = Utils.findRequiredViewAsType(source, R.id.commen_question_search_layout, "field 'mCommenQuestionSearchLayout'", LinearLayout.class);
    target.mSearchInputEditText = Utils.findRequiredViewAsType(source, R.id.search_input_edittext, "field 'mSearchInputEditText'", EditText.class);
    target.mBtnCommenQuestionSearch = Utils.findRequiredViewAsType(source, R.id.btn_commen_question_search, "field 'mBtnCommenQuestionSearch'", TextView.class);
    target.mUseHelpGridView = Utils.findRequiredViewAsType(source, R.id.use_help_grid, "field 'mUseHelpGridView'", GridView.class);
    target.mCommenQuestionListView = Utils.findRequiredViewAsType(source, R.id.commen_question_listview, "field 'mCommenQuestionListView'", ListView.class);
    target.mSearchResultGridView = Utils.findRequiredViewAsType(source, R.id.search_result_gridview, "field 'mSearchResultGridView'", GridView.class);
    target.mSearchResultEmptyView = Utils.findRequiredViewAsType(source, R.id.search_result_empty_view, "field 'mSearchResultEmptyView'", TextView.class);
    target.mSearchKeywordClear = Utils.findRequiredViewAsType(source, R.id.search_keyword_clear, "field 'mSearchKeywordClear'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HelpActivity target = this.target;
    // A second unbind call throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to its views, so any use after this point
    // gets null.
    target.mBtnUseHelp = null;
    target.mBtnCommenQuestion = null;
    target.mCommenQuestionSearchLayout = null;
    target.mSearchInputEditText = null;
    target.mBtnCommenQuestionSearch = null;
    target.mUseHelpGridView = null;
    target.mCommenQuestionListView = null;
    target.mSearchResultGridView = null;
    target.mSearchResultEmptyView = null;
    target.mSearchKeywordClear = null;
  }
}
