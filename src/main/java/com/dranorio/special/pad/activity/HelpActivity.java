/*
 * Shows a two-tab help screen: one tab lists use-help topics in a grid, and the other lists common
 * questions with a keyword search over them. Both lists are fetched through RequestManager and
 * parsed into Helper lists. They are then copied into field lists that back the adapters built in
 * initData. The tab buttons, the search and clear buttons, and a text watcher switch which of the
 * three result views is visible. Search filters the already-loaded question items locally rather
 * than requesting anything, and the screen title is published on the default EventBus on each
 * resume.
 */
package com.dranorio.special.pad.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dranorio.special.busybox.net.RequestManager;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.adapter.CommenQuestionAdapter;
import com.dranorio.special.pad.adapter.CommenQuestionItemAdapter;
import com.dranorio.special.pad.adapter.UseHelpAdapter;
import com.dranorio.special.pad.data.bean.Helper;
import com.dranorio.special.pad.data.bean.HelperItem;
import com.dranorio.special.pad.data.bean.parser.HelperDataParser;
import com.dranorio.special.pad.event.Event;
import com.dranorio.special.pad.framework.ZYActivity;
import com.dranorio.special.pad.net.RequestBuilder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Views are injected by ButterKnife.bind in createActivityImpl, so they are null before that call
 * and must not be touched earlier.
 */
public class HelpActivity extends ZYActivity{

	@BindView(R.id.btn_use_help)
	TextView mBtnUseHelp;

	@BindView(R.id.btn_commen_question)
	TextView mBtnCommenQuestion;

	@BindView(R.id.commen_question_search_layout)
	LinearLayout mCommenQuestionSearchLayout;

	@BindView(R.id.search_input_edittext)
	EditText mSearchInputEditText;

	@BindView(R.id.btn_commen_question_search)
	TextView mBtnCommenQuestionSearch;

	@BindView(R.id.use_help_grid)
	GridView mUseHelpGridView;

	@BindView(R.id.commen_question_listview)
	ListView mCommenQuestionListView;

	@BindView(R.id.search_result_gridview)
	GridView mSearchResultGridView;

	@BindView(R.id.search_result_empty_view)
	TextView mSearchResultEmptyView;

	@BindView(R.id.search_keyword_clear)
	TextView mSearchKeywordClear;

	private UseHelpAdapter mUseHelpAdater;
	/**
	 * The three data lists are created once and only ever cleared and refilled, never reassigned,
	 * so the adapters set up in initData keep seeing them.
	 */
	private ArrayList<Helper> mUseHelpAdaterDataSet = new ArrayList<>();

	private CommenQuestionAdapter mCommenQuestionAdapter;
	private ArrayList<Helper> mCommenQuestionAdaterDataSet = new ArrayList<>();

	private CommenQuestionItemAdapter mSearchResultAdapter;
	private ArrayList<HelperItem> mSearchResultAdateprDataSet = new ArrayList<>();

	@Override
	protected void createActivityImpl() {
		// The layout must be set before ButterKnife.bind, and binding must precede initView and
		// initData because both use the injected views.
		setContentView(R.layout.activity_help_activity_layout);
		ButterKnife.bind(this);
		initView();
		initData();
	}

	@Override
	protected void clearActivityImpl() {

	}
	private void initView(){
		mBtnUseHelp.setOnClickListener(clickListener);
		mBtnCommenQuestion.setOnClickListener(clickListener);
		mBtnCommenQuestionSearch.setOnClickListener(clickListener);
		mSearchKeywordClear.setOnClickListener(clickListener);
		mSearchInputEditText.addTextChangedListener(textWatcher);
		mBtnCommenQuestionSearch.setBackgroundResource(R.drawable.btn_commen_question_search);
		// Use-help is the starting tab, which matches the request made at the end of initData.
		mBtnUseHelp.setSelected(true);
	}

