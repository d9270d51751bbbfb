/*
 * Shows the logged-in teacher's collected activity-assistant entries in a list. On creation it
 * inflates the layout and binds the list view to an adapter and an empty view. It then requests
 * the entries by the teacher's id. On success the JSON is parsed into entries that refill the
 * shared data list. On failure the list is emptied and a failure message is shown.
 */
package com.dranorio.special.pad.activity;

import android.widget.ListView;
import android.widget.TextView;

import com.dranorio.special.busybox.net.RequestManager;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.adapter.AssiantEntryAdapter;
import com.dranorio.special.pad.data.bean.AssiantEntry;
import com.dranorio.special.pad.data.bean.Teacher;
import com.dranorio.special.pad.data.bean.parser.AssiantEntryListParser;
import com.dranorio.special.pad.framework.ZYActivity;
import com.dranorio.special.pad.net.RequestBuilder;
import com.dranorio.special.pad.util.ZYPreference;

import java.util.ArrayList;

public class AcitveAssiantEntryActivity extends ZYActivity {

	private ListView mAssianEntryListview;
	private AssiantEntryAdapter mAssiantEntryAdapter;
	/**
	 * updateUI clears and refills this same list object in place, so it stays the one handed to
	 * the adapter in initView.
	 */
	private ArrayList<AssiantEntry> mAssiantEntryAdapterDataSet = new ArrayList<AssiantEntry>();
	private TextView mEmptyView;

	public AcitveAssiantEntryActivity() {

	}

	@Override
	protected void createActivityImpl() {
		setContentView(R.layout.activity_active_assiant_layout);
		initView();
		// Must follow initView, because the request and its callbacks write to mEmptyView and the
		// adapter.
		requestActiveAssiantEntryList();

	}

	private void requestActiveAssiantEntryList() {
		// The list is still empty here, so the empty view carries this loading text until a
		// callback arrives.
		mEmptyView.setText("数据加载中....");
		Teacher teacher = ZYPreference.getInstance(getApplicationContext())
				.getLoginTeacher();
		RequestManager requestManager = RequestManager
				.getInstance(getApplicationContext());
		RequestManager.Request request = RequestBuilder.getCollectedActiveRequest(teacher
				.getId());
		requestManager.requestData(request, new RequestManager.DataLoadListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				ArrayList<AssiantEntry> assiantEntryList = AssiantEntryListParser
						.parseJsonToAssiantEntryList(content);
				updateUI(assiantEntryList);

			}

			@Override
			public void onFailure(Throwable error, String errMsg) {
                // A failed request empties the list and says that loading failed.
                updateUI(new ArrayList<AssiantEntry>());
                // Runs after updateUI, which has just set the no-favourites text for the empty
                // list, so this line replaces that text with the failure message.
                mEmptyView.setText("加载失败");
			}
		}, 506);

	}

	private void initView() {

		mAssianEntryListview = (ListView) findViewById(R.id.active_assiant_entry_listview);
		mEmptyView = (TextView) findViewById(R.id.empty_view);
		// The ListView shows mEmptyView instead of rows whenever the adapter has no items.
		mAssianEntryListview.setEmptyView(mEmptyView);

		mAssiantEntryAdapter = new AssiantEntryAdapter(mCtx);
		mAssiantEntryAdapter.setDataSet(mAssiantEntryAdapterDataSet);
		mAssianEntryListview.setAdapter(mAssiantEntryAdapter);

	}

	private void updateUI(ArrayList<AssiantEntry> assiantEntrys) {
		mAssiantEntryAdapterDataSet.clear();
		mAssiantEntryAdapterDataSet.addAll(assiantEntrys);
		mAssiantEntryAdapter.notifyDataSetChanged();
		// For example, a response that parses to zero entries replaces the loading text with the
		// prompt to collect something.
		if (mAssiantEntryAdapterDataSet.size() == 0) {
			mEmptyView.setText("您还没有收藏任何活动助手，快去收藏吧!");
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void clearActivityImpl() {
	}

}
