/*
 * Lists the statistic records stored locally. createActivityImpl sets up a ListView with an
 * empty-text view, binds LocalRecordAdapter to localRecordDataSet, and fills that list once from
 * StatisticLocalDataDao. Each row shows a record's classId, teacherId and localIime.
 */
package com.dranorio.special.pad.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dranorio.special.pad.R;
import com.dranorio.special.pad.adapter.AbsCommenAdapter;
import com.dranorio.special.pad.data.bean.CommenData;
import com.dranorio.special.pad.data.bean.StatisticLocalRecord;
import com.dranorio.special.pad.framework.ZYActivity;
import com.dranorio.special.pad.manager.StatisticLocalDataDao;

import java.util.ArrayList;

public class LocalRecordActivity extends ZYActivity {
	private LocalRecordAdapter localRecordAdapter;
	private ListView mLocalRecordListView;
	private ArrayList<StatisticLocalRecord> localRecordDataSet = new ArrayList<StatisticLocalRecord>();

	@Override
	protected void createActivityImpl() {
		setContentView(R.layout.activity_local_record_activity_layout);

		mLocalRecordListView = (ListView) findViewById(R.id.local_record_listview);
		TextView emptyTextview = (TextView) findViewById(R.id.empty_text);
		// The empty text shows whenever the adapter has no rows, for example when the query
		// returns nothing.
		mLocalRecordListView.setEmptyView(emptyTextview);

		localRecordAdapter = new LocalRecordAdapter(this);
		localRecordAdapter.setDataSet(localRecordDataSet);
		mLocalRecordListView.setAdapter(localRecordAdapter);
		// Loaded once per creation. The rows are added to localRecordDataSet, the list passed to
		// setDataSet, and then the adapter is told to redraw.
		ArrayList<StatisticLocalRecord> localRecords = StatisticLocalDataDao
				.getInstance(this).queryLocalRecord();
		localRecordDataSet.addAll(localRecords);
		localRecordAdapter.notifyDataSetChanged();
	}

	@Override
	protected void clearActivityImpl() {

	}

	class LocalRecordAdapter extends AbsCommenAdapter<StatisticLocalRecord> {
		public LocalRecordAdapter(Context context) {
			super(context);
		}

		@Override
		public View bindView(CommenData data, View convertView, ViewGroup parent) {
			StatisticLocalRecord localRecord = (StatisticLocalRecord) data;
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.local_record_adapter_item, null);
				holder.activeNumber = (TextView) convertView
						.findViewById(R.id.active_number);
				holder.teacherId = (TextView) convertView
						.findViewById(R.id.teacher_id);
				holder.localTime = (TextView) convertView
						.findViewById(R.id.local_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The view named activeNumber shows the record's classId.
			holder.activeNumber.setText(localRecord.classId);
			holder.teacherId.setText(localRecord.teacherId);
			holder.localTime.setText(localRecord.localIime);
			return convertView;
		}

		class ViewHolder {
			TextView activeNumber;
			TextView teacherId;
			TextView localTime;
		}

	}
}