	private void initData(){
		mUseHelpAdater = new UseHelpAdapter(mCtx);
		mUseHelpAdater.setDataSet(mUseHelpAdaterDataSet);
		mUseHelpGridView.setAdapter(mUseHelpAdater);


		mCommenQuestionAdapter = new CommenQuestionAdapter(mCtx);
		mCommenQuestionAdapter.setDataSet(mCommenQuestionAdaterDataSet);
		mCommenQuestionListView.setAdapter(mCommenQuestionAdapter);

		mSearchResultAdapter = new CommenQuestionItemAdapter(mCtx);
		mSearchResultAdapter.setDataSet(mSearchResultAdateprDataSet);
		mSearchResultGridView.setAdapter(mSearchResultAdapter);
		// The adapter view shows this text on its own whenever the search grid has no items, which
		// is why the other paths hide it again explicitly.
		mSearchResultGridView.setEmptyView(mSearchResultEmptyView);		//设置没有搜索结果时的view

		// Only the use-help tab is loaded at startup; common questions are first requested when
		// that tab is picked.
		requestUseHelpData();
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()){
				case R.id.btn_use_help:
					mBtnUseHelp.setSelected(true);
					mBtnCommenQuestion.setSelected(false);
					mCommenQuestionSearchLayout.setVisibility(View.INVISIBLE);
					mCommenQuestionListView.setVisibility(View.GONE);
					mSearchResultGridView.setVisibility(View.GONE);
					mUseHelpGridView.setVisibility(View.VISIBLE);
					// Each tab press refetches its list rather than reusing what was loaded
					// before.
					requestUseHelpData();
					break;
				case R.id.btn_commen_question:
					// Clearing the field fires afterTextChanged, which already shows the question
					// list; the calls below repeat that state and also update the tab selection
					// and search bar.
					mSearchInputEditText.setText("");
					mBtnUseHelp.setSelected(false);
					mBtnCommenQuestion.setSelected(true);
					mCommenQuestionSearchLayout.setVisibility(View.VISIBLE);
					mUseHelpGridView.setVisibility(View.GONE);
					mSearchResultGridView.setVisibility(View.GONE);
					mCommenQuestionListView.setVisibility(View.VISIBLE);
					requestCommenQuestionData();
					break;
				// Clear returns from search results to the full question list without refetching.
				case R.id.search_keyword_clear:
					mSearchInputEditText.setText("");
					mUseHelpGridView.setVisibility(View.GONE);
					mSearchResultGridView.setVisibility(View.GONE);
					mCommenQuestionListView.setVisibility(View.VISIBLE);
					mSearchResultEmptyView.setVisibility(View.GONE);		//不可见
					closeKeyboard();
					break;
				case R.id.btn_commen_question_search:
					String keyword = mSearchInputEditText.getText().toString();
					// An empty query only shows a toast and leaves the current view and keyboard
					// as they are.
					if(TextUtils.isEmpty(keyword)) {
						showToastMsg("请输入关键字进行搜索");
						return;
					}
					refreshCommenQuestionBySearch(mSearchInputEditText.getText().toString());
					closeKeyboard();
					break;
			}
		}
	};

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable editable) {
			// Any edit that empties the field, by typing or via setText(""), drops back from
			// search results to the question list; non-empty text changes nothing until search is
			// pressed.
			if(TextUtils.isEmpty(editable.toString())){
				mUseHelpGridView.setVisibility(View.GONE);
				mSearchResultGridView.setVisibility(View.GONE);
				mCommenQuestionListView.setVisibility(View.VISIBLE);
				mSearchResultEmptyView.setVisibility(View.GONE);		//不可见
			}
		}
	};

	private void requestUseHelpData(){
		RequestManager requestManager = RequestManager.getInstance(mCtx.getApplicationContext());
		RequestManager.Request request = RequestBuilder.getUseHelpRequest();
		requestManager.requestData(request, new RequestManager.DataLoadListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				// The parsed list is applied as is; onFailure does nothing, so a failed load
				// leaves the previous grid contents.
				ArrayList<Helper> helperList = HelperDataParser.parseJsonToHelperList(content);
				notifyUseHelpUI(helperList);
			}

			@Override
			public void onFailure(Throwable throwable, String errMsg) {

			}
		}, 506);
	}
	private void requestCommenQuestionData(){
		RequestManager requestManager = RequestManager.getInstance(mCtx.getApplicationContext());
		RequestManager.Request request = RequestBuilder.getCommenQuestionRequest();
		requestManager.requestData(request, new RequestManager.DataLoadListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				ArrayList<Helper> helperList = HelperDataParser.parseJsonToHelperList(content);
				notifyCommenQuestionUI(helperList);
			}

			@Override
			public void onFailure(Throwable throwable, String errMsg) {

			}
		}, 506);
	}

	/**
	 * Refills the list that initData passed to the adapter, then asks the adapter to redraw.
	 */
	private void notifyUseHelpUI(ArrayList<Helper> helperList){
		mUseHelpAdaterDataSet.clear();
		mUseHelpAdaterDataSet.addAll(helperList);
		mUseHelpAdater.notifyDataSetChanged();

		mSearchResultEmptyView.setVisibility(View.GONE);
	}

	private void notifyCommenQuestionUI(ArrayList<Helper> helperList){
		mCommenQuestionAdaterDataSet.clear();
		mCommenQuestionAdaterDataSet.addAll(helperList);
		mCommenQuestionAdapter.notifyDataSetChanged();

		mSearchResultEmptyView.setVisibility(View.GONE);
	}

	/**
	 * 根据关键字刷新搜索结果
	 * @param keyWord
	 */
	private void refreshCommenQuestionBySearch(String keyWord){
		mUseHelpGridView.setVisibility(View.GONE);
		mCommenQuestionListView.setVisibility(View.GONE);
		mSearchResultGridView.setVisibility(View.VISIBLE);

		// Does a case-sensitive substring match over every item of every loaded question group, in
		// list order. For example, "Wi" matches "Wi-Fi setup" but not "wifi". If questions have
		// not been loaded yet, the result is empty and the empty view shows.
		ArrayList<HelperItem> resultList = new ArrayList<>();
		for(Helper questionData : mCommenQuestionAdaterDataSet){
			for(HelperItem questionItem : questionData.items){
				if(questionItem.name.contains(keyWord)){
					resultList.add(questionItem);
				}
			}
		}
		mSearchResultAdateprDataSet.clear();
		mSearchResultAdateprDataSet.addAll(resultList);

		// The keyword is passed to the adapter before notifying, so redrawn rows see the current
		// term.
		mSearchResultAdapter.setKeyWord(keyWord);
		mSearchResultAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
		postView2Group();
	}

	private Event.TitleEvent titleEvent;
	private void postView2Group(){
		// The title event is built once, and the same object is reposted on later resumes.
		if(titleEvent == null){
			titleEvent = new Event.TitleEvent();
			titleEvent.title = "使用帮助";
		}
		EventBus.getDefault().post(titleEvent);
	}

	/**
	 * 关闭键盘事件
	 */
	private void closeKeyboard() {
		// peekDecorView returns null if the window has no decor yet, in which case there is no
		// keyboard to hide.
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

}
